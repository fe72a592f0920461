package com.teltario.aihome.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * File uris of the app's own files are shared with other apps (mail, camera, crop) as content
 * uris of the app's FileProvider, whose authority is the package name plus ".provider".
 */
public class FileUtils {

    /**
     * The FileProvider content uri of a file uri. A uri that is already a content uri is returned
     * as it is.
     */
    public static Uri getContentUri(Context context, Uri uri) {
        if (uri == null || ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return uri;
        }
        File file = new File(uri.getPath());
        return FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", file);
    }

    /**
     * The uri to hand to another app or to the content resolver for a local file.
     */
    public static Uri getFileUri(Context context, Uri uri) {
        return getContentUri(context, uri);
    }

    /**
     * The file system path behind a file uri, or behind a media content uri; null when there is
     * none.
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (uri.getScheme() == null || ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        String[] projection = {MediaStore.MediaColumns.DATA};
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (index >= 0) {
                    return cursor.getString(index);
                }
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }
}
