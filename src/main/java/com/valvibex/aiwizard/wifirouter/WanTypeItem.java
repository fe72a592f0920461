package com.valvibex.aiwizard.wifirouter;

/**
 * One WAN type of the manual setup list (WanTypeAdapter): the type key ("DHCP", "PPPoE", "Static
 * IP", "v6plus"…), its title and description, and whether its row is selected.
 */
public class WanTypeItem {
    private final String type;
    private final String title;
    private final String description;
    private boolean selected;

    public WanTypeItem(String type, String title, String description, boolean selected, boolean unused) {
        this.type = type;
        this.title = title;
        this.description = description;
        this.selected = selected;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
