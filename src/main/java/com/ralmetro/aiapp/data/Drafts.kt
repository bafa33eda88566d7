/*
 * Inserts subject drafts with their records and weekly timetable, then closures, in one Room
 * transaction, first clearing existing subjects and closures when replace is set; closures name
 * subjects by position in the input list, which is mapped to the new row ids.
 */
package com.ralmetro.aiapp.data

import androidx.room.withTransaction

/** Bulk-import everything atomically (subjects, records, timetable, closures). */
suspend fun AppDatabase.importDrafts(
    subjects: List<SubjectDraft>,
    closures: List<ClosureDraft>,
    replace: Boolean
) {
    withTransaction {
        val dao = dao()
        if (replace) {
            dao.deleteAllClosures()
            // Records and timetable rows go too, through their cascades on subjectId.
            dao.deleteAllSubjects()
        }
        // The order of the input list is kept, so newIds[i] is the generated id of subjects[i].
        val newIds = subjects.map { d ->
            val id = dao.insertSubject(
                SubjectEntity(
                    name = d.name,
                    targetOverride = d.target,
                    baseHeld = d.baseHeld,
                    baseAttended = d.baseAttended
                )
            )
            dao.insertRecords(d.records.map {
                RecordEntity(subjectId = id, date = it.date, present = it.present, time = it.time)
            })
            // The index is the slot in weekly, and zero counts write no row.
            d.weekly.forEachIndexed { idx, count ->
                if (count > 0) dao.upsertTimetable(TimetableEntity(id, idx, count))
            }
            id
        }
        closures.forEach { c ->
            dao.insertClosure(
                ClosureEntity(
                    date = c.date,
                    subjectId = c.subjectIndex?.let { newIds.getOrNull(it) },
                    label = c.label
                )
            )
        }
    }
}
