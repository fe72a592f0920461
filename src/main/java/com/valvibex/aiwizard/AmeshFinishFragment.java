package com.valvibex.aiwizard;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.teltario.engine.ASAmeshScanResult;
import com.teltario.engine.ASCommit;
import com.teltario.engine.ASLog;
import com.teltario.engine.ASProductDatabase;
import com.teltario.engine.AiHomeEngine;
import com.valvibex.aiwizard.Common.Utils;

import org.json.JSONObject;

/**
 * Final page of mesh node setup. It renders the result in
 * AiHomeEngine.getInstance().currentDevice.ameshScanResult, which must be set before the view is
 * created. The host activity must be an AiWizardAmeshSetupActivity, because the button handlers
 * cast to it.
 */
public class AmeshFinishFragment extends Fragment {
    private final static String TAG = "AmeshFinishFragment";
    private static final String ARG_SECTION_NUMBER = "section_number";
    private AiHomeEngine dataEngine = null;
    private ASAmeshScanResult scanResult = null;
    private TextView messageTextView = null;
    private TextView debugTextView = null;
    private ImageView productImageView = null;
    private ASCommit mGetProductImageCommit = null;

    /**
     * The index is stored under "section_number" but is never read in this class.
     */
    public static AmeshFinishFragment newInstance(int index) {
        AmeshFinishFragment fragment = new AmeshFinishFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(ARG_SECTION_NUMBER, index);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_ameshfinish, container, false);

        dataEngine = AiHomeEngine.getInstance();
        scanResult = dataEngine.currentDevice.ameshScanResult;

        String nodeTitle;
        TextView tv = rootView.findViewById(R.id.node_info_textView);
        nodeTitle = ASProductDatabase.getDisplayName(scanResult.productName, scanResult.modelVariant);
        // extraInfo and detailInfo must be non-null. Each one is appended on its own line only
        // when it is non-empty.
        if (scanResult.extraInfo.length() > 0) {
            nodeTitle += "\n" + scanResult.extraInfo;
        }
        if (scanResult.detailInfo.length() > 0) {
            nodeTitle += "\n" + scanResult.detailInfo;
        }
        tv.setText(nodeTitle);

        productImageView = rootView.findViewById(R.id.product_imageView);
        Bitmap bitmap = ASProductDatabase.getInstance().loadIconWithEdition(getContext(), scanResult.productName, scanResult.edition, scanResult.modelVariant);
        if (bitmap != null) {
            productImageView.setImageBitmap(bitmap);
        } else {
            // This cache key must match the one read in updateUI. For example, "LYRA_VOICE" is
            // looked up as "LYRA_VOICE.png".
            bitmap = (Bitmap) dataEngine.commitsById.get(scanResult.productName + ".png");
            if (bitmap != null) {
                productImageView.setImageBitmap(bitmap);
            } else {
                // ask server for img
                try {
                    // The image stays hidden until the server reply is handled in updateUI, which
                    // always makes it visible again. If the request cannot be built, the header_01
                    // fallback is shown at once.
                    productImageView.setVisibility(View.INVISIBLE);

                    JSONObject place = new JSONObject();
                    place.put("productName", scanResult.productName);

                    // This commit is polled by the callback below. The callback runs only while it
                    // is registered, between onResume and onPause.
                    mGetProductImageCommit = dataEngine.requestProductImage(place);
                } catch (Exception e) {
                    productImageView.setImageResource(R.drawable.header_01);
                    productImageView.setVisibility(View.VISIBLE);
                }
            }
        }

