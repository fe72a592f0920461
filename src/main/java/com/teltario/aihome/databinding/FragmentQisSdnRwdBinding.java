package com.teltario.aihome.databinding;

import androidx.viewbinding.ViewBinding;

/**
 * Declares no view fields or lookup methods in this file.
 */
public final class FragmentQisSdnRwdBinding implements ViewBinding {
}
