/*
 * Hosts the launch flow: it holds engine startup until the EULA and the privacy policy are
 * accepted, then swaps fragments in R.id.container to move the user through the welcome, sign-in
 * and setup screens. onCreate reads engine.eulaVersion and EulaUtil and either starts the engine
 * at once or sets a flag that onResume turns into the EULA or privacy dialog. Accepting the
 * dialogs ends in startEngine, which also asks the update view model to check for an in-app
 * update. The update info it publishes opens a dialog that either launches an immediate update
 * through updateLauncher or records a cancellation. Child fragments drive navigation through
 * goNextFragment, popFragment, the toolbar setters and finishWithSuccess, and results from setup
 * and social sign-in screens come back through onActivityResult.
 */
package com.teltario.aihome.launch;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;

import androidx.activity.EdgeToEdge;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.IntentSenderRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import com.teltario.aihome.ASFacebookSDK;
import com.teltario.aihome.ASNotificationEngine;
import com.teltario.aihome.ASQQSDK;
import com.teltario.aihome.ASWeiboSDK;
import com.teltario.aihome.R;
import com.teltario.aihome.policy.EulaFragment;
import com.teltario.aihome.util.EulaUtil;
import com.teltario.aihome.util.NetworkHelper;
import com.teltario.aihome.util.SystemBarsUtils;
import com.teltario.aihome.viewmodel.InAppUpdateViewModel;
import com.teltario.engine.AiHomeEngine;
import com.valvibex.aiwizard.wifirouter.WiFiRouterUtils;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateOptions;
import com.google.android.play.core.install.model.AppUpdateType;

/**
 * Child fragments cast their host to this class, so every fragment shown here depends on these
 * public navigation and toolbar methods.
 */
