/*
 * Maps room labels to a localized name and an icon. getRoomResources matches a label against a
 * fixed set of English room names and returns resource ids plus a custom flag. getRoomDisplayName
 * uses that string id to choose the text shown, falling back to the home name or to the label
 * itself.
 */
package com.teltario.aihome.util;

import android.content.Context;

import com.teltario.aihome.R;
import com.teltario.engine.ASStringTool;

public class LocationUtils {
    /**
     * Returns a three-element array: [0] a string id, [1] a drawable id, [2] 1 for custom rooms,
     * else 0. Matching is exact and case-sensitive and stops at the first match, so "kitchen" or
     * "Kitchen " falls to the default. A null room throws on the first equals.
     */
    public static int[] getRoomResources(String room) {
        // Index 0 stays 0 for unknown labels; getRoomDisplayName reads that as "not a predefined
        // room".
        int[] resources = {0,0,0};

        // Each predefined branch sets only [0] and [1], so [2] stays 0 for every predefined room
        // except Custom.
        if (room.equals("Home")) {
            resources[0] = R.string.room_name_home;
            resources[1] = R.drawable.icon_home;
            return resources;
        }

        if (room.equals("Living Room")) {
            resources[0] = R.string.room_name_living_room;
            resources[1] = R.drawable.icon_living_room;
            return resources;
        }

        if (room.equals("Dining Room")) {
            resources[0] = R.string.room_name_dining_area;
            resources[1] = R.drawable.icon_dining_room;
            return resources;
        }

        if (room.equals("Kitchen")) {
            resources[0] = R.string.room_name_kitchen;
            resources[1] = R.drawable.icon_kitchen;
            return resources;
        }

        if (room.equals("Bedroom")) {
            resources[0] = R.string.room_name_bed_room;
            resources[1] = R.drawable.icon_bedroom;
            return resources;
        }

        if (room.equals("Master Bedroom")) {
            resources[0] = R.string.room_name_master_bed_room;
            resources[1] = R.drawable.icon_main_bedroom;
            return resources;
        }

        if (room.equals("Guest Room")) {
            resources[0] = R.string.room_name_guest_room;
            resources[1] = R.drawable.icon_guest_room;
            return resources;
        }

        if (room.equals("Kids Room")) {
            resources[0] = R.string.room_name_kids_room;
            resources[1] = R.drawable.icon_kids_room;
            return resources;
        }

        if (room.equals("Study Room")) {
            resources[0] = R.string.room_name_study_room;
            resources[1] = R.drawable.icon_study_room;
            return resources;
        }

        if (room.equals("Walk-in Closet")) {
            resources[0] = R.string.room_name_walk_in_closet;
            resources[1] = R.drawable.icon_walkin_closet;
            return resources;
        }

        if (room.equals("Hallway")) {
            resources[0] = R.string.room_name_hallway;
            resources[1] = R.drawable.contema_icon_hallway;
            return resources;
        }

        // "Hall" and "Hallway" are separate labels with different strings and icons; equals
        // compares whole strings, so neither matches the other.
        if (room.equals("Hall")) {
            resources[0] = R.string.room_name_hall;
            resources[1] = R.drawable.icon_foyer;
            return resources;
        }

        if (room.equals("Stairwell")) {
            resources[0] = R.string.room_name_stairwell;
            resources[1] = R.drawable.icon_stairway;
            return resources;
        }

        if (room.equals("Bathroom")) {
            resources[0] = R.string.room_name_bath_room;
            resources[1] = R.drawable.icon_bathroom;
            return resources;
        }

        if (room.equals("First Floor")) {
            resources[0] = R.string.room_name_first_floor;
            resources[1] = R.drawable.icon_first_flood;
            return resources;
        }

        if (room.equals("Second Floor")) {
            resources[0] = R.string.room_name_second_floor;
            resources[1] = R.drawable.icon_second_flood;
            return resources;
        }

        if (room.equals("Third Floor")) {
            resources[0] = R.string.room_name_third_floor;
            resources[1] = R.drawable.icon_third_floor;
            return resources;
        }

        if (room.equals("Attic")) {
            resources[0] = R.string.room_name_attic;
            resources[1] = R.drawable.contema_icon_attic;
            return resources;
        }

        if (room.equals("Basement")) {
            resources[0] = R.string.room_name_basement;
            resources[1] = R.drawable.icon_baseroom;
            return resources;
        }

        if (room.equals("Storage")) {
            resources[0] = R.string.room_name_storage;
            resources[1] = R.drawable.icon_storage;
            return resources;
        }

        if (room.equals("Balcony")) {
            resources[0] = R.string.room_name_balcony;
            resources[1] = R.drawable.icon_baranda;
            return resources;
        }

        if (room.equals("Yard")) {
            resources[0] = R.string.room_name_yard;
            resources[1] = R.drawable.icon_yard;
            return resources;
        }

        if (room.equals("Garage")) {
            resources[0] = R.string.room_name_garage_room;
            resources[1] = R.drawable.icon_garage;
            return resources;
        }

        if (room.equals("Office")) {
            resources[0] = R.string.room_name_office;
            resources[1] = R.drawable.icon_office;
            return resources;
        }

        if (room.equals("Meeting Room")) {
            resources[0] = R.string.room_name_meeting_room;
            resources[1] = R.drawable.icon_meeting_room;
            return resources;
        }

        if (room.equals("Gaming Room")) {
            resources[0] = R.string.room_name_gaming_room;
            resources[1] = R.drawable.icon_gaming_room;
            return resources;
        }

        if (room.equals("Gym")) {
            resources[0] = R.string.room_name_gym;
            resources[1] = R.drawable.icon_gymroom;
            return resources;
        }

        // Custom is the one predefined label with the flag set. It still gets its own string id,
        // which unknown labels do not.
        if (room.equals("Custom")) {
            resources[0] = R.string.room_name_custom;
            resources[1] = R.drawable.icon_customroom;
            resources[2] = 1;
            return resources;
        }

        // Any other label, such as "Den", yields {0, custom icon, 1}: the custom icon and flag,
        // but no string id.
        resources[1] = R.drawable.icon_customroom;
        resources[2] = 1;
        return resources;
    }

    /**
     * Chooses the text to show for a room label. A MAC-address or empty label shows the localized
     * home name, and a predefined label shows its localized name. Any other label is shown as
     * given: "Kitchen" gives the localized kitchen name, "Den" stays "Den", and "Custom" gives the
     * localized custom name, not the word Custom.
     */
    public static String getRoomDisplayName(Context context, String roomLabel) {

        String roomDisplayName = context.getString(R.string.room_name_home);

        // roomLabel must be non-null when it reaches isEmpty, or this throws.
        if (!(ASStringTool.isMacAddress(roomLabel) || roomLabel.isEmpty())) {
            int[] preDefinedRoomRes = LocationUtils.getRoomResources(roomLabel);
            int val = preDefinedRoomRes[0];

            // A zero string id means the label is not a predefined name, so the user's own text is
            // shown.
            if(val != 0) {
                roomDisplayName = context.getString(preDefinedRoomRes[0]);
            } else {
                roomDisplayName = roomLabel;
            }
        }

        return roomDisplayName;
    }
}
