package com.teltario.aihome.wizard;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.ImageDecoder;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.Group;

import com.teltario.aihome.R;
import com.teltario.aihome.util.AppUtil;
import com.teltario.engine.ASCommit;
import com.teltario.engine.ASDevice;
import com.teltario.engine.ASLog;
import com.teltario.engine.ASStringTool;
import com.teltario.engine.AiHomeEngine;
import com.teltario.engine.CategorizeAppFeature;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Drives the manual router sign-in form: port choice, captcha and lock handling, and login
 * retries. updateUI reports the outcome through SignInFeatureCallback.
 */
public class ManualSignInFeature {

    // Callbacks reporting sign-in progress and results
    public interface SignInFeatureCallback {
        void onLoginSuccess();
        void onLoginFailed();
        void onLoginLocked();
        void onLoginStarted();
        /**
         * This receives the device's model name.
         */
        void onRouterMismatch(String snReported);
    }

    private Context context;
    private ASDevice device;
    private SignInFeatureCallback callback;

    // Views
    private EditText usernameInput;
    private EditText passwordInput;
    private Group portGroup;
    private SwitchCompat portSwitch;
    private EditText portInput;
    private Button signInButton;
    private TextView headerText;
    private TextView detailText;
    private Group captchaGroup;
    private ImageView captchaImage;
    private ImageButton captchaRefreshButton;
    private EditText captchaInput;

    // Commands
    private ASCommit loginCommit;
    private ASCommit loginRetryCommit;
    private ASCommit headerInfoCommit;
    private ASCommit checkConnectionCommit;
    private ASCommit captchaGifCommit;
    private ASCommit routerInfoCommit;

    private boolean loginNewRouter = false;
    private String hostName;
    private int port;
    private int protocol;

    public ManualSignInFeature(Context context, ASDevice device) {
        this.context = context;
        this.device = device;
        Log.d("AiHome", "ManualSignInFeature mTargetRouter = " + this.device.macAddress);
        Log.d("AiHome", "ManualSignInFeature mTargetRouter.discoveryStatus = " + this.device.discoveryStatus);
    }

    /**
     * This sets hostName, port and protocol used by sign-in, captcha and checkConnectionState, so
     * it must run before them and before initViews. A new router starts on 8443 with protocol 1,
     * which is mapped to https. For special routers the device itself is changed here as well.
     */
    public void setLoginNewRouter(boolean loginNewRouter) {
        this.loginNewRouter = loginNewRouter;
        Log.d("AiHome", "ManualSignInFeature isLoginNewRouter = " + this.loginNewRouter);
        if (loginNewRouter) {
            hostName = device.hostname;
            port = 8443;
            protocol = 1;
            if (isSpecialRouter(device)) {
                device.protocol = "https";
                device.port = 8443;
                device.discoveryStatus = "";
            }
        } else {
            hostName = device.dutUtilHostname;
            port = device.dutUtilPort;
            protocol = device.dutUtilProtocol;
        }

        Log.d("AiHome", "ManualSignInFeature setFlagIsNewRouter mTargetRouter.dutUtilHostname = " + device.dutUtilHostname);
        Log.d("AiHome", "ManualSignInFeature setFlagIsNewRouter mTargetRouter.dutUtilPort = " + device.dutUtilPort);
        Log.d("AiHome", "ManualSignInFeature setFlagIsNewRouter mTargetRouter.dutUtilProtocol = " + device.dutUtilProtocol);

        Log.d("AiHome", "ManualSignInFeature setFlagIsNewRouter mHostName = " + hostName);
        Log.d("AiHome", "ManualSignInFeature setFlagIsNewRouter mPort = " + port);
        Log.d("AiHome", "ManualSignInFeature setFlagIsNewRouter mProtocol = " + protocol);
    }

    public void initViews(View rootView) {
        Log.d("AiHome", "ManualSignInFeature initViewRef");

        // username and password
        usernameInput = rootView.findViewById(R.id.username_input);
        passwordInput = rootView.findViewById(R.id.password_input);
        if (loginNewRouter) {
            usernameInput.setText("");
            passwordInput.setText("");
        } else {
            usernameInput.setText(device.username);
            passwordInput.setText(device.getPassword());
        }

        // port
        portGroup = rootView.findViewById(R.id.port_group);
        portSwitch = rootView.findViewById(R.id.port_switch);
        portSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onPortSwitchChanged(buttonView, isChecked));

