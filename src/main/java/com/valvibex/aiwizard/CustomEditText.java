/*
 * Builds a text field from an inflated layout holding an EditText and an ImageView icon. While the
 * field is focused and non-empty, the icon is a clear button. When it is unfocused, non-empty and
 * in password mode, the icon is an eye that toggles masking, drawn at alpha 0.54 while text shows
 * and 0.26 while masked. The passwordEnabled and utf8Enabled flags choose the input type through
 * updateInputType, and updateUI recomputes the icon from focus, text and input type. Both
 * constructors run init, which must finish before any setter, because every setter dereferences
 * the two views.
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

public class CustomEditText extends RelativeLayout {

    /**
     * Set by init from the inflated layout and null until then.
     */
    EditText editText = null;
    ImageView imageView = null;
    LayoutInflater inflater = null;

    /**
     * Read by the focus listener, the click handler and updateUI to decide whether the eye
     * appears; change it through setPasswordEnabled so the input type follows.
     */
    boolean passwordEnabled = false;
    /**
     * Consulted only when password mode is off: true gives plain text input, false gives the
     * visible-password variation.
     */
    boolean utf8Enabled = false;

    int inputTypeForText = InputType.TYPE_CLASS_TEXT;
    int inputTypeForPassword = InputType.TYPE_CLASS_TEXT |
                                InputType.TYPE_TEXT_VARIATION_PASSWORD;
    /**
     * Compared with == against getInputType() to tell whether the password is shown, so an input
     * type carrying any extra flag counts as masked.
     */
    int inputTypeForVisiblePassword = InputType.TYPE_CLASS_TEXT |
                                      InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;

    public CustomEditText(Context context) {
        super(context);

        init();
    }

    public CustomEditText(Context context, AttributeSet attrs) {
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
            // Clearing focus fires the focus listener, which swaps the clear icon for the eye or
            // hides it.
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
        // Replaces every filter already on the EditText with this single length filter.
        InputFilter[] filters = new InputFilter[] {new InputFilter.LengthFilter(maxLength)};

        this.editText.setFilters(filters);
    }


    public void setText(String text) {
        this.editText.setText(text);
        // Puts the cursor after the last character.
        this.editText.setSelection(this.editText.getText().length());

        // The text change alone only toggles visibility in onTextChanged, while updateUI also
        // picks the drawable and alpha.
        updateUI();
    }


    public void setPasswordEnabled(boolean state) {
        this.passwordEnabled = state;

        updateInputType();
    }


    public void setUTF8Enabled(boolean state) {
        this.utf8Enabled = state;

        updateInputType();
    }

    void init() {
        inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaches the inflated children to this layout, so the lookups below find them.
        inflater.inflate(R.layout.view_customedittext, this, true);

        editText = findViewById(R.id.EditView_EditText);
        editText.setText("");
        editText.setTextColor(Color.WHITE);

        imageView = findViewById(R.id.EditTextView_ImageView);
        imageView.setVisibility(View.INVISIBLE);

        editText.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows the icon for any non-empty text without changing its drawable; the
                // drawable is chosen only by the focus listener and updateUI.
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
                        imageView.setImageResource(R.drawable.icons_interface_close_2);
                    } else {
                        imageView.setVisibility(View.INVISIBLE);
                    }
                } else {
                    // Example: unfocused with "abc" and password mode on gives the eye at 0.26
                    // while masked; with password mode off, the icon hides even though text
                    // exists.
                    if (editText.getText().length() > 0 && passwordEnabled) {
                        imageView.setVisibility(View.VISIBLE);
                        imageView.setImageResource(R.drawable.eye);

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
                }

                // Returning false leaves the action unconsumed, so the editor's default handling
                // of DONE still runs after focus is cleared.
                return false;
            }
        });

        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // While the field is focused the icon acts as the clear button; otherwise it is
                // the eye toggle, and it does nothing on an empty field or outside password mode.
                if (editText.isFocused()) {
                    editText.getText().clear();
                } else {
                    if (editText.getText().length() > 0 && passwordEnabled) {
                        if (editText.getInputType() == inputTypeForVisiblePassword) {
                            editText.setInputType(inputTypeForPassword);
                            // A password input type switches the EditText to a monospace typeface,
                            // so the default one is restored.
                            editText.setTypeface(Typeface.DEFAULT);
                            imageView.setAlpha(0.26f);
                        } else {
                            if (passwordEnabled) {
                                editText.setInputType(inputTypeForVisiblePassword);
                            } else {
                                if (utf8Enabled) {
                                    editText.setInputType(inputTypeForText);
                                } else {
                                    editText.setInputType(inputTypeForVisiblePassword);
                                }
                            }

                            imageView.setAlpha(0.54f);
                        }
                    }
                }
            }
        });
    }


    /**
     * Password mode gives the masked type at 0.26; otherwise utf8Enabled picks plain text, and its
     * absence the visible-password variation, both at 0.54. The closing updateUI can still hide
     * the icon or override the alpha according to the current focus and text.
     */
    public void updateInputType() {
        if (passwordEnabled) {
            editText.setInputType(inputTypeForPassword);
            editText.setTypeface(Typeface.DEFAULT);
            imageView.setAlpha(0.26f);
        } else {
            if (utf8Enabled) {
                editText.setInputType(inputTypeForText);
            } else {
                editText.setInputType(inputTypeForVisiblePassword);
            }

            imageView.setAlpha(0.54f);
        }

        updateUI();
    }


    /**
     * Repeats the focus listener's choice for the current state, for use after programmatic
     * changes that fire no focus event. Example: focused with one character gives the clear icon
     * at 0.54; unfocused and empty always hides it.
     */
    public void updateUI() {
        if (editText.isFocused()) {
            if (editText.getText().length() > 0) {
                imageView.setVisibility(View.VISIBLE);
                imageView.setAlpha(0.54f);
                imageView.setImageResource(R.drawable.icons_interface_close_2);
            } else {
                imageView.setVisibility(View.INVISIBLE);
            }
        } else {
            if (editText.getText().length() > 0 && passwordEnabled) {
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageResource(R.drawable.eye);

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
