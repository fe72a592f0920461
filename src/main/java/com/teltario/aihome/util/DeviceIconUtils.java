/*
 * Turns a client's numeric model code into a platform and product pair, and then into an icon:
 * either a single drawable or a two-layer stack of a background with a glyph on top. It can also
 * paint a letter on a filled circle as a bitmap. getDeviceIcon is the entry path: it parses the
 * model, calls mapDeviceType, may override the platform from the client's ip and vendor, and hands
 * the pair to getDeviceDrawable or getLayeredIcon. composeLayeredIcon uses the same glyph table as
 * getLayeredIcon but draws it over a background the caller supplies. The only field is the static
 * deviceOrder table, and no method keeps state between calls.
 */
package com.teltario.aihome.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

import com.teltario.engine.ASClient;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Static helpers only; each method works from its arguments alone, and callers chain them as
 * mapDeviceType first, then one of the drawable builders.
 */
public class DeviceIconUtils {

    /**
     * Thirty-four distinct type codes. They are exactly the codes that mapDeviceType handles with
     * an explicit case, so any other code, such as 12 or 25, maps to the {0, 0} fallback. The
     * array is public and mutable, so a caller that edits it changes it for every other reader.
     */
    public static int[] deviceOrder =
            {
            0x2,
            0x3,
            0x5,
            0x18,
            0x1c,
            0x1d,
            0x9,
            0x14,
            0x1f,
            0x6,
            0xa,
            0xb,
            0xe,
            0x15,
            0x20,
            0x23,
            0x13,
            0x1,
            0xd,
            0x1e,
            0x16,
            0x7,
            0x8,
            0xf,
            0x11,
            0x10,
            0x24,
            0x4,
            0x12,
            0x17,
            0x1a,
            0x1b,
            0x21,
            0x22
    };

    /**
     * Builds the icon for one client. When the model is not a number, it falls back to type 0,
     * which mapDeviceType turns into {0, 0} and the builders turn into the default platform's
     * default icon. layeredIcon picks the two-layer variant over the single drawable.
     */
    public static Drawable getDeviceIcon(Context context, ASClient client, boolean layeredIcon){
        Drawable drawable;
        int type = 0;
        try {

            // client.model must hold a decimal integer; text such as "6a" or an empty string
            // throws NumberFormatException, which is caught below.
            type = Integer.parseInt(client.model);

        }catch (NumberFormatException e){
            // The exception is only logged, and type keeps its initial 0, so a bad model never
            // stops icon creation.
            e.printStackTrace();
        }
        // For example, model "6" gives {3, 2}, and model "16" gives {6, 14}.
        int[] result = mapDeviceType(type);
        int platform = result[0], product = result[1];

        // The platform from the type table is overridden only when the client's alias is the empty
        // string; with any alias set, the mapped platform stands as is. The product is never
        // overridden here.
        if (client.alias.equals("")) {
            // The test is a substring match on the ip field, so it is case sensitive.
            if (client.ip.contains("android"))
                platform = 2;
            // These checks run in order with no else, so a later match wins. A client whose ip
            // contains "android" and whose vendor also matches this check ends with platform 3,
            // not 2.
            if (client.vendor.equalsIgnoreCase("Apple"))
                platform = 3;
            // Vendor strings are compared ignoring case, so differently cased spellings of the
            // same vendor select the same platform.
            if (client.vendor.equalsIgnoreCase("ASUS"))
                platform = 1;
        }

        // Both builders take the same platform and product and return a drawable owned by the
        // caller.
        if(layeredIcon) {
            drawable = getLayeredIcon(context, platform, product);
        }else {
            drawable =  getDeviceDrawable(context, platform, product);
        }


        return drawable;
    }

