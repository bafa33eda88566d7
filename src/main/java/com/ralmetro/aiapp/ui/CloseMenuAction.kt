package com.ralmetro.aiapp.ui

import androidx.compose.runtime.MutableState

/** Closes the per-subject action menu by clearing [menu]. */
internal class CloseMenuAction(
    private val menu: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // Setting false on an already closed menu leaves it closed.
        menu.value = false
    }
}
