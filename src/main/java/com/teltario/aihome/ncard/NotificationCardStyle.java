/*
 * Integer style codes: a new card defaults to defaultStyle, while the handler's cards use
 * cardStyle.
 */
package com.teltario.aihome.ncard;

/**
 * NotificationCard's style
 */
public class NotificationCardStyle {
    public static int defaultStyle = 0;
    public static int cardStyle = 1;
}
