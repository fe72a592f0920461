/*
 * Opens a URL through an explicit app chooser that leaves out one listed component, and shows a
 * toast if starting it fails with ActivityNotFoundException.
 */
package com.teltario.aihome.util;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

public class IntentUtils {
    public static void openInBrowser(Context context, String url) {
        Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Wrapping the view intent in a chooser makes the picker titled "Select browser" appear,
        // even when a default handler is set.
        Intent chooserIntent = Intent.createChooser(webIntent, "Select browser");

        // Exclude Tencent's AuthActivity from the chooser
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            chooserIntent.putExtra(Intent.EXTRA_EXCLUDE_COMPONENTS, new ComponentName[]{
                    new ComponentName("com.tencent.tauth", "com.tencent.tauth.AuthActivity")
            });
        } else {
            chooserIntent.putExtra(Intent.EXTRA_EXCLUDE_COMPONENTS, new ComponentName[]{
                    new ComponentName("com.tencent.tauth", "com.tencent.tauth.AuthActivity")
            });
        }

        // ActivityNotFoundException becomes a short toast and a normal return, not a crash.
        try {
            context.startActivity(chooserIntent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "No browser found.", Toast.LENGTH_SHORT).show();
        }
    }
}
