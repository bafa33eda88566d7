package com.ralmetro.aiapp

import com.ralmetro.aiapp.data.AttendanceDao

suspend fun deleteEverything(dao: AttendanceDao) {
    // Called inside a transaction, so both calls commit together; records and timetable rows go
    // with their subjects through the cascades.
    dao.deleteAllClosures()
    dao.deleteAllSubjects()
}
