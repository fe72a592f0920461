package com.teltario.aihome.webview;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslError;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.HttpAuthHandler;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.teltario.aihome.BaseActivity;
import com.teltario.aihome.PredefineDomainParser;
import com.teltario.aihome.R;
import com.teltario.aihome.RwdMappingTableGetter;
import com.teltario.engine.ASCommit;
import com.teltario.engine.ASDevice;
import com.teltario.engine.ASLog;
import com.teltario.engine.AiHomeEngine;

import org.json.JSONException;
import org.json.JSONObject;

public class DashboardWebview extends LinearLayout {

    private View rootView = null;
    private int titleId = 1013;
    private RwdMappingTableGetter rwdMappingTable;

    private int retryCount = 0;

    private Context context = null;

    private AiHomeEngine engine = null;
    private ASDevice device = null;
    private ASCommit commit = null;
    private String currentUrl = "";
    private boolean loadFailed = false;
    private long loadStartTime = 0;

    private ProgressBar loadingProgress = null;

    private ProgressBar contentProgress = null;

    private ProgressDialog progressDialog = null;

    private TextView messageView = null;

    private ImageView statusIcon;

    private static WebView webView = null;

    public DashboardWebview(Context context) {
        super(context);
        this.context = context;
        this.engine = AiHomeEngine.getInstance();
        this.device = this.engine.currentDevice;

        rootView = View.inflate(context, R.layout.subview_dashboard_webview, this);

        LinearLayout parent = rootView.findViewById(R.id.container);

        if(webView == null)
            webView = new WebView(getContext());
        else
            webView.clearHistory();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.setMargins(0, 0, 0, 0);

        if(webView.getParent() != null)
            ((LinearLayout)webView.getParent()).removeView(webView);
        parent.addView(webView, params);

        initViews();
    }

    private void initViews() {
        loadingProgress = rootView.findViewById(R.id.loading);
        contentProgress = rootView.findViewById(R.id.progress);
        messageView = rootView.findViewById(R.id.message);
        messageView.setText("");
        messageView.setVisibility(View.GONE);
        statusIcon = rootView.findViewById(R.id.status_icon);
        statusIcon.setVisibility(View.INVISIBLE);

        this.setTransparentBackground();
        try{
            ((BaseActivity)this.getContext()).updateLanguage();
        } catch (Exception e) {
        }

        rwdMappingTable = RwdMappingTableGetter.getInstance();
        if (device.loginToken.isEmpty()) {
            commit = device.getTokenCommit();
        }
        else {
            loadWebView();
        }
    }

    WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.i("AiHome", "ASWebViewFragment onPageStarted");
            loadingProgress.setVisibility(View.GONE);
            contentProgress.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            long duration = System.currentTimeMillis() - loadStartTime;
            android.util.Log.i("AiHome", "ASWebViewFragment onPageFinished spent " + duration + "ms");
            webView.evaluateJavascript("(function() { return (document.getElementsByTagName('pre')[0].innerHTML); })();", this::checkErrorStatus);
            try {
                loadingProgress.setVisibility(View.GONE);
                contentProgress.setVisibility(View.GONE);

                if (loadFailed) {
                    String message = context.getString(R.string.webview_failed);
                    messageView.setText(message);
                    messageView.setVisibility(View.VISIBLE);
                    statusIcon.setVisibility(VISIBLE);
                    android.util.Log.i("AiHome", "ASWebViewFragment onPageFinished Connection Failed");
                    webView.setVisibility(View.INVISIBLE);
                }
            }
            catch (Exception e) {

            }
        }


        private void checkErrorStatus(String value) {
            // Unescape the JSON string returned by evaluateJavascript
            value = value.replace("\\n", "");
            value = value.replace("\\", "");
            value = value.replace("\"{", "{");
            value = value.replace("}\"", "}");

            try {
                JSONObject jo = new JSONObject(value);
                int error_status = jo.optInt("error_status", -1);
                if (error_status == 8 || error_status == 1 || error_status == 2 || error_status == 3) {
                    commit = device.getTokenCommit();
                }
            } catch (JSONException e) {
            }
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);

            android.util.Log.i("AiHome", "ASWebViewFragment onReceivedError");
            android.util.Log.i("AiHome", "ASWebViewFragment onReceivedError request " + request.getUrl().toString());
            android.util.Log.i("AiHome", "ASWebViewFragment onReceivedError error " + error.getErrorCode());
            android.util.Log.i("AiHome", "ASWebViewFragment onReceivedError error " + error.getDescription());
            if (request.getUrl().toString().equalsIgnoreCase(currentUrl)) {
                loadFailed = true;
                android.util.Log.i("AiHome", "ASWebViewFragment onReceivedError catch error");
            }
            else {
                android.util.Log.i("AiHome", "ASWebViewFragment onReceivedError skip error");
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {

            android.util.Log.i("AiHome", "ASWebViewFragment onReceivedSslError");
            android.util.Log.i("AiHome", "ASWebViewFragment onReceivedSslError request " + error.getUrl().toString());
            if (error.getUrl().equalsIgnoreCase(currentUrl)) {
                if (device.connectionStatus.equalsIgnoreCase("Connected")) {
                    android.util.Log.i("AiHome", "ASWebViewFragment onReceivedSslError OK");
                    handler.proceed();
                    return;
                }
                else {
                    loadingProgress.setVisibility(View.GONE);
                    String message = context.getString(R.string.firmware_network_no_connect);
                    messageView.setText(message);
                    messageView.setVisibility(View.VISIBLE);
                    statusIcon.setVisibility(VISIBLE);
                    android.util.Log.i("AiHome", "ASWebViewFragment onReceivedSslError No Connection");
                }
            }
            else {
                String message = context.getString(R.string.webview_failed);
                messageView.setText(message);
                messageView.setVisibility(View.VISIBLE);
                statusIcon.setVisibility(VISIBLE);
                android.util.Log.i("AiHome", "ASWebViewFragment onReceivedSslError Connection Failed");
            }

            handler.cancel();  // Android 默認的處理方式
        }

        @Override
        public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
            if(BaseWebview.applyDeviceCredentials(device, handler, host))
               return;

            super.onReceivedHttpAuthRequest(view, handler, host, realm);
        }
    };

    private boolean loadWebView() {
        ASLog.debug("AiHome", "ASWebViewFragment loadWebView");
        if (webView == null) return false;
        webView.clearCache(true);
        configureWebView();

        String path = rwdMappingTable.getPath(RwdMappingTableGetter.dashboard);
        if (path.isEmpty())
            path = "index.html?url=dashboard";

        String host = device.host;
        if (device.dutUtilProtocol == 0 && !PredefineDomainParser.getInstance(getContext()).isDomainAllowed(host))
            host = PredefineDomainParser.defaultDomain;
        String hostWithPort = BaseWebview.buildHostWithPort(host, device.dutUtilProtocol, device.port);
        String url = "http://" + hostWithPort + "/" + path;
        if (device.dutUtilProtocol == 1)
            url = "https://" + hostWithPort + "/" + path;

        String lang = context.getString(R.string.current_language);
        if (lang.equalsIgnoreCase("VI")) {
            lang = "EN";
        } else if (lang.equalsIgnoreCase("PT")) {
            lang = "BR";
        }

        if (url.contains("index.html?url="))
            url = url + "&";
        else
            url = url + "?";
        url = url + "current_lang=" + lang;

        int mode = engine.pendingCount;
        if (mode == 1 || mode == 2) {
        }
        else if (mode == 3) {
            url = url + "&current_theme=white";
        }
        else if (mode == 4) {
            url = url + "&current_theme=dark";
        }

        String token = "asus_token=" + device.loginToken;

        android.util.Log.i("AiHome", "ASWebViewFragment url = " + url);
        CookieManager.setAcceptFileSchemeCookies(true);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.setCookie(host, token);
        cookieManager.flush();
        loadingProgress.setVisibility(View.VISIBLE);
        currentUrl = url;
        loadFailed = false;
        loadStartTime = System.currentTimeMillis();
        webView.loadUrl(currentUrl);
        Log.d("k8", "url : " + currentUrl);
        return true;
    }

    private void setTransparentBackground(){
        webView.setBackgroundColor(Color.TRANSPARENT);
    }

    private void configureWebView() {
        if (webView == null) return;

        WebSettings mWebSettings = webView.getSettings();
        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setDomStorageEnabled(true);
        webView.addJavascriptInterface(new AndroidJsBridge(), "appInterface");

        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);

        webView.setWebViewClient(webViewClient);

        String userAgent = device.userAgent;
        webView.getSettings().setUserAgentString(userAgent);
    }

    private void goBackOrPop() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            ((AppCompatActivity)context).getSupportFragmentManager().popBackStack();
        }
    }

    public String getTitle() {
        return getTitleForId(titleId);
    }

    public String getTitleForId(int id) {
        switch (id) {
            case 1013:
                return context.getString(R.string.webview_page_dashboard);
            default:
                break;
        }
        return "";
    }

    public void goBack() {
        android.util.Log.i("AiHome", "ASWebViewFragment goBack");
        goBackOrPop();
    }

    /** Loads the shown page again. */
    public void reload() {
        webView.reload();
    }

    public void registerEngineCallback() {
        engine.addCallback(engineCallback);
        ((Activity)context).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }
    public void unregisterEngineCallback() {
        engine.removeCallback(engineCallback);
        ((Activity)context).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    private AiHomeEngine.Callback engineCallback = new AiHomeEngine.Callback() {
        @Override
        public boolean updateUI(long l) {
            if (commit != null && commit.state >= 2) {
                commit.state = 3;
                if (commit.result == 1) {
                    boolean ret = loadWebView();
                    if (ret) {
                        commit = null;
                        return true;
                    }
                }

                if (device != AiHomeEngine.getInstance().currentDevice && retryCount == 0) {
                    retryCount += 1;
                    device.resetSession();
                    device.startCommit(3000);
                    commit = device.getTokenCommit();
                    return true;
                }

                loadingProgress.setVisibility(View.GONE);

                String message;
                if (device.connectionStatus.equalsIgnoreCase("Connected")) {
                    message = context.getString(R.string.webview_ssl_common);
                }
                else {
                    message = context.getString(R.string.webview_offline);
                    message = message.replace("%@", (getTitle()));
                    message = message + "\n\n";
                    message = message + context.getString(R.string.friendly_name);
                    message = message + ": ";
                    message = message + AiHomeEngine.getInstance().currentDevice.deviceName;
                    message = message + "\n\n";
                    message = message + context.getString(R.string.webview_confirm);
                }
                messageView.setText(message);
                messageView.setVisibility(View.VISIBLE);
                statusIcon.setVisibility(VISIBLE);
                android.util.Log.i("AiHome", "ASWebViewFragment mGetTokenInfoCommit Failed " + message);
                commit = null;
            }
            return true;
        }
    };

    public class AndroidJsBridge {
        @JavascriptInterface
        public void postMessage(String msg) {
            android.util.Log.d("AiHome","AndroidJsBridge postMessage:"+msg);
        }
    }
}
