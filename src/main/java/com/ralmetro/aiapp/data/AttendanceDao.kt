/*
 * Room data access for the attendance tables: Flow queries re-emit whenever their table changes,
 * while the suspend Once reads return a single snapshot, and single inserts return the generated
 * row id.
 */
package com.ralmetro.aiapp.data

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

@Dao
interface AttendanceDao {

    // ---------- Subjects ----------
    @Query("SELECT * FROM subjects ORDER BY id")
    fun observeSubjects(): Flow<List<SubjectEntity>>

    /**
     * Same ordering as observeSubjects, so list positions agree between the live and one-shot
     * reads.
     */
    @Query("SELECT * FROM subjects ORDER BY id")
    suspend fun subjectsOnce(): List<SubjectEntity>

    @Insert
    suspend fun insertSubject(subject: SubjectEntity): Long

    /**
     * Returned ids come back in the same order as the input list.
     */
    @Insert
    suspend fun insertSubjects(subjects: List<SubjectEntity>): List<Long>

    @Update
    suspend fun updateSubject(subject: SubjectEntity)

    /** Removes the subject. */
    @Delete
    suspend fun deleteSubject(subject: SubjectEntity)

    // ---------- Records ----------
    @Query("SELECT * FROM attendance_records ORDER BY date, id")
    fun observeRecords(): Flow<List<RecordEntity>>

    /** Every record row, un-grouped. */
    @Query("SELECT * FROM attendance_records")
    suspend fun recordsOnce(): List<RecordEntity>

    @Insert
    suspend fun insertRecord(record: RecordEntity): Long

    /**
     * Returns nothing, unlike insertRecord, so generated ids are not available to the caller.
     */
    @Insert
    suspend fun insertRecords(records: List<RecordEntity>)

    @Update
    suspend fun updateRecord(record: RecordEntity)

    /** Id of the most recent attendance record for a subject on a date. */
    @Query("SELECT id FROM attendance_records WHERE subject_id = :subjectId AND date = :date ORDER BY id DESC LIMIT 1")
    suspend fun lastRecordIdOn(subjectId: Long, date: String): Long?

    @Query("DELETE FROM attendance_records WHERE id = :id")
    suspend fun deleteRecord(id: Long)

    /**
     * Removes only this subject's records; the subject row and its closure days stay in place.
     */
    @Query("DELETE FROM attendance_records WHERE subject_id = :subjectId")
    suspend fun clearRecords(subjectId: Long)

    // ---------- Closure days ----------
    @Query("SELECT * FROM closure_days ORDER BY date")
    fun observeClosures(): Flow<List<ClosureEntity>>

    @Insert
    suspend fun insertClosure(closure: ClosureEntity): Long

    @Query("DELETE FROM closure_days WHERE id = :id")
    suspend fun deleteClosure(id: Long)

    // ---------- Wipes ----------
    @Query("DELETE FROM subjects")
    suspend fun deleteAllSubjects()

    /**
     * Clears every closure, whether it covers all subjects or one.
     */
    @Query("DELETE FROM closure_days")
    suspend fun deleteAllClosures()

    // ---------- Timetable ----------
    @Query("SELECT * FROM timetable")
    fun observeTimetable(): Flow<List<TimetableEntity>>

    /**
     * REPLACE deletes the conflicting row and inserts this one, so a row whose key already exists
     * is overwritten rather than failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertTimetable(row: TimetableEntity)
}
