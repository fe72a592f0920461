package com.teltario.aihome.databinding;

import androidx.viewbinding.ViewBinding;

/**
 * Declares no view fields, so no child views can be reached through it.
 */
public final class FragmentRouterQisBinding implements ViewBinding {
}
