/*
 * Describes a named group of clients with display, state and timestamp fields; groups sort by name
 * and can expose an optional icon location as a Uri.
 */
package com.teltario.engine;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class ASClientGroup implements Comparable<ASClientGroup> {
    public String groupId = "";
    public String groupName = "";
    public boolean isDefault;
    private String iconPath = "";
    public String groupIcon = "";
    public boolean isVisible = true;
    public String description = "";
    public boolean isEnabled;
    public boolean isHidden;
    public boolean isSynced = false;
    public String colorHex;
    public List<ASClient> items = new ArrayList<>();
    public long createdTime = 0L;
    public long updatedTime = 0L;
    public boolean isSelectedGroup = false;
    public boolean isExpandedGroup = false;
    public String connectionMode = "W";
    public boolean isLocked;

    @Override
    public int compareTo(ASClientGroup g) {
        // Uses plain String ordering of groupName, which is case-sensitive, so "Zeta" sorts before
        // "alpha"; a null name on either side throws.
        return groupName.compareTo(g.groupName);
    }

    public Uri getUri() {
        // An empty iconPath, the default, means no icon and yields null rather than an empty Uri.
        if(!iconPath.equals("")) {
            return Uri.parse(iconPath);
        }
        else{
            return null;
        }
    }

    public void setIconPath(String path) {
        iconPath = path;
    }
}
