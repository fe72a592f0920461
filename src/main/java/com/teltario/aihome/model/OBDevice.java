/*
 * Common read and flag interface implemented by both onboarding Router types, so callers can
 * handle routers from either list format alike.
 */
package com.teltario.aihome.model;

public interface OBDevice {

    String getCoBrand();

    String getMacAddress();

    String getModelName();

    String getTCode();

    String getUIModelName();

    String getWiFiGen();

    int getWifiGenInt();

    boolean isRecommended();

    void setRecommended(boolean isRecommended);

    void setWifiGenInt(int wifiGenInt);
}
