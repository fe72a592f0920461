/*
 * Attaches MacAddressTextWatcher to a real EditText, replaces the whole text four times and checks
 * the reformatted result each time.
 */
package com.teltario.aihome.custom;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The MAC field keeps hex digits only, upper-cased, in colon-separated pairs, at most six. */
@RunWith(RobolectricTestRunner.class)
public class MacAddressTextWatcherTest {

    @Test
    public void typedTextIsFormattedAsAMacAddress() {
        EditText editText = new EditText(RuntimeEnvironment.getApplication());
        editText.addTextChangedListener(new MacAddressTextWatcher(editText));
        editText.setText("aabbccddeeff");
        assertEquals("AA:BB:CC:DD:EE:FF", editText.getText().toString());
        // Twelve hex digits make six pairs plus five colons, 17 characters in all, and the cursor
        // is left after the last one.
        assertEquals(17, editText.getSelectionEnd());
        // g, - and z are dropped, leaving 0123, which is paired as 01:23.
        editText.setText("0g1-2z3");
        assertEquals("01:23", editText.getText().toString());
        // A seventh pair is cut off, leaving the first six.
        editText.setText("AA:BB:CC:DD:EE:FF:11");
        assertEquals("AA:BB:CC:DD:EE:FF", editText.getText().toString());
        // An odd last digit stays on its own, and no colon is added after it.
        editText.setText("AA:B");
        assertEquals("AA:B", editText.getText().toString());
    }
}
