package com.teltario.aihome.databinding;

import androidx.viewbinding.ViewBinding;

/**
 * Declares no view fields and offers no inflate or bind factory.
 */
public final class FragmentQisChooseSetupDeviceListBinding implements ViewBinding {
}