public class LaunchMainActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private Window window;
    private AiHomeEngine engine;
    private InAppUpdateViewModel updateViewModel;

    /**
     * Each code is compared with requestCode in onActivityResult to pick the SDK wrapper that
     * receives the result.
     */
    private static int qqRequestCode = 11101;
    private static int facebookRequestCode = 64206;
    private static int weiboRequestCode = 32973;

    /**
     * registerForActivityResult must run before the activity reaches STARTED, which is why this is
     * a field initializer; every Play update result is passed to handleUpdateResult.
     */
    private final ActivityResultLauncher<IntentSenderRequest> updateLauncher =
        registerForActivityResult(
            new ActivityResultContracts.StartIntentSenderForResult(),
            this::handleUpdateResult);

    /**
     * Refreshed by checkVpn on every onResume; if detection throws, it keeps its last value.
     */
    public boolean isUsingVpn = false;
    /** Whether the welcome page shows its help banner. */
    public boolean showHelpBanner = false;

    /**
     * Set in onCreate and consumed in onResume, so the dialogs open only once the activity is
     * resumed; the show methods clear them so a later resume does not open the dialog again.
     */
    private boolean showEulaOnResume = false;
    private boolean showPrivacyOnResume = false;

    /**
     * Powers on the main and notification engines with the application context, opens the tunnel
     * only when asked, starts device discovery and then requests an update check, whose result
     * reaches showUpdateDialog through the LiveData observer set in onCreate.
     */
    private void startEngine(boolean isTunnel){
        engine.context = null;
        engine.powerOn(getApplicationContext());
        ASNotificationEngine.getInstance().powerOn(getApplicationContext());
        if(isTunnel) {
            engine.tunnelPowerOn("Android_ASUSRouter_2.0.0.9.80");
        }
        engine.startDeviceDiscover();
        updateViewModel.checkForUpdate();
    }

    /**
     * Only a user cancellation is recorded with the view model; success and failure are only
     * logged.
     */
    private void handleUpdateResult(ActivityResult result) {
        if (result.getResultCode() == RESULT_OK) {
            Log.i("AiHome", "LaunchMainActivity: updateLauncher - RESULT_OK");
        } else if (result.getResultCode() == RESULT_CANCELED) {
            Log.i("AiHome", "LaunchMainActivity: updateLauncher - RESULT_CANCELED");

            updateViewModel.recordCancelledUpdate();
        } else if (result.getResultCode() == com.google.android.play.core.install.model.ActivityResult.RESULT_IN_APP_UPDATE_FAILED) {
            Log.d("AiHome", "LaunchMainActivity: updateLauncher - RESULT_IN_APP_UPDATE_FAILED");
        }
    }

    /**
     * Requests an IMMEDIATE update, so the result returns through updateLauncher to
     * handleUpdateResult; the dialog arguments only match the button listener signature.
     */
    private void startUpdate(AppUpdateInfo info, DialogInterface dialog, int which) {
        updateViewModel.getAppUpdateManager().startUpdateFlowForResult(
                info,
                updateLauncher,
                AppUpdateOptions.newBuilder(AppUpdateType.IMMEDIATE).build());
    }

    /**
     * Skipping is recorded the same way as cancelling the update screen in handleUpdateResult.
     */
    private void skipUpdate(DialogInterface dialog, int which) {
        updateViewModel.recordCancelledUpdate();
    }

    /**
     * If privacy consent is still needed, the EULA fragment stays open and is handed to the
     * privacy dialog, which dismisses it later; otherwise it is dismissed here and the engine and
     * start fragment follow.
     */
    private void handleEulaResult(final EulaFragment frag) {
        if (EulaUtil.needsPrivacyPolicyConsent(engine)) {
            showPrivacyPolicyDialog(frag);
        } else {
            frag.dismiss();
            startEngine(EulaUtil.isTunnelAllowed(engine));
            showStartFragment(EulaUtil.isTunnelAllowed(engine));
        }
    }

    /**
     * frag is null when the privacy dialog was opened from onResume without a EULA fragment; the
     * boolean from the policy callback decides whether startEngine opens the tunnel.
     */
    private void onPrivacyResult(final EulaFragment frag, final boolean eulaMode) {
        startEngine(eulaMode);
        if(frag != null) frag.dismiss();
    }

    /**
     * A null value from the update LiveData shows no dialog.
     */
    private void showUpdateDialog(AppUpdateInfo info) {
        if(info != null) {
            AlertDialog.Builder b = new AlertDialog.Builder(LaunchMainActivity.this);
            b.setTitle(R.string.dialog_update_title);
            b.setMessage(R.string.dialog_update_message);
            b.setPositiveButton(R.string.common_update, (dialog, which) -> startUpdate(info, dialog, which));
            b.setNegativeButton(R.string.btn_skip, (dialog, which) -> skipUpdate(dialog, which));
            b.show();
        }
    }

    /**
     * Chooses the welcome fragment only when eulaMode is true, no account is logged in and the
     * internet is validated; for example eulaMode true with a logged-in account gives the option
     * fragment. The fragment is added on top of the one placed in onCreate, with no back stack
     * entry.
     */
    private void showStartFragment(boolean eulaMode){
        boolean stateInetAvaliable = NetworkHelper.isInternetValidated(getApplicationContext());

        Log.d("ASUSExpertWiFi", "LaunchMainActivity - onCreate - Has internet : " + stateInetAvaliable);
        Log.d("ASUSExpertWiFi", "LaunchMainActivity - onCreate - Has account login : " + AiHomeEngine.getInstance().isAccountLoggedIn());

        if(eulaMode == true && AiHomeEngine.getInstance().isAccountLoggedIn() == false && stateInetAvaliable){
            ExpertWiFiWelcomeFragment fragment = ExpertWiFiWelcomeFragment.newInstance(1);

            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.container, fragment, ExpertWiFiWelcomeFragment.class.getName())
                    .commit();
        }else{
            ExpertWiFiOptionFragment fragment = ExpertWiFiOptionFragment.newInstance(1);

            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.container, fragment, ExpertWiFiOptionFragment.class.getName())
                    .commit();
        }
    }

    /**
     * Any EulaFragment already showing under the same tag is removed in the same transaction, so
     * only one copy exists; the back stack entry lets Back pop the dialog.
     */
    private void showEulaDialog(){
        Log.i("AiHome", "LaunchMainActivity showEulaDialog");
        showEulaOnResume = false;

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag(EulaFragment.class.getSimpleName());
        if (prev != null)
            ft.remove(prev);
        ft.addToBackStack(null);
        final EulaFragment frag = EulaFragment.newInstance();
        // The callback captures this instance so handleEulaResult can dismiss the same dialog.
        frag.setAcceptCallback(() -> handleEulaResult(frag));
        frag.show(ft, EulaFragment.class.getSimpleName());
    }

    /**
     * The previous EULA fragment, if any, is passed on so onPrivacyResult can dismiss it after
     * consent.
     */
    private void showPrivacyPolicyDialog(final EulaFragment frag){
        Log.i("AiHome", "LaunchMainActivity showPrivacyPolicyDialog");
        showPrivacyOnResume = false;

        EulaUtil.showPrivacyPolicy(LaunchMainActivity.this, eulaMode -> onPrivacyResult(frag, eulaMode));
    }

    /**
     * On any exception isUsingVpn keeps its previous value.
     */
    public void checkVpn(){
        try{
            isUsingVpn = WiFiRouterUtils.isCurrentNetworkUsingVPN(getApplicationContext());

            Log.i("AiHome", "LaunchMainActivity checkVPN isUsingVPN = " + isUsingVpn);
        }catch(Exception e){
            Log.i("AiHome", "LaunchMainActivity checkVPN exception");
        }
    }

    /**
     * Returns RESULT_OK to the caller of this activity; the sign-in and reboot fragments and the
     * successful setup results all end here.
     */
    public void finishWithSuccess(){
        setResult(RESULT_OK);
        finish();
    }

    public LaunchMainActivity(){

    }

    /**
     * Pops every entry down to and including the one named name; if no entry has that name,
     * nothing is popped.
     */
    public void popFragment(String name){
        FragmentManager fm = getSupportFragmentManager();
        fm.popBackStackImmediate(name, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        Log.d("k99", "back stack : " + fm.getBackStackEntryCount());
    }

    public void setToolbarTitle(String title){
        toolbar.setTitle(title);
    }

    /**
     * GONE lets the container take the toolbar's space; the insets margin is reapplied after each
     * visibility change.
     */
    public void setToolbarHidden(boolean flag){
        int visibility = View.VISIBLE;
        Log.d("k99", " hide toolbar");
        if(flag){
            visibility = View.GONE;
        }
        toolbar.setVisibility(visibility);
        SystemBarsUtils.applyTopSideInsetsMargin(toolbar);
    }

    /**
     * The back stack entry is named like the fragment tag, which is the name popFragment and
     * onBackPressed look for; commit runs asynchronously.
     */
    public void goNextFragment(Fragment fragment, String name){
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Log.d("k99", "Go fragment : " + name);
        transaction.replace(R.id.container, fragment, name)
                .addToBackStack(name)
                .commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);

        Log.d("AiHome", "Launch onActivityResult : " + requestCode);

        // On success the activity finishes; otherwise a NEED_LOGIN extra of true opens the sign-in
        // fragment, and any other result leaves the current screen in place.
        if(requestCode == 6001) {
            if (resultCode == RESULT_OK) {
                Log.d("AiHome", "Launch QIS success!");

                finishWithSuccess();
                return;
            }

            if(data != null) {
                Bundle bundle = data.getExtras();

                if (bundle != null) {
                    boolean needLogin = bundle.getBoolean("NEED_LOGIN");

                    Log.d("AiHome", "LaunchMainActivity - Default encryption. Need login : " + needLogin);

                    if (needLogin) {
                        goNextFragment(LaunchSignInFragment.newInstance(1), LaunchSignInFragment.class.getName());
                        return;
                    }
                }
            }
        }else if(requestCode == 9001){
            if(resultCode == RESULT_OK){
                Log.d("AiHome", "REQUEST_CODE_EXPERT_WIFI_QIS success!");

                finishWithSuccess();
                return;
            }
        }else if(requestCode == qqRequestCode){
            if(resultCode == RESULT_OK) {
                ASQQSDK.getInstance().onActivityResult(requestCode, resultCode, data);
            }
        }else if(requestCode == facebookRequestCode){
            if(resultCode == RESULT_OK) {
                ASFacebookSDK.getInstance().handleActivityResult(requestCode, resultCode, data);
            }
        }else if(requestCode == weiboRequestCode){
            if(resultCode == RESULT_OK) {
                ASWeiboSDK.getInstance().handleActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * An empty back stack cancels and finishes the activity. When the option fragment is on
     * screen, Back first pops the social-login-processing or error-handle entries, each
     * inclusively. For example, if an entry named after ExpertWiFiSocialLoginProcessing is on the
     * stack, it and every entry above it are removed and the method returns. Otherwise only the
     * top entry is popped.
     */
    @Override
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        Log.d("k99", "onbackpress : " + fm.getBackStackEntryCount());
        if (fm.getBackStackEntryCount() == 0) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        else if(fm.findFragmentById(R.id.container) instanceof ExpertWiFiOptionFragment){
            boolean fragmentPopped1 = fm.popBackStackImmediate(ExpertWiFiSocialLoginProcessing.class.getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
            boolean fragmentPopped2 = fm.popBackStackImmediate(ExpertWiFiErrorHandleFragment.class.getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);

            if(fragmentPopped1 || fragmentPopped2){
                Log.d("k99", "fragmentPopped1  " + fragmentPopped1);
                Log.d("k99", "fragmentPopped2  " + fragmentPopped2);
                return;
            }
        }

        fm.popBackStack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Edge-to-edge has to be enabled before super.onCreate builds the window.
        EdgeToEdge.enable(this);
        super.onCreate(savedInstanceState);

        Log.i("AiHome", "LaunchMainActivity onCreate");

        AiHomeEngine.getInstance().pendingCount = 1;

        setTheme(R.style.AppTheme_NoActionBar);

        setContentView(R.layout.activity_launch_main);

        int sectionNumber = 1;
        boolean showNoAccountDevicesUI = false;
        Bundle bundle = getIntent().getExtras();
        if(bundle != null) {
            // getInt returns 0 when the key is missing, so a bundle without section_number still
            // leads to the welcome fragment; only 2 opens sign-in.
            sectionNumber = bundle.getInt("section_number");
            showNoAccountDevicesUI = bundle.getBoolean("showNoAccountDevicesUI", false);
            Log.d("k99", "LaunchMainActivity section number : " + sectionNumber);
        }

        engine = AiHomeEngine.getInstance();

        toolbar = findViewById(R.id.launch_toolbar);
        toolbar.setTitle("");
        toolbar.setNavigationIcon(R.drawable.back_arrow);
        toolbar.setNavigationContentDescription(R.string.common_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toolbar back arrow follows the same path as the system Back button.
                onBackPressed();
            }
        });

        // The toolbar starts hidden; the sign-in fragment shows it again in its onResume.
        setToolbarHidden(true);

        updateViewModel = new ViewModelProvider(this).get(InAppUpdateViewModel.class);
        // The observer is bound to this activity's lifecycle, so a pending update prompt is shown
        // only while the activity is started.
        updateViewModel.getUpdateInfo().observe(this, this::showUpdateDialog);

        window = getWindow();

        SystemBarsUtils.configureSystemBars(window, engine);

        // A EULA version below 1 means the EULA was never accepted, so the engine does not start
        // until the user consents.
        if(engine.eulaVersion < 1) {
            showEulaOnResume = true;
        } else {
            if(EulaUtil.needsPrivacyPolicyConsent(engine)) {
                showPrivacyOnResume = true;
            } else {
                startEngine(EulaUtil.isTunnelAllowed(engine));
            }
        }

        // Initial fragments are added only on first creation; after recreation the FragmentManager
        // restores the existing ones.
        if(savedInstanceState == null) {
            if(sectionNumber == 2) {
                LaunchSignInFragment fragment = LaunchSignInFragment.newInstance(1);
                getSupportFragmentManager().beginTransaction().add(R.id.container, fragment, LaunchSignInFragment.class.getName()).commit();
            } else{
                LaunchWelcomeFragment fragment = LaunchWelcomeFragment.newInstance(1, showNoAccountDevicesUI);
                getSupportFragmentManager().beginTransaction().add(R.id.container, fragment, LaunchWelcomeFragment.class.getName()).commit();
            }
        }

        // Apply insets padding for edge-to-edge display
        SystemBarsUtils.applyTopSideInsetsMargin(toolbar);
        View container = findViewById(R.id.container);
        if (container != null) {
            SystemBarsUtils.applyInsetsPadding(container);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        Log.i("AiHome", "LaunchMainActivity onPause");
    }

    @Override
    protected void onResume() {
        super.onResume();

        Log.i("AiHome", "LaunchMainActivity onResume");

        // EULA consent takes priority over privacy consent, and only one of the two dialogs opens
        // per resume.
        if(showEulaOnResume == true){
            showEulaDialog();
        }else if(showPrivacyOnResume == true){
            showPrivacyPolicyDialog(null);
        }

        // The VPN state is checked on every resume.
        checkVpn();
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onStop() {
        super.onStop();

    }
}
