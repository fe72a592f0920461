package com.teltario.aihome.databinding;

import androidx.viewbinding.ViewBinding;

public final class DialogRemoteManagementC4ConfirmBinding implements ViewBinding {}
