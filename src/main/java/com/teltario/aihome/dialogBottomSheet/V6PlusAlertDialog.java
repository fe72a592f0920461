/*
 * Shows a fully expanded bottom sheet listing the router features that the engine's current device
 * has flagged for attention. One bulleted clickable line is built per set flag, always in the
 * order port forwarding, open NAT, access configuration. Tapping a line closes the sheet and swaps
 * the host activity's content_frame for that feature's screen, with a back-stack entry. The OK
 * button marks the notice as acknowledged both in the engine singleton and in shared preferences,
 * then closes the sheet. The host activity is captured in onAttach and cleared in onDetach, and
 * the button and link handlers read it from that field.
 */
package com.teltario.aihome.dialogBottomSheet;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.teltario.aihome.R;
import com.teltario.aihome.feature.FeatureOpenNATFragment;
import com.teltario.aihome.feature.FeaturePortForwardingFragment;
import com.teltario.aihome.settings.AccessConfigFragment;
import com.teltario.aihome.util.SystemBarsUtils;
import com.teltario.engine.ASDevice;
import com.teltario.engine.AiHomeEngine;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class V6PlusAlertDialog extends BottomSheetDialogFragment {

    /**
     * Host activity cast in onAttach and set back to null in onDetach; the OK handler and the link
     * handlers depend on it being set.
     */
    private FragmentActivity activity;

    /**
     * Fragments need a public no-argument constructor because the framework re-creates them
     * reflectively; data goes through newInstance and the arguments bundle instead.
     */
    public V6PlusAlertDialog() {
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        onAttachToContext(context);
    }

    @Override
    public void onAttach(@NonNull Activity activity) {
        super.onAttach(activity);
    }

    protected void onAttachToContext(Context context) {
        // Throws ClassCastException if the host context is not a FragmentActivity.
        activity = (FragmentActivity) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        activity = null;
    }

    public static V6PlusAlertDialog newInstance(int sectionNumber) {
        // The section number is stored in the arguments bundle under "section_number", which the
        // framework restores along with the fragment.
        V6PlusAlertDialog tmeDialog = new V6PlusAlertDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("section_number", sectionNumber);
        tmeDialog.setArguments(bundle);
        return tmeDialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog bottomSheetDialog = super.onCreateDialog(savedInstanceState);
        // BottomSheetDialogFragment builds a BottomSheetDialog, so this cast holds.
        BottomSheetDialog dialog = (BottomSheetDialog) bottomSheetDialog;
        // The design_bottom_sheet frame is looked up at show time, once the dialog's layout
        // exists. Forcing STATE_EXPANDED makes the sheet open at full height instead of its peek
        // height.
        dialog.setOnShowListener(dialogInterface -> {
            FrameLayout bottomSheet = dialog.findViewById(R.id.design_bottom_sheet);
            BottomSheetBehavior<FrameLayout> behavior = BottomSheetBehavior.from(bottomSheet);
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            SystemBarsUtils.setupBottomSheetInsets(dialog);
        });
        return bottomSheetDialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_fragment_v6plus, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);

        ViewGroup links_container = view.findViewById(R.id.links_container);

        // Links are added before the OK button is wired, directly into links_container; if no flag
        // is set the container stays empty.
        addFeatureLinks(links_container);

        final Button btn_ok = view.findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(btnView ->
        {
            // The engine field affects only the running process, while the "MainActivity"
            // preference key keeps the choice across launches; apply() writes it in the
            // background.
            AiHomeEngine.getInstance().doNotRemindMainPageNotice = true;

            SharedPreferences sp = activity.getSharedPreferences("MainActivity", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean("doNotRemindAgainMainPageV6PlusNotice", true);
            editor.apply();

            dismiss();
        });
    }

    private void addFeatureLinks(ViewGroup container)
    {
        // The three v6plus…Alert flags on the current device each independently decide whether
        // their line is added.
        ASDevice router = AiHomeEngine.getInstance().currentDevice;

        // The same pixel value is used as top and bottom margin for each added line.
        final int margin = getResources().getDimensionPixelOffset(R.dimen.direction_arrow_size);

        // One LayoutParams instance is shared by every line added below.
        LinearLayout.LayoutParams layout_params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layout_params.setMargins(0, margin, 0, margin);

        if (router.v6plusPortForwardingAlert)
        {
            TextView new_item = new TextView(container.getContext());
            // getDimension already returns pixels, so COMPLEX_UNIT_PX avoids a second scaling that
            // SP or DP units would apply.
            new_item.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.tw48));

            // A bullet and a space are prefixed to the localized feature name.
            String mystring = "\u2022 " + getString(R.string.MenPortForwarding);
            SpannableString spannableString = new SpannableString(mystring);
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // The sheet is dismissed first, then the host's fragment manager swaps
                    // content_frame for the port-forwarding screen.
                    V6PlusAlertDialog.this.dismiss();
                    FragmentManager fragmentManager = getHostActivity(V6PlusAlertDialog.this).getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.replace(R.id.content_frame, FeaturePortForwardingFragment.newInstance(1), "FeaturePortForwardingFragment");
                    // The back-stack entry lets Back return to the screen that showed this sheet.
                    fragmentTransaction.addToBackStack("FeaturePortForwardingFragment");
                    fragmentTransaction.commit();
                }
            };
            // The span runs from 0 to the full length, so the bullet is clickable as well as the
            // name.
            spannableString.setSpan(clickableSpan, 0, spannableString.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            new_item.setText(spannableString);
            // Without LinkMovementMethod the TextView never passes taps to the ClickableSpan.
            new_item.setMovementMethod(LinkMovementMethod.getInstance());
            container.addView(new_item, layout_params);
        }

        // Same construction as the port-forwarding line, leading to the open NAT screen.
        if (router.v6plusOpenNatAlert)
        {
            TextView new_item = new TextView(container.getContext());
            new_item.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.tw48));

            String mystring = "\u2022 " + getString(R.string.menu_open_nat);
            SpannableString spannableString = new SpannableString(mystring);
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    V6PlusAlertDialog.this.dismiss();
                    FragmentManager fragmentManager = getHostActivity(V6PlusAlertDialog.this).getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.replace(R.id.content_frame, FeatureOpenNATFragment.newInstance(1), "FeatureOpenNATFragment");
                    fragmentTransaction.addToBackStack("FeatureOpenNATFragment");
                    fragmentTransaction.commit();
                }
            };
            spannableString.setSpan(clickableSpan, 0, spannableString.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            new_item.setText(spannableString);
            new_item.setMovementMethod(LinkMovementMethod.getInstance());
            container.addView(new_item, layout_params);
        }

        // Same construction again; AccessConfigFragment is created without a section argument.
        if (router.v6plusAccessConfigAlert)
        {
            TextView new_item = new TextView(container.getContext());
            new_item.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.tw48));

            String mystring = "\u2022 " + getString(R.string.access_configuration);
            SpannableString spannableString = new SpannableString(mystring);
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    V6PlusAlertDialog.this.dismiss();
                    FragmentManager fragmentManager = getHostActivity(V6PlusAlertDialog.this).getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    // replace removes whatever fragment currently sits in content_frame before
                    // adding the new one.
                    fragmentTransaction.replace(R.id.content_frame, AccessConfigFragment.newInstance(), "AccessConfigFragment");
                    fragmentTransaction.addToBackStack("AccessConfigFragment");
                    fragmentTransaction.commit();
                }
            };
            spannableString.setSpan(clickableSpan, 0, spannableString.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            new_item.setText(spannableString);
            new_item.setMovementMethod(LinkMovementMethod.getInstance());
            container.addView(new_item, layout_params);
        }
    }

    /**
     * Lets the anonymous span handlers reach the private field through an explicit fragment
     * reference; returns null once onDetach has run.
     */
    static FragmentActivity getHostActivity(V6PlusAlertDialog fragment)
    {
        return fragment.activity;
    }
}
