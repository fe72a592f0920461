package com.teltario.aihome.ui.theme

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable

/**
 * Composable-layer theme accessor for AiHome custom Composables.
 *
 * Access the active [AsusColors] palette via `AsusTheme.colors` inside any
 * Composable enclosed by [AsusComposeTheme].
 */
object AsusTheme {
    /**
     * The active [AsusColors] palette, read from [LocalAsusColors].
     *
     * @throws IllegalStateException if called outside an [AsusComposeTheme] scope
     *   (i.e. before [LocalAsusColors] is provided by the ancestor composition).
     */
    val colors: AsusColors
        /**
         * The getter only reads a CompositionLocal, so it can be read-only composable. Outside
         * AsusComposeTheme the default factory throws.
         */
        @Composable
        @ReadOnlyComposable
        get() = LocalAsusColors.current
}
