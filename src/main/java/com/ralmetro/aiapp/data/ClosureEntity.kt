package com.ralmetro.aiapp.data

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A day that must not be counted as held.
 * subjectId == null means every subject is excluded that day.
 */
@Entity(tableName = "closure_days")
data class ClosureEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val date: String,
    @ColumnInfo(name = "subject_id") val subjectId: Long? = null,
    val label: String = ""
)
