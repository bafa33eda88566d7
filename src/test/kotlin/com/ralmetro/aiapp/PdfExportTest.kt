/*
 * Tests AttendanceViewModel.exportPdf under Robolectric with native graphics. The test seeds the
 * settings and subject totals through the view model and exports to a temp file. It then reads the
 * file back with PDFBox to check the page count and the report's text. A coroutine copies the view
 * model's messages into a queue, so export() can block until "PDF saved" arrives.
 */
package com.ralmetro.aiapp

import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import java.io.File
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.apache.pdfbox.Loader
import org.apache.pdfbox.text.PDFTextStripper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PdfExportTest {
    @get:Rule val db = FreshDatabase()
    private val vm = AttendanceViewModel(ApplicationProvider.getApplicationContext())
    private val msgs = LinkedBlockingQueue<String>()

    // Exports to a file and returns its page count and text, whitespace runs made one space.
    private fun export(): Pair<Int, String> {
        val f = File.createTempFile("report", ".pdf").apply { deleteOnExit() }
        vm.exportPdf(Uri.fromFile(f))
        // poll returns null after 30 s, so a missing message fails the assertion instead of
        // hanging the test.
        assertEquals("PDF saved", msgs.poll(30, TimeUnit.SECONDS))
        // Every PDF file begins with the bytes %PDF.
        assertEquals("%PDF", String(f.readBytes().copyOf(4)))
        // Collapsing whitespace lets the expected table rows match whatever spacing the text
        // stripper puts between cells.
        return Loader.loadPDF(f).use { it.numberOfPages to PDFTextStripper().getText(it).replace(Regex("\\s+"), " ") }
    }

    @Test
    fun exportPdfWritesTheReportAndBreaksPages() {
        // UNDISPATCHED runs collect up to its first suspension right away, so the collector is
        // already subscribed before the next lines trigger any message.
        val job = CoroutineScope(Dispatchers.Default).launch(start = CoroutineStart.UNDISPATCHED) {
            vm.messages.collect { msgs.put(it) }
        }
        vm.updateSettings { it.copy(name = "Asha Rao", roll = "21CS042") }
        vm.addSubjects(listOf("Maths", "Physics", "Chemistry"))
        idleUntil { vm.subjects.value.size == 3 }
        val byName = vm.subjects.value.associateBy { it.name }
        vm.setTotals(byName.getValue("Maths"), 40, 36)
        vm.setTotals(byName.getValue("Physics"), 20, 10)
        idleUntil { vm.subjects.value.sumOf { it.held } == 60 }

        // Worked values: overall 46/60 = 76.7%. Maths 36/40 = 90%, and 36/(40+8) = 75%, hence "Can
        // miss 8". Physics 10/20 = 50%, and (10+20)/(20+20) = 75%, hence "Attend 20". Chemistry
        // has no classes held, so it shows "-".
        val (pages, text) = export()
        assertEquals(1, pages)
        listOf(
            "Attendance Report", "Asha Rao | 21CS042", "Overall: 46 / 60 lectures = 76.7%",
            "Maths 36 / 40 90 75% Can miss 8", "Physics 10 / 20 50 75% Attend 20", "Chemistry 0 / 0 0 75% -",
        ).forEach { assertTrue("$it in: $text", it in text) }

        // Forty more rows make 43 subjects, which no longer fit on one page.
        vm.addSubjects((1..40).map { "Extra $it" })
        idleUntil { vm.subjects.value.size == 43 }
        assertEquals(2, export().first)
        // Cancelling stops the Default-dispatcher collector so it does not outlive the test.
        job.cancel()
    }
}
