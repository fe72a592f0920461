package com.teltario.aihome.amazon;

import com.teltario.aihome.R;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.teltario.engine.ASCommit;
import com.teltario.engine.ASDevice;
import com.teltario.engine.AiHomeEngine;
import com.teltario.engine.AiWizardEngine;
import com.valvibex.aiwizard.AiWizardAmeshSetupActivity;
import com.valvibex.aiwizard.AiWizardMainActivity;

/**
 * Alexa "things to try" page for one device. The menu offers a reset outside the setup wizard, and
 * back or done returns to the wizard or to the router screens.
 */
public class AmazonAlexaThingsToTryFragment extends Fragment {

    private Context context = null;
    private AiHomeEngine engine = null;
    private ASDevice device = null;
    private ASCommit commit = null;
    private ASCommit resetCommit = null;
    private Toolbar toolbar = null;
    private boolean isFromAiWizard = false;
    private String macAddress = "";
    private ProgressDialog progressDialog = null;
    private int progressStep = 0;
    private int maxProgress = 10;
    private MenuItem resetMenuItem = null;
    private MenuItem doneMenuItem = null;

    private static final String AMAZON_ALEXA_APP_PKG_NAME = "com.amazon.dee.app";
    private static final String AMAZON_ALEXA_APP_WEBSITE = "alexa.amazon.com";

    /**
     * Any failure reading the setup info counts as "Router", which goBack maps to "setup_finish".
     */
    private String getOperationMode() {
        try {
            return AiWizardEngine.getInstance().setupInfo.getString("operationMode");
        } catch (Exception e) {
            return "Router";
        }
    }

    /**
     * The commit is handled later in engineCallback. With no device, the previous commit stays.
     */
    private void loadPendingCommit() {
        if (device == null) return;
        commit = device.getAmazonAlexaStatus();
    }

    /**
     * These argument keys must match the ones read in onCreateView.
     */
    public static AmazonAlexaThingsToTryFragment newInstance(String macAddress, boolean isFromAiWizard) {
        AmazonAlexaThingsToTryFragment fragment = new AmazonAlexaThingsToTryFragment();
        Bundle args = new Bundle();
        args.putBoolean("is_from_aiwizard", isFromAiWizard);
        args.putString("mac", macAddress);
        fragment.setArguments(args);
        return fragment;
    }

