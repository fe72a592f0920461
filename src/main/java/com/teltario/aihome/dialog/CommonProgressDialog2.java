/*
 * Shows a non-cancelable progress dialog with an optional message and a close button that a
 * five-minute CountDownTimer reveals. newInstance stores the section number and text in the
 * arguments, onCreate reads them back, and onCreateView builds the view and starts the timer. The
 * timer and onResume share the timedOut flag, so the button is made visible only while the
 * fragment is resumed: either when the timer ends, or at the next onResume. onDestroyView cancels
 * the timer along with the view.
 */
package com.teltario.aihome.dialog;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.valvibex.aiwizardlibrary.R;

public class CommonProgressDialog2 extends DialogFragment {

    private int sectionNumber;
    private String progressText;
    private TextView messageView;
    private Button closeButton;
    private CountDownTimer timer;
    /**
     * Set when the timer ends while the fragment is not resumed, so onResume can show the close
     * button later; cleared once the button is shown.
     */
    private boolean timedOut;


    public static CommonProgressDialog2 newInstance(int sectionNumber, String progressText) {
        CommonProgressDialog2 thisDialog = new CommonProgressDialog2();
        Bundle args = new Bundle();
        args.putInt("section_number", sectionNumber);
        args.putString("common_progress_text", progressText);
        thisDialog.setArguments(args);
        return thisDialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sectionNumber = getArguments().getInt("section_number");
        progressText = getArguments().getString("common_progress_text");
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.dialog_common_progress2, container, false);
        // Back presses and outside touches don't dismiss the dialog, so the close button's dismiss
        // call is the way out.
        setCancelable(false);

        ViewGroup mainView = rootView.findViewById(R.id.root);

        messageView = rootView.findViewById(R.id.text);
        if (!progressText.equals("")) {
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(progressText);
        }

        // After five minutes the close button is shown, or on the next resume if the dialog is not resumed then
        timer = new CountDownTimer(300000 , 60000) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                timedOut = true;
                if(isResumed()) {
                    closeButton.setVisibility(View.VISIBLE);
                    timedOut = false;
                }
            }
        }.start();

        // The timer's onFinish reads closeButton, which is assigned here well before the 300000 ms
        // run ends.
        closeButton = rootView.findViewById(R.id.dialog_common_progress_dialog_close_btn);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });


        return rootView;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(timer != null){
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(timedOut) {
            closeButton.setVisibility(View.VISIBLE);
            timedOut = false;
        }
    }
}
