/*
 * Renders a weekly timetable editor: a closures card at the top, then one card per subject holding
 * its lecture counts for each weekday. TimetableScreen keeps one mutable flag, addingClosure. The
 * closures card sets it to open a dialog, and the dialog clears it on dismiss or after passing the
 * new closure to the view model. Each subject's counts are looked up by its id in the timetable
 * map. DayCell draws a single weekday stepper and leaves the minus and plus actions to its caller.
 */
package com.ralmetro.aiapp.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralmetro.aiapp.AttendanceViewModel
import com.ralmetro.aiapp.data.ClosureEntity
import com.ralmetro.aiapp.logic.SubjectStats
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale

/**
 * Seven labels in Monday-first order, matching the seven-entry default count list built for
 * subjects with no timetable entry.
 */
internal val DAYS = listOf("Mon", "Tue", "Wed", "Thu", "Fri", "Sat", "Sun")

@Composable
fun TimetableScreen(
    subjects: List<SubjectStats>,
    timetable: Map<Long, List<Int>>,
    closures: List<ClosureEntity>,
    today: LocalDate,
    vm: AttendanceViewModel
) {
    var addingClosure by remember { mutableStateOf(false) }
    // Remembered so the formatter is built once rather than on every recomposition; it uses the
    // device locale and shows a short day name, day number, short month name and year.
    val fmt = remember { DateTimeFormatter.ofPattern("EEE, d MMM yyyy", Locale.getDefault()) }

    ScrollColumn {
        Text("Weekly timetable", fontSize = 28.sp, fontWeight = FontWeight.Bold, fontFamily = serif)
        Text(
            "How many lectures each subject has per weekday. The Class Planner uses this.",
            color = muted, fontSize = 12.sp
        )
        Spacer(Modifier.height(12.dp))
        // The closures card is drawn even when there are no subjects; its trailing lambda only
        // raises the flag, and the dialog below does the adding.
        Card(
            modifier = Modifier.fillMaxWidth().padding(bottom = 12.dp).revealOnScroll(),
            shape = RoundedCornerShape(22.dp),
            colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface)
        ) { ClosureList(closures, subjects, fmt, vm, addingClosure) { addingClosure = true } }
        if (subjects.isEmpty()) Text(
            "Add subjects on the Mark tab first.",
            color = muted
        )
        // A subject missing from the timetable map still gets a card, showing seven zeros, rather
        // than being skipped.
        subjects.forEach { s ->
            val counts = timetable[s.id] ?: List(7) { 0 }
            Card(
                modifier = Modifier.fillMaxWidth().padding(bottom = 12.dp).revealOnScroll(),
                shape = RoundedCornerShape(16.dp),
                colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface)
            ) {
                TimetableCardContent(s, counts, vm)
            }
        }
    }

    // The dialog sits outside the scrolling column and shows only while the flag is true;
    // confirming calls addClosure and then lowers the flag, so the dialog closes after the add is
    // requested.
    if (addingClosure) {
        ClosureDialog(
            subjects, today,
            onDismiss = { addingClosure = false },
            onConfirm = { date, subjectId, label ->
                vm.addClosure(date, subjectId, label); addingClosure = false
            }
        )
    }
}

@Composable
internal fun DayCell(
    label: String, count: Int, modifier: Modifier,
    onMinus: () -> Unit, onPlus: () -> Unit
) {
    Column(modifier, verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
        Text(label, color = muted, fontSize = 12.sp)
        Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
            // Minus is disabled at 0 and plus at 9, so this stepper alone cannot move a count
            // outside 0..9; for example, at 9 only minus stays enabled.
            IconButton(onMinus, Modifier.size(26.dp), enabled = count > 0) {
                Icon(Icons.Filled.Remove, "Fewer lectures on $label", Modifier.size(16.dp))
            }
            // The fixed 14dp width keeps the buttons from shifting as the count changes; the 0..9
            // cap means it only ever shows one digit.
            Text(
                count.toString(),
                modifier = Modifier.width(14.dp), fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center
            )
            IconButton(onPlus, Modifier.size(26.dp), enabled = count < 9) {
                Icon(Icons.Filled.Add, "More lectures on $label", Modifier.size(16.dp))
            }
        }
    }
}
