package com.teltario.aihome.databinding;

import androidx.viewbinding.ViewBinding;

public final class FragmentAccountBindingV2Binding implements ViewBinding {}
