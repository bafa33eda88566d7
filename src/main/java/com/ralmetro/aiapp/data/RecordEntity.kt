package com.ralmetro.aiapp.data

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Deleting a subject deletes its records; the non-unique (subjectId, date) index allows several
 * records per date.
 */
@Entity(
    tableName = "records",
    foreignKeys = [ForeignKey(
        entity = SubjectEntity::class,
        parentColumns = ["id"],
        childColumns = ["subjectId"],
        onDelete = ForeignKey.CASCADE
    )],
    indices = [Index("subjectId"), Index(value = ["subjectId", "date"])]
)
data class RecordEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0L,
    val subjectId: Long,
    val date: String,
    val present: Boolean,
    val time: String? = null
)
