package com.ralmetro.aiapp.data

/** A closure day before insertion; subjectIndex refers to a position in the subject drafts list. */
data class ClosureDraft(
    val date: String,
    val subjectIndex: Int?,
    val label: String
)
