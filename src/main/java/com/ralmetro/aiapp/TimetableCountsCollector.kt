/*
 * Turns each emitted timetable list into a map of subject ID to counts for days 0–6, then forwards
 * it downstream.
 */
package com.ralmetro.aiapp

import com.ralmetro.aiapp.data.TimetableEntity

import kotlinx.coroutines.flow.FlowCollector

internal class TimetableCountsCollector(
    private val collector: FlowCollector<Map<Long, List<Int>>>,
) : FlowCollector<List<TimetableEntity>> {

    override suspend fun emit(value: List<TimetableEntity>) {
        val grouped = value.groupBy { it.subjectId }
        // A day with no row gives 0; if a day has several rows, the first one wins.
        val result = grouped.mapValues { (_, entities) ->
            (0..6).map { day ->
                entities.firstOrNull { it.dayIndex == day }?.count ?: 0
            }
        }
        collector.emit(result)
    }
}
