/*
 * Callback that, when invoked, asks the view model to delete the captured closure by id.
 */
package com.ralmetro.aiapp.ui

import com.ralmetro.aiapp.AttendanceViewModel
import com.ralmetro.aiapp.data.ClosureEntity

private class DeleteClosureAction(
    private val vm: AttendanceViewModel,
    private val c: ClosureEntity
) : () -> Unit {
    override fun invoke() {
        vm.deleteClosure(c.id)
    }
}
