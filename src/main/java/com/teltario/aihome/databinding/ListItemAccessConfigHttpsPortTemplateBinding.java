package com.teltario.aihome.databinding;

import androidx.viewbinding.ViewBinding;

/**
 * View binding type for its layout; declares no view fields here.
 */
public final class ListItemAccessConfigHttpsPortTemplateBinding implements ViewBinding {
}
