/*
 * Drives the Backup & export menu through the real activity and checks the files each job writes.
 * app.pick gives a temporary file to the picker request and returns that request's intent. This
 * lets tests check both the suggested file name, which carries today's date, and what ends up in
 * the file. Most tests first add one subject marked present once, so the exports have one entry to
 * show.
 */
package com.ralmetro.aiapp

import android.content.Intent
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.ralmetro.aiapp.data.SettingsStore
import java.io.File
import java.time.LocalDate
import org.apache.pdfbox.Loader
import org.apache.pdfbox.text.PDFTextStripper
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
class DataMenuJobsTest {
    @get:Rule(order = 0) val db = FreshDatabase()
    @get:Rule(order = 1) val app = createAndroidComposeRule<MainActivity>()
    private val today = LocalDate.now()

    /**
     * A new temporary file on each call, removed when the JVM exits.
     */
    private fun tmp() = File.createTempFile("picked", ".out").apply { deleteOnExit() }

    /**
     * Opens Settings, then the Backup & export menu, then the named item; the caller handles the
     * picker or dialog that follows.
     */
    private fun dataMenu(item: String) {
        app.icon("Settings")
        app.tap("Backup & export")
        app.tap(item)
    }

    /**
     * Saves a JSON backup into a new temporary file and returns that file once the confirmation
     * snackbar has shown; the suggested name must carry today's date.
     */
    private fun backup() = tmp().also {
        dataMenu("Save backup (JSON)")
        val req = app.pick(it)
        assertEquals("attendance_backup_$today.json", req.getStringExtra(Intent.EXTRA_TITLE))
        app.snack("Backup saved")
    }

    @Test fun exportCsvWritesTheRowsToThePickedFile() {
        app.addMarkedOnce("Maths")
        val f = tmp()
        dataMenu("Export CSV")
        val req = app.pick(f)
        assertEquals(Intent.ACTION_CREATE_DOCUMENT to "attendance_$today.csv", req.action to req.getStringExtra(Intent.EXTRA_TITLE))
        app.snack("CSV saved")
        val lines = f.readLines()
        assertEquals(listOf("Subject,Date,Time,Status,Note"), lines.take(1))
        // The one marked entry becomes one row after the header, with today's date and an HH:MM
        // time, since marking from the UI records the time.
        assertTrue(lines.toString(), lines.size == 2 && lines[1].matches(Regex("Maths,$today,\\d\\d:\\d\\d,Present,")))
    }

    /**
     * Native graphics mode makes drawing into the PDF pages produce real content that PDFBox can
     * read back; whitespace is collapsed so that Maths 1 / 1 matches however the layout spaced it.
     */
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Test fun exportPdfWritesTheReportToThePickedFile() {
        app.addMarkedOnce("Maths")
        val f = tmp()
        dataMenu("Export PDF report")
        assertEquals("attendance_report_$today.pdf", app.pick(f).getStringExtra(Intent.EXTRA_TITLE))
        app.snack("PDF saved")
        val text = Loader.loadPDF(f).use { PDFTextStripper().getText(it) }.replace(Regex("\\s+"), " ")
        assertTrue(text, "Attendance Report" in text && "Maths" in text && "Maths 1 / 1" in text)
    }

    @Test fun backupWritesSubjectsAndRecordsAsJson() {
        app.addMarkedOnce("Maths")
        val s = JSONObject(backup().readText()).getJSONArray("subjects").getJSONObject(0)
        assertEquals("Maths" to 1, s.getString("name") to s.getJSONArray("records").length())
    }

    /**
     * After the backup this adds Physics, deletes Maths and sets the default target to 80.
     * Restoring must bring back Maths with its one entry, drop Physics and put the target back to
     * 75, which is read straight from SettingsStore.
     */
    @Test fun restoreAfterChangesBringsBackTheBackedUpData() {
        app.addMarkedOnce("Maths")
        val f = backup()
        app.onNodeWithText("Add", useUnmergedTree = true).performClick()
        app.type("Subject name", "Physics")
        app.tap("Add")
        app.waitFor("Physics")
        app.icon("More options for Maths")
        app.tap("Delete subject")
        app.tap("Delete")
        app.gone("Maths")
        app.icon("Settings")
        app.type("Default target %", "80")
        app.tap("Save")

        dataMenu("Restore from backup")
        app.tap("Choose file")
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, app.pick(f).action)
        app.snack("Backup restored")
        app.waitFor("1 logged entry")
        app.gone("Physics")
        app.waitFor("Maths")
        assertEquals(75.0, SettingsStore(ApplicationProvider.getApplicationContext()).load().target, 0.0)
    }

    /**
     * The same label names the Settings button and the dialog's confirm button, so the second tap
     * confirms.
     */
    @Test fun deleteEverythingAfterConfirmReturnsToTheFirstRunScreen() {
        app.addMarkedOnce("Maths")
        app.icon("Settings")
        app.tap("Delete everything")
        app.waitFor("Delete all data?")
        app.tap("Delete everything")
        app.snack("All data deleted")
        app.waitFor("Add your first subject")
    }
}
