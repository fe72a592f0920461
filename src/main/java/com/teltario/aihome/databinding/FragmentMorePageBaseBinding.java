package com.teltario.aihome.databinding;

import androidx.viewbinding.ViewBinding;

/**
 * Implements ViewBinding; no view fields or inflate method are declared.
 */
public final class FragmentMorePageBaseBinding implements ViewBinding {
}
