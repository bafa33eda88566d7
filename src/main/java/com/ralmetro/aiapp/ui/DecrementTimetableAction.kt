/*
 * Callable action that lowers one subject's class count for a day by one.
 */
package com.ralmetro.aiapp.ui

import com.ralmetro.aiapp.AttendanceViewModel
import com.ralmetro.aiapp.logic.SubjectStats

internal class DecrementTimetableAction(
    private val vm: AttendanceViewModel,
    private val s: SubjectStats,
    private val day: Int,
    private val counts: List<Int>,
) : () -> Unit {
    override fun invoke() {
        // day must be a valid index into counts, or this throws.
        vm.setTimetable(s.id, day, counts[day] - 1)
    }
}
