/*
 * Reads legacy subject JSON and per-subject timetable JSON from the shared preferences file, turns
 * them into drafts, and passes them to importDrafts without replacing anything. The timetable is
 * keyed by each legacy subject's "id" string, which only picks that subject's weekly counts and is
 * not stored in Room. The done flag is checked first and set after any attempt, so the legacy data
 * is read at most once.
 */
package com.ralmetro.aiapp.data

import android.content.Context
import org.json.JSONArray
import org.json.JSONObject

/**
 * One-time migration: copies subjects/records and timetable from SharedPreferences JSON
 * into Room.
 * Only migrates into an empty database; idempotent via the "room_migrated" flag.
 */
object LegacyMigration {
    private const val KEY_SUBJECTS = "subjects"
    private const val KEY_TIMETABLE = "timetable"
    private const val KEY_DONE = "room_migrated"

    suspend fun run(context: Context, db: AppDatabase) {
        val prefs = context.applicationContext
            .getSharedPreferences(SettingsStore.PREFS_NAME, Context.MODE_PRIVATE)
        if (prefs.getBoolean(KEY_DONE, false)) return

        val json = prefs.getString(KEY_SUBJECTS, null)
        // Import happens only when the preferences hold subjects and Room holds none; otherwise
        // the flag is still set below and nothing is retried.
        if (json != null && db.dao().subjectsOnce().isEmpty()) {
            try {
                val timetable = readTimetable(prefs.getString(KEY_TIMETABLE, null))
                val arr = JSONArray(json)
                // A missing required key ("records", "name", "date", "present", "id") throws and
                // drops the whole import, because one catch covers every subject.
                val drafts = (0 until arr.length()).map { i ->
                    val o = arr.getJSONObject(i)
                    val recs = o.getJSONArray("records")
                    val records = (0 until recs.length()).map { j ->
                        val r = recs.getJSONObject(j)
                        RecordDraft(
                            date = r.getString("date"),
                            present = r.getBoolean("present"),
                            time = if (r.has("time") && !r.isNull("time")) r.getString("time") else null
                        )
                    }
                    SubjectDraft(
                        name = o.getString("name"),
                        target = if (o.has("target") && !o.isNull("target")) o.getDouble("target") else null,
                        baseHeld = 0,
                        baseAttended = 0,
                        records = records,
                        weekly = timetable[o.getString("id")] ?: List(7) { 0 }
                    )
                }
                // If this throws, withTransaction rolls the inserts back before the catch runs.
                db.importDrafts(drafts, emptyList(), replace = false)
            } catch (_: Exception) {
                // Malformed legacy data is left as it is.
            }
        }
        // Mark done regardless of outcome.
        prefs.edit().putBoolean(KEY_DONE, true).apply()
    }

    private fun readTimetable(json: String?): Map<String, List<Int>> {
        if (json == null) return emptyMap()
        return try {
            val obj = JSONObject(json)
            val map = LinkedHashMap<String, List<Int>>()
            obj.keys().forEach { key ->
                val arr = obj.getJSONArray(key)
                // Short arrays are padded with zeros and entries past seven are ignored; for
                // example, [1,2] becomes [1,2,0,0,0,0,0].
                map[key] = (0 until 7).map { i -> if (i < arr.length()) arr.getInt(i) else 0 }
            }
            map
        } catch (_: Exception) {
            emptyMap()
        }
    }
}
