/*
 * Shows the history tab: a searchable, filterable list of subjects with their attendance status,
 * and a detail view of one subject's recorded entries grouped by date, newest first. HistoryScreen
 * chooses which view to render from a saved subject id. SubjectList sets that id through its tap
 * callback, and SubjectHistory's back button clears it. In the detail view, toggling, deleting
 * (after confirmation) and adding entries are all passed to AttendanceViewModel. What is displayed
 * always comes from the subjects parameter, so changes appear once the caller supplies updated
 * stats.
 */
package com.ralmetro.aiapp.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.ralmetro.aiapp.AttendanceViewModel
import com.ralmetro.aiapp.R
import com.ralmetro.aiapp.data.RecordEntity
import com.ralmetro.aiapp.logic.Planner
import com.ralmetro.aiapp.logic.SubjectStats
import com.ralmetro.aiapp.logic.formatPercent

import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale

/** Subject list -> per-subject entry history (review, delete, manual entry). */
@Composable
fun HistoryScreen(
    subjects: List<SubjectStats>,
    today: LocalDate,
    target: Double,
    vm: AttendanceViewModel,
) {
    // The opened subject's id survives configuration changes.
    var openId by rememberSaveable { mutableStateOf<Long?>(null) }
    // The subject is looked up by id on every recomposition. If the opened subject is no longer in
    // subjects, open becomes null and the list shows again, even though openId keeps its old
    // value.
    val open = subjects.firstOrNull { it.id == openId }
    if (open == null) {
        SubjectList(subjects, target) { openId = it.id }
    } else {
        SubjectHistory(open, today, vm) { openId = null }
    }
}

/**
 * Draws one card per subject that passes the search and filter. Each card shows a verdict and a
 * colour from the plan, a progress bar, and a percent / held / target summary.
 */
@Composable
private fun SubjectList(
    subjects: List<SubjectStats>,
    globalTarget: Double,
    onOpen: (SubjectStats) -> Unit,
) {
    // Search text and the filter use remember rather than rememberSaveable. They reset on
    // configuration changes and whenever a subject is opened, because this composable then leaves
    // composition.
    var query by remember { mutableStateOf("") }
    var onlyAttention by remember { mutableStateOf(false) }
    // A subject is kept when its name contains the trimmed query, ignoring case. An empty query
    // matches every name. The subject must also either pass with the filter off or need attention.
    // Needing attention requires held > 0 and a plan with positive needToAttend or impossible set,
    // so a subject with 0 held never appears under "Needs attention".
    val shown = subjects.filter { s ->
        val needsAttention = Planner.plan(s.attended, s.held, s.target(globalTarget)).let {
            s.held > 0 && (it.needToAttend > 0 || it.impossible)
        }
        s.name.contains(query.trim(), ignoreCase = true) &&
            !(onlyAttention && !needsAttention)
    }
    ScrollColumn {
        Text(
            "History", fontFamily = serif, fontSize = 28.sp, fontWeight = FontWeight.Bold,
            modifier = Modifier.parallax(),
        )
        Text("Tap a subject to review, edit or delete individual entries.", color = muted, fontSize = 13.sp)
        Spacer(Modifier.height(12.dp))
        // The search field and chips appear whenever any subjects exist. This keeps them reachable
        // even when the current query or filter hides every card.
        if (subjects.isNotEmpty()) {
            OutlinedTextField(
                value = query, onValueChange = { query = it },
                modifier = Modifier.fillMaxWidth(),
                placeholder = { Text("Search subjects") },
                leadingIcon = { Icon(painterResource(R.drawable.ic_search), "Search") },
                shape = RoundedCornerShape(16.dp), singleLine = true,
            )
            Row(
                modifier = Modifier.padding(vertical = 8.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                FilterChip(
                    selected = !onlyAttention, onClick = { onlyAttention = false },
                    label = { Text("All") },
                )
                FilterChip(
                    selected = onlyAttention, onClick = { onlyAttention = true },
                    label = { Text("Needs attention") },
                )
            }
        }
        // Two different empty messages: one when there are no subjects at all, one when subjects
        // exist but none pass the filter.
        if (subjects.isEmpty()) {
            Text("Nothing here yet. Add a subject on the Mark tab.", color = muted)
        } else if (shown.isEmpty()) {
            Text("No subjects match.", color = muted)
        }
        // The index only staggers the reveal effect. i % 6 * 60 evaluates as (i % 6) * 60, so
        // index 7 gives 60 and the values cycle through 0, 60, …, 300.
        shown.onEachIndexed { i, s ->
            val target = s.target(globalTarget)
            val plan = Planner.plan(s.attended, s.held, target)
            // The colour (tone) drives the card glow, the verdict text and the progress bar, so
            // all three always match.
            val (verdict, tone) = verdictFor(plan, s.held)
            GlassCard(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = 12.dp)
                    .revealOnScroll(i % 6 * 60)
                    .clickable { onOpen(s) },
                glow = tone,
            ) {
                Column(Modifier.fillMaxWidth().padding(18.dp)) {
                    Row(
                        Modifier.fillMaxWidth(),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Text(s.name, fontWeight = FontWeight.Medium, fontSize = 15.sp, modifier = Modifier.weight(1f))
                        Text(verdict, color = tone, fontWeight = FontWeight.SemiBold, fontSize = 13.sp)
                    }
                    Spacer(Modifier.height(10.dp))
                    // Percent is on a 0–100 scale and is converted to a fraction, for example 87.5
                    // becomes 0.875.
                    LinearProgressIndicator(
                        progress = { (s.percent / 100.0).toFloat() },
                        modifier = Modifier.fillMaxWidth().height(8.dp),
                        color = tone,
                        trackColor = MaterialTheme.colorScheme.outlineVariant,
                    )
                    Spacer(Modifier.height(4.dp))
                    // Shows the same resolved target that was passed to Planner.plan above: the
                    // subject's own target, resolved against globalTarget.
                    Text(
                        "${formatPercent(s.percent)}%   ${s.held} held   ${formatPercent(target)}% target",
                        color = muted, fontSize = 12.sp,
                    )
                }
            }
        }
    }
}

