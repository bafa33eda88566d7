/*
 * Holds the combined totals, overall risk and trend, and the per-subject insights from
 * Insights.build.
 */
package com.ralmetro.aiapp.logic

data class Overview(
    val attended: Int,
    val held: Int,
    val percent: Double,
    val target: Double,
    val risk: RiskAssessment,
    val trend: Double?,
    val subjects: List<SubjectInsight>,
) {
    fun warnings(): List<String> = subjects.mapNotNull { s ->
        when {
            // Impossible plans report needToAttend 0, so they are checked separately; canMiss of 0
            // or 1 counts as close.
            s.plan.needToAttend > 0 || s.plan.impossible ->
                "${s.stats.name} is below target (${formatPercent(s.stats.percent)}%)"
            s.plan.canMiss <= 1 -> "${s.stats.name} is close to target (can miss ${s.plan.canMiss} more)"
            else -> null
        }
    }
}
