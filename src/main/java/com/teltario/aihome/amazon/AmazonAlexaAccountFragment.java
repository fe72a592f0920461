package com.teltario.aihome.amazon;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.api.authorization.AuthCancellation;
import com.amazon.identity.auth.device.api.authorization.AuthorizationManager;
import com.amazon.identity.auth.device.api.authorization.AuthorizeListener;
import com.amazon.identity.auth.device.api.authorization.AuthorizeRequest;
import com.amazon.identity.auth.device.api.authorization.AuthorizeResult;
import com.amazon.identity.auth.device.api.authorization.ScopeFactory;
import com.amazon.identity.auth.device.api.workflow.RequestContext;
import com.teltario.aihome.R;
import com.teltario.engine.ASCommit;
import com.teltario.engine.ASDevice;
import com.teltario.engine.ASLog;
import com.teltario.engine.AiHomeEngine;
import com.teltario.engine.AiWizardEngine;
import com.teltario.engine.JSONUtils;
import com.valvibex.aiwizard.AiWizardAmeshSetupActivity;
import com.valvibex.aiwizard.AiWizardMainActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Links the device to an Amazon account. Account and binding data are read through engine commits
 * that updateUI handles. The button then starts the authorization request, and the resulting code,
 * uri and cid go to the language page.
 */
public class AmazonAlexaAccountFragment extends Fragment {
    private Toolbar toolbar;
    private TextView statusText;
    private Button actionButton;
    private ProgressDialog progressDialog;
    private final int stepOne = 1;
    private final int stepTwo = 2;
    private final int stepThree = 3;
    private Context context = null;
    private MessageHandler messageHandler = null;
    private AiHomeEngine engine = null;
    private ASDevice device = null;
    private ASCommit accountCommit = null;
    private ASCommit bindingDataCommit = null;
    private ASCommit languageCommit = null;
    private ASCommit actionCommit = null;
    private String macAddress = "";
    private String productId = "";
    private String serialNumber = "";
    private String codeChallenge = "";
    private String codeChallengeMethod = "";
    private boolean qisMode = false;
    private ProgressBar progressBar;
    private int progress = 0;
    private int maxProgress = 100;
    private int maxRetries = 3;
    private int retryCount = 0;
    JSONObject authParams = null;

    private RequestContext requestContext;

    public static AmazonAlexaAccountFragment newInstance(String mac, boolean isQis) {
        AmazonAlexaAccountFragment fragment = new AmazonAlexaAccountFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_qis", isQis);
        bundle.putString("mac", mac);
        fragment.setArguments(bundle);
        return fragment;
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.amazon_alexa_register_account_fragment, container, false);

        // The keys match those written by newInstance. A missing mac becomes "" so that the
        // current device is used.
        qisMode = getArguments().getBoolean("is_qis");
        macAddress = getArguments().getString("mac") == null ? "" : getArguments().getString("mac");

        engine = AiHomeEngine.getInstance();
        context = getActivity();
        messageHandler = new MessageHandler();

        // An empty mac, or one equal to the current device's, selects the current device. Any
        // other mac is resolved through findDeviceByMac.
        if(macAddress.equals("") || macAddress.equals(engine.currentDevice.macAddress))
            device = engine.currentDevice;
        else
            device = engine.currentDevice.getDeviceByMac(macAddress);

