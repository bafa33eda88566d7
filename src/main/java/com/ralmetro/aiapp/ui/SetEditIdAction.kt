package com.ralmetro.aiapp.ui

import androidx.compose.runtime.MutableState
import com.ralmetro.aiapp.logic.SubjectStats

/**
 * Selects [s] for editing by recording its id in [editId].
 */
internal class SetEditIdAction(
    private val s: SubjectStats,
    private val editId: MutableState<Long>,
) : () -> Unit {
    override fun invoke() {
        // Stores only the id; readers of editId recompose when it changes.
        editId.value = s.id
    }
}
