/*
 * Draws two Compose attendance charts. SubjectBars draws one horizontal bar per subject insight.
 * TrendChart plots a series of percentages over time. Both turn 0–100 percentages into 0–1
 * fractions clamped to that range, so values outside it stick to the edges instead of drawing past
 * them. Neither keeps state: each redraws only from its parameters, using shared colour values and
 * the Material theme.
 */
package com.ralmetro.aiapp.ui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralmetro.aiapp.logic.SubjectInsight
import com.ralmetro.aiapp.logic.formatPercent

/** One bar per subject: a track bar shows how far present % is filled toward
 *  100%, with a tick at that subject's OWN target line. */
@Composable
fun SubjectBars(insights: List<SubjectInsight>) {
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        insights.forEach { ins ->
            val short = ins.plan.needToAttend > 0 || ins.plan.impossible
            val col = if (short) bad else good
            // For example, 87.5 becomes 0.875, while 120 clamps to 1 and a negative value to 0, so
            // the fill never leaves the track.
            val pct = (ins.stats.percent / 100.0).toFloat().coerceIn(0f, 1f)
            val tgt = (ins.target / 100.0).toFloat().coerceIn(0f, 1f)
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    ins.stats.name,
                    modifier = Modifier.width(92.dp),
                    fontSize = 12.sp,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
                // BoxWithConstraints gives the bar's real width, which the target tick needs as a
                // dp offset rather than a fraction.
                BoxWithConstraints(Modifier.weight(1f).height(18.dp)) {
                    // The tick is moved 1.dp left so the 2.dp mark is centred on the target: with
                    // a 200.dp track and a 75% target it starts at 149.dp.
                    val w = maxWidth
                    // background track
                    Box(
                        Modifier.fillMaxSize().clip(RoundedCornerShape(4.dp))
                            .background(col.copy(alpha = 0.15f))
                    )
                    // filled amount = current percent
                    Box(
                        Modifier.fillMaxHeight().fillMaxWidth(pct)
                            .clip(RoundedCornerShape(4.dp))
                            .background(col)
                    )
                    // tick at this subject's own target
                    Box(
                        Modifier.offset(x = w * tgt - 1.dp)
                            .width(2.dp).fillMaxHeight()
                            .background(Color.White)
                    )
                }
                // A fixed 46.dp width with end alignment keeps the percentages lined up on the
                // right across all rows.
                Text(
                    "${formatPercent(ins.stats.percent)}%",
                    modifier = Modifier.width(46.dp),
                    fontSize = 12.sp,
                    textAlign = TextAlign.End
                )
            }
        }
        Text("White tick = that subject's target", color = muted, fontSize = 11.sp)
    }
}

/** Attendance % trend line plus a dashed guideline at the target. */
@Composable
fun TrendChart(series: List<Pair<String, Double>>, target: Double) {
    // Theme colours are read here, in composable scope, because the Canvas draw lambda is a
    // DrawScope and cannot read MaterialTheme.
    val lineCol = MaterialTheme.colorScheme.primary
    val guideCol = MaterialTheme.colorScheme.surfaceVariant
    Column {
        // Y-axis labels on the left (reference lines live on the canvas itself)
        Row(Modifier.fillMaxWidth().height(150.dp)) {
            // SpaceBetween pins the three labels to the top, middle and bottom of the 150.dp row,
            // next to the gridlines drawn at 0, 0.5 and 1 of the canvas height.
            Column(
                Modifier.fillMaxHeight().padding(end = 6.dp),
                verticalArrangement = Arrangement.SpaceBetween
            ) {
                Text("100%", color = muted, fontSize = 10.sp)
                Text("50%", color = muted, fontSize = 10.sp)
                Text("0%", color = muted, fontSize = 10.sp)
            }
            // Canvas y grows downward, so each fraction is flipped with 1 minus the fraction: 100%
            // maps to y 0 and 0% to y h.
            Canvas(Modifier.weight(1f).fillMaxHeight()) {
                val w = size.width
                val h = size.height
                // horizontal gridlines
                listOf(0f, 0.5f, 1f).forEach { g ->
                    drawLine(guideCol, Offset(0f, h * g), Offset(w, h * g), strokeWidth = 1.dp.toPx())
                }
                // dashed horizontal line at target%
                val ty = h * (1f - (target / 100.0).toFloat().coerceIn(0f, 1f))
                // The dash intervals are raw pixels, 14 on and 10 off, so the pattern does not
                // scale with screen density.
                drawLine(
                    color = warn,
                    start = Offset(0f, ty),
                    end = Offset(w, ty),
                    strokeWidth = 1.5f.dp.toPx(),
                    pathEffect = PathEffect.dashPathEffect(floatArrayOf(14f, 10f))
                )
                // trend line
                if (series.size >= 2) {
                    val pts = series.mapIndexed { i, (_, p) ->
                        val x = i * w / (series.size - 1)
                        val y = (1f - (p / 100.0).toFloat().coerceIn(0f, 1f)) * h
                        Offset(x, y)
                    }
                    // Each pair of neighbouring points becomes its own segment, and round caps
                    // smooth the joins between segments.
                    for (i in 0 until pts.size - 1) {
                        drawLine(lineCol, pts[i], pts[i + 1], strokeWidth = 3.dp.toPx(), cap = StrokeCap.Round)
                    }
                }
            }
        }
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
            // The first and last labels mark the two ends of the x axis; an empty series shows
            // blank text on both sides.
            Text(series.firstOrNull()?.first ?: "", color = muted, fontSize = 10.sp)
            Text("dashed = target ${formatPercent(target)}%", color = warn, fontSize = 10.sp)
            Text(series.lastOrNull()?.first ?: "", color = muted, fontSize = 10.sp)
        }
    }
}
