package com.ralmetro.aiapp

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The README's start command, not part of the test run: launches MainActivity under Robolectric (the host here),
 * leaves it on screen, and writes a PNG of its window to the path it prints.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp")
class StartApp {
    // The Compose rule drives the frame clock (the app's endless background animations never let a plain looper idle).
    @get:Rule val app = createAndroidComposeRule<MainActivity>()

    @Test fun start() {
        // Room answers on its own threads: wait until the first screen is composed from its answer.
        app.waitUntil(10_000) { app.activity.viewModelStore.keys().isNotEmpty() }
        Thread.sleep(500)
        app.waitForIdle()
        val bitmap = app.runOnUiThread {
            val view = app.activity.window.decorView
            Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888).also { view.draw(Canvas(it)) }
        }
        val out = File(System.getProperty("start.png", "target/start/screen.png")).absoluteFile
        out.parentFile.mkdirs()
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot of the running app: $out")
    }
}
