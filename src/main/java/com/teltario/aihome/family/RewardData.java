/*
 * Derives a client group's pause fields from its first client and checks the engine's current
 * device for a synced group. fillGroupFromClients reads the first item's appIcon as a count of
 * seconds, storing it raw in createdTime and as an absolute epoch-second time in updatedTime.
 */
package com.teltario.aihome.family;

import com.teltario.engine.ASClientGroup;
import com.teltario.engine.ASDevice;
import com.teltario.engine.AiHomeEngine;

public class RewardData {
    private long secondsFromNow(int extraSeconds) {
        long currentSeconds = System.currentTimeMillis() / 1000;
        return currentSeconds + extraSeconds;
    }

    public static String formatDuration(long seconds) {
        // Hours are not wrapped at 24: 3725 seconds gives 01:02:05 and 90000 gives 25:00:00.
        long hours = seconds / 3600;
        long remainder = seconds % 3600;
        long minutes = remainder / 60;
        long secs = remainder % 60;
        return String.format("%02d:%02d:%02d", hours, minutes, secs);
    }

    public void fillGroupFromClients(ASClientGroup clientGroup) {
        if (clientGroup == null || clientGroup.items == null) {
            return;
        }

        if (clientGroup.items.size() >= 1) {
            String temp = clientGroup.items.get(0).appIcon;
            int pauseExpiration = 0;

            // A null or non-numeric appIcon makes parseInt throw and leaves 0, so updatedTime
            // becomes the current time.
            try {
                pauseExpiration = Integer.parseInt(temp);
            } catch (Exception e) {
                // not a number, keep 0
            }

            clientGroup.isSynced = clientGroup.items.get(0).isFiltered;
            clientGroup.createdTime = pauseExpiration;
            clientGroup.updatedTime = secondsFromNow(pauseExpiration);
        }
    }

    public boolean hasActiveGroup() {
        ASDevice asDevice = AiHomeEngine.getInstance().currentDevice;
        for (ASClientGroup clientGroup : asDevice.clientGroups) {
            if (clientGroup.isSynced) {
                return true;
            }
        }
        return false;
    }
}
