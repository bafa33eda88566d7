/*
 * Immutable subject data: name, optional target, base counts, records and a weekly list.
 */
package com.ralmetro.aiapp.data

data class SubjectDraft(
    val name: String,
    val target: Double?,
    val baseHeld: Int,
    val baseAttended: Int,
    val records: List<RecordDraft>,
    val weekly: List<Int>,
)
