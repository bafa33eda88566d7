package com.ralmetro.aiapp.ui

import android.provider.Settings
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.interaction.InteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInWindow
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import androidx.compose.ui.composed
import java.util.Random
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin

/**
 * Motion layer: living background, scroll reveal, parallax, tilt, press scale and count-up.
 *
 * Most effects check [rememberReduceMotion] and fall back to a static state
 * (count-up shows the final value immediately).
 */

/**
 * The scroll state of the enclosing [ScrollColumn], provided to its children so they
 * can react to scrolling. Outside a [ScrollColumn] it is null: reveal simply shows
 * the element and parallax no-ops.
 */
val LocalRevealScroll = compositionLocalOf<ScrollState?> { null }

/**
 * Whether the user has disabled animations system-wide
 * ("Animator duration scale" = 0). The living effects here check this and
 * degrade to a static state instead.
 */
@Composable
fun rememberReduceMotion(): Boolean {
    val ctx = LocalContext.current
    // Read once per call site with no keys, so a settings change takes effect only when this
    // leaves and re-enters composition. Any failure reading the setting counts as motion allowed.
    return remember {
        runCatching {
            Settings.Global.getFloat(
                ctx.contentResolver,
                Settings.Global.ANIMATOR_DURATION_SCALE, 1f
            ) == 0f
        }.getOrDefault(false)
    }
}

// ── Living background ──────────────────────────────────────────────────────
/** Slow-drifting particles + glow orbs over the ink gradient. Gives the app depth. */
@Composable
fun LivingBackground(modifier: Modifier = Modifier) {
    val reduce = rememberReduceMotion()
    val t = rememberInfiniteTransition(label = "living-bg")
    val phase by t.animateFloat(
        0f, 1f,
        infiniteRepeatable(tween(45_000, easing = LinearEasing)),
        label = "phase"
    )
    // Fixed-seed particles so the field is stable, not re-randomized per recomposition.
    val particles = remember {
        val rnd = Random(7L)
        // Sizes are 1–3 dp and speeds fall in [1.2, 3.2).
        List(16) {
            Particle(
                x = rnd.nextFloat(), y = rnd.nextFloat(),
                size = rnd.nextInt(3) + 1, speed = rnd.nextFloat() * 2f + 1.2f,
                phase = rnd.nextFloat()
            )
        }
    }
    Canvas(modifier.fillMaxSize()) {
        // base ink gradient
        drawRect(Brush.verticalGradient(listOf(inkTop, inkBottom)))
        val p = if (reduce) 0f else phase  // reduced motion → calm static field
        // One full turn per 45-second cycle; reduced motion pins it at 0.
        val a = p * 2f * PI.toFloat()

        // three soft glow orbs drifting on gentle sine paths
        fun blob(c: Color, cx: Float, cy: Float, r: Float, alpha: Float) = drawCircle(
            Brush.radialGradient(listOf(c.copy(alpha = alpha), Color.Transparent), Offset(cx, cy), r),
            r, Offset(cx, cy)
        )
        val w = size.width; val h = size.height
        blob(accent, w * (0.15f + 0.10f * sin(a)), h * (0.10f + 0.06f * cos(a)), w * 0.9f, 0.20f)
        blob(Color(0xFFB794F6), w * (0.90f + 0.08f * cos(a)), h * (0.45f + 0.08f * sin(a)), w * 0.8f, 0.13f)
        blob(good, w * (0.30f + 0.12f * sin(a + 2f)), h * (0.95f + 0.04f * cos(a)), w * 0.8f, 0.08f)

        // faint particles rising upward
        particles.forEach { pt ->
            val px = pt.x + 0.03f * sin(pt.speed * a + pt.phase * 6.28f)
            // Double modulo wraps negatives back into [0, 1): with y = 0.2, speed 1.5 and p = 0.5,
            // 0.2 − 0.75 = −0.55, % 1 stays −0.55, + 1 gives 0.45. A single % would leave a
            // negative y and draw above the canvas.
            val py = ((pt.y - pt.speed * p) % 1f + 1f) % 1f
            // Pulse ranges 0.10–0.60, so particle alpha stays between 0.045 and 0.27.
            val pulse = 0.35f + 0.25f * sin(pt.speed * a * 2f + pt.phase * 6.28f)
            drawCircle(Color.White.copy(alpha = pulse * 0.45f),
                radius = pt.size.dp.toPx(), center = Offset(px * w, py * h))
        }
    }
}

// ── Scrollable content column ──────────────────────────────────────────────
/**
 * The scaffold every screen body should use: scrolls when content overflows and
 * provides its scroll state through [LocalRevealScroll] for reveal and parallax.
 */
