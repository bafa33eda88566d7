/*
 * Builds the dashboard summary. Each subject with at least one held lecture gets a target, a
 * Planner result, an optional upcoming schedule, a risk assessment and a Forecaster projection.
 * The totals of those subjects are then assessed against the global target. Returns null when no
 * subject has a held lecture.
 */
package com.ralmetro.aiapp.logic

import com.ralmetro.aiapp.data.ClosureEntity
import java.time.LocalDate

object Insights {
    fun build(
        subjects: List<SubjectStats>, globalTarget: Double, today: LocalDate,
        timetable: Map<Long, List<Int>>, closures: List<ClosureEntity>,
    ): Overview? {
        val tracked = subjects.filter { it.held > 0 }
        if (tracked.isEmpty()) return null

        val insights = tracked.map { s ->
            val target = s.target(globalTarget)
            val plan = Planner.plan(s.attended, s.held, target)
            val wds = timetable[s.id]
            val weeklyCount = wds?.sum() ?: 0
            // Closures with no subjectId apply to every subject, and dates that fail to parse are
            // dropped instead of failing the build.
            val offDays = closures.filter { it.subjectId == null || it.subjectId == s.id }
                .mapNotNull { runCatching { LocalDate.parse(it.date) }.getOrNull() }.toSet()
            // A schedule is built only when the subject is below a reachable target and has
            // timetabled lectures.
            val schedule = if (plan.needToAttend > 0 && weeklyCount > 0)
                SchedulePlanner.upcoming(wds ?: emptyList(), plan.needToAttend, today, offDays) else null

            val recentRecs = RiskModel.recentRecords(s.records, today)
            val risk = RiskModel.assess(s.attended, s.held, target, RiskModel.recentTrend(s.records, today))
            // Passing null when there is no timetable makes Forecaster fall back to the recent
            // window's average pace.
            val forecast = Forecaster.forecast(
                s.name, s.attended, s.held, target, recentRecs.size, recentRecs.count { it.present },
                if (weeklyCount > 0) weeklyCount.toDouble() else null,
            )

            SubjectInsight(s, target, risk, plan, schedule, forecast, hasTimetable = weeklyCount > 0)
        }

        val attended = tracked.sumOf { it.attended }
        val held = tracked.sumOf { it.held }
        val allRecords = tracked.flatMap { it.records }
        val overallTrend = RiskModel.recentTrend(allRecords, today)
        return Overview(
            attended, held, percentOf(attended, held), globalTarget,
            RiskModel.assess(attended, held, globalTarget, overallTrend), overallTrend, insights,
        )
    }
}
