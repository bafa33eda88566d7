/*
 * Steps forward from tomorrow, collecting timetable days until their slots cover the needed
 * classes or maxDays runs out.
 */
package com.ralmetro.aiapp.logic

import java.time.LocalDate

/** Projects upcoming class dates from the weekly timetable, skipping the given days off. */
object SchedulePlanner {

    fun upcoming(
        weekly: List<Int>,
        needed: Int,
        from: LocalDate,
        off: Set<LocalDate>,
        maxDays: Int = 180,
    ): Schedule {
        if (needed <= 0) return Schedule(emptyList(), true)
        if (weekly.none { it > 0 }) return Schedule(emptyList(), false)

        val dates = mutableListOf<LocalDate>()
        var remaining = needed
        var day = from.plusDays(1)
        repeat(maxDays) {
            if (remaining <= 0) return@repeat
            // weekly is indexed Monday=0 through Sunday=6, and missing entries mean no class. A
            // day with 2 slots is listed once but covers 2 needed classes.
            val slots = weekly.getOrElse(day.dayOfWeek.value - 1) { 0 }
            if (slots > 0 && day !in off) {
                dates += day
                remaining -= slots
            }
            day = day.plusDays(1)
        }
        return Schedule(dates, remaining <= 0)
    }
}
