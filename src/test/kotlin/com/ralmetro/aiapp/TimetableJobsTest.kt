/*
 * Compose UI tests of the Timetable tab under Robolectric, each starting from one subject added on
 * the first-run screen. The first test steps the Monday and Sunday lecture counters with the plus
 * and minus buttons. It checks that they stay within 0 to 9 and that the counts are kept after
 * switching to Mark and back. The second test adds an all-subject holiday and an Art-only entry
 * through the add-date dialog, then deletes the Art entry with its bin button. After each change
 * the test polls for the expected text with waitFor.
 */
package com.ralmetro.aiapp

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TimetableJobsTest {
    @get:Rule(order = 0) val db = FreshDatabase()
    @get:Rule(order = 1) val app = createAndroidComposeRule<MainActivity>()

    @Test fun weekdayCountsStayWithin0To9AndRemainAfterLeavingTheTab() {
        app.addFirstSubject("Art")
        app.tab("Timetable")
        app.waitFor("0 lectures per week")
        // A day starts at 0, so its minus button is disabled.
        app.onNodeWithContentDescription("Fewer lectures on Mon").assertIsNotEnabled()
        val plus = app.onNodeWithContentDescription("More lectures on Mon")
        // Each tap waits for the new weekly total before the next one. performScrollTo brings the
        // row on screen first.
        for (n in 1..9) { plus.performScrollTo().performClick(); app.waitFor("$n lectures per week") }
        // At 9 the plus button is disabled, so a day never goes past 9.
        plus.assertIsNotEnabled()
        app.onNodeWithContentDescription("Fewer lectures on Mon").performScrollTo().performClick()
        app.waitFor("8 lectures per week")
        // Sunday's first lecture brings the week back to 9 (Monday 8 + Sunday 1), so the limit
        // applies to each day, not to the week.
        app.onNodeWithContentDescription("More lectures on Sun").performScrollTo().performClick()
        app.waitFor("9 lectures per week")
        app.tab("Mark")
        app.waitFor("Present")
        app.tab("Timetable")
        app.waitFor("9 lectures per week")
        // An exact match for "8" and exactly one node for "1" show that Monday and Sunday kept
        // their own counts. The weekly total line does not match, because its text is longer.
        app.onNodeWithText("8").assertExists()
        app.onAllNodesWithText("1").assertCountEquals(1)
    }

    @Test fun holidaysAreListedForAllOrOneSubjectAndTheBinRemovesThem() {
        // The pattern must match the dates shown in the list for the assertions below to find
        // them.
        val fmt = DateTimeFormatter.ofPattern("EEE, d MMM yyyy", Locale.getDefault())
        app.addFirstSubject("Art")
        app.tab("Timetable")
        app.waitFor("None added.")
        app.onNodeWithText("➕ Add a date (holiday / cancel)").performClick()
        // After one tap on "+", the test expects tomorrow's date.
        app.onNodeWithText("+").performClick()
        app.onNodeWithText("Label (e.g. Holiday)").performTextInput("Holiday")
        app.onNodeWithText("Add").performClick()
        app.waitFor("All subjects  ·  Holiday")
        app.onNodeWithText(LocalDate.now().plusDays(1).format(fmt)).assertExists()
        app.onNodeWithText("➕ Add a date (holiday / cancel)").performClick()
        app.onNodeWithText("All subjects").performClick()
        // Art also appears elsewhere on the screen, so the last match is taken as the entry in the
        // opened subject menu.
        app.onAllNodesWithText("Art").onLast().performClick()
        app.onNodeWithText("Label (e.g. Holiday)").performTextInput("Trip")
        app.onNodeWithText("Add").performClick()
        app.waitFor("Art  ·  Trip")
        // Without a "+" tap, this entry keeps today's date.
        app.onNodeWithText(LocalDate.now().format(fmt)).assertExists()
        // The list is ordered by date: today's "Trip" comes first.
        app.onAllNodesWithText("🗑")[0].performClick()
        // The deletion is waited for rather than checked at once. The Holiday entry must still be
        // listed afterwards.
        app.waitUntil(10_000) { app.onAllNodesWithText("Art  ·  Trip").fetchSemanticsNodes().isEmpty() }
        app.onNodeWithText("All subjects  ·  Holiday").assertExists()
    }
}
