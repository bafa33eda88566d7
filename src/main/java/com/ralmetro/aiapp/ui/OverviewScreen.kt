/*
 * The overview screen builds one Overview per change of its inputs through Insights.build and
 * renders it as a scrolling column of cards. A null result shows only the profile header, a prompt
 * card and the calendar. Otherwise stat tiles, the risk card, warnings, the subject report, the
 * class planner, the forecast, subject bars and a trend chart are drawn between the header and the
 * calendar. dailySeries folds every subject's records by date into a cumulative percentage series
 * for TrendChart. The private composables each read slices of the Overview or its SubjectInsight
 * list (plan, schedule, risk, forecast) and never modify them.
 */
package com.ralmetro.aiapp.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CalendarMonth
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.School
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralmetro.aiapp.data.AppSettings
import com.ralmetro.aiapp.data.ClosureEntity
import com.ralmetro.aiapp.logic.Insights
import com.ralmetro.aiapp.logic.Overview
import com.ralmetro.aiapp.logic.RiskModel
import com.ralmetro.aiapp.logic.SubjectInsight
import com.ralmetro.aiapp.logic.SubjectStats
import com.ralmetro.aiapp.logic.formatPercent
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale

/**
 * The Overview tab.
 *
 * Profile header, stat tiles, the Attendance Risk summary, warnings, a per-subject report,
 * a class planner (which upcoming days to attend), a simple forecast, the subject-wise
 * attendance chart, an attendance trend and a month calendar.
 */
@Composable
fun OverviewScreen(
    subjects: List<SubjectStats>,
    settings: AppSettings,
    today: LocalDate,
    timetable: Map<Long, List<Int>>,
    closures: List<ClosureEntity>,
) {
    // Only settings.target is a key, not the whole settings object, so editing the name or roll
    // number does not rebuild the insights. Any change to subjects, target, today, timetable or
    // closures recomputes them.
    val overview = remember(subjects, settings.target, today, timetable, closures) {
        Insights.build(subjects, settings.target, today, timetable, closures)
    }

    // Every subject's records in one list; feeds the calendar.
    val allRecords = remember(subjects) { subjects.flatMap { it.records } }

    ScrollColumn {
        ProfileHeader(settings)
        Spacer(Modifier.height(14.dp))

        // A null Overview replaces every insight section with a single prompt card. The calendar
        // after this if/else is still drawn either way.
        if (overview == null) {
            SectionCard("Overview", Icons.Filled.Info) {
                Text(
                    "Add a subject on the Attendance tab to see your overview, forecast and calendar here.",
                    color = muted,
                )
            }
        } else {
            // Stat tiles in a row.
            val below = overview.subjects.count { it.plan.needToAttend > 0 || it.plan.impossible }
            // A subject counts as below target when its plan still needs classes attended or is
            // marked impossible. The third tile uses the good colour only when that count is
            // exactly zero.
            Row(
                modifier = Modifier.fillMaxWidth().padding(bottom = 14.dp),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // The three tiles share the row equally through weight(1f). Each passes a
                // different revealOnScroll argument, rising by 80 from left to right.
                StatTile("Attended", overview.attended, accent, Modifier.weight(1f).revealOnScroll(0))
                StatTile("Classes held", overview.held, Color(0xFFC4B5FD), Modifier.weight(1f).revealOnScroll(80))
                StatTile(
                    "Below target", below,
                    if (below == 0) good else bad,
                    Modifier.weight(1f).revealOnScroll(160),
                )
            }

            // Prominent Attendance Risk summary.
            RiskCard(overview)

            // The Heads-up card is skipped entirely when there are no warnings. A divider goes
            // before every warning except the first.
            val warnings = overview.warnings()
            if (warnings.isNotEmpty()) {
                SectionCard("Heads-up", Icons.Filled.Warning) {
                    warnings.forEachIndexed { i, w ->
                        if (i > 0) HorizontalDivider()
                        Row(verticalAlignment = Alignment.Top) {
                            Icon(Icons.Filled.Warning, null, tint = warn)
                            Spacer(Modifier.width(8.dp))
                            Text(w, fontWeight = FontWeight.SemiBold)
                        }
                    }
                }
            }

            SectionCard("Subject report", Icons.Filled.School) { SubjectReport(overview.subjects) }
            SectionCard("Class planner", Icons.Filled.DateRange) {
                ClassPlanner(overview.subjects, today, hasClosures = closures.isNotEmpty())
            }
            SectionCard("Forecast", Icons.Filled.Info) { ForecastList(overview.subjects) }

            // Combined subject-wise attendance percentage chart.
            SectionCard("Subject-wise attendance", Icons.Filled.School) { SubjectBars(overview.subjects) }

            // Overall trend across all subjects over time.
            val series = remember(subjects) { dailySeries(subjects) }
            // The trend section needs at least two dated points in the series. Subjects with no
            // dated records add nothing to it, so a single logged date hides the chart.
            if (series.size >= 2) {
                SectionCard("Attendance trend", Icons.Filled.Info) {
                    TrendChart(series, settings.target)
                    // A null trend omits this sentence. A negative value is negated before
                    // formatting so the text always shows a positive figure with "lower" or
                    // "higher", e.g. t = -7.5 prints formatPercent(7.5) followed by "lower".
                    val t = overview.trend
                    if (t != null) {
                        Spacer(Modifier.height(6.dp))
                        Text(
                            if (t < 0) "Last 14 days are ${formatPercent(-t)}% lower than earlier attendance"
                            else "Last 14 days are ${formatPercent(t)}% higher than earlier attendance",
                            color = if (t < 0) warn else good,
                            fontSize = 13.sp,
                            fontWeight = FontWeight.Medium,
                        )
                    }
                    Spacer(Modifier.height(6.dp))
                    Text("Cumulative % over all subjects, by date.", color = muted, fontSize = 12.sp)
                }
            }
        }

        // Calendar of attended / absent / holiday days (always shown).
        SectionCard("Calendar", Icons.Filled.CalendarMonth) {
            // Records from all subjects are passed together, together with the closures, so one
            // calendar covers every subject.
            AttendanceCalendar(records = allRecords, closures = closures, today = today)
        }
    }
}

