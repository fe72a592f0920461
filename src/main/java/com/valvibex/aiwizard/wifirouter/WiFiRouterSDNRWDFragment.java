package com.valvibex.aiwizard.wifirouter;

import com.valvibex.aiwizard.R;
import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.teltario.engine.ASCommit;
import com.teltario.engine.ASDevice;
import com.teltario.engine.ASDeviceQISProfile;
import com.teltario.engine.AiHomeEngine;
import com.valvibex.aiwizard.Common.Utils;
import com.valvibex.aiwizard.viewmodel.QISWiFiGetViewModel;

import java9.util.concurrent.CompletableFuture;

import org.json.JSONException;
import org.json.JSONObject;

public class WiFiRouterSDNRWDFragment extends Fragment {
    private ASDevice mRouter;
    private WebView mWebView;
    private ProgressBar mPB;
    private ValueCallback<Uri[]> mFilePathCallback;
    private String mSDNWizardParameter;
    private static final String ARG_SECTION_NUMBER = "section_number";
    private static final String ARG_SDN_WIZARD = "sdn_wizard";
    private QISWiFiGetViewModel mGetViewModel;

    public static final String FRAGMENT_TAG = "WiFiRouterSDNRWDFragment";

    private String rwdUrl = "";

    private final ActivityResultLauncher<String> mGetContent = this.registerForActivityResult(
            new ActivityResultContracts.GetContent(),
            new ActivityResultCallback<Uri>() {
                @Override
                public void onActivityResult(Uri result) {
                    if (result != null) {
                        // Handle the result uri
                        mFilePathCallback.onReceiveValue(new Uri[]{result});
                        mFilePathCallback = null;
                    }
                }
            });

    public WiFiRouterSDNRWDFragment() {
    }

    public static WiFiRouterSDNRWDFragment newInstance(int sectionNumber, @NonNull String sdnWizardParam) {
        WiFiRouterSDNRWDFragment fragment = new WiFiRouterSDNRWDFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        args.putString(ARG_SDN_WIZARD, sdnWizardParam);
        fragment.setArguments(args);
        return fragment;
    }

    private String getSslErrorMessage(SslError sslError) {
        switch (sslError.getPrimaryError()) {
            case SslError.SSL_NOTYETVALID:
                return "Certificate not yet valid";
            case SslError.SSL_EXPIRED:
                return "Certificate expired";
            case SslError.SSL_IDMISMATCH:
                return "Certificate hostname mismatch";
            case SslError.SSL_UNTRUSTED:
                return "Certificate not trusted";
            default:
                return "Unknown SSL error";
        }
    }

    public static CompletableFuture<String[]> getWebViewLoginInfo(ASDevice routerDevice) {
        return CompletableFuture.supplyAsync(() -> {
            if (!routerDevice.requestWebViewToken(new ASCommit())) {
                Log.d("AiWizard", "WiFiRouterSDNRWDFragment - getWebViewLoginInfo - Get web view token failed.");
                throw new RuntimeException("Get web view token failed!");
            }
            String asusToken = routerDevice.asusToken;
            String userAgent = routerDevice.userAgent;
            return new String[]{asusToken, userAgent};
        });
    }

    private void openFileChooser() {
        // Launch the file picker
        mGetContent.launch("image/*");
    }

    private void goNext() {
        final boolean isAdded = AiHomeEngine.getInstance().isDeviceAdded();
        if (mRouter.needAccountSetup) {
            ASDevice qisDevice = WiFiRouterUtils.getInstance().getTargetRouterDevice();
            String pwd = mGetViewModel.getQrCodeDefaultPWDLiveData().getValue();
            boolean isDefaultPwd = false;
            if (pwd == null || pwd.isEmpty()) {
                Log.d("AiWizard", "WiFiRouterSDNRWDFragment - QR Code PWD not found. Use random password.");
                isDefaultPwd = qisDevice.needAccountSetup;
                pwd = Utils.getLocal32CharacterPassword(false);
            }

            final ASDeviceQISProfile profile = WiFiRouterUtils.getInstance().getCurrentQISProfile();
            // Store the account config data to QISProfile.
            JSONObject json = new JSONObject();
            try {
                json.put("username", "admin");
                json.put("password", pwd);
                json.put("default_password_enable", isDefaultPwd);
                profile.setAccountConfigJson(json.toString());
            } catch (JSONException e) {
                Log.d("AiWizard", "WiFiRouterSDNSetupFragment - Skip SDN setup exception.", e);
            }
        }
        NavigationHelper.goNextAfterSDNSetupInExpertWiFiApp((WiFiRouterMainActivity) requireActivity(), isAdded, mRouter.needAccountSetup);
    }

