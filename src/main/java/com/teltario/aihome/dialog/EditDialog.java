/*
 * Shows a plain one-field text dialog that its owner drives from outside. The starting text comes
 * from the argument bundle. The owner reads the text, sets the message, enables OK and gets OK and
 * text-change events through the two listener interfaces. Both buttons hide the soft keyboard
 * before closing, and only OK notifies a listener.
 */
package com.teltario.aihome.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.teltario.aihome.R;

public class EditDialog extends ThemeBaseDialog {
    /**
     * Public so the owner can reach the field directly; it stays null until onCreateView runs.
     */
    public  EditText     editText;
    private Button       okButton;
    private TextView     titleView, messageView;
    private OnOkListener okListener;
    private OnTextChangeListener textChangeListener;

    public interface OnOkListener {
        void onOk();
    }

    public interface OnTextChangeListener {
        void onEditTextChanged(Editable s);
    }

    public static EditDialog newInstance(String value) {
        EditDialog dialog = new EditDialog();
        Bundle     args   = new Bundle();

        args.putString("value", value);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Returns the raw text, not trimmed.
     */
    public String getText() {
        return editText.getText().toString();
    }

    /**
     * messageView and okButton are assigned only in onCreateView, so this setter and the next two
     * must be called after the view is created.
     */
    public void setMessage(String message) {
        messageView.setText(message);
    }

    public void setMessageVisibility(int visibility) {
        messageView.setVisibility(visibility);
    }

    public void setOkEnabled(boolean enabled) {
        okButton.setEnabled(enabled);
    }

    public void setOkListener(OnOkListener listener) {
        okListener = listener;
    }

    public void setTextChangeListener(OnTextChangeListener listener) {
        textChangeListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.dialog_only_edit_text, container, false);
        String     value    = getArguments().getString("value");

        titleView = rootView.findViewById(R.id.dialog_title);
        messageView = rootView.findViewById(R.id.message);
        editText = rootView.findViewById(R.id.extt);
        editText.setText(value);
        // Focus goes to the field so typing can start at once.
        editText.requestFocus();

        okButton = rootView.findViewById(R.id.ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard is hidden while rootView still has its window token, before dismiss
                // removes it.
                imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);

                if (okListener != null) {
                    // The listener runs before dismiss, so it can still read getText().
                    okListener.onOk();
                }
                dismiss();
            }
        });
        Button cancelButton = rootView.findViewById(R.id.cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);

                dismiss();
            }
        });

        // Added after setText, so the starting value fires no event; the listener gets the live
        // Editable, not a copy.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (textChangeListener != null) {
                    textChangeListener.onEditTextChanged(s);
                }
            }
        });

        return rootView;
    }
}
