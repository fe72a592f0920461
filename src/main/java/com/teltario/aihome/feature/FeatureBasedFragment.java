package com.teltario.aihome.feature;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.teltario.aihome.ToolbarFragment;
import com.teltario.aihome.databinding.FragmentFeatureBase2Binding;
import com.teltario.engine.AiHomeEngine;

/**
 * A feature page: a collapsing header (icon and text) over a pull-to-refresh scroll view. Subclasses
 * call super.onCreateView first, then add their sections to the content layout of rootView (id
 * 2131362583), and turn refreshLayout on when they can reload.
 */
public class FeatureBasedFragment extends ToolbarFragment {
    protected View rootView;
    protected SwipeRefreshLayout refreshLayout;
    protected AiHomeEngine engine;
    private FragmentFeatureBase2Binding featureBinding;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        engine = AiHomeEngine.getInstance();
        featureBinding = FragmentFeatureBase2Binding.inflate(inflater, container, false);
        rootView = featureBinding.getRoot();
        toolbar = featureBinding.toolbar;
        refreshLayout = featureBinding.swipeRefreshLayout;
        refreshLayout.setEnabled(false);
        return rootView;
    }

    public void setHeaderIcon(int resId) {
        featureBinding.iconImage.setImageResource(resId);
    }

    /** A picture in place of the icon. */
    public void setHeaderImage(int resId) {
        featureBinding.iconImage.setImageResource(resId);
    }

    public void setHeaderText(int resId) {
        featureBinding.titleText.setText(resId);
    }

    public void setHeaderText(String text) {
        featureBinding.titleText.setText(text);
    }

    /** A longer text in place of the header text. */
    public void setHeaderDescription(int resId) {
        featureBinding.titleText.setText(resId);
    }

    public void hideProgressDialog() {
        dismissProgressDialog();
    }
}
