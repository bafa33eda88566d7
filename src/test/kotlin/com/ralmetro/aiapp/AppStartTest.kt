/*
 * Starts the app on an empty database and checks the first run: the first-subject prompt shows,
 * loading demo data lists its five subjects on the Mark tab, and the Load demo data button is then
 * gone.
 */
package com.ralmetro.aiapp

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @get:Rule(order = 0) val db = FreshDatabase()
    @get:Rule(order = 1) val app = createAndroidComposeRule<MainActivity>()

    @Test fun firstRunThenDemoDataListsFiveSubjectsOnMarkTab() {
        app.waitFor("Add your first subject")
        app.loadDemo()
        for (name in listOf("Mathematics", "Physics", "Chemistry", "Computer Lab", "English")) app.waitFor(name)
        app.onNodeWithText("Load demo data").assertDoesNotExist()
    }
}
