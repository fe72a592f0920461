package com.teltario.aihome.databinding;

import androidx.viewbinding.ViewBinding;

public final class DialogSecurityAiprotectionBinding implements ViewBinding {}
