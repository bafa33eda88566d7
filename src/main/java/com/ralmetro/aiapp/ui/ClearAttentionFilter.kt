/*
 * Callback object that switches the shared attention-only flag off when invoked.
 */
package com.ralmetro.aiapp.ui

import androidx.compose.runtime.MutableState

private class ClearAttentionFilter(
    private val onlyAttention: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        onlyAttention.value = false
    }
}
