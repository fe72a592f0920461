package com.teltario.aihome.databinding;

import androidx.viewbinding.ViewBinding;

public final class DialogOptimizationStatusBinding implements ViewBinding {}