/** Cumulative attendance % after each logged day, oldest first. */
private fun dailySeries(subjects: List<SubjectStats>): List<Pair<String, Double>> {
    // The running totals start from each subject's baseHeld and baseAttended, so the first point
    // already includes counts entered without dated records. Example: base 10 held and 8 attended,
    // then one date with 2 records, 1 present, gives 9 of 12, about 75.0.
    val baseHeld = subjects.sumOf { it.subject.baseHeld }
    val baseAttended = subjects.sumOf { it.subject.baseAttended }
    val fmt = DateTimeFormatter.ofPattern("d MMM", Locale.getDefault())
    var held = baseHeld
    var attended = baseAttended
    // Dates are sorted as strings, which matches chronological order for ISO yyyy-MM-dd values.
    // Every group from groupBy is non-empty, so held grows by at least 1 per point and the
    // division never sees zero when the bases are non-negative.
    val byDate = subjects.flatMap { it.records }.groupBy { it.date }.toSortedMap()
    return byDate.map { (iso, recs) ->
        held += recs.size
        attended += recs.count { it.present }
        // A date string that LocalDate.parse rejects is used unchanged as its label rather than
        // dropping the point.
        val label = runCatching { LocalDate.parse(iso).format(fmt) }.getOrDefault(iso)
        label to attended * 100.0 / held
    }
}

