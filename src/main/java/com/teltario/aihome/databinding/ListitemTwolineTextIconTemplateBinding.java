package com.teltario.aihome.databinding;

import androidx.viewbinding.ViewBinding;

/**
 * Binding type with no views or factory methods of its own.
 */
public final class ListitemTwolineTextIconTemplateBinding implements ViewBinding {

}