    private boolean isLocalAddress(String url) {
        return url.startsWith("http://192.168.") || url.startsWith("https://192.168.");
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void loadWebView(@NonNull String token, @NonNull String userAgent) {
        mWebView.addJavascriptInterface(new AndroidJsBridge(), "appInterface");

        final WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportZoom(true);

        // Enable pinch zoom feature
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);

        webSettings.setUserAgentString(userAgent);

        // Set Cookie
        final String cookieString = "asus_token=" + token;
        CookieManager.setAcceptFileSchemeCookies(true);
        final CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.setAcceptThirdPartyCookies(mWebView, true);
        cookieManager.setCookie(mRouter.ipAddress, cookieString);
        cookieManager.flush();

        mWebView.setWebViewClient(new WebViewClient() {
            private long startTime = 0;

            @Override
            public void onPageFinished(WebView view, String url) {

                super.onPageFinished(view, url);
                long duration = System.currentTimeMillis() - startTime;
                Log.i("AiHome", "WiFiRouterSDNRWDFragment -  onPageFinished spent " + duration + "ms");
                startTime = 0;
                mPB.setVisibility(View.GONE);

            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                startTime = System.currentTimeMillis();
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                Log.e("AiHome", "WebView Error: " + error.getDescription() + " ErrorCode: " + error.getErrorCode());
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                Log.w("AiHome", "SSL Error: " + getSslErrorMessage(error) + " for " + error.getUrl());

                String errorUrl = error.getUrl();
                boolean isLocalAddress = isLocalAddress(errorUrl);

                // Verify the URL matches the expected router URL in QISWizard
                boolean isMatchingExpectedUrl = false;
                try {
                    android.net.Uri errorUri = android.net.Uri.parse(errorUrl);
                    android.net.Uri expectedUri = android.net.Uri.parse(rwdUrl);

                    String errorHost = errorUri.getHost();
                    String expectedHost = expectedUri.getHost();
                    int errorPort = errorUri.getPort();
                    int expectedPort = expectedUri.getPort();

                    isMatchingExpectedUrl = errorHost != null
                        && errorHost.equalsIgnoreCase(expectedHost)
                        && errorPort == expectedPort;

                    Log.d("AiHome", "SSL Error URL comparison - Error: " + errorHost + ":" + errorPort
                        + ", Expected: " + expectedHost + ":" + expectedPort + ", Match: " + isMatchingExpectedUrl);
                } catch (Exception e) {
                    Log.e("AiHome", "Failed to parse URL for SSL error comparison", e);
                }

                // Ignore SSL error for local address ONLY when it matches the expected router URL
                if (isLocalAddress && isMatchingExpectedUrl) {
                    handler.proceed();
                } else {
                    handler.cancel();
                    Log.w("AiHome", "SSL Error rejected - isLocal: " + isLocalAddress + ", isSameHost: " + isMatchingExpectedUrl);
                }
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                // 存储回调以便在文件选择后使用
                mFilePathCallback = filePathCallback;

                // 启动文件选择器
                WiFiRouterSDNRWDFragment.this.openFileChooser();
                return true;
            }
        });

        final String ip = mRouter.ipAddress;
        final String protocol = mRouter.protocol;
        final int port = mRouter.port;
        String currentLang = getString(R.string.current_language);
        if (currentLang.equalsIgnoreCase("VI")) {
            currentLang = "EN";
        } else if (currentLang.equalsIgnoreCase("PT")) {
            currentLang = "BR";
        }

        String finalHost;
        if ((protocol.equalsIgnoreCase("http") && port == 80) || (protocol.equalsIgnoreCase("https") && port == 443) || port <= 0) {
            finalHost = ip;
        } else {
            finalHost = ip + ":" + port;
        }

        Uri.Builder builder = new Uri.Builder();
        builder.scheme(protocol)
                .encodedAuthority(finalHost)
                .encodedPath("SDN/sdn.html")
                .appendQueryParameter("current_lang", currentLang)
                .appendQueryParameter("current_theme", "white")
                .appendQueryParameter("wizard", mSDNWizardParameter);
        Log.d("k8", "WiFiRouterSDNRWDFragment - Webview url : " + builder);
        rwdUrl = builder.toString();


        mWebView.loadUrl(builder.toString());
    }

