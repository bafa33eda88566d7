/*
 * Room database singleton holding the subjects, records, closure and timetable tables, exposing
 * all queries through one AttendanceDao.
 */
package com.ralmetro.aiapp.data

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(
    entities = [SubjectEntity::class, RecordEntity::class, ClosureEntity::class, TimetableEntity::class],
    version = 3,
    exportSchema = false
)
abstract class AppDatabase : RoomDatabase() {
    abstract fun dao(): AttendanceDao

    companion object {
        @Volatile private var INSTANCE: AppDatabase? = null

        fun get(context: Context): AppDatabase =
            INSTANCE ?: synchronized(this) {
                // Rechecked under the lock so two threads that both saw null build only one
                // instance; applicationContext keeps no Activity alive.
                INSTANCE ?: Room.databaseBuilder(
                    context.applicationContext,
                    AppDatabase::class.java,
                    "attendance.db"
                ).build().also { INSTANCE = it }
            }
    }
}
