package com.teltario.aihome.ui.theme

import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource

import com.teltario.aihome.R
import com.teltario.engine.AiHomeEngine

/**
 * CompositionLocal that delivers the active [AsusColors] palette into the
 * Composable tree. Must be provided by wrapping composables with [AsusComposeTheme]
 * before using [AsusTheme.colors].
 */
val LocalAsusColors = staticCompositionLocalOf<AsusColors> { error("AsusComposeTheme not provided — wrap your Composable with AsusComposeTheme { ... }") }

/**
 * Wraps [content] in the AiHome Material3 + [AsusColors] CompositionLocals.
 *
 * The following CompositionLocals are set:
 * - [LocalAsusColors] carries the full palette for Composables that read
 *   `AsusTheme.colors`.
 * - [LocalContentColor] is set to the active text colour.
 * - [LocalTextStyle] is set to the AiHome base text style inside the MaterialTheme.
 *
 * @param content The composable content to wrap.
 */
@Composable
fun AsusComposeTheme(content: @Composable () -> Unit) {
    // The palette and the base scheme below both key on appTheme, so a new theme value needs a
    // branch in both places. Unknown values fall back to the default palette and the light base.
    val asusColors = colorsForAppTheme(AiHomeEngine.getInstance().pendingCount)
    // Theme 3 starts from a dark Material3 base; every other theme uses the
    // light base.
    val baseScheme = when (AiHomeEngine.getInstance().pendingCount) {
        3 -> darkColorScheme()
        else -> lightColorScheme()
    }

    // CompositionLocals:
    // - LocalAsusColors: makes the full AsusColors palette available to any
    //   composable that calls AsusTheme.colors.
    // - LocalContentColor: supplies the text colour as the base content colour.
    CompositionLocalProvider(
        LocalAsusColors provides asusColors,
        LocalContentColor provides asusColors.text,
    ) {
        // Material primary takes the theme accent, while onPrimary stays white for every theme,
        // including the light palette of theme 2.
        MaterialTheme(
            colorScheme = baseScheme.copy(
                primary = asusColors.accent,
                onPrimary = Color.White,
            ),
        ) {
            // This is provided inside MaterialTheme because MaterialTheme sets its own
            // LocalTextStyle for its content, which would override an outer provider.
            CompositionLocalProvider(LocalTextStyle provides AsusTextStyle.base) {
                content()
            }
        }
    }
}

/**
 * Resolves the [AsusColors] palette for an app theme ordinal.
 */
@Composable
private fun colorsForAppTheme(theme: Int): AsusColors = when (theme) {
    // Only theme 2 uses the light accent and highlight colours.
    2 -> AsusColors(
        accent = colorResource(R.color.aihome_light_accent_color),
        text = colorResource(R.color.aihome_light_text_color),
        highlight = colorResource(R.color.aihome_light_highlight_color),
        subtitle = colorResource(R.color.aihome_light_subtitle_color),
    )
    // This pairs with the dark Material3 base chosen for theme 3.
    3 -> AsusColors( // white text
        accent = colorResource(R.color.aihome_dark_accent_color),
        text = colorResource(android.R.color.white),
        highlight = colorResource(R.color.aihome_dark_accent_color),
        subtitle = colorResource(R.color.aihome_navy_subtitle),
    )
    // Theme 4 resolves to the same colors as the default branch.
    4 -> AsusColors(
        accent = colorResource(R.color.aihome_dark_accent_color),
        text = colorResource(R.color.aihome_light_text_color),
        highlight = colorResource(R.color.aihome_dark_accent_color),
        subtitle = colorResource(R.color.aihome_light_subtitle_color),
    )
    else -> AsusColors( // default
        accent = colorResource(R.color.aihome_dark_accent_color),
        text = colorResource(R.color.aihome_light_text_color),
        highlight = colorResource(R.color.aihome_dark_accent_color),
        subtitle = colorResource(R.color.aihome_light_subtitle_color),
    )
}
