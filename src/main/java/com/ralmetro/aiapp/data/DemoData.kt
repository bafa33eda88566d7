package com.ralmetro.aiapp.data

import java.time.DayOfWeek
import java.time.LocalDate
import kotlin.random.Random

object DemoData {

    /**
     * Builds 8 weeks of backdated attendance ending yesterday.
     * Each subject has a weekly class schedule and a fixed hidden attendance
     * rate, generated with a seeded RNG so the same data appears every time.
     */
    fun build(today: LocalDate): Pair<List<SubjectDraft>, List<ClosureDraft>> {
        // A fixed seed gives the same sequence every call, and draws are shared across plans in
        // order, so reordering plans changes later subjects.
        val rnd = Random(2024)

        val plans = listOf(
            Plan("Mathematics", null, listOf(1, 1, 1, 1, 1, 0, 0), 0.92),
            Plan("Physics", null, listOf(1, 0, 1, 0, 1, 0, 0), 0.68),
            Plan("Chemistry", null, listOf(0, 1, 0, 1, 1, 0, 0), 0.80),
            Plan("Computer Lab", 90.0, listOf(0, 0, 0, 0, 0, 2, 0), 0.92),
            Plan("English", null, listOf(1, 1, 0, 1, 0, 0, 0), 0.55)
        )

        val subjects = plans.map { plan ->
            val records = mutableListOf<RecordDraft>()
            for (back in 56 downTo 1) {
                val date = today.minusDays(back.toLong())
                // dayOfWeek.value is 1 for Monday through 7 for Sunday; Saturday picks index 5,
                // two Computer Lab classes.
                val hours = plan.weekly[date.dayOfWeek.value - 1]
                repeat(hours) {
                    records += RecordDraft(date.toString(), rnd.nextDouble() < plan.rate, null)
                }
            }
            SubjectDraft(
                name = plan.name,
                target = plan.target,
                baseHeld = 0,
                baseAttended = 0,
                records = records,
                weekly = plan.weekly
            )
        }

        // Starting from tomorrow means a Saturday today yields the following Saturday.
        val nextSaturday = today.plusDays(1).let {
            var d = it
            while (d.dayOfWeek != DayOfWeek.SATURDAY) d = d.plusDays(1)
            d
        }
        // subjectIndex 3 is Computer Lab, the only plan with Saturday classes.
        val closures = listOf(
            ClosureDraft(today.plusDays(5).toString(), subjectIndex = null, label = "College holiday"),
            ClosureDraft(nextSaturday.toString(), subjectIndex = 3, label = "Lab cancelled")
        )
        return subjects to closures
    }

    private class Plan(
        val name: String,
        val target: Double?,
        /** Classes per Mon..Sun. */
        val weekly: List<Int>,
        /** Hidden attendance probability used to synthesize records. */
        val rate: Double
    )
}
