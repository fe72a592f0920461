package com.teltario.aihome.ui.theme

import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/**
 * The AiHome text styles of the Composables: [base] for plain text (AsusComposeTheme's
 * LocalTextStyle), [title] for a sheet's heading, [body] for its description lines.
 */
object AsusTextStyle {
    val base = TextStyle(fontSize = 16.sp, fontWeight = FontWeight.Normal)
    val title = TextStyle(fontSize = 18.sp, fontWeight = FontWeight.Medium)
    val body = TextStyle(fontSize = 14.sp, fontWeight = FontWeight.Normal)

    /** Body text, weight 400 at 14 sp. */
    fun body400_14(): TextStyle = body.copy(fontWeight = FontWeight.W400)
}
