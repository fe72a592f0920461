/*
 * Collects static IP WAN settings (address, subnet mask, gateway and one or two DNS servers) on
 * one page of a router setup wizard. A single text watcher re-validates all five fields after
 * every edit and enables the next button only when the form is complete and well-formed. On click,
 * the values are packed into a JSON WAN config and stored on the current QIS profile held by
 * WiFiRouterUtils. The wizard then moves to IPTV setup or Wi-Fi setup, depending on the section
 * number passed to newInstance. mActivity is set on attach and cleared on detach, and onStart and
 * onStop swap the action bar title.
 */
package com.valvibex.aiwizard.wifirouter;

import com.valvibex.aiwizard.R;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.teltario.engine.ASStringTool;
import com.valvibex.aiwizard.QISBaseActivity;

import org.json.JSONObject;

public class StaticIPSetupFragment extends Fragment {

    private static final String ARG_SECTION_NUMBER = "section_number";
    private EditText mIPInput;
    private EditText mMaskInput;
    private EditText mGatewayInput;
    private EditText mSDNSInput1;
    private EditText mSDNSInput2;
    private Button mNextBtn;

    private int mSectionNumber;
    private QISBaseActivity mActivity;

    /**
     * The same watcher is added to all five fields, and each callback rechecks every field rather
     * than only the edited one, so the button state always reflects the whole form.
     */
    private TextWatcher mInputWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            boolean status = true;
            status = (!mIPInput.getText().toString().trim().equals(""));

            status = (status && !mMaskInput.getText().toString().trim().equals(""));

            status = (status && !mGatewayInput.getText().toString().trim().equals(""));

            // At least one DNS server must be filled in
            status = (status && ((!mSDNSInput1.getText().toString().trim().equals(""))
                        || (!mSDNSInput2.getText().toString().trim().equals(""))));

            // Validation uses the same trimmed text that onClick later writes into the JSON, so
            // what is checked is what gets saved.
            status = (status && ASStringTool.isIpAddress(mIPInput.getText().toString().trim()));

            status = (status && ASStringTool.isIpAddress(mMaskInput.getText().toString().trim()));

            status = (status && ASStringTool.isIpAddress(mGatewayInput.getText().toString().trim()));

            // An empty DNS field skips the format check, because the rule that at least one DNS
            // field is filled was already applied above.
            status = (status && (mSDNSInput1.getText().toString().trim().equals("") ||
                                    ASStringTool.isIpAddress(mSDNSInput1.getText().toString().trim())));

            status = (status && (mSDNSInput2.getText().toString().trim().equals("") ||
                                    ASStringTool.isIpAddress(mSDNSInput2.getText().toString().trim())));

            mNextBtn.setEnabled(status);
        }
    };

    /**
     * The section number travels in the arguments Bundle so it survives fragment re-creation, and
     * onCreate reads it back. A value of 2 routes to IPTV setup after saving.
     */
    public static StaticIPSetupFragment newInstance(int sectionNumber) {
        StaticIPSetupFragment fragment = new StaticIPSetupFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The cast throws ClassCastException if the hosting context is not a QISBaseActivity.
     */
    protected void onAttachToContext(Context context) {
        mActivity = (QISBaseActivity) context;
    }

    /**
     * Only this overload sets mActivity. The deprecated Activity overload below just calls super.
     */
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        onAttachToContext(context);
    }

    /*
     * Called when a fragment is first attached to its activity.
     * onCreate(Bundle) will be called after this.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is non-null only when the fragment was built through newInstance.
        mSectionNumber = getArguments().getInt(ARG_SECTION_NUMBER);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_router_tw_static_ip_setup, container, false);
        mIPInput = rootView.findViewById(R.id.ip_edittext);
        mIPInput.addTextChangedListener(mInputWatcher);
        mMaskInput = rootView.findViewById(R.id.mask_edittext);
        mMaskInput.addTextChangedListener(mInputWatcher);
        mGatewayInput = rootView.findViewById(R.id.gateway_edittext);
        mGatewayInput.addTextChangedListener(mInputWatcher);
        mSDNSInput1 = rootView.findViewById(R.id.sdns_edittext1);
        mSDNSInput1.addTextChangedListener(mInputWatcher);
        mSDNSInput2 = rootView.findViewById(R.id.sdns_edittext2);
        mSDNSInput2.addTextChangedListener(mInputWatcher);

        mNextBtn = rootView.findViewById(R.id.next_btn);
        mNextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // For any other host, or after onDetach has nulled mActivity, the click only logs,
                // and nothing is saved or navigated.
                if(mActivity instanceof WiFiRouterMainActivity) {
                    try {
                        // Fields that a static IP setup does not use are sent as empty strings.
                        // DNS values are written as typed, so one of them may be empty.
                        JSONObject wanSettingJObj = new JSONObject();
                        wanSettingJObj.put("wanType", "Static IP");
                        wanSettingJObj.put("wanServer", "");
                        wanSettingJObj.put("wanEnableDHCP", "");
                        wanSettingJObj.put("wanPppoeAccount", "");
                        wanSettingJObj.put("wanPppoePassword", "");
                        wanSettingJObj.put("wanIpAddress", mIPInput.getText().toString().trim());
                        wanSettingJObj.put("wanSubnetMask", mMaskInput.getText().toString().trim());
                        wanSettingJObj.put("wanGateway", mGatewayInput.getText().toString().trim());
                        wanSettingJObj.put("wanEnableDNS", "0");
                        wanSettingJObj.put("wanDNS1", mSDNSInput1.getText().toString().trim());
                        wanSettingJObj.put("wanDNS2", mSDNSInput2.getText().toString().trim());
                        WiFiRouterUtils.getInstance().getCurrentQISProfile().setWanConfig(wanSettingJObj.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Section 2 opens IPTV setup as its section 1. Any other section number goes
                    // to the Wi-Fi setup page for the target router device.
                    if(mSectionNumber == 2) {
                        mActivity.goNextFragment(WiFiRouterIPTVSetupFragment1.newInstance(1), WiFiRouterIPTVSetupFragment1.class.getName());
                    } else {
                        NavigationHelper.goToWiFiSetupPage(mActivity, WiFiRouterUtils.getInstance().getTargetRouterDevice());
                    }
                } else {
                    Log.d("AiWizard", "mActivity no define ?");
                }
            }
        });
        // The button starts disabled because the watcher has not run yet and the empty form would
        // fail validation.
        mNextBtn.setEnabled(false);
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Nulling mActivity makes the instanceof check in onClick fail after detach, instead of
        // calling into a departed activity.
        mActivity = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        // requireActivity throws if the fragment is not attached. onStop restores the general
        // internet setup title when this page leaves the screen.
        AppCompatActivity activity = (AppCompatActivity) requireActivity();
        activity.getSupportActionBar().setTitle(R.string.router_tw_internet_setup_internet_type_static_ip);
    }

    @Override
    public void onStop() {
        super.onStop();
        AppCompatActivity activity = (AppCompatActivity) requireActivity();
        activity.getSupportActionBar().setTitle(R.string.router_tw_internet_setup_title);
    }
}
