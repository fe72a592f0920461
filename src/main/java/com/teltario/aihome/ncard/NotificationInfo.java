/*
 * Mutable card record with public fields; a new instance is visible, dismissible, actionable and
 * non-sticky, with empty texts and default style, and the handler identifies it by action.
 */
package com.teltario.aihome.ncard;

import java.util.ArrayList;

// Notification card
public class NotificationInfo {
    public ArrayList items = new ArrayList();
    public String action = "";
    public int style = NotificationCardStyle.defaultStyle;
    public String title = "";
    public String message = "";
    public boolean dismissible = true;
    public String buttonText = "";
    public boolean visible = true;
    public String secondaryButtonText = "";
    public boolean actionable = true;
    public boolean sticky = false;
}
