/*
 * UI tests that drive MainActivity under Robolectric through the Compose rule and check the
 * Overview tab. One test loads demo data and saves a profile name, then checks every section
 * heading, several line fragments and the current month's calendar title, and checks that the demo
 * holiday never appears. The other test adds one subject that is never marked and checks that only
 * the empty message and the calendar are shown. The FreshDatabase rule has order 0, so it is the
 * outer rule and wraps the activity's launch.
 */
package com.ralmetro.aiapp

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import java.time.LocalDate
import java.time.YearMonth
import java.time.format.DateTimeFormatter
import java.util.Locale
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OverviewJobsTest {
    @get:Rule(order = 0) val db = FreshDatabase()
    @get:Rule(order = 1) val app = createAndroidComposeRule<MainActivity>()

    @Test fun demoOverviewShowsEverySection() {
        app.loadDemo()
        app.onNodeWithContentDescription("Profile").performClick()
        app.onNodeWithText("Name").performTextInput("Asha")
        app.onNodeWithText("Save").performClick()
        app.tab("Overview")
        app.waitFor("Hi, Asha")
        // The month name and year are formatted in the default locale, so the expected text
        // matches whatever locale the test runs under.
        val month = YearMonth.now().format(DateTimeFormatter.ofPattern("MMMM yyyy", Locale.getDefault()))
        for (t in listOf("Attended", "Classes held", "Below target", "Attendance risk", "Heads-up", "Subject report",
            "Class planner", "Holidays and cancelled classes are skipped.", "Forecast", "Subject-wise attendance",
            "White tick = that subject's target", "Attendance trend", "dashed = target 75%", "Calendar", month)) app.see(t)
        // Risk reasons and score, warnings, planner days and forecast lines.
        for (t in listOf("Why ", "Score ", "is below target (", "Attend the next ", "Days: ", "% in 4 weeks).")) app.see(t, true)
        // The demo's college holiday, 5 days ahead, is never a planned day.
        val holiday = LocalDate.now().plusDays(5).format(DateTimeFormatter.ofPattern("EEE d MMM", Locale.getDefault()))
        // A substring match counts the date even when it sits inside a longer line, so a count of
        // zero means it appears nowhere on screen.
        app.onAllNodesWithText(holiday, substring = true).assertCountEquals(0)
    }

    /**
     * Art is added but no attendance is logged, so the Overview shows its prompt instead of the
     * risk section, and the calendar is still rendered.
     */
    @Test fun withNoSubjectTrackedOverviewShowsItsEmptyMessage() {
        app.addFirstSubject("Art")
        app.tab("Overview")
        app.waitFor("Your overview")
        app.see("to see your overview", substring = true)
        app.onNodeWithText("Attendance risk").assertDoesNotExist()
        app.see("Calendar")
    }
}
