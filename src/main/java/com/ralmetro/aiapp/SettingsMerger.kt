/*
 * Overlays a snapshot's student name, roll and target onto settings, keeping each existing setting
 * wherever the snapshot value is null.
 */
package com.ralmetro.aiapp

import com.ralmetro.aiapp.data.AppSettings
import com.ralmetro.aiapp.data.Snapshot

internal class SettingsMerger(private val snap: Snapshot) : (AppSettings) -> AppSettings {
    override fun invoke(settings: AppSettings): AppSettings =
        settings.copy(
            name = snap.studentName ?: settings.name,
            roll = snap.roll ?: settings.roll,
            target = snap.target ?: settings.target,
        )
}
