package com.teltario.aihome.databinding;

import androidx.viewbinding.ViewBinding;

/**
 * Binding type for this layout; it declares no fields or views.
 */
public final class FragmentNotificationCardBinding implements ViewBinding {
}
