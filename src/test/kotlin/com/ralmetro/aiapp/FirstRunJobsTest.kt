/*
 * Checks the first-run ways to add subjects through the UI: one at a time, several from a
 * multi-line field, and demo data from Settings. Subjects are counted by their cards, each found
 * by its More options content description.
 */
package com.ralmetro.aiapp

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FirstRunJobsTest {
    @get:Rule(order = 0) val db = FreshDatabase()
    @get:Rule(order = 1) val app = createAndroidComposeRule<MainActivity>()

    private fun cards() = app.onAllNodes(hasContentDescription("More options for ", substring = true))

    /**
     * A name of only spaces leaves Add disabled; a padded name is accepted and gives one card with
     * no entries.
     */
    @Test fun firstRunButtonAddsASubjectButNotABlankName() {
        app.waitFor("Add your first subject")
        app.tap("Add your first subject")
        app.type("Subject name", "   ")
        app.button("Add").assertIsNotEnabled()
        app.type("Subject name", " Maths ")
        app.tap("Add")
        app.waitFor("Maths")
        cards().assertCountEquals(1)
        app.onNodeWithText("0 logged entries").assertExists()
    }

    /**
     * Five lines, one empty and one of spaces, give three subjects.
     */
    @Test fun addSeveralAddsOnePerNonBlankLine() {
        app.waitFor("Add your first subject")
        app.tap("Add your first subject")
        app.tap("Add several at once")
        app.type("One subject per line", "Maths\n\n   \n Physics\nChemistry")
        app.tap("Add")
        for (name in listOf("Maths", "Physics", "Chemistry")) app.waitFor(name)
        cards().assertCountEquals(3)
    }

    // The first-run button is AppStartTest's; this is the other way in, through Settings.
    @Test fun demoDataFromSettingsAddsFiveSubjectsAndSaysSo() {
        // Waits for the first-run screen's own demo button before opening Settings, so the app has
        // started.
        app.waitFor("Load demo data")
        app.icon("Settings")
        app.tap("Load demo data")
        app.snack("Demo data added")
        app.waitFor("English")
        cards().assertCountEquals(5)
    }
}