@Composable
private fun ProfileHeader(settings: AppSettings) {
    // Greeting on top, roll number and target below.
    Column(horizontalAlignment = Alignment.Start) {
        // A blank name falls back to a generic heading instead of printing "Hi, " with nothing
        // after it.
        Text(
            if (settings.name.isBlank()) "Your overview" else "Hi, ${settings.name}",
            fontFamily = serif, fontSize = 28.sp, fontWeight = FontWeight.Bold,
            maxLines = 1, overflow = TextOverflow.Ellipsis,
        )
        // A blank roll number is filtered out, so no leading separator appears. The target part is
        // never blank and is always shown.
        Text(
            listOf(settings.roll, "target ${formatPercent(settings.target)}%")
                .filter { it.isNotBlank() }
                .joinToString("  |  "),
            color = muted,
            fontSize = 13.sp,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

@Composable
private fun RiskCard(o: Overview) {
    // The card's tint, border, icon and ring all follow the risk level.
    val c = riskColor(o.risk.level)
    Card(
        modifier = Modifier.fillMaxWidth().padding(bottom = 14.dp).revealOnScroll().tiltOnTouch(5f),
        shape = RoundedCornerShape(22.dp),
        colors = CardDefaults.cardColors(containerColor = c.copy(alpha = 0.08f)),
        border = BorderStroke(1.5.dp, c.copy(alpha = 0.5f)),
    ) {
        Column(Modifier.padding(16.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(Icons.Filled.Star, null, tint = c)
                Spacer(Modifier.width(8.dp))
                Text("Attendance risk", fontFamily = serif, fontSize = 18.sp, fontWeight = FontWeight.Bold)
            }
            // Explains that the risk is a plain formula, not a model with a confidence value.
            Text(
                "A weighted rule-of-thumb score built from your target, how close you are to " +
                    "it and your recent trend. It is a formula, not a trained AI model, and has no " +
                    "'confidence' percentage.",
                color = muted,
                fontSize = 11.sp,
            )
            Spacer(Modifier.height(10.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The ring shows the overall percentage from the Overview, not any single
                // subject's.
                CircularStat(o.percent, c)
                Spacer(Modifier.width(16.dp))
                Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    RiskChip(o.risk.level)
                    Text("${o.attended} / ${o.held} lectures attended", fontSize = 13.sp)
                    Text("Target ${formatPercent(o.target)}%", color = muted, fontSize = 12.sp)
                }
            }
            Spacer(Modifier.height(10.dp))
            HorizontalDivider()
            Spacer(Modifier.height(8.dp))
            // Each factor behind the level, with the points it added.
            Text(
                "Why ${riskLabel(o.risk.level).lowercase()}?",
                fontWeight = FontWeight.SemiBold,
                fontSize = 14.sp,
            )
            // The points suffix is appended only when a reason added more than zero points.
            // Reasons with zero or negative points show their text alone.
            BulletLines(
                o.risk.reasons.map { r -> r.text + if (r.points > 0) "  (+${r.points})" else "" },
            )
            Spacer(Modifier.height(4.dp))
            // The thresholds are read from RiskModel constants, so this note follows any change to
            // them.
            Text(
                "Score ${o.risk.score}. High from ${RiskModel.HIGH_AT}, medium from ${RiskModel.MEDIUM_AT}.",
                color = muted,
                fontSize = 11.sp,
            )
        }
    }
}

@Composable
private fun SubjectReport(items: List<SubjectInsight>) {
    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        items.forEachIndexed { i, ins ->
            if (i > 0) HorizontalDivider()
            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Column(modifier = Modifier.weight(1f)) {
                        Text(ins.stats.name, fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
                        Text(
                            "${ins.stats.attended}/${ins.stats.held}  ·  ${formatPercent(ins.stats.percent)}%" +
                                "  ·  target ${formatPercent(ins.target)}%",
                            color = muted, fontSize = 12.sp,
                        )
                    }
                    Spacer(Modifier.width(8.dp))
                    RiskChip(ins.risk.level)
                }
                // Here the reasons appear without their points, in smaller muted text, one bullet
                // list per subject.
                BulletLines(ins.risk.reasons.map { it.text }, 12, muted)
            }
        }
    }
}

@Composable
private fun ClassPlanner(items: List<SubjectInsight>, today: LocalDate, hasClosures: Boolean) {
    // The formatter is remembered once, so it keeps the default Locale from the first composition.
    val fmt = remember { DateTimeFormatter.ofPattern("EEE d MMM", Locale.getDefault()) }
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        items.forEach { ins ->
            val p = ins.plan
            Column {
                Text(ins.stats.name, fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
                // The branch order decides the message. Impossible is checked before needToAttend,
                // so a plan with both shows only the unreachable message. canMiss is consulted
                // only when nothing needs attending.
                when {
                    p.impossible ->
                        Text(
                            "A ${formatPercent(ins.target)}% target can't be reached again after a missed class.",
                            color = bad,
                            fontSize = 13.sp,
                        )
                    p.needToAttend > 0 -> {
                        Text(
                            "Attend the next ${p.needToAttend} classes in a row to reach ${formatPercent(ins.target)}%.",
                            color = bad,
                            fontSize = 13.sp,
                        )
                        val sch = ins.schedule
                        when {
                            // A missing timetable is reported before the schedule is looked at,
                            // even if a schedule object exists.
                            !ins.hasTimetable ->
                                Text(
                                    "Set this subject's timetable to see which days.",
                                    color = muted, fontSize = 12.sp,
                                )
                            sch != null && sch.dates.isNotEmpty() -> {
                                // At most six dates are listed. For example, nine scheduled dates
                                // show six followed by " +3 more".
                                val shown = sch.dates.take(6).joinToString(", ") { it.format(fmt) }
                                val more = if (sch.dates.size > 6) " +${sch.dates.size - 6} more" else ""
                                // The week estimate appears only when weeks(today) is non-null and
                                // the schedule is complete. A value of 1 reads "week", anything
                                // else "weeks".
                                val weeks = sch.weeks(today)
                                    ?.let { if (sch.complete) " (about $it week${if (it == 1) "" else "s"})" else "" }
                                    ?: ""
                                Text("Days: $shown$more$weeks", color = muted, fontSize = 12.sp)
                                // An incomplete schedule still lists its dates but adds this
                                // warning under them.
                                if (!sch.complete) {
                                    Text(
                                        "The timetable doesn't have enough lectures in the next 6 months.",
                                        color = warn,
                                        fontSize = 12.sp,
                                    )
                                }
                                // The closures note depends only on whether any closure exists,
                                // not on whether one falls among the listed dates.
                                if (hasClosures) {
                                    Text("Holidays and cancelled classes are skipped.", color = holidayBlue, fontSize = 11.sp)
                                }
                            }
                            else ->
                                Text("No upcoming lecture days found in the timetable.", color = muted, fontSize = 12.sp)
                        }
                    }
                    // Reached only when needToAttend is zero or less. A canMiss of zero then means
                    // the subject sits exactly at its target.
                    p.canMiss == 0 ->
                        Text("Exactly at target: don't miss the next class.", color = warn, fontSize = 13.sp)
                    else ->
                        Text("You can miss up to ${p.canMiss} more class${if (p.canMiss == 1) "" else "es"}.", color = good, fontSize = 13.sp)
                }
            }
        }
    }
}

@Composable
private fun ForecastList(items: List<SubjectInsight>) {
    // Subjects without a forecast are dropped here, and the !! below relies on this filter. When
    // none remain, only the explanatory line is shown.
    val forecasts = items.filter { it.forecast != null }
    if (forecasts.isEmpty()) {
        Text("A forecast needs at least 3 lectures logged in the last 14 days.", color = muted, fontSize = 13.sp)
        return
    }
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        forecasts.forEach { ins ->
            val f = ins.forecast!!
            Text(
                "\u2022 ${f.headline}",
                color = if (f.projectedPercent < ins.target) warn else good,
                fontSize = 13.sp,
            )
        }
        // The assumptions footnote is printed once, after all forecast lines.
        Text(
            "Assumes your attendance over the last 14 days continues, using your " +
                "timetable for lectures per week.",
            color = muted,
            fontSize = 11.sp,
        )
    }
}
