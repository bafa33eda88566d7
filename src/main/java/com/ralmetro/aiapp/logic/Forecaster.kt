package com.ralmetro.aiapp.logic

import kotlin.math.ceil
import kotlin.math.max

object Forecaster {
    /** Recent window the forecast estimates the pace from. */
    const val WINDOW_DAYS = 14
    /** Horizon of the projection, in weeks. */
    const val HORIZON_WEEKS = 4

    /**
     * Projects cumulative attendance over [HORIZON_WEEKS] weeks at the student's recent
     * pace, and says roughly what that pace means for the target over the same horizon.
     *
     * @param weeklyLectures how many lectures this subject holds per week; when absent or
     *   not positive, the recent window's average is used instead.
     * @return null when there is no history or no recent pace to project.
     */
    fun forecast(
        name: String, attended: Int, held: Int, targetPercent: Double,
        recentHeld: Int, recentAttended: Int, weeklyLectures: Double?,
    ): Forecast? {
        // A pace needs at least 3 lectures in the recent window.
        if (held <= 0 || recentHeld < 3) return null
        val ratio = recentAttended.toDouble() / recentHeld
        val target = targetPercent / 100.0
        // Without a timetable the pace is recentHeld over the 14-day window per 7 days, e.g. 6
        // lectures gives 3 a week; the 0.5 floor keeps later divisions finite.
        val lecturesPerWeek = (weeklyLectures?.takeIf { it > 0 }
            ?: (recentHeld * 7.0 / WINDOW_DAYS)).coerceAtLeast(0.5)

        // Cumulative percentage after HORIZON_WEEKS at the recent rate.
        val futureHeld = held + HORIZON_WEEKS * lecturesPerWeek
        val futureAttended = attended + HORIZON_WEEKS * lecturesPerWeek * ratio
        val projectedPct = futureAttended / futureHeld * 100.0

        val currentRatio = attended.toDouble() / held
        // Lectures become whole weeks, at least 1; the 1e-9 keeps exactly 8 lectures at 4 a week
        // as 2 weeks, not 3.
        val weeks: (Double) -> Int = { lectures -> max(1, ceil(lectures / lecturesPerWeek - 1e-9).toInt()) }
        val recentText = formatPercent(100 * ratio)

        val headline = when {
            currentRatio < target - 1e-9 && ratio > target -> {
                // Solves (attended + ratio·n) / (held + n) = target for n, e.g. 6/10 at 75% with
                // ratio 0.9: (7.5 − 6) / 0.15 = 10 lectures.
                val lectures = (held * target - attended) / (ratio - target)
                "At this pace ($recentText% recently) $name reaches its " +
                    "${formatPercent(targetPercent)}% target in about ${weeksText(weeks(lectures))}"
            }
            currentRatio < target - 1e-9 ->
                "At this pace ($recentText% recently) $name will not reach its ${formatPercent(targetPercent)}% target; " +
                    "recent attendance needs to be above ${formatPercent(targetPercent)}%"
            ratio >= target ->
                "At this pace ($recentText% recently) $name stays above its ${formatPercent(targetPercent)}% target"
            else -> {
                // ratio is below target here, so the divisor is positive; this is the lecture
                // count at which the cumulative share falls to target.
                val lectures = (attended - held * target) / (target - ratio)
                "At this pace ($recentText% recently) $name drops below its ${formatPercent(targetPercent)}% target " +
                    "in about ${weeksText(weeks(lectures))}"
            }
        } + " (about ${formatPercent(projectedPct)}% in $HORIZON_WEEKS weeks)."

        return Forecast(projectedPct, headline)
    }
}
