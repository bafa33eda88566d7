package com.ralmetro.aiapp.data

/** Student details together with their subjects and closures. */
data class Snapshot(
    val studentName: String?,
    val roll: String?,
    val target: Double?,
    val subjects: List<SubjectDraft>,
    val closures: List<ClosureDraft>,
)