        messageTextView = rootView.findViewById(R.id.final_message_textView);
        debugTextView = rootView.findViewById(R.id.debug_textView);
        debugTextView.setText("");
        // Status "2" is the success branch. "4" and "5" choose error texts by errorCode, and any
        // other status falls back to the general error text with an "ERROR" debug prefix.
        if (scanResult.status == "2") {
            if (scanResult.existingNode == false) {
                String message = getString(R.string.aiwiz_set_ameshsetupactivity_setup_device_successfully) + " " + getString(R.string.aiwiz_set_ameshsetupactivity_change_name_msg);
                messageTextView.setText(message);
            } else {
                String message = getString(R.string.aiwiz_ameshfinish_existing_node_text);
                String nodeName = ASProductDatabase.getDisplayName(scanResult.productName, scanResult.modelVariant);
                // The resources use %1$@ and %2$@ placeholders, which String.format rejects, so
                // they are replaced literally. Both placeholders get the same display name.
                message = message.replace("%1$@", nodeName)
                        .replace("%2$@", nodeName);
                // Voice products swap in a different text and note. That text may also contain a
                // bare %@, which is replaced too.
                if (scanResult.productName.equals("LYRA_VOICE") || scanResult.productName.equals("VOICE_MINI"))
                    message = (getString(R.string.aiwiz_ameshfinish_existing_voice_node_text) + "\n" + getString(R.string.aiwiz_ameshfinish_existing_voice_node_note_text)).replace("%1$@", nodeName)
                            .replace("%2$@", nodeName)
                            .replace("%@", nodeName);
                messageTextView.setText(message);
                updateDebugTextView("DWB");
            }
        } else if (scanResult.status == "4") {
            String message;
            if (scanResult.errorCode.equals("5")) {
                message = getString(R.string.aiwiz_ameshfinish_new_node_general_error_text);
            } else if (scanResult.errorCode.equals("6")) {
                message = getString(R.string.aiwiz_ameshfinish_node_success_network_not_found_error_text);
            } else if (scanResult.errorCode.equals("7")) {
                message = getString(R.string.aiwiz_ameshfinish_node_success_no_ifname_error_text);
            } else {
                message = getString(R.string.aiwiz_ameshfinish_new_node_general_error_text);
            }

            messageTextView.setText(message);
            updateDebugTextView("");
        } else if (scanResult.status == "5") {
            String message;
            if (scanResult.errorCode.equals("1")) {
                message = getString(R.string.aiwiz_ameshfinish_new_node_general_error_text);
            } else if (scanResult.errorCode.equals("2")) {
                message = getString(R.string.aiwiz_ameshfinish_new_node_no_or_invalid_password_error_text);
            } else if (scanResult.errorCode.equals("3")) {
                message = getString(R.string.aiwiz_ameshfinish_new_node_connect_node_error_text);
            } else if (scanResult.errorCode.equals("4")) {
                message = getString(R.string.aiwiz_ameshfinish_new_node_general_error_text);
            } else if (scanResult.errorCode.equals("8")) {
                message = getString(R.string.aiwiz_ameshfinish_new_node_general_error_text);
            } else {
                message = getString(R.string.aiwiz_ameshfinish_new_node_general_error_text);
            }
            messageTextView.setText(message);
            updateDebugTextView("");
        } else {
            String message = getString(R.string.aiwiz_ameshfinish_new_node_general_error_text);
            messageTextView.setText(message);
            updateDebugTextView("ERROR");
        }

