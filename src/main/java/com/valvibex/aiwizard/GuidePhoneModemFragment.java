/*
 * Abstract guide screen that lists three numbered phone-preparation steps for one of two
 * platforms, with a continue button whose action each subclass supplies through goNext. onAttach
 * stores the host, and onCreate reads the platform string from the arguments, defaulting to
 * "Android". onViewCreated fills both platform layouts, then uses the platform to pick which
 * layout's button is shown and wired to goNext.
 */
package com.valvibex.aiwizard;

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

import com.valvibex.aiwizard.Common.EdgeToEdgeUtils;
import com.valvibex.aiwizardlibrary.R;

public abstract class GuidePhoneModemFragment extends Fragment {
    /**
     * Argument keys for subclasses to fill; only the platform key is read in this class.
     */
    protected static final String ARG_SECTION_NUMBER = "section_number";
    protected static final String ARG_PLATFORM = "platform";

    protected QISBaseActivity mActivity;
    protected int mSectionNumber;
    protected String mPlatform;

    /**
     * Each line gets its step number prefixed ("1. ", "2. ", "3. "). The lookups are scoped to the
     * given container because both platform layouts use the same three ids.
     */
    private void initAndroidView(View androidView) {
        String line1;
        String line2;
        String line3;

        TextView tvAndroidLine1 = androidView.findViewById(R.id.first_line);
        TextView tvAndroidLine2 = androidView.findViewById(R.id.second_line);
        TextView tvAndroidLine3 = androidView.findViewById(R.id.third_line);

        line1 = "1. " + getString(R.string.prepare_android_line1);
        line2 = "2. " + getString(R.string.prepare_android_line2);
        line3 = "3. " + getString(R.string.prepare_android_line3);

        tvAndroidLine1.setText(line1);
        tvAndroidLine2.setText(line2);
        tvAndroidLine3.setText(line3);
    }

    /**
     * Same numbering as the Android layout, using the other platform's strings.
     */
    private void initiPhoneView(View iPhoneView) {
        TextView tvIphoneLine1 = iPhoneView.findViewById(R.id.first_line);
        TextView tvIphoneLine2 = iPhoneView.findViewById(R.id.second_line);
        TextView tvIphoneLine3 = iPhoneView.findViewById(R.id.third_line);

        String line1 = "1. " + getString(R.string.prepare_iphone_line1);
        String line2 = "2. " + getString(R.string.prepare_iphone_line2);
        String line3 = "3. " + getString(R.string.prepare_iphone_line3);

        tvIphoneLine1.setText(line1);
        tvIphoneLine2.setText(line2);
        tvIphoneLine3.setText(line3);
    }

    /**
     * Called from the continue button; the subclass decides where setup goes next.
     */
    public abstract void goNext();

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host must be a QISBaseActivity, or this cast throws.
        mActivity = (QISBaseActivity) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // A missing platform key falls back to "Android", which selects the Android layout's
            // button.
            mPlatform = getArguments().getString(ARG_PLATFORM, "Android");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_guide_phone_modem, container, false);
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        View androidView = view.findViewById(R.id.android_layout);
        View iPhoneView = view.findViewById(R.id.iPhone_layout);

        // Both layouts are filled whatever the platform; only visibility and the chosen button
        // differ.
        initiPhoneView(iPhoneView);
        initAndroidView(androidView);

        Button goPhoneSetting;
        // For the one other platform value matched here, its layout is shown and the Android one
        // hidden. Any other value keeps the visibilities the layout defines and uses the Android
        // layout's button.
        if (mPlatform.equals("iPhone")) {
            iPhoneView.setVisibility(View.VISIBLE);
            androidView.setVisibility(View.GONE);

            goPhoneSetting = iPhoneView.findViewById(R.id.go_phone_setting);
        }
        else {
            //For the Android devices and other devices.
            goPhoneSetting = androidView.findViewById(R.id.go_phone_setting);
        }
        // The chosen button is made visible, kept above the bottom inset, relabelled and wired to
        // goNext.
        goPhoneSetting.setVisibility(View.VISIBLE);

        EdgeToEdgeUtils.applyBottomInsetMargin(goPhoneSetting);
        goPhoneSetting.setText(R.string.continue_setup);
        goPhoneSetting.setOnClickListener(v -> {
            goNext();
        });
    }
}
