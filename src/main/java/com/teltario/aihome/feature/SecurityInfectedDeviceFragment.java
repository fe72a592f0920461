package com.teltario.aihome.feature;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.BulletSpan;
import android.text.style.ClickableSpan;
import android.util.ArrayMap;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.teltario.aihome.ASWebViewFragment;
import com.teltario.aihome.R;
import com.teltario.aihome.ToolbarFragment;
import com.teltario.engine.ASCommit;
import com.teltario.engine.ASDevice;
import com.teltario.engine.AiHomeEngine;

/**
 * Shows advice for one infected client. On "got it", it marks that client's infected-event notice
 * for the current device, then leaves.
 */
public class SecurityInfectedDeviceFragment extends ToolbarFragment {
    private Context activity2;
    /**
     * resumed is true only between onResume and onPause. popped records a pop request and survives
     * recreation through KEY_IS_POPPED.
     */
    private boolean resumed;
    private boolean popped;

    private String deviceType = "";
    private String clientName = "";
    private String clientMacAddress = "";

    private AiHomeEngine engine = null;
    private ASCommit commit = null;

    public SecurityInfectedDeviceFragment() {}

    AiHomeEngine.Callback callback = new AiHomeEngine.Callback() {

        @Override
        public boolean updateUI(long timestamp) {
            // The commit is polled on every UI update while the callback is registered. Once its
            // state reaches 2 it is moved to 3 and the reference is dropped, so each commit is
            // handled only once. A result other than 1 is only logged.
            if(commit != null && commit.state == 2) {
                commit.state = 3;
                if (commit.result != 1) {
                    Log.d("AiHome","mSetAiProtectionInfectedEventNoticeStateCommit Operation Failed");
                }
                commit = null;
            }

            return true;
        }
    };

    /**
     * Codes listed here get the general advice panel. Every other code, including any not listed,
     * gets the detailed three-point panel.
     */
    private boolean isAlertableType(String DeviceType) {
        boolean isAlertable;

        switch (DeviceType) {
            case "1":
            case "9":
            case "10":
            case "13":
            case "19":
            case "20":
            case "21":
            case "28":
            case "29":
            case "30":
            case "31":
            case "33":
            case "34":
            case "35":
            case "36":
            case "37":
            case "38":
            case "73":
                isAlertable = false;
                break;
            default:
                isAlertable = true;
        }

        return isAlertable;
    }

    public static SecurityInfectedDeviceFragment newInstance(String deviceType, String clientName, String clientMacAddress) {
        SecurityInfectedDeviceFragment fragment = new SecurityInfectedDeviceFragment();
        Bundle args = new Bundle();
        args.putString("deviceType", deviceType);
        args.putString("clientName", clientName);
        args.putString("clientMacAddress", clientMacAddress);
        fragment.setArguments(args);
        return fragment;
    }

    private void exitFragment() {
        submitNoticeState();
        ((FragmentActivity) activity2).getSupportFragmentManager().popBackStack();
    }

    /**
     * Sends a one-entry map that marks only this client's MAC. The returned commit replaces any
     * earlier one held here.
     */
    private void submitNoticeState() {
        ArrayMap<String, Boolean> macNoticeMap = new ArrayMap<>();
        macNoticeMap.put(clientMacAddress, true);
        commit = engine.currentDevice.setInfectedEventNoticeState(macNoticeMap);
    }