        portInput = rootView.findViewById(R.id.port_input);

        // 80 and 8443 are treated as defaults and show as an empty field.
        int devicePort = device.port;
        if (devicePort == 80 || devicePort == 8443) {
            portInput.setText("");
        } else {
            portInput.setText(String.valueOf(devicePort));
        }

        // Special routers always get the port switch forced on and locked.
        if (isSpecialRouter(device)) {
            portSwitch.setChecked(true);
            portSwitch.setEnabled(false);
            portGroup.setVisibility(View.VISIBLE);
        }

        // sign in button
        signInButton = rootView.findViewById(R.id.sign_in_button);
        signInButton.setOnClickListener(clickListener);

        // header and detail text view
        headerText = rootView.findViewById(R.id.headerText);
        headerText.setText("");
        detailText = rootView.findViewById(R.id.detailText);
        detailText.setText("");

        // show password icon
        ImageButton showPasswordToggle = rootView.findViewById(R.id.password_toggle);
        showPasswordToggle.setOnClickListener(view -> togglePasswordVisibility(showPasswordToggle, view));

        // captcha
        captchaGroup = rootView.findViewById(R.id.captcha_group);
        captchaImage = rootView.findViewById(R.id.captcha_img);
        captchaRefreshButton = rootView.findViewById(R.id.captcha_refresh_btn);
        captchaInput = rootView.findViewById(R.id.captcha_input);
        captchaRefreshButton.setOnClickListener(clickListener);
    }

    public AiHomeEngine.Callback getEngineCallback() {
        return engineCallback;
    }

    public void setCallback(SignInFeatureCallback callback) {
        this.callback = callback;
    }

    /**
     * The keyboard is hidden before context is cleared, because hideKeyboard needs it. The null
     * checks on callback stop late engine results from reaching the listener.
     */
    public void release() {
        Log.d("AiHome", "ManualSignInFeature - stop");
        hideKeyboard(usernameInput);

        context = null;
        device = null;
        usernameInput = null;
        passwordInput = null;
        portInput = null;
        signInButton = null;
        headerText = null;
        detailText = null;
        portSwitch = null;
        callback = null;
    }


    private void hideKeyboard(View view) {
        try {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        } catch (Exception e) {
            Log.d("AiHome", "ManualSignInFeature - hideKeyboard exception.", e);
        }
    }

    /**
     * True only for deviceType 4 or model DSL-AX5400, compared without case. The initial true is
     * always overwritten.
     */
    private static boolean isSpecialRouter(ASDevice device) {
        boolean isRequiredRouter = true;

        if (device.deviceType == 4) {
            isRequiredRouter = true;
        } else {
            isRequiredRouter = false;
        }

        if (device.modelName.equalsIgnoreCase("DSL-AX5400")) {
            isRequiredRouter = true;
        }

        return isRequiredRouter;
    }

    /**
     * Only a parsed level of zero or less blocks sign-in. An empty value, a value that is not a
     * number, or a null field that throws inside the try all leave the level at 1, which is
     * supported.
     */
    private boolean isApiLevelSupported() {
        boolean isSupported = true;
        int targetApiLevel = 1;

        try {
            if (!device.aiHomeApiLevel.isEmpty()) {
                targetApiLevel = Integer.parseInt(device.aiHomeApiLevel);
                ASLog.debug("AiHome", "ManualSignInFeature - AiHomeAPILevel integer: " + targetApiLevel);
            } else {
                targetApiLevel = 1;
            }
        } catch (Exception e) {
            ASLog.debugWithThrowable("AiHome", "ManualSignInFeature - Get all API level exception in launch page", e);
        }

        if (targetApiLevel <= 0) {
            isSupported = false;
        }
        return isSupported;
    }

    private final View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            if (view == signInButton) {
                Log.i("AiHome", "ManualSignInFeature - Click Sign In button!");
                hideKeyboard(view);

                if (!isApiLevelSupported()) {
                    Log.d("AiHome", "ManualSignInFeature - API level is not enough to sign in.");
                    showAppDialog();
                    return;
                } else {
                    Log.d("AiHome", "ManualSignInFeature - sign in manually");

                    // Username and captcha are trimmed, but the password is not, so its spaces are
                    // kept.
                    String username = usernameInput.getText().toString().trim();
                    String password = passwordInput.getText().toString();
                    String captcha = captchaInput.getText().toString().trim();

                    // Check account
                    if (username.isEmpty()) {
                        Log.d("AiHome", "ManualSignInFeature - Username is empty");

                        String errorMessage = context.getString(2132018132);
                        errorMessage = errorMessage + " (" + context.getString(2132021025) + ")";
                        Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show();
                        usernameInput.requestFocus();
                        return;
                    } else if (password.isEmpty()) {
                        Log.d("AiHome", "ManualSignInFeature - PWD is empty");

                        String errorMessage = context.getString(2132018132);
                        errorMessage = errorMessage + " (" + context.getString(2132019879) + ")";
                        Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show();
                        passwordInput.requestFocus();
                        return;
                    }

                    Log.d("AiHome", "ManualSignInFeature - mCaptchaGroup.getVisibility() : " + captchaGroup.getVisibility());
                    // Check captcha
                    if (device.captchaOn && captcha.isEmpty()) {
                        Log.d("AiHome", "ManualSignInFeature - Captcha is empty");

                        String errorMessage = context.getString(2132018132);
                        errorMessage = errorMessage + " (" + "Captcha" + ")";
                        Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show();
                        captchaInput.requestFocus();
                        return;
                    }


                    // This starts from the current port, so an enabled switch with an empty field
                    // keeps it.
                    String port = String.valueOf(getPort());

                    // Get port info
                    // Reset port variables
                    device.customPort = "";
                    device.useDefaultPort = false;
                    device.usePort80 = false;
                    device.usePort8443 = false;
                    device.useOtherPort = false;

                    if (portSwitch.isChecked()) {
                        String portValue = portInput.getText().toString().trim();

                        // Handle invalid port value of custom port
                        if (!portValue.isEmpty() && !ASStringTool.isValidPort(portValue)) {
                            Log.d("AiHome", "ManualSignInFeature - Port number check failed!");
                            Toast.makeText(context, 2132019934, Toast.LENGTH_LONG).show();
                            portInput.requestFocus();
                            return;
                        }

                        device.customPort = portValue;

                        // Entering 80 still signs in on 8443, and only usePort80 records the
                        // choice. 8443 and any other valid value are used as entered.
                        if (!portValue.isEmpty()) {  // Port == some value
                            if (portValue.equalsIgnoreCase("80")) {    // Port == 80 (HTTP)
                                port = "8443";
                                device.usePort80 = true;
                            } else if (portValue.equalsIgnoreCase("8443")) {    // Port == 8443 (HTTPS)
                                port = portValue;
                                device.usePort8443 = true;
                            } else {    // Other port
                                port = portValue;
                                device.useOtherPort = true;
                            }
                        } else {    // Port is empty, keep the current port
                            device.useDefaultPort = true;
                        }
                    } else {
                        port = "8443";
                        device.useDefaultPort = true;
                    }

                    // The string here is always getPort(), a literal 8443, or a non-empty value
                    // that passed ASStringTool.isValidPort.
                    int newPort = Integer.parseInt(port);

                    headerText.setText("");
                    detailText.setText("");

                    // Only a new router gets the chosen port. For a known router the dutUtil host,
                    // port and protocol stay as they are, and newPort is not used.
                    if (loginNewRouter) {
                        setPort(newPort);
                        device.port = getPort();
                        // Protocol 1 maps to https, and any other value maps to http.
                        device.protocol = getProtocol() == 1 ? "https" : "http";
                        device.discoveryStatus = "";
                    }
                    device.username = username;
                    device.setPassword(password);

                    if (!captcha.isEmpty()) {
                        ASLog.debug("AiHome", "ManualSignInFeature - Set Captcha : " + captcha);
                        device.captcha = captcha;
                    }

                    ASLog.debug("AiHome", "ManualSignInFeature - Sign in info : " + getHostName() + "/" + getPort() + "/" + getProtocol());

                    device.signInRequested = true;

                    device.loginMode = 2;
                    device.loginFailCount++;
                    loginCommit = device.login();

                    // The captcha is hidden and reset after every submit. It returns only when
                    // header info reports captcha_on or the status becomes "Need captcha".
                    captchaGroup.setVisibility(View.GONE);
                    device.captchaOn = false;
                    captchaInput.setText("");

                    if (callback != null) {
                        callback.onLoginStarted();
                    }
                }
            } else if (view == captchaRefreshButton) {
                ASLog.debug("AiHome", "ManualSignInFeature - Click captcha refresh icon");
                // The image and input stay disabled until the captchaGifCommit block re-enables
                // them, whether or not the request succeeded.
                captchaImage.setEnabled(false);
                captchaInput.setEnabled(false);
                requestCaptchaIcon(getHostName(), getPort(), getProtocol());
            }
        }
    };


    /**
     * Polled by the engine. Each block handles one finished commit, and the method always returns
     * true.
     */
    AiHomeEngine.Callback engineCallback = new AiHomeEngine.Callback() {
        @Override
        public boolean updateUI(long elapsed) {

            // State 2 is taken as ready to handle. Setting it to 3 keeps a later updateUI pass
            // from handling the same result again.
            if (loginCommit != null && loginCommit.state == 2) {
                loginCommit.state = 3;
                if (loginCommit.result == 1) {

                    // If appMnt does not allow this app, the device is not made current. The
                    // listener gets onRouterMismatch with the model name instead.
                    if (CategorizeAppFeature.isAppMntAllowed("1", device.appMnt, device.appCategory) == true) {

                        AiHomeEngine.getInstance().currentDevice = device;

                        AiHomeEngine.getInstance().currentDevice.signedIn = true;
                        AiHomeEngine.getInstance().currentDevice.signInFailed = false;

                        if (callback != null) {
                            callback.onLoginSuccess();
                        }

                        // The parsed value is always 1, so a router reporting appMnt "0" is
                        // switched to 1 after the first successful login.
                        if (AiHomeEngine.getInstance().currentDevice.appMnt.equals("0")) {
                            int appMntNum = 0;
                            try {
                                appMntNum = Integer.parseInt("1");
                            } catch (NumberFormatException e) {
                                Log.d("AiHome", "LaunchSignInFragment - NumberFormatException.", e);
                            }
                            Log.d("AiHome", "ManualSignInFeature - The appmnt value is 0. Set up appMnt after login. " + appMntNum);
                            device.setAppMnt(appMntNum);
                            device.updateAppMnt(null);
                        }
                    } else {
                        if (callback != null) {
                            callback.onRouterMismatch(device.modelName);
                        }
                    }

                } else {
                    // The retry delay is 1500 ms minus the time the failed login took, clamped to
                    // 100..1500 ms. For example, a 400 ms attempt waits 1100 ms, a 1450 ms attempt
                    // waits 100 ms rather than 50, and a negative span waits 1500 ms.
                    long actualElapsedTime = loginCommit.endedAt - loginCommit.startedAt;
                    long loginRetryDelay = 1500L - actualElapsedTime;
                    if (loginRetryDelay > 1500L) {
                        loginRetryDelay = 1500L;
                    }
                    if (loginRetryDelay < 100L) {
                        loginRetryDelay = 100L;
                    }
                    loginRetryCommit = device.retryLogin(loginRetryDelay);
                }
                // The captcha is cleared whatever the result, so each entered captcha serves one
                // login attempt only.
                device.captcha = "";
                loginCommit = null;
            }

            if (captchaGifCommit != null && captchaGifCommit.state == 2) {
                captchaGifCommit.state = 3;
                captchaImage.setEnabled(true);
                captchaInput.setEnabled(true);
                if (captchaGifCommit.result == 1) {
                    loadCaptchaImage();
                } else {
                    ASLog.debug("AiHome", "ManualSignInFeature - mGetCaptchaGIFCommit failed ");
                }
                captchaGifCommit = null;
            }

            if (headerInfoCommit != null && headerInfoCommit.state == 2) {
                headerInfoCommit.state = 3;
                if (headerInfoCommit.result == 1) {
                    try {
                        JSONObject jsoRespOfGetHeaderInfo = new JSONObject(headerInfoCommit.message);
                        String captchaOn = jsoRespOfGetHeaderInfo.optString("captcha_on", "");
                        if (captchaOn.equals("1")) {
                            requestCaptchaIcon(getHostName(), getPort(), getProtocol());
                            device.captchaOn = true;
                            ASLog.info("AiHome", "ManualSignInFeature - mGetHeaderInfoCommit - Need to show captcha icon.");
                        }

                        String lockWarning = jsoRespOfGetHeaderInfo.optString("last_time_lock_warning", "");
                        if (lockWarning.equals("1")) {
                            String warningStr = context.getString(2132019239) + "\n\n" + context.getString(2132019237);
                            headerText.setText(warningStr);
                            detailText.setText("");
                            ASLog.info("AiHome", "ManualSignInFeature - mGetHeaderInfoCommit - Last time lock warning.");
                        }
                    } catch (JSONException e) {
                        ASLog.debugWithThrowable("AiHome", "ManualSignInFeature - mGetHeaderInfoCommit JSON exception.", e);
                    }


                } else {
                    ASLog.info("AiHome", "ManualSignInFeature - mGetHeaderInfoCommit failed.");
                }
            }

            // Unlike the other commits, any state from 2 upward counts as finished here.
            if (loginRetryCommit != null && loginRetryCommit.state >= 2) {
                loginRetryCommit.state = 3;

                ASLog.info("AiHome", "ManualSignInFeature login fail status " + device.connectionStatus);
                ASLog.info("AiHome", "ManualSignInFeature login fail count " + device.loginFailCount);

                // A lock returns at once. This skips onLoginFailed and leaves the router-info and
                // check-connection results for the next pass. loginFailCount is raised on every
                // submit, so 9999 submits also count as a lock.
                if (device.connectionStatus.equalsIgnoreCase("Login lock") || device.loginFailCount >= 9999) {
                    ASLog.info("AiHome", "ManualSignInFeature - login lock. Lock time : " + device.lockTime);
                    if (callback != null) {
                        callback.onLoginLocked();
                    }
                    loginRetryCommit = null;
                    return true;
                }
                // Fail
                else if (device.connectionStatus.equals("Failed")) {
                    Toast.makeText(context, "Failed", Toast.LENGTH_SHORT).show();
                }
                // Auth fail
                else if (device.connectionStatus.equals("Auth failed")) {
                    // Header info is requested after an auth failure. Its reply may turn on the
                    // captcha or replace the header with a lock warning in a later pass.
                    headerInfoCommit = device.getHeaderInfo();
                    Toast.makeText(context, 2132019137, Toast.LENGTH_SHORT).show();
                    String headerStr = context.getString(2132019239);
                    headerText.setText(headerStr);
                    String detailStr = context.getString(2132019228) + "\n\n" + context.getString(2132019653) + " : \n - " + context.getString(2132019230) + "\n - " + context.getString(2132019231) + "\n\n" + context.getString(2132019220);
                    detailText.setText(detailStr);
                }
                // Force lock
                else if (device.connectionStatus.equals("Force lock")) {
                    // [aa] and [/aa] in the string become an anchor tag. LinkMovementMethod is
                    // what makes that link clickable in headerText.
                    String aHTMLTag = "<a href=\"" + context.getString(2132019236) + "\">";
                    String port80Str = context.getString(2132019459).replace("[aa]", aHTMLTag).replace("[/aa]", "</a>");

                    String makeStr = context.getString(2132019239) + "<br/><br/>" + context.getString(2132019234) + " " + context.getString(2132019235) + "<br/>" + port80Str;

                    detailText.setText("");
                    headerText.setText(Html.fromHtml(makeStr));
                    headerText.setMovementMethod(LinkMovementMethod.getInstance());
                }
                // Could not connect
                else if (device.connectionStatus.equals("Could not connect")) {
                    Toast.makeText(context, 2132018329, Toast.LENGTH_SHORT).show();
                    // A failed HTTPS connection on a port other than 8443 probes the same host on
                    // 8443. The reply is checked by MAC address in the routerInfoCommit block.
                    if (getProtocol() == 1 && getPort() != 8443) {
                        JSONObject jsonRoot = new JSONObject();
                        try {
                            ASLog.debug("AiHome", "ManualSignInFeature - CONNECTION_STATUS_COULDNT_CONNECT.");
                            ASLog.debug("AiHome", "ManualSignInFeature - Try to check HTTPS 8443 port.");
                            jsonRoot.put("targetHostname", getHostName());
                            jsonRoot.put("targetPort", 8443);
                            jsonRoot.put("targetProtocol", getProtocol());
                            routerInfoCommit = device.getRouterInfo(jsonRoot);
                        } catch (JSONException ex) {
                            ASLog.debugWithThrowable("AiHome", "ManualSignInFeature - checkConnectionState - exception ", ex);
                        }
                    }

                }
                // Connection timeout
                else if (device.connectionStatus.equals("Connection timeout")) {
                    Toast.makeText(context, 2132017635, Toast.LENGTH_SHORT).show();
                    // When the device does not ask for the timeout text, only connectionTimedOut
                    // is set and the header stays unchanged.
                    if (device.showTimeoutError) {
                        String headerStr = context.getString(2132019221);
                        headerText.setText(headerStr);
                        detailText.setText(2132018804);
                    } else {
                        device.connectionTimedOut = true;
                    }
                }
                // Need captcha
                else if (device.connectionStatus.equals("Need captcha")) {
                    ASLog.info("AiHome", "ManualSignInFeature - CONNECTION_STATUS_AUTH_CAPTCHA - Need to show captcha icon.");
                    requestCaptchaIcon(getHostName(), getPort(), getProtocol());
                    device.captchaOn = true;
                    Toast.makeText(context, 2132018210, Toast.LENGTH_SHORT).show();
                    headerText.setText(2132018210);
                }
                // Fail to login with unknown reason
                else {
                    Toast.makeText(context, "Failed", Toast.LENGTH_SHORT).show();
                }

                ASLog.info("AiHome", "ManualSignInFeature login fail continue");
                if (callback != null) {
                    callback.onLoginFailed();
                }
                loginRetryCommit = null;
            }

            if (routerInfoCommit != null && routerInfoCommit.state == 2) {
                routerInfoCommit.state = 3;
                if (routerInfoCommit.result == 1) {
                    Log.d("k99", "Info : " + device.dutInfo.DutPktGetInfo.ProductID);
                    String snOnTargetPort = device.dutInfo.DutPktGetInfo.MacAddress;
                    // The router on 8443 has the same MAC, so the custom HTTPS port was wrong. The
                    // port switch is forced on so the user can enter another one.
                    if (device.macAddress.equalsIgnoreCase(snOnTargetPort)) {
                        Log.d("AiHome", "ManualSignInFeature - Router is matched!");

                        Toast.makeText(context, "Invalid HTTPS LAN port.", Toast.LENGTH_SHORT).show();
                        headerText.setText("Invalid HTTPS LAN port.");

                        portSwitch.setChecked(true);
                        portGroup.setVisibility(View.VISIBLE);
                    } else {
                        Log.d("AiHome", "ManualSignInFeature - Router is not matched!");
                    }
                }
                routerInfoCommit = null;
            }

            // Setting state 3 alone keeps this result and the header-info result from being
            // handled twice, since neither field is cleared.
            if (checkConnectionCommit != null && checkConnectionCommit.state == 2) {
                checkConnectionCommit.state = 3;
                if (checkConnectionCommit.result == 1) {
                    String resp = checkConnectionCommit.message;

                    // Parse JSON object
                    try {
                        JSONObject json = new JSONObject(resp);

                        String httpsResult = json.optString("HTTPS_CONNECTION", "");
                        String httpResult = json.optString("HTTP_CONNECTION", "");
                        String captchaResult = json.optString("GET_CAPTCHA_ICON", "");

                        Log.d("k99", "ManualSignInFeature - mCheckConnectionCommit - httpsResult =" + httpsResult);
                        Log.d("k99", "ManualSignInFeature - mCheckConnectionCommit - httpResult =" + httpResult);
                        Log.d("k99", "ManualSignInFeature - mCheckConnectionCommit - captchaResult =" + captchaResult);

                        // "1" means the captcha image is loaded from the cache file without a new
                        // captcha request.
                        if (captchaResult.equals("1")) {
                            loadCaptchaImage();
                        }
                    } catch (JSONException e) {
                        Log.d("AiHome", "ManualSignInFeature - mCheckConnectionCommit - parse JSON exception.", e);
                    }
                }
            }

            return true;
        }
    };

    /**
     * This uses the fields set by setLoginNewRouter. The reply is handled in the
     * checkConnectionCommit block of updateUI.
     */
    public void checkConnectionState() {
        ASLog.debug("AiHome", "ManualSignInFeature - checkConnectionState");

        ASLog.debug("AiHome", "ManualSignInFeature - New router : " + loginNewRouter);

        JSONObject jsonRoot = new JSONObject();
        try {
            jsonRoot.put("targetHostname", hostName);
            jsonRoot.put("targetPort", port);
            jsonRoot.put("targetProtocol", protocol);
            checkConnectionCommit = device.checkConnection(jsonRoot);
        } catch (JSONException e) {
            ASLog.debugWithThrowable("AiHome", "ManualSignInFeature - checkConnectionState - exception ", e);
        }
    }

    private void onPortSwitchChanged(CompoundButton buttonView, boolean isChecked) {
        portGroup.setVisibility(isChecked ? View.VISIBLE : View.GONE);
        hideKeyboard(buttonView);
    }

    private void togglePasswordVisibility(ImageButton showPasswordToggle, View clickView) {
        // A null transformation means the password is currently shown in plain text.
        if (passwordInput.getTransformationMethod() == null) {
            passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
            showPasswordToggle.setImageResource(2131232994);
            showPasswordToggle.setContentDescription(context.getString(2132020609));
        } else {
            passwordInput.setTransformationMethod(null);
            showPasswordToggle.setImageResource(2131232996);
            showPasswordToggle.setContentDescription("Hide password");
        }
        // The cursor is moved to the end after the transformation change.
        passwordInput.setSelection(passwordInput.getText().length());
    }

    private void showAppDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setTitle(2132019653);
        alert.setMessage(context.getString(2132017880).replace(" %@", AppUtil.getAppName(context)));
        alert.setPositiveButton(2132017620, null);
        alert.show();
    }

    private void sizeCaptchaImage(ImageDecoder decoder, ImageDecoder.ImageInfo info, ImageDecoder.Source source) {
        int imgHeight = info.getSize().getHeight();
        int imgWidth = info.getSize().getWidth();
        int size = context.getResources().getDimensionPixelSize(2131165268);
        // The scale factor is rounded to a whole number. With a 120 px target, a 50 px high image
        // gives 2.4, so 2, and a 100 px width becomes 200. An image higher than 240 px rounds to 0
        // and gets width 0.
        float ratio = Math.round((float) size / (float) imgHeight);
        imgWidth = imgWidth * Math.round(ratio);
        captchaImage.getLayoutParams().height = size;
        captchaImage.getLayoutParams().width = imgWidth;
        captchaImage.requestLayout();
        // Returning true keeps a partly decoded image instead of failing the whole decode.
        decoder.setOnPartialImageListener(decodeException -> {
            Log.d("AiHome", "ManualSignInFeature - ImageDecoder exception.", decodeException);
            return true;
        });
    }

    private void loadCaptchaImage() {
        // The group is shown before decoding, so it stays visible even when the file is missing
        // and an IOException is logged.
        captchaGroup.setVisibility(View.VISIBLE);
        String captchaDst = context.getCacheDir().getPath() + "/login_captcha.gif";
        try {
            ImageDecoder.Source source = ImageDecoder.createSource(new File(captchaDst));
            Drawable d = ImageDecoder.decodeDrawable(source, (decoder, info, srce) -> sizeCaptchaImage(decoder, info, srce));
            captchaImage.setImageDrawable(d);
        } catch (IOException e) {
            ASLog.debugWithThrowable("AiHome", "ManualSignInFeature - Captcha exception: ", e);
        }
    }

    private void requestCaptchaIcon(String hostName, int port, int protocol){
        ASLog.debug("AiHome", "ManualSignInFeature - tryToGetCaptchaIcon - isCaptchaOn - To get captcha icon.");
        JSONObject jsonRoot = new JSONObject();
        try {
            jsonRoot.put("HOST_NAME", hostName);
            jsonRoot.put("PORT", port);
            jsonRoot.put("PROTOCOL", protocol);
            captchaGifCommit = device.getCaptchaGif(jsonRoot);
        } catch (JSONException e) {
            Log.d("AiHome", "ManualSignInFeature - tryToGetCaptchaIcon - Exception", e);
        }
    }

    private int getPort() {
        return port;
    }

    private void setPort(int port) {
        this.port = port;
    }

    private int getProtocol() {
        return protocol;
    }

    private String getHostName() {
        return hostName;
    }
}
