package com.ralmetro.aiapp.ui

import androidx.compose.runtime.MutableState
import com.ralmetro.aiapp.logic.SubjectStats

/**
 * Selects [s] for editing its totals by recording its id in [totalsId].
 */
internal class SetTotalsIdAction(
    private val s: SubjectStats,
    private val totalsId: MutableState<Long>,
) : () -> Unit {
    override fun invoke() {
        // Stores only the id; readers of totalsId recompose when it changes.
        totalsId.value = s.id
    }
}
