package com.ralmetro.aiapp.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import com.ralmetro.aiapp.logic.SubjectStats

/**
 * The "More options" icon of a subject card, with a content description naming the subject.
 */
internal class SubjectMoreOptionsIcon(
    private val s: SubjectStats,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Naming the subject lets screen readers tell apart the identical icons on different
        // cards.
        Icon(
            imageVector = Icons.Filled.MoreVert,
            contentDescription = "More options for ${s.name}",
        )
    }
}
