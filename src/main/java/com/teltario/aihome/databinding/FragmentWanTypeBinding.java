package com.teltario.aihome.databinding;

import androidx.viewbinding.ViewBinding;

/**
 * Declares no fields and no inflate or bind method, so it exposes no views.
 */
public final class FragmentWanTypeBinding implements ViewBinding {
}
