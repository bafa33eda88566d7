/*
 * Scores attendance risk by summing reason points: a shortfall below target or a thin margin above
 * it, plus a falling trend. recentTrend computes the trend that assess takes, and recentRecords
 * returns the recent side of the same 14-day split. Scores reaching HIGH_AT or MEDIUM_AT set the
 * level.
 */
package com.ralmetro.aiapp.logic

import com.ralmetro.aiapp.data.RecordEntity
import java.time.LocalDate
import kotlin.math.ceil
import kotlin.math.roundToInt

/** Shortfall size and a falling trend carry explicit risk points. */
object RiskModel {

    const val HIGH_AT = 50
    const val MEDIUM_AT = 20
    private const val TREND_WINDOW_DAYS = 14L

    fun assess(
        attended: Int,
        held: Int,
        target: Double,
        trend: Double?,
    ): RiskAssessment {
        if (held <= 0) {
            return RiskAssessment(RiskLevel.LOW, 0, listOf(RiskReason("No lectures logged yet", 0)))
        }
        val pct = percentOf(attended, held)
        val reasons = mutableListOf<RiskReason>()

        val shortfall = target - pct
        if (shortfall > 1e-9) {
            // Five points per percentage point short, rounded up and capped at 60. The 1e-9 stops
            // float noise from pushing an exact product up a point. For example, 4.0 short gives
            // 20 points, which is MEDIUM on its own.
            val pts = minOf(60, ceil(shortfall * 5 - 1e-9).toInt())
            reasons += RiskReason("${formatPercent(shortfall)}% below your ${formatPercent(target)}% target", pts)
        } else {
            val canMiss = Planner.plan(attended, held, target).canMiss
            when {
                // Sitting exactly on target reaches MEDIUM_AT (20) by itself.
                canMiss == 0 -> reasons += RiskReason("Exactly at target: no class can be missed", 20)
                canMiss <= 2 -> reasons += RiskReason(
                    "Only $canMiss class${if (canMiss == 1) "" else "es"} can be missed before dropping below target", 10)
                else -> reasons += RiskReason("Above target with room for $canMiss missed classes", 0)
            }
        }

        // Only a drop of at least 3 points counts: a trend of -7.6 adds 8 points, capped at 25.
        if (trend != null && trend <= -3.0) {
            reasons += RiskReason(
                "Last $TREND_WINDOW_DAYS days are ${formatPercent(-trend)}% lower than earlier attendance",
                minOf(25, (-trend).roundToInt()))
        }

        val score = reasons.sumOf { it.points }
        val level = when {
            score >= HIGH_AT -> RiskLevel.HIGH
            score >= MEDIUM_AT -> RiskLevel.MEDIUM
            else -> RiskLevel.LOW
        }
        return RiskAssessment(level, score, reasons)
    }

    /**
     * Percentage points the recent window is above (+) / below (−) earlier attendance,
     * or null when either window is too small to compare.
     */
    fun recentTrend(records: List<RecordEntity>, today: LocalDate): Double? {
        val cutoff = today.minusDays(TREND_WINDOW_DAYS).toString()
        // Dates are compared as strings, so record dates must use the same yyyy-MM-dd form as
        // LocalDate.toString. Records dated on the cutoff day itself fall in earlier.
        val (recent, earlier) = records.partition { it.date > cutoff }
        if (recent.size < 3 || earlier.size < 3) return null
        return percentOf(recent.count { it.present }, recent.size) - percentOf(earlier.count { it.present }, earlier.size)
    }

    fun recentRecords(records: List<RecordEntity>, today: LocalDate): List<RecordEntity> {
        val cutoff = today.minusDays(TREND_WINDOW_DAYS).toString()
        return records.filter { it.date > cutoff }
    }
}
