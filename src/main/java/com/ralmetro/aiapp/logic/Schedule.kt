package com.ralmetro.aiapp.logic

import java.time.LocalDate
import java.time.temporal.ChronoUnit

/** Upcoming timetable dates; complete only when every required class fits on them. */
data class Schedule(
    val dates: List<LocalDate>,
    /** False when the timetable cannot cover every needed class within the scanned days. */
    val complete: Boolean,
) {
    /**
     * Returns null when there are no dates and is never below 1. A last date 10 days after from
     * gives ceil(10/7) = 2 weeks.
     */
    fun weeks(from: LocalDate): Int? =
        dates.lastOrNull()?.let { maxOf(1, Math.ceil(ChronoUnit.DAYS.between(from, it) / 7.0).toInt()) }
}