    /**
     * When the fragment is not resumed, only the flag is set. onResume then sees popped and calls
     * back here, so the pop happens once the fragment is resumed.
     */
    protected void popOnResume() {
        popped = true;
        if (!resumed) {
            return;
        }
        ((FragmentActivity) activity2).getSupportFragmentManager().popBackStack();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restores a pop request that arrived before the fragment was recreated.
        if (savedInstanceState != null) {
            popped = savedInstanceState.getBoolean("KEY_IS_POPPED");
        }

        activity2 = getActivity();
        engine = AiHomeEngine.getInstance();

        // keep bundle data
        if(getArguments() != null) {
            // The defaults keep these fields non-null, so the switch in isAlertableType and the
            // length check on clientName never see null.
            deviceType = getArguments().getString("deviceType", "");
            clientName = getArguments().getString("clientName", "");
            clientMacAddress = getArguments().getString("clientMacAddress", "");
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(2131559071, container, false);


        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;

        engine.removeCallback(callback);
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;

        if (popped) {
            popOnResume();
        }

        engine.addCallback(callback);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putBoolean("KEY_IS_POPPED", popped);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        toolbar.setTitle(2132020446);

        if (AiHomeEngine.getInstance().pendingCount == 3) {
            ImageView imgBg = view.findViewById(R.id.imageview_header_bg);
            imgBg.setImageResource(2131232749);
        }

        // description text
        TextView txtDescription = view.findViewById(R.id.textview_description);
        // With a name, "%@" in the template is replaced by it. Without one, the generic text is
        // used.
        txtDescription.setText(clientName.length() > 0 ? getString(2132020520).replace("%@", clientName):getString(2132020526));
        // pendingCount picks the colors here, for the button and for the link. The button mapping
        // (3, 4, 2, otherwise) is repeated in both branches below and must be kept in step.
        if (AiHomeEngine.getInstance().pendingCount == 3) {
            txtDescription.setTextColor(getResources().getColor(2131100749));
        } else if (AiHomeEngine.getInstance().pendingCount == 4) {
            txtDescription.setTextColor(getResources().getColor(2131100748));
        } else {
            txtDescription.setTextColor(getResources().getColor(2131100747));
        }

        if (!isAlertableType(deviceType)) {
            // general, non alertable
            view.findViewById(R.id.tablegroup_general_infected_preventive_measure).setVisibility(View.VISIBLE);
            TextView txtGeneralContent = view.findViewById(R.id.preventive_measure_general);
            // The panel text takes whatever color the description was just given.
            txtGeneralContent.setTextColor(txtDescription.getCurrentTextColor());

            // gotit button
            Button btnGotIt = view.findViewById(R.id.button_done);
            btnGotIt.setText(getString(2132017620));
            btnGotIt.setOnClickListener(v -> exitFragment());

            if (AiHomeEngine.getInstance().pendingCount == 3) {
                btnGotIt.setBackgroundResource(2131231338);
                btnGotIt.setTextColor(getResources().getColor(2131100739));
            } else if (AiHomeEngine.getInstance().pendingCount == 4) {
                btnGotIt.setBackgroundResource(2131231335);
                btnGotIt.setTextColor(getResources().getColor(2131100736));
            } else if (AiHomeEngine.getInstance().pendingCount == 2) {
                btnGotIt.setBackgroundResource(2131231336);
                btnGotIt.setTextColor(getResources().getColor(2131100737));
            } else {
                btnGotIt.setBackgroundResource(2131231337);
                btnGotIt.setTextColor(getResources().getColor(2131100738));
            }
        } else {
            // alertable
            final int GAP = Float.valueOf(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,8, view.getContext().getResources().getDisplayMetrics())).intValue();
            view.findViewById(R.id.tablegroup_certain_infected_preventive_measure).setVisibility(View.VISIBLE);

            // Guide text
            TextView txtGuide = view.findViewById(R.id.textview_guide);
            txtGuide.setTextColor(txtDescription.getCurrentTextColor());

            // first line
            TextView txtFirstLine = view.findViewById(R.id.txtFirstLine);
            String firstLine = getString(2132020522);
            SpannableString ssLiFirst = new SpannableString(firstLine);
            // The bullet covers the whole string, so the line renders as one list item.
            ssLiFirst.setSpan(new BulletSpan(GAP), 0, ssLiFirst.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            txtFirstLine.setText(ssLiFirst);
            txtFirstLine.setTextColor(txtDescription.getCurrentTextColor());

            // second line
            TextView txtSecondLine = view.findViewById(R.id.txtSecondLine);
            String secondLine = getString(2132020523);
            SpannableString ssLiSecond = new SpannableString(secondLine);
            ssLiSecond.setSpan(new BulletSpan(GAP), 0, ssLiSecond.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            txtSecondLine.setText(ssLiSecond);
            txtSecondLine.setTextColor(txtDescription.getCurrentTextColor());

            // third line
            TextView txtThirdLine = view.findViewById(R.id.txtThirdLine);
            String thirdLine = getString(2132020524);
            SpannableString ssLiThird = new SpannableString(thirdLine);
            ssLiThird.setSpan(new BulletSpan(GAP), 0, ssLiThird.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            txtThirdLine.setText(ssLiThird);
            txtThirdLine.setTextColor(txtDescription.getCurrentTextColor());

            // gotit button
            Button btnGotIt = view.findViewById(R.id.button_done);
            btnGotIt.setText(getString(2132017620));
            btnGotIt.setOnClickListener(v -> exitFragment());

            if (AiHomeEngine.getInstance().pendingCount == 3) {
                btnGotIt.setBackgroundResource(2131231338);
                btnGotIt.setTextColor(getResources().getColor(2131100739));
            } else if (AiHomeEngine.getInstance().pendingCount == 4) {
                btnGotIt.setBackgroundResource(2131231335);
                btnGotIt.setTextColor(getResources().getColor(2131100736));
            } else if (AiHomeEngine.getInstance().pendingCount == 2) {
                btnGotIt.setBackgroundResource(2131231336);
                btnGotIt.setTextColor(getResources().getColor(2131100737));
            } else {
                btnGotIt.setBackgroundResource(2131231337);
                btnGotIt.setTextColor(getResources().getColor(2131100738));
            }
        }

        TextView txtLink = view.findViewById(R.id.textview_link_learn_more);

        ASDevice currentDevice = AiHomeEngine.getInstance().currentDevice;
        // The learn-more link appears only when all three features are supported. Otherwise it is
        // removed from the layout.
        if(currentDevice.dpiSupported && currentDevice.ccSupported && currentDevice.webSupported) {
            txtLink.setVisibility(View.VISIBLE);

            SpannableString nextLearnMore = new SpannableString(getString(2132020527));
            ClickableSpan learnMoreSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // A click does nothing unless the host is a FragmentActivity, because the
                    // support fragment manager is needed to open the page.
                    if (activity2 instanceof FragmentActivity) {
                        final String TAG_ASW = "awv_dpi_cc_support";
                        FragmentTransaction transaction = ((FragmentActivity) activity2).getSupportFragmentManager().beginTransaction();
                        // The same tag string goes to the web view fragment and to this
                        // transaction.
                        transaction.replace(R.id.content_frame, ASWebViewFragment.newInstance(1003, TAG_ASW), "ASWebViewFragment");
                        transaction.addToBackStack(TAG_ASW);
                        transaction.commit();
                    }
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    // Pressed and idle states use separate color choices. The underline is drawn
                    // in both.
                    if (txtLink.isPressed()) {
                        if (AiHomeEngine.getInstance().pendingCount == 3) {
                            ds.setColor(getResources().getColor(2131100743));
                        } else {
                            ds.setColor(getResources().getColor(2131100742));
                        }
                    } else {
                        if (AiHomeEngine.getInstance().pendingCount == 1) {
                            ds.setColor(getResources().getColor(2131100744));
                        } else if (AiHomeEngine.getInstance().pendingCount == 2) {
                            ds.setColor(getResources().getColor(2131100741));
                        } else {
                            ds.setColor(getResources().getColor(2131100740));
                        }
                    }

                    ds.setUnderlineText(true);
                    txtLink.invalidate();
                }
            };

            nextLearnMore.setSpan(learnMoreSpan, 0, nextLearnMore.length(), android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            txtLink.setText(nextLearnMore);
            // Without a link movement method the ClickableSpan receives no taps. The transparent
            // highlight hides the press background.
            txtLink.setMovementMethod(LinkMovementMethod.getInstance());
            txtLink.setHighlightColor(Color.TRANSPARENT);
        } else {
            txtLink.setVisibility(View.GONE);
        }
    }
}
