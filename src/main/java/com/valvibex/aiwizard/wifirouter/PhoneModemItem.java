package com.valvibex.aiwizard.wifirouter;

/**
 * One phone used as the modem (USB tethering) in the manual WAN setup list (PhoneModemAdapter): the
 * type key ("Android", "iPhone"), its title, and whether its row is selected.
 */
public class PhoneModemItem {
    private final String type;
    private final String title;
    private boolean selected;

    public PhoneModemItem(String type, String title, boolean selected) {
        this.type = type;
        this.title = title;
        this.selected = selected;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