    public class AndroidJsBridge {
        @JavascriptInterface
        public void postMessage(String msg) {
            /** message posted from the web page **/
            Log.d("AiHome", "AndroidJsBridge postMessage:" + msg);
            handleMsg(msg);
        }

        private void handleMsg(String msg) {
            Log.d("CCC", "handleMsg msg:" + msg);
            try {
                JSONObject json = new JSONObject(msg);
                if (json.has("web_ready")) {
                    // Web UI is ready, returning Acknowledgement to web
                    sendDataHandleMsgToWeb();
                    return;
                }

                if (json.has("action_mode")) {
                    String rcService = json.optString("rc_service");

                    if (rcService.length() == 0) {
                        Log.d("CCC", "handleMsg skip");
                        return;
                    }

                    String customUsericon = json.optString("custom_usericon");
                    if (customUsericon.length() > 0) {
                        Log.d("CCC", "handleMsg skip");
                        return;
                    }
                    handleApplyAction(json.toString());
                    return;
                }
            } catch (Exception e) {
                Log.d("CCC", "handleMsg exception");
            }
        }

        private void handleApplyAction(String msg) {
            requireActivity().runOnUiThread(() -> {
                // handle Apply Action
                final ASDeviceQISProfile profile = WiFiRouterUtils.getInstance().getCurrentQISProfile();
                profile.setSdnConfigJson(msg);
                goNext();
            });
        }

        private void sendDataHandleMsgToWeb() {
            // Web UI is ready; reply with dataHandler=1.
            requireActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mWebView.evaluateJavascript("javascript:webInterface(\"{ \\\"dataHandler\\\": \\\"1\\\" }\")", value -> {
                        Log.d("AiHome", "AndroidJsBridge evaluateJavascript msg:" + value);
                    });
                }
            });
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mSDNWizardParameter = getArguments().getString(ARG_SDN_WIZARD, "");
        }
        mRouter = WiFiRouterUtils.getInstance().getTargetRouterDevice();
        // Get the ViewModel
        mGetViewModel = new ViewModelProvider(requireActivity()).get(QISWiFiGetViewModel.class);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.wifi_router_sdn_rwd_fragment, container, false);
        return root;
    }

    @Override
    public void onPause() {
        super.onPause();
        AiHomeEngine engine = AiHomeEngine.getInstance();
        engine.isCancelled = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        AiHomeEngine engine = AiHomeEngine.getInstance();
        engine.isCancelled = true;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mWebView = view.findViewById(R.id.web_view);
        mPB = view.findViewById(R.id.web_view_loading);
        mPB.setVisibility(View.VISIBLE);
        getWebViewLoginInfo(mRouter).whenComplete((ss, e) -> {
            requireActivity().runOnUiThread(() -> {
                if (e != null) {
                    Log.d("AiHome", "WiFiRouterSDNRWDFragment - getWebViewLoginInfo final exception : " + e);
                    Toast.makeText(requireContext(), R.string.session_expired, Toast.LENGTH_SHORT).show();
                    mPB.setVisibility(View.GONE);
                    return;
                }
                loadWebView(ss[0], ss[1]);
            });
        });
    }
}
