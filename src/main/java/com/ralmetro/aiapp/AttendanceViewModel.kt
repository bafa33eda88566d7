package com.ralmetro.aiapp

import android.app.Application
import android.net.Uri
import android.os.SystemClock
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import androidx.room.withTransaction
import com.ralmetro.aiapp.data.AppDatabase
import com.ralmetro.aiapp.data.AppSettings
import com.ralmetro.aiapp.data.ClosureDraft
import com.ralmetro.aiapp.data.ClosureEntity
import com.ralmetro.aiapp.data.DemoData
import com.ralmetro.aiapp.data.LegacyMigration
import com.ralmetro.aiapp.data.RecordDraft
import com.ralmetro.aiapp.data.RecordEntity
import com.ralmetro.aiapp.data.SettingsStore
import com.ralmetro.aiapp.data.Snapshot
import com.ralmetro.aiapp.data.SubjectDraft
import com.ralmetro.aiapp.data.SubjectEntity
import com.ralmetro.aiapp.data.TimetableEntity
import com.ralmetro.aiapp.data.importDrafts
import com.ralmetro.aiapp.export.Exporter
import com.ralmetro.aiapp.logic.Planner
import com.ralmetro.aiapp.logic.SubjectStats
import com.ralmetro.aiapp.logic.formatPercent
import com.ralmetro.aiapp.logic.percentOf
import com.ralmetro.aiapp.reminder.Reminders
import java.io.OutputStream
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * UI-side state holder:
 *  - reads subjects/records/timetable/closures from Room as Flows and derives [SubjectStats],
 *  - exposes mark/undo/edit, timetable, closures, settings and data operations,
 *  - runs export/backup/restore on Dispatchers.IO,
 *  - emits one-shot messages for the UI.
 *
 * Every operation is a targeted DAO write.
 */
class AttendanceViewModel(app: Application) : AndroidViewModel(app) {

    private val appContext = app.applicationContext
    private val db = AppDatabase.get(appContext)
    private val dao = db.dao()
    private val settingsStore = SettingsStore(appContext)

    private val _settings = MutableStateFlow(settingsStore.load())
    val settings: StateFlow<AppSettings> = _settings.asStateFlow()

    /** Current date, refreshed periodically and via [refreshToday]. */
    private val _today = MutableStateFlow(LocalDate.now())
    val today: StateFlow<LocalDate> = _today.asStateFlow()

    /** true once Room has produced its first snapshot of subjects. */
    private val _ready = MutableStateFlow(false)
    val ready: StateFlow<Boolean> = _ready.asStateFlow()

    // One-shot messages for the UI to show in a Snackbar.
    private val _messages = MutableSharedFlow<String>(extraBufferCapacity = 8)
    val messages: SharedFlow<String> = _messages

    // Re-derive stats whenever subjects or records change.
    val subjects: StateFlow<List<SubjectStats>> =
        combine(dao.observeSubjects(), dao.observeRecords(), ::combineSubjects)
            .onEach { _ready.value = true }
            .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    // Per subject: class counts for each day of the week.
    val timetable: StateFlow<Map<Long, List<Int>>> =
        TimetableCountsFlow(dao.observeTimetable())
            .stateIn(viewModelScope, SharingStarted.Eagerly, emptyMap())

    val closures: StateFlow<List<ClosureEntity>> =
        dao.observeClosures()
            .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    // Debounce: per (subject,present) tap timestamps to block a double-tap that
    // would otherwise write two rows before the Flow re-renders.
    private val lastTap = HashMap<Long, Long>()

    init {
        // One-time upgrade of legacy data.
        viewModelScope.launch(Dispatchers.IO) { LegacyMigration.run(appContext, db) }

        // Keep "today" fresh: check every 30 seconds so the date rolls at midnight
        // without waiting for a resume; [refreshToday] can also be called on demand.
        viewModelScope.launch {
            // This runs until viewModelScope is cancelled. delay is the cancellation point.
            while (true) {
                refreshToday()
                delay(30_000)
            }
        }

        // The reminder is rescheduled each time this ViewModel is created, with the stored hour.
        if (_settings.value.reminderOn) {
            Reminders.schedule(appContext, _settings.value.reminderHour)
        }
    }

    /** Updates [today] when the date has changed. */
    fun refreshToday() {
        val t = LocalDate.now()
        if (t != _today.value) _today.value = t
    }

    /**
     * tryEmit never suspends. The message is lost when no collector is active or the 8-slot buffer
     * is full.
     */
    private fun post(msg: String) { _messages.tryEmit(msg) }

    // --- settings -----------------------------------------------------

