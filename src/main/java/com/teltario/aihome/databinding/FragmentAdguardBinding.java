package com.teltario.aihome.databinding;

import androidx.viewbinding.ViewBinding;

public final class FragmentAdguardBinding implements ViewBinding {}
