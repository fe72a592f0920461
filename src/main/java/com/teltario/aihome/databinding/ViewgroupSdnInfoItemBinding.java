package com.teltario.aihome.databinding;

import androidx.viewbinding.ViewBinding;

/**
 * Implements ViewBinding but declares no fields or methods here.
 */
public final class ViewgroupSdnInfoItemBinding implements ViewBinding {
}