/**
 * Lists one subject's baseline and its records grouped by day. Each record can be toggled between
 * present and absent or deleted, and the button opens a dialog to add an entry for another date.
 */
@Composable
private fun SubjectHistory(
    s: SubjectStats,
    today: LocalDate,
    vm: AttendanceViewModel,
    onBack: () -> Unit,
) {
    var adding by remember { mutableStateOf(false) }
    // Holds the record waiting for delete confirmation. Null means the confirmation dialog is
    // hidden.
    var deleting by remember { mutableStateOf<RecordEntity?>(null) }
    // The formatter is built once with the locale that was current at first composition.
    val fmt = remember { DateTimeFormatter.ofPattern("EEE, d MMM yyyy", Locale.getDefault()) }
    // Groups by the raw date string and sorts keys in reverse string order. Because the keys are
    // parsed below as ISO yyyy-MM-dd, string order matches date order, so the newest day comes
    // first. Records within a day keep their list order.
    val byDate = s.records.groupBy { it.date }.toSortedMap(reverseOrder())

    ScrollColumn {
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconButton(onBack) { Icon(painterResource(R.drawable.ic_arrow_back), "Back") }
            Text(
                s.name, fontSize = 20.sp, fontWeight = FontWeight.Bold,
                maxLines = 1, overflow = TextOverflow.Ellipsis,
                modifier = Modifier.weight(1f),
            )
        }
        OutlinedButton({ adding = true }, Modifier.fillMaxWidth()) {
            Icon(painterResource(R.drawable.ic_add), null); Spacer(Modifier.width(6.dp)); Text("Add entry for a missed date")
        }
        Spacer(Modifier.height(10.dp))
        // The baseline totals come from the subject itself, not from records. They are shown
        // read-only and only when baseHeld is positive.
        if (s.subject.baseHeld > 0) {
            Card(
                Modifier.fillMaxWidth().padding(bottom = 10.dp),
                shape = RoundedCornerShape(12.dp),
            ) {
                Row(
                    Modifier.fillMaxWidth().padding(14.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                ) {
                    Text("Starting total (baseline)")
                    Text("${s.subject.baseAttended} / ${s.subject.baseHeld}", fontWeight = FontWeight.SemiBold)
                }
            }
        }
        // This message is based only on records, so it can appear below a baseline card.
        if (byDate.isEmpty()) Text("No entries yet.", color = muted)
        for ((date, records) in byDate) {
            Card(
                Modifier.fillMaxWidth().padding(bottom = 10.dp),
                shape = RoundedCornerShape(14.dp),
                colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
            ) {
                Column(Modifier.padding(10.dp)) {
                    // LocalDate.parse with no formatter accepts only ISO dates and throws on any
                    // other string.
                    Text(LocalDate.parse(date).format(fmt), fontWeight = FontWeight.SemiBold)
                    for (r in records) {
                        Row(
                            Modifier.fillMaxWidth().padding(horizontal = 6.dp, vertical = 2.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Text(
                                if (r.present) "Present" else "Absent",
                                color = if (r.present) good else bad,
                                fontWeight = FontWeight.SemiBold,
                                modifier = Modifier.weight(1f),
                            )
                            // Flips the stored flag through the view model. The label and colour
                            // change only when updated stats arrive in s.
                            TextButton({ vm.setEntryPresent(r, !r.present) }) {
                                Text(if (r.present) "Mark absent" else "Mark present")
                            }
                            IconButton({ deleting = r }) { Icon(painterResource(R.drawable.ic_delete), "Delete") }
                        }
                    }
                }
            }
        }
    }

    if (adding) {
        // addEntry is called before the dialog closes. Dismissing the dialog only closes it.
        AddEntryDialog(
            today = today,
            onDismiss = { adding = false },
            onAdd = { date, present -> vm.addEntry(s, date, present); adding = false },
        )
    }
    // The body shows the raw stored date string, not the formatted one. Confirming deletes the
    // entry through the view model and then clears the pending record. Dismissing only clears it.
    deleting?.let { r ->
        ConfirmDialog(
            title = "Delete this entry?",
            body = "${r.date}: ${if (r.present) "Present" else "Absent"}. Your percentage will be recalculated.",
            confirmLabel = "Delete",
            onConfirm = { vm.deleteEntry(r); deleting = null },
            onDismiss = { deleting = null },
        )
    }
}
