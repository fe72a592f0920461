/*
 * Dialog button listener that closes the clicked dialog, whichever button id was pressed.
 */
package com.teltario.aihome.amazon;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener
{
    @Override
    public void onClick(final DialogInterface dialog, final int id)
    {
        dialog.dismiss();
    }
}
