/*
 * A Room row for one attendance mark, deleted along with its subject through the cascade.
 */
package com.ralmetro.aiapp.data

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(
    tableName = "attendance_records",
    foreignKeys = [ForeignKey(
        entity = SubjectEntity::class,
        parentColumns = ["id"],
        childColumns = ["subject_id"],
        onDelete = ForeignKey.CASCADE
    )],
    indices = [Index("subject_id"), Index(value = ["subject_id", "date"])]
)
data class RecordEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0L,
    @ColumnInfo(name = "subject_id") val subjectId: Long,
    val date: String,
    val present: Boolean,
    val time: String? = null
)