        // Without a device, no view is created.
        if(device == null){
            return null;
        }

        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.link_amazon_alexa));
        toolbar.setNavigationIcon(R.drawable.round_arrow_back);
        toolbar.setNavigationContentDescription(R.string.back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In the QIS flow, leaving needs confirmation; elsewhere it finishes at once. The
                // finish menu item follows the same rule.
                if(qisMode)
                    confirmExit();
                else {
                    finishSetup();
                }
            }
        });

        if(qisMode){
            toolbar.inflateMenu(R.menu.menu_finish);
        }

        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if(item.getItemId() == R.id.action_finish){
                    if(qisMode)
                        confirmExit();
                    else {
                        finishSetup();
                    }
                }

                return false;
            }
        });

        statusText = view.findViewById(R.id.textViewStatus);
        String step1 = getString(R.string.configure_alexa_step1);
        String step2 = getString(R.string.configure_alexa_step2);
        String text = step1 + "\n" + step2;
        statusText.setText(text);

        TextView subStatusText = view.findViewById(R.id.textViewSubStatus);

        String subStep1 = getString(R.string.configure_alexa_sub_step1);
        String subStep2 = getString(R.string.configure_alexa_sub_step2);
        String subText = subStep1 + "\n" + subStep2;
        subStatusText.setText(subText);

        progressBar = view.findViewById(R.id.progressbar);

        requestContext = RequestContext.create(context);
        requestContext.registerListener(new AuthorizeListenerImpl());
        
        actionButton = view.findViewById(R.id.play);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                JSONObject action = new JSONObject();
                try{
                    action.put("type", 0);
                    action.put("onOff", 1);
                    action.put("level", 3);
                }catch(Exception ex){}
                actionCommit = device.sendAction(action);

                JSONObject scopeData = new JSONObject();
                JSONObject productInstanceAttributes = new JSONObject();
                // These are read at click time, so the values from the latest binding data that
                // passed the length checks are used.
                String codeChallenge = AmazonAlexaAccountFragment.this.codeChallenge;
                String codeChallengeMethod = AmazonAlexaAccountFragment.this.codeChallengeMethod;

                try{
                    productInstanceAttributes.put("deviceSerialNumber", serialNumber);
                    scopeData.put("productInstanceAttributes", productInstanceAttributes);
                    scopeData.put("productID", productId);

                    // Requests the "alexa:all" scope with the product id and serial from the
                    // binding data. It uses the authorization-code grant with the code challenge
                    // and method read there.
                    AuthorizationManager.authorize(new AuthorizeRequest.Builder(requestContext)
                            .addScope(ScopeFactory.scopeNamed("alexa:all", scopeData))
                            .forGrantType(AuthorizeRequest.GrantType.AUTHORIZATION_CODE)
                            .withProofKeyParameters(codeChallenge, codeChallengeMethod)
                            .build());
                }catch(Exception ex){
                    ASLog.e(".AmazonAlexaAccountActivity", "Exception ", ex);
                    Toast.makeText(context, R.string.register_alexa_sys_fail, Toast.LENGTH_SHORT).show();
                }
            }
        });

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The callback is registered only from onResume to onPause, so updateUI handling stops
        // while the fragment is paused.
        engine.removeCallback(engineCallback);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hides the host's app bar: qis_toolbar in QIS mode, setting_appbar_layout otherwise.
        // onStop shows the same one again.
        View appbar = (Toolbar)getActivity().findViewById(R.id.setting_appbar_layout);

        if(qisMode){
            appbar = (Toolbar)getActivity().findViewById(R.id.qis_toolbar);
        }

        if(appbar != null) {
            appbar.setVisibility(View.GONE);
        }

        engine.addCallback(engineCallback);

        requestContext.onResume();

        // Each resume starts again from the account read. The button stays hidden until valid
        // binding data arrives.
        progressBar.setVisibility(View.VISIBLE);
        actionButton.setVisibility(View.GONE);

        loadAccountCommit();
    }

    @Override
    public void onStop() {
        super.onStop();
        View appbar = (Toolbar)getActivity().findViewById(R.id.setting_appbar_layout);

        if(qisMode){
            appbar = (Toolbar)getActivity().findViewById(R.id.qis_toolbar);
        }

        if(appbar != null) {
            appbar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each loader does nothing without a device. The fetched commit is handled later in updateUI.
     */
    private void loadDeviceBindingCommit(){
        if(device == null) return;

        bindingDataCommit = device.getBindingDataCommit();
    }

    private void loadAccountCommit(){
        if(device == null) return;

        accountCommit = device.getAccountCommit();
    }

    private void loadLanguageCommit(){
        if(device == null) return;

        languageCommit = device.getLanguageCommit();
    }

    private AiHomeEngine.Callback engineCallback = new AiHomeEngine.Callback() {
        @Override
        public boolean updateUI(long value) {

            // A commit in state 2 is picked up once and set to 3, so repeated updateUI calls do
            // not handle the same result twice. The binding, set-binding and language commits
            // below use the same guard.
            if(accountCommit != null && accountCommit.state == 2){
                accountCommit.state = 3;

                // If the account read failed, it is requested again and handled on a later
                // callback. If the device is already finished, go straight to the things-to-try
                // page. If the progress dialog is polling, leave the rest to it.
                if(accountCommit.result != 1){
                    loadAccountCommit();
                    return true;
                }else if(device.finished){
                    if(progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }

                    showThingsToTryFragment();
                    return true;
                }else if(progressDialog != null && progressDialog.isShowing()){
                    return true;
                }

                // The binding data and language list are requested only after a good account read
                // that is neither finished nor being polled.
                loadDeviceBindingCommit();
                loadLanguageCommit();
            }

            // This is taken from device.actionCommits on every call, replacing whatever commit the field
            // held before.
            bindingDataCommit = (ASCommit)device.actionCommits.get(ASDevice.Action.GetAmazonAccountBindingData);

            if(bindingDataCommit != null && bindingDataCommit.state == 2) {
                bindingDataCommit.state = 3;

                try{
                    int bindingStatus = 0;
                    JSONObject object = null;

                    // bindingStatus stays 0 unless the commit succeeded, the response is non-empty
                    // and it carries "successful". Any other case, or a JSON exception, falls
                    // through to the retry count below.
                    if(bindingDataCommit.result == 1) {
                        String responseStr = device.bindingResponse;
                        if (responseStr.length() > 0) {
                            object = JSONUtils.parseJson(responseStr);

                            if(object.has("successful"))
                                bindingStatus = object.getInt("successful");
                        }
                    }

                    if(bindingStatus == 1 && object != null){
                        productId = object.has("product_id") ? object.getString("product_id") : "";
                        serialNumber = object.has("dsn") ? object.getString("dsn") : "";
                        codeChallenge = object.has("code_challenge") ? object.getString("code_challenge") : "";
                        codeChallengeMethod = object.has("code_challenge_method") ? object.getString("code_challenge_method") : "";

                        // Each field must be from 1 up to its maximum length: product id 15,
                        // serial 17, code challenge 64, method 10. For example, a 43-character
                        // challenge with method "S256" passes. If any check fails, true is still
                        // returned, the progress bar stays up and the button stays hidden.
                        if(productId.length() > 0 && productId.length() <= 15
                                && serialNumber.length() > 0 && serialNumber.length() <= 17
                                && codeChallenge.length() > 0 && codeChallenge.length() <= 64
                                && codeChallengeMethod.length() > 0 && codeChallengeMethod.length() <= 10 ){
                            progressBar.setVisibility(View.GONE);
                            actionButton.setVisibility(View.VISIBLE);
                        }

                        return true;
                    }
                }catch (Exception ex){
                }

                // Give up after maxRetries failed attempts to read the binding data
                if(retryCount >= maxRetries){
                    retryCount = 0;
                    progressBar.setVisibility(View.GONE);
                    actionButton.setVisibility(View.GONE);
                    Toast.makeText(getContext(), getString(R.string.register_alexa_sys_fail), Toast.LENGTH_SHORT).show();

                    return false;
                }else{
                    // With maxRetries 3, failures one to three each raise the count and request
                    // the data again. The fourth gives up and resets the count to 0 for a later
                    // round.
                    retryCount ++;
                }

                device.setCommitDelay(2000);
                bindingDataCommit = device.getBindingDataCommit();
            }

            ASCommit commit = (ASCommit) device.actionCommits.get(ASDevice.Action.SetAmazonAccountBindingData);
            if (commit != null && commit.state == 2) {
                commit.state = 3;

                if (commit.result != 1) {
                    Toast.makeText(getContext(), getString(R.string.register_alexa_sys_fail), Toast.LENGTH_SHORT).show();
                    return false;
                } else {
                    progressBar.setVisibility(View.GONE);
                    actionButton.setVisibility(View.GONE);
                }
            }

            languageCommit = (ASCommit)device.actionCommits.get(ASDevice.Action.GetAVSLanguageList);

            if(languageCommit != null && languageCommit.state == 2){
                languageCommit.state = 3;

                if(languageCommit.result != 1){
                    Toast.makeText(getContext(), getString(R.string.register_alexa_sys_fail), Toast.LENGTH_SHORT).show();
                    return false;
                }
            }

            return true;
        }
    };

    private void showLanguageFragment(boolean bNextStep){
        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        AmazonAlexaLanguageFragment page2 =
                AmazonAlexaLanguageFragment.newInstance(device.macAddress,
                        qisMode, bNextStep, authParams.toString());

        // The language page is added to the back stack without a name.
        ft.replace(R.id.main, page2, "AmazonAlexaLanguageFragment");
        ft.addToBackStack(null);
        ft.commitAllowingStateLoss();
    }

    private void showThingsToTryFragment(){
        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        AmazonAlexaThingsToTryFragment page =
                AmazonAlexaThingsToTryFragment.newInstance(device.macAddress, qisMode);

        ft.replace(R.id.main, page, "AmazonAlexaThingsToTryFragment");
        // This name is the entry popRouterDetailBackStack targets.
        ft.addToBackStack("router_detail");
        ft.commitAllowingStateLoss();
    }

    private void popRouterDetailBackStack(){
        FragmentManager manager = getActivity().getSupportFragmentManager();
        // The inclusive flag applies to the "router_detail" entry recorded by
        // showThingsToTryFragment.
        manager.popBackStack("router_detail", FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    /**
     * The what values match stepOne, stepTwo and stepThree. The handler is created in
     * onCreateView, so it runs on that thread's looper, and doInBackground sends messages here
     * instead of touching views itself.
     */
    class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what){
                case(3):
                    Toast.makeText(context, "Fail to binding Amazon account, please to try again!", Toast.LENGTH_SHORT).show();
                    break;
                case(2):
                    showLanguageFragment(true);
                    break;
                case(1):
                    showProgressDialog();
                    break;
            }
        }
    }

    private void showProgressDialog(){
        String title = getString(R.string.processing);
        String msg = getString(R.string.waiting);

        // The dialog is built only on the first call, which also resets progress to 0. Later calls
        // from the runnable only schedule the next tick.
        if (progressDialog == null) {
            progress = 0;

            progressDialog = new ProgressDialog(context);
            progressDialog.setTitle(title);
            progressDialog.setMessage(msg);
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.setOnCancelListener(null);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setMax(maxProgress);
            progressDialog.setProgress(0);
            progressDialog.setProgressNumberFormat(null);
            progressDialog.show();
        }

        // Poll the account state once per second until finished or timed out
        engine.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.setProgress(progress);
                }

                // Once device.finished is set, no further tick is scheduled. The dialog is then
                // dismissed by updateUI.
                if(device.finished) return;

                progress++;

                // Each tick requests the account again, giving updateUI a fresh account commit to
                // check against device.finished.
                accountCommit = device.getAccountCommit();

                // progress rises by one per tick against maxProgress 100, so the timeout fires on
                // the 101st tick, about 101 seconds after the first.
                if (progress > maxProgress) {
                    if(progressDialog != null){
                        progressDialog.dismiss();
                        progressDialog = null;
                    }

                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle("Alert");
                    builder.setMessage(getString(R.string.timeout_msg));
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            // After the timeout, the binding data and language list are still
                            // requested, as updateUI does after a good account read.
                            loadDeviceBindingCommit();
                            loadLanguageCommit();
                        }
                    });
                    builder.show();
                } else
                    showProgressDialog();
            }
        }, 1000);
    }

    private class AuthorizeListenerImpl extends AuthorizeListener {
        @Override
        public void onSuccess(AuthorizeResult result) {
            final String code = result.getAuthorizationCode();
            final String uri = result.getRedirectURI();
            final String cid = result.getClientId();

            new AsyncTask<Void, Void, Void>(){
                private Exception error;

                protected void onPreExecute(){
                    super.onPreExecute();
                }

                protected Void doInBackground(Void... voids) {
                    try{
                        if(device == null)
                            return null;

                        // code, uri and cid must each be 1 to 256 characters. Any value out of
                        // range sends stepThree, which shows the failure toast.
                        if(code.length() <= 0 || code.length() > 256){
                            messageHandler.sendEmptyMessage(stepThree);
                        }else if(uri.length() <= 0 || uri.length() > 256){
                            messageHandler.sendEmptyMessage(stepThree);
                        }else if(cid.length() <= 0 || cid.length() > 256){
                            messageHandler.sendEmptyMessage(stepThree);
                        }else{
                            // authParams must be filled before stepTwo is sent, because
                            // showLanguageFragment passes authParams.toString() to the next page.
                            authParams = new JSONObject();
                            authParams.put("action", "applylwa");
                            authParams.put("code", code);
                            authParams.put("uri", uri);
                            authParams.put("cid", cid);

                            messageHandler.sendEmptyMessage(stepTwo);
                        }
                    }catch(Exception ex){
                        this.error = ex;
                    }

                    return null;
                }

                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                }
            }.execute();
        }

        @Override
        public void onCancel(final AuthCancellation authCancellation) {
            ASLog.d(".AmazonAlexaAccountActivity", "User cancelled authorization");
        }

        @Override
        public void onError(final AuthError authError) {
        }
    }

    /**
     * Clears the view's key listener first. In the QIS flow, the mesh setup activity is tried
     * first. If the host is not that activity, the cast throws and the main wizard is used
     * instead: "all_finish" in Repeater mode, "setup_finish" otherwise. Outside QIS, the
     * router-detail back stack is popped. Always returns true.
     */
    public boolean finishSetup(){
        if(getView() != null) {
            getView().setFocusableInTouchMode(false);
            getView().setOnKeyListener(null);
        }

        if(qisMode){
            try{
                AiWizardAmeshSetupActivity activity = (AiWizardAmeshSetupActivity)getActivity();
                if(activity != null){
                    activity.setToolbarVisibility(0);
                    activity.clickNextButton(null);
                }
            }catch(Exception err){
                AiWizardMainActivity activity = (AiWizardMainActivity)getActivity();
                if(activity != null){
                    AiWizardEngine engine = AiWizardEngine.getInstance();
                    // Defaults to "Router" when the settings hold no operationMode.
                    String operationMode = "Router";

                    try {
                        if (engine.setupInfo.has("operationMode"))
                            operationMode = engine.setupInfo.getString("operationMode");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if (operationMode != null && operationMode.equals("Repeater")) {
                        engine.routerDescription = "all_finish";
                        activity.clickNextButton(null);
                    } else {
                        engine.routerDescription = "setup_finish";
                        activity.clickNextButton(null);
                    }
                }
            }
        }else{
            popRouterDetailBackStack();
        }

        return true;
    }

    /**
     * Only OK has an action. Closing the dialog any other way keeps the user on this page.
     */
    public void confirmExit(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(this.getString(R.string.confirm_exit));
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                finishSetup();
            }
        });
        builder.show();
    }
}
