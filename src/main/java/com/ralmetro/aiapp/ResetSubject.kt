package com.ralmetro.aiapp

import com.ralmetro.aiapp.logic.SubjectStats

suspend fun resetSubject(viewModel: AttendanceViewModel, s: SubjectStats) {
    // Records are cleared first, then the counters are zeroed; the subject itself stays.
    viewModel.dao.clearRecords(s.id)
    viewModel.dao.updateSubject(
        s.subject.copy(attended = 0, total = 0),
    )
}
