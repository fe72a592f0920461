/*
 * Shows a retry screen after a failed connection, with guidance text chosen by the section number
 * given to newInstance: 1 gives the Wi-Fi wording, any other value the LAN wording. The host must
 * be WiFiRouterMainActivity, cast in onAttach and then used for flags, toolbar title, back
 * navigation and feedback. The retry button resets the activity-scoped QISWiFiViewModel and goes
 * back; the feedback button opens FeedbackFragment through the EULA dialog. An engine callback,
 * registered only between onResume and onPause, finishes a pending log commit once its state
 * reaches 2.
 */
package com.valvibex.aiwizard.wifirouter;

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
import androidx.lifecycle.ViewModelProvider;

import com.teltario.aihome.R;
import com.teltario.aihome.dialog.CommonProgressDialog;
import com.teltario.aihome.dialog.FeedbackEULADialog;
import com.teltario.aihome.util.AppUtil;
import com.teltario.engine.ASCommit;
import com.teltario.engine.AiHomeEngine;
import com.valvibex.aiwizard.viewmodel.QISWiFiViewModel;

public class GuideWiFiRetryFragment extends Fragment {

    private static final String ARG_SECTION_NUMBER = "section_number";
    private static final String ARG_TARGET_SSID = "target_ssid";

    private CommonProgressDialog mPBDialog;
    private WiFiRouterMainActivity mActivity;
    private AiHomeEngine mDataEngine;

    private int mSectionNumber;

    private String mTargetSSID;
    /**
     * Pending log commit watched by the engine callback; it is nulled once handled.
     */
    private ASCommit mTakeLogCommit;

    /** Engine Callback */
    AiHomeEngine.Callback mCallback = new AiHomeEngine.Callback() {
      // The state 2 check, together with setting state 3 and nulling the commit, means the
      // dismiss-and-mail step runs at most once per commit. The callback returns true in every
      // case.
      @Override
      public boolean updateUI(long flag)
      {
        // take log
        if(mTakeLogCommit != null && mTakeLogCommit.state  == 2)
        {
            mTakeLogCommit.state = 3;
            if (mPBDialog != null)
            {
                mPBDialog.dismiss();
                mPBDialog = null;
            }

            mActivity.sendFeedbackMail();

            mTakeLogCommit = null;
        }

        return true;
      }
    };

    /**
     * Marked for API 23, where onAttach(Context) was added; the deprecated onAttach(Activity)
     * below only calls super.
     */
    @TargetApi(23)
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        onAttachToContext(context);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    public static GuideWiFiRetryFragment newInstance(int sectionNumber) {
        GuideWiFiRetryFragment fragment = new GuideWiFiRetryFragment();

        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    protected void onAttachToContext(Context context) {
        // Throws ClassCastException if the host is not WiFiRouterMainActivity; every later
        // mActivity call depends on this cast.
        mActivity = (WiFiRouterMainActivity) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Needs the arguments set by newInstance; a fragment created any other way fails here with
        // a NullPointerException.
        mSectionNumber = getArguments().getInt(ARG_SECTION_NUMBER);

        // get engine
        mDataEngine = AiHomeEngine.getInstance();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_guide_wifi_retry, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Clears flag 8, which onViewCreated set; flag 4 stays set.
        mActivity.disableFlag(8);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // onDestroyView runs before onDetach, so the disableFlag call above still has the
        // activity.
        mActivity = null;
    }

    @Override
    public void onPause() {
        // Paired with onResume, so the engine callback only runs while this screen is in the
        // foreground.
        super.onPause();

        // remove engine callback
        mDataEngine.removeCallback(mCallback);
    }

    @Override
    public void onResume() {
        super.onResume();

        // add engine callback
        mDataEngine.addCallback(mCallback);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Title set while started; onStop restores the product name.
        mActivity.setToolbarTitle(getString(R.string.wifirouter_guide_wifi_connection_title));
    }

    @Override
    public void onStop() {
        super.onStop();

        mActivity.setToolbarTitle(getString(R.string.wifirouter_home_page_product_name));
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // set flag
        mActivity.setFlag(4);
        mActivity.setFlag(8);
        mActivity.setBackPressEnabled(true);

        // retry button
        Button retryBtn = view.findViewById(R.id.guide_wifi_retry_1_button);
        retryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The provider is activity-scoped, so this is the same QISWiFiViewModel instance
                // the activity's other fragments get. Its LiveData is reset before the back
                // navigation.
                ViewModelProvider provider = new ViewModelProvider(requireActivity());

                QISWiFiViewModel viewModel = provider.get(QISWiFiViewModel.class);
                viewModel.resetLiveData();

                mActivity.onBackPressed();
            }
        });

        // message
        TextView contentText = view.findViewById(R.id.guide_lan_message_1_3);
        StringBuilder sb = new StringBuilder();

        // Example: section 1 builds the no-internet text, the guide title followed by ":", the
        // wrong-password hint, then the router and ISP checks, separated by blank lines. Any other
        // section swaps the first and third paragraphs for the LAN texts.
        if (mSectionNumber == 1) {
            sb.append(getString(R.string.wifirouter_guide_wifi_retry_2_no_internet_connection)).append("\n\n");
        } else {
            sb.append(getString(R.string.wifirouter_Retry_Msg_4_2_lan_no_internet)).append("\n\n");
        }

        sb.append(getString(R.string.wifirouter_network_connection_problem_guide_title)).append(":\n");

        if (mSectionNumber == 1) {
            sb.append(getString(R.string.wifirouter_Retry_Msg_1_1_wifi_password_not_corrent)).append("\n\n");
        } else {
            sb.append(getString(R.string.wifirouter_Retry_Msg_4_1_lan_internet)).append("\n\n");
        }

        sb.append(getString(R.string.wifirouter_Retry_Msg_1_2_wifi_check_router)).append("\n\n");
        sb.append(getString(R.string.wifirouter_Retry_Msg_1_3_wifi_check_ISP));

        contentText.setText(sb.toString());

        // feedback button
        Button feedbackBtn = view.findViewById(R.id.feedback_button);
        feedbackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FeedbackEULADialog dialog = FeedbackEULADialog.newInstance();
                AppUtil.showDialogOnce(requireActivity(), dialog);
                // FeedbackFragment opens only from the dialog's callback, with FB_FROM_QIS set.
                dialog.setCallback(() -> {
                    Fragment fragment = com.teltario.aihome.settings.FeedbackFragment.newInstance();

                    Bundle args = new Bundle();
                    args.putBoolean("FB_FROM_QIS", true);

                    fragment.setArguments(args);

                    mActivity.goNextFragment(fragment, "FeedbackFragment");
                });
            }
        });
    }
}
