/*
 * Writes the held JSON string to a supplied stream as UTF-8 bytes.
 */
package com.ralmetro.aiapp

import java.io.OutputStream

internal class BackupWriter(private val json: String) : (OutputStream) -> Unit {
    override fun invoke(output: OutputStream) {
        output.write(json.toByteArray(Charsets.UTF_8))
    }
}
