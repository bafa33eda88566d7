package com.ralmetro.aiapp.logic

import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.max

object Planner {
    /** Attendance math for one subject against a target percentage. */
    fun plan(attended: Int, held: Int, targetPercent: Double): PlannerResult {
        if (held <= 0 || targetPercent <= 0) return PlannerResult(0, 0)
        val t = targetPercent / 100.0
        return if (attended * 100.0 < held * targetPercent - 1e-9) {
            // At a 100% target one absence can never be recovered, and 1 − t would be zero below.
            if (t >= 1.0) return PlannerResult(0, 0, impossible = true)
            // Smallest n with (attended + n) / (held + n) >= t.  1e-9 so an exact landing isn't pushed one higher.
            val n = ceil((held * t - attended) / (1 - t) - 1e-9).toInt()
            // E.g. 6/10 at 75%: n = 6, giving 12/16.
            PlannerResult(max(1, n), 0)
        } else {
            // Largest m with attended / (held + m) >= t.  1e-9 so missing exactly the allowance counts as still meeting the target.
            val m = floor((attended - held * t) / t + 1e-9).toInt()
            PlannerResult(0, max(0, m))
        }
    }
}
