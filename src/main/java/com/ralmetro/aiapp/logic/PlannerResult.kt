/*
 * Planner.plan's answer, in which at most one count is nonzero.
 */
package com.ralmetro.aiapp.logic

data class PlannerResult(
    val needToAttend: Int,
    val canMiss: Int,
    val impossible: Boolean = false,
)
