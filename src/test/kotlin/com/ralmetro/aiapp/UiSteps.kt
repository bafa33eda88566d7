package com.ralmetro.aiapp

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.rules.ActivityScenarioRule
import java.io.File
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf

/** The Compose rule on MainActivity that the UI tests drive. */
typealias AppRule = AndroidComposeTestRule<ActivityScenarioRule<MainActivity>, MainActivity>

private fun AppRule.shows(text: String, substring: Boolean = false) =
    onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty()

fun AppRule.waitFor(text: String, substring: Boolean = false) = waitUntil(10_000) { shows(text, substring) }

/** Runs the main looper until [done] holds; fails after about 5 s. For tests that drive the ViewModel itself. */
fun idleUntil(done: () -> Boolean) {
    repeat(500) { shadowOf(Looper.getMainLooper()).idle(); if (done()) return; Thread.sleep(10) }
    fail("timed out")
}

fun AppRule.loadDemo() {
    waitFor("Load demo data")
    onNodeWithText("Load demo data").performClick()
    waitFor("English")
}

fun AppRule.addFirstSubject(name: String) {
    waitFor("Add your first subject")
    onNodeWithText("Add your first subject").performClick()
    onNodeWithText("Subject name").performTextInput(name)
    onNodeWithText("Add").performClick()
    waitFor(name)
}

fun AppRule.tab(label: String) = onNode(hasText(label) and hasClickAction()).performClick()

fun AppRule.see(text: String, substring: Boolean = false) =
    onAllNodesWithText(text, substring)[0].performScrollTo().assertIsDisplayed()

// Steps through the app's dialogs, menus, snackbars and system file pickers.

/** The clickable node showing [text]; one inside an open dialog wins over the screen behind. */
fun AppRule.button(text: String) = (hasText(text) and hasClickAction()).let { m ->
    val d = m and hasAnyAncestor(isDialog())
    onNode(if (onAllNodes(d).fetchSemanticsNodes().isEmpty()) m else d)
}

/** Scrolls [text]'s button into view where it sits in a scrolling list or dialog, then clicks it. */
fun AppRule.tap(text: String) = button(text).apply { runCatching { performScrollTo() } }.performClick()

/** Replaces the text of the field labelled [label]. */
fun AppRule.type(label: String, text: String) =
    onNode(hasSetTextAction() and hasText(label, substring = true)).performTextReplacement(text)

fun AppRule.icon(description: String) = onNodeWithContentDescription(description).performClick()

/** Waits for a snackbar line, which may queue behind others for some seconds. */
fun AppRule.snack(text: String) = waitUntil(30_000) { shows(text) }

fun AppRule.gone(text: String) = waitUntil(10_000) { !shows(text) }

/** [name] added on the first-run screen and marked Present once. */
fun AppRule.addMarkedOnce(name: String) {
    addFirstSubject(name)
    tap("Present")
    waitFor("1 logged entry")
}

/** Answers the system file picker just opened with [file]; gives the picker's intent. */
fun AppRule.pick(file: File): Intent {
    val sa = shadowOf(activity)
    val req = sa.nextStartedActivityForResult.intent
    sa.receiveResult(req, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
    return req
}
