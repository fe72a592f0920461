package com.teltario.aihome.feature;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.teltario.aihome.R;
import com.teltario.aihome.ToolbarFragment;
import com.teltario.aihome.databinding.FragmentFeatureBase2Binding;
import com.teltario.engine.ASDevice;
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

    // The pieces the added feature pages share.
    protected ASDevice device;
    private final AiHomeEngine.Callback pageCallback = timestamp -> {
        onEngineUpdate();
        return true;
    };

    /** A page with its section number, as the feature menu opens it. */
    protected static <T extends FeatureBasedFragment> T withSection(T fragment, int sectionNumber) {
        Bundle args = new Bundle();
        args.putInt("section_number", sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        device = AiHomeEngine.getInstance().currentDevice;
    }

    @Override
    public void onResume() {
        super.onResume();
        AiHomeEngine.getInstance().addCallback(pageCallback);
    }

    @Override
    public void onPause() {
        super.onPause();
        AiHomeEngine.getInstance().removeCallback(pageCallback);
    }

    /** What the page does with the engine's updates while it is resumed (its commits' results). */
    protected void onEngineUpdate() {
    }

    protected void addEntry(LayoutInflater inflater, LinearLayout content, int textId, View.OnClickListener listener) {
        View entry = inflater.inflate(R.layout.layout_entry_with_arrow, content, false);
        ((TextView) entry.findViewById(R.id.entry_text_view)).setText(textId);
        entry.setOnClickListener(listener);
        content.addView(entry);
    }

    protected Switch addSwitch(LayoutInflater inflater, LinearLayout content, int textId) {
        View switchView = inflater.inflate(R.layout.layout_group_switch_setting, content, false);
        ((TextView) switchView.findViewById(R.id.tv_toggle_text)).setText(textId);
        content.addView(switchView);
        return switchView.findViewById(R.id.togSwitch);
    }
}