@Composable
fun ScrollColumn(content: @Composable ColumnScope.() -> Unit) {
    val scroll = rememberScrollState()
    CompositionLocalProvider(LocalRevealScroll provides scroll) {
        Column(
            Modifier.fillMaxSize().verticalScroll(scroll)
                .padding(start = 16.dp, top = 4.dp, end = 16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
            content = content
        )
    }
}

// ── Reveal-on-scroll: fades + rises an element as it enters the viewport ──
/**
 * Reveal the element once it scrolls into view. [delayMs] staggers cards within a
 * list so they cascade in sequence.
 */
fun Modifier.revealOnScroll(delayMs: Int = 0): Modifier = composed {
    val reduce = rememberReduceMotion()
    val scroll = LocalRevealScroll.current   // null → no scroller in scope
    val density = LocalDensity.current
    // Screen height in pixels, the same unit as positionInWindow.
    val screenH = with(density) { LocalConfiguration.current.screenHeightDp.dp.toPx() }
    // Under reduced motion this starts true, so the first target is 1f and progress begins fully
    // shown with no fade.
    val shown = remember { mutableStateOf(reduce) }      // reduce-motion: no progressive animation
    // Plain array holder, not state, so storing coordinates on every layout pass triggers no
    // recomposition.
    val coords = remember { arrayOfNulls<LayoutCoordinates>(1) }

    // Shows the element once its top is within 95% of the screen height.
    fun check() {
        val c = coords[0]
        // One-way latch: once shown, later checks never hide the element again. isAttached is
        // tested before positionInWindow is read.
        if (!shown.value && c != null && c.isAttached && c.positionInWindow().y < 0.95f * screenH) {
            shown.value = true
        }
    }

    if (scroll != null) {
        // Re-checks on every scroll change while this composition is alive.
        LaunchedEffect(scroll) {
            // snapshotFlow also emits the current value on start, so check runs once before any
            // scrolling.
            snapshotFlow { scroll.value }.collect { check() }
        }
    } else {
        // No scroller in scope: show right away.
        LaunchedEffect(Unit) {
            shown.value = true
        }
    }

    val progress by animateFloatAsState(
        if (shown.value) 1f else 0f,
        tween(520, delayMillis = delayMs, easing = FastOutSlowInEasing), label = "reveal"
    )
    this
        .onGloballyPositioned { coords[0] = it; check() }   // first measure decides if already in view
        .graphicsLayer {
            alpha = progress
            // Offset is raw pixels: at progress 0 the element sits 48 px lower, at 92% scale and
            // fully transparent.
            translationY = (1f - progress) * 48f   // rise slightly
            val s = 0.92f + 0.08f * progress
            scaleX = s; scaleY = s
        }
}

// ── Parallax: background moves slower than content ─────────────────────────
/** Subtle depth — visible background drifts at a fraction of scroll speed. */
fun Modifier.parallax(factor: Float = 0.25f): Modifier = composed {
    val scroll = LocalRevealScroll.current
    // The layer moves down by a fraction of the scroll, so it travels up slower than content: a
    // 400 px scroll at 0.25 shifts it 100 px, a net 300 px rise.
    if (scroll == null) this else graphicsLayer {
        translationY = scroll.value * factor
    }
}

// ── Interactive tilt: cards lean toward the finger ─────────────────────────
/**
 * Tracks touch on a card and tilts it up to [maxDegrees] toward the press point.
 * Resets to flat on release (spring-eased).
 */
fun Modifier.tiltOnTouch(maxDegrees: Float = 5f): Modifier = composed {
    val reduce = rememberReduceMotion()
    val tx = remember { mutableFloatStateOf(0f) }
    val ty = remember { mutableFloatStateOf(0f) }
    val rx by animateFloatAsState(
        tx.floatValue, spring(dampingRatio = 0.55f, stiffness = 220f),
        label = "tilt-x"
    )
    val ry by animateFloatAsState(
        ty.floatValue, spring(dampingRatio = 0.55f, stiffness = 220f),
        label = "tilt-y"
    )
    // Under reduced motion no input handler is attached, so tx and ty stay 0 and the card stays
    // flat.
    if (reduce) this
    else this
        .pointerInput(Unit) {
            awaitEachGesture {
                var change = awaitFirstDown()
                while (change.pressed) {
                    // Maps the touch to −0.5..0.5 from the centre, so after × 2 × maxDegrees the
                    // tilt spans ±maxDegrees: a touch at ¾ width with 5° gives 0.25 × 10 = 2.5°.
                    val nx = change.position.x / size.width - 0.5f
                    val ny = change.position.y / size.height - 0.5f
                    // Horizontal position drives rotationY and vertical drives rotationX, so tx
                    // feeds rx and ty feeds ry; the minus makes a press near the top tip that edge
                    // away.
                    ty.floatValue = nx * 2f * maxDegrees
                    tx.floatValue = -ny * 2f * maxDegrees
                    // Follows only the pointer that went down; if a frame has no change for that
                    // id, the loop ends and the card is reset to flat below.
                    change = awaitPointerEvent().changes.firstOrNull { it.id == change.id } ?: break
                }
                tx.floatValue = 0f; ty.floatValue = 0f
            }
        }
        .graphicsLayer {
            rotationX = rx        // tilt toward the press point
            rotationY = ry
            // cameraDistance is in pixels, so scaling by density keeps the perspective alike
            // across screens.
            cameraDistance = 14f * density   // gentler perspective → less distortion near edges
        }
}

// ── Tactile press: scale down on touch ─────────────────────────────────────
fun Modifier.pressScale(source: InteractionSource, pressedScale: Float = 0.95f): Modifier = composed {
    val pressed by source.collectIsPressedAsState()
    val scale by animateFloatAsState(
        if (pressed) pressedScale else 1f,
        spring(dampingRatio = 0.5f, stiffness = 500f),
        label = "press"
    )
    graphicsLayer { scaleX = scale; scaleY = scale }
}

// ── Animated count-up number (KPIs feel alive) ─────────────────────────────
/** Counts up to [target] over [durationMs] with easing — used for hero stats. */
@Composable
fun rememberCountUp(target: Double, durationMs: Int = 900): Float {
    val reduce = rememberReduceMotion()
    val anim = remember { Animatable(if (reduce) target.toFloat() else 0f) }
    // A new target restarts from the current value, not from 0.
    LaunchedEffect(target) {
        if (reduce) anim.snapTo(target.toFloat())   // show value, skip the tween
        else anim.animateTo(target.toFloat(), tween(durationMs, easing = FastOutSlowInEasing))
    }
    // Returned as Float, so large or fine-grained Double targets lose precision.
    return anim.value
}
