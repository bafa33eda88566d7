/*
 * Robolectric tests of Reminders that use the shadow AlarmManager and NotificationManager with
 * only the application context. The first test checks that schedule sets one daily RTC wake-up
 * alarm at the next occurrence of the given hour, that a second call replaces the first alarm, and
 * that cancel clears it. The second test fires the alarm and checks the posted notification's
 * channel, title, tap target and auto-cancel flag.
 */
package com.ralmetro.aiapp

import android.app.AlarmManager
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.ralmetro.aiapp.reminder.Reminders
import java.time.Instant
import java.time.LocalTime
import java.time.ZoneId
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ReminderTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    private val alarms = shadowOf(app.getSystemService(AlarmManager::class.java)!!)

    @Test fun scheduleArmsTheNextHourDailyAndCancelRemovesIt() {
        val now = System.currentTimeMillis()
        Reminders.schedule(app, 6)
        Reminders.schedule(app, 7) // replaces the 6:00 alarm
        // single() fails if the 6:00 alarm was left alongside the 7:00 one.
        val a = alarms.scheduledAlarms.single()
        assertEquals(LocalTime.of(7, 0), Instant.ofEpochMilli(a.triggerAtMs).atZone(ZoneId.systemDefault()).toLocalTime())
        // The next occurrence is at most one day ahead. For example, at 08:30 the 7:00 trigger
        // falls about 22.5 hours later.
        assertTrue(a.triggerAtMs > now && a.triggerAtMs <= now + AlarmManager.INTERVAL_DAY)
        // The Int type and the Long interval are compared as Longs in one list.
        assertEquals(listOf(AlarmManager.RTC_WAKEUP.toLong(), AlarmManager.INTERVAL_DAY), listOf(a.getType().toLong(), a.intervalMs))
        Reminders.cancel(app)
        assertTrue(alarms.scheduledAlarms.isEmpty())
    }

    @Test fun firedAlarmPostsTheReminderThatOpensTheApp() {
        Reminders.schedule(app, 18)
        // Firing delivers the alarm's intent, and idling the main looper lets the receiver post
        // its notification before the checks.
        alarms.fireAlarm(alarms.scheduledAlarms.single())
        shadowOf(Looper.getMainLooper()).idle()
        val nm = app.getSystemService(NotificationManager::class.java)!!
        val n = shadowOf(nm).allNotifications.single()
        // The channel must exist, because from API 26 a notification on an unregistered channel is
        // not shown.
        assertNotNull(nm.getNotificationChannel(n.channelId))
        assertEquals(Reminders.CHANNEL_ID, n.channelId)
        assertEquals(app.getString(R.string.app_name), n.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        assertEquals(MainActivity::class.java.name, shadowOf(n.contentIntent).savedIntent.component?.className)
        // FLAG_AUTO_CANCEL dismisses the notification when it is tapped.
        assertTrue(n.flags and Notification.FLAG_AUTO_CANCEL != 0)
    }
}
