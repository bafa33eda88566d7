package com.ralmetro.aiapp

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.rules.ActivityScenarioRule

/** The Compose rule on MainActivity that the UI tests drive. */
typealias AppRule = AndroidComposeTestRule<ActivityScenarioRule<MainActivity>, MainActivity>

fun AppRule.waitFor(text: String, substring: Boolean = false) =
    waitUntil(10_000) { onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }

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
