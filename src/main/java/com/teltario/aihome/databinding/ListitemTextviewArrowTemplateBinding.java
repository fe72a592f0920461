package com.teltario.aihome.databinding;

import androidx.viewbinding.ViewBinding;

public final class ListitemTextviewArrowTemplateBinding implements ViewBinding {

}
