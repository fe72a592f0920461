/*
 * Provides a base dialog fragment that holds its host activity while attached and picks a window
 * theme from shared engine state when created. onAttach(Context) hands the context to
 * onAttachToContext, which stores it as mActivity, and onDetach clears it, so mActivity is
 * non-null only between attach and detach.
 */
package com.teltario.aihome.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.teltario.aihome.R;
import com.teltario.engine.AiHomeEngine;

public class ThemeBaseDialog extends DialogFragment {
    protected FragmentActivity mActivity;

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
        // The cast throws ClassCastException if the host is not a FragmentActivity.
        mActivity = (FragmentActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle must run here, before the dialog window is built; pendingCount values 2 and 3
        // take priority over qisRunning, and every branch drops the title bar.
        if (AiHomeEngine.getInstance().pendingCount == 2){
            setStyle(DialogFragment.STYLE_NO_TITLE, R.style.BaseThemeMachine_SubPageDialog);
        }else{
            if(AiHomeEngine.getInstance().pendingCount == 3){
                setStyle(DialogFragment.STYLE_NO_TITLE, R.style.BaseThemeMachine_PopupDialog);
            }else{
                if(AiHomeEngine.getInstance().qisRunning){
                    setStyle(DialogFragment.STYLE_NO_TITLE, R.style.BaseThemeMachine_MeshDialog_NoActionBar);
                }else{
                    setStyle(DialogFragment.STYLE_NO_TITLE, R.style.BaseThemeMachine_Dialog);
                }
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }

}
