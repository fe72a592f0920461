/*
 * Wizard page that lets the user turn IPTV on by picking a VLAN tag profile. The choice is stored
 * in the AiWizard engine singleton's vlanTagProfile, which this page also reads to set its switch.
 * Turning the switch on opens IPTVProfileListDialog for section 1. A pick there stores the
 * matching profile and advances the wizard, while a cancel flips the switch back off. Turning the
 * switch off clears the profile, and the next button advances whether or not a profile is set.
 */
package com.valvibex.aiwizard;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.teltario.engine.ASWanTagProfile;
import com.teltario.engine.AiWizardEngine;
import com.teltario.engine.AiWizardLog;

public class IPTVSetupFragment extends Fragment
{
    private static final String ARG_SECTION_NUMBER = "section_number";

    private AiWizardEngine mAiWizard;
    private Context mContext;
    private Switch mSwitch;
    private int mSectionNumber;
    /**
     * When checked, it replaces any dialog already shown under the shared tag within the same
     * transaction, so only one list is open. The transaction is also added to the back stack.
     */
    private CompoundButton.OnCheckedChangeListener mListener = new CompoundButton.OnCheckedChangeListener()
    {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
        {
            if (isChecked)
            {
                FragmentTransaction fragmentTransaction = ((FragmentActivity) mContext).getSupportFragmentManager().beginTransaction();
                Fragment prev = ((FragmentActivity) mContext).getSupportFragmentManager().findFragmentByTag(IPTVProfileListDialog.FRAGMENT_TAG);

                if (prev != null)
                    fragmentTransaction.remove(prev);

                fragmentTransaction.addToBackStack(null);

                IPTVProfileListDialog dlg = IPTVProfileListDialog.newInstance(1);
                dlg.setCallback(new IPTVProfileListDialog.Callback()
                {
                    @Override
                    public void OnDone(String name)
                    {
                        // The key is looked up in the same map the dialog listed for section 1, so
                        // the value is the chosen profile.
                        mAiWizard.vlanTagProfile = (ASWanTagProfile) mAiWizard.getVlanProfiles().get(name);

                        ((AiWizardMainActivity) getActivity()).clickNextButton(null);
                    }

                    @Override
                    public void onCancel()
                    {
                        // The listener is detached around the reset so that unchecking here does
                        // not run its off branch.
                        mSwitch.setOnCheckedChangeListener(null);
                        mSwitch.setChecked(false);
                        mSwitch.setOnCheckedChangeListener(mListener);
                    }
                });

                dlg.show(fragmentTransaction, IPTVProfileListDialog.FRAGMENT_TAG);
            }
            else
                mAiWizard.vlanTagProfile = null;
        }
    };

    public static IPTVSetupFragment newInstance(int sectionNumber)
    {
        IPTVSetupFragment fragment = new IPTVSetupFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        // Falls back to 1 when the argument is missing.
        mSectionNumber = getArguments().getInt(ARG_SECTION_NUMBER, 1);

        // The host activity is kept so its fragment manager can be reached when the switch is
        // turned on.
        mContext = getActivity();
        mAiWizard = AiWizardEngine.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_aiwizard_iptv_setup, container, false);

        mSwitch = view.findViewById(R.id.iptvSwitch);
        // The switch is set before the listener is attached, so showing an already stored profile
        // does not open the dialog again.
        mSwitch.setChecked(mAiWizard.vlanTagProfile != null);
        mSwitch.setOnCheckedChangeListener(mListener);

        Button nextButton = view.findViewById(R.id.next_button);
        nextButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                AiWizardLog.debug("AiWizard", "nextButton onClick");
                // Enlarges the button to 1.2 times its size and eases it back over 100 ms as click
                // feedback.
                view.setScaleX(1.2f);
                view.setScaleY(1.2f);
                view.animate().scaleX(1.0f).scaleY(1.0f).setDuration(100).start();

                Log.d("k99", "Profile null ? " + (mAiWizard.vlanTagProfile == null));

                ((AiWizardMainActivity) getActivity()).clickNextButton(null);
            }
        });

        return view;
    }
}
