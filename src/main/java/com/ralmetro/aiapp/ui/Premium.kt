/*
 * Premium-styled Compose pieces: a translucent glass card, a gradient button with press scaling
 * and haptics, a count-up stat tile, and a shimmering loading placeholder. StatTile and
 * SkeletonCard both draw inside GlassCard, so they share its translucent fill and gradient border.
 * The glow on GlassCard's border brightens with pulse. SkeletonCard drives every placeholder bar
 * from one infinite transition, so all its bars sweep in step.
 */
package com.ralmetro.aiapp.ui

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.LocalIndication
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.math.roundToInt

/** Liquid-glass card: translucent fill and a diagonal gradient border whose
 *  accent end grows stronger with [pulse]. */
@Composable
fun GlassCard(
    modifier: Modifier = Modifier,
    glow: Color? = null,
    pulse: Float = 0f,
    content: @Composable ColumnScope.() -> Unit
) {
    // A null glow falls back to accent. The third gradient stop's alpha is 0.25 + 0.65 × pulse,
    // clamped: pulse 0 gives 0.25, pulse 1 gives 0.90, and pulse 2 would give 1.55, which is
    // clamped to 1. With no offsets given, linearGradient runs from the top-left to the
    // bottom-right corner.
    val edge = glow ?: accent
    Card(
        modifier,
        shape = RoundedCornerShape(24.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White.copy(alpha = 0.07f)),
        border = BorderStroke(
            1.dp,
            Brush.linearGradient(
                listOf(
                    Color.White.copy(alpha = 0.30f),
                    Color.White.copy(alpha = 0.05f),
                    edge.copy(alpha = (0.25f + 0.65f * pulse).coerceIn(0f, 1f))
                )
            )
        ),
        content = content
    )
}

/** A filled premium button with press-scale micro-interaction and haptics. */
@Composable
fun PremiumButton(
    text: String,
    icon: ImageVector,
    brush: Brush,
    contentColor: Color,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Remembered so it lives across recompositions. The same source goes to pressScale and to
    // clickable, so both see one stream of press interactions.
    val source = remember { MutableInteractionSource() }
    val haptic = LocalHapticFeedback.current
    Row(
        modifier.height(50.dp).pressScale(source)
            .clip(RoundedCornerShape(16.dp)).background(brush)
            .clickable(
                interactionSource = source, indication = LocalIndication.current,
                role = Role.Button
            ) {
                // The haptic fires before onClick runs, so the feedback happens even when onClick
                // changes the screen.
                haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                onClick()
            }
            .padding(horizontal = 16.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The icon has a null content description because the Text beside it already names the
        // button.
        Icon(icon, null, modifier = Modifier.size(18.dp), tint = contentColor)
        Spacer(Modifier.width(6.dp))
        Text(text, color = contentColor, fontWeight = FontWeight.SemiBold)
    }
}

/**
 * Shows the value through rememberCountUp and rounds it with roundToInt, so a step such as 41.6
 * shows as 42.
 */
@Composable
fun StatTile(label: String, value: Int, color: Color, modifier: Modifier = Modifier) {
    val shown = rememberCountUp(value.toDouble()).roundToInt()
    GlassCard(modifier) {
        Column(
            Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 14.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Shows shown rather than value, so the digits change while the count animates.
            Text(
                "$shown", color = color, fontSize = 28.sp,
                fontWeight = FontWeight.Bold, fontFamily = serif
            )
            Text(
                label, color = muted, fontSize = 11.sp,
                textAlign = TextAlign.Center
            )
        }
    }
}

/**
 * Loading placeholder laid out like a real card, with a title bar, a subtitle bar, a full-width
 * bar and two button-sized blocks. All of them shimmer.
 */
@Composable
fun SkeletonCard(modifier: Modifier = Modifier) {
    val t = rememberInfiniteTransition(label = "shimmer")
    // x moves linearly from -1 to 1.5 every 1300 ms, then jumps back. The band is 0.6 of a box
    // wide. At x = -1 it spans -1.0w to -0.4w, fully off the left edge. At x = 1.5 it spans 1.5w
    // to 2.1w, fully off the right edge. So each sweep enters and leaves the box before
    // restarting.
    val x by t.animateFloat(
        initialValue = -1f, targetValue = 1.5f,
        animationSpec = infiniteRepeatable(tween(1300, easing = LinearEasing), RepeatMode.Restart),
        label = "x"
    )
    // Draws a light band that sweeps across the placeholder as x advances.
    fun Modifier.shimmer(): Modifier = this.drawBehind {
        // size is the size of each Box, so the band scales with whichever bar it is drawn on.
        // Outside the band, the gradient's end colours both have alpha 0.05, so the rest of the
        // bar stays a flat faint fill.
        drawRect(
            Brush.linearGradient(
                listOf(Color.White.copy(0.05f), Color.White.copy(0.16f), Color.White.copy(0.05f)),
                Offset(size.width * x, 0f),
                Offset(size.width * x + size.width * 0.6f, 0f)
            )
        )
    }
    GlassCard(modifier.fillMaxWidth().padding(bottom = 14.dp)) {
        Column(Modifier.padding(18.dp)) {
            // Clip comes before shimmer, so the drawn band is cut to the rounded shape.
            Box(Modifier.width(150.dp).height(20.dp).clip(RoundedCornerShape(8.dp)).shimmer())
            Spacer(Modifier.height(8.dp))
            Box(Modifier.width(100.dp).height(12.dp).clip(RoundedCornerShape(6.dp)).shimmer())
            Spacer(Modifier.height(18.dp))
            Box(Modifier.fillMaxWidth().height(8.dp).clip(RoundedCornerShape(4.dp)).shimmer())
            Spacer(Modifier.height(18.dp))
            // Each block has weight 1f, so the two split the row's width equally after the 10 dp
            // gap.
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                Box(
                    Modifier.weight(1f).height(50.dp).clip(RoundedCornerShape(16.dp)).shimmer()
                )
                Box(
                    Modifier.weight(1f).height(50.dp).clip(RoundedCornerShape(16.dp)).shimmer()
                )
            }
        }
    }
}
