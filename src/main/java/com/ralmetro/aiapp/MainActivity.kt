/*
 * Entry activity that, on creation, ensures the reminder notification channel and then sets
 * Compose content wrapping AppRoot in AppTheme over a full-window Surface.
 */
package com.ralmetro.aiapp

import android.os.Bundle

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.ui.Modifier

import com.ralmetro.aiapp.reminder.Reminders
import com.ralmetro.aiapp.ui.AppRoot
import com.ralmetro.aiapp.ui.AppTheme

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Ensure the reminder notification channel exists
        Reminders.ensureChannel(this)
        // The channel call comes first, so it has already run before any composable in AppRoot is
        // composed.
        setContent {
            AppTheme {
                // Gives the whole window the theme background behind AppRoot.
                Surface(Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
                    AppRoot()
                }
            }
        }
    }
}
