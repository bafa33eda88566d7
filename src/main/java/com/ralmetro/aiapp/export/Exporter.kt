/*
 * Turns attendance data into three outputs: a CSV detail sheet, an indented JSON backup, and a
 * multi-page PDF report written to a stream. parseBackup reads the JSON format that backupJson
 * writes, so a field added to one must be handled in the other. The CSV and PDF work from
 * SubjectStats, while the backup round-trips the raw Snapshot with its subject drafts, records and
 * closures. The PDF is drawn top to bottom with one shared y position, which moves to a fresh page
 * when it passes the bottom margin.
 */
package com.ralmetro.aiapp.export

import android.graphics.Paint
import android.graphics.pdf.PdfDocument
import com.ralmetro.aiapp.data.ClosureDraft
import com.ralmetro.aiapp.data.RecordDraft
import com.ralmetro.aiapp.data.Snapshot
import com.ralmetro.aiapp.data.SubjectDraft
import com.ralmetro.aiapp.logic.Planner
import com.ralmetro.aiapp.logic.SubjectStats
import com.ralmetro.aiapp.logic.formatPercent
import com.ralmetro.aiapp.logic.percentOf
import java.io.OutputStream
import java.time.LocalDate
import org.json.JSONArray
import org.json.JSONObject

/** Produces the CSV detail, the JSON backup, and the PDF report. */
object Exporter {

    /** CSV: per-subject summary rows plus one row per logged lecture. */
    fun csv(subjects: List<SubjectStats>): String {
        // The header names five columns, so every row below writes exactly four commas.
        val sb = StringBuilder("Subject,Date,Time,Status,Note\n")
        for (s in subjects) {
            // A subject with no lectures before tracking gets no summary row, so the Summary line
            // appears only when there are earlier totals to report.
            if (s.subject.baseHeld > 0) {
                sb.append(esc(s.name)).append(",,,Summary,")
                    .append(esc("Before tracking: ${s.subject.baseAttended} attended of ${s.subject.baseHeld}"))
                    .append('\n')
            }
            // Each logged lecture becomes its own row; a missing time leaves the Time cell empty,
            // and the Note cell is always left empty.
            for (r in s.records) {
                sb.append(esc(s.name)).append(',')
                    .append(r.date).append(',')
                    .append(r.time ?: "").append(',')
                    .append(if (r.present) "Present" else "Absent").append(',')
                    .append('\n')
            }
        }
        return sb.toString()
    }

