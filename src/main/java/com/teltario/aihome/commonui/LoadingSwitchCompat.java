/*
 * Wraps a progress bar and a SwitchCompat in one frame, with exactly one of them visible: the
 * spinner while loading, the switch otherwise. It starts in the loading state and leaves it on the
 * first setChecked call. Checked-change and click listeners are forwarded to the inner switch.
 */
package com.teltario.aihome.commonui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;

import com.teltario.aihome.R;

public class LoadingSwitchCompat extends FrameLayout {

    private ProgressBar loadingBar;
    private SwitchCompat switchView;
    /**
     * True from construction, so the spinner shows until setChecked or setLoading(false) is
     * called.
     */
    private boolean loading = true;

    public LoadingSwitchCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(2131559406, this, true);

        this.loadingBar = findViewById(R.id.loading_bar);
        this.switchView = findViewById(R.id.switch_view);

        updateVisibility();
    }

    private void updateVisibility() {
        // 如果 loading 為 true，顯示 ProgressBar，隱藏 Switch；否則，反之
        loadingBar.setVisibility(loading ? VISIBLE : GONE);
        switchView.setVisibility(loading ? GONE : VISIBLE);
    }

    /**
     * Reads the inner switch even while it is hidden behind the spinner.
     */
    public boolean isChecked() {
        return switchView.isChecked();
    }

    public SwitchCompat getSwitch() {
        return switchView;
    }


    /**
     * Loading is cleared before the value is set, so supplying a state always reveals the switch.
     * setChecked on the switch notifies a registered checked-change listener when the value
     * actually changes.
     */
    public void setChecked(boolean checked) {
        loading = false;
        updateVisibility();

        switchView.setChecked(checked);
    }


    public void setLoading(boolean loading) {
        this.loading = loading;
        updateVisibility();
    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        switchView.setOnCheckedChangeListener(listener);
    }

    @Override
    public void setOnClickListener(@Nullable View.OnClickListener l){
        this.switchView.setOnClickListener(l);
    }
}
