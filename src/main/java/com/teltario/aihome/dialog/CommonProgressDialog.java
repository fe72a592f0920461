/*
 * Shows a non-cancelable progress dialog with optional text and either an indeterminate spinner or
 * a progress bar. newInstance stores its settings in arguments, which onCreate reads back.
 * onCreateView starts a five-minute CountDownTimer that reveals and enables a close button. If the
 * timer finishes while the fragment is not resumed, the timedOut flag defers that step to
 * onResume. onDestroyView cancels the timer so it never updates a discarded view.
 */
package com.teltario.aihome.dialog;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.valvibex.aiwizardlibrary.R;

public class CommonProgressDialog extends DialogFragment {

    private TextView textView;
    private int sectionNumber;
    private String text;
    private ProgressBar spinner;
    private ProgressBar progressBar;
    /**
     * A value of 1 shows the horizontal progress bar. Any other value keeps the spinner.
     */
    private int progressType;
    private CountDownTimer timeoutTimer;
    private ImageView closeButton;
    /**
     * Set when the timeout fires while the fragment is not resumed; onResume consumes it.
     */
    private boolean timedOut;

    public CommonProgressDialog() {
        // Required empty public constructor
    }

    /**
     * Returns a new instance of this fragment for the given section
     * number.
     */
    public static CommonProgressDialog newInstance(int sectionNumber, String text, int progressType) {
        CommonProgressDialog fragment = new CommonProgressDialog();
        Bundle args = new Bundle();
        args.putInt("section_number", sectionNumber);
        args.putString("common_progress_text", text);
        args.putInt("common_progress_type", progressType);
        fragment.setArguments(args);
        return fragment;
    }

    public void setText(String text){
        // Only usable after onCreateView has assigned textView.
        textView.setText(text);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.ThemeDialog);
        sectionNumber = getArguments().getInt("section_number");
        text = getArguments().getString("common_progress_text");
        progressType = getArguments().getInt("common_progress_type");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dialog_common_progress, container, false);
        // Back presses and outside touches do not close the dialog; only the close button or the
        // caller can dismiss it.
        setCancelable(false);

        textView = root.findViewById(R.id.text);
        // An empty string leaves the text view at the layout's default visibility.
        if(!text.equals("")){
            textView.setVisibility(View.VISIBLE);
            textView.setText(text );
        }

        spinner = root.findViewById(R.id.spinner);
        progressBar = root.findViewById(R.id.progress_bar);

        if(progressType == 1){
            progressBar.setVisibility(View.VISIBLE);
            spinner.setVisibility(View.GONE);
        }

        // Runs 5*60*1000 = 300000 ms with no-op ticks every 60000 ms. The callbacks post to the
        // main looper, so closeButton is assigned below before onFinish can run.
        timeoutTimer = new CountDownTimer(5*60*1000, 60*1000) {
            public void onTick(long millisUntilFinished) {
            }
            public void onFinish() {
                timedOut = true;
                // When the fragment is paused, the flag stays true and onResume shows the button
                // later.
                if(isResumed()){
                    closeButton.setEnabled(true);
                    closeButton.setVisibility(View.VISIBLE);
                    timedOut = false;
                }
            }
        }.start();

        closeButton = root.findViewById(R.id.closeBtn);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Starts disabled until the timeout enables it.
        closeButton.setEnabled(false);

        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer = null;
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        // Completes a timeout that fired while the fragment was in the background.
        if(timedOut){
            closeButton.setEnabled(true);
            closeButton.setVisibility(View.VISIBLE);
            timedOut = false;
        }
    }

}