    fun updateSettings(transform: (AppSettings) -> AppSettings) {
        val next = transform(_settings.value)
        _settings.value = next
        settingsStore.save(next)

        if (next.reminderOn) {
            // The channel is created before scheduling so the reminder has a channel to post to.
            Reminders.ensureChannel(appContext)
            Reminders.schedule(appContext, next.reminderHour)
        } else {
            Reminders.cancel(appContext)
        }
    }

    // --- subjects -----------------------------------------------------

    fun addSubject(name: String) {
        val n = name.trim()
        // Blank names are ignored.
        if (n.isEmpty()) return
        viewModelScope.launch { dao.insertSubject(SubjectEntity(name = n)) }
    }

    fun addSubjects(names: List<String>) {
        // Names are trimmed, and empty ones are dropped before any insert.
        val clean = names.map { it.trim() }.filter { it.isNotEmpty() }
        if (clean.isEmpty()) return
        viewModelScope.launch { dao.insertSubjects(clean.map { SubjectEntity(name = it) }) }
    }

    fun editSubject(s: SubjectStats, name: String, target: Double?) {
        viewModelScope.launch {
            dao.updateSubject(s.subject.copy(name = name.trim(), targetOverride = target))
        }
    }

    fun deleteSubject(s: SubjectStats) {
        viewModelScope.launch { dao.deleteSubject(s.subject) }
    }

    /** Resets a subject's attendance counts inside a single transaction. */
    fun resetSubject(s: SubjectStats) {
        viewModelScope.launch {
            // Both writes commit together or not at all.
            db.withTransaction {
                resetSubject(dao, s)
            }
        }
    }

    /** Edits the pre-installation totals so "held"/"attended" end up at the given values. */
    fun setTotals(s: SubjectStats, held: Int, attended: Int) {
        // Totals are split into a base plus recorded rows. For example, held 20 and attended 15
        // with 5 records (4 present) give baseHeld 15 and baseAttended 11.
        val baseHeld = held - s.records.size
        val baseAttended = attended - s.records.count { it.present }
        // Totals smaller than what is already recorded, or attended above held, are ignored
        // without a message.
        if (baseHeld < 0 || baseAttended < 0 || baseAttended > baseHeld) return
        viewModelScope.launch {
            dao.updateSubject(s.subject.copy(baseHeld = baseHeld, baseAttended = baseAttended))
        }
    }

    /**
     * Records an attendance tap for the given subject and posts a summary message.
     * The tap-debounce blocks rapid double-taps. Each mark is a single insert;
     * the Flow recomputes stats automatically.
     */
    fun mark(s: SubjectStats, present: Boolean) {
        val now = SystemClock.elapsedRealtime()
        // Present and absent taps get separate debounce keys: subject 5 maps to 10 for absent and
        // 11 for present, so switching state is never blocked.
        val tapKey = s.id * 2 + if (present) 1L else 0L
        // The -DEBOUNCE_MS default lets the first tap through, since elapsedRealtime is never
        // negative. A tap at 1500 ms after one at 1000 ms gives 500 < 700 and is dropped.
        if (now - (lastTap[tapKey] ?: -DEBOUNCE_MS) < DEBOUNCE_MS) return
        // The timestamp is stored before the insert is launched, so a second tap inside the window
        // is rejected even though the first row isn't written yet.
        lastTap[tapKey] = now

        viewModelScope.launch {
            val dt = LocalDateTime.now()
            dao.insertRecord(
                RecordEntity(
                    subjectId = s.id,
                    date = dt.toLocalDate().toString(),
                    present = present,
                    time = dt.format(TIME),
                ),
            )
            // Compute the planner message from the counts including this mark.
            val newHeld = s.held + 1
            val newAtt = s.attended + if (present) 1 else 0
            val thr = s.target(_settings.value.target)
            val plan = Planner.plan(newAtt, newHeld, thr)
            val hint = when {
                // Needing more classes and being unable to reach the target both count as below
                // target.
                plan.needToAttend > 0 || plan.impossible -> "below ${formatPercent(thr)}% target"
                // canMiss of 0 with nothing needed means the percentage sits exactly at the
                // threshold.
                plan.canMiss == 0 -> "right at target"
                else -> "can miss ${plan.canMiss} more"
            }
            post("${s.name}: ${if (present) "Present" else "Absent"} - " +
                "${formatPercent(percentOf(newAtt, newHeld))}% ($hint)")
        }
    }

    /** Undo: just delete today's last record for this subject. */
    fun undoToday(s: SubjectStats) {
        viewModelScope.launch {
            val today = LocalDate.now().toString()
            // If nothing was recorded today for this subject, nothing is deleted.
            val lastId = dao.lastRecordIdOn(s.id, today) ?: return@launch
            dao.deleteRecord(lastId)
        }
    }

