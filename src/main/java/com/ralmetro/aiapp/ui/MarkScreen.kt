package com.ralmetro.aiapp.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralmetro.aiapp.AttendanceViewModel
import com.ralmetro.aiapp.data.AppSettings
import com.ralmetro.aiapp.logic.Planner
import com.ralmetro.aiapp.logic.SubjectStats
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale

/** The Mark tab: one card per subject with Present / Absent, undo and the subject menu. */
@Composable
fun MarkScreen(
    subjects: List<SubjectStats>,
    settings: AppSettings,
    today: LocalDate,
    vm: AttendanceViewModel,
) {
    // The subject each dialog is open for; -1 means closed.
    val editId = remember { mutableStateOf(-1L) }
    val totalsId = remember { mutableStateOf(-1L) }
    val resetId = remember { mutableStateOf(-1L) }
    val deleteId = remember { mutableStateOf(-1L) }
    val fmt = remember { DateTimeFormatter.ofPattern("EEEE, d MMMM", Locale.getDefault()) }

    ScrollColumn {
        Text(
            "Today", fontFamily = serif, fontSize = 28.sp, fontWeight = FontWeight.Bold,
            modifier = Modifier.parallax(),
        )
        Text(today.format(fmt), color = muted, fontSize = 13.sp)
        Spacer(Modifier.height(12.dp))
        subjects.forEachIndexed { i, s ->
            key(s.id) {
                val target = s.target(settings.target)
                val plan = Planner.plan(s.attended, s.held, target)
                val (verdict, tone) = verdictFor(plan, s.held)
                val menu = remember { mutableStateOf(false) }
                GlassCard(
                    Modifier.fillMaxWidth().padding(bottom = 14.dp).revealOnScroll(i % 6 * 60),
                    glow = tone,
                ) {
                    Row {
                        Box(Modifier.weight(1f)) { SubjectCardContent(s, target, tone, verdict) }
                        Box(Modifier.padding(top = 8.dp)) {
                            IconButton(OpenMenuAction(menu)) { SubjectMoreOptionsIcon(s) }
                            DropdownMenu(menu.value, CloseMenuAction(menu)) {
                                SubjectMenuContent(
                                    SetEditIdAction(s, editId), SetTotalsIdAction(s, totalsId),
                                    SetResetIdAction(s, resetId), SetDeleteIdAction(s, deleteId), menu,
                                )
                            }
                        }
                    }
                    Row(
                        Modifier.padding(horizontal = 16.dp),
                        horizontalArrangement = Arrangement.spacedBy(10.dp),
                    ) {
                        PremiumButton(
                            "Present", Icons.Filled.Check, Brush.horizontalGradient(listOf(good, good.copy(alpha = 0.7f))),
                            inkBottom, MarkPresentAction(vm, s), Modifier.weight(1f),
                        )
                        PremiumButton(
                            "Absent", Icons.Filled.Close, Brush.horizontalGradient(listOf(bad, bad.copy(alpha = 0.7f))),
                            inkBottom, MarkAbsentAction(vm, s), Modifier.weight(1f),
                        )
                    }
                    // Undo removes today's last entry, so it is offered only when there is one.
                    TextButton(
                        UndoTodayAction(vm, s), Modifier.padding(start = 6.dp, bottom = 4.dp),
                        enabled = s.records.any { it.date == today.toString() },
                    ) { Text("Undo today's mark") }
                }
            }
        }
        // Room for the Add button, so it never covers the last card.
        Spacer(Modifier.height(80.dp))
    }

    subjects.firstOrNull { it.id == editId.value }?.let { s ->
        EditSubjectDialog(s, settings.target, onDismiss = { editId.value = -1L }) { name, target ->
            vm.editSubject(s, name, target); editId.value = -1L
        }
    }
    subjects.firstOrNull { it.id == totalsId.value }?.let { s ->
        TotalsDialog(s, onDismiss = { totalsId.value = -1L }) { held, attended ->
            vm.setTotals(s, held, attended); totalsId.value = -1L
        }
    }
    subjects.firstOrNull { it.id == resetId.value }?.let { s ->
        ConfirmDialog(
            "Reset ${s.name}?",
            "All logged entries and the starting totals of this subject will be deleted. The subject and its timetable stay.",
            "Reset",
            onConfirm = { vm.resetSubject(s); resetId.value = -1L },
            onDismiss = { resetId.value = -1L },
        )
    }
    subjects.firstOrNull { it.id == deleteId.value }?.let { s ->
        ConfirmDialog(
            "Delete ${s.name}?",
            "The subject and all its entries will be permanently deleted.",
            "Delete",
            onConfirm = { vm.deleteSubject(s); deleteId.value = -1L },
            onDismiss = { deleteId.value = -1L },
        )
    }
}
