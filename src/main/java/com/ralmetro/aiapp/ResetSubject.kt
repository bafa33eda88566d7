/*
 * Clears a subject's records and zeroes its base held and attended counts.
 */
package com.ralmetro.aiapp

import com.ralmetro.aiapp.data.AttendanceDao
import com.ralmetro.aiapp.logic.SubjectStats

suspend fun resetSubject(dao: AttendanceDao, s: SubjectStats) {
    dao.clearRecords(s.id)
    dao.updateSubject(
        s.subject.copy(baseHeld = 0, baseAttended = 0),
    )
}
