/*
 * A plain attendance entry, copied into a RecordEntity with a subject id.
 */
package com.ralmetro.aiapp.data

data class RecordDraft(val date: String, val present: Boolean, val time: String?)
