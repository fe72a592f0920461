package com.teltario.aihome.databinding;

import androidx.viewbinding.ViewBinding;

public final class DialogProgressBinding implements ViewBinding {}
