/*
 * Presents the no-device-found screen of the BLE setup flow, with buttons to retry, to open more
 * detailed guidance, and to send feedback. The fragment relies on its host being a
 * PrelinkMainActivity, which it stores on attach and clears on detach. Model name, navigation and
 * toolbar title all come from that host. The section number travels through the arguments bundle
 * built by newInstance and is read back in onCreate.
 */
package com.valvibex.aiwizard.prelink;

import com.valvibex.aiwizard.R;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.teltario.aihome.dialog.FeedbackEULADialog;
import com.teltario.aihome.settings.FeedbackFragment;
import com.teltario.aihome.util.AppUtil;
import com.valvibex.aiwizard.Common.EdgeToEdgeUtils;

public class PrelinkGuideBLEConnectionFragment extends Fragment {
    private static final String ARG_SECTION_NUMBER = "section_number";
    private int mSectionNumber;
    private PrelinkMainActivity mActivity;

    /**
     * Only this overload stores the host reference; the Activity overload below just calls super.
     */
    @TargetApi(23)
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        onAttachToContext(context);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    public static PrelinkGuideBLEConnectionFragment newInstance(int sectionNumber) {
        PrelinkGuideBLEConnectionFragment fragment = new PrelinkGuideBLEConnectionFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    protected void onAttachToContext(Context context) {
        // A host that is not a PrelinkMainActivity makes this cast throw a ClassCastException at
        // attach time.
        mActivity = (PrelinkMainActivity) context;
    }

    public PrelinkGuideBLEConnectionFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This assumes the fragment was built through newInstance; without an arguments bundle,
        // getArguments() returns null and this line throws.
        mSectionNumber = getArguments().getInt(ARG_SECTION_NUMBER);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.prelink_no_device, container, false);
        TextView mMsg = rootView.findViewById(R.id.description_textView);
        mMsg.setText(getString(R.string.wfa_xtz_6s_device_information) + "");

        ImageView guide_img = rootView.findViewById(R.id.router_ImageView);
        View guide_coco = rootView.findViewById(R.id.router_coco_img);
        // This is a substring match, so a model name such as "XD4S" also shows the router image.
        // Every other model gets the alternate image instead.
        if(mActivity.getModelName().contains("XD4")){
            guide_img.setVisibility(View.VISIBLE);
            guide_coco.setVisibility(View.GONE);
        }else{
            guide_img.setVisibility(View.GONE);
            guide_coco.setVisibility(View.VISIBLE);
        }

        Button cancelBtn = rootView.findViewById(R.id.no_device_cancel_btn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel does not close the screen; it asks the host to run the BLE flow again.
                mActivity.reStartBLEFlow();
            }
        });

        Button detailInfoBtn = rootView.findViewById(R.id.no_device_detail_btn);
        detailInfoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The detailed help screen is pushed with section number 2.
                mActivity.goNextFragment(PrelinkGuideNoDeviceFoundFragment.newInstance(2), PrelinkGuideNoDeviceFoundFragment.class.getName());
            }
        });

        Button btn_feedback = rootView.findViewById(R.id.btn_feedback);
        btn_feedback.setOnClickListener(v -> {
            FeedbackEULADialog eulaDialog = FeedbackEULADialog.newInstance();
            AppUtil.showDialogOnce(requireActivity(), eulaDialog);
            // Feedback opens only through the dialog's callback, after the user goes through the
            // EULA dialog. The feedback fragment gets FB_FROM_QIS set to true in its arguments.
            eulaDialog.setCallback(() -> {
                Fragment _fragment = FeedbackFragment.newInstance();
                Bundle data = new Bundle();
                data.putBoolean("FB_FROM_QIS", true);
                _fragment.setArguments(data);
                mActivity.goNextFragment(_fragment, "FeedbackFragment");
            });
        });

        EdgeToEdgeUtils.applyBottomInsetMargin(btn_feedback);
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After this the host is null, so any later call through mActivity would throw.
        mActivity = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The no-device title is shown only while the fragment is started; onStop puts back the
        // quick setup title.
        mActivity.setToolbarTitle(getString(R.string.no_device_found_title));
    }

    @Override
    public void onStop() {
        super.onStop();
        mActivity.setToolbarTitle(getString(R.string.title_quick_internet_setup));
    }
}