    /**
     * Returns a single drawable chosen first by platform and then by product. Any pair without an
     * exact case gets that platform's default resource, so the result is never null for any pair
     * of values.
     */
    public static Drawable getDeviceDrawable(Context context, int platformType, int productType){
        context.getResources().getDrawable(2131232818);
        Drawable drawable;
        // Platform 0 and any value outside 1 to 6 take the default branch below.
        switch (platformType){
            case 1:
                switch (productType){
                    case 2:
                        drawable = context.getResources().getDrawable(2131232529);
                        break;
                    case 3:
                        drawable = context.getResources().getDrawable(2131232533);
                        break;
                    case 4:
                        drawable = context.getResources().getDrawable(2131232531);
                        break;
                    case 7:
                        drawable = context.getResources().getDrawable(2131232535);
                        break;
                    case 8:
                        drawable = context.getResources().getDrawable(2131232738);
                        break;
                    case 9:
                        drawable = context.getResources().getDrawable(2131232611);
                        break;
                    default:
                        drawable = context.getResources().getDrawable(2131232528);
                        break;
                }
                break;
            case 2:
                switch (productType){
                    case 3:
                        drawable = context.getResources().getDrawable(2131232508);
                        break;
                    case 4:
                        drawable = context.getResources().getDrawable(2131232506);
                        break;
                    default:
                        drawable = context.getResources().getDrawable(2131232505);
                        break;
                }
                break;
            case 3:
                switch (productType){
                    case 1:
                        drawable = context.getResources().getDrawable(2131232517);
                        break;
                    case 2:
                        drawable = context.getResources().getDrawable(2131232523);
                        break;
                    case 3:
                        drawable = context.getResources().getDrawable(2131232521);
                        break;
                    case 4:
                        drawable = context.getResources().getDrawable(2131232519);
                        break;
                    case 5:
                        drawable = context.getResources().getDrawable(2131232526);
                        break;
                    default:
                        drawable = context.getResources().getDrawable(2131232516);
                        break;
                }
                break;
            case 4:
                switch (productType){
                    case 1:
                        drawable = context.getResources().getDrawable(2131232830);
                        break;
                    case 2:
                        drawable = context.getResources().getDrawable(2131232828);
                        break;
                    case 3:
                        drawable = context.getResources().getDrawable(2131232832);
                        break;
                    default:
                        drawable = context.getResources().getDrawable(2131232827);
                        break;
                }
                break;
            case 5:
                switch (productType){
                    case 1:
                        drawable = context.getResources().getDrawable(2131232616);
                        break;
                    default:
                        drawable = context.getResources().getDrawable(2131232615);
                        break;
                }
                break;
            case 6:
                switch (productType){
                    // mapDeviceType produces platform 6 with product 14 or product 6; product 6
                    // has no case here and gets this platform's default.
                    case 14:
                        drawable = context.getResources().getDrawable(2131232580);
                        break;
                    default:
                        drawable = context.getResources().getDrawable(2131232578);
                        break;
                }
                break;
            default:
                // This inner table also serves unknown platforms, so product 10, 11 or 12 from the
                // type table resolve here. Product 1 and any unmatched product load the same
                // resource.
                switch (productType){
                    case 1:
                        drawable = context.getResources().getDrawable(2131232818);
                        break;
                    case 3:
                        drawable = context.getResources().getDrawable(2131232816);
                        break;
                    case 5:
                        drawable = context.getResources().getDrawable(2131232760);
                        break;
                    case 8:
                        drawable = context.getResources().getDrawable(2131232737);
                        break;
                    case 14:
                        drawable = context.getResources().getDrawable(2131232820);
                        break;
                    case 10:
                        drawable = context.getResources().getDrawable(2131232664);
                        break;
                    case 11:
                        drawable = context.getResources().getDrawable(2131232678);
                        break;
                    case 12:
                        drawable = context.getResources().getDrawable(2131232745);
                        break;
                    default:
                        drawable = context.getResources().getDrawable(2131232818);
                        break;
                }
                break;
        }
        return drawable;
    }

