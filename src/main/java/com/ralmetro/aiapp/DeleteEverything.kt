package com.ralmetro.aiapp

suspend fun deleteEverything(viewModel: AttendanceViewModel) {
    // Two separate calls: if the second fails, closures are already gone.
    viewModel.dao.deleteAllClosures()
    viewModel.dao.deleteAllSubjects()
}
