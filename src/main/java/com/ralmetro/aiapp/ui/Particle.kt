package com.ralmetro.aiapp.ui

/**
 * One particle with a position, a [speed], a [size] and an animation [phase].
 */
internal class Particle(
    val x: Float,
    val y: Float,
    val speed: Float,
    val size: Int,
    val phase: Float,
)
