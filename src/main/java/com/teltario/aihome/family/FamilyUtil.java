/*
 * Static helpers for the family and parental-control screens. They read the engine's current
 * device and its client groups, and compare settings across a group's clients to tell whether the
 * group is uniform. They also turn client schedule strings into day summaries and status texts,
 * and map group codes "1" to "7" to internal type numbers that choose names, colors and icons.
 * Static fields at the end hold shared mutable state: resetState clears it, and buildDnsRuleJson
 * reads currentMode and dnsClients, so those must be set before that call. Most methods read
 * AiHomeEngine.getInstance().currentDevice, so a current device must be set.
 */
package com.teltario.aihome.family;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.teltario.aihome.dialog.FamilyMembersScheduleEditDialog;
import com.teltario.aihome.settings.DayNameGetter;
import com.teltario.aihome.util.DeviceListUtils;
import com.teltario.aihome.util.FileUtils;
import com.teltario.aihome.util.ImageUtils;
import com.teltario.engine.ASClient;
import com.teltario.engine.ASClientGroup;
import com.teltario.engine.ASDevice;
import com.teltario.engine.AiHomeEngine;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FamilyUtil {
    public static boolean isContentArkSupported(ASDevice device) {
        return device.contentArkSupported;
    }

    /**
     * On content-ark devices this delegates to hasMixedOwnerFields. Otherwise each client is
     * applied to its own fresh ContentBlock of the group's type, and each result is compared index
     * by index with the first client's result on the enabled flag. For example, [true,false]
     * against [true,true] differs at index 1 and returns true. The first client's list must be at
     * least as long as each later one.
     */
    public static boolean hasMixedSchedules(ASClientGroup clientGroup, Context applicationContext) {
        ASDevice currentDevice = AiHomeEngine.getInstance().currentDevice;
        if (currentDevice.contentArkSupported) {
            return FamilyUtil.hasMixedOwnerFields(clientGroup);
        }
        ContentBlock contentBlock = new ContentBlock(applicationContext, FamilyUtil.typeFromCode(clientGroup.groupId));
        List<ContentBlock.ContentBlockCheckInfo> checkInfos = contentBlock.applyClient(clientGroup.items.get(0));
        for (int clientIndex = 1; clientIndex < clientGroup.items.size(); ++clientIndex) {
            contentBlock = new ContentBlock(applicationContext, FamilyUtil.typeFromCode(clientGroup.groupId));
            List<ContentBlock.ContentBlockCheckInfo> applyClient = contentBlock.applyClient(clientGroup.items.get(clientIndex));
            for (int infoIndex = 0; infoIndex < applyClient.size(); ++infoIndex) {
                if (applyClient.get(infoIndex).enabled != checkInfos.get(infoIndex).enabled) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * On content-ark devices this delegates to needsCustomSchedule. Otherwise it compares the
     * check infos of an unapplied ContentBlock with those of a second block after applying only
     * the first client. Any enabled flag that differs means the first client's settings depart
     * from the type's starting state.
     */
    public static boolean hasScheduleDifference(ASClientGroup clientGroup, Context applicationContext) {
        ASDevice currentDevice = AiHomeEngine.getInstance().currentDevice;
        if (currentDevice.contentArkSupported) {
            return FamilyUtil.needsCustomSchedule(clientGroup);
        }
        ContentBlock contentBlock = new ContentBlock(applicationContext, FamilyUtil.typeFromCode(clientGroup.groupId));
        List<ContentBlock.ContentBlockCheckInfo> checkInfos = contentBlock.getCheckInfos();
        // A separate block is built for the applied state, so the two compared lists come from
        // different ContentBlock objects.
        contentBlock = new ContentBlock(applicationContext, FamilyUtil.typeFromCode(clientGroup.groupId));
        List<ContentBlock.ContentBlockCheckInfo> applyClient = contentBlock.applyClient(clientGroup.items.get(0));
        for (int infoIndex = 0; infoIndex < checkInfos.size(); ++infoIndex) {
            ContentBlock.ContentBlockCheckInfo contentBlockCheckInfo = checkInfos.get(infoIndex);
            ContentBlock.ContentBlockCheckInfo contentBlockCheckInfo2 = applyClient.get(infoIndex);
            if (contentBlockCheckInfo.enabled == contentBlockCheckInfo2.enabled) continue;
            return true;
        }
        return false;
    }

    /**
     * True when the device is restricted, limited or content-ark capable; any one flag is enough.
     */
    public static boolean isDeviceBlocked(ASDevice device) {
        return FamilyUtil.isDeviceRestricted(device) || FamilyUtil.isContentArkSupported(device);
    }

    public static boolean isSupportedDevice(ASDevice device) {
        if (device == null) {
            return false;
        }
        return DeviceListUtils.isDeviceCompatible(device);
    }

    /**
     * Needs device familyModeVersion of at least 3 and either engine access flag. For example,
     * version 3 with familyAccessEnabled false and familyModeAccess true gives true.
     */
    public static boolean isFamilyModeAvailable() {
        return AiHomeEngine.getInstance().currentDevice.familyModeVersion >= 3
                && (AiHomeEngine.getInstance().familyAccessEnabled || AiHomeEngine.getInstance().familyModeAccess);
    }

    /**
     * Returns true for every group and context; neither parameter is read.
     */
    public static boolean isAlwaysAllowed(ASClientGroup group, Context context) {
        return true;
    }

    /**
     * Compares each later client's deviceNote with the first client's using equals. A null items
     * list gives false.
     */
    public static boolean hasMixedDeviceNotes(ASClientGroup group) {
        List<ASClient> list = group.items;
        if (list == null) return false;
        String deviceNote = list.get(0).deviceNote;
        int index = 1;
        while (index < group.items.size()) {
            if (!group.items.get(index).deviceNote.equals(deviceNote)) return true;
            ++index;
        }
        return false;
    }

    /**
     * Four gates in order: either access flag set, familyFeatureBlocked clear, device
     * familyFeatureVersion at least 2, and familyFeatureState exactly 0. FeatureNotSupportFragment
     * chooses its message from the same familyFeatureState value.
     */
    public static boolean isFamilyFeatureEnabled() {
        if (!(AiHomeEngine.getInstance().familyAccessEnabled || AiHomeEngine.getInstance().familyFeatureAccess)) {
            return false;
        }
        if (AiHomeEngine.getInstance().familyFeatureBlocked) {
            return false;
        }
        if (AiHomeEngine.getInstance().currentDevice.familyFeatureVersion < 2) {
            return false;
        }
        return AiHomeEngine.getInstance().currentDevice.familyFeatureState == 0;
    }

    /**
     * Checks run in a fixed order and the first mismatch returns true: blocked flag, then
     * serviceName, then, only when isFamilyModeAvailable, contentFilterCustom and deviceNote, then
     * serviceType. A null list gives false.
     */
    public static boolean hasConflictingClients(List<ASClient> list) {
        if (list == null) {
            return false;
        }
        boolean blocked = list.get(0).blocked;
        for (int index = 1; index < list.size(); ++index) {
            if (list.get(index).blocked != blocked) return true;
        }
        String scheduleMode = list.get(0).serviceName;
        for (int index = 1; index < list.size(); ++index) {
            if (!list.get(index).serviceName.equals(scheduleMode)) return true;
        }
        if (FamilyUtil.isFamilyModeAvailable()) {
            String contentFilter = list.get(0).deviceNote;
            for (int index = 1; index < list.size(); ++index) {
                if (list.get(index).contentFilterCustom) {
                    return true;
                }
                if (!list.get(index).deviceNote.equals(contentFilter)) return true;
            }
        }
        // Compares serviceType for every pair with first < second. For three clients that is
        // (0,1), (0,2) and (1,2), and any unequal pair returns true.
        for (int first = 0; first < list.size(); ++first) {
            for (int second = first + 1; second < list.size(); ++second) {
                if (list.get(first).serviceType.equals(list.get(second).serviceType)) continue;
                return true;
            }
        }
        return false;
    }

    /**
     * True when the group is locked or getGroupState finds both blocked and unblocked clients. A
     * null group gives false.
     */
    public static boolean isGroupPartiallyEnabled(ASClientGroup group) {
        if (group == null) {
            return false;
        }
        boolean locked = group.isLocked;
        boolean mixed = FamilyUtil.getGroupState(group) == STATE_MIXED;
        return locked || mixed;
    }

    /**
     * Unlike hasMixedDeviceNotes, this also returns true when any client, the first included, has
     * contentFilterCustom set.
     */
    public static boolean hasConflictingContentFilter(ASClientGroup group) {
        List<ASClient> list = group.items;
        if (list == null) {
            return false;
        }
        if (list.get(0).contentFilterCustom) {
            return true;
        }
        String contentFilter = group.items.get(0).deviceNote;
        int index = 1;
        while (index < group.items.size()) {
            if (group.items.get(index).contentFilterCustom) {
                return true;
            }
            if (!group.items.get(index).deviceNote.equals(contentFilter)) {
                return true;
            }
            ++index;
        }
        return false;
    }

    public static boolean isDeviceRestricted(ASDevice device) {
        return device.restricted || device.limited;
    }

    /**
     * Uses integer division and remainder: 135 gives 2 and 15, so "02:15". Hours are not wrapped,
     * so 1500 gives "25:00".
     */
    public static String formatMinutes(int totalMinutes) {
        int hours = totalMinutes / 60;
        int minutes = totalMinutes % 60;
        return String.format("%02d", hours) + ":" + String.format("%02d", minutes);
    }

    /**
     * A mode counts only when the family feature is enabled and the mode is neither empty nor "0".
     * For example, "18" passes whenever isFamilyFeatureEnabled is true.
     */
    public static boolean isFamilyModeValid(String mode) {
        if (!FamilyUtil.isFamilyFeatureEnabled()) {
            return false;
        }
        if (mode.isEmpty()) {
            return false;
        }
        return !mode.equals("0");
    }

    /**
     * Returns the shared statics to their starting values: currentMode to NO_MODE (-1), the
     * strings to "", and the lists and URI to null. selectedIndex and cachedDate are left as they
     * are.
     */
    public static void resetState() {
        currentMode = NO_MODE;
        cachedName = "";
        dnsClients = null;
        cachedGroups = null;
        cachedSchedule = "";
        cachedText = "";
        cachedIconUri = null;
    }

    /**
     * The group's own image is used only when its URI path exists on disk and decodes to a bitmap
     * scaled to size. Otherwise the icon for the group's type code is shown. A null group leaves
     * the view untouched.
     */
    public static void loadGroupImage(Context context, ASClientGroup group, ImageView imageView, int size) {
        if (group == null) {
            return;
        }
        Uri uri = group.getUri();
        if (uri != null && new File(uri.getPath()).exists()) {
            Bitmap bitmap = ImageUtils.decodeScaledBitmap(context, FileUtils.getPath(context, uri), size);
            if (bitmap != null) {
                // The view is forced to size by size only on the bitmap path; the icon fallback
                // keeps the current layout params.
                ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
                layoutParams.height = size;
                layoutParams.width = size;
                imageView.setLayoutParams(layoutParams);
                imageView.setImageBitmap(bitmap);
                return;
            }
        }
        int type = FamilyUtil.typeFromCode(group.groupId);
        int iconRes = FamilyUtil.getTypeIconRes(type);
        imageView.setImageResource(iconRes);
    }

    /**
     * An empty name returns false without a lookup. Otherwise the group must be found on the
     * current device and hold more than one client.
     */
    public static boolean isMultiClientGroup(String groupName) {
        if (groupName.isEmpty()) {
            return false;
        }
        ASClientGroup group = AiHomeEngine.getInstance().currentDevice.findClientGroup(groupName);
        if (group != null && group.items != null && group.items.size() > 1) {
            return true;
        }
        return false;
    }

    /**
     * If a fragment is already registered under the tag, it gets arguments with skip_create set to
     * true. Then every back stack entry is popped, and a new FamilyCardFragment replaces the
     * container's content and is pushed under the same tag.
     */
    public static void showFamilyCard(FragmentActivity activity) {
        String tag;
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag(tag = "FamilyCardFragment");
        if (fragment != null) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("skip_create", true);
            fragment.setArguments(bundle);
        }
        // The count is read once before the loop. popBackStack only enqueues the pop, so the
        // entries stay readable by index while the loop runs.
        int entryCount = fragmentManager.getBackStackEntryCount();
        for (int index = 0; index < entryCount; ++index) {
            int entryId = fragmentManager.getBackStackEntryAt(index).getId();
            // Flag 1 is FragmentManager.POP_BACK_STACK_INCLUSIVE, so the entry with this id is
            // popped along with everything above it.
            fragmentManager.popBackStack(entryId, 1);
        }
        // Switch to FamilyCardFragment
        FamilyCardFragment familyCardFragment = FamilyCardFragment.newInstance();
        // commitAllowingStateLoss lets the commit go through even after the activity has saved its
        // state, at the cost of the transaction not surviving a restore.
        fragmentManager.beginTransaction().replace(2131362575, familyCardFragment, tag).addToBackStack(tag).commitAllowingStateLoss();
    }

    /**
     * Builds seven DayInfo entries labelled for days 0 to 6, and lets
     * FamilyMembersScheduleEditDialog.applyClientSchedule mark their hours from the client. A
     * day's label is appended once if any of hours 0 to 22 is selected, with "/" between labels.
     * For example, selections only on days 1 and 3 give "label1/label3". With no selection a fixed
     * string resource is returned.
     */
    public static String getScheduleDaysText(ASClient client, Context context) {
        StringBuilder stringBuilder = new StringBuilder();
        ArrayList<FamilyMembersScheduleEditDialog.DayInfo> days = new ArrayList<>();
        for (int day = 0; day <= 6; ++day) {
            String dayName = DayNameGetter.getDayName(context, day);
            days.add(new FamilyMembersScheduleEditDialog.DayInfo(0, dayName));
        }
        FamilyMembersScheduleEditDialog.applyClientSchedule(client, days);
        for (FamilyMembersScheduleEditDialog.DayInfo dayInfo : days) {
            // getHours must hold at least 23 HourInfo items, since indices 0 to 22 are read.
            ArrayList hours = dayInfo.getHours();
            for (int hour = 0; hour < 23; ++hour) {
                if (((FamilyMembersScheduleEditDialog.HourInfo) hours.get(hour)).selected) {
                    if (stringBuilder.toString().length() == 0) {
                        stringBuilder.append(dayInfo.label);
                        break;
                    }
                    stringBuilder.append("/");
                    stringBuilder.append(dayInfo.label);
                    break;
                }
            }
        }
        if (stringBuilder.toString().length() == 0) {
            return context.getString(2132018675);
        }
        return stringBuilder.toString();
    }

    /**
     * serviceType is split on "<" into entries. Only entries exactly 12 characters long whose
     * character at index 1 is "1" mark days. The hex digit at index 2 sets days 4, 5 and 6 through
     * bits 1, 2 and 4. The digit at index 3 sets days 0 to 3 through bits 1, 2, 4 and 8. For
     * example, digits 1 and F mark days 0 to 4. A null or empty serviceType returns early.
     */
    public static String getScheduleDaySummary(ASClient client, Context context, String side) {
        StringBuilder stringBuilder = new StringBuilder();
        String schedule = client.serviceType;
        boolean[] selectedDays = new boolean[7];
        for (int day = 0; day < 7; ++day) {
            selectedDays[day] = false;
        }
        if (schedule == null) return context.getString(2132019787);
        if (schedule.length() == 0) {
            return context.getString(2132019787);
        }
        String[] entries = schedule.split("<");
        for (int index = 0; index < entries.length; ++index) {
            String entry = entries[index];
            // Entries of any other length are only logged and add no days.
            if (entry.length() != 12) {
                Log.d("AiHome", "Exception: calculateScheduleDayV3 client.serviceType:" + client.serviceType);
            } else if (entry.substring(1, 2).equals("1")) {
                // Characters 2 and 3 hold hexadecimal day bit masks of an active entry
                int highDays = Integer.parseInt(entry.substring(2, 3), 16);
                int lowDays = Integer.parseInt(entry.substring(3, 4), 16);
                if ((highDays & 1) != 0) {
                    selectedDays[4] = true;
                }
                if ((highDays & 2) != 0) {
                    selectedDays[5] = true;
                }
                if ((highDays & 4) != 0) {
                    selectedDays[6] = true;
                }
                if ((lowDays & 1) != 0) {
                    selectedDays[0] = true;
                }
                if ((lowDays & 2) != 0) {
                    selectedDays[1] = true;
                }
                if ((lowDays & 4) != 0) {
                    selectedDays[2] = true;
                }
                if ((lowDays & 8) != 0) {
                    selectedDays[3] = true;
                }
            }
        }
        // Flags are kept as ints. Any unselected day clears allDays. A missing day 0 or 6 clears
        // weekendOnly, and a missing day from 1 to 5 clears weekdaysOnly.
        int allDays = 1;
        int selectedCount = 0;
        int weekendOnly = 1;
        int weekdaysOnly = 1;
        for (int day = 0; day < 7; ++day) {
            if (!selectedDays[day]) {
                if (day < 1 || day > 5) {
                    allDays = 0;
                    weekendOnly = 0;
                    continue;
                }
                allDays = 0;
                weekdaysOnly = 0;
                continue;
            }
            ++selectedCount;
            String dayName = DayNameGetter.getDayName(context, day);
            if (stringBuilder.toString().length() == 0) {
                stringBuilder.append(dayName);
                continue;
            }
            stringBuilder.append("/");
            stringBuilder.append(dayName);
        }
        // With no day selected the result depends on entries. An empty entries array arises only
        // when serviceType is made entirely of "<" characters. Otherwise side "M" picks a
        // different string from the other sides.
        if (stringBuilder.toString().length() == 0) {
            if (entries.length != 0) {
                if (side.equals("M")) {
                    return context.getString(2132018353);
                }
                return context.getString(2132019787);
            }
            return context.getString(2132018675);
        }
        // All seven days selected returns the every-day string before the weekend and weekday
        // checks.
        if (allDays != 0) {
            return context.getString(2132018353);
        }
        // weekendOnly survives only when days 0 and 6 are both selected, so with a count of 2
        // exactly those two days are on. Likewise, a count of 5 with weekdaysOnly means exactly
        // days 1 to 5. For example, days 1 to 5 clear weekendOnly, keep weekdaysOnly and return
        // the weekdays string.
        if (weekendOnly != 0 && selectedCount == 2) {
            return context.getString(2132021099);
        }
        if (weekdaysOnly != 0 && selectedCount == 5) {
            return context.getString(2132021098);
        }
        return stringBuilder.toString();
    }

    /**
     * Codes outside "1" to "7" fall back to the same resource as "2". For every code this gives
     * the same resource as getTypeName(typeFromCode(code)).
     */
    public static int getTypeNameRes(String code) {
        if (code.equals("1")) {
            return 2132018594;
        }
        if (code.equals("2")) {
            return 2132018600;
        }
        if (code.equals("3")) {
            return 2132018597;
        }
        if (code.equals("4")) {
            return 2132018598;
        }
        if (code.equals("5")) {
            return 2132020457;
        }
        if (code.equals("6")) {
            return 2132020459;
        }
        if (code.equals("7")) {
            return 2132020455;
        }
        return 2132018600;
    }

    /**
     * Codes "1" to "4" map to types in reverse order ("1" to TYPE_4, "4" to TYPE_1), while "5" to
     * "7" map to the same number. Any other code gives TYPE_3, and TYPE_8 is never produced.
     */
    public static int typeFromCode(String code) {
        int defaultType = TYPE_3;
        if (code.equals("1")) {
            return TYPE_4;
        }
        if (code.equals("2")) {
            return TYPE_3;
        }
        if (code.equals("3")) {
            return TYPE_2;
        }
        if (code.equals("4")) {
            return TYPE_1;
        }
        if (code.equals("5")) {
            return TYPE_5;
        }
        if (code.equals("6")) {
            return TYPE_6;
        }
        if (code.equals("7")) {
            return TYPE_7;
        }
        return defaultType;
    }

    /**
     * The inverse of typeFromCode for types 1 to 7. TYPE_8 and unknown types give "2", so
     * typeFromCode(codeFromType(8)) is TYPE_3.
     */
    public static String codeFromType(int type) {
        if (type == TYPE_4) {
            return "1";
        }
        if (type == TYPE_3) {
            return "2";
        }
        if (type == TYPE_2) {
            return "3";
        }
        if (type == TYPE_1) {
            return "4";
        }
        if (type == TYPE_5) {
            return "5";
        }
        if (type == TYPE_6) {
            return "6";
        }
        if (type == TYPE_7) {
            return "7";
        }
        return "2";
    }

    /**
     * Counts blocked and unblocked clients. For example, three clients with one blocked give
     * STATE_MIXED. An empty list gives STATE_ALL, since 0 blocked equals size 0.
     */
    public static int getGroupState(ASClientGroup group) {
        int blockedCount = 0;
        int allowedCount = 0;
        for (ASClient client : group.items) {
            if (client.blocked) {
                ++blockedCount;
                continue;
            }
            ++allowedCount;
        }
        if (blockedCount == group.items.size()) {
            return STATE_ALL;
        }
        if (allowedCount == group.items.size()) {
            return STATE_NONE;
        }
        return STATE_MIXED;
    }

    /**
     * TYPE_4 gets a fixed string. TYPE_1 to TYPE_3 fill the template's "%1$@" and "%2$@"
     * placeholders by plain text replacement with 0 and 6, 6 and 13, or 13 and 18. Every other
     * type gets "".
     */
    public static String getTypeLabel(Context context, int type) {
        String rangeStart;
        String rangeEnd;
        if (type == TYPE_4) {
            return context.getString(2132018591);
        }
        if (type == TYPE_1) {
            rangeStart = "0";
            rangeEnd = "6";
        } else if (type == TYPE_2) {
            rangeStart = "6";
            rangeEnd = "13";
        } else if (type == TYPE_3) {
            rangeStart = "13";
            rangeEnd = "18";
        } else {
            rangeStart = "";
            rangeEnd = "";
        }
        if (rangeStart.length() > 0) {
            return context.getString(2132018595).replace("%1$@", rangeStart).replace("%2$@", rangeEnd);
        }
        return "";
    }

    /**
     * When pendingCount is 2, one color is returned for every type. When it is 3, opaque colors
     * are used; otherwise colors with alpha 0x99 are used (parseColor reads "#AARRGGBB"). In both
     * sets types are paired as 1 with 5, 2 with 6, 3 with 8 and 4 with 7, and any other type gets
     * the default, which matches the 1 and 5 color of the last set.
     */
    public static int getTypeColor(int type) {
        int darkTheme = AiHomeEngine.getInstance().pendingCount == 2 ? 1 : 0;
        int blueTheme = AiHomeEngine.getInstance().pendingCount == 3 ? 1 : 0;
        int defaultColor = Color.parseColor("#9941A9FF");
        if (darkTheme != 0) return Color.parseColor("#4D2C519F");
        if (blueTheme != 0) {
            if (type != TYPE_1 && type != TYPE_5) {
                if (type != TYPE_2 && type != TYPE_6) {
                    if (type != TYPE_3 && type != TYPE_8) {
                        if (type != TYPE_4 && type != TYPE_7) return defaultColor;
                        return Color.parseColor("#1C51BC");
                    }
                    return Color.parseColor("#1F75E5");
                }
                return Color.parseColor("#3793EE");
            }
            return Color.parseColor("#55A5F4");
        }
        if (type != TYPE_1 && type != TYPE_5) {
            if (type != TYPE_2 && type != TYPE_6) {
                if (type != TYPE_3 && type != TYPE_8) {
                    if (type != TYPE_4 && type != TYPE_7) return defaultColor;
                    return Color.parseColor("#99004397");
                }
                return Color.parseColor("#99095FC1");
            }
            return Color.parseColor("#991E88E5");
        }
        return Color.parseColor("#9941A9FF");
    }

    /**
     * Returns 0, a fully transparent ARGB value, when transparent is set, without consulting
     * pendingCount.
     */
    public static int getTypeColorIfEnabled(int type, boolean transparent) {
        if (transparent) {
            return 0;
        }
        return FamilyUtil.getTypeColor(type);
    }

    /**
     * TYPE_3 and unknown types share one resource, and TYPE_8 has its own. Resources match
     * getTypeNameRes for the codes that typeFromCode maps.
     */
    public static String getTypeName(Context context, int type) {
        String defaultName = context.getString(2132018600);
        if (type == TYPE_1) {
            return context.getString(2132018598);
        }
        if (type == TYPE_2) {
            return context.getString(2132018597);
        }
        if (type == TYPE_3) {
            return context.getString(2132018600);
        }
        if (type == TYPE_4) {
            return context.getString(2132018594);
        }
        if (type == TYPE_5) {
            return context.getString(2132020457);
        }
        if (type == TYPE_6) {
            return context.getString(2132020459);
        }
        if (type == TYPE_8) {
            return context.getString(2132019873);
        }
        if (type == TYPE_7) {
            return context.getString(2132020455);
        }
        return defaultName;
    }

    /**
     * When pendingCount is 3, white is returned for every type. Otherwise types 3, 8, 4 and 7 get
     * #55A5F4, and every other type gets #88CDFF.
     */
    public static int getTypeTextColor(int type) {
        int color;
        int whiteColor = Color.parseColor("#FFFFFF");
        if (AiHomeEngine.getInstance().pendingCount == 3) {
            return whiteColor;
        }
        if (type != TYPE_1 && type != TYPE_5) {
            if (type != TYPE_2 && type != TYPE_6) {
                color = type != TYPE_3 && type != TYPE_8 ? (type != TYPE_4 && type != TYPE_7 ? Color.parseColor("#88CDFF") : Color.parseColor("#55A5F4")) : Color.parseColor("#55A5F4");
                return color;
            }
            color = Color.parseColor("#88CDFF");
            return color;
        }
        color = Color.parseColor("#88CDFF");
        return color;
    }

    /**
     * A null device, or one DeviceListUtils rejects, gets the same unsupported text.
     */
    public static String getDeviceStatusText(Context context, ASDevice device) {
        if (context != null && device != null) {
            if (FamilyUtil.isSupportedDevice(device)) {
                String supportedText = context.getString(2132020498);
                return supportedText;
            }
            String defaultText = context.getString(2132020733);
            return defaultText;
        }
        String fallbackText = context.getString(2132020733);
        return fallbackText;
    }

    /**
     * Linear search by exact groupName on the current device; returns -1 when no group matches.
     */
    public static int indexOfGroup(String groupName) {
        ASDevice device = AiHomeEngine.getInstance().currentDevice;
        int index = 0;
        while (index < device.clientGroups.size()) {
            if (device.clientGroups.get(index).groupName.equals(groupName)) {
                return index;
            }
            ++index;
        }
        return -1;
    }

    /**
     * Same choice as getDeviceStatusText, with different string resources.
     */
    public static String getDeviceSummaryText(Context context, ASDevice device) {
        if (context != null && device != null) {
            if (FamilyUtil.isSupportedDevice(device)) {
                String supportedText = context.getString(2132019865);
                return supportedText;
            }
            String defaultText = context.getString(2132019873);
            return defaultText;
        }
        String fallbackText = context.getString(2132019873);
        return fallbackText;
    }

    /**
     * TYPE_3 and unknown types share an icon. loadGroupImage uses this when no stored image can be
     * shown.
     */
    public static int getTypeIconRes(int type) {
        if (type == TYPE_1) {
            return 2131231830;
        }
        if (type == TYPE_2) {
            return 2131231827;
        }
        if (type == TYPE_3) {
            return 2131231831;
        }
        if (type == TYPE_4) {
            return 2131231824;
        }
        if (type == TYPE_5) {
            return 2131231826;
        }
        if (type == TYPE_6) {
            return 2131231828;
        }
        if (type == TYPE_8) {
            return 2131231829;
        }
        if (type == TYPE_7) {
            return 2131231825;
        }
        return 2131231831;
    }

    /**
     * Emits {"dns_rule":[...]} with one object per client in dnsClients, holding its mac and a
     * mode. Every rule gets the same mode, derived from currentMode. For example, two clients with
     * currentMode TYPE_3 both get mode "18". Any exception is printed and the object built so far
     * is returned.
     */
    public static JSONObject buildDnsRuleJson() {
        JSONObject result = new JSONObject();
        try {
            JSONArray rules = new JSONArray();
            // A null dnsClients, as after resetState, throws here; the catch then returns an
            // object with no "dns_rule" key.
            for (ASClient client : (List<ASClient>) dnsClients) {
                JSONObject rule = new JSONObject();
                rule.put("mac", client.mac);
                rule.put("mode", FamilyUtil.getModeForType(currentMode));
                rules.put(rule);
            }
            result.put("dns_rule", rules);
            return result;
        }
        catch (Exception exception) {
            exception.printStackTrace();
            return result;
        }
    }

    /**
     * TYPE_4 maps to an empty mode, and every other value, NO_MODE included, maps to
     * DEFAULT_MODE_CODE.
     */
    public static String getModeForType(int type) {
        if (type == TYPE_4) {
            return "";
        }
        return DEFAULT_MODE_CODE;
    }

    /**
     * "W" and any unrecognised side share one color; only "M" differs.
     */
    public static int getSideColor(Context context, String side) {
        if (side.equals("W")) {
            return context.getResources().getColor(2131100795);
        }
        if (side.equals("M")) {
            return context.getResources().getColor(2131100803);
        }
        return context.getResources().getColor(2131100795);
    }

    /**
     * Sides other than "W" and "M" get an empty label rather than a resource.
     */
    public static String getSideLabel(Context context, String side) {
        if (side.equals("W")) {
            return context.getResources().getString(2132020775);
        }
        if (side.equals("M")) {
            return context.getResources().getString(2132020780);
        }
        return "";
    }

    /**
     * Checks in order: null client, parental control off on the device, blocked, serviceName "0",
     * then serviceName "1". Any other serviceName gets a separate text.
     */
    public static String getClientStatusText(ASClient client, Context context) {
        if (client == null) {
            return "";
        }
        if (!AiHomeEngine.getInstance().currentDevice.parentalControlEnabled) {
            return context.getString(2132018423);
        }
        if (client.blocked) {
            return context.getString(2132019336);
        }
        if (client.serviceName.equals("0")) {
            return context.getString(2132019787);
        }
        if (client.serviceName.equals("1")) {
            // For serviceName "1", the first entry that is 12 characters long with "1" at index 1
            // gives the active-schedule text. This is the same entry test as
            // getScheduleDaySummary, and with no such entry the text for "0" is used.
            String schedule = client.serviceType;
            if (schedule != null && schedule.length() != 0) {
                String[] entries = client.serviceType.split("<");
                for (int index = 0; index < entries.length; ++index) {
                    String entry = entries[index];
                    if (entry.length() != 12) {
                        Log.d("AiHome", "Exception: calculateScheduleDayV3 client.serviceType:" + client.serviceType);
                        continue;
                    }
                    if (!entry.substring(1, 2).equals("1")) continue;
                    return context.getString(2132019803);
                }
                return context.getString(2132019787);
            }
            return context.getString(2132019787);
        }
        return context.getString(2132018675);
    }

    /**
     * Only the first client is consulted, and isLocked is tested before blocked. With serviceName
     * "1" and a non-empty schedule, the group's groupIcon field is returned as the text instead of
     * a string resource.
     */
    public static String getGroupStatusText(ASClientGroup group, Context context) {
        if (group == null) {
            return "";
        }
        if (!AiHomeEngine.getInstance().currentDevice.parentalControlEnabled) {
            return context.getString(2132018423);
        }
        if (group.isLocked) {
            return context.getString(2132018671);
        }
        if (group.items.get(0).blocked) {
            return context.getString(2132019336);
        }
        if (group.items.get(0).serviceName.equals("0")) {
            return context.getString(2132019787);
        }
        if (group.items.get(0).serviceName.equals("1")) {
            if (group.items.get(0).serviceType != null && group.items.get(0).serviceType.length() != 0) {
                return group.groupIcon;
            }
            return context.getString(2132019787);
        }
        return context.getString(2132018675);
    }

    /**
     * Needs a non-empty appCategory and appName exactly "1"; a null client gives false.
     */
    public static boolean isTimeLimited(ASClient client) {
        if (client == null) {
            return false;
        }
        String timeLimitMode = client.appName;
        return client.appCategory.length() > 0 && timeLimitMode.equals("1");
    }

    /**
     * Any one of blocked, a non-empty serviceType or a non-empty serviceName counts as a rule.
     */
    public static boolean hasAnyRule(ASClient client) {
        if (client == null) {
            return false;
        }
        return client.blocked || !client.serviceType.isEmpty() || !client.serviceName.isEmpty();
    }

    /**
     * Groups with fewer than two clients are never mixed. Otherwise each later client's
     * firmwareVersion and modelName are compared with the first client's. hasMixedSchedules relies
     * on this on content-ark devices.
     */
    public static boolean hasMixedOwnerFields(ASClientGroup group) {
        if (group == null) {
            return false;
        }
        List<ASClient> list = group.items;
        if (list == null) {
            return false;
        }
        if (list.size() <= 1) {
            return false;
        }
        String contentArkFilter = group.items.get(0).firmwareVersion;
        String contentArkCustomRules = group.items.get(0).modelName;
        int index = 1;
        while (index < group.items.size()) {
            if (!contentArkFilter.equals(group.items.get(index).firmwareVersion)) return true;
            if (!contentArkCustomRules.equals(group.items.get(index).modelName)) return true;
            ++index;
        }
        return false;
    }

    /**
     * Only the first client is examined. The result is true when the group is enabled, when its
     * firmwareVersion differs from ContentArkDataManager's preset filter for the group's type, or
     * when its modelName is non-empty. An empty or null group gives false.
     */
    public static boolean needsCustomSchedule(ASClientGroup group) {
        if (group == null) {
            return false;
        }
        List<ASClient> list = group.items;
        if (list == null) {
            return false;
        }
        if (list.size() == 0) {
            return false;
        }
        if (group.isEnabled) {
            return true;
        }
        if (!new ContentArkDataManager().getPresetFilter(FamilyUtil.typeFromCode(group.groupId)).equals(group.items.get(0).firmwareVersion)) {
            return true;
        }
        if (!group.items.get(0).modelName.isEmpty()) return true;
        return false;
    }

    /**
     * True when the group's clients are not all on the same connection side ("W" or "M"). Groups
     * with fewer than two clients never count as mixed.
     */
    public static boolean hasMixedConnectionModes(ASClientGroup group) {
        if (group == null || group.items == null || group.items.size() <= 1) {
            return false;
        }
        String connectionMode = group.items.get(0).connectionMode;
        for (int index = 1; index < group.items.size(); ++index) {
            if (!connectionMode.equals(group.items.get(index).connectionMode)) return true;
        }
        return false;
    }

    /**
     * True when a device name holds "<" or ">", the separators of the router's rule lists
     * (MULTIFILTER_DEVICENAME), so the rule could not be stored as it is.
     */
    public static boolean hasConflictingNames(String names) {
        return names != null && (names.contains("<") || names.contains(">"));
    }

    /**
     * The client already belongs to a profile (its deviceClass names it, as the client lists show
     * "Phone (Kid)"): putting it under another rule takes it out of that one.
     */
    public static boolean isSpecialClient(String deviceClass) {
        return deviceClass != null && !deviceClass.isEmpty();
    }

    /**
     * A single client's safe browsing rule is saved only after the disclaimer when the client
     * belongs to a profile (deviceClass set), whose rule it then leaves.
     */
    public static boolean needsDisclaimer(String deviceClass) {
        return deviceClass != null && !deviceClass.isEmpty();
    }

    /**
     * The joined deviceClass list of the clients a schedule is saved for names a profile: the
     * user confirms before those clients' profile schedule is replaced.
     */
    public static boolean needsClientConfirm(String deviceClassList) {
        return deviceClassList != null && !deviceClassList.isEmpty();
    }

    /** The client carries a daytime rule: a schedule string (MULTIFILTER_MACFILTER_DAYTIME) of its own. */
    public static boolean hasDaytimeRule(ASClient client) {
        return client != null && !client.serviceType.isEmpty();
    }

    /** Notes when the family rules were last changed (the "FamilyMembers" preferences). */
    public static void updateAiManagerPingTime(FragmentActivity activity) {
        // Mode 0 is Context.MODE_PRIVATE. apply() updates the in-memory preferences at once and
        // writes the millisecond timestamp to disk in the background.
        activity.getSharedPreferences("FamilyMembers", 0).edit().putLong("ai_manager_ping_time", System.currentTimeMillis()).apply();
    }

    public static String familyModeKey = "family_mode";
    /**
     * Read by buildDnsRuleJson through getModeForType; resetState sets it to NO_MODE.
     */
    public static int currentMode;
    /**
     * The clients listed by buildDnsRuleJson; resetState sets it to null.
     */
    public static List<ASClient> dnsClients;
    /**
     * resetState leaves this value unchanged.
     */
    public static int selectedIndex;
    /**
     * resetState clears these caches, except cachedDate.
     */
    static List cachedGroups;
    static String cachedName;
    static Date cachedDate;
    static String cachedSchedule = "";
    static String cachedText = "";
    static Uri cachedIconUri;
    public static int NO_MODE = -1;
    /**
     * Values returned by getGroupState: no client blocked, every client blocked, or a mix.
     */
    public static int STATE_NONE = 1;
    public static int STATE_ALL = 2;
    public static int STATE_MIXED = 3;
    public static String OFF_CODE = "0";
    public static String CODE_17 = "17";
    public static String CODE_18 = "18";
    public static String CODE_19 = "19";
    public static String CODE_20 = "20";
    /**
     * Type numbers are static and not final, so every mapping, color and icon choice above reads
     * their current values. getTypeColor and getTypeTextColor pair 1 with 5, 2 with 6, 3 with 8
     * and 4 with 7.
     */
    public static int TYPE_1 = 1;
    public static int TYPE_2 = 2;
    public static int TYPE_3 = 3;
    public static int TYPE_4 = 4;
    public static int TYPE_5 = 5;
    public static int TYPE_6 = 6;
    public static int TYPE_8 = 8;
    public static int TYPE_7 = 7;
    public static int ROLE_1 = 1;
    public static int ROLE_2 = 2;
    public static int ROLE_3 = 3;
    public static int ROLE_4 = 4;
    /**
     * Holds the same value as CODE_18. getModeForType returns it for every type except TYPE_4.
     */
    public static String DEFAULT_MODE_CODE = "18";
}
