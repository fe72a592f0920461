package com.teltario.aihome.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.teltario.aihome.R;
import com.teltario.engine.ASDevice;
import com.teltario.engine.ASLog;
import com.teltario.engine.AiHomeEngine;

/**
 * Non-cancellable countdown shown while sign-in is locked. When it ends, it dismisses and calls
 * onDone. If not resumed at that moment, this is deferred to onResume.
 */
public class SignInLockDialog extends DialogFragment {

    public interface Callback {
        void onDone();
    }

    private AiHomeEngine engine;
    private CountDownTimer countDownTimer;

    private FragmentActivity activity;

    private int sectionNumber;
    private TextView timerText;
    private boolean resumePending;

    private Callback callback;

    public static SignInLockDialog newInstance(int sectionNumber) {
        SignInLockDialog dialog = new SignInLockDialog();

        Bundle args = new Bundle();
        args.putInt("section_number", sectionNumber);
        dialog.setArguments(args);

        return dialog;
    }

    public void setCallback(Callback cb) {
        callback = cb;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        onAttachToContext(context);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    protected void onAttachToContext(Context context) {
        // The host must be a FragmentActivity, or this cast throws ClassCastException.
        activity = (FragmentActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        sectionNumber = getArguments().getInt("section_number");

        engine = AiHomeEngine.getInstance();

        ASDevice d = null;
        // Section 2 reads selectedDevice, any other section currentDevice. The chosen device must
        // be non-null.
        if (sectionNumber == 2)
            d = engine.selectedDevice;
        else
            d = engine.currentDevice;

        ASLog.d("AiHome","login lock mSectionNum = "+sectionNumber);

        long lockSignInTime = d.lockTime;
        long currentTime = System.currentTimeMillis();
        long lockDuration = 300000L;
        ASLog.d("AiHome","login lock lockSignInTime = "+lockSignInTime);
        ASLog.d("AiHome","login lock currentTime = "+currentTime);
        ASLog.d("AiHome","login lock lockDuration = "+lockDuration);

        // Runs lockDuration plus one second (301000 ms), ticking every 1000 ms. It is started
        // here, before any view exists.
        countDownTimer = new CountDownTimer(lockDuration+1000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                ASLog.d("AiHome","login lock onTick = "+millisUntilFinished);
                // Minutes and seconds remaining, e.g. 125000 ms gives "02:05".
                String time = String.format("%02d:%02d", millisUntilFinished / 1000 / 60, millisUntilFinished / 1000 % 60);
                // timerText is null until onCreateView. Ticks while not resumed are dropped and
                // only logged.
                if(timerText!=null && isResumed())
                    timerText.setText(time);
            }

            @Override
            public void onFinish() {
                // Always clears currentDevice's fail count, even when section 2 picked
                // selectedDevice.
                engine.currentDevice.loginFailCount = 0;

                completeLock();
            }
        }.start();
    }

    @Override
    public View onCreateView(LayoutInflater inflate, ViewGroup container, Bundle savedInstanceState) {
        View view = inflate.inflate(2131558725, container, false);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Back and outside touches cannot close the dialog before the countdown ends.
        setCancelable(false);
        timerText = view.findViewById(R.id.dialog_timer);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Cancelling stops onFinish from firing after the view is gone. The timer is created only
        // in onCreate, so a later view of this instance has no countdown.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        activity = null;
    }

    private void completeLock() {
        // Dismissing while not resumed could run after the state is saved, which fragment
        // transactions reject. Completion is therefore flagged and finished in onResume.
        if (isResumed()) {
            dismiss();

            if (callback != null)
                callback.onDone();
        }
        else
            resumePending = true;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Completes a lock that ended while the dialog was not resumed: it dismisses and calls
        // onDone once.
        if (resumePending) {
            resumePending = false;
            dismiss();

            if (callback != null)
                callback.onDone();
        }
    }

}
