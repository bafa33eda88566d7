/*
 * Compose UI tests of the top bar's Profile and Settings screens under Robolectric. They check
 * both what the Overview shows and what SettingsStore loads back afterwards. The settings test
 * also follows the reminder through the shadow AlarmManager and NotificationManager. Saving with
 * the switch on arms one alarm at the chosen hour, firing that alarm posts a notification on the
 * Reminders channel, and saving with the switch off removes the alarm. The FreshDatabase rule has
 * order 0, so it wraps the activity launch.
 */
package com.ralmetro.aiapp

import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Context
import android.os.Looper
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.ralmetro.aiapp.data.SettingsStore
import com.ralmetro.aiapp.reminder.Reminders
import java.time.Instant
import java.time.ZoneId
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TopBarJobsTest {
    @get:Rule(order = 0) val db = FreshDatabase()
    @get:Rule(order = 1) val app = createAndroidComposeRule<MainActivity>()
    private val ctx: Context = ApplicationProvider.getApplicationContext()

    @Test fun profileSavesNameAndRollShownOnTheOverview() {
        app.addFirstSubject("Maths")
        app.icon("Profile")
        app.type("Name", "Asha Rao")
        app.type("Roll number", "21CS042")
        app.tap("Save")
        app.tab("Overview")
        app.waitFor("Hi, Asha Rao")
        app.waitFor("21CS042  |  target 75%")
        // A new SettingsStore reads the saved values, which shows that Save wrote them, not just
        // the screen state.
        assertEquals("Asha Rao" to "21CS042", SettingsStore(ctx).load().let { it.name to it.roll })
    }

    @Test fun settingsSaveTargetAndReminderWhoseAlarmPostsTheNotification() {
        val alarms = shadowOf(ctx.getSystemService(AlarmManager::class.java))
        // Waiting for the first-run screen makes sure the activity has composed before the
        // Settings icon is tapped.
        app.waitFor("Add your first subject")
        app.icon("Settings")
        app.type("Default target %", "80")
        // onNode needs exactly one toggleable node, so the reminder switch must be the only one on
        // the screen.
        app.onNode(isToggleable()).performClick()
        // The waitFor below confirms that two "+" taps land on 20:00.
        repeat(2) { app.tap("+") }
        app.waitFor("Reminder at 20:00")
        app.tap("Save")
        // The three fields go in one list so that a single assertion covers the target, the switch
        // and the hour.
        SettingsStore(ctx).load().let { assertEquals(listOf(80.0, true, 20), listOf(it.target, it.reminderOn, it.reminderHour)) }
        val alarm = alarms.scheduledAlarms.single()
        assertEquals(20, Instant.ofEpochMilli(alarm.triggerAtMs).atZone(ZoneId.systemDefault()).hour)

        // Idling the main looper after firing lets the receiver post its notification before the
        // check.
        alarms.fireAlarm(alarm)
        shadowOf(Looper.getMainLooper()).idle()
        val posted = shadowOf(ctx.getSystemService(NotificationManager::class.java)).allNotifications
        assertEquals(Reminders.CHANNEL_ID, posted.single().channelId)

        app.icon("Settings")
        // Tapping the switch a second time turns the reminder off. Saving must then clear the
        // alarm and store reminderOn as false.
        app.onNode(isToggleable()).performClick()
        app.tap("Save")
        assertTrue(alarms.scheduledAlarms.isEmpty())
        assertEquals(false, SettingsStore(ctx).load().reminderOn)
    }
}
