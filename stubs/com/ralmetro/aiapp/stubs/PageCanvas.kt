// Stand-in for android.graphics.pdf.PdfDocument under Robolectric: the canvas of one page, which
// keeps each drawText call with the paint's size, fake bold and colour at that moment.
package com.ralmetro.aiapp.stubs

import android.graphics.Canvas
import android.graphics.Paint

class PageCanvas : Canvas() {
    class Text(val text: String, val x: Float, val y: Float, val size: Float, val bold: Boolean, val color: Int)

    val texts = mutableListOf<Text>()

    override fun drawText(text: String, x: Float, y: Float, paint: Paint) {
        texts += Text(text, x, y, paint.textSize, paint.isFakeBoldText, paint.color)
    }
}
