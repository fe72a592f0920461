package com.teltario.aihome.databinding;

import androidx.viewbinding.ViewBinding;

/**
 * Implements ViewBinding; this class body holds no fields or methods.
 */
public final class FragmentLocationSelectBinding implements ViewBinding {
}
