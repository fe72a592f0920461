/*
 * Every drawable builder ends in a two-layer LayerDrawable with the background at index 0 and the
 * foreground, a drawable or a TextDrawable, at index 1, drawn over it. The bitmap path runs
 * loadBitmap (a bounds-only decode, a subsampled decode, then a scale to a square) into
 * createCircularClip (a scale, then an oval mask), and each step passes null through. The
 * remaining methods only forward, some with their arguments swapped, so a change to a core builder
 * reaches all of its aliases.
 */
package com.teltario.aihome.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.teltario.engine.ASClient;

import java.io.IOException;
import java.io.InputStream;

/**
 * Icons built from drawables (a foreground over a background, a letter or short text over a
 * background) and bitmaps of user pictures (decoded at a size, scaled, clipped to a circle).
 * The screens call the same few builders under several names, kept below as one-line aliases.
 */
public class ImageUtils {

    // ---- a foreground drawable over a background drawable ----

    public static Drawable getLayeredDrawable(Context context, int backgroundRes, int foregroundRes) {
        // Array order is drawing order: index 0 is drawn first, so the foreground at index 1
        // covers it, and createLayeredIcon relies on the foreground being index 1.
        Drawable[] layers = {ContextCompat.getDrawable(context, backgroundRes), ContextCompat.getDrawable(context, foregroundRes)};
        return new LayerDrawable(layers);
    }

    /**
     * Forwards unchanged, background first, like the next three.
     */
    public static Drawable createIconDrawable(Context context, int backgroundRes, int foregroundRes) {
        return getLayeredDrawable(context, backgroundRes, foregroundRes);
    }

    public static Drawable createLayeredDrawable(Context context, int backgroundRes, int foregroundRes) {
        return getLayeredDrawable(context, backgroundRes, foregroundRes);
    }

    public static Drawable loadDrawable(Context context, int backgroundRes, int foregroundRes) {
        return getLayeredDrawable(context, backgroundRes, foregroundRes);
    }

    public static Drawable loadIcon(Context context, int backgroundRes, int foregroundRes) {
        return getLayeredDrawable(context, backgroundRes, foregroundRes);
    }

    /** The first drawable is the mark drawn over the second. */
    public static Drawable getCheckedDrawable(Context context, int foregroundRes, int backgroundRes) {
        // Forwarding with the order swapped is what puts the first argument on top; the three
        // methods in this group share that order.
        return getLayeredDrawable(context, backgroundRes, foregroundRes);
    }

    public static Drawable getCombinedDrawable(Context context, int foregroundRes, int backgroundRes) {
        return getLayeredDrawable(context, backgroundRes, foregroundRes);
    }

    public static Drawable getSelectedIconDrawable(Context context, int foregroundRes, int backgroundRes) {
        return getLayeredDrawable(context, backgroundRes, foregroundRes);
    }

    /** The foreground is inset by inset pixels on every side. */
    public static Drawable createLayeredIcon(Context context, int backgroundRes, int foregroundRes, int inset) {
        // The cast holds because getLayeredDrawable builds a LayerDrawable; layer 1 is the
        // foreground, so only it is inset and the background keeps the full bounds.
        LayerDrawable drawable = (LayerDrawable) getLayeredDrawable(context, backgroundRes, foregroundRes);
        drawable.setLayerInset(1, inset, inset, inset, inset);
        return drawable;
    }

    public static Drawable buildBadgedIcon(Context context, int backgroundRes, int foregroundRes, int inset) {
        return createLayeredIcon(context, backgroundRes, foregroundRes, inset);
    }

    // ---- text over a background drawable ----

    /** color 0 draws the text white. */
    public static Drawable getTextDrawable(Context context, int backgroundRes, CharSequence text, int color) {
        // Same two-layer shape as getLayeredDrawable, with the text layer on top.
        Drawable[] layers = {ContextCompat.getDrawable(context, backgroundRes), new TextDrawable(context, text, color)};
        return new LayerDrawable(layers);
    }

    /** The text is shrunk to fit maxWidth pixels. */
    public static Drawable getTextIconDrawable(Context context, int backgroundRes, CharSequence text, int color, float maxWidth) {
        Drawable[] layers = {ContextCompat.getDrawable(context, backgroundRes), new TextDrawable(context, text, color, maxWidth)};
        return new LayerDrawable(layers);
    }

    /**
     * Without maxWidth this is getTextDrawable, not the shrinking variant.
     */
    public static Drawable getTextIconDrawable(Context context, int backgroundRes, CharSequence text, int color) {
        return getTextDrawable(context, backgroundRes, text, color);
    }

    public static Drawable createTextDrawable(Context context, int backgroundRes, CharSequence text, int color) {
        return getTextDrawable(context, backgroundRes, text, color);
    }

    public static Drawable createTextIcon(Context context, int backgroundRes, CharSequence text, int color) {
        return getTextDrawable(context, backgroundRes, text, color);
    }

    public static Drawable createLetterIcon(Context context, int backgroundRes, CharSequence text, int color) {
        return getTextDrawable(context, backgroundRes, text, color);
    }

    public static Drawable buildLetterIcon(Context context, int backgroundRes, CharSequence text, int color) {
        return getTextDrawable(context, backgroundRes, text, color);
    }

