package com.ralmetro.aiapp.ui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.inset
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralmetro.aiapp.logic.PlannerResult
import com.ralmetro.aiapp.logic.RiskLevel
import com.ralmetro.aiapp.logic.formatPercent

/** Short verdict and its tone for a subject's plan; the same branch order as the Class planner. */
fun verdictFor(plan: PlannerResult, held: Int): Pair<String, Color> = when {
    held == 0 -> "No classes yet" to muted
    plan.impossible -> "Target out of reach" to bad
    plan.needToAttend > 0 -> "Attend the next ${plan.needToAttend}" to bad
    plan.canMiss == 0 -> "Exactly at target" to warn
    else -> "Can miss ${plan.canMiss} more" to good
}

/** An 8 dp strip filled to [percent], with a white tick at [target]. */
@Composable
fun MarginStrip(percent: Double, target: Double, color: Color) {
    val pct = (percent / 100.0).toFloat().coerceIn(0f, 1f)
    val tgt = (target / 100.0).toFloat().coerceIn(0f, 1f)
    Canvas(Modifier.fillMaxWidth().height(8.dp).clip(RoundedCornerShape(4.dp))) {
        drawRect(color.copy(alpha = 0.15f))
        drawRect(color, size = Size(size.width * pct, size.height))
        drawRect(Color.White, Offset(size.width * tgt - 1.dp.toPx(), 0f), Size(2.dp.toPx(), size.height))
    }
}

/** A glass card with an icon and serif title above [content]. */
@Composable
fun SectionCard(title: String, icon: ImageVector, content: @Composable ColumnScope.() -> Unit) {
    GlassCard(Modifier.fillMaxWidth().padding(bottom = 14.dp).revealOnScroll()) {
        Column(Modifier.padding(16.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(icon, null, tint = accent)
                Spacer(Modifier.width(8.dp))
                Text(title, fontFamily = serif, fontSize = 18.sp, fontWeight = FontWeight.Bold)
            }
            Spacer(Modifier.height(10.dp))
            content()
        }
    }
}

fun riskColor(level: RiskLevel): Color = when (level) {
    RiskLevel.HIGH -> bad
    RiskLevel.MEDIUM -> warn
    RiskLevel.LOW -> good
}

fun riskLabel(level: RiskLevel): String = when (level) {
    RiskLevel.HIGH -> "High risk"
    RiskLevel.MEDIUM -> "Medium risk"
    RiskLevel.LOW -> "Low risk"
}

/** A pill with the risk label in the risk colour. */
@Composable
fun RiskChip(level: RiskLevel) {
    val c = riskColor(level)
    Text(
        riskLabel(level), color = c, fontSize = 12.sp, fontWeight = FontWeight.SemiBold,
        modifier = Modifier.clip(RoundedCornerShape(50)).background(c.copy(alpha = 0.15f))
            .padding(horizontal = 10.dp, vertical = 4.dp),
    )
}

/** A ring filled to [percent] that counts up, with the percentage in its centre. */
@Composable
fun CircularStat(percent: Double, color: Color) {
    val shown = rememberCountUp(percent)
    Box(Modifier.size(88.dp), contentAlignment = Alignment.Center) {
        Canvas(Modifier.fillMaxSize()) {
            val stroke = Stroke(8.dp.toPx(), cap = StrokeCap.Round)
            // Inset by half the stroke so the ring stays inside the box.
            inset(4.dp.toPx()) {
                drawArc(color.copy(alpha = 0.15f), 0f, 360f, false, style = stroke)
                drawArc(color, -90f, 360f * (shown / 100f).coerceIn(0f, 1f), false, style = stroke)
            }
        }
        Text("${formatPercent(shown.toDouble())}%", fontFamily = serif, fontSize = 18.sp, fontWeight = FontWeight.Bold)
    }
}

/** One bulleted line per entry of [lines]. */
@Composable
fun BulletLines(lines: List<String>, fontSize: Int = 13, color: Color = Color.Unspecified) {
    Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
        lines.forEach { Text("\u2022 $it", fontSize = fontSize.sp, color = color) }
    }
}
