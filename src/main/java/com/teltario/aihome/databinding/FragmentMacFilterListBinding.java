package com.teltario.aihome.databinding;

import androidx.viewbinding.ViewBinding;

/**
 * Implements ViewBinding; declares no view references and no bind method.
 */
public final class FragmentMacFilterListBinding implements ViewBinding {
}
