/*
 * Renders one subject's timetable card: its name, the weekly lecture total, and a grid of day
 * cells, four per row, each showing that day's count. Each cell's minus goes through a
 * DecrementTimetableAction and its plus calls the ViewModel's setTimetable with that count plus
 * one. The card keeps no state of its own, so it redraws from whatever counts it is given.
 */
package com.ralmetro.aiapp.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralmetro.aiapp.AttendanceViewModel
import com.ralmetro.aiapp.logic.SubjectStats

/**
 * counts is read by day position, so it must hold at least as many entries as DAYS, or a cell
 * lookup throws.
 */
@Composable
fun TimetableCardContent(stats: SubjectStats, counts: List<Int>, vm: AttendanceViewModel) {
        Column(
            modifier = Modifier
                .padding(14.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                stats.name,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            // The total sums every entry of counts, including any past the last day shown.
            Text("${counts.sum()} lectures per week", color = muted, fontSize = 12.sp)
            Spacer(Modifier.height(8.dp))
            // Day indexes are split into rows of four. With seven days this gives 0..3 and 4..6,
            // and the short second row gets one filler Spacer.
            val rows = DAYS.indices.chunked(4)
            rows.forEach { rowDays ->
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(bottom = 6.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    // The ViewModel clamps each count to 0..9, so minus at 0 sends 0 again.
                    rowDays.forEach { day ->
                        DayCell(
                            DAYS[day],
                            counts[day],
                            Modifier.weight(1f),
                            DecrementTimetableAction(vm, stats, day, counts),
                            { vm.setTimetable(stats.id, day, counts[day]+1) }
                        )
                    }
                    // Fill a short last row so every cell keeps the same width
                    repeat(4 - rowDays.size) { Spacer(Modifier.weight(1f)) }
                }
            }
        }
}
