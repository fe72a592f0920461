package com.teltario.aihome.databinding;

import androidx.viewbinding.ViewBinding;

/**
 * Declares no view fields or factory methods in its class body.
 */
public final class DialogIptvProfileListBinding implements ViewBinding {
}
