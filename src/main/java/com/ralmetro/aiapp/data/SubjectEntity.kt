package com.ralmetro.aiapp.data

/**
 * id defaults to 0. A null targetOverride means no per-subject override.
 */
data class SubjectEntity(
    val id: Long = 0,
    val name: String,
    val targetOverride: Double? = null,
    val baseHeld: Int = 0,
    val baseAttended: Int = 0,
)
