/*
 * Defers the view-model call until this object is invoked, so it can serve as a click handler.
 */
package com.ralmetro.aiapp.ui

import com.ralmetro.aiapp.AttendanceViewModel
import com.ralmetro.aiapp.logic.SubjectStats

/**
 * Undoes today's mark for [s].
 */
internal class UndoTodayAction(
    private val vm: AttendanceViewModel,
    private val s: SubjectStats,
) : () -> Unit {
    override fun invoke() {
        // Uses the subject captured at construction, not one looked up at click time.
        vm.undoToday(s)
    }
}
