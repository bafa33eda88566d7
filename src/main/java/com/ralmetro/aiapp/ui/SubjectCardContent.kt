/*
 * Lays out the body of a subject card. The top row holds the subject name and its entry count
 * beside a large percentage figure. Below that come a margin strip and a verdict line, all tinted
 * with the caller's tone. The caller chooses the tone and the verdict text; this function only
 * places them and hands stats.percent and target to MarginStrip.
 */
package com.ralmetro.aiapp.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralmetro.aiapp.logic.SubjectStats
import com.ralmetro.aiapp.logic.formatPercent

@Composable
internal fun SubjectCardContent(
    stats: SubjectStats,
    target: Double,
    tone: Color,
    verdict: String,
) {
            Column(Modifier.padding(16.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // Weight 1f gives the name column whatever width the percentage leaves, so a
                    // long name is cut with an ellipsis on one line instead of pushing the
                    // percentage off the row.
                    Column(Modifier.weight(1f)) {
                        Text(
                            stats.name,
                            fontSize = 18.sp,
                            fontWeight = FontWeight.Bold,
                            fontFamily = serif,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                        )
                        // The singular suffix is used only for exactly one record: 1 gives "1
                        // logged entry", while 0 or 3 give "entries".
                        Text(
                            "${stats.records.size} logged entr${if (stats.records.size == 1) "y" else "ies"}",
                            color = muted,
                            fontSize = 12.sp,
                        )
                    }
                    Spacer(Modifier.width(8.dp))
                    // No held classes yet: show a dash instead of a percentage
                    Text(
                        if (stats.held == 0) "-" else "${formatPercent(stats.percent)}%",
                        color = tone,
                        fontSize = 22.sp,
                        fontFamily = serif,
                        fontWeight = FontWeight.Bold,
                    )
                }
                Spacer(Modifier.height(10.dp))
                // This strip gets the raw percent and target even when held is zero and the header
                // shows a dash.
                MarginStrip(stats.percent, target, tone)
                Spacer(Modifier.height(4.dp))
                Text(verdict, color = tone, fontSize = 12.sp)
            }
}
