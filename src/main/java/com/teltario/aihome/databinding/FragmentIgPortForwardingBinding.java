package com.teltario.aihome.databinding;

import androidx.viewbinding.ViewBinding;

/**
 * Implements ViewBinding; declares no view fields or factory methods.
 */
public final class FragmentIgPortForwardingBinding implements ViewBinding {
}
