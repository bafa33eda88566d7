/*
 * Writes a PDF of subject stats to a supplied stream through Exporter, passing the settings' name,
 * roll and target along with the data.
 */
package com.ralmetro.aiapp

import com.ralmetro.aiapp.data.AppSettings
import com.ralmetro.aiapp.export.Exporter
import com.ralmetro.aiapp.logic.SubjectStats

import java.io.OutputStream

internal class PdfWriter(
    private val settings: AppSettings,
    private val data: List<SubjectStats>,
) : (OutputStream) -> Unit {
    override fun invoke(output: OutputStream) {
        Exporter.pdf(output, settings.name, settings.roll, settings.target, data)
    }
}
