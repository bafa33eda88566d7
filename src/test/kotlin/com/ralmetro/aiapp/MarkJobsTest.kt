/*
 * Tests the Mark tab's subject card through the UI: marking present or absent, undoing today's
 * mark, and the card menu's edit, totals, reset and delete jobs. Each test starts from one
 * subject, and menu opens that subject's More options menu and picks an item. The expected
 * percentages and hints follow the default 75% target.
 */
package com.ralmetro.aiapp

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeUp
import androidx.test.core.app.ApplicationProvider
import com.ralmetro.aiapp.data.AppDatabase
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MarkJobsTest {
    @get:Rule(order = 0) val db = FreshDatabase()
    @get:Rule(order = 1) val app = createAndroidComposeRule<MainActivity>()

    private fun menu(subject: String, item: String) {
        app.icon("More options for $subject")
        app.tap(item)
    }

    /** On Robolectric's 320x470 dp screen the Add button covers Absent until the list is scrolled up. */
    private fun tapAbsent() {
        app.onNode(hasScrollAction()).performTouchInput { swipeUp() }
        app.tap("Absent")
    }

    /**
     * 1 of 1 is 100% with no class to spare, since 1 of 2 would be 50%. After the absent, 1 of 2
     * needs the next 2 to reach 3 of 4 = 75%.
     */
    @Test fun presentAndAbsentSaveARecordAndShowThePercentAndHint() {
        app.addFirstSubject("Maths")
        app.tap("Present")
        app.snack("Maths: Present - 100% (right at target)")
        app.waitFor("1 logged entry")
        app.gone("Maths: Present - 100% (right at target)")
        tapAbsent()
        app.snack("Maths: Absent - 50% (below 75% target)")
        app.waitFor("2 logged entries")
        app.waitFor("Attend the next 2")
    }

    /**
     * Undo stays disabled until there is a mark today; undoing removes the absent and leaves 1 of
     * 1 = 100%.
     */
    @Test fun undoRemovesTodaysLastMarkOnly() {
        app.addFirstSubject("Maths")
        app.button("Undo today's mark").assertIsNotEnabled()
        app.tap("Present")
        app.waitFor("1 logged entry")
        app.gone("Maths: Present - 100% (right at target)")
        tapAbsent()
        app.waitFor("2 logged entries")
        // The snackbar lies over the scrolled card's undo button until it leaves.
        app.snack("Maths: Absent - 50% (below 75% target)")
        app.gone("Maths: Absent - 50% (below 75% target)")
        app.tap("Undo today's mark")
        app.waitFor("1 logged entry")
        app.onNodeWithText("100%").assertExists()
    }

    /**
     * Reopening the editor must show 90 in the target field, so the subject's own target was
     * saved.
     */
    @Test fun editSavesTheNameAndOwnTarget() {
        app.addFirstSubject("Maths")
        menu("Maths", "Edit name / target")
        app.type("Subject name", "Algebra")
        app.type("Target %", "90")
        app.tap("Save")
        app.waitFor("Algebra")
        menu("Algebra", "Edit name / target")
        app.onNode(hasSetTextAction() and hasText("Target %", substring = true) and hasText("90")).assertExists()
    }

    /**
     * 10 held with 11 attended is rejected, leaving 1 of 1 = 100%. 10 held with 8 attended gives
     * 80% with no class to spare, as 8 of 11 is 72.7%. The entry count stays 1 because the totals
     * go into the base.
     */
    @Test fun totalsIncludeLoggedEntriesAndImpossibleOnesChangeNothing() {
        app.addMarkedOnce("Maths")
        menu("Maths", "Set totals before tracking")
        app.type("Classes held", "10")
        app.type("Classes attended", "11")
        app.tap("Save")
        app.gone("Set totals")
        app.waitForIdle()
        app.onNodeWithText("100%").assertExists()
        menu("Maths", "Set totals before tracking")
        app.type("Classes held", "10")
        app.type("Classes attended", "8")
        app.tap("Save")
        app.waitFor("80%")
        app.waitFor("Exactly at target")
        app.onNodeWithText("1 logged entry").assertExists()
    }

    /**
     * 10 held with the one present record gives 1 of 10 = 10%; reset clears both the totals and
     * the record but keeps the subject.
     */
    @Test fun resetAfterConfirmClearsRecordsAndTotalsButKeepsTheSubject() {
        app.addMarkedOnce("Maths")
        menu("Maths", "Set totals before tracking")
        app.type("Classes held", "10")
        app.tap("Save")
        app.waitFor("10%")
        menu("Maths", "Reset attendance")
        app.waitFor("Reset Maths?")
        app.tap("Reset")
        app.waitFor("No classes yet")
        app.onNodeWithText("0 logged entries").assertExists()
        app.onNodeWithText("Maths").assertExists()
    }

    /**
     * After the delete the database itself is checked: no subject and no record may remain.
     */
    @Test fun deleteAfterConfirmRemovesTheSubjectAndItsRecords() {
        app.addMarkedOnce("Maths")
        menu("Maths", "Delete subject")
        app.waitFor("Delete Maths?")
        app.tap("Delete")
        app.waitFor("Add your first subject")
        val dao = AppDatabase.get(ApplicationProvider.getApplicationContext()).dao()
        assertEquals(0, runBlocking { dao.recordsOnce().size + dao.subjectsOnce().size })
    }
}
