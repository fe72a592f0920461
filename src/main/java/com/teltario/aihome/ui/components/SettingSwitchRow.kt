/*
 * Lays out a settings row: a label, with an optional description under it, in a column that fills
 * the free width, and a Switch on the right. The row holds no state of its own. It shows the
 * checked value it is given and reports toggles through onCheckedChange, so the caller must feed
 * the new value back or the switch won't move.
 */
package com.teltario.aihome.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.teltario.aihome.ui.theme.AsusTextStyle
import com.teltario.aihome.ui.theme.AsusTheme

@Composable
fun SettingSwitchRow(
    label: String,
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
    description: String? = null
) {
    Row(
        modifier = modifier.fillMaxWidth(),
        verticalAlignment = if (description == null) Alignment.CenterVertically else Alignment.Top,
        horizontalArrangement = Arrangement.Center
    ) {
        Column(
            modifier = Modifier.weight(1f)
        ) {
            Text(
                text = label
            )
            if (description != null) {
                // The 4dp gap is added only when a description exists, so single-line rows get no
                // extra height.
                Spacer(modifier = Modifier.height(4.dp))
                Text(
                    text = description,
                    style = AsusTextStyle.body400_14(),
                    color = AsusTheme.colors.text
                )
            }
        }
        Switch(
            checked = checked,
            onCheckedChange = onCheckedChange
        )
    }
}
