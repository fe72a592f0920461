package com.teltario.aihome.databinding;

import androidx.viewbinding.ViewBinding;

public final class DialogRouterIconChangeBinding implements ViewBinding {}
