package com.ralmetro.aiapp.ui

import androidx.compose.runtime.MutableState
import com.ralmetro.aiapp.logic.SubjectStats

/**
 * Selects [s] for a reset by recording its id in [resetId].
 */
internal class SetResetIdAction(
    private val s: SubjectStats,
    private val resetId: MutableState<Long>,
) : () -> Unit {
    override fun invoke() {
        // Stores only the id; readers of resetId recompose when it changes.
        resetId.value = s.id
    }
}
