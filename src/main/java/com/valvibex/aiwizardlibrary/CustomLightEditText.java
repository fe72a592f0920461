/*
 * A compound text field that inflates a layout holding an EditText and an icon, then keeps the
 * icon's image, visibility and alpha in step with focus, text length and password mode. Text
 * edits, focus changes, editor actions and setText all funnel into updateClearIcon, which shows a
 * clear image while focused and a show-password image when unfocused in password mode. Clicking
 * the icon either empties the field or flips the input type between masked and visible password.
 * The back key drops focus before the keyboard sees it, so the icon switches to its unfocused
 * state.
 */
package com.valvibex.aiwizardlibrary;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class CustomLightEditText extends RelativeLayout {

    LayoutInflater inflater=null;
    EditText editText=null;
    ImageView clearIcon=null;

    /**
     * Set only by setPasswordEnabled; while false, the icon stays hidden whenever the field is
     * unfocused.
     */
    boolean passwordMode=false;

    int textClass=InputType.TYPE_CLASS_TEXT;
    /**
     * The click handler and updateClearIcon compare the EditText's type to these with ==, so any
     * other type counts as masked.
     */
    int passwordInputType=InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
    int visiblePasswordInputType=InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;


    public CustomLightEditText(Context context) {
        super(context);
        initViews();
    }

    public CustomLightEditText(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initViews();
    }

    void initViews() {
        inflater=(LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaching to this layout makes the inflated children its own, which is why findViewById
        // on this finds editText and imageView.
        inflater.inflate(R.layout.aiwizard_custom_edit_text_light,this,true);

        editText = findViewById(R.id.editText);
        editText.setText("");
        editText.setTextColor(Color.parseColor("#0392FF"));

        clearIcon = findViewById(R.id.imageView);
        // Hidden at start because the text was just set to empty.
        clearIcon.setVisibility(INVISIBLE);

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                updateClearIcon();
            }
        });

        editText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                updateClearIcon();
            }
        });

        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                updateClearIcon();
                // Returning false lets the default editor action still run after the icon is
                // refreshed.
                return false;
            }
        });

        // The icon clears the text while focused, otherwise it toggles password visibility
        clearIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Focused means the icon shows the clear image, so a click empties the text;
                // unfocused means it shows the show-password image.
                if (editText.isFocused()) {
                    setText("");
                }
                else {
                    if (editText.getInputType()==visiblePasswordInputType) {
                        editText.setInputType(passwordInputType);
                        editText.setTypeface(Typeface.DEFAULT);
                        clearIcon.setAlpha((float)0.54);
                    }
                    else {
                        editText.setInputType(visiblePasswordInputType);
                        clearIcon.setAlpha((float)0.26);
                    }
                    // Re-setting the same text moves the cursor to the end and reruns
                    // updateClearIcon, whose alpha overrides the one set just above: 0.54 for
                    // visible, 0.26 for masked.
                    setText(editText.getText().toString());
                }
            }
        });

    }

    public void updateClearIcon() {

        // Example: focused with "abc" gives the clear image at alpha 0.54; focused and empty hides
        // the icon.
        if (editText.isFocused()) {
            if (editText.getText().length() > 0) {
                clearIcon.setVisibility(VISIBLE);
                clearIcon.setAlpha((float) 0.54);
                clearIcon.setImageResource(R.drawable.aiwizard_ic_clear_black_24dp);
            } else {
                clearIcon.setVisibility(INVISIBLE);
            }
        }
        else {
            // Example: unfocused, password mode on and text "x" shows the show-password image,
            // dimmed to 0.26 while masked.
            if ((editText.getText().length() > 0)&&(passwordMode)) {
                clearIcon.setVisibility(VISIBLE);
                clearIcon.setImageResource(R.drawable.aiwizard_ic_carduse_show);
                if (editText.getInputType()==visiblePasswordInputType)
                    clearIcon.setAlpha((float) 0.54);
                else
                    clearIcon.setAlpha((float) 0.26);
            } else {
                clearIcon.setVisibility(INVISIBLE);
            }
        }
    }

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent keyEvent) {
        // Pre-IME dispatch sees back before the keyboard consumes it; clearing focus fires the
        // focus listener, and super still handles the event.
        if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            editText.clearFocus();
        }
        return super.dispatchKeyEventPreIme(keyEvent);
    }

    public String getText() {
        return editText.getText().toString();
    }

    public void setHint(String hintText) {
        editText.setHint(hintText);
    }

    /**
     * Replaces every existing filter on the EditText with this single length filter.
     */
    public void setMaxLength(int len) {
        InputFilter[] filters = new InputFilter[] {
                new InputFilter.LengthFilter(len)
        };
        editText.setFilters(filters);
    }

    public void setPasswordEnabled(boolean enable) {
        passwordMode=enable;
        if (passwordMode) {
            editText.setInputType(passwordInputType);
            editText.setTypeface(Typeface.DEFAULT);
            clearIcon.setAlpha((float)0.26);
        }
        else {
            // Non-password mode uses the visible-password type, so the click toggle treats it as
            // already visible.
            editText.setInputType(visiblePasswordInputType);
            clearIcon.setAlpha((float)0.54);
        }
        updateClearIcon();
    }

    public void setText(String text) {
        editText.setText(text);
        // Uses the length of the text as stored, after any filters, so the cursor lands after the
        // last character.
        editText.setSelection(editText.getText().length());
        updateClearIcon();
    }
}
