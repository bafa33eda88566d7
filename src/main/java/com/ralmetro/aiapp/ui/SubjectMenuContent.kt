package com.ralmetro.aiapp.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/**
 * The per-subject action menu's content block, passed as the `DropdownMenu`'s `content`.
 * Holds four `DropdownMenuItem`s, each closing the menu (`menu.value = false`) and then
 * invoking its action: [onEdit], [onTotals], [onReset] and [onDelete].
 */
internal class SubjectMenuContent(
    private val onEdit: () -> Unit,
    private val onTotals: () -> Unit,
    private val onReset: () -> Unit,
    private val onDelete: () -> Unit,
    private val menu: MutableState<Boolean>,
) : @Composable ColumnScope.() -> Unit {
    /**
     * Items appear in the menu top to bottom in this order: edit, totals, reset, delete.
     */
    @Composable
    override fun invoke(columnScope: ColumnScope) {
        // Every item closes the menu before running its action, so the menu is already dismissed
        // even if the action opens a dialog or throws.
        DropdownMenuItem(
            text = ComposableSingletonsMarkScreenKt.lambda2,
            onClick = {
                menu.value = false
                onEdit()
            },
        )
        DropdownMenuItem(
            text = ComposableSingletonsMarkScreenKt.lambda3,
            onClick = {
                menu.value = false
                onTotals()
            },
        )
        DropdownMenuItem(
            text = ComposableSingletonsMarkScreenKt.lambda4,
            onClick = {
                menu.value = false
                onReset()
            },
        )
        DropdownMenuItem(
            text = ComposableSingletonsMarkScreenKt.lambda5,
            onClick = {
                menu.value = false
                onDelete()
            },
        )
    }
}
