package com.teltario.aihome.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.teltario.aihome.R;
import com.teltario.aihome.util.DeviceListUtils;
import com.teltario.engine.ASStringTool;
import com.teltario.engine.AiHomeEngine;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Dialog with one text field. Done is enabled only while the trimmed text passes the checks chosen
 * by checkType.
 */
public class SingleEditTextDialog extends ThemeBaseDialog {

    /**
     * Source retention only, so the annotation marks intent and has no effect at run time. Only
     * values 0 and 2 get extra checks below.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface InputType {}

    private int checkType;
    private OnDoneCallback callback;
    private String inputText;
    private String editWhat;
    private boolean inputValid;
    private EditText editText;
    private Button doneButton;
    private TextView errorText;
    private int sectionNumber;
    private boolean utf8Support = false;

    public static SingleEditTextDialog newInstance(int sectionNumber, String messageText
            , String defaultString, @InputType int checkType, boolean utf8Support) {
        SingleEditTextDialog f = new SingleEditTextDialog();
        // Supply index input as an argument.
        Bundle args = new Bundle();
        args.putInt("section_number", sectionNumber);
        args.putString("single_input_text", defaultString);
        args.putString("single_edit_what", messageText);
        args.putInt("check_type", checkType);
        args.putBoolean("utf8_support", utf8Support);
        f.setArguments(args);
        return f;
    }

    public interface OnDoneCallback {
        void onDone(String inputText);
    }

    public void setCallback(OnDoneCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sectionNumber = getArguments().getInt("section_number");
        inputText = getArguments().getString("single_input_text");
        editWhat = getArguments().getString("single_edit_what");
        checkType = getArguments().getInt("check_type");
        utf8Support = getArguments().getBoolean("utf8_support");
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = null;

        rootView = inflater.inflate(R.layout.dialog_single_input, container, false);
        Dialog d = getDialog();

        //hide title bar
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);

        TextView editWhatText = rootView.findViewById(R.id.tv_single_edit_what);
        editWhatText.setText(editWhat);
        editText = rootView.findViewById(R.id.edit_text);
        editText.setText(inputText);
        // LengthFilter counts chars, not bytes, so the 32-byte check in afterTextChanged is still
        // needed.
        if(checkType == 0 || checkType == 2){
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(32)});
        }
        // Added after setText, so the default text does not trigger validation. errorText and
        // doneButton are assigned further down, before the user can edit.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String inputText = s.toString().trim();
                int utf8ByteSize = ASStringTool.utf8ByteLength(inputText);
                // When the account is ready, UTF-8 is allowed whatever the utf8_support argument
                // says.
                boolean isUtf8Support = utf8Support;
                if (AiHomeEngine.getInstance().accountReady) {
                    isUtf8Support = true;
                }

                // Checks run in this order and the first failure wins. An empty string is rejected
                // for every checkType.
                if(inputText.equals("")) {
                    errorText.setVisibility(View.VISIBLE);
                    errorText.setText(R.string.wiznavi_ssid_empty);
                    inputValid = false;
                }else if((utf8ByteSize > 32) && (checkType == 0 || checkType == 2)){
                    errorText.setVisibility(View.VISIBLE);
                    errorText.setText(R.string.wiznavi_key_error_unprintable);
                    inputValid = false;
                }else  if((checkType == 0) && !DeviceListUtils.isPrintableAscii(inputText, isUtf8Support))
                {
                    errorText.setVisibility(View.VISIBLE);
                    errorText.setText(R.string.wiznavi_key_error_unprintable);
                    inputValid = false;
                }else if((checkType == 2) && !DeviceListUtils.isSafeAsciiText(inputText, isUtf8Support))
                {
                    errorText.setVisibility(View.VISIBLE);
                    errorText.setText(R.string.wiznavi_key_error_unprintable);
                    inputValid = false;
                }
                else if(checkType == 0 && (inputText.contains("<") || inputText.contains(">"))) {
                    errorText.setVisibility(View.VISIBLE);
                    errorText.setText(R.string.wiznavi_ssid_error_token);
                    inputValid = false;
                }
                else {
                    // INVISIBLE rather than GONE keeps the layout height stable as the error
                    // appears and disappears.
                    errorText.setVisibility(View.INVISIBLE);
                    errorText.setText(R.string.character_length);
                    inputValid = true;
                }
                doneButton.setEnabled(inputValid);
            }
        });
        errorText = rootView.findViewById(R.id.error_text);
        Button cancel = rootView.findViewById(R.id.cancel_button);
        doneButton = rootView.findViewById(R.id.done_button);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The result is trimmed the same way as during validation. setCallback must be
                // called before Done is pressed.
                String inputText = editText.getText().toString().trim();
                callback.onDone(inputText);
                dismiss();
                // Cleared after the dialog is dismissed so the fragment no longer holds the
                // caller's listener.
                callback = null;
            }
        });
        editText.requestFocus();

        return rootView;
    }
}
