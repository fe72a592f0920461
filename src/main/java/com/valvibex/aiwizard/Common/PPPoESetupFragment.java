/*
 * Collects a PPPoE account and password, sends them to the target BLE device, then checks whether
 * that device reaches the internet before moving on. The Next button locks the form and starts an
 * asynchronous WAN commit. mCallback is registered only between onResume and onPause and advances
 * three commits in order: set WAN, a 6000 ms wait, then a WAN status request. A status of "420"
 * keeps the user on the form with an error, a dialog and a skip button. Any other outcome,
 * including failure of either request, calls goNext, which saves the credentials and opens the
 * next wizard screen.
 */
package com.valvibex.aiwizard.Common;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;

import com.teltario.engine.ASCommit;
import com.teltario.engine.AiHomeEngine;
import com.valvibex.aiwizard.QISBaseActivity;
import com.valvibex.aiwizard.prelink.PrelinkMainActivity;
import com.valvibex.aiwizard.prelink.PrelinkWiFiSetupFragment;
import com.valvibex.aiwizardlibrary.R;

import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class PPPoESetupFragment extends Fragment {

    /**
     * Carries the section number from the type list, where it is 2 when an IPTV step should follow
     * and 1 otherwise.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";
    private Button mNextBtn;
    private EditText mPPPoEACInput;
    private EditText mPPPoEPWInput;
    private ImageView mShowKeyIcon;
    private TextView mErrorMessage;
    private Button mSkipToggle;
    private QISBaseActivity mActivity;
    private int mSectionNumber;
    /**
     * Only one of these three commits is pending at a time. Each is set to null once its reply is
     * handled, so updateUI acts on it exactly once.
     */
    private ASCommit mSetupPPPoECommit;
    private ASCommit mWaitCommit;
    private ASCommit mGetWanInternetStateCommit;
    /**
     * Set in onViewCreated to the scroll view. The watcher and the callback reapply its insets
     * when the skip button appears or disappears.
     */
    private View rootView;
    private ProgressBar mPB;
    private AiHomeEngine mDataEngine;

    public PPPoESetupFragment() {
    }

    public static PPPoESetupFragment newInstance(int sectionNumber) {
        PPPoESetupFragment fragment = new PPPoESetupFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @TargetApi(23)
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

    protected void onAttachToContext(Context context) {
        // Only QISBaseActivity is needed here; the casts to PrelinkMainActivity elsewhere require
        // the host to be that narrower type.
        mActivity = (QISBaseActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mSectionNumber = getArguments().getInt(ARG_SECTION_NUMBER);
        mDataEngine = AiHomeEngine.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Local root view; the field rootView is set to the scroll view in onViewCreated
        View rootView = inflater.inflate(R.layout.fragment_pppoe_setup, container, false);

        mPPPoEACInput = rootView.findViewById(R.id.pppoe_ac);
        mPPPoEACInput.addTextChangedListener(mInputWatcher);

        View pppoePWInputContainer = rootView.findViewById(R.id.pppoe_pw_container);
        mShowKeyIcon = pppoePWInputContainer.findViewById(R.id.icon);
        mShowKeyIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null transformation means the password is shown as plain text. When the text
                // is masked, a tap reveals it and sets the show icon; when it is shown, a tap
                // masks it again with the hide icon.
                if (mPPPoEPWInput.getTransformationMethod() == null) {
                    mPPPoEPWInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    mShowKeyIcon.setImageResource(R.drawable.common_icon_hide);
                } else {
                    mPPPoEPWInput.setTransformationMethod(null);
                    mShowKeyIcon.setImageResource(R.drawable.common_icon_show);
                }
            }
        });
        // The icon listener above reads this field only when clicked, so looking the field up
        // after wiring the icon is enough.
        mPPPoEPWInput = pppoePWInputContainer.findViewById(R.id.value);
        // The password variation gives the field a password transformation, so it starts masked
        // and the first icon tap reveals the text.
        mPPPoEPWInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        mPPPoEPWInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        mPPPoEPWInput.setHint(R.string.prebuilt_pppoe_inputpwd_hint);
        mPPPoEPWInput.addTextChangedListener(mInputWatcher);
        mPPPoEPWInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done hides the keyboard and returns true to consume the action; any other action
                // returns false so default handling applies.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    return true;
                }
                return false;
            }
        });

        // A country code containing "TW", or failing that a default time zone of Asia/Taipei,
        // switches the account hint to a local example format. A null time zone id is treated as
        // empty so the comparison cannot fail.
        boolean bUseTaiwanHint = mDataEngine.countryCode.contains("TW"); //For Taiwan
        if (!bUseTaiwanHint) {
            String tzId = TimeZone.getDefault().getID();
            tzId = (tzId == null ? "" : tzId);
            bUseTaiwanHint = tzId.equalsIgnoreCase("Asia/Taipei");
        }
        if (bUseTaiwanHint) {
            mPPPoEACInput.setHint("xxxxxxxx@hinet.net");
        }

        mNextBtn = rootView.findViewById(R.id.btn_open);
        mNextBtn.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Shows progress, hides skip, clears the error and locks every input so the values
                // cannot change while the request runs. They are unlocked only when a status reply
                // arrives.
                mPB.setVisibility(View.VISIBLE);

                mSkipToggle.setVisibility(View.GONE);
                // rootView here is the local inflated root from onCreateView, which shadows the
                // scroll-view field.
                ViewCompat.requestApplyInsets(rootView);

                mErrorMessage.setVisibility(View.INVISIBLE);
                view.setEnabled(false);
                mPPPoEACInput.setEnabled(false);
                mPPPoEPWInput.setEnabled(false);
                mShowKeyIcon.setEnabled(false);

                // Trimmed the same way goNext trims, so the saved setup data matches what was
                // sent.
                String account = mPPPoEACInput.getText().toString().trim();
                String password = mPPPoEPWInput.getText().toString().trim();
                try {
                    // Payload is keyed by the target device address and holds wanType "2",
                    // pppoeName and pppoeKey; "2" is the same PPPoE code that goNext stores.
                    JSONObject target = new JSONObject();
                    JSONObject data = new JSONObject();
                    data.put("wanType", "2");//pppoe
                    data.put("pppoeName", account);
                    data.put("pppoeKey", password);
                    target.put(((PrelinkMainActivity) mActivity).getTargetBLEDevice().address, data);
                    mSetupPPPoECommit = mDataEngine.setWanAsync(target);
                } catch (JSONException e) {
                    Log.d("AiWizard", "PPPoESetupFragment - setup pppor exception.", e);
                    goNext();
                }
            }
        });
        // Starts disabled until mInputWatcher sees both fields non-empty.
        mNextBtn.setEnabled(false);

        ((PrelinkMainActivity) mActivity).getTargetBLEDevice();
        mErrorMessage = rootView.findViewById(R.id.prelink_setup_wan_error);

        // Shown only after a "420" status; lets the user continue with the credentials as typed.
        mSkipToggle = rootView.findViewById(R.id.skip_toggle);
        mSkipToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goNext();
            }
        });

        mPB = rootView.findViewById(R.id.prelink_setup_PB);

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // updateUI checks commit states rather than waiting for an event, so a reply that arrives
        // while paused is picked up on the first call after onResume.
        mDataEngine.removeCallback(mCallback);
    }

    @Override
    public void onResume() {
        super.onResume();
        mDataEngine.addCallback(mCallback);
    }

    /**
     * Saves wanType "2", the trimmed account and password, and wanDNSEnable "0" into the
     * activity's setup data. It then opens IPTV setup when the section number is 2, or Wi-Fi setup
     * otherwise. Runs on success, on skip and on every failure path except "420", so the
     * credentials are stored even when the check failed.
     */
    private void goNext() {
        Log.d("k99","goNext!");
        String account = mPPPoEACInput.getText().toString().trim();
        String password = mPPPoEPWInput.getText().toString().trim();
        ((PrelinkMainActivity)mActivity).insertSetupData("wanType", "2");
        ((PrelinkMainActivity)mActivity).insertSetupData("pppoeName", account);
        ((PrelinkMainActivity)mActivity).insertSetupData("pppoeKey", password);
        ((PrelinkMainActivity)mActivity).insertSetupData("wanDNSEnable", "0");
        if(mSectionNumber == 2) {
            ((PrelinkMainActivity) mActivity).goNextFragment(BleIPTVSetupFragment1.newInstance(2), BleIPTVSetupFragment1.class.getName());
        }else {
            ((PrelinkMainActivity)mActivity).goNextFragment(PrelinkWiFiSetupFragment.newInstance(1), PrelinkWiFiSetupFragment.class.getName());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        mActivity.setToolbarTitle(getString(R.string.wizard_pppoe_setup));
    }

    @Override
    public void onStop() {
        super.onStop();
        mActivity.setToolbarTitle(getString(R.string.wizard_setup));
    }

    private TextWatcher mInputWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            boolean enableNextBtn = false;

            // Next is enabled only when both trimmed fields are non-empty; for example, account
            // "user" with password "   " leaves it disabled.
            enableNextBtn = !mPPPoEACInput.getText().toString().trim().equals("");
            enableNextBtn = mPPPoEPWInput.getText().toString().trim().equals("") ? false : enableNextBtn;

            mNextBtn.setEnabled(enableNextBtn);

            // Any edit hides the skip button and the error text, which refer to the previous
            // attempt.
            if (mSkipToggle.getVisibility() == View.VISIBLE) {
                mSkipToggle.setVisibility(View.GONE);
                ViewCompat.requestApplyInsets(rootView);
            }
            if (mErrorMessage.getVisibility() == View.VISIBLE) {
                mErrorMessage.setVisibility(View.INVISIBLE);
            }
        }
    };

    /**
     * Each call checks the three commits in order, so a single call can handle one reply and start
     * the next step.
     */
    AiHomeEngine.Callback mCallback = new AiHomeEngine.Callback() {
        @Override
        public boolean updateUI(long tt) {
            // Commit status 2 means a reply arrived; mark it as handled (3)
            if (mSetupPPPoECommit != null && mSetupPPPoECommit.state == 2) {
                // A result of 1 counts as success; any other value skips the connectivity check
                // and proceeds with the entered values.
                mSetupPPPoECommit.state = 3;
                if (mSetupPPPoECommit.result != 1) {
                    Log.d("AiHome", "Set PPPoE failed. ");
                    goNext();
                } else {
                    // On success, the wait commit's own completion is what triggers the status
                    // request below.
                    mWaitCommit = mDataEngine.sleepWorker(6000L);
                }
                mSetupPPPoECommit = null;
            }

            if (mWaitCommit != null && mWaitCommit.state == 2) {
                mWaitCommit.state = 3;
                mGetWanInternetStateCommit = mDataEngine.requestBleWanStatus(null);
                mWaitCommit = null;
            }

            if (mGetWanInternetStateCommit != null && mGetWanInternetStateCommit.state == 2) {
                mGetWanInternetStateCommit.state = 3;
                if (mGetWanInternetStateCommit.result != 1) {
                    Log.d("AiWizard", "Get PPPoE wan internet state failed");
                    goNext();
                } else {
                    Log.d("AiWizard", "bleWanInternetStatus code: " + mDataEngine.bleWanInternetStatus);
                    // "420" keeps the user on this form with the error text, the skip button and a
                    // dialog; any other status code proceeds.
                    if (mDataEngine.bleWanInternetStatus.equals("420")) {
                        Log.d("AiWizard", "Get PPPoE wan internet state error");
                        mErrorMessage.setVisibility(View.VISIBLE);
                        mSkipToggle.setVisibility(View.VISIBLE);
                        ViewCompat.requestApplyInsets(rootView);
                        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                        builder.setTitle(R.string.unconnect_to_check);
                        builder.setMessage(R.string.prelink_dongle_title_pppoe_error);
                        builder.setPositiveButton(R.string.OK, null);
                        builder.show();
                    } else {
                        goNext();
                    }
                }
                // Controls are unlocked only here after a status reply, including the success case
                // just before leaving; the earlier failure branch navigates away instead.
                mPB.setVisibility(View.INVISIBLE);
                mPPPoEACInput.setEnabled(true);
                mPPPoEPWInput.setEnabled(true);
                mNextBtn.setEnabled(true);
                mShowKeyIcon.setEnabled(true);
            }

            return true;
        }
    };

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The field points at the scroll view, not at the root returned from onCreateView, and
        // bottom inset padding is applied to it.
        rootView = view.findViewById(R.id.scroll_view);
        EdgeToEdgeUtils.applyBottomInsetPadding(rootView);
    }
}
