/*
 * Callback object that passes its captured subject stats to the given open handler.
 */
package com.ralmetro.aiapp.ui

import com.ralmetro.aiapp.logic.SubjectStats

private class OpenSubjectAction(
    private val onOpen: (SubjectStats) -> Unit,
    private val stats: SubjectStats,
) : () -> Unit {
    override fun invoke() {
        onOpen(stats)
    }
}