    /**
     * Stacks two drawables: index 0 is a per-platform background and index 1 is the product glyph,
     * which LayerDrawable draws last and so on top. The platform and product fallbacks follow
     * getDeviceDrawable's, but the glyph resources differ from the single-icon ones.
     */
    public static Drawable getLayeredIcon(Context context, int platformType, int productType){

        Drawable[] layers = new Drawable[2];
        // Every branch fills both slots, so the LayerDrawable never gets a null layer from this
        // method.
        switch (platformType){
            case 1:
                // The background depends only on the platform, so all products of one platform
                // share it.
                layers[0] = context.getResources().getDrawable(2131232543);
                switch (productType) {
                    case 2:
                        layers[1] = context.getResources().getDrawable(2131232530);
                        break;
                    case 3:
                        layers[1] = context.getResources().getDrawable(2131232534);
                        break;
                    case 4:
                        layers[1] = context.getResources().getDrawable(2131232532);
                        break;
                    case 7:
                        layers[1] = context.getResources().getDrawable(2131232536);
                        break;
                    case 8:
                        layers[1] = context.getResources().getDrawable(2131232738);
                        break;
                    case 9:
                        layers[1] = context.getResources().getDrawable(2131232612);
                        break;
                    default:
                        layers[1] = context.getResources().getDrawable(2131232537);
                        break;
                }
                break;
            case 2:
                layers[0] = context.getResources().getDrawable(2131232544);
                switch (productType) {
                    case 3:
                        layers[1] = context.getResources().getDrawable(2131232509);
                        break;
                    case 4:
                        layers[1] = context.getResources().getDrawable(2131232507);
                        break;
                    default:
                        layers[1] = context.getResources().getDrawable(2131232510);
                        break;
                }
                break;
            case 3:
                layers[0] = context.getResources().getDrawable(2131232549);
                switch (productType){
                    case 1:
                        layers[1] = context.getResources().getDrawable(2131232518);
                        break;
                    case 2:
                        layers[1] = context.getResources().getDrawable(2131232524);
                        break;
                    case 3:
                        layers[1] = context.getResources().getDrawable(2131232522);
                        break;
                    case 4:
                        layers[1] = context.getResources().getDrawable(2131232520);
                        break;
                    case 5:
                        layers[1] = context.getResources().getDrawable(2131232527);
                        break;
                    default:
                        layers[1] = context.getResources().getDrawable(2131232525);
                        break;
                }
                break;
            case 4:
                layers[0] = context.getResources().getDrawable(2131232546);
                switch (productType){
                    case 1:
                        layers[1] = context.getResources().getDrawable(2131232831);
                        break;
                    case 2:
                        layers[1] = context.getResources().getDrawable(2131232829);
                        break;
                    case 3:
                        layers[1] = context.getResources().getDrawable(2131232833);
                        break;
                    default:
                        layers[1] = context.getResources().getDrawable(2131232834);
                        break;
                }
                break;
            case 5:
                layers[0] = context.getResources().getDrawable(2131232547);
                switch (productType){
                    case 1:
                        layers[1] = context.getResources().getDrawable(2131232617);
                        break;
                    default:
                        layers[1] = context.getResources().getDrawable(2131232618);
                        break;
                }
                break;
            case 6:
                layers[0] = context.getResources().getDrawable(2131232548);
                switch (productType){
                    case 14:
                        layers[1] = context.getResources().getDrawable(2131232581);
                        break;
                    default:
                        layers[1] = context.getResources().getDrawable(2131232579);
                        break;
                }
                break;
            default:
                layers[0] = context.getResources().getDrawable(2131232545);
                switch (productType){
                    case 1:
                        layers[1] = context.getResources().getDrawable(2131232819);
                        break;
                    case 3:
                        layers[1] = context.getResources().getDrawable(2131232817);
                        break;
                    case 5:
                        layers[1] = context.getResources().getDrawable(2131232761);
                        break;
                    case 8:
                        layers[1] = context.getResources().getDrawable(2131232738);
                        break;
                    case 14:
                        layers[1] = context.getResources().getDrawable(2131232821);
                        break;
                    case 10:
                        layers[1] = context.getResources().getDrawable(2131232665);
                        break;
                    case 11:
                        layers[1] = context.getResources().getDrawable(2131232679);
                        break;
                    case 12:
                        layers[1] = context.getResources().getDrawable(2131232746);
                        break;
                    default:
                        layers[1] = context.getResources().getDrawable(2131232819);
                        break;
                }
                break;
        }

        // LayerDrawable wraps the array; the two loaded drawables are not used anywhere else by
        // this method.
        LayerDrawable layeredDrawable = new LayerDrawable(layers);
        // Zero insets on both layers make the background and the glyph both fill the full bounds
        // the drawable is given, so the glyph is not offset or shrunk.
        layeredDrawable.setLayerInset(0, 0, 0, 0,0);
        layeredDrawable.setLayerInset(1, 0, 0, 0,0);
        return layeredDrawable;
    }

