/*
 * Bundles one subject's stats, target, risk, plan and optional schedule and forecast.
 */
package com.ralmetro.aiapp.logic

data class SubjectInsight(
    val stats: SubjectStats,
    val target: Double,
    val risk: RiskAssessment,
    val plan: PlannerResult,
    val schedule: Schedule?,
    val forecast: Forecast?,
    val hasTimetable: Boolean,
)
