/*
 * Application class that returns fixed BuildConfigProvider values: the package name and the
 * channel "routerCN".
 */
package com.teltario.aihome;

import android.app.Application;

import com.teltario.engine.BuildConfigProvider;

public class ASUSApplication extends Application implements BuildConfigProvider {

    @Override
    public String getAppMnt() {
        return "com.teltario.aihome";
    }

    @Override
    public String getChannel() {
        return "routerCN";
    }
}
