/*
 * Renders subject stats as CSV text through Exporter and writes it to a supplied stream as UTF-8.
 */
package com.ralmetro.aiapp

import com.ralmetro.aiapp.export.Exporter
import com.ralmetro.aiapp.logic.SubjectStats

import java.io.OutputStream

internal class CsvWriter(private val data: List<SubjectStats>) : (OutputStream) -> Unit {
    override fun invoke(output: OutputStream) {
        output.write(Exporter.csv(data).toByteArray(Charsets.UTF_8))
    }
}
