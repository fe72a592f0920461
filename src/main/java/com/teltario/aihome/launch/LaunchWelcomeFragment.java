/*
 * Runs the welcome screen of the launch flow. It fades in a Lottie intro and an overlay, starts
 * device discovery once the EULA version is above zero, and waits for the engine's updateUI
 * callback to report that discovery has finished. It then reveals the router card, the wizard card
 * and the feedback link, and sends router-card taps to the next launch fragment through
 * LaunchMainActivity. The AiHomeEngine singleton holds the shared state. The callback is
 * registered only between onResume and onPause, and deviceCount, which the delayed reveal step
 * sets, decides whether onResume starts discovery again.
 */
package com.teltario.aihome.launch;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.teltario.aihome.GuideUseOtherAppFragment;
import com.teltario.aihome.R;
import com.teltario.aihome.dialog.FeedbackEULADialog;
import com.teltario.aihome.dialogBottomSheet.AccountBindingDialog;
import com.teltario.aihome.settings.FeedbackFragment;
import com.teltario.aihome.util.AppUtil;
import com.teltario.aihome.util.DeviceListUtils;
import com.teltario.aihome.util.ImageUtils;
import com.teltario.engine.ASAccount;
import com.teltario.engine.ASCommit;
import com.teltario.engine.ASDevice;
import com.teltario.engine.ASLog;
import com.teltario.engine.AiHomeEngine;
import com.teltario.engine.CategorizeAppFeature;
import com.teltario.natnl.NatnlConfig;
import com.valvibex.DUTUtil.APP_GET_INFO;
import com.valvibex.aiwizard.AiWizardMainActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Every view field below is bound in onCreateView, so the engine callback and the click handlers
 * assume the view has already been inflated.
 */
public class LaunchWelcomeFragment extends Fragment {

    private static final String ARG_SECTION_NUMBER = "section_number";
    private static final String ARG_SHOW_NO_ACCOUNT_DEVICES_UI = "showNoAccountDevicesUI";

    private int sectionNumber;
    /**
     * Starts from the fragment arguments, and onCreateView forces it to true when a signed-in
     * account has no cloud devices; when true, the view opens with the account panel instead of
     * the animation.
     */
    private boolean showNoAccountDevices;
    /**
     * Set in onAttachToContext and cleared in onDetach, so code that casts it to
     * LaunchMainActivity either checks for null first or runs only from user clicks while the
     * fragment is attached.
     */
    private FragmentActivity activity;

    private AiHomeEngine engine;
    /**
     * Number of discovered devices whose statusFlag is not "0", written only by the delayed reveal
     * in engineCallback; while it is 0, each onResume restarts discovery.
     */
    private int deviceCount = 0;
    private View routerCard, wizardCard, fadeView;
    private TextView routerCountText, wizardBadge;
    private ProgressBar progressBar;
    private LottieAnimationView lottieView;
    private TextView signInText, signOutText;
    private LinearLayout accountLayout;
    private ImageView accountIcon;
    private TextView accountName;
    /**
     * Latest DeviceDiscover commit, either reused from engine.actionCommits or returned by
     * startDeviceDiscover; engineCallback sets it to null once a finished result has been
     * scheduled for display.
     */
    private ASCommit discoverCommit;
    private View placeholderView;
    private TextView feedbackText;
    private View bannerView;
    private TextView tipText;
    private ImageView helpIcon;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        onAttachToContext(context);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * Opens the feedback screen with FB_FROM_SIGN_IN set to true, so FeedbackFragment can tell
     * that it was reached from this screen.
     */
    private void showFeedbackFragment() {
        FeedbackFragment lf = FeedbackFragment.newInstance();
        Bundle lBundle = new Bundle();
        lBundle.putBoolean("FB_FROM_SIGN_IN", true);
        lf.setArguments(lBundle);

        AppUtil.showFragment(requireActivity(), lf);
    }

