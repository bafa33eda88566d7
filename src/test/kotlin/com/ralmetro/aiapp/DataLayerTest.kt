/*
 * Drives AttendanceViewModel directly against the Room database under Robolectric, with no UI, and
 * checks what it stores and which messages it emits. Each test builds data through the view
 * model's public calls, waits with idleUntil for the subjects, timetable and closures flows to
 * show the change, and then reads the DAO or compares flow values. Messages go into msgs through a
 * collector that starts when the view model is first used. Anything written before that first use,
 * such as legacy preferences, is seen at start-up. FreshDatabase resets the database and the
 * view-model factory around every test.
 */
package com.ralmetro.aiapp

import android.app.Application
import android.net.Uri
import android.os.Looper
import androidx.lifecycle.viewModelScope
import androidx.test.core.app.ApplicationProvider
import com.ralmetro.aiapp.data.AppDatabase
import com.ralmetro.aiapp.data.LegacyMigration
import com.ralmetro.aiapp.logic.SubjectStats
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.time.Duration
import java.time.LocalDate
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DataLayerTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    /**
     * Every message the view model emits, in order; some tests compare the whole list, so an extra
     * message makes them fail.
     */
    private val msgs = mutableListOf<String>()
    /**
     * Runs on the main dispatcher, which Robolectric's main looper drives, so messages arrive as
     * the tests idle the looper; tearDown cancels this scope.
     */
    private val collectors = CoroutineScope(Dispatchers.Main.immediate)
    /**
     * Lazy, so a test can set things up, such as the legacy preferences, before the view model
     * exists, and so tearDown can tell whether one was made; creating it also starts collecting
     * its messages.
     */
    private val vmLazy = lazy {
        AttendanceViewModel(app).also { v -> collectors.launch { v.messages.collect { msgs += it } } }
    }
    private val vm by vmLazy
    /**
     * A getter rather than a stored value: FreshDatabase closes and drops the singleton after each
     * test, so each use asks AppDatabase.get for the current one.
     */
    private val dao get() = AppDatabase.get(app).dao()
    /**
     * A past date, used where an entry must not count as today's, since undoToday only takes
     * today's last record.
     */
    private val yesterday = LocalDate.now().minusDays(1)

    @get:Rule val db = FreshDatabase()

    /**
     * Cancels the message collector, and the view model's scope only if the test made one, so no
     * coroutine runs on into the next test; checking isInitialized avoids building a view model
     * just to cancel it.
     */
    @After fun tearDown() {
        collectors.cancel()
        if (vmLazy.isInitialized()) vm.viewModelScope.cancel()
    }

    // The refresh loop and the three stateIn collectors stay; any further child is a pending write.
    private fun settle() = idleUntil { vm.viewModelScope.coroutineContext.job.children.count() <= 4 }
    /**
     * Reads the current flow value on each call, so it shows the latest saved state rather than an
     * earlier snapshot; throws if no subject has that name.
     */
    private fun subject(name: String) = vm.subjects.value.first { it.name == name }
    /**
     * Blocks on the DAO to read every stored record, apart from the view model's flows.
     */
    private fun records() = runBlocking { dao.recordsOnce() }
    /**
     * Adds all names in one call, waits until the subjects flow holds exactly that many and
     * returns them in the order given, so it expects the database to start with no subjects.
     */
    private fun subjectsOf(vararg names: String): List<SubjectStats> {
        vm.addSubjects(names.toList())
        idleUntil { vm.subjects.value.size == names.size }
        return names.map(::subject)
    }

    /** Everything a backup carries, with closures pointing at subjects by position. */
    private fun state(): List<Any?> {
        // Subject ids are left out, so two states compare equal even when the same data sits under
        // different ids; the timetable is looked up per subject by id and gives null for a subject
        // without one.
        val subs = vm.subjects.value
        return subs.map { s ->
            listOf(s.name, s.subject.targetOverride, s.subject.baseHeld, s.subject.baseAttended,
                s.records.map { listOf(it.date, it.present, it.time) }, vm.timetable.value[s.id])
        } + vm.closures.value.map { c -> listOf(c.date, subs.indexOfFirst { it.id == c.subjectId }, c.label) } +
            vm.settings.value.let { listOf(it.name, it.roll, it.target) }
    }

    /**
     * setTotals(3, 3) starts Maths at 3 of 3. In the burst, the second present is dropped and the
     * absent kept, so two records are saved and held goes from 3 to 5. Both hints are worked from
     * s as read at 3 of 3: present gives 4 of 4 = 100% with one class to spare at 75%, and absent
     * gives 3 of 4 = 75%.
     */
    @Test fun markPostsPlannerHintAndDebouncesPerSubjectAndState() {
        vm.setTotals(subjectsOf("Maths")[0], 3, 3)
        idleUntil { subject("Maths").held == 3 }
        val s = subject("Maths")
        vm.mark(s, true); vm.mark(s, true); vm.mark(s, false)
        idleUntil { subject("Maths").held == 5 }
        settle()
        assertEquals(setOf("Maths: Present - 100% (can miss 1 more)", "Maths: Absent - 75% (right at target)"), msgs.toSet())
        assertEquals(2, records().size)

        // After a further 699 ms a present and an absent are both still dropped; 1 ms later an
        // absent is saved, and its hint uses the fresh 4 of 5, giving 4 of 6 = 66.7%.
        val looper = shadowOf(Looper.getMainLooper())
        looper.idleFor(Duration.ofMillis(699))
        vm.mark(subject("Maths"), true); vm.mark(subject("Maths"), false)
        looper.idleFor(Duration.ofMillis(1))
        vm.mark(subject("Maths"), false)
        idleUntil { msgs.size == 3 }
        settle()
        assertEquals("Maths: Absent - 66.7% (below 75% target)", msgs.last())
        assertEquals(3, records().size)
    }

    /**
     * Yesterday's present plus today's present and absent make three records. Each undo removes
     * today's newest, so the first two undos leave only yesterday's, and the third finds nothing
     * from today and changes nothing.
     */
    @Test fun undoTodayRemovesOnlyTodaysLastRecord() {
        val s = subjectsOf("Maths")[0]
        vm.addEntry(s, yesterday, true)
        vm.mark(s, true)
        idleUntil { records().size == 2 }
        vm.mark(s, false)
        idleUntil { records().size == 3 }
        vm.undoToday(s)
        idleUntil { records().size == 2 }
        assertEquals(listOf(true, true), records().map { it.present })
        repeat(2) { vm.undoToday(s); settle() }
        assertEquals(listOf(yesterday.toString()), records().map { it.date })
    }

    /**
     * Two entries give 2 held and 1 attended. Each of the next three calls is rejected: 1 held is
     * below the 2 recorded, 0 attended is below the 1 recorded present, and 11 attended is above
     * 10 held, so the base stays 0 and 0. setTotals(10, 7) then stores only the part not in
     * records: 10 - 2 = 8 held and 7 - 1 = 6 attended.
     */
    @Test fun setTotalsSplitsIntoBaseAndRecordsAndIgnoresImpossibleTotals() {
        val s0 = subjectsOf("Maths")[0]
        vm.addEntry(s0, yesterday, true); vm.addEntry(s0, yesterday, false)
        idleUntil { subject("Maths").held == 2 }
        val s = subject("Maths")
        vm.setTotals(s, 1, 1) // fewer held than recorded
        vm.setTotals(s, 10, 0) // fewer attended than recorded present
        vm.setTotals(s, 10, 11) // attended above held
        settle()
        assertEquals(listOf(0, 0), runBlocking { dao.subjectsOnce() }.single().let { listOf(it.baseHeld, it.baseAttended) })
        vm.setTotals(s, 10, 7)
        idleUntil { subject("Maths").held == 10 }
        val t = subject("Maths")
        assertEquals(listOf(8, 6, 7), listOf(t.subject.baseHeld, t.subject.baseAttended, t.attended))
    }

    /**
     * A has a base of 5 held and 4 attended plus one present, so 6 held; B has one absent. Reset
     * zeroes A's records and base but keeps B's record. Deleting B removes its timetable row and
     * record with it, and deleteEverything empties subjects, records, timetable and closures.
     */
    @Test fun resetClearsRecordsAndBaseAndDeletesCascade() {
        val (a, b) = subjectsOf("A", "B")
        vm.setTotals(a, 5, 4); vm.addEntry(a, yesterday, true); vm.addEntry(b, yesterday, false)
        vm.setTimetable(a.id, 0, 2); vm.setTimetable(b.id, 0, 1); vm.addClosure(yesterday, null, "Holiday")
        idleUntil { subject("A").held == 6 && subject("B").held == 1 && vm.timetable.value.size == 2 && vm.closures.value.size == 1 }
        vm.resetSubject(subject("A"))
        idleUntil { subject("A").held == 0 }
        val r = subject("A")
        assertEquals(listOf(0, 0, 0), listOf(r.records.size, r.subject.baseHeld, r.subject.baseAttended))
        assertEquals(1, subject("B").records.size)

        vm.deleteSubject(subject("B"))
        idleUntil { vm.subjects.value.size == 1 && vm.timetable.value.size == 1 }
        assertEquals(setOf(a.id), vm.timetable.value.keys)
        assertTrue(records().isEmpty())

        vm.addEntry(a, yesterday, true)
        idleUntil { records().size == 1 }
        vm.deleteEverything()
        idleUntil { "All data deleted" in msgs }
        runBlocking {
            assertEquals(0, dao.subjectsOnce().size + dao.recordsOnce().size +
                dao.observeTimetable().first().size + dao.observeClosures().first().size)
        }
    }

    /**
     * Day 1 set to 12 is stored as 9, and -1 as 0; setting day 2 afterwards leaves day 1 at 0 and
     * puts 3 on day 2. The flow shows seven counts per subject, while the DAO holds two timetable
     * rows for this one subject.
     */
    @Test fun setTimetableClampsAndOverwrites() {
        val id = subjectsOf("Maths")[0].id
        vm.setTimetable(id, 1, 12)
        idleUntil { vm.timetable.value[id] == listOf(0, 9, 0, 0, 0, 0, 0) }
        vm.setTimetable(id, 1, -1)
        idleUntil { vm.timetable.value[id] == listOf(0, 0, 0, 0, 0, 0, 0) }
        vm.setTimetable(id, 2, 3)
        idleUntil { vm.timetable.value[id] == listOf(0, 0, 3, 0, 0, 0, 0) }
        assertEquals(listOf(0, 0, 3, 0, 0, 0, 0), vm.timetable.value[id])
        assertEquals(2, runBlocking { dao.observeTimetable().first() }.size)
    }

    /**
     * Builds every kind of data a backup holds: settings, a subject's own target, base totals,
     * records, two timetables, and a subject-specific and a general closure. It exports this,
     * changes settings, adds a third subject and restores. The wait also checks state() == before
     * because the restored rows may reach the flows after the message.
     */
    @Test fun backupThenRestoreGivesBackTheSameData() {
        vm.updateSettings { it.copy(name = "Asha", roll = "R7", target = 80.0) }
        val (a, b) = subjectsOf("A", "B")
        vm.editSubject(a, "A", 90.0)
        idleUntil { subject("A").subject.targetOverride == 90.0 }
        vm.setTotals(subject("A"), 4, 3); vm.addEntry(a, yesterday, true); vm.mark(b, false)
        vm.setTimetable(a.id, 0, 2); vm.setTimetable(b.id, 4, 1)
        vm.addClosure(yesterday, b.id, "Trip"); vm.addClosure(yesterday.plusDays(3), null, "Holiday")
        idleUntil { subject("A").held == 5 && subject("B").held == 1 && vm.timetable.value.size == 2 && vm.closures.value.size == 2 }
        val before = state()
        // Robolectric's shadow content resolver serves the streams registered for this uri, so the
        // export writes into out and the restore reads those bytes back.
        val uri = Uri.parse("content://files/backup.json")
        val out = ByteArrayOutputStream()
        shadowOf(app.contentResolver).registerOutputStream(uri, out)
        vm.exportBackup(uri)
        idleUntil { "Backup saved" in msgs }

        vm.updateSettings { it.copy(name = "X", roll = "", target = 60.0) }
        vm.addSubject("C")
        idleUntil { vm.subjects.value.size == 3 }
        shadowOf(app.contentResolver).registerInputStream(uri, ByteArrayInputStream(out.toByteArray()))
        vm.restoreBackup(uri)
        idleUntil { "Backup restored" in msgs && state() == before }
        assertEquals(before, state())
    }

    /**
     * Plain text is rejected with exactly one message, and neither settings nor subjects change.
     */
    @Test fun restoreOfNonBackupReportsAndChangesNothing() {
        vm.updateSettings { it.copy(name = "Asha", target = 80.0) }
        subjectsOf("A")
        val before = state()
        val uri = Uri.parse("content://files/notes.txt")
        shadowOf(app.contentResolver).registerInputStream(uri, ByteArrayInputStream("shopping list".toByteArray()))
        vm.restoreBackup(uri)
        idleUntil { msgs.isNotEmpty() }
        settle()
        assertEquals(listOf("Restore failed: This file is not a valid attendance backup"), msgs)
        assertEquals(before, state())
    }

    /**
     * A name starting with = gets a leading apostrophe and, since it contains a comma, double
     * quotes; the other name's quotes are doubled inside quotes. A base of 2 held and 1 attended
     * becomes a Summary row before that subject's records, and entries added by date have an empty
     * time.
     */
    @Test fun csvQuotesAndGuardsFormulas() {
        val (f, q) = subjectsOf("=SUM(A1,B1)", "Lab \"A\"")
        vm.setTotals(f, 2, 1)
        vm.addEntry(f, LocalDate.of(2024, 1, 2), true); vm.addEntry(q, LocalDate.of(2024, 1, 3), false)
        idleUntil { subject("=SUM(A1,B1)").held == 3 && subject("Lab \"A\"").held == 1 }
        val uri = Uri.parse("content://files/a.csv")
        val out = ByteArrayOutputStream()
        shadowOf(app.contentResolver).registerOutputStream(uri, out)
        vm.exportCsv(uri)
        idleUntil { "CSV saved" in msgs }
        assertEquals("Subject,Date,Time,Status,Note\n" +
            "\"'=SUM(A1,B1)\",,,Summary,Before tracking: 1 attended of 2\n" +
            "\"'=SUM(A1,B1)\",2024-01-02,,Present,\n" +
            "\"Lab \"\"A\"\"\",2024-01-03,,Absent,\n", out.toString("UTF-8"))
    }

    /**
     * The preferences are written before vm is first touched, so the import runs when the view
     * model is created inside idleUntil. The old per-subject target 80 becomes the override 80.0,
     * the two-day timetable is padded to seven days, and settings keep their defaults. Running the
     * migration again after deleting all subjects imports nothing.
     */
    @Test fun legacyPrefsImportOnceAndNeverAgain() {
        app.getSharedPreferences("ai_attendance_prefs", 0).edit()
            .putString("subjects", """[{"id":"s1","name":"Maths","target":80,"records":[""" +
                """{"date":"2024-01-02","present":true,"time":"09:00"},{"date":"2024-01-03","present":false}]}]""")
            .putString("timetable", """{"s1":[1,2]}""").commit()
        idleUntil { vm.subjects.value.singleOrNull()?.records?.size == 2 && vm.timetable.value.isNotEmpty() }
        assertEquals(listOf(listOf("Maths", 80.0, 0, 0,
            listOf(listOf("2024-01-02", true, "09:00"), listOf("2024-01-03", false, null)), listOf(1, 2, 0, 0, 0, 0, 0)),
            "", "", 75.0), state())
        runBlocking {
            dao.deleteAllSubjects()
            LegacyMigration.run(app, AppDatabase.get(app))
            assertTrue(dao.subjectsOnce().isEmpty())
        }
    }

    @Test fun demoDataLoadsFiveSubjectsWithTimetableAndTwoClosures() {
        vm.loadDemoData()
        // Subjects and records arrive through two flows; wait until both show the import.
        idleUntil { "Demo data added" in msgs && vm.timetable.value.size == 5 && vm.closures.value.size == 2 &&
            vm.subjects.value.size == 5 && vm.subjects.value.all { it.records.isNotEmpty() } }
        val subs = vm.subjects.value
        assertEquals(listOf("Mathematics", "Physics", "Chemistry", "Computer Lab", "English"), subs.map { it.name })
        assertTrue(subs.all { it.records.isNotEmpty() })
        // One closure has no subject and the other belongs to Computer Lab, whose id is looked up
        // by name.
        assertEquals(setOf(null, subject("Computer Lab").id), vm.closures.value.map { it.subjectId }.toSet())
    }
}
