package com.teltario.aihome.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Composable-layer color palette resolved from the active AiHome theme.
 *
 * Use [AsusTheme.colors] to read these values inside a Composable tree
 * wrapped by [AsusComposeTheme].
 *
 * @property accent    Primary accent color, also used as the Material3 primary color.
 * @property text      Primary text color; provided as the default content color.
 * @property highlight Highlight color.
 * @property subtitle  Secondary/caption text color.
 */
data class AsusColors(
    val accent: Color,
    val text: Color,
    val highlight: Color,
    val subtitle: Color,
)
