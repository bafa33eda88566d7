/*
 * Pairs each subject with its records, grouped once by subject ID; subjects without records get an
 * empty list, and records for unlisted subjects are dropped.
 */
package com.ralmetro.aiapp

import com.ralmetro.aiapp.data.RecordEntity
import com.ralmetro.aiapp.data.SubjectEntity
import com.ralmetro.aiapp.logic.SubjectStats

suspend fun combineSubjects(
    subs: List<SubjectEntity>,
    recs: List<RecordEntity>
): List<SubjectStats> {
    val recordsBySubject = recs.groupBy { it.subjectId }
    return subs.map { subject ->
        SubjectStats(
            subject = subject,
            records = recordsBySubject[subject.id] ?: emptyList()
        )
    }
}
