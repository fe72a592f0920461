/*
 * Draws the body of the chat settings sheet as a full-width column: a bold title, one labelled
 * switch row and two description lines. It holds no state of its own. The caller supplies the
 * current checked value, receives each change through the callback, and must pass the new value
 * back for the switch to show it. The JvmName annotation fixes the Java class name that holds this
 * top-level function.
 */
@file:JvmName("ChatSettingsDialogKt")

package com.teltario.aihome.aiadvisor

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.teltario.aihome.R
import com.teltario.aihome.ui.components.SettingSwitchRow
import com.teltario.aihome.ui.theme.AsusTextStyle
import com.teltario.aihome.ui.theme.AsusTheme

@Composable
internal fun ChatSettingsContent(
    chatAsContextSearchEnabled: Boolean,
    onChatAsContextSearchCheckedChange: (Boolean) -> Unit
) {
    // All four sides use the same content_padding dimension.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(
                start = dimensionResource(id = R.dimen.content_padding),
                top = dimensionResource(id = R.dimen.content_padding),
                end = dimensionResource(id = R.dimen.content_padding),
                bottom = dimensionResource(id = R.dimen.content_padding)
            )
    ) {
        Text(
            text = stringResource(id = R.string.asus_router_network_search_engine_setting),
            color = AsusTheme.colors.text,
            fontWeight = FontWeight.Bold,
            style = AsusTextStyle.title
        )
        // The gaps are 24dp before the switch, 12dp after it and 8dp between the two description
        // lines.
        Spacer(modifier = Modifier.height(24.dp))
        // The shown value comes straight from the parameter, and each toggle goes out through the
        // callback unchanged.
        SettingSwitchRow(
            label = stringResource(id = R.string.chat_as_context_search),
            checked = chatAsContextSearchEnabled,
            onCheckedChange = onChatAsContextSearchCheckedChange
        )
        Spacer(modifier = Modifier.height(12.dp))
        // Both description lines use the subtitle color and body style, which sets them apart from
        // the bold title.
        Text(
            text = stringResource(id = R.string.chat_as_context_search_description_line1),
            color = AsusTheme.colors.subtitle,
            style = AsusTextStyle.body
        )
        Spacer(modifier = Modifier.height(8.dp))
        Text(
            text = stringResource(id = R.string.chat_as_context_search_description_line2),
            color = AsusTheme.colors.subtitle,
            style = AsusTextStyle.body
        )
    }
}
