/*
 * A dialog shown when the WAN state is unknown, offering to continue anyway or to test again. Both
 * buttons dismiss the dialog and report to an optional Callback that the caller sets after
 * newInstance. The section number is read from the arguments in onCreate.
 */
package com.valvibex.aiwizard.prelink;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.valvibex.aiwizardlibrary.R;

public class PrelinkGuideWanUnknownDialog extends DialogFragment {
    private static final String ARG_SECTION_NUMBER = "section_number";
    /**
     * Public so callers can show the dialog under this tag and find it again through the fragment
     * manager.
     */
    public static final String FRAGMENT_TAG = "prelink_wan_unknown_fragment_tag";
    private FragmentActivity mActivity;
    /**
     * Optional and held only in memory: setCallback must be called again if the dialog is
     * recreated, or both buttons will just dismiss.
     */
    private Callback mCallback;
    private int mSectionNum;

    public interface Callback {
        void onSkip();
        void onRetry();
    }

    public PrelinkGuideWanUnknownDialog() {
    }

    @TargetApi(android.os.Build.VERSION_CODES.M)
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        onAttachToContext(context);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {

        super.onAttach(activity);
    }

    public static PrelinkGuideWanUnknownDialog newInstance(int sectionNumber) {
        PrelinkGuideWanUnknownDialog fragment = new PrelinkGuideWanUnknownDialog();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    protected void onAttachToContext(Context context) {
        mActivity = (FragmentActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // Arguments are assumed present, as newInstance sets them; the bare constructor would
        // leave them null.
        mSectionNum = args.getInt(ARG_SECTION_NUMBER);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_wan_unknown, container, false);
        TextView textContinue = view.findViewById(R.id.text_continue_instead);
        textContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For skip, the callback runs before dismiss.
                if(mCallback != null)
                {
                    mCallback.onSkip();
                }
                dismiss();
            }
        });

        Button buttonRetry = view.findViewById(R.id.button_test_again);
        buttonRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For retry, the dialog is dismissed first and then onRetry runs, so a retry
                // handler that shows this dialog again will not find the old one still open.
                dismiss();
                if(mCallback != null)
                {
                    mCallback.onRetry();
                }
            }
        });

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }

    /**
     * Passing null is allowed; the click handlers then only dismiss.
     */
    public void setCallback(Callback callback){
        mCallback = callback;
    }

}
