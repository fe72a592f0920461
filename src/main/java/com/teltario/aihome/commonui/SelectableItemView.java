/*
 * A clickable row with a text label and a check icon shown only while the row is checked. Each
 * click toggles the state. Every state or text change rebuilds the content description from the
 * label, a full-width comma and one of two state strings chosen by the checked flag, so
 * accessibility services read both.
 */
package com.teltario.aihome.commonui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

public class SelectableItemView extends LinearLayout {

    private TextView label;
    private ImageView icon;

    private boolean checked = false;

    public SelectableItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {

        LayoutInflater.from(context).inflate(2131559273, this, true);

        label = findViewById(2131364747);
        icon = findViewById(2131363253);

        setClickable(true);
        setFocusable(true);

        // Hides the icon and builds the first description from whatever text the inflated layout
        // gives the label.
        updateIcon();

        setOnClickListener(this::onItemClicked);

    }

    private void onItemClicked(View v) {
        toggle();
    }

    private void updateContentDescription() {
        String state = checked ?
                getContext().getString(2132018462) :
                getContext().getString(2132018476);
        // Example: label "Wi-Fi" with checked true gives "Wi-Fi，" followed by the checked-state
        // string.
        String description = label.getText().toString() + "，" + state;
        setContentDescription(description);
    }

    private void updateIcon() {
        icon.setVisibility(checked ? VISIBLE : GONE);
        updateContentDescription();
    }

    public void toggle() {
        checked = !checked;

        updateIcon();

        // Only toggle sends this accessibility-focused event; setChecked updates the icon and
        // description without it.
        sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        updateIcon();
    }

    public void setText(String text) {
        this.label.setText(text);
        // The label is part of the description, so the description is rebuilt after every text
        // change.
        updateContentDescription();
    }

}
