/*
 * Abstract screen explaining that setup can be done from another device, with a scan button and a
 * manual-connection button whose targets subclasses supply through goNext and goManualConnect.
 * While started it sets one host toolbar title and sets another in onStop. The explanation text
 * joins two strings, and the decide-later text gets the app name in place of %@.
 */
package com.valvibex.aiwizard;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.teltario.aihome.util.AppUtil;
import com.valvibex.aiwizard.Common.EdgeToEdgeUtils;
import com.valvibex.aiwizardlibrary.R;

public abstract class GuideScanExplanationFragment extends Fragment {
    protected static final String ARG_SECTION_NUMBER = "section_number";

    protected QISBaseActivity mActivity;
    protected int mSectionNumber;

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onAttach(Context context) {
        // Hands the context to onAttachToContext, which casts it to QISBaseActivity.
        super.onAttach(context);
        onAttachToContext(context);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        // Only forwards to the superclass; the host is set by the Context overload.
        super.onAttach(activity);
    }

    /**
     * Subclass hooks reached from the two buttons.
     */
    public abstract void goManualConnect();

    public abstract void goNext();

    public abstract void initToolbar(View view);

    protected void onAttachToContext(Context context) {
        // The host must be a QISBaseActivity, or this cast throws.
        mActivity = (QISBaseActivity) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_start_scan_explain, container, false);

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the detached fragment no longer holds the activity.
        mActivity = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Title shown while this screen is started; onStop replaces it with a different string, so
        // the pair must stay together.
        mActivity.setToolbarTitle(getString(R.string.activity_connected));
    }

    @Override
    public void onStop() {
        super.onStop();
        mActivity.setToolbarTitle(getString(R.string.title_connected));
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ((TextView) view.findViewById(R.id.content_message)).setText(getString(R.string.plase_set_up_use_tablet) + " " + getString(R.string.please_set_up_use_tablet_device_qsg));
        ((TextView) view.findViewById(R.id.decide_later_suggestion)).setText(getString(R.string.setuproutor_tablet_decide_later).replace("%@", AppUtil.getAppName(getContext())));

        // The scan button advances through the subclass's goNext.
        Button scanButton = view.findViewById(R.id.go_scan);
        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goNext();
            }
        });

        // The view with id goNext is the manual-connection button and calls goManualConnect, not
        // goNext; it is kept above the bottom system inset.
        Button manualConnect = view.findViewById(R.id.goNext);
        EdgeToEdgeUtils.applyBottomInsetMargin(manualConnect);
        manualConnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goManualConnect();
            }
        });

    }
}
