package com.ralmetro.aiapp

import androidx.lifecycle.ViewModelProvider
import com.ralmetro.aiapp.data.AppDatabase
import org.junit.rules.ExternalResource

/**
 * Robolectric gives each test a new data folder but keeps AppDatabase's singleton between tests:
 * close it and drop it after each test, so that the next one starts with an empty database.
 * As a rule it must wrap the Compose rule (lower order), so that the activity is gone first.
 */
class FreshDatabase : ExternalResource() {
    // AndroidViewModelFactory keeps the first Application it is given (and so that test's data
    // folder and preferences) for every later ViewModel: drop it before each test.
    override fun before() = ViewModelProvider.AndroidViewModelFactory::class.java
        .getDeclaredField("_instance").apply { isAccessible = true }.set(null, null)

    override fun after() {
        val field = AppDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }
        (field.get(null) as AppDatabase?)?.close()
        field.set(null, null)
    }
}
