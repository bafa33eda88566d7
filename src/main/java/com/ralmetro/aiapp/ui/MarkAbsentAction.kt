/*
 * Defers the view-model call until this object is invoked, so it can serve as a click handler.
 */
package com.ralmetro.aiapp.ui

import com.ralmetro.aiapp.AttendanceViewModel
import com.ralmetro.aiapp.logic.SubjectStats

/**
 * Adds an absent mark for [s].
 */
internal class MarkAbsentAction(
    private val vm: AttendanceViewModel,
    private val s: SubjectStats,
) : () -> Unit {
    override fun invoke() {
        // Passes false, where MarkPresentAction passes true.
        vm.mark(s, false)
    }
}
