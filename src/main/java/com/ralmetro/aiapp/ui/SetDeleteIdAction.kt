package com.ralmetro.aiapp.ui

import androidx.compose.runtime.MutableState
import com.ralmetro.aiapp.logic.SubjectStats

/**
 * Selects [s] for deletion by recording its id in [deleteId].
 */
internal class SetDeleteIdAction(
    private val s: SubjectStats,
    private val deleteId: MutableState<Long>,
) : () -> Unit {
    override fun invoke() {
        // Stores only the id; readers of deleteId recompose when it changes.
        deleteId.value = s.id
    }
}