    /** Adds a manual entry on any date, without a time. */
    fun addEntry(s: SubjectStats, date: LocalDate, present: Boolean) {
        viewModelScope.launch {
            // A null time marks an entry added by hand rather than by a tap.
            dao.insertRecord(RecordEntity(subjectId = s.id, date = date.toString(), present = present, time = null))
        }
    }

    fun setEntryPresent(record: RecordEntity, present: Boolean) {
        viewModelScope.launch { dao.updateRecord(record.copy(present = present)) }
    }

    fun deleteEntry(record: RecordEntity) {
        viewModelScope.launch { dao.deleteRecord(record.id) }
    }

    // --- timetable ----------------------------------------------------

    fun setTimetable(subjectId: Long, day: Int, count: Int) {
        viewModelScope.launch {
            // Counts are clamped to 0..9, so 12 is stored as 9 and -1 as 0.
            dao.upsertTimetable(TimetableEntity(subjectId, day, count = count.coerceIn(0, 9)))
        }
    }

    // --- closures -----------------------------------------------------

    fun addClosure(date: LocalDate, subjectId: Long?, label: String) {
        viewModelScope.launch {
            dao.insertClosure(ClosureEntity(date = date.toString(), subjectId = subjectId, label = label.trim()))
        }
    }

    fun deleteClosure(id: Long) {
        viewModelScope.launch { dao.deleteClosure(id) }
    }

    // --- data ops -----------------------------------------------------

    fun loadDemoData() {
        viewModelScope.launch {
            val (subjects, closures) = DemoData.build(LocalDate.now())
            db.importDrafts(subjects, closures, replace = false)
            post("Demo data added")
        }
    }

    fun deleteEverything() {
        viewModelScope.launch {
            db.withTransaction { deleteEverything(dao) }
            post("All data deleted")
        }
    }

    // --- export / backup / restore -------------------------------------

    private fun snapshot(): Snapshot {
        val s = _settings.value
        val tt = timetable.value
        val subs = subjects.value
        // Drafts carry no ids, so closures refer to a subject by its position in this list. A
        // closure whose subject isn't in the list gets null.
        val index = subs.mapIndexed { i, st -> st.id to i }.toMap()
        return Snapshot(
            studentName = s.name,
            roll = s.roll,
            target = s.target,
            subjects = subs.map { st ->
                SubjectDraft(
                    name = st.name,
                    target = st.subject.targetOverride,
                    baseHeld = st.subject.baseHeld,
                    baseAttended = st.subject.baseAttended,
                    records = st.records.map { RecordDraft(it.date, it.present, it.time) },
                    weekly = tt[st.id] ?: List(7) { 0 },
                )
            },
            closures = closures.value.map { c ->
                ClosureDraft(c.date, c.subjectId?.let { sid -> index[sid] }, c.label)
            },
        )
    }

    /** Writes via a content:// URI on the IO dispatcher and reports the outcome. */
    private fun writeTo(uri: Uri, success: String, block: (OutputStream) -> Unit) {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                // "wt" truncates the target, so a shorter export leaves no stale bytes. A null
                // stream throws into the catch below.
                appContext.contentResolver.openOutputStream(uri, "wt")?.use(block)
                    ?: error("Could not open the file")
                post(success)
            } catch (e: Exception) {
                post("Export failed: ${e.message}")
            }
        }
    }

    fun exportCsv(uri: Uri) {
        // Stats are read on the calling thread before switching to IO, so the file reflects the
        // state at the moment of the call.
        val stats = subjects.value
        writeTo(uri, "CSV saved", CsvWriter(stats))
    }

    fun exportBackup(uri: Uri) {
        // The snapshot is built and serialized before the launch, so later changes don't leak into
        // this backup.
        val json = Exporter.backupJson(snapshot())
        writeTo(uri, "Backup saved", BackupWriter(json))
    }

    fun exportPdf(uri: Uri) {
        writeTo(uri, "PDF saved", PdfWriter(_settings.value, subjects.value))
    }

    /** Restores a previously exported backup file (replaces all data). */
    fun restoreBackup(uri: Uri) {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val text = appContext.contentResolver.openInputStream(uri)
                    ?.bufferedReader()
                    ?.use { it.readText() }
                    ?: error("Could not open the file")
                val snap = Exporter.parseBackup(text)
                // Data is replaced before settings. If reading, parsing or importing throws, the
                // settings stay as they were.
                db.importDrafts(snap.subjects, snap.closures, replace = true)
                updateSettings(SettingsMerger(snap))
                post("Backup restored")
            } catch (e: Exception) {
                post("Restore failed: ${e.message}")
            }
        }
    }

    private companion object {
        val TIME: DateTimeFormatter = DateTimeFormatter.ofPattern("HH:mm")

        /** Min interval between taps on the same subject+state (debounce). */
        const val DEBOUNCE_MS = 700L
    }
}
