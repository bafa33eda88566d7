package com.ralmetro.aiapp.ui

import androidx.compose.runtime.State
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.unit.dp

/**
 * Graphics-layer block for the empty state: shifts the content vertically by the animated
 * [bob] value in dp, or keeps it in place when [reduce] (reduced motion) is set.
 */
internal class EmptyStateTranslation(
    private val reduce: Boolean,
    private val bob: State<Float>,
) : (GraphicsLayerScope) -> Unit {
    /**
     * Reading bob inside the layer block means each animation frame updates only the translation.
     */
    override fun invoke(graphicsLayer: GraphicsLayerScope) {
        // bob is in dp; toPx in the layer scope uses the current density, so the bob matches
        // across screens.
        graphicsLayer.translationY = if (reduce) 0f else with(graphicsLayer) { bob.value.dp.toPx() }
    }
}