        Button backButton = rootView.findViewById(R.id.backButton);
        if (scanResult.status == "2") {
            if (scanResult.existingNode == false) {
                backButton.setText(R.string.aiwiz_ameshsetupactivity_add_more_node_button);
            } else {
                backButton.setText(R.string.aiwiz_mdw_ok);
            }
        } else {
            backButton.setText(R.string.string_back);
            // On any non-success status the back button is hidden, so the next button with the
            // help label is the only way on.
            backButton.setVisibility(View.GONE);
        }
        backButton.setAllCaps(false);
        backButton.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((AiWizardAmeshSetupActivity) getActivity()).clickBackButton(view);
            }
        });

        Button nextButton = rootView.findViewById(R.id.nextButton);
        if (scanResult.status == "2") {
            if (scanResult.existingNode == false) {
                nextButton.setText(R.string.aiwiz_ameshsetupactivity_change_name_button);
            } else {
                nextButton.setVisibility(View.GONE);
            }
        } else {
            nextButton.setText(R.string.aiwiz_set_openhour_pause_resume_help);
        }
        nextButton.setAllCaps(false);
        nextButton.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Status "5" first shows a dialog that cannot be cancelled. Only its OK button
                // continues, and it passes a null view to clickNextButton.
                if (scanResult.status == "5") {
                    String nodeName = ASProductDatabase.getDisplayName(scanResult.productName, scanResult.modelVariant);
                    String title = getString(R.string.refresh);
                    String message = getString(R.string.aiwiz_ameshsetup_check_eroot_alert_text);
                    message = message.replace("%@", nodeName);
                    if (scanResult.productName.equals("LYRA_VOICE") || scanResult.productName.equals("VOICE_MINI"))
                        message = getString(R.string.aiwiz_ameshsetup_check_mysrv_alert_text);
                    message = message.replace("%@", nodeName);
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setTitle(title);
                    builder.setMessage(message);
                    builder.setCancelable(false);
                    builder.setPositiveButton(R.string.aiwiz_mdw_ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            ((AiWizardAmeshSetupActivity) getActivity()).clickNextButton(null);
                        }
                    });
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                } else {
                    ((AiWizardAmeshSetupActivity) getActivity()).clickNextButton(view);
                }
            }
        });

        ImageView imageView = rootView.findViewById(R.id.imageView);
        if (scanResult.status == "2") {
            imageView.setImageResource(R.drawable.ameshnodesetupsuccessicon);
        } else {
            imageView.setImageResource(R.drawable.ameshnodesetupfailedicon);
        }

        // Send the node's location and MAC to the device after a delay
        dataEngine.handler.postDelayed(() -> {
            // This runs 10000 ms (10 s) after the view is created, whatever the status, and
            // nothing in this class cancels it. Any failure is swallowed, so the location update
            // is best effort.
            try {
                JSONObject place = new JSONObject();
                place.put("location", scanResult.location);
                place.put("mac", scanResult.macAddress);
                dataEngine.currentDevice.setNodeLocation(place);
            } catch (Exception e) {
                // ignore
            }
        }, 10000);

        // The wall-mount guide link appears only for products that support outdoor wall mounting.
        // It opens the mount option page.
        if (Utils.isOutdoorWallMountedSupport(scanResult.productName)) {
            TextView outdoorWallMountedGuideTextView = rootView.findViewById(R.id.outdoor_wall_mounted_guide_textview);
            outdoorWallMountedGuideTextView.setVisibility(View.VISIBLE);

            SpannableString spannableString = new SpannableString(getString(R.string.aiwiz2_mesh_how_to_wall_mounted));
            spannableString.setSpan(new UnderlineSpan(), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            outdoorWallMountedGuideTextView.setText(spannableString);

            outdoorWallMountedGuideTextView.setOnClickListener(v -> {
                FragmentTransaction transaction = requireActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.fragment_container_FrameLayout, AmeshOutdoorMountOptionFragment1.newInstance(), "AmeshOutdoorMountOptionFragment1");
                transaction.addToBackStack("AmeshOutdoorMountOptionFragment1");
                transaction.commit();
            });
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        // Callback registration is paired with onResume. If a reply arrives while paused, the
        // commit stays at state 2 and is handled on the first updateUI call after resuming.
        dataEngine.removeCallback(callback);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        dataEngine.addCallback(callback);
    }

    @Override
    public void onStart() {
        super.onStart();

        AppCompatActivity activity = (AppCompatActivity) getActivity();
        // onStart can run without an attached activity. In that case the title is left unchanged.
        if (activity == null) {
            return;
        }
        ActionBar actionBar = activity.getSupportActionBar();

        if (scanResult.status == "2") {
            actionBar.setTitle(getString(R.string.aiwiz_ameshfinish_success_title));
        } else if (scanResult.status == "4") {
            actionBar.setTitle(getString(R.string.aiwiz_ameshfinish_node_success_error_title));
        } else if (scanResult.status == "5") {
            // Under status "5", errorCode "8" gets its own title, but its message is the general
            // error text.
            if (scanResult.errorCode.equalsIgnoreCase("8")) {
                actionBar.setTitle(getString(R.string.title_update_fail));
            } else {
                actionBar.setTitle(getString(R.string.aiwiz_ameshfinish_fail_title));
            }
        } else {
            actionBar.setTitle("");
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    AiHomeEngine.Callback callback = new AiHomeEngine.Callback() {
        @Override
        public boolean updateUI(long arg1) {
            // state 2: request finished, 3: handled; result 1: success
            if (mGetProductImageCommit != null && mGetProductImageCommit.state == 2) {
                // Setting the state to 3 before the result is checked makes later updateUI calls
                // skip this commit, so the image is set only once.
                mGetProductImageCommit.state = 3;
                if (mGetProductImageCommit.result == 1) {
                    Bitmap bitmap = (Bitmap) dataEngine.commitsById.get(scanResult.productName + ".png");
                    if (bitmap != null) {
                        productImageView.setImageBitmap(bitmap);
                        productImageView.setVisibility(View.VISIBLE);
                    } else {
                        productImageView.setImageResource(R.drawable.header_01);
                        productImageView.setVisibility(View.VISIBLE);
                    }
                } else {
                    productImageView.setImageResource(R.drawable.header_01);
                    productImageView.setVisibility(View.VISIBLE);
                }
            }

            return true;
        }
    };

    /**
     * Appends the scan codes to the prefix. For example, prefix "DWB" with stateCode 9, status
     * "2", reasonCode 0 and errorCode "0" gives "DWB 9,2,0,0".
     */
    public void updateDebugTextView(String inString) {
        inString = inString + " " + scanResult.stateCode;
        inString = inString + "," + scanResult.status;
        inString = inString + "," + scanResult.reasonCode;
        inString = inString + "," + scanResult.errorCode;

        debugTextView.setText(inString);
        ASLog.d(TAG, "updateDebugTextView " + inString);
    }
}
