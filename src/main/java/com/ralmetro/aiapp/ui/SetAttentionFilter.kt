/*
 * Callback object that switches the shared attention-only flag on when invoked.
 */
package com.ralmetro.aiapp.ui

import androidx.compose.runtime.MutableState

private class SetAttentionFilter(
    private val onlyAttention: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        onlyAttention.value = true
    }
}