    /**
     * Same glyph selection as getLayeredIcon, case by case, but the caller provides the
     * background. An edit to one glyph table changes only the method it is in.
     */
    public static Drawable composeLayeredIcon(Context context, Drawable background, int platformType, int productType){

        Drawable[] layers = new Drawable[2];
        // The background is placed as given; if it is null, the LayerDrawable is built with a null
        // first layer.
        layers[0] = background;

        // Only slot 1 is chosen here; unknown platforms and products fall to the same defaults as
        // in getLayeredIcon.
        switch (platformType){
            case 1:
                switch (productType) {
                    case 2:
                        layers[1] = context.getResources().getDrawable(2131232530);
                        break;
                    case 3:
                        layers[1] = context.getResources().getDrawable(2131232534);
                        break;
                    case 4:
                        layers[1] = context.getResources().getDrawable(2131232532);
                        break;
                    case 7:
                        layers[1] = context.getResources().getDrawable(2131232536);
                        break;
                    case 8:
                        layers[1] = context.getResources().getDrawable(2131232738);
                        break;
                    case 9:
                        layers[1] = context.getResources().getDrawable(2131232612);
                        break;
                    default:
                        layers[1] = context.getResources().getDrawable(2131232537);
                        break;
                }
                break;
            case 2:
                switch (productType) {
                    case 3:
                        layers[1] = context.getResources().getDrawable(2131232509);
                        break;
                    case 4:
                        layers[1] = context.getResources().getDrawable(2131232507);
                        break;
                    default:
                        layers[1] = context.getResources().getDrawable(2131232510);
                        break;
                }
                break;
            case 3:
                switch (productType){
                    case 1:
                        layers[1] = context.getResources().getDrawable(2131232518);
                        break;
                    case 2:
                        layers[1] = context.getResources().getDrawable(2131232524);
                        break;
                    case 3:
                        layers[1] = context.getResources().getDrawable(2131232522);
                        break;
                    case 4:
                        layers[1] = context.getResources().getDrawable(2131232520);
                        break;
                    case 5:
                        layers[1] = context.getResources().getDrawable(2131232527);
                        break;
                    default:
                        layers[1] = context.getResources().getDrawable(2131232525);
                        break;
                }
                break;
            case 4:
                switch (productType){
                    case 1:
                        layers[1] = context.getResources().getDrawable(2131232831);
                        break;
                    case 2:
                        layers[1] = context.getResources().getDrawable(2131232829);
                        break;
                    case 3:
                        layers[1] = context.getResources().getDrawable(2131232833);
                        break;
                    default:
                        layers[1] = context.getResources().getDrawable(2131232834);
                        break;
                }
                break;
            case 5:
                switch (productType){
                    case 1:
                        layers[1] = context.getResources().getDrawable(2131232617);
                        break;
                    default:
                        layers[1] = context.getResources().getDrawable(2131232618);
                        break;
                }
                break;
            case 6:
                switch (productType){
                    case 14:
                        layers[1] = context.getResources().getDrawable(2131232581);
                        break;
                    default:
                        layers[1] = context.getResources().getDrawable(2131232579);
                        break;
                }
                break;
            default:
                switch (productType){
                    case 1:
                        layers[1] = context.getResources().getDrawable(2131232819);
                        break;
                    case 3:
                        layers[1] = context.getResources().getDrawable(2131232817);
                        break;
                    case 5:
                        layers[1] = context.getResources().getDrawable(2131232761);
                        break;
                    case 8:
                        layers[1] = context.getResources().getDrawable(2131232738);
                        break;
                    case 14:
                        layers[1] = context.getResources().getDrawable(2131232821);
                        break;
                    case 10:
                        layers[1] = context.getResources().getDrawable(2131232665);
                        break;
                    case 11:
                        layers[1] = context.getResources().getDrawable(2131232679);
                        break;
                    case 12:
                        layers[1] = context.getResources().getDrawable(2131232746);
                        break;
                    default:
                        layers[1] = context.getResources().getDrawable(2131232819);
                        break;
                }
                break;
        }

        LayerDrawable layeredDrawable = new LayerDrawable(layers);
        layeredDrawable.setLayerInset(0, 0, 0, 0,0);
        layeredDrawable.setLayerInset(1, 0, 0, 0,0);
        return layeredDrawable;
    }

