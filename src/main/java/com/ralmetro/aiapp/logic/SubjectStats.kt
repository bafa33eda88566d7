/*
 * Adds a subject's baseline counts to its logged records and recomputes each value on every
 * access. target uses the global value unless the subject overrides it.
 */
package com.ralmetro.aiapp.logic

import com.ralmetro.aiapp.data.RecordEntity
import com.ralmetro.aiapp.data.SubjectEntity

data class SubjectStats(val subject: SubjectEntity, val records: List<RecordEntity>) {
    val id: Long get() = subject.id
    val name: String get() = subject.name
    val held: Int get() = subject.baseHeld + records.size
    val attended: Int get() = subject.baseAttended + records.count { it.present }
    val percent: Double get() = percentOf(attended, held)
    fun target(globalTarget: Double): Double = subject.targetOverride ?: globalTarget
}
