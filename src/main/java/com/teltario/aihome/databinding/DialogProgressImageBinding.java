package com.teltario.aihome.databinding;

import androidx.viewbinding.ViewBinding;

public final class DialogProgressImageBinding implements ViewBinding {}
