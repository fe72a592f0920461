package com.teltario.aihome.databinding;

import androidx.viewbinding.ViewBinding;

public final class FragmentAccountBindingV1Binding implements ViewBinding {}
