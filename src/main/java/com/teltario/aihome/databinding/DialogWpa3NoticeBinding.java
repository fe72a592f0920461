package com.teltario.aihome.databinding;

import androidx.viewbinding.ViewBinding;

public final class DialogWpa3NoticeBinding implements ViewBinding {}
