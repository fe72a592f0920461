package com.teltario.aihome.databinding;

import androidx.viewbinding.ViewBinding;

public final class DialogTimeZoneDstPickerBinding implements ViewBinding {}
