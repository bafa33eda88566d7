/*
 * Tests the History tab through the UI: searching and filtering the subject list, opening a
 * subject's entries, flipping or deleting an entry, and adding one for a past date. openInHistory
 * opens a subject from the list and waits for its detail screen. Entry dates on that screen are
 * found by parsing text in the fmt pattern.
 */
package com.ralmetro.aiapp

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertAll
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HistoryJobsTest {
    @get:Rule(order = 0) val db = FreshDatabase()
    @get:Rule(order = 1) val app = createAndroidComposeRule<MainActivity>()

    /**
     * The pattern entry cards use for dates, in the default locale; text that doesn't parse with
     * it is not a date.
     */
    private val fmt = DateTimeFormatter.ofPattern("EEE, d MMM yyyy", Locale.getDefault())

    private fun openInHistory(name: String) {
        app.tab("History")
        app.onNodeWithText(name).performScrollTo().performClick()
        app.waitFor("Add entry for a missed date")
    }

    /**
     * Search matches part of a name regardless of case, so chem finds Chemistry, and a query with
     * no match shows the empty message.
     */
    @Test fun listSearchesFiltersAndOpensEntriesNewestFirst() {
        app.loadDemo()
        app.tab("History")
        val search = app.onNode(hasSetTextAction())
        search.performTextInput("chem")
        app.onNodeWithText("Chemistry").assertExists()
        app.onNodeWithText("Physics").assertDoesNotExist()
        search.performTextReplacement("zzz")
        app.onNodeWithText("No subjects match.").assertExists()
        search.performTextClearance()
        app.onNodeWithText("Needs attention").performClick()
        // Every card left is short of its target; at least one is (Physics and English are, in the demo).
        val cards = app.onAllNodes(hasText("% target", substring = true))
        cards.assertAll(hasText("Attend the next", substring = true) or hasText("Target out of reach"))
        assertTrue(cards.fetchSemanticsNodes().size in 1..4)
        app.onNodeWithText("All").performClick()
        openInHistory("English")
        // English has classes on Mon, Tue and Thu: 24 dates in the demo's 8 weeks, one card each.
        val dates = app.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text), true)
            .fetchSemanticsNodes().mapNotNull {
                // Every text node is tried as a date, and those that fail to parse are dropped,
                // leaving one date per entry card.
                runCatching { LocalDate.parse(it.config[SemanticsProperties.Text][0].text, fmt) }.getOrNull()
            }
        // Dates must come newest first, and all lie before today.
        assertEquals(24, dates.size)
        assertEquals(dates.sortedDescending(), dates)
        assertTrue(dates[0] < LocalDate.now())
    }

    /**
     * Marking present gives one entry; in History it flips to absent, so the Mark tab reads 0% of
     * 1 held. Deleting asks first, the dialog shows the entry's status, and after confirming the
     * subject has no entries.
     */
    @Test fun entryFlipsBetweenPresentAndAbsentAndIsDeletedAfterConfirm() {
        app.addFirstSubject("Art")
        app.onNodeWithText("Present").performClick()
        openInHistory("Art")
        app.waitFor("Mark absent")
        app.onNodeWithText("Mark absent").performClick()
        app.waitFor("Mark present")
        app.onNodeWithText("Absent").assertExists()
        app.onNodeWithContentDescription("Back").performClick()
        app.waitFor("0%   1 held", substring = true)
        openInHistory("Art")
        app.onNodeWithContentDescription("Delete").performClick()
        app.onNodeWithText("Delete this entry?").assertExists()
        app.onNodeWithText("Absent").assertExists()
        app.onNodeWithText("Delete").performClick()
        app.waitFor("No entries yet.")
        app.onNodeWithText("Delete this entry?").assertDoesNotExist()
    }

    @Test fun missedDateEntryIsAddedOnTheChosenPastDate() {
        app.addFirstSubject("Art")
        openInHistory("Art")
        app.onNodeWithText("No entries yet.").assertExists()
        app.onNodeWithText("Add entry for a missed date").performClick()
        // The date starts at today and can't go beyond it.
        app.onNodeWithText("+").assertIsNotEnabled()
        // Two taps on the minus move the date back two days; the saved entry is absent, so its
        // card offers Mark present.
        repeat(2) { app.onNodeWithText("\u2212").performClick() }
        app.onNodeWithText("Absent").performClick()
        app.onNodeWithText("Add").performClick()
        app.waitFor(LocalDate.now().minusDays(2).format(fmt))
        app.onNodeWithText("Absent").assertExists()
        app.onNodeWithText("Mark present").assertExists()
        app.onNodeWithText("No entries yet.").assertDoesNotExist()
    }
}
