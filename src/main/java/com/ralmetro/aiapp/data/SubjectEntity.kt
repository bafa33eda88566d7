/*
 * Room row for the subjects table; an id of 0 lets Room assign the key on insert, and the other
 * fields default to null or zero.
 */
package com.ralmetro.aiapp.data

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "subjects")
data class SubjectEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val name: String,
    val targetOverride: Double? = null,
    val baseHeld: Int = 0,
    val baseAttended: Int = 0,
)
