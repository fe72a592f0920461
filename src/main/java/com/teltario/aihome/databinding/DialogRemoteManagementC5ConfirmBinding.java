package com.teltario.aihome.databinding;

import androidx.viewbinding.ViewBinding;

public final class DialogRemoteManagementC5ConfirmBinding implements ViewBinding {}
