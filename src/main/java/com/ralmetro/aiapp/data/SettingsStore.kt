/*
 * Keeps app settings in a private SharedPreferences file: load builds an AppSettings from the
 * stored keys, and save writes all five fields back in one edit.
 */
package com.ralmetro.aiapp.data

import android.content.Context

class SettingsStore(context: Context) {
    private val prefs = context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /**
     * Absent keys yield an empty name and roll, target 75, reminder off and hour 18.
     */
    fun load(): AppSettings = AppSettings(
        name = prefs.getString(KEY_NAME, "") ?: "",
        roll = prefs.getString(KEY_ROLL, "") ?: "",
        // Going through the decimal text keeps e.g. 75.1f as 75.1 instead of 75.09999847...
        target = prefs.getFloat(KEY_TARGET, 75f).toString().toDouble(),
        reminderOn = prefs.getBoolean(KEY_REMINDER_ON, false),
        reminderHour = prefs.getInt(KEY_REMINDER_HOUR, 18),
    )

    /**
     * Target is stored as a Float; apply updates the in-memory values at once and writes to disk
     * asynchronously.
     */
    fun save(s: AppSettings) {
        prefs.edit()
            .putString(KEY_NAME, s.name)
            .putString(KEY_ROLL, s.roll)
            .putFloat(KEY_TARGET, s.target.toFloat())
            .putBoolean(KEY_REMINDER_ON, s.reminderOn)
            .putInt(KEY_REMINDER_HOUR, s.reminderHour)
            .apply()
    }

    companion object {
        const val PREFS_NAME = "ai_attendance_prefs"
        const val KEY_NAME = "student_name"
        const val KEY_ROLL = "student_roll"
        const val KEY_TARGET = "target_percent"
        const val KEY_REMINDER_ON = "reminder_on"
        const val KEY_REMINDER_HOUR = "reminder_hour"
    }
}
