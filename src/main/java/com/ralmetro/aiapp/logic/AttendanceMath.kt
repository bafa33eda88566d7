package com.ralmetro.aiapp.logic

import java.util.Locale
import kotlin.math.abs
import kotlin.math.roundToInt

// Tolerance for treating a percentage as a whole number.
private const val EPS = 1e-9

/** Attendance percentage for an attended/held pair, 0 when nothing is held yet. */
fun percentOf(attended: Int, held: Int): Double = if (held <= 0) 0.0 else attended * 100.0 / held

/**
 * Renders a percentage: whole numbers without a decimal ("70%", not "70.0%"),
 * fractions to one place ("66.7%", not "66.66%").
 */
fun formatPercent(value: Double): String =
    if (abs(value - value.roundToInt()) < EPS) {
        // Values within EPS of a whole number print as that integer, so 69.99999999999 from
        // floating division shows "70", not "70.0".
        value.roundToInt().toString()
    } else {
        "%.1f".format(Locale.US, value)
    }

internal fun weeksText(n: Int): String = if (n == 1) "1 week" else "$n weeks"
