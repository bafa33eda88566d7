package com.ralmetro.aiapp.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import com.ralmetro.aiapp.logic.SubjectStats

/**
 * The "More options" icon of a subject card, with a content description naming the subject.
 */
@Composable
internal fun SubjectMoreOptionsIcon(
    s: SubjectStats,
) {
        // Naming the subject lets screen readers tell apart the identical icons on different
        // cards.
        Icon(
            imageVector = Icons.Filled.MoreVert,
            contentDescription = "More options for ${s.name}",
        )
}
