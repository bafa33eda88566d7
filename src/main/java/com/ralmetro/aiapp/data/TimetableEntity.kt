/*
 * Room timetable row, one per subject and day index pair; deleting a subject cascades to delete
 * its rows.
 */
package com.ralmetro.aiapp.data

import androidx.room.Entity
import androidx.room.ForeignKey

@Entity(
    tableName = "timetable",
    primaryKeys = ["subjectId", "dayIndex"],
    foreignKeys = [ForeignKey(
        entity = SubjectEntity::class,
        parentColumns = ["id"],
        childColumns = ["subjectId"],
        onDelete = ForeignKey.CASCADE
    )]
)
data class TimetableEntity(
    val subjectId: Long,
    val dayIndex: Int,
    val count: Int,
)
