package com.ralmetro.aiapp.ui

/**
 * One particle with a position, a kind [k], a [size] and an animation [phase].
 */
internal class Particle(
    val x: Float,
    val y: Float,
    val k: Int,
    val size: Float,
    val phase: Float,
)
