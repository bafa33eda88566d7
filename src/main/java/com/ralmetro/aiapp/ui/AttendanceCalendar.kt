package com.ralmetro.aiapp.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowLeft
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralmetro.aiapp.data.ClosureEntity
import com.ralmetro.aiapp.data.RecordEntity
import java.time.LocalDate
import java.time.YearMonth
import java.time.format.DateTimeFormatter
import java.util.Locale

/**
 * A month grid, Monday first: days with records are tinted attended (all present), absent (all
 * absent) or mixed; days with a holiday or cancellation are blue; today is ringed.
 */
@Composable
fun AttendanceCalendar(records: List<RecordEntity>, closures: List<ClosureEntity>, today: LocalDate) {
    var month by remember { mutableStateOf(YearMonth.from(today)) }
    // Keyed by the stored ISO date string, so no date needs parsing.
    val byDate = remember(records) { records.groupBy { it.date } }
    val holidays = remember(closures) { closures.map { it.date }.toSet() }
    val fmt = remember { DateTimeFormatter.ofPattern("MMMM yyyy", Locale.getDefault()) }
    // Empty cells before the 1st: 0 when the month starts on a Monday.
    val lead = month.atDay(1).dayOfWeek.value - 1
    val days = month.lengthOfMonth()

    Column {
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconButton({ month = month.minusMonths(1) }) {
                Icon(Icons.AutoMirrored.Filled.KeyboardArrowLeft, "Previous month")
            }
            Text(month.format(fmt), Modifier.weight(1f), fontWeight = FontWeight.SemiBold, textAlign = TextAlign.Center)
            IconButton({ month = month.plusMonths(1) }) {
                Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, "Next month")
            }
        }
        Row {
            DAYS.forEach { Text(it, Modifier.weight(1f), color = muted, fontSize = 11.sp, textAlign = TextAlign.Center) }
        }
        for (week in 0 until (lead + days + 6) / 7) {
            Row {
                for (col in 0..6) {
                    val day = week * 7 + col - lead + 1
                    if (day !in 1..days) {
                        Spacer(Modifier.weight(1f))
                    } else {
                        val date = month.atDay(day)
                        val recs = byDate[date.toString()].orEmpty()
                        val tint = when {
                            recs.isNotEmpty() && recs.all { it.present } -> good
                            recs.isNotEmpty() && recs.none { it.present } -> bad
                            recs.isNotEmpty() -> warn
                            date.toString() in holidays -> holidayBlue
                            else -> Color.Transparent
                        }
                        Box(
                            Modifier.weight(1f).aspectRatio(1f).padding(2.dp).clip(CircleShape)
                                .background(tint.copy(alpha = tint.alpha * 0.35f))
                                .border(1.5.dp, if (date == today) accent else Color.Transparent, CircleShape),
                            contentAlignment = Alignment.Center,
                        ) {
                            Text("$day", fontSize = 12.sp, color = if (tint == Color.Transparent) muted else Color.Unspecified)
                        }
                    }
                }
            }
        }
        Row(Modifier.padding(top = 6.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            listOf("Attended" to good, "Absent" to bad, "Mixed" to warn, "Holiday" to holidayBlue).forEach { (label, c) ->
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Box(Modifier.size(8.dp).clip(CircleShape).background(c))
                    Spacer(Modifier.width(4.dp))
                    Text(label, color = muted, fontSize = 11.sp)
                }
            }
        }
    }
}
