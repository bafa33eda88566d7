/*
 * Text-change callback that writes each new string into the shared query state.
 */
package com.ralmetro.aiapp.ui

import androidx.compose.runtime.MutableState

private class SubjectQueryChange(
    private val query: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        query.value = it
    }
}
