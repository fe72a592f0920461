/*
 * A guide step telling the user to power the modem, reached from GuideConnectRouterFragment in the
 * modem case. It joins two description strings with a blank line and replaces the host toolbar
 * title between onStart and onStop. Its button clears the back stack back to the router welcome
 * screen, but only when the host is WiFiRouterMainActivity.
 */
package com.valvibex.aiwizard.wifirouter;

import com.valvibex.aiwizard.R;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.valvibex.aiwizard.QISBaseActivity;

public class GuidePowerModemFragment extends Fragment {

    /**
     * Bundle key that newInstance writes and onCreate reads back.
     */
    private static final String            ARG_SECTION_NUMBER    = "section_number";


    private int                            mSectionNumber;
    private QISBaseActivity mActivity;

    @Override
    @TargetApi(23)
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host cast happens only in this overload.
        onAttachToContext(context);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    public static GuidePowerModemFragment newInstance(int sectionNumber) {
        GuidePowerModemFragment fragment = new GuidePowerModemFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    protected void onAttachToContext(Context context) {
        // Throws ClassCastException if the host is not a QISBaseActivity.
        mActivity = (QISBaseActivity) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes creation through newInstance; otherwise getArguments() is null and this throws.
        mSectionNumber = getArguments().getInt(ARG_SECTION_NUMBER);
    }

    @Override
    @Nullable
    public View onCreateView(
            @NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_guide_power_modem, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach; onStart and onStop use it, and they run only while the fragment is
        // attached.
        mActivity = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        mActivity.setToolbarTitle(getString(R.string.welcome_menu_item_01));
    }

    @Override
    public void onStop() {
        super.onStop();
        // Undoes the title set in onStart.
        mActivity.setToolbarTitle(getString(R.string.app_name));
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Description
        final TextView txtDesc = view.findViewById(R.id.main_msg);
        // Two paragraphs separated by one blank line.
        txtDesc.setText(getString(R.string.power_modem_description_01) + "\n\n" + getString(R.string.power_modem_description_02));

        // Action buttons
        Button btnNext = view.findViewById(R.id.button_next);
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any other host makes the tap a no-op.
                if (mActivity instanceof WiFiRouterMainActivity) {

                    mActivity.goNextFragmentWithClearBackStack(WiFiRouterWelcomeFragment.class.getName(), 0);
                }
            }
        });
    }
}