    // Returns {platformType, productType} for a client's numeric device type.
    public static int[] mapDeviceType(int type) {
        // Both outputs are set in every branch, including the default, so the returned pair is
        // always complete.
        int platformType, productType;
        switch (type) {
            // Several type codes share one pair, so they show the same icon. Codes 1, 13 and 30
            // all give {4, 0}.
            case 1:
            case 13:
            case 30:
                platformType = 4;
                productType = 0;
                break;
            case 2:
            case 3:
                platformType = 1;
                productType = 7;
                break;
            case 4:
                // Platform 0 has no case in the drawable builders, so it always reaches their
                // default branch; product 10 then picks its own entry there.
                platformType = 0;
                productType = 10;
                break;
            case 5:
                platformType = 1;
                productType = 9;
                break;
            case 6:
                platformType = 3;
                productType = 2;
                break;
            case 7:
            case 8:
            case 15:
            case 17:
                // Product 6 has no explicit case under platform 6 in any builder, so these four
                // codes show platform 6's default glyph.
                platformType = 6;
                productType = 6;
                break;
            case 9:
                platformType = 2;
                productType = 3;
                break;
            case 10:
                platformType = 3;
                productType = 3;
                break;
            case 11:
                platformType = 3;
                productType = 5;
                break;
            case 14:
                platformType = 3;
                productType = 1;
                break;
            case 16:
            case 36:
                platformType = 6;
                productType = 14;
                break;
            case 18:
                platformType = 0;
                productType = 11;
                break;
            case 19:
                platformType = 4;
                productType = 3;
                break;
            case 20:
                platformType = 2;
                productType = 4;
                break;
            case 21:
                platformType = 3;
                productType = 4;
                break;
            case 22:
                platformType = 5;
                productType = 0;
                break;
            case 23:
                platformType = 0;
                productType = 5;
                break;
            case 24:
                platformType = 1;
                productType = 8;
                break;
            case 26:
                platformType = 0;
                productType = 12;
                break;
            case 27:
                platformType = 0;
                productType = 14;
                break;
            case 28:
                platformType = 1;
                productType = 3;
                break;
            case 29:
                platformType = 1;
                productType = 4;
                break;
            case 31:
                platformType = 2;
                productType = 0;
                break;
            case 32:
                platformType = 3;
                productType = 0;
                break;
            case 33:
                platformType = 0;
                productType = 3;
                break;
            case 34:
                platformType = 0;
                productType = 1;
                break;
            case 35:
                platformType = 4;
                productType = 2;
                break;
            // Type 0 (an unparseable model), 12, 25 and any code above 36 or below 1 land here,
            // which the builders render as the default platform's default icon.
            default:
                platformType = 0;
                productType = 0;
                break;

        }

        // Index 0 is the platform and index 1 the product, in the order getDeviceIcon reads them.
        return new int[]{platformType, productType};
    }

    /**
     * Returns a new size by size bitmap with a filled circle in solid_color and the upper-cased
     * symbol centered on it in letter_color at text_size. symbol must not be null.
     */
    public static Bitmap createLetterIcon(Context context, String symbol, int size, int solid_color, int letter_color, float text_size){
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inScaled = false;
        opts.inPreferredConfig = Bitmap.Config.ARGB_8888;

        // ARGB_8888 keeps an alpha channel, so the corners outside the circle stay transparent.
        Bitmap outputBitmap=Bitmap.createBitmap(size, size, opts.inPreferredConfig);

        Canvas canvas=new Canvas(outputBitmap);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(solid_color);
        // The center and radius use integer division, so an odd size such as 101 gives center 50
        // and radius 50, which leaves the last row and column empty.
        canvas.drawCircle(size/2, size/2, size/2, paint);

        paint.setColor(letter_color);
        paint.setTextSize(text_size);
        // toUpperCase() uses the default locale, so the same symbol can draw differently under
        // different device locales.
        symbol = symbol.toUpperCase();

        Rect bounds = new Rect();
        // For a new Canvas on a bitmap, the clip is the whole bitmap, so this reads the drawing
        // area as 0, 0, size, size.
        canvas.getClipBounds(bounds);
        int cHeight = bounds.height();
        // Both sizes are copied before the next call because bounds is reused and will be
        // overwritten with the text bounds.
        int cWidth = bounds.width();
        paint.setTextAlign(Paint.Align.LEFT);
        // Text bounds are measured relative to the baseline at the origin, so top is negative and
        // left can be non-zero for letters with side bearing.
        paint.getTextBounds(symbol, 0, symbol.length(), bounds);
        // Subtracting bounds.left cancels the glyph's side bearing. With size 100, width 40 and
        // left 2, x = 50 - 20 - 2 = 28.
        float x = cWidth / 2f - bounds.width() / 2f - bounds.left;
        // y is the baseline, not the top: with size 100, height 30 and bottom 0, y = 50 + 15 - 0 =
        // 65, which puts the ink from 35 to 65, centered on 50.
        float y = cHeight / 2f + bounds.height() / 2f - bounds.bottom;
        canvas.drawText(symbol, x, y, paint);

        return outputBitmap;
    }

    /**
     * Marker annotation with no elements; SOURCE retention means the compiler drops it, so
     * reflection at runtime cannot see it.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Product {}

    /**
     * Also source-only and without elements, so it adds no checks at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Platform {}
}
