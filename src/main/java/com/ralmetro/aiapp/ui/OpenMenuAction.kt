package com.ralmetro.aiapp.ui

import androidx.compose.runtime.MutableState

/** Opens the per-subject action menu by setting [menu]. */
internal class OpenMenuAction(
    private val menu: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // Setting true shows the menu; CloseMenuAction clears it again.
        menu.value = true
    }
}
