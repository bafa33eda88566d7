package com.ralmetro.aiapp.ui

import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/**
 * The per-subject action menu's content block, passed as the `DropdownMenu`'s `content`.
 * Holds four `DropdownMenuItem`s, each closing the menu (`menu.value = false`) and then
 * invoking its action: [onEdit], [onTotals], [onReset] and [onDelete].
 */
@Composable
internal fun SubjectMenuContent(
    onEdit: () -> Unit,
    onTotals: () -> Unit,
    onReset: () -> Unit,
    onDelete: () -> Unit,
    menu: MutableState<Boolean>,
) {
        // Items appear in the menu top to bottom in this order: edit, totals, reset, delete.
        // Every item closes the menu before running its action, so the menu is already dismissed
        // even if the action opens a dialog or throws.
        DropdownMenuItem(
            text = { Text("Edit name / target") },
            onClick = {
                menu.value = false
                onEdit()
            },
        )
        DropdownMenuItem(
            text = { Text("Set totals before tracking") },
            onClick = {
                menu.value = false
                onTotals()
            },
        )
        DropdownMenuItem(
            text = { Text("Reset attendance") },
            onClick = {
                menu.value = false
                onReset()
            },
        )
        DropdownMenuItem(
            text = { Text("Delete subject") },
            onClick = {
                menu.value = false
                onDelete()
            },
        )
}
