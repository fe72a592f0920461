package com.teltario.aihome.databinding;

import android.view.View;

import androidx.viewbinding.ViewBinding;

/**
 * Binding with no view fields; getRoot always returns null.
 */
public final class ViewgruopBackhaulGuideInfoBinding implements ViewBinding {
    @Override
    public View getRoot() {
        return null;
    }
}
