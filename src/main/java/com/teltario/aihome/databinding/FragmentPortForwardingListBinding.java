package com.teltario.aihome.databinding;

import androidx.viewbinding.ViewBinding;

/**
 * 依照佈局命名規則自動產生的 ViewBinding，
 * 功能等同 findViewById() 呼叫的精簡版。
 */
public final class FragmentPortForwardingListBinding implements ViewBinding {}