    private void showAccountFragment() {
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.main_frame, AmazonAlexaAccountFragment.newInstance(device.macAddress, false), "AmazonAlexaAccountFragment");
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commitAllowingStateLoss();
    }

    private void showSettingsFragment() {
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.main_frame, AmazonAlexaSettingsFragment.newInstance(device.macAddress), "AmazonAlexaSettingsFragment");
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Both item ids must exist in the toolbar menu, or setVisible throws. Reset starts hidden and
     * is shown only by engineCallback.
     */
    private void prepareOptionsMenu() {
        Menu menu = toolbar.getMenu();
        resetMenuItem = menu.findItem(R.id.action_amazon_alexa_reset);
        doneMenuItem = menu.findItem(R.id.action_btn_done);

        resetMenuItem.setVisible(false);
        doneMenuItem.setVisible(false);

        if (isFromAiWizard) {
            doneMenuItem.setVisible(true);
        }
    }

    /**
     * Called again by its own runnable, so the dialog and step counter are created only on the
     * first call. With maxProgress 10 the runnable runs 11 times, showing 0 to 10, about 11
     * seconds, then opens the account page.
     */
    private void showProgressDialog() {
        String content = getString(R.string.vpnc_refreshing);

        if (progressDialog == null) {
            progressStep = 0;
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(content);
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.setOnCancelListener(null);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setMax(maxProgress);
            progressDialog.setProgress(0);
            // Null hides the "n/m" count text under the bar.
            progressDialog.setProgressNumberFormat(null);
            progressDialog.show();
        }

        // Advances the progress once per second, then opens the account page
        final Runnable action = new Runnable() {
            @Override
            public void run() {
                // The dialog may already have been dismissed and cleared.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.setProgress(progressStep);
                }

                progressStep++;

                if (progressStep <= maxProgress) {
                    showProgressDialog();
                } else {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    showAccountFragment();
                }
            }
        };

        engine.handler.postDelayed(action, 1000);
    }

    /**
     * The down event is consumed so goBack runs once, on the up event.
     */
    private View.OnKeyListener backKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    return true;
                }
                goBack();
            }
            return false;
        }
    };

    /**
     * The key listener is removed first so the same back press is not handled twice. Always
     * reports the back action as handled.
     */
    public boolean goBack() {
        if (getView() != null) {
            getView().setFocusableInTouchMode(false);
            getView().setOnKeyListener(null);
        }
        if (isFromAiWizard) {
            try {
                AiWizardAmeshSetupActivity activity = (AiWizardAmeshSetupActivity) getActivity();
                if (activity != null) {
                    activity.setToolbarVisibility(View.VISIBLE);
                    activity.clickNextButton(null);
                }
            } catch (Exception ex) {
                // Reached when the host is not the mesh setup activity and the cast throws, or
                // when either call above throws.
                AiWizardMainActivity activity = (AiWizardMainActivity) getActivity();
                if (activity != null) {
                    // A Repeater setup goes to "all_finish"; every other mode goes to
                    // "setup_finish".
                    AiWizardEngine.getInstance().routerDescription = getOperationMode().equals("Repeater") ? "all_finish" : "setup_finish";
                    activity.clickNextButton(null);
                }
            }
        } else {
            getActivity().getSupportFragmentManager().popBackStack("router_detail", 1);
        }
        return true;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_amazon_alexa_things_to_try, container, false);

        // The arguments must come from newInstance. A missing mac becomes "".
        isFromAiWizard = getArguments().getBoolean("is_from_aiwizard");
        macAddress = getArguments().getString("mac") == null ? "" : getArguments().getString("mac");
        engine = AiHomeEngine.getInstance();
        context = getActivity();

        // An empty mac means the current device; any other mac is searched from it.
        if (macAddress.equals("") || macAddress.equals(engine.currentDevice.macAddress)) {
            device = engine.currentDevice;
        } else {
            device = engine.currentDevice.getDeviceByMac(macAddress);
        }

        // With no matching device there is no view. Menu items and commit stay null, and
        // engineCallback then does nothing.
        if (device == null) return null;

        toolbar = rootView.findViewById(R.id.amazon_alexa_toolbar);
        toolbar.setTitle(getString(R.string.skill_amazon_alexa_name));
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        toolbar.setNavigationContentDescription(R.string.label_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        final int menuResId = R.menu.menu_amazon_alexa_things_to_try;
        toolbar.inflateMenu(menuResId);
        prepareOptionsMenu();

        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                int id = menuItem.getItemId();
                switch (id) {
                    // The done item is made visible only in the wizard.
                    case R.id.action_btn_done:
                        if (isFromAiWizard) {
                            goBack();
                        } else {
                            showSettingsFragment();
                        }
                        break;
                    case R.id.action_amazon_alexa_reset:
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

                        // set title
                        alertDialogBuilder.setTitle(R.string.label_reset);

                        // set dialog message
                        alertDialogBuilder
                                .setMessage(R.string.text_switch_amazon_alexa_log_out_reset)
                                .setPositiveButton(R.string.label_ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The reset result is picked up in engineCallback. Success
                                        // shows the progress dialog, and anything else a toast.
                                        resetCommit = device.resetAmazonAlexa();
                                        dialog.dismiss();
                                    }
                                })
                                .setNegativeButton(R.string.label_cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });

                        // show it
                        alertDialogBuilder.show();
                        break;
                }
                // Always false, for either item.
                return false;
            }
        });

        TextView uriTextView = rootView.findViewById(R.id.aa_intro_thing_url);
        String introUrlString = getString(R.string.amazon_alexa_intro_thing_url);

        // Longest phrase first, so "Amazon Alexa App" is linked whole rather than just "Alexa".
        // Matching is case-sensitive, and only the first phrase found is linked.
        String[] array = new String[]{"Amazon Alexa App", "Amazon Alexa app", "Amazon Alexa", "Alexa"};

        SpannableString styledText = SpannableString.valueOf(introUrlString);

        int textIndex = 0;
        int foundIndex = -1;

        for (textIndex = 0; textIndex < array.length; textIndex++) {
            foundIndex = introUrlString.indexOf(array[textIndex]);
            if (foundIndex != -1) {
                styledText.setSpan(
                        new ClickableSpan() {
                            @Override
                            public void onClick(View widget) {
                                Intent intent = null;

                                PackageManager manager = context.getPackageManager();
                                intent = manager.getLaunchIntentForPackage(AMAZON_ALEXA_APP_PKG_NAME);
                                if (intent == null) {
                                    intent = new Intent(Intent.ACTION_VIEW);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    intent.setData(Uri.parse("market://details?id=" + AMAZON_ALEXA_APP_PKG_NAME));
                                }
                                context.startActivity(intent);
                            }
                        }, foundIndex, foundIndex + array[textIndex].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;
            }
        }


        // The website text, if present, gets its own https link, independent of the app link
        // above.
        foundIndex = introUrlString.indexOf(AMAZON_ALEXA_APP_WEBSITE);
        if (foundIndex != -1) {
            String url = "https://" + AMAZON_ALEXA_APP_WEBSITE;
            styledText.setSpan(new URLSpan(url), foundIndex, foundIndex + AMAZON_ALEXA_APP_WEBSITE.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        uriTextView.setText(styledText);
        uriTextView.setMovementMethod(LinkMovementMethod.getInstance());

        // Needs device, so it must follow the null check.
        loadPendingCommit();

        // The root view needs focus to receive the back key through backKeyListener.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener(backKeyListener);

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The callback is registered only while resumed, so updateUI never runs when paused.
        engine.removeCallback(engineCallback);
    }

    @Override
    public void onResume() {
        super.onResume();
        Toolbar topToolbar = null;
        topToolbar = getActivity().findViewById(R.id.toolbar);
        // This page has its own toolbar, so the host toolbar is hidden. In the wizard that is the
        // wizard toolbar. onStop shows it again.
        if (isFromAiWizard) {
            topToolbar = getActivity().findViewById(R.id.aiwizard_toolbar);
        }
        if (topToolbar != null) {
            topToolbar.setVisibility(View.GONE);
        }
        engine.addCallback(engineCallback);
    }

    @Override
    public void onStop() {
        super.onStop();
        Toolbar topToolbar = null;
        topToolbar = getActivity().findViewById(R.id.toolbar);
        if (isFromAiWizard) {
            topToolbar = getActivity().findViewById(R.id.aiwizard_toolbar);
        }
        if (topToolbar != null) {
            topToolbar.setVisibility(View.VISIBLE);
        }
    }

    /*************/
    /* Callbacks */
    /*************/

    AiHomeEngine.Callback engineCallback = new AiHomeEngine.Callback() {
        @Override
        public boolean updateUI(long flag) {
            // Moving state 2 to 3 makes each commit handled once, even though updateUI is called
            // repeatedly.
            if (commit != null && commit.state == 2) {
                commit.state = 3;

                if (device.amazonAlexaLinked && !isFromAiWizard) {
                    // Reset is offered only for a linked device outside the wizard.
                    resetMenuItem.setVisible(true);
                }
            }

            if (resetCommit != null && resetCommit.state == 2) {
                resetCommit.state = 3;
                // Only result 1 starts the progress dialog and the later account page.
                if (resetCommit.result == 1) {
                    showProgressDialog();
                } else {
                    Toast.makeText(getContext(), getString(R.string.Network_problem), Toast.LENGTH_SHORT).show();
                    return false;
                }

            }

            return true;
        }
    };
}
