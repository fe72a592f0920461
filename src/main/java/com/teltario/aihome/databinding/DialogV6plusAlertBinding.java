package com.teltario.aihome.databinding;

import androidx.viewbinding.ViewBinding;

public final class DialogV6plusAlertBinding implements ViewBinding {}
