package com.teltario.aihome.databinding;

import androidx.viewbinding.ViewBinding;

public final class DialogV6plusPortInfoAlertBinding implements ViewBinding {}
