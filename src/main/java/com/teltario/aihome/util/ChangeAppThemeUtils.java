/*
 * Restyles the main screen's toolbar and home cards to match the value in AiHomeEngine's shared
 * pendingCount field. applyTheme walks the activity's views one by one, treating 2 and 3 as
 * distinct cases, sometimes 4 as well, and every other value as the default. It hands two cards to
 * updateStatusCard and updateSecondaryCard, which also pick the title text from the current
 * device's compatibility and feature checks. The engine singleton is read on every call, so the
 * method must run again after that state changes, and on the main thread, since it touches views.
 */
package com.teltario.aihome.util;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltario.aihome.MainActivity;
import com.teltario.aihome.R;
import com.teltario.aihome.homepage.HomeFragment;
import com.teltario.engine.ASLog;
import com.teltario.engine.AiHomeEngine;

public class ChangeAppThemeUtils
{
    public static void applyTheme(Context context)
    {
        ASLog.d("ChangeAppThemeUtils", "changeTheme");
        // The context must be a MainActivity or the cast throws; a null context passes the cast
        // and is then skipped by the check below.
        MainActivity activity = (MainActivity) context;
        AiHomeEngine engine = AiHomeEngine.getInstance();

        if (activity != null) {
            ImageView iv_logo = activity.findViewById(R.id.iv_main_toolbar_logo);
            // HomeFragment is refreshed only when the toolbar logo is present. It is found by the
            // tag "HomeFragment", which matches the simple-class-name tags that
            // AppUtil.showFragment uses.
            if (iv_logo != null) {
                HomeFragment homeFragment = (HomeFragment) activity.getSupportFragmentManager().findFragmentByTag("HomeFragment");
                if (homeFragment != null) {
                    homeFragment.refreshAppTheme();
                }
            }

            // The toolbar container must exist in the current layout, since it is used without a
            // null check.
            LinearLayout linearLayout = activity.findViewById(R.id.container_main_toolbar);
            int mode = engine.pendingCount;
            // 2 selects one background, 3 and 4 remove it, and any other value, 0 included, gets
            // the default background.
            if (mode == 2) {
                linearLayout.setBackgroundResource(2131232054);
            } else if (mode == 3) {
                linearLayout.setBackgroundResource(0);
            } else if (mode == 4) {
                linearLayout.setBackgroundResource(0);
            } else {
                linearLayout.setBackgroundResource(2131232053);
            }

            ViewGroup wan_btn_ViewGroup = activity.findViewById(R.id.btn_home_wan_toggle);
            if (wan_btn_ViewGroup != null) {

                mode = engine.pendingCount;
                // Here 4 is not a separate case and gets the default icon, as on the next two
                // cards.
                if (mode == 2) {
                    ((ImageView) wan_btn_ViewGroup.findViewById(R.id.iv_home_item_icon)).setImageResource(2131233314);
                } else if (mode == 3) {
                    ((ImageView) wan_btn_ViewGroup.findViewById(R.id.iv_home_item_icon)).setImageResource(2131233315);
                } else {
                    ((ImageView) wan_btn_ViewGroup.findViewById(R.id.iv_home_item_icon)).setImageResource(2131233313);
                }
            }


            ViewGroup wifi_btn_Viewgroup = activity.findViewById(R.id.btn_home_wifi);
            if (wifi_btn_Viewgroup != null) {

                TextView textView = wifi_btn_Viewgroup.findViewById(R.id.tv_home_item_status);

                // Both the icon and the status label's background tint follow the mode; 3 and the
                // default share one tint color, so only 2 changes it.
                mode = engine.pendingCount;
                if (mode == 2) {
                    ((ImageView) wifi_btn_Viewgroup.findViewById(R.id.iv_home_item_icon)).setImageResource(2131233305);
                    textView.getBackground().setColorFilter(context.getResources().getColor(2131099713),
                            PorterDuff.Mode.SRC_ATOP);
                } else if (mode == 3) {
                    ((ImageView) wifi_btn_Viewgroup.findViewById(R.id.iv_home_item_icon)).setImageResource(2131233306);
                    textView.getBackground().setColorFilter(context.getResources().getColor(2131099792),
                            PorterDuff.Mode.SRC_ATOP);
                } else {
                    ((ImageView) wifi_btn_Viewgroup.findViewById(R.id.iv_home_item_icon)).setImageResource(2131233304);
                    textView.getBackground().setColorFilter(context.getResources().getColor(2131099792),
                            PorterDuff.Mode.SRC_ATOP);
                }
            }

            ViewGroup usbDevice_btn_Viewgroup = activity.findViewById(R.id.btn_home_usb_device);
            if (usbDevice_btn_Viewgroup != null) {

                mode = engine.pendingCount;
                if (mode == 2) {
                    ((ImageView) usbDevice_btn_Viewgroup.findViewById(R.id.iv_home_item_icon)).setImageResource(2131233320);
                } else if (mode == 3) {
                    ((ImageView) usbDevice_btn_Viewgroup.findViewById(R.id.iv_home_item_icon)).setImageResource(2131233321);
                } else {
                    ((ImageView) usbDevice_btn_Viewgroup.findViewById(R.id.iv_home_item_icon)).setImageResource(2131233319);
                }
            }

            ViewGroup deviceStatus_btn_ViewGroup = activity.findViewById(R.id.btn_home_device_status);
            // Both helpers return early when their card is absent from the layout, so no null
            // check is needed here.
            updateStatusCard(context, deviceStatus_btn_ViewGroup);

            ViewGroup firmware_btn_ViewGroup = activity.findViewById(R.id.btn_home_firmware);
            updateSecondaryCard(context, firmware_btn_ViewGroup);

            ImageView dropList_ic = activity.findViewById(R.id.iv_home_network_devices_expand_btn);
            if (dropList_ic != null) {

                mode = engine.pendingCount;
                // As with the toolbar background, 3 and 4 clear the expand icon, while 2 and all
                // other values show one.
                if (mode == 2) {
                    dropList_ic.setImageResource(2131232104);
                } else if (mode == 3){
                    dropList_ic.setImageResource(0);
                } else if (mode == 4) {
                    dropList_ic.setImageResource(0);
                } else {
                    dropList_ic.setImageResource(2131232103);
                }
            }
        }
    }

