package com.teltario.aihome.databinding;

import androidx.viewbinding.ViewBinding;

public final class FragmentAccountDeleteAlert2Binding implements ViewBinding {}
