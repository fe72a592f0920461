package com.teltario.aihome;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.teltario.aihome.databinding.FragmentToolbar2Binding;

/**
 * A ToolbarFragment whose page is the toolbar layout: subclasses add their content to
 * baseBinding.firstLayout, inside the scroll view, or to baseBinding.secondLayout below it for
 * content that scrolls itself (hiding firstLayout).
 */
public class ToolbarFragment2 extends ToolbarFragment {
    protected FragmentToolbar2Binding baseBinding;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        baseBinding = FragmentToolbar2Binding.inflate(inflater, container, false);
        toolbar = baseBinding.toolbarBinding.getRoot();
        return baseBinding.getRoot();
    }
}
