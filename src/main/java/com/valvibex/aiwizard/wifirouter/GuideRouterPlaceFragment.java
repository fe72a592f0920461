/*
 * A guide step showing where to place the router, driven by the section number passed to
 * newInstance. It picks an image from the target router's product ID and bundle count, inserts the
 * product's display name into the description, and sets host flags 8 and 2. Section 10 acts as a
 * detour that returns by back press and keeps back press enabled only while resumed. Section 1
 * clears the back stack to the welcome screen, and any other section pushes a new welcome
 * fragment. Sections other than 10 set flag 8 here and clear it before navigating away.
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
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.teltario.engine.ASDevice;
import com.teltario.engine.ASProductDatabase;
import com.valvibex.aiwizard.Common.Utils;

import java.util.Arrays;

public class GuideRouterPlaceFragment extends Fragment {

    private static final String            ARG_SECTION_NUMBER    = "section_number";

    private int                            mSectionNumber;
    /**
     * Unlike the sibling guide fragments, this one needs WiFiRouterMainActivity itself, and
     * onAttachToContext throws ClassCastException for any other host.
     */
    private WiFiRouterMainActivity mActivity;
    private ASDevice mRouter;

    @Override
    @TargetApi(23)
    public void onAttach(Context context) {
        super.onAttach(context);
        onAttachToContext(context);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    public static GuideRouterPlaceFragment newInstance(int sectionNumber) {
        GuideRouterPlaceFragment fragment = new GuideRouterPlaceFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    protected void onAttachToContext(Context context) {
        mActivity = (WiFiRouterMainActivity)context;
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
        return inflater.inflate(R.layout.fragment_guide_router_place, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // In section 10, back press is enabled only while resumed. Other sections enable it on
        // resume and leave it enabled on pause.
        if (this.mSectionNumber == 10) {
            mActivity.setBackPressEnabled(false);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        mActivity.setBackPressEnabled(true);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Assumes a target router has been chosen; a null device would throw on the modelName
        // read.
        mRouter = WiFiRouterUtils.getInstance().getTargetRouterDevice();

        if (mSectionNumber != 10) {
            // The click handler clears this flag again in every branch except section 10.
            mActivity.setFlag(8);
        }

        final String productID = mRouter.modelName;
        final String displayName = ASProductDatabase.getDisplayName(productID, mRouter.modelVariant);
        // Uses the profile's bundle number when it is valid and otherwise falls back to 1.
        int md = WiFiRouterUtils.getInstance().getCurrentQISProfile().isBundleNumValid()
                ?WiFiRouterUtils.getInstance().getCurrentQISProfile().getBundleNum(): 1;

        final ImageView imgMain = view.findViewById(R.id.image_main_icon);

        // The five listed product IDs share one fixed image. Any other ID gets a drawable looked
        // up by product ID, bundle number and variant, for example md = 1 when the bundle number
        // is invalid.
        if (Arrays.asList("ZenWiFi_XT8", "ZenWiFi_CT8", "ZenWiFi_ET8", "ZenWiFi_XT9", "ZenWiFi_XD6").contains(productID)) {
            imgMain.setImageResource(R.drawable.zenwifi_wifi_routers_place);
        } else {
            imgMain.setImageResource(Utils.getBundlePackedDrawableId(productID, md, mRouter.modelVariant));
        }

        final TextView txtMain = view.findViewById(R.id.description);
        // Replaces every "%@" in the main message with the display name, then appends the suffix
        // paragraph; each part is followed by a blank line, including the last.
        txtMain.setText(getString(R.string.guide_router_place_main_msg).replace("%@", displayName) + "\n\n" + getString(R.string.guide_router_place_main_suffix) + "\n\n");

        // Action buttons
        final Button btnNext = view.findViewById(R.id.button_next);

        if (mSectionNumber == 10)
            btnNext.setText(R.string.btn_go_router_setup);
        else
            btnNext.setText(R.string.btn_go_router_detail_spec);

        btnNext.setOnClickListener(v -> {
            // Section 1 clears the back stack to the welcome screen, section 10 just goes back,
            // and any other value pushes a new welcome fragment created with section 1.
            if (mSectionNumber == 1) {
                mActivity.disableFlag(8);
                mActivity.goNextFragmentWithClearBackStack(
                        WiFiRouterWelcomeFragment.class.getName(), 0);
            } else if (mSectionNumber == 10)
                mActivity.onBackPressed();
            else {
                mActivity.disableFlag(8);

                mActivity.goNextFragment(
                        WiFiRouterWelcomeFragment.newInstance(1),
                        WiFiRouterWelcomeFragment.class.getName());
            }
        });
        // Set on every view creation, whatever the section.
        mActivity.setFlag(2);

    }
}
