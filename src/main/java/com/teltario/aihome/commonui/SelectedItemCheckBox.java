/*
 * An ImageView drawn as a check box. Each setter picks a drawable by comparing AiHomeEngine's
 * pendingCount with 2, 3 and 4, and any other value shares the drawables used for 3. The
 * constructor shows the unchecked image and installs an accessibility delegate so that services
 * report the view as a CheckBox. setCheck swaps both the image and the spoken description, and
 * setState maps the three STATE_ codes onto setCheck or onto a partly-checked image. The count is
 * read again on every call, so a change to it shows only on the next setter call.
 */
package com.teltario.aihome.commonui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.teltario.engine.AiHomeEngine;
import com.valvibex.aiwizardlibrary.R;

/**
 * Image-based check box whose drawables follow the current theme.
 */
public class SelectedItemCheckBox extends ImageView {

    /**
     * Codes accepted by setState. Any other value makes setState do nothing.
     */
    public static int STATE_CHECKED = 1;
    public static int STATE_UNCHECKED = 0;
    public static int STATE_INDETERMINATE = 2;

    /**
     * Holds the last value passed to setCheck. setState with STATE_INDETERMINATE leaves it
     * unchanged.
     */
    private boolean checked;

    public SelectedItemCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTheme();
    }

    private void applyTheme() {
        if (AiHomeEngine.getInstance().pendingCount == 3) {
            this.setImageResource(R.drawable.selected_item_checkbox);
        } else if (AiHomeEngine.getInstance().pendingCount == 2) {
            this.setImageResource(R.drawable.orange_checked_text_view);
        } else if (AiHomeEngine.getInstance().pendingCount == 4) {
            this.setImageResource(R.drawable.camera_checkedtextview);
        }else {
            this.setImageResource(R.drawable.selected_item_checkbox);
        }

        // Every instance starts with the unchecked description, which matches the unchecked
        // drawable chosen above.
        this.setContentDescription(getContext().getString(R.string.accessibility_not_checked));
        this.setAccessibilityDelegate(new AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                // Reporting the CheckBox class name makes accessibility services announce this
                // ImageView as a check box.
                info.setClassName(CheckBox.class.getName());
            }
        });
    }

    /**
     * Example: with pendingCount 2, setCheck(true) shows orange_checkedbox_checked and the checked
     * description. setCheck(false) returns to orange_checked_text_view, the same image that
     * applyTheme set.
     */
    public void setCheck(boolean value) {
        checked = value;

        if (checked) {
            if (AiHomeEngine.getInstance().pendingCount == 3) {
                this.setImageResource(R.drawable.selected_checked_item_checkbox);
            } else if (AiHomeEngine.getInstance().pendingCount == 2) {
                this.setImageResource(R.drawable.orange_checkedbox_checked);
            } else if (AiHomeEngine.getInstance().pendingCount == 4) {
                this.setImageResource(R.drawable.white_checked_camera_list);
            }else {
                this.setImageResource(R.drawable.selected_checked_item_checkbox);
            }

            this.setContentDescription(getContext().getString(R.string.accessibility_checked));
        } else {
            if (AiHomeEngine.getInstance().pendingCount == 3) {
                this.setImageResource(R.drawable.selected_item_checkbox);
            } else if (AiHomeEngine.getInstance().pendingCount == 2) {
                this.setImageResource(R.drawable.orange_checked_text_view);
            } else if (AiHomeEngine.getInstance().pendingCount == 4) {
                this.setImageResource(R.drawable.camera_checkedtextview);
            }else {
                this.setImageResource(R.drawable.selected_item_checkbox);
            }

            this.setContentDescription(getContext().getString(R.string.accessibility_not_checked));
        }
    }

    public void setState(int state) {
        if (state == STATE_CHECKED) {
            setCheck(true);
        } else if (state == STATE_UNCHECKED) {
            setCheck(false);
        } else if (state == STATE_INDETERMINATE) {
            // Only the image changes here. The content description keeps whatever setCheck last
            // set.
            if (AiHomeEngine.getInstance().pendingCount == 3) {
                this.setImageResource(R.drawable.selected_partly_item_checkbox);
            } else if (AiHomeEngine.getInstance().pendingCount == 2) {
                this.setImageResource(R.drawable.radistk_button);
            } else if (AiHomeEngine.getInstance().pendingCount == 4) {
                this.setImageResource(R.drawable.radio_button_wake);
            }else {
                this.setImageResource(R.drawable.selected_partly_item_checkbox);
            }
        }
    }
}
