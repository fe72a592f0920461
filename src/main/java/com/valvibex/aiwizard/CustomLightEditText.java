/*
 * Builds a blue-text field from an inflated layout holding an EditText and an ImageView icon. The
 * icon is a clear button while the field is focused and non-empty, and an eye that toggles
 * password masking while it is unfocused, non-empty and in password mode. setPasswordEnabled sets
 * either the masked type or the visible-password variation, and updateUI recomputes the icon's
 * drawable, visibility and alpha from focus, text and input type. The listeners wired in init keep
 * the icon in step with focus, typing and taps; init runs from both constructors and must precede
 * any setter.
 */
package com.valvibex.aiwizard;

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
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltario.aihome.R;

public class CustomLightEditText extends RelativeLayout {

    EditText editText = null;
    ImageView imageView = null;
    LayoutInflater inflater = null;

    /**
     * Decides whether the eye icon appears when the field is unfocused; set it through
     * setPasswordEnabled so the input type is updated with it.
     */
    boolean passwordEnabled = false;

    int inputTypeForText = InputType.TYPE_CLASS_TEXT;
    int inputTypeForPassword = InputType.TYPE_CLASS_TEXT |
            InputType.TYPE_TEXT_VARIATION_PASSWORD;
    /**
     * Matched with == against getInputType(), so any additional flag makes the field count as
     * masked.
     */
    int inputTypeForVisiblePassword = InputType.TYPE_CLASS_TEXT |
            InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;

    public CustomLightEditText(Context context) {
        super(context);

        init();
    }

    public CustomLightEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    //
    // override functions
    //

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        // Drop focus when the back key closes the keyboard
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // Losing focus triggers the focus listener, which replaces the clear icon with the eye
            // or hides it.
            editText.clearFocus();
        }

        return super.dispatchKeyEventPreIme(event);
    }

    //
    // public functions
    //

    void addTextChangedListener(TextWatcher watcher) {
        this.editText.addTextChangedListener(watcher);
    }


    public String getText() {
        return this.editText.getText().toString();
    }


    public void setHint(String hint) {
        this.editText.setHint(hint);
    }


    public void setMaxLength(int maxLength) {
        // Discards any filters set earlier and keeps only this length limit.
        InputFilter[] filters = new InputFilter[] {new InputFilter.LengthFilter(maxLength)};

        this.editText.setFilters(filters);
    }


    public void setText(String text) {
        this.editText.setText(text);
        // Moves the cursor to the end of the new text.
        this.editText.setSelection(this.editText.getText().length());

        // Needed because the text watcher only shows or hides the icon and never sets its
        // drawable.
        updateUI();
    }


    public void setPasswordEnabled(boolean state) {
        this.passwordEnabled = state;

        if (passwordEnabled) {
            editText.setInputType(inputTypeForPassword);
            // Password input types switch to a monospace typeface, so the default typeface is set
            // back.
            editText.setTypeface(Typeface.DEFAULT);
            imageView.setAlpha(0.26f);
        } else {
            // Outside password mode the field always uses the visible-password variation, never
            // plain text.
            editText.setInputType(inputTypeForVisiblePassword);

            imageView.setAlpha(0.54f);
        }

        // Example: called with true while unfocused and non-empty, updateUI shows the eye at 0.26;
        // while focused, it keeps the clear icon at 0.54.
        updateUI();
    }

    void init() {
        inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The third argument attaches the inflated views to this layout, so findViewById below can
        // reach them.
        inflater.inflate(R.layout.view_customlightedittext, this, true);

        editText = findViewById(R.id.EditView_EditText);
        editText.setText("");
        editText.setTextColor(Color.parseColor("#0392FF"));

        imageView = findViewById(R.id.EditTextView_ImageView);
        imageView.setVisibility(View.INVISIBLE);

        editText.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any non-empty text makes the icon visible at 0.54 whatever its current drawable
                // is.
                if (s.length() > 0) {
                    imageView.setVisibility(View.VISIBLE);
                    imageView.setAlpha(0.54f);
                } else {
                    imageView.setVisibility(View.INVISIBLE);
                }
            }

            public void afterTextChanged(Editable s) {

            }
        });

        editText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (editText.getText().length() > 0) {
                        imageView.setVisibility(View.VISIBLE);
                        imageView.setAlpha(0.54f);
                        imageView.setImageResource(R.drawable.icons_interface_close_1);
                    } else {
                        imageView.setVisibility(View.INVISIBLE);
                    }
                } else {
                    // With text but password mode off, the icon is hidden rather than shown as an
                    // eye.
                    if (editText.getText().length() > 0 && passwordEnabled) {
                        imageView.setVisibility(View.VISIBLE);
                        imageView.setImageResource(R.drawable.eye_2);

                        if (editText.getInputType() == inputTypeForVisiblePassword) {
                            imageView.setAlpha(0.54f);
                        } else {
                            imageView.setAlpha(0.26f);
                        }
                    } else {
                        imageView.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });

        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    editText.clearFocus();

                    // Returning true consumes DONE, so the editor's default handling of that
                    // action does not run.
                    return true;
                }

                return false;
            }
        });

        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // While focused the icon clears the text; unfocused, it toggles masking only when
                // there is text and password mode is on.
                if (editText.isFocused()) {
                    editText.getText().clear();
                } else {
                    if (editText.getText().length() > 0 && passwordEnabled) {
                        if (editText.getInputType() == inputTypeForVisiblePassword) {
                            editText.setInputType(inputTypeForPassword);
                            // Restores the default typeface, which the masked input type would
                            // otherwise replace with monospace.
                            editText.setTypeface(Typeface.DEFAULT);
                            imageView.setAlpha(0.26f);
                        } else {
                            editText.setInputType(inputTypeForVisiblePassword);
                            imageView.setAlpha(0.54f);
                        }
                    }
                }
            }
        });
    }


    /**
     * Mirrors the focus listener for the current state, so programmatic changes that fire no focus
     * event still get the right icon. Example: unfocused with text in visible-password mode gives
     * the eye at 0.54; an empty field always hides the icon.
     */
    public void updateUI() {
        if (editText.isFocused()) {
            if (editText.getText().length() > 0) {
                imageView.setVisibility(View.VISIBLE);
                imageView.setAlpha(0.54f);
                imageView.setImageResource(R.drawable.icons_interface_close_1);
            } else {
                imageView.setVisibility(View.INVISIBLE);
            }
        } else {
            if (editText.getText().length() > 0 && passwordEnabled) {
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageResource(R.drawable.eye_2);

                if (editText.getInputType() == inputTypeForVisiblePassword) {
                    imageView.setAlpha(0.54f);
                } else {
                    imageView.setAlpha(0.26f);
                }
            } else {
                imageView.setVisibility(View.INVISIBLE);
            }
        }
    }

}
