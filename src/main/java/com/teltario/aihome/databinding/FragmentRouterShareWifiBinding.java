package com.teltario.aihome.databinding;

import androidx.viewbinding.ViewBinding;

/**
 * Declares no view fields and looks up no child IDs.
 */
public final class FragmentRouterShareWifiBinding implements ViewBinding {
}