    /**
     * Sets the status card's title, its icon and, in one layout, its label tint, choosing among
     * three layouts. The feature-support check is tested first, so a device that passes both
     * checks gets the first layout. A null context or card makes this a no-op.
     */
    public static void updateStatusCard(Context context, ViewGroup viewGroup)
    {
        if (context == null || viewGroup == null) return;
        AiHomeEngine engine = AiHomeEngine.getInstance();

        boolean isOldPlatform = DeviceListUtils.isDeviceCompatible(engine.currentDevice);
        boolean isFeatureSupported = FeatureSupportUtils.isDeviceSupported(engine.currentDevice);

        if (isFeatureSupported) {
            ((TextView) viewGroup.findViewById(R.id.tv_home_item_title)).setText(2132020731);

            ImageView imageView = viewGroup.findViewById(R.id.iv_home_item_icon);
            // Only this branch clears the icon's color filter; the other two leave any existing
            // filter in place.
            imageView.clearColorFilter();

            int mode = engine.pendingCount;
            if (mode == 2) {
                imageView.setImageResource(2131233299);
            } else if (mode == 3) {
                imageView.setImageResource(2131233300);
            } else {
                imageView.setImageResource(2131233298);
            }

        } else if (isOldPlatform) {
            ((TextView) viewGroup.findViewById(R.id.tv_home_item_title)).setText(2132018355);

            int mode = engine.pendingCount;
            if (mode == 2) {
                ((ImageView) viewGroup.findViewById(R.id.iv_home_item_icon)).setImageResource(2131233302);
            } else if (mode == 3) {
                ((ImageView) viewGroup.findViewById(R.id.iv_home_item_icon)).setImageResource(2131233303);
            } else {
                ((ImageView) viewGroup.findViewById(R.id.iv_home_item_icon)).setImageResource(2131233301);
            }

        } else {
            ((TextView) viewGroup.findViewById(R.id.tv_home_item_title)).setText(2132020736);

            // Only this fallback branch tints the status label background, with 2 using a
            // different color from 3 and the default.
            TextView textView = viewGroup.findViewById(R.id.tv_home_item_status);

            int mode = engine.pendingCount;
            if (mode == 2) {
                ((ImageView) viewGroup.findViewById(R.id.iv_home_item_icon)).setImageResource(2131233317);
                textView.getBackground().setColorFilter(context.getResources().getColor(2131099713),
                        PorterDuff.Mode.SRC_ATOP);
            } else if (mode == 3) {
                ((ImageView) viewGroup.findViewById(R.id.iv_home_item_icon)).setImageResource(2131233318);
                textView.getBackground().setColorFilter(context.getResources().getColor(2131099792),
                        PorterDuff.Mode.SRC_ATOP);
            } else {
                ((ImageView) viewGroup.findViewById(R.id.iv_home_item_icon)).setImageResource(2131233316);
                textView.getBackground().setColorFilter(context.getResources().getColor(2131099792),
                        PorterDuff.Mode.SRC_ATOP);
            }
        }
    }

    /**
     * Follows the same pattern as updateStatusCard with two layouts, chosen only by
     * isDeviceCompatible; the label tint and icon filter are left untouched.
     */
    public static void updateSecondaryCard(Context context, ViewGroup viewGroup)
    {
        if (context == null || viewGroup == null) return;
        AiHomeEngine engine = AiHomeEngine.getInstance();

        boolean isOldPlatform = DeviceListUtils.isDeviceCompatible(engine.currentDevice);
        if (isOldPlatform) {
            ((TextView) viewGroup.findViewById(R.id.tv_home_item_title)).setText(2132020468);

            // Icons follow the mode as elsewhere: 2 and 3 each get their own image, while 4 and
            // all other values get the default.
            int mode = engine.pendingCount;
            if (mode == 2) {
                ((ImageView) viewGroup.findViewById(R.id.iv_home_item_icon)).setImageResource(2131233311);
            } else if (mode == 3) {
                ((ImageView) viewGroup.findViewById(R.id.iv_home_item_icon)).setImageResource(2131233312);
            } else {
                ((ImageView) viewGroup.findViewById(R.id.iv_home_item_icon)).setImageResource(2131233310);
            }
        } else {
            ((TextView) viewGroup.findViewById(R.id.tv_home_item_title)).setText(2132020733);

            int mode = engine.pendingCount;
            if (mode == 2) {
                ((ImageView) viewGroup.findViewById(R.id.iv_home_item_icon)).setImageResource(2131233308);
            } else if (mode == 3) {
                ((ImageView) viewGroup.findViewById(R.id.iv_home_item_icon)).setImageResource(2131233309);
            } else {
                ((ImageView) viewGroup.findViewById(R.id.iv_home_item_icon)).setImageResource(2131233307);
            }
        }
    }
}