    /**
     * Runs in two steps: a leading formula character is neutralized first, then the cell is quoted
     * if needed. For example "-Math, II" becomes "'-Math, II" and then, because of the comma,
     * "\"'-Math, II\"".
     */
    private fun esc(value: String): String {
        // Guard against CSV formula injection: a cell that opens with a
        // spreadsheet trigger character is evaluated as a formula when the
        // CSV is opened in Excel / LibreOffice / Sheets.
        val neutralized = if (value.isNotEmpty() && value[0] in "=+-@") "'$value" else value
        // Standard CSV quoting: embedded double quotes are doubled and the whole value is wrapped
        // in quotes.
        return if (neutralized.any { it == ',' || it == '"' || it == '\n' })
            "\"${neutralized.replace("\"", "\"\"")}\"" else neutralized
    }

    /**
     * Written into every backup as "version"; parseBackup does not read it back.
     */
    private const val BACKUP_VERSION = 2

    /**
     * Optional values such as targets and record times are left out rather than written as null,
     * and parseBackup treats a missing key as absent.
     */
    fun backupJson(s: Snapshot): String {
        val root = JSONObject()
        root.put("version", BACKUP_VERSION)
        root.put("exportedAt", LocalDate.now().toString())
        root.put("studentName", s.studentName ?: "")
        root.put("roll", s.roll ?: "")
        s.target?.let { root.put("target", it) }
        val subs = JSONArray()
        for (d in s.subjects) {
            val o = JSONObject()
            o.put("name", d.name)
            d.target?.let { o.put("target", it) }
            o.put("baseHeld", d.baseHeld)
            o.put("baseAttended", d.baseAttended)
            o.put("weekly", JSONArray(d.weekly))
            val recs = JSONArray()
            for (r in d.records) {
                val ro = JSONObject()
                ro.put("date", r.date)
                ro.put("present", r.present)
                r.time?.let { ro.put("time", it) }
                recs.put(ro)
            }
            o.put("records", recs)
            subs.put(o)
        }
        root.put("subjects", subs)
        val cls = JSONArray()
        for (c in s.closures) {
            val o = JSONObject()
            o.put("date", c.date)
            c.subjectIndex?.let { o.put("subject", it) }
            o.put("label", c.label)
            cls.put(o)
        }
        root.put("closures", cls)
        // The argument 2 pretty-prints the JSON with two-space indentation.
        return root.toString(2)
    }

    /** Parse a backup back into a snapshot the UI can preview and apply. */
    fun parseBackup(text: String): Snapshot {
        // A missing required key (records, name, date, present) makes org.json throw, and that
        // error is reworded by the catch at the end.
        try {
            val root = JSONObject(text)
            // This message reaches the caller unchanged, because IllegalArgumentException is
            // rethrown as is.
            require(root.has("subjects")) { "Not an attendance backup" }
            val subArr = root.getJSONArray("subjects")
            val subjects = (0 until subArr.length()).map { i ->
                val o = subArr.getJSONObject(i)
                val recs = o.getJSONArray("records")
                val weeklyArr = o.optJSONArray("weekly")
                // Weekly is always rebuilt as exactly seven entries: a missing array or missing
                // slots become 0, and any entries past index 6 are ignored.
                SubjectDraft(
                    name = o.getString("name"),
                    target = if (o.has("target") && !o.isNull("target")) o.getDouble("target") else null,
                    baseHeld = o.optInt("baseHeld", 0),
                    baseAttended = o.optInt("baseAttended", 0),
                    records = (0 until recs.length()).map { j ->
                        val r = recs.getJSONObject(j)
                        // Validate the date format before accepting the record.
                        val dateStr = r.getString("date")
                        // The parsed value is thrown away; the call only serves to fail on a bad
                        // date, and the original string is what gets kept.
                        LocalDate.parse(dateStr)
                        RecordDraft(dateStr, r.getBoolean("present"),
                            if (r.has("time")) r.getString("time") else null)
                    },
                    weekly = (0 until 7).map { d -> weeklyArr?.optInt(d, 0) ?: 0 },
                )
            }
            // Closures are optional, so older or smaller backups without them parse to an empty
            // list.
            val closArr = root.optJSONArray("closures") ?: JSONArray()
            val closures = (0 until closArr.length()).map { i ->
                val c = closArr.getJSONObject(i)
                val dateStr = c.getString("date")
                LocalDate.parse(dateStr)
                ClosureDraft(
                    date = dateStr,
                    subjectIndex = if (c.has("subject") && !c.isNull("subject")) c.getInt("subject") else null,
                    label = c.optString("label", ""),
                )
            }
            return Snapshot(
                studentName = root.optString("studentName", ""),
                roll = root.optString("roll", ""),
                target = if (root.has("target")) root.getDouble("target") else null,
                subjects = subjects, closures = closures,
            )
        } catch (e: IllegalArgumentException) {
            // Keeps the specific require message instead of wrapping it in the generic one.
            throw e
        } catch (e: Exception) {
            // Every other failure, such as a JSONException or a DateTimeParseException, is
            // reported to the user with one uniform message.
            throw IllegalArgumentException("This file is not a valid attendance backup", e)
        }
    }

    /**
     * Page size is A4 in PDF points (595 by 842). The caller owns the stream: it is written to but
     * never closed here.
     */
    fun pdf(
        out: OutputStream,
        student: String,
        roll: String,
        globalTarget: Double,
        subjects: List<SubjectStats>,
    ) {
        val pageW = 595
        val pageH = 842
        val margin = 40f
        val doc = PdfDocument()

        val title = Paint().apply { textSize = 20f; isFakeBoldText = true }
        val body = Paint().apply { textSize = 11f }
        val bold = Paint(body).apply { isFakeBoldText = true }
        val small = Paint().apply { textSize = 9f; color = 0xFF666666.toInt() }

        var pageNo = 1
        var page = doc.startPage(PdfDocument.PageInfo.Builder(pageW, pageH, pageNo).create())
        // Baselines start 60 points down on the first page and 50 on later pages, and a page break
        // happens once y exceeds 802.
        var y = margin + 20f

        // Closes the current page before opening the next; PdfDocument allows only one open page
        // at a time.
        fun newPage() {
            doc.finishPage(page)
            pageNo++
            page = doc.startPage(PdfDocument.PageInfo.Builder(pageW, pageH, pageNo).create())
            y = margin + 10f
        }
        fun line(text: String, p: Paint, gap: Float = 16f) {
            if (y > pageH - margin) newPage()
            page.canvas.drawText(text, margin, y, p)
            y += gap
        }

        line("Attendance Report", title, 26f)
        // Blank parts are dropped, so a missing roll gives just the name without a dangling
        // separator.
        val who = listOf(student, roll).filter { it.isNotBlank() }.joinToString("  |  ")
        if (who.isNotEmpty()) line(who, body)
        line("Generated ${LocalDate.now()}   |   Default target ${formatPercent(globalTarget)}%", body, 22f)

        // Only subjects with at least one held lecture are counted, which keeps untracked subjects
        // out of the overall totals.
        val tracked = subjects.filter { it.held > 0 }
        val att = tracked.sumOf { it.attended }
        val held = tracked.sumOf { it.held }
        line("Overall: $att / $held lectures  =  ${formatPercent(percentOf(att, held))}%", bold, 24f)

        // Table header
        val xs = floatArrayOf(margin, 250f, 340f, 400f, 450f)
        // Columns are placed at fixed x positions, so at most five cells fit and a long first cell
        // can run into the next one; names are cut to 30 characters for this reason.
        fun row(cols: List<String>, p: Paint) {
            if (y > pageH - margin) newPage()
            cols.forEachIndexed { i, c -> page.canvas.drawText(c, xs[i], y, p) }
            y += 17f
        }
        row(listOf("Subject", "Attended / Held", "%", "Target", "Status"), bold)

        for (s in subjects) {
            val t = s.target(globalTarget)
            val p = Planner.plan(s.attended, s.held, t)
            // Cases are checked in order: for example, needToAttend 3 gives "Attend 3", and a plan
            // that needs nothing falls through to "Can miss" with canMiss.
            val status = when {
                s.held == 0 -> "-"
                p.impossible -> "Below"
                p.needToAttend > 0 -> "Attend ${p.needToAttend}"
                else -> "Can miss ${p.canMiss}"
            }
            row(listOf(s.name.take(30), "${s.attended} / ${s.held}",
                formatPercent(s.percent), "${formatPercent(t)}%", status), body)
        }

        y += 14f
        line("Month-by-month (logged lectures)", bold, 18f)
        for (s in subjects) {
            // Taking the first seven characters of an ISO date groups records by "yyyy-MM", and
            // the sorted map lists months in order.
            val months = s.records.groupBy { it.date.take(7) }.toSortedMap()
            if (months.isEmpty()) continue
            line(s.name.take(40), bold, 14f)
            for ((month, recs) in months) {
                val p = recs.count { it.present }
                line("   $month:  $p / ${recs.size}  (${formatPercent(percentOf(p, recs.size))}%)", body, 14f)
            }
            y += 6f
        }

        line("Made with AI Smart Attendance. Percentages include totals entered for lectures before tracking.", small)

        // The last page has to be finished before writeTo, and close releases the document's
        // resources afterwards.
        doc.finishPage(page)
        doc.writeTo(out)
        doc.close()
    }
}
