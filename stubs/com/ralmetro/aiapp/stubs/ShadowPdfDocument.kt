// Stand-in for android.graphics.pdf.PdfDocument under Robolectric, which has no PdfDocument of its
// own: keeps the text drawn on each finished page and writes those pages as a PDF through PDFBox.
package com.ralmetro.aiapp.stubs

import android.graphics.Canvas
import android.graphics.pdf.PdfDocument
import android.graphics.pdf.PdfDocument.Page
import android.graphics.pdf.PdfDocument.PageInfo
import java.io.OutputStream
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage
import org.apache.pdfbox.pdmodel.PDPageContentStream
import org.apache.pdfbox.pdmodel.common.PDRectangle
import org.apache.pdfbox.pdmodel.font.PDType1Font
import org.apache.pdfbox.pdmodel.font.Standard14Fonts.FontName
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

@Implements(PdfDocument::class)
class ShadowPdfDocument {
    private val pages = mutableListOf<Page>()

    @Implementation
    fun startPage(info: PageInfo): Page = ReflectionHelpers.callConstructor(
        Page::class.java,
        ClassParameter.from(Canvas::class.java, PageCanvas()),
        ClassParameter.from(PageInfo::class.java, info),
    )

    // Only finished pages are written, as with the real document.
    @Implementation
    fun finishPage(page: Page) {
        pages += page
    }

    @Implementation
    fun writeTo(out: OutputStream) {
        PDDocument().use { doc ->
            val regular = PDType1Font(FontName.HELVETICA)
            val bold = PDType1Font(FontName.HELVETICA_BOLD)
            for (page in pages) {
                val h = page.info.pageHeight.toFloat()
                val pdPage = PDPage(PDRectangle(page.info.pageWidth.toFloat(), h))
                doc.addPage(pdPage)
                PDPageContentStream(doc, pdPage).use { cs ->
                    for (t in (page.canvas as PageCanvas).texts) {
                        cs.beginText()
                        cs.setFont(if (t.bold) bold else regular, t.size)
                        cs.setNonStrokingColor(
                            (t.color shr 16 and 0xFF) / 255f,
                            (t.color shr 8 and 0xFF) / 255f,
                            (t.color and 0xFF) / 255f,
                        )
                        // Android's y runs down from the top, PDF's up from the bottom.
                        cs.newLineAtOffset(t.x, h - t.y)
                        cs.showText(t.text)
                        cs.endText()
                    }
                }
            }
            doc.save(out)
        }
    }

    @Implementation
    fun close() {
        pages.clear()
    }
}
