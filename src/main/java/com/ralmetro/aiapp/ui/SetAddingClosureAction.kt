/*
 * Callback that sets the captured Compose boolean state to true whenever invoked.
 */
package com.ralmetro.aiapp.ui

import androidx.compose.runtime.MutableState

private class SetAddingClosureAction(
    private val addingClosureState: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        addingClosureState.value = true
    }
}
