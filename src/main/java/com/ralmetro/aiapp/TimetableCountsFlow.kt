/*
 * Wraps a timetable row flow so each collection passes through TimetableCountsCollector, yielding
 * per-subject day-count maps.
 */
package com.ralmetro.aiapp

import com.ralmetro.aiapp.data.TimetableEntity

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class TimetableCountsFlow(private val source: Flow<List<TimetableEntity>>) :
    Flow<Map<Long, List<Int>>> {
    override suspend fun collect(collector: FlowCollector<Map<Long, List<Int>>>) {
        source.collect(TimetableCountsCollector(collector))
    }
}
