/*
 * Defers the view-model call until this object is invoked, so it can serve as a click handler.
 */
package com.ralmetro.aiapp.ui

import com.ralmetro.aiapp.AttendanceViewModel
import com.ralmetro.aiapp.logic.SubjectStats

/**
 * Adds a present mark for [s].
 */
internal class MarkPresentAction(
    private val vm: AttendanceViewModel,
    private val s: SubjectStats,
) : () -> Unit {
    override fun invoke() {
        // Passes true, where MarkAbsentAction passes false.
        vm.mark(s, true)
    }
}
