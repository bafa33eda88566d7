/*
 * Composable content for the holidays and cancelled classes card. It shows a header, then a
 * placeholder when there are no closures, then one row per closure with its formatted date, its
 * subject name and optional label, and a delete button. Each delete goes straight to the view
 * model. The add button at the bottom only calls onAdd, so the caller decides how a new closure is
 * entered.
 */
package com.ralmetro.aiapp.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.ralmetro.aiapp.AttendanceViewModel
import com.ralmetro.aiapp.data.ClosureEntity
import com.ralmetro.aiapp.logic.SubjectStats

import java.time.LocalDate
import java.time.format.DateTimeFormatter

// Content of the holidays / cancelled classes card.
@Composable
internal fun ClosureList(
    closures: List<ClosureEntity>,
    subjects: List<SubjectStats>,
    formatter: DateTimeFormatter,
    model: AttendanceViewModel,
    addingClosure: Boolean,
    onAdd: () -> Unit,
) {
    Column(Modifier.padding(14.dp)) {
        Text(
            "Holidays & cancelled classes",
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold,
        )

        Spacer(Modifier.height(6.dp))

        // An empty list shows this placeholder; the loop below then draws nothing, and the add
        // button still follows.
        if (closures.isEmpty()) {
            Text("None added.", color = muted, fontSize = 13.sp)
        }

        closures.forEach {
            // Any closure whose subjectId matches no subject in the list is shown as applying to
            // all subjects.
            val subjectText =
                subjects
                    .firstOrNull { subject ->
                        subject.id == it.subjectId
                    }?.name ?: "All subjects"

            Row(verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.weight(1f)) {
                    Text(
                        runCatching {
                            LocalDate.parse(it.date).format(formatter)
                        }.getOrDefault(it.date),
                        fontSize = 14.sp,
                        fontWeight = FontWeight.SemiBold,
                    )

                    Text(
                        subjectText + if (it.label.isNotBlank()) "  ·  ${it.label}" else "",
                        color = holidayBlue,
                        fontSize = 12.sp,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }

                // Deletion is sent to the view model by the closure's id, with no confirmation
                // step.
                IconButton(
                    onClick = { model.deleteClosure(it.id) },
                    modifier = Modifier.size(38.dp),
                ) {
                    Text("🗑", fontSize = 14.sp)
                }
            }
        }

        Spacer(Modifier.height(4.dp))

        // Adding is left entirely to the caller through onAdd.
        OutlinedButton(
            onClick = onAdd,
            modifier = Modifier.fillMaxWidth(),
        ) {
            Text("➕ Add a date (holiday / cancel)")
        }
    }
}
