/*
 * A RelativeLayout wrapping an inflated EditText and a trailing ImageView, with a String-based API
 * for text, hint, length limit and password mode. The single icon changes role with focus. While
 * the field is focused and non-empty, it is a clear icon that empties the text when tapped. While
 * the field is unfocused, non-empty and in password mode, it is a visibility icon that toggles
 * masking, at 0.26 alpha when masked and 0.54 when shown. The focus listener, updateUI and the
 * click listener each apply this rule separately, so any change to it must be made in all three.
 */
package com.valvibex.aiwizardlibrary;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class CustomEditText extends RelativeLayout {

    LayoutInflater      inflater = null;
    EditText            editText = null;
    ImageView           imageView = null;
    boolean             passwordEnabled = false;
    /**
     * The input types are compared with ==, so the edit text must hold exactly one of these
     * combined values for the masked and shown states to be told apart.
     */
    int                 inputTypeForText = (InputType.TYPE_CLASS_TEXT);
    int                 inputTypeForPassword = (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    int                 inputTypeForVisiblePassword = (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

    public CustomEditText(Context context) {

        super(context);

        init();
    }
    
    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    /**
     * Called from both constructors. It attaches the layout to this view so editText and imageView
     * are found among its children, and hides the icon because the text starts empty.
     */
    void init() {

        inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.aiwizard_custom_edit_text, this, true);

        editText = this.findViewById(R.id.editText);
        editText.setText("");
        
        imageView = this.findViewById(R.id.imageView);
        imageView.setVisibility(INVISIBLE);

        // Shows the icon at 0.54 alpha for any non-empty text and hides it when the text is empty,
        // without choosing the image; setText and setPasswordEnabled follow with updateUI to apply
        // the full rule.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (s.length() > 0) {

                    imageView.setVisibility(VISIBLE);
                    imageView.setAlpha(0.54f);
                }
                else {

                    imageView.setVisibility(INVISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) { }
        });

        editText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {

                if (b) {

                    if (editText.getText().length() > 0) {

                        imageView.setVisibility(VISIBLE);
                        imageView.setAlpha(0.54f);
                        imageView.setImageResource(R.drawable.aiwizard_ic_clear_white_24dp);
                    }
                    else {

                        imageView.setVisibility(INVISIBLE);
                    }
                }
                else {

                    // When the field loses focus, the clear icon becomes the visibility icon only
                    // for a non-empty password field; its alpha shows whether the text is
                    // currently visible.
                    if (editText.getText().length() > 0 && passwordEnabled) {

                        imageView.setVisibility(VISIBLE);
                        imageView.setImageResource(R.drawable.aiwizard_ic_visibility_white_24dp);

                        if (editText.getInputType() == inputTypeForVisiblePassword) {

                            imageView.setAlpha(0.54f);
                        }
                        else {

                            imageView.setAlpha(0.26f);
                        }
                    }
                    else {

                        imageView.setVisibility(INVISIBLE);
                    }
                }
            }
        });

        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done clears focus, which swaps the icon through the focus listener, and returns
                // true to consume the action; other actions pass through.
                if (actionId == EditorInfo.IME_ACTION_DONE){

                    editText.clearFocus();

                    return true;
                }
                return false;
            }
        });

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A tap while the field is focused clears the text. While unfocused, a tap toggles
                // between the masked and visible password types, and it is ignored for an empty or
                // non-password field.
                if (editText.isFocused()) {

                    editText.getText().clear();
                }
                else {

                    if (editText.getText().length() > 0 && passwordEnabled) {

                        if (editText.getInputType() == inputTypeForVisiblePassword) {

                            editText.setInputType(inputTypeForPassword);
                            editText.setTypeface(Typeface.DEFAULT);
                            imageView.setAlpha(0.26f);
                        }
                        else {

                            editText.setInputType(inputTypeForVisiblePassword);
                            imageView.setAlpha(0.54f);
                        }
                    }
                }
            }
        });
    }

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {

        // Back is seen here before the soft keyboard handles it, so closing the keyboard with Back
        // also drops focus and updates the icon; the event is still passed on.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {

            editText.clearFocus();
        }

        return super.dispatchKeyEventPreIme(event);
    }

    /**
     * true selects the masked type, and false selects the visible-password type rather than plain
     * text; updateUI then rechecks the icon against focus and content.
     */
    public void setPasswordEnabled(boolean passwordEnabled) {

        this.passwordEnabled = passwordEnabled;

        if (this.passwordEnabled) {

            editText.setInputType(inputTypeForPassword);
            editText.setTypeface(Typeface.DEFAULT);
            imageView.setAlpha(0.26f);
        }
        else {

            editText.setInputType(inputTypeForVisiblePassword);
            imageView.setAlpha(0.54f);
        }

        updateUI();
    }

    public String getText() {

        return editText.getText().toString();
    }

    /**
     * Moves the cursor to the end, then recomputes the icon, because the text watcher alone would
     * leave it visible for an unfocused non-password field. Watchers added through
     * addTextChangedListener also see this change.
     */
    public void setText(String text) {

        editText.setText(text);
        editText.setSelection(editText.getText().length());

        updateUI();
    }

    public void setHint(String text) {

        editText.setHint(text);
    }

    /**
     * Replaces any existing filters with a single length filter; for example, 32 stops input past
     * 32 characters.
     */
    public void setMaxLength(int maxLength) {

        InputFilter[] filterArray = new InputFilter[1];
        filterArray[0] = new InputFilter.LengthFilter(maxLength);

        editText.setFilters(filterArray);
    }

    /**
     * Applies the same rule as the focus listener, based on the current focus state, so it can be
     * called at any time.
     */
    public void updateUI() {

        if (editText.isFocused()) {

            if (editText.getText().length() > 0) {

                imageView.setVisibility(VISIBLE);
                imageView.setAlpha(0.54f);
                imageView.setImageResource(R.drawable.aiwizard_ic_clear_white_24dp);
            }
            else {

                imageView.setVisibility(INVISIBLE);
            }
        }
        else {

            if (editText.getText().length() > 0 && passwordEnabled) {

                imageView.setVisibility(VISIBLE);
                imageView.setImageResource(R.drawable.aiwizard_ic_visibility_white_24dp);

                if (editText.getInputType() == inputTypeForVisiblePassword) {

                    imageView.setAlpha(0.54f);
                }
                else {

                    imageView.setAlpha(0.26f);
                }
            }
            else {

                imageView.setVisibility(INVISIBLE);
            }
        }
    }

    /**
     * Forwards to the inner EditText, so outside watchers also see changes made through setText.
     */
    void addTextChangedListener(TextWatcher textWatcher) {

        editText.addTextChangedListener(textWatcher);
    }
}
