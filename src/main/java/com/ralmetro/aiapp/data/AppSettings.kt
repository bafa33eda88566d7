package com.ralmetro.aiapp.data

/** User identity, attendance target and reminder preferences. */
data class AppSettings(
    val name: String = "",
    val roll: String = "",
    val target: Double = 75.0,
    val reminderOn: Boolean = false,
    val reminderHour: Int = 18
)
