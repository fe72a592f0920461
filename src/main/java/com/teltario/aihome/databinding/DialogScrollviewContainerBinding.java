package com.teltario.aihome.databinding;

import androidx.viewbinding.ViewBinding;

public final class DialogScrollviewContainerBinding implements ViewBinding {}
