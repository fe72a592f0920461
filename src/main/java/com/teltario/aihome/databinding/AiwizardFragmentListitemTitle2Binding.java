package com.teltario.aihome.databinding;

import androidx.viewbinding.ViewBinding;

/**
 * Declares no view fields and no members of its own.
 */
public final class AiwizardFragmentListitemTitle2Binding implements ViewBinding {
}
