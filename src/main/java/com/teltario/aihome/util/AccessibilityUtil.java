/*
 * Produces spoken announcements and content descriptions for views from string resources. The two
 * range announcers check the position with isInRange, fill a template through formatAnnouncement
 * and speak it. The description setters join a title and a status or suffix string with a newline.
 * setButtonClassName makes accessibility services report a view as a Button.
 */
package com.teltario.aihome.util;

import android.content.Context;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Button;

public class AccessibilityUtil
{
    public static void announceRangeNormal(View view, String prefix, int current, int total)
    {
        // Nothing is spoken unless 1 <= current <= total: 3 of 5 is announced, while 0 of 5, 6 of
        // 5 or any position out of a total of 0 is dropped.
        if (!isInRange(view, current, total)) {
            return;
        }

        String text = formatAnnouncement(view.getContext(), 2132018471, prefix, current, total);
        view.announceForAccessibility(text);
    }

    public static void announceRangeWarning(View view, String prefix, int current, int total)
    {
        if (!isInRange(view, current, total)) {
            return;
        }

        // Same flow as announceRangeNormal; only the template resource differs.
        String text = formatAnnouncement(view.getContext(), 2132018472, prefix, current, total);
        view.announceForAccessibility(text);
    }

    private static String formatAnnouncement(Context context, int resId, String prefix, int current, int total)
    {
        // Placeholders are replaced literally, not through String.format: every %1$@, %2$@ and
        // %3$@ becomes prefix, current and total. A placeholder missing from the template drops
        // that value, and a null prefix makes replace throw.
        String message = context.getString(resId);
        message = message.replace("%1$@", prefix);
        message = message.replace("%2$@", String.valueOf(current));
        message = message.replace("%3$@", String.valueOf(total));

        return message;
    }

    private static boolean isInRange(View view, int current, int total)
    {
        if (view == null) {
            return false;
        }

        if (total <= 0) {
            return false;
        }

        return (current >= 1 && current <= total);
    }
    
    public static void setToggleDescription(View view, boolean isActivated)
    {
        // The view must be non-null here and in the setters below, since only the announcers and
        // setButtonClassName check it.
        Context context = view.getContext();
        String activate = isActivated ? context.getString(2132018466) : context.getString(2132018463);
        view.setContentDescription(activate);
    }

    public static void setDescriptionWithSuffix(View view, int titleResId, boolean isButton)
    {
        Context context = view.getContext();
        String title = context.getString(titleResId);
        String suffix = isButton ? context.getString(2132018473) : context.getString(2132018477);
        view.setContentDescription(title + "\n" + suffix);
    }

    public static void appendSuffixDescription(View view, String title, boolean isButton)
    {
        Context context = view.getContext();
        String description = title;
        // Without isButton the description is the title alone, unlike setDescriptionWithSuffix,
        // which always adds one of two suffixes.
        if (isButton) {
            description += "\n" + context.getString(2132018473);
        }
        view.setContentDescription(description);
    }

    public static void setDescriptionWithStatus(View view, String title, boolean isGranted)
    {
        Context context = view.getContext();
        String status = isGranted ? context.getString(2132018462) : context.getString(2132018476);
        view.setContentDescription(title + "\n" + status);
    }

    public static void setButtonClassName(View view)
    {
        if (view == null) {
            return;
        }
        // Replaces any delegate already set on the view; calling super first keeps the default
        // node info and overrides only its class name.
        view.setAccessibilityDelegate(new View.AccessibilityDelegate()
        {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info)
            {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.setClassName(Button.class.getName());
            }
        });
    }
}
