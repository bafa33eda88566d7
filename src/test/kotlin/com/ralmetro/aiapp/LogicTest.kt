/*
 * Unit tests for the attendance logic without the Android runtime: Planner's classes to attend or
 * miss, formatPercent, RiskModel scores and recent trend, Forecaster headlines, and
 * SchedulePlanner's upcoming class dates.
 */
package com.ralmetro.aiapp

import com.ralmetro.aiapp.data.RecordEntity
import com.ralmetro.aiapp.logic.Forecaster
import com.ralmetro.aiapp.logic.Planner
import com.ralmetro.aiapp.logic.PlannerResult
import com.ralmetro.aiapp.logic.RiskLevel
import com.ralmetro.aiapp.logic.RiskModel
import com.ralmetro.aiapp.logic.Schedule
import com.ralmetro.aiapp.logic.SchedulePlanner
import com.ralmetro.aiapp.logic.formatPercent
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class LogicTest {
    @Test fun plannerRules() {
        // 6 of 10 needs 6 more: (6 + 6) / (10 + 6) = 75%, while 5 more would give 11 / 15 = 73.3%.
        assertEquals(PlannerResult(6, 0), Planner.plan(6, 10, 75.0))
        // Exact landing: 9/12 is exactly 75%, nothing to spare and nothing to make up.
        assertEquals(PlannerResult(0, 0), Planner.plan(9, 12, 75.0))
        // 15 of 18 can miss 2: 15 / 20 = 75%, while 15 / 21 = 71.4%.
        assertEquals(PlannerResult(0, 2), Planner.plan(15, 18, 75.0))
        // At a 100% target, one absence already makes the target unreachable.
        assertEquals(PlannerResult(0, 0, impossible = true), Planner.plan(9, 10, 100.0))
        // With no classes held there is nothing to attend or miss.
        assertEquals(PlannerResult(0, 0), Planner.plan(0, 0, 75.0))
    }

    @Test fun formatPercentWholeAndFractions() {
        // Values are rounded to one decimal and a trailing .0 is dropped: 69.99999999999 gives 70,
        // and 66.666... gives 66.7.
        assertEquals("70", formatPercent(69.99999999999))
        assertEquals("66.7", formatPercent(200.0 / 3))
    }

    @Test fun riskLevelsAndTrend() {
        // No classes at all counts as low risk.
        assertEquals(RiskLevel.LOW, RiskModel.assess(0, 0, 75.0, null).level)
        val short = RiskModel.assess(13, 20, 75.0, null) // 65%: 10 points short -> 50
        assertEquals(RiskLevel.HIGH, short.level)
        assertEquals(50, short.score)
        // Sitting exactly at 75% is medium risk with a score of 20.
        val exact = RiskModel.assess(9, 12, 75.0, null)
        assertEquals(RiskLevel.MEDIUM to 20, exact.level to exact.score)
        // A 2.9-point drop is ignored, a 7.6-point drop adds 8.
        assertEquals(0, RiskModel.assess(20, 20, 75.0, -2.9).score)
        assertEquals(8, RiskModel.assess(20, 20, 75.0, -7.6).score)
    }

    @Test fun recentTrendCutsAtFourteenDays() {
        val today = LocalDate.of(2026, 3, 31)
        fun r(daysAgo: Long, present: Boolean) = RecordEntity(subjectId = 1, date = today.minusDays(daysAgo).toString(), present = present)
        // The three 14-day-old records count as earlier, so recent is 3 absences and earlier 3 presences.
        val recs = listOf(r(1, false), r(2, false), r(13, false), r(14, true), r(14, true), r(20, true))
        // Recent attendance is 0% and earlier attendance is 100%, so the trend is 0 - 100 = -100.
        assertEquals(-100.0, RiskModel.recentTrend(recs, today)!!, 1e-9)
        // Without the one-day-old record only two recent records remain, and the trend is null.
        assertNull(RiskModel.recentTrend(recs.drop(1), today))
    }

    @Test fun forecastWeeksRounding() {
        // 5 of 10 with 2 of 2 recent gives no forecast.
        assertNull(Forecaster.forecast("Math", 5, 10, 75.0, 2, 2, 4.0))
        // 6/10 at 75%, 90% recently: 10 lectures at 4 a week -> 3 weeks.
        val f = Forecaster.forecast("Math", 6, 10, 75.0, 10, 9, 4.0)!!
        assertTrue(f.headline, f.headline.contains("reaches its 75% target in about 3 weeks"))
        // 20/20 at 12.5% recently falls to 75% after exactly 8 lectures: at 4 a week that stays 2 weeks.
        val g = Forecaster.forecast("Math", 20, 20, 75.0, 8, 1, 4.0)!!
        assertTrue(g.headline, g.headline.contains("drops below its 75% target in about 2 weeks"))
    }

    /**
     * weekly starts on Monday, with one class on Monday and two on Wednesday. With mon+2 off and
     * mon itself not counted, the three classes come from mon+7 (one) and mon+9 (two). The last
     * date, 9 days on, is reported as 2 weeks. A timetable with no classes can't reach the count,
     * and an empty schedule has no week count.
     */
    @Test fun scheduleSkipsDaysOffAndRoundsWeeks() {
        val mon = LocalDate.of(2026, 3, 2) // a Monday
        val weekly = listOf(1, 0, 2, 0, 0, 0, 0)
        val s = SchedulePlanner.upcoming(weekly, 3, mon, setOf(mon.plusDays(2)))
        assertEquals(listOf(mon.plusDays(7), mon.plusDays(9)), s.dates)
        assertTrue(s.complete)
        assertEquals(2, s.weeks(mon))
        assertFalse(SchedulePlanner.upcoming(List(7) { 0 }, 1, mon, emptySet()).complete)
        assertNull(Schedule(emptyList(), true).weeks(mon))
    }
}
