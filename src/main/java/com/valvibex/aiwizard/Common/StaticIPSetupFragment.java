/*
 * Collects a static WAN address, subnet mask, gateway and up to two DNS servers, and enables the
 * next button only while the entries pass validation. It then hands the values to the host
 * activity as setup key/value pairs. One TextWatcher is shared by all five inputs and re-checks
 * every field on each edit. The host is cast to QISBaseActivity on attach and to
 * PrelinkMainActivity wherever setup data or navigation is needed, so the fragment only works
 * inside a PrelinkMainActivity. It must be built through newInstance so its section number
 * argument exists, and that number chooses which fragment follows.
 */
package com.valvibex.aiwizard.Common;

import com.valvibex.aiwizard.R;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.teltario.engine.ASStringTool;
import com.valvibex.aiwizard.QISBaseActivity;
import com.valvibex.aiwizard.prelink.PrelinkMainActivity;
import com.valvibex.aiwizard.prelink.PrelinkWiFiSetupFragment;

public class StaticIPSetupFragment extends Fragment {

    private static final String ARG_SECTION_NUMBER = "section_number";

    private QISBaseActivity mActivity;
    /**
     * Copied from the arguments in onCreate; 2 routes the next step to IPTV setup, and any other
     * value routes it to Wi-Fi setup.
     */
    private int mSectionNumber;

    private Button mNextBtn;

    private EditText mIPInput, mMaskInput, mGatewayInput, mSDNSInput1, mSDNSInput2;
    /**
     * Shared by all five inputs; because it reads every field rather than only the edited one, the
     * result is the same whichever field triggered it.
     */
    private TextWatcher mInputWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The flag starts true only if the IP is non-empty, and each later rule can only clear
            // it, so the button ends enabled only when every rule passes.
            boolean isInputAllNotEmpty =
                    !mIPInput.getText().toString().trim().equals("");
            isInputAllNotEmpty =
                    mMaskInput.getText().toString().trim().equals("") ? false : isInputAllNotEmpty;
            isInputAllNotEmpty =
                    mGatewayInput.getText().toString().trim().equals("")
                            ? false
                            : isInputAllNotEmpty;
            // At least one DNS field must be filled; both empty disables the button.
            isInputAllNotEmpty =
                            mSDNSInput1.getText().toString().trim().equals("")
                            && mSDNSInput2.getText().toString().trim().equals("")
                            ? false : isInputAllNotEmpty;
            // IP, mask and gateway must each pass ASStringTool.isIpAddress after trimming.
            isInputAllNotEmpty =
                            !ASStringTool.isIpAddress(mIPInput.getText().toString().trim())
                                    ? false : isInputAllNotEmpty;
            isInputAllNotEmpty =
                            !ASStringTool.isIpAddress(mMaskInput.getText().toString().trim())
                                    ? false : isInputAllNotEmpty;
            isInputAllNotEmpty =
                            !ASStringTool.isIpAddress(mGatewayInput.getText().toString().trim())
                                    ? false : isInputAllNotEmpty;
            isInputAllNotEmpty =
                            (!mSDNSInput1.getText().toString().trim().equals("")
                            && !ASStringTool.isIpAddress(
                                    mSDNSInput1.getText().toString().trim()))
                            ? false : isInputAllNotEmpty;
            isInputAllNotEmpty =
                            (!mSDNSInput2.getText().toString().trim().equals("")
                            && !ASStringTool.isIpAddress(
                                    mSDNSInput2.getText().toString().trim()))
                            ? false : isInputAllNotEmpty;
            mNextBtn.setEnabled(isInputAllNotEmpty);
        }
    };
    
    /**
     * Forwards to onAttachToContext so the host reference is set from the Context overload.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onAttach(Context context) {
        super.onAttach(context);
        onAttachToContext(context);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * Returns a new instance of this fragment for the given section
     * number.
     */
    public static StaticIPSetupFragment newInstance(int sectionNumber) {
        StaticIPSetupFragment fragment = new StaticIPSetupFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Requires the host to be a QISBaseActivity; any other host throws ClassCastException here.
     */
    protected void onAttachToContext(Context context) {
        mActivity = (QISBaseActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires the bundle set by newInstance; a fragment created any other way has no
        // arguments to read.
        mSectionNumber = getArguments().getInt(ARG_SECTION_NUMBER);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_staticip_setup, container, false);

        mIPInput = rootView.findViewById(R.id.staticIPInput);
        mIPInput.addTextChangedListener(mInputWatcher);
        mMaskInput = rootView.findViewById(R.id.staticMASKInput);
        mMaskInput.addTextChangedListener(mInputWatcher);
        mGatewayInput = rootView.findViewById(R.id.staticGWInput);
        mGatewayInput.addTextChangedListener(mInputWatcher);
        mSDNSInput1 = rootView.findViewById(R.id.staticDNSInput1);
        mSDNSInput1.addTextChangedListener(mInputWatcher);
        mSDNSInput2 = rootView.findViewById(R.id.staticDNSInput2);
        mSDNSInput2.addTextChangedListener(mInputWatcher);

        mNextBtn = rootView.findViewById(R.id.nextBtn);
        // Stores wanType "1", the trimmed address fields, wanDNSEnable "1" and both DNS values (an
        // empty second DNS is stored as an empty string) before navigating.
        mNextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((PrelinkMainActivity) mActivity).insertSetupData("wanType", "1");
                ((PrelinkMainActivity) mActivity).insertSetupData(
                        "staticIP", mIPInput.getText().toString().trim());
                ((PrelinkMainActivity) mActivity).insertSetupData(
                        "staticMask", mMaskInput.getText().toString().trim());
                ((PrelinkMainActivity) mActivity).insertSetupData(
                        "staticGateway", mGatewayInput.getText().toString().trim());
                ((PrelinkMainActivity) mActivity).insertSetupData("wanDNSEnable", "1");
                ((PrelinkMainActivity) mActivity).insertSetupData(
                        "staticDNS1", mSDNSInput1.getText().toString().trim());
                ((PrelinkMainActivity) mActivity).insertSetupData(
                        "staticDNS2", mSDNSInput2.getText().toString().trim());

                // Section 2 continues to the IPTV setup fragment with section 2; every other
                // section goes to Wi-Fi setup with section 1.
                if (mSectionNumber == 2) {
                    ((PrelinkMainActivity) mActivity).goNextFragment(
                            BleIPTVSetupFragment1.newInstance(2),
                            BleIPTVSetupFragment1.class.getName()
                    );
                } else {
                    ((PrelinkMainActivity) mActivity).goNextFragment(
                            PrelinkWiFiSetupFragment.newInstance(1),
                            PrelinkWiFiSetupFragment.class.getName()
                    );
                }
            }
        });
        // Starts disabled because the watcher only runs after an edit; the button becomes
        // clickable once the inputs first validate.
        mNextBtn.setEnabled(false);
        EdgeToEdgeUtils.applyBottomInsetMargin(mNextBtn);

        ((PrelinkMainActivity) mActivity).getTargetBLEDevice();

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach; onStart and onStop dereference it, which holds only while the
        // fragment is attached.
        mActivity = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Shows the wired-setup title while visible; onStop puts back the prelink activity title.
        mActivity.setToolbarTitle(getString(R.string.prelink_wired_setup));
    }

    @Override
    public void onStop() {
        super.onStop();
        mActivity.setToolbarTitle(getString(R.string.prelink_activity_title));
    }
}