    public static Drawable getLetterIconDrawable(Context context, int backgroundRes, CharSequence text, int color) {
        return getTextDrawable(context, backgroundRes, text, color);
    }

    /**
     * These three pass maxWidth through, so their text is fitted; the four-argument aliases above
     * are not.
     */
    public static Drawable createPlatformIcon(Context context, int backgroundRes, CharSequence text, int color, float maxWidth) {
        return getTextIconDrawable(context, backgroundRes, text, color, maxWidth);
    }

    public static Drawable createProfileIcon(Context context, int backgroundRes, CharSequence text, int color, float maxWidth) {
        return getTextIconDrawable(context, backgroundRes, text, color, maxWidth);
    }

    public static Drawable buildIconFromName(Context context, int backgroundRes, CharSequence text, int color, float maxWidth) {
        return getTextIconDrawable(context, backgroundRes, text, color, maxWidth);
    }

    // ---- bitmaps ----

    /** Null in, null out. */
    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        if (bitmap == null) {
            return null;
        }
        // Filtering smooths the scaled result; width and height must be positive, as
        // Bitmap.createScaledBitmap throws otherwise. The aspect ratio is not kept, so a 400x300
        // bitmap at 100x100 comes out squashed.
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    public static Bitmap createScaledBitmap(Bitmap bitmap, int width, int height) {
        return scaleBitmap(bitmap, width, height);
    }

    public static Bitmap resizeBitmap(Bitmap bitmap, int width, int height) {
        return scaleBitmap(bitmap, width, height);
    }

    /** The bitmap scaled to width x height and clipped to the circle (or oval) inside it. */
    public static Bitmap createCircularClip(Bitmap bitmap, int width, int height) {
        // Scaling to the output size first lines the shader's bitmap up with the oval, so the
        // shader neither stretches nor tiles it.
        Bitmap scaled = scaleBitmap(bitmap, width, height);
        if (scaled == null) {
            return null;
        }
        // A new ARGB_8888 bitmap starts fully transparent, so the corners outside the oval stay
        // transparent.
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // CLAMP only matters at the edges; since the bitmap already matches the output, the shader
        // maps it pixel for pixel.
        paint.setShader(new BitmapShader(scaled, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(output).drawOval(0, 0, width, height, paint);
        return output;
    }

    public static Bitmap createIconBitmap(Bitmap bitmap, int width, int height) {
        return createCircularClip(bitmap, width, height);
    }

    /**
     * The picture behind a file or content uri, decoded no larger than needed and scaled to a
     * size x size square; null when it can't be read.
     */
    public static Bitmap loadBitmap(Context context, Uri uri, int size) {
        if (uri == null) {
            return null;
        }
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            // This pass fills only outWidth and outHeight and returns no bitmap, so the full
            // picture is never held in memory just to measure it.
            bounds.inJustDecodeBounds = true;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, bounds);
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            // For a 4000x3000 picture at size 500 this decodes a 1000x750 bitmap, which is then
            // scaled to 500x500, so a non-square picture ends up squashed.
            options.inSampleSize = sampleSize(bounds.outWidth, bounds.outHeight, size);
            // The stream is opened again because the first decode consumed it.
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                // A stream BitmapFactory can't decode gives null, which scaleBitmap returns as is.
                return scaleBitmap(BitmapFactory.decodeStream(in, null, options), size, size);
            }
        } catch (IOException | SecurityException e) {
            return null;
        }
    }

    public static Bitmap decodeBitmap(Context context, Uri uri, int size) {
        return loadBitmap(context, uri, size);
    }

    public static Bitmap loadScaledBitmap(Context context, Uri uri, int size) {
        return loadBitmap(context, uri, size);
    }

    public static Bitmap decodeScaledBitmap(Context context, String path, int size) {
        if (path == null) {
            return null;
        }
        // A plain path is turned into a file uri so it goes through the same content resolver
        // decode.
        return loadBitmap(context, Uri.fromFile(new java.io.File(path)), size);
    }

    public static Bitmap getCircularIconFromUri(Context context, Uri uri, int size) {
        // loadBitmap already returns size x size, so the clip scales to the same size; a null from
        // loading yields null.
        return createCircularClip(loadBitmap(context, uri, size), size, size);
    }

    /** The largest power of two that keeps both sides at least size. */
    static int sampleSize(int width, int height, int size) {
        int sample = 1;
        // Doubles while both halved sides still reach size: 4000x3000 at size 500 tries 2
        // (2000x1500), then 4 (1000x750), then 8 (500x375), which fails on the height, giving 4. A
        // size of 0 or less, a side already below size, or the -1 a failed bounds decode leaves
        // all give 1.
        while (size > 0 && width / (sample * 2) >= size && height / (sample * 2) >= size) {
            sample *= 2;
        }
        return sample;
    }

    // ---- client icons ----

    /** The picture the user chose for the client, else the icon of its device type. */
    public static void loadClientIcon(Context context, ImageView view, ASClient client) {
        if (client.iconBitmap != null) {
            // The stored bitmap is shown as it is, without scaling or clipping.
            view.setImageBitmap(client.iconBitmap);
        } else {
            view.setImageDrawable(DeviceIconUtils.getDeviceIcon(context, client, true));
        }
    }

    public static void setClientIcon(Context context, ImageView view, ASClient client) {
        loadClientIcon(context, view, client);
    }
}