    /**
     * The feedback screen is reached only through the EULA dialog's callback, so it opens only
     * after the user goes through that dialog.
     */
    private void showFeedbackEulaDialog(View view) {
        FeedbackEULADialog fbEulaFg = FeedbackEULADialog.newInstance();
        AppUtil.showDialogOnce(requireActivity(), fbEulaFg);
        fbEulaFg.setCallback(() -> showFeedbackFragment());
    }

    /**
     * Every instance should be built here, because onCreate reads getArguments() without a null
     * check.
     */
    public static LaunchWelcomeFragment newInstance(int sectionNumber, boolean showNoAccountDevices) {
        LaunchWelcomeFragment fragment = new LaunchWelcomeFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        args.putBoolean(ARG_SHOW_NO_ACCOUNT_DEVICES_UI, showNoAccountDevices);
        fragment.setArguments(args);
        return fragment;
    }

    private void showAccountBindingDialog() {
        // The removal of any earlier binding dialog and the show of the new one share this
        // transaction, and dialog.show commits it, so the old dialog is gone before the new one
        // appears.
        final FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("account_binding_fragment_tag");
        if (prev != null) {
            ft.remove(prev);
        }

        AccountBindingDialog dialog = AccountBindingDialog.newInstance(1, 1);
        dialog.setCallback(new AccountBindingDialog.Callback() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onComplete() {
                ASLog.d("AiHome", "LaunchWelcomeFragment showAccountBindingDialogFragment onSignin");
                // After a successful sign-in, the last entry in engine.devices becomes the current
                // device, its stored credentials are blanked and it reconnects; with no devices,
                // the screen only switches to the account panel.
                if (engine.devices.size() > 0) {
                    // The previous currentDevice's session is marked left before it is
                    // replaced.
                    engine.currentDevice.connectionState = "";
                    ASDevice asDevice = engine.devices.get(engine.devices.size() - 1);
                    engine.currentDevice = asDevice;
                    ASLog.d("AiHome", "LaunchWelcomeFragment set dataEngine.router = " + engine.currentDevice.deviceName);
                    // Username, password and login token are cleared before reconnect so the
                    // reconnect does not reuse the credentials of an earlier session.
                    engine.currentDevice.username = "";
                    engine.currentDevice.setPassword("");
                    engine.currentDevice.loginToken = "";
                    engine.currentDevice.reconnect();

                    if (activity != null) {
                        ((LaunchMainActivity) activity).finishWithSuccess();
                    }
                } else {
                    refreshAccountUi();
                }
            }
        });
        dialog.show(ft, "quick_setting_adaptive_qos_fragment_tag");
    }

    /**
     * Replaces the intro animation with the account panel and shows the sign-out link when an
     * account exists; otherwise it shows only the sign-in link.
     */
    private void refreshAccountUi() {
        lottieView.setVisibility(View.GONE);
        accountLayout.setVisibility(View.VISIBLE);

        AiHomeEngine dataEngine = engine;
        ASAccount account = dataEngine.account;
        if (dataEngine.hasAccount()) {
            // The provider constant picks which logo is layered over general_base; an authType
            // matching none of the branches leaves the icon unchanged.
            String providerName = account.authType;
            if (providerName.equals(NatnlConfig.providerGoogle)) {
                accountIcon.setImageDrawable(ImageUtils.getLayeredDrawable(activity, R.drawable.general_base, R.drawable.logo_google));
            } else if (providerName.equals(NatnlConfig.providerAsus) ||
                    providerName.equals(NatnlConfig.providerAsusCn)) {
                accountIcon.setImageDrawable(ImageUtils.getLayeredDrawable(activity, R.drawable.general_base, R.drawable.logo_asus));
            } else if (providerName.equals(NatnlConfig.providerTencentQq)) {
                accountIcon.setImageDrawable(ImageUtils.getLayeredDrawable(activity, R.drawable.general_base, R.drawable.logo_qq));
            } else if (providerName.equals(NatnlConfig.providerTencentWeChat)) {
                accountIcon.setImageDrawable(ImageUtils.getLayeredDrawable(activity, R.drawable.general_base, R.drawable.logo_wechat));
            } else if (providerName.equals(NatnlConfig.providerWeibo)) {
                accountIcon.setImageDrawable(ImageUtils.getLayeredDrawable(activity, R.drawable.general_base, R.drawable.logo_weibo));
            } else if (providerName.equals(NatnlConfig.providerFacebook)) {
                accountIcon.setImageDrawable(ImageUtils.getLayeredDrawable(activity, R.drawable.general_base, R.drawable.logo_facebook));
            } else if (providerName.equals(NatnlConfig.providerApple)) {
                accountIcon.setImageDrawable(ImageUtils.getLayeredDrawable(activity, R.drawable.general_base, R.drawable.logo_apple));
            }

            accountName.setText(account.displayName);

            signInText.setVisibility(View.GONE);
            signOutText.setVisibility(View.VISIBLE);
        } else {
            signInText.setVisibility(View.VISIBLE);
            signOutText.setVisibility(View.GONE);
        }

        if (activity != null) {
            ((LaunchMainActivity) activity).setToolbarHidden(true);
            ((LaunchMainActivity) activity).setToolbarTitle("");
        }
    }

    /**
     * The cast requires that the host be a FragmentActivity, and the click handlers further cast
     * it to LaunchMainActivity.
     */
    protected void onAttachToContext(Context context) {
        this.activity = (FragmentActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sectionNumber = getArguments().getInt(ARG_SECTION_NUMBER);
        // Defaults to false when the argument is missing.
        showNoAccountDevices = getArguments().getBoolean(ARG_SHOW_NO_ACCOUNT_DEVICES_UI, false);
        engine = AiHomeEngine.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.launch_welcome_frag, container, false);

        lottieView = rootView.findViewById(R.id.launch_welcome_router_img);

        // The Lottie view is optional in the layout, so the intro animation runs only when the
        // view exists.
        if (lottieView != null) {
            lottieView.setAlpha(0f);
            // Fades the animation in over 500 ms while it starts playing.
            ObjectAnimator.ofFloat(lottieView, "alpha", 0f, 1f).setDuration(500).start();
            lottieView.addAnimatorUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    Float value = (Float) animation.getAnimatedValue();
                    lottieView.getDuration();
                    // Once the animated value passes 0.90, the animation is switched to loop
                    // forever between 25% and 100% of its length, so the opening quarter plays
                    // only once. The repeat-count check makes the switch happen on a single frame
                    // and not on every later frame.
                    if (value > 0.90f) {
                        if (lottieView.getRepeatCount() != LottieDrawable.INFINITE) {
                            lottieView.setRepeatCount(LottieDrawable.INFINITE);
                            lottieView.setMinAndMaxProgress(0.25f, 1.00f);
                            Log.i("LaunchActivity", "onAnimationUpdate set loop from 0.25f to 1.0f " + value);
                        }
                    }
                }
            });

            lottieView.playAnimation();
        }

        accountLayout = rootView.findViewById(R.id.launch_welcome_account_layout);
        // The account panel stays hidden until refreshAccountUi shows it.
        accountLayout.setVisibility(View.GONE);

        accountIcon = rootView.findViewById(R.id.launch_welcome_account_icon);
        accountName = rootView.findViewById(R.id.launch_welcome_account_name);

        fadeView = rootView.findViewById(R.id.launch_welcome_fade_view);
        fadeView.setAlpha(0f);
        // With three evenly spaced keyframes over 2000 ms, the overlay stays transparent for the
        // first 1000 ms and then fades to opaque over the last 1000 ms.
        ObjectAnimator.ofFloat(fadeView, "alpha", 0f, 0f, 1f).setDuration(2000).start();

        routerCard = rootView.findViewById(R.id.launch_welcome_router_card);
        // The router card and its count badge stay hidden until engineCallback reveals them after
        // discovery.
        routerCard.setVisibility(View.GONE);
        ImageView routerIcon = routerCard.findViewById(R.id.main_guide_item_image);
        routerIcon.setImageResource(R.drawable.with_router);
        TextView routerTitle = routerCard.findViewById(R.id.main_guide_item_title_text);
        routerTitle.setText(R.string.launch_welcome_router_title);
        TextView routerDesc = routerCard.findViewById(R.id.main_guide_item_desc_text);
        routerDesc.setText(R.string.launch_welcome_router_desc);
        routerCountText = routerCard.findViewById(R.id.main_guide_item_badge);
        routerCountText.setVisibility(View.GONE);

        routerCard.setOnClickListener(v -> {
            // Routing depends on how many visible devices there are: none leads to the Wi-Fi
            // connection guide, exactly one goes straight to sign-in for that device, and two or
            // more lead to the discovery list.
            List<ASDevice> devices = DeviceListUtils.getVisibleDevices(engine);
            if (devices.size() == 0) {
                ((LaunchMainActivity) activity).goNextFragment(LaunchGuideConnectWiFiFragment.newInstance(), LaunchGuideConnectWiFiFragment.class.getName());
            } else if (devices.size() == 1) {
                engine.selectedDevice = devices.get(0);
                ASLog.d("AiHome", "LaunchWelcomeFragment - Select router : " + engine.selectedDevice.deviceName);

                // When the device has reported app info, it is checked before sign-in, and an
                // app_mnt that is not -1 and is not allowed for this app sends the user to the
                // use-another-app guide.
                final APP_GET_INFO APP_Get_Info_Resp = engine.selectedDevice.appGetInfo;
                if (null != APP_Get_Info_Resp) {
                    int app_mnt = APP_Get_Info_Resp.DutPktGetInfo.ToAppInfo.App_mnt;
                    int mtlancfg = APP_Get_Info_Resp.DutPktGetInfo.ToAppInfo.Mtlancfg;
                    int Business = APP_Get_Info_Resp.DutPktGetInfo.ToAppInfo.Business;
                    ASLog.d("AiHome", "LaunchWelcomeFragment - RT_getInfo app_mnt = " + app_mnt);
                    ASLog.d("AiHome", "LaunchWelcomeFragment - RT_getInfo mtlancfg = " + mtlancfg);
                    ASLog.d("AiHome", "LaunchWelcomeFragment - RT_getInfo business = " + Business);
                    // The router must be managed by another app
                    if (app_mnt != -1 && !CategorizeAppFeature.isAppMntAllowed("1", String.valueOf(app_mnt), Business == 1 ? true : false)) {
                        ((LaunchMainActivity) activity).goNextFragment(
                                GuideUseOtherAppFragment.newInstanceForModel(engine.selectedDevice.modelName),
                                GuideUseOtherAppFragment.class.getName()
                        );
                        // Returning here skips setting loginMode and opening sign-in for a device
                        // that this app may not manage.
                        return;
                    }
                }

                // loginMode is set before LaunchSignInFragment is opened.
                engine.selectedDevice.loginMode = 1;
                ((LaunchMainActivity) activity).goNextFragment(LaunchSignInFragment.newInstance(1), LaunchSignInFragment.class.getName());
            } else {
                ((LaunchMainActivity) activity).goNextFragment(LaunchDiscoverListFragment.newInstance(1), LaunchDiscoverListFragment.class.getName());
            }
        });

        wizardCard = rootView.findViewById(R.id.launch_welcome_wizard_card);
        wizardCard.setVisibility(View.GONE);
        ImageView wizardIcon = wizardCard.findViewById(R.id.main_guide_item_image);
        wizardIcon.setImageResource(R.drawable.launch_download_logo);
        TextView wizardTitle = wizardCard.findViewById(R.id.main_guide_item_title_text);
        wizardTitle.setText(R.string.quick_review_tab);
        TextView wizardDesc = wizardCard.findViewById(R.id.main_guide_item_desc_text);
        wizardDesc.setText(R.string.ai_wizard_connect_desc);
        wizardBadge = wizardCard.findViewById(R.id.main_guide_item_badge);
        wizardBadge.setVisibility(View.GONE);

        wizardCard.setOnClickListener(v -> {
            Intent intent = new Intent(activity, AiWizardMainActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("section_number", 2);
            intent.putExtras(bundle);
            // Because the activity starts the wizard, result code 6001 is delivered to the host
            // activity and not to this fragment.
            activity.startActivityForResult(intent, 6001);
        });

        placeholderView = rootView.findViewById(R.id.launch_welcome_placeholder);
        placeholderView.setVisibility(View.GONE);

        signInText = rootView.findViewById(R.id.launch_welcome_sign_in_txt);
        signInText.setPaintFlags(signInText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        signInText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAccountBindingDialog();
            }
        });

        // The sign-in link appears only when account support is enabled in the engine; the account
        // check below may then swap it for the sign-out link.
        if (AiHomeEngine.getInstance().accountEnabled) {
            signInText.setVisibility(View.VISIBLE);
        } else {
            signInText.setVisibility(View.GONE);
        }

        signOutText = rootView.findViewById(R.id.launch_welcome_sign_out_txt);
        signOutText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle(getString(R.string.sign_out));
                builder.setMessage(getString(R.string.message_confirm_signout));
                builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.setPositiveButton(R.string.btn_signout, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Sign-out clears and persists the account, then brings back the intro
                        // animation in place of the account panel; nothing changes when no account
                        // is stored.
                        AiHomeEngine dataEngine = AiHomeEngine.getInstance();
                        if (dataEngine.hasAccount()) {
                            dataEngine.account = null;
                            dataEngine.saveAccount();

                            lottieView.setVisibility(View.VISIBLE);
                            accountLayout.setVisibility(View.GONE);

                            signInText.setVisibility(View.VISIBLE);
                            signOutText.setVisibility(View.GONE);
                        }
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });

        AiHomeEngine dataEngine = engine;
        ASAccount account = dataEngine.account;

        // Runs after the accountEnabled check, so a stored account always ends up showing the
        // sign-out link instead of the sign-in link.
        if (dataEngine.hasAccount()) {
            // An account with zero cloud devices sets the flag that makes the account panel show
            // at the end of this method.
            if (account.cloudDevices.size() <= 0) {
                showNoAccountDevices = true;
            }

            signInText.setVisibility(View.GONE);
            signOutText.setVisibility(View.VISIBLE);
        }

        feedbackText = rootView.findViewById(R.id.send_feedback_txt);
        // The feedback link stays hidden until the reveal step after discovery fades it in.
        feedbackText.setVisibility(View.GONE);
        feedbackText.setPaintFlags(signInText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        feedbackText.setOnClickListener(v -> showFeedbackEulaDialog(v));

        // Banner display.
        bannerView = rootView.findViewById(R.id.launch_welcome_banner_view);
        tipText = rootView.findViewById(R.id.launch_welcome_tip_text);
        helpIcon = rootView.findViewById(R.id.launch_welcome_help_icon);

        // Tip text, help icon and banner are optional in the layout, hence the null checks;
        // onResume decides whether the banner is shown.
        if (tipText != null) {
            tipText.setText(R.string.about_help_tab_connect);
        }
        if (helpIcon != null) {
            helpIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showHelpDialog();
                }
            });
        }

        if (bannerView != null) {
            bannerView.setVisibility(View.GONE);
        }

        progressBar = rootView.findViewById(R.id.launch_welcome_progress_bar);
        progressBar.setProgress(0);
        progressBar.setMax(100);
        // In indeterminate mode the progress and maximum set above are not drawn; the bar only
        // signals that discovery is running and is hidden by the reveal step.
        progressBar.setIndeterminate(true);

        // Discovery runs only after a EULA version has been recorded. A commit still below state 2
        // is reused, and a missing or finished one (state 2 or above) is replaced by a new
        // discovery.
        if (engine.eulaVersion > 0) {
            discoverCommit = engine.actionCommits.get(AiHomeEngine.Action.DeviceDiscover);
            if (discoverCommit == null || discoverCommit.state >= 2) {
                Log.d("k99", "LaunchWelcomeFragment device discover");
                discoverCommit = this.engine.startDeviceDiscover();
            }
            progressBar.setVisibility(View.VISIBLE);
        }

        // Comes last so refreshAccountUi can override the visibility of the animation and the
        // sign-in and sign-out links set above.
        if (showNoAccountDevices) {
            refreshAccountUi();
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
        // Cleared here so that later callbacks skip their LaunchMainActivity calls.
        activity = null;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Removing the callback while paused means that updateUI results arriving in the
        // background are handled on the next resume, when they are still at state 2.
        engine.removeCallback(engineCallback);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (activity != null) {
            ((LaunchMainActivity) activity).setToolbarHidden(true);
            ((LaunchMainActivity) activity).setToolbarTitle("");
        }

        // Registered on every resume to pair with the removal in onPause.
        engine.addCallback(engineCallback);

        // deviceCount is still 0 on the first resume, so this also runs just after onCreateView;
        // afterwards, discovery restarts on resume only while no device with a non-"0" statusFlag
        // has been shown.
        if (engine.eulaVersion > 0 && deviceCount == 0) {
            discoverCommit = engine.startDeviceDiscover();
        }

        if (activity != null && activity instanceof LaunchMainActivity) {
            if (this.bannerView != null) {
                // The help banner follows the activity's showHelpBanner flag each time the
                // fragment resumes.
                boolean isConnected = ((LaunchMainActivity) activity).showHelpBanner;
                if (isConnected) {
                    this.bannerView.setVisibility(View.VISIBLE);
                } else {
                    this.bannerView.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Handles engine updates on two action commits. A commit at state 2 is moved to state 3 when
     * handled, so each completed event is acted on once. The callback returns true on every path.
     */
    AiHomeEngine.Callback engineCallback = new AiHomeEngine.Callback() {
        @Override
        public boolean updateUI(long timestamp) {
            ASLog.d("AiHome", "updateUI");
            ASCommit commit;

            commit = engine.actionCommits.get(AiHomeEngine.Action.NetworkUpdateEvent);
            if (commit != null && commit.state == 2) {
                commit.state = 3;
                ASLog.d("AiHome", "updateUI NetworkUpdateEvent");

                // Only a channelWidth of 1 triggers the reset, and setting it to 2 keeps later
                // updates from repeating the reset until something sets it back to 1. When it is
                // not 1, control falls through to the discovery check below.
                if (engine.channelWidth == 1) {
                    engine.channelWidth = 2;
                    ASLog.d("AiHome", "updateUI NetworkUpdateEvent OK");

                    // Before a EULA version exists, the network event is consumed without
                    // restarting discovery.
                    if (engine.eulaVersion == 0) {
                        ASLog.d("AiHome", "updateUI NetworkUpdateEvent Skip");
                        return true;
                    }

                    ASCommit commit1 = engine.actionCommits.get(AiHomeEngine.Action.DeviceDiscover);
                    // If a discovery commit is still below state 2, discovery is started again and
                    // the cards are left as they are.
                    if (commit1 != null && commit1.state < 2) {
                        ASLog.d("AiHome", "updateUI NetworkUpdateEvent DeviceDiscover is running");

                        discoverCommit = engine.startDeviceDiscover();

                        ASLog.d("AiHome", "updateUI NetworkUpdateEvent DeviceDiscover again");
                        return true;
                    }

                    // Otherwise the overlay is faded back in over 1000 ms and the cards are
                    // hidden, so the screen goes back to its waiting state while the new discovery
                    // runs.
                    fadeView.setAlpha(0f);
                    ObjectAnimator.ofFloat(fadeView, "alpha", 0f, 1f).setDuration(1000).start();
                    fadeView.setVisibility(View.VISIBLE);

                    wizardCard.setVisibility(View.GONE);
                    routerCard.setVisibility(View.GONE);
                    placeholderView.setVisibility(View.GONE);

                    discoverCommit = engine.startDeviceDiscover();

                    ASLog.d("AiHome", "updateUI NetworkUpdateEvent DeviceDiscover again");

                    return true;
                }
            }

            discoverCommit = engine.actionCommits.get(AiHomeEngine.Action.DeviceDiscover);
            if (discoverCommit != null && discoverCommit.state == 2) {
                discoverCommit.state = 3;

                // Two delayed steps run once discovery finishes: the first hides the progress bar
                // and fades the overlay out, and the second reveals the cards after that fade. For
                // example, with result 1 on a connected Wi-Fi network the first step runs at 50 ms
                // and the second at 550 ms; otherwise they run at 3000 ms and 3500 ms.
                final long fadeDuration = 500; //millis
                long delayTime = 3000;
                if (discoverCommit.result == 1 && engine.networkConnected && engine.networkIsWifi) {
                    delayTime = 50;
                }
                ASLog.d("AiHome", "updateUI Launch delayTime " + delayTime);
                fadeView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.INVISIBLE);

                        ObjectAnimator.ofFloat(fadeView, "alpha", 1f, 0f).setDuration(fadeDuration).start();
                    }
                }, delayTime);

                fadeView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The overlay is removed only after its 500 ms fade-out has had time to
                        // finish, and each card is faded in only if it is not already visible, so
                        // repeated results do not restart the fade.
                        fadeView.setVisibility(View.GONE);

                        if (wizardCard.getVisibility() != View.VISIBLE) {
                            wizardCard.setAlpha(0f);
                            ObjectAnimator.ofFloat(wizardCard, "alpha", 0f, 1f).setDuration(fadeDuration).start();
                            wizardCard.setVisibility(View.VISIBLE);
                        }

                        if (feedbackText.getVisibility() != View.VISIBLE) {
                            feedbackText.setAlpha(0f);
                            ObjectAnimator.ofFloat(feedbackText, "alpha", 0f, 1f).setDuration(fadeDuration).start();
                            feedbackText.setVisibility(View.VISIBLE);
                        }

                        // engine.deviceList is read when this step runs, not when it was
                        // scheduled, and is copied into a new list before counting.
                        List<ASDevice> seenDevices1 = new ArrayList<>();
                        seenDevices1.addAll(engine.deviceList);

                        int localDeviceCount = 0;
                        // Only devices whose statusFlag is not "0" are counted; for example, flags
                        // "0", "1" and "2" give a count of 2, so the badge shows "2".
                        for (int i = 0; i < seenDevices1.size(); i++) {
                            ASDevice dev = seenDevices1.get(i);
                            if (!dev.statusFlag.equals("0")) {
                                localDeviceCount++;
                            }
                        }

                        if (localDeviceCount >= 0) {
                            if (routerCard.getVisibility() != View.VISIBLE) {
                                routerCard.setAlpha(0f);
                                ObjectAnimator.ofFloat(routerCard, "alpha", 0f, 1f).setDuration(fadeDuration).start();
                                routerCard.setVisibility(View.VISIBLE);
                            }

                            if (placeholderView.getVisibility() != View.VISIBLE) {
                                placeholderView.setAlpha(0f);
                                ObjectAnimator.ofFloat(placeholderView, "alpha", 0f, 1f).setDuration(fadeDuration).start();
                                placeholderView.setVisibility(View.VISIBLE);
                            }

                            // The badge appears only for a positive count and is blanked and
                            // hidden at zero.
                            if (localDeviceCount > 0) {
                                routerCountText.setVisibility(View.VISIBLE);
                                routerCountText.setText(String.valueOf(localDeviceCount));
                            } else {
                                routerCountText.setVisibility(View.GONE);
                                routerCountText.setText("");
                            }
                        }

                        // Stored so that onResume can tell whether any device has been shown yet.
                        deviceCount = localDeviceCount;
                    }
                }, fadeDuration + delayTime);
                // The commit is already marked state 3, and this reference is cleared so the field
                // no longer points at a handled result.
                discoverCommit = null;
            }

            return true;
        }
    };

    /**
     * Shows the help tips in a dialog whose confirm button only dismisses it.
     */
    public void showHelpDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.sign_out);
        builder.setMessage(R.string.about_help_tips);
        builder.setPositiveButton(R.string.btn_confirm, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }
}
