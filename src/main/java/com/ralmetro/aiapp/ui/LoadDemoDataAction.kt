package com.ralmetro.aiapp.ui

import com.ralmetro.aiapp.AttendanceViewModel

/**
 * Click action that fills the tracker with demo data through [vm].
 */
internal class LoadDemoDataAction(
    private val vm: AttendanceViewModel,
) : () -> Unit {
    /**
     * Holds no state; each click calls loadDemoData again.
     */
    override fun invoke() {
        vm.loadDemoData()
    }
}
