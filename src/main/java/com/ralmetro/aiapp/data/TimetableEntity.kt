package com.ralmetro.aiapp.data

/**
 * Refers to its subject by subjectId instead of holding a SubjectEntity.
 */
data class TimetableEntity(
    val subjectId: Long,
    val dayIndex: Int,
    val count: Int,
)
