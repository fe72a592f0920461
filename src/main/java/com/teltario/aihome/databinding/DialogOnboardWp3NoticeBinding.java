package com.teltario.aihome.databinding;

import androidx.viewbinding.ViewBinding;

public final class DialogOnboardWp3NoticeBinding implements ViewBinding {}
