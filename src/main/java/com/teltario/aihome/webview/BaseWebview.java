package com.teltario.aihome.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Environment;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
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
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.teltario.aihome.BaseActivity;
import com.teltario.aihome.PredefineDomainParser;
import com.teltario.aihome.R;
import com.teltario.aihome.RwdMappingTableGetter;
import com.teltario.aihome.util.IntentUtils;
import com.teltario.aihome.util.NavigationHelper;
import com.teltario.engine.ASCommit;
import com.teltario.engine.ASDevice;
import com.teltario.engine.ASLog;
import com.teltario.engine.AiHomeEngine;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class BaseWebview extends LinearLayout {

    public static int fileChooserRequestCode = 1007;
    protected Context context;
    private View rootView;

    public abstract String getTitle();
    public abstract void setupViews();
    public abstract WebView getWebview();

    protected int pageId = 0;
    private int retryCount = 0;
    private ValueCallback uploadCallback;
    private Fragment fragment;
    private String pageKey = "";
    private AiHomeEngine engine = null;
    protected WebView webView;
    protected ASDevice device = null;
    protected ASCommit commit = null;
    private String currentUrl = "";
    protected String extraQuery = "";
    private boolean loadFailed = false;
    private long loadStartTime = 0;
    private ProgressBar topProgressBar = null;
    private ProgressBar bottomProgressBar = null;
    protected ProgressDialog progressDialog = null;
    private TextView messageText = null;
    private ImageView errorImage;
    protected RwdMappingTableGetter mappingTableGetter;
    protected boolean ready = false;

    public BaseWebview(Context context) {
        super(context);
        this.context = context;
        engine = AiHomeEngine.getInstance();

        rootView = inflate(context, R.layout.activity_webview, this);

        LinearLayout layout = rootView.findViewById(R.id.frame_layout);
        webView = getWebview();
        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        linearLayoutParams.setMargins(0, 0, 0, 0);
        if (webView.getParent() != null) {
            ((LinearLayout) webView.getParent()).removeView(webView);
        }
        layout.addView(webView, linearLayoutParams);
    }

    private void navigateBack() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            FragmentManager fragmentManager = ((AppCompatActivity) context).getSupportFragmentManager();
            fragmentManager.popBackStack();
        }
    }

    private String getUrl() {
        String hostname = device.host;

        if (device.dutUtilProtocol == 0 && !PredefineDomainParser.getInstance(getContext()).isDomainAllowed(hostname)) {
            hostname = PredefineDomainParser.defaultDomain;
        }

        String pageUrl = getPageUrl();
        String hostWithPort = buildHostWithPort(hostname, device.dutUtilProtocol, device.port);

        String url = "http://" + hostWithPort + "/" + pageUrl;
        if (device.dutUtilProtocol == 1) {
            url = "https://" + hostWithPort + "/" + pageUrl;
        }

        String lang = context.getString(R.string.LOCALE_NAME);
        if (lang.equalsIgnoreCase("VI")) {
            lang = "EN";
        } else if (lang.equalsIgnoreCase("PT")) {
            lang = "BR";
        }

        url += url.contains("index.html?") ? "&" : "?";
        url += "current_lang=" + lang;

        int theme = engine.pendingCount;
        if (theme == 1) {
            url += "&current_theme=rt";
        } else if (theme == 2) {
            url += "&current_theme=rog";
        } else if (theme == 3) {
            url += "&current_theme=white";
        }

        if (pageId == 1012 && !extraQuery.isEmpty()) {
            url += "&" + extraQuery;
        }

        Log.d("AiHome", "url:" + url);
        return url;
    }

    protected static String buildHostWithPort(String hostname, int protocol, int port) {
        if ((protocol == 1 && port == 443) || (protocol == 0 && port == 80)) {
            return hostname;
        }
        return hostname + ":" + port;
    }

    private String saveBase64File(String base64Url) {
        String mime;
        File downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        File file = new File(downloadDir, new SimpleDateFormat("yyyyMMddhhmmss").format(new Date()) + "." + base64Url.substring(base64Url.indexOf("/") + 1, base64Url.indexOf(";")));
        try {
            if (!downloadDir.exists()) {
                downloadDir.mkdirs();
            }
            if (!file.exists()) {
                file.createNewFile();
            }
            byte[] data = Base64.decode(base64Url.substring(base64Url.indexOf(",") + 1), 0);
            OutputStream stream = new FileOutputStream(file);
            stream.write(data);
            stream.close();

            mime = extractMimeType(base64Url);
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setDataAndType(FileProvider.getUriForFile(getContext(), "com.teltario.aihome.provider", file), mime + "/*");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            PendingIntent contentIntent = PendingIntent.getActivity(getContext(), 0, intent, PendingIntent.FLAG_IMMUTABLE);
            Notification notification = new NotificationCompat.Builder(getContext(), "download_finish")
                    .setSmallIcon(R.drawable.adblock_adblocked)
                    .setColor(ContextCompat.getColor(getContext(), R.color.firewall_attention))
                    .setContentTitle(context.getString(R.string.download_finish))
                    .setContentText(file.getName())
                    .setContentIntent(contentIntent)
                    .setAutoCancel(true)
                    .build();
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel notificationChannel = new NotificationChannel("download_finish", "ASUS Router", NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(notificationChannel);
            notificationManager.notify(0, notification);
        } catch (IOException e) {
            e.printStackTrace();
            Log.d("AiHome", Log.getStackTraceString(e));
            Toast.makeText(getContext(), "Error", Toast.LENGTH_LONG).show();
        }
        return file.toString();
    }

    private String extractMimeType(String data) {
        Pattern typePattern = Pattern.compile("data:data:([\\w]*)/([\\w]*);base64,(.)*");
        String mime = "";
        Matcher matcher = typePattern.matcher(data);
        while (matcher.find()) {
            if (matcher.group(1) != null) {
                mime = matcher.group(1);
                break;
            }
        }
        return mime;
    }

    private static String extractHost(String url) {
        if (url == null) {
            return "";
        }
        String value = url.trim();
        int protocolIdx = value.indexOf("://");
        if (protocolIdx >= 0) {
            value = value.substring(protocolIdx + 3);
        }
        int slashIdx = value.indexOf('/');
        if (slashIdx >= 0) {
            value = value.substring(0, slashIdx);
        }
        int colonIdx = value.indexOf(':');
        if (colonIdx >= 0) {
            value = value.substring(0, colonIdx);
        }
        return value;
    }

    private boolean isDataUrl(String url) {
        Pattern typePattern = Pattern.compile("data:data:([\\w]*)/([\\w]*);base64,(.)*");
        Matcher matcher = typePattern.matcher(url);
        return matcher.matches();
    }

    private boolean loadWebView() {
        ASLog.d("AiHome", "ASWebViewFragment loadWebView");
        if (webView == null) {
            return false;
        }

        configureWebView();
        webView.clearCache(true);
        String url = getUrl();
        String hostname = device.host;
        String token = "asus_token=" + device.token;
        Log.i("AiHome", "ASWebViewFragment url = " + url);

        CookieManager.setAcceptFileSchemeCookies(true);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.setAcceptThirdPartyCookies(webView, true);
        cookieManager.setCookie(hostname, token);
        cookieManager.flush();

        topProgressBar.setVisibility(VISIBLE);
        currentUrl = url;
        loadFailed = false;
        loadStartTime = System.currentTimeMillis();
        webView.loadUrl(currentUrl);

        Log.d("k8", "url : " + currentUrl);
        return true;
    }

    // Answers an HTTP auth request for the device's own host with its stored credentials.
    protected static boolean applyDeviceCredentials(ASDevice device, HttpAuthHandler handler, String host) {
        if (device == null || handler == null || !device.httpAuthEnabled) {
            return false;
        }

        String deviceHost = extractHost(device.host);
        if (host == null || deviceHost.isEmpty() || !host.equalsIgnoreCase(deviceHost)) {
            return false;
        }

        String username = device.username;
        String password = device.getPassword();
        if (username.isEmpty() || password.isEmpty()) {
            return false;
        }

        handler.proceed(username, password);
        return true;
    }

    public void clearUploadCallback() {
        uploadCallback = null;
    }

    public void initialize(Fragment fragment, int page_id, String page_key, String uuid) {
        pageId = page_id;
        pageKey = page_key;
        this.fragment = fragment;

        if (!uuid.isEmpty()) {
            for (ASDevice item : engine.currentDevice.nodeList) {
                if (item.macAddress.equalsIgnoreCase(uuid)) {
                    device = item;
                    break;
                }
            }
        }
        if (device == null) {
            device = engine.currentDevice;
        }
        initViews();
        commit = device.getTokenCommit();
    }

    @SuppressLint("SetJavaScriptEnabled")
    protected void configureWebView() {
        if (webView == null) {
            return;
        }
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(chromeClient);
        webView.setDownloadListener(downloadListener);
        settings.setUserAgentString(device.userAgent);
        settings.setSupportMultipleWindows(true);
    }

    DownloadListener downloadListener = new DownloadListener() {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            if (isDataUrl(url)) {
                new AlertDialog.Builder(getContext()).setTitle(R.string.download_file).setMessage(R.string.download_confirm).setNegativeButton(android.R.string.cancel, null).setPositiveButton(R.string.confirm,
                        (dialog, which) -> confirmDownload(url, dialog, which)).create().show();
            } else {
                DownloadManager.Request downloadRequest = new DownloadManager.Request(Uri.parse(url));
                downloadRequest.allowScanningByMediaScanner();
                downloadRequest.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                downloadRequest.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, URLUtil.guessFileName(url, contentDisposition, mimetype));
                DownloadManager
                        downloadManager = (DownloadManager) getContext().getSystemService(Context.DOWNLOAD_SERVICE);
                downloadManager.enqueue(downloadRequest);
                Toast.makeText(getContext(), context.getString(R.string.download_started), Toast.LENGTH_LONG).show();
            }
        }

        private void confirmDownload(String url, DialogInterface dialog, int which) {
            saveBase64File(url);
        }
    };

    protected boolean shouldInterceptUrl(String url) {
        return false;
    }

    WebViewClient webViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.contains("jiasu.qq.com")) {
                IntentUtils.openInBrowser(context, url);
                return true;
            }
            return false;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest url) {
            String urlString = url.getUrl().toString();
            if (shouldInterceptUrl(urlString)) {
                return true;
            }
            if (urlString.contains("SDN/mlo.html")) {
                if (context instanceof FragmentActivity) {
                    NavigationHelper.openWirelessOrAdvancedPage((FragmentActivity) context, AiHomeEngine.getInstance().currentDevice);
                    return true;
                }
            } else if (urlString.contains("VPN/vpns.html")) {
                if (context instanceof FragmentActivity) {
                    NavigationHelper.openVpnServerPage((FragmentActivity) context, AiHomeEngine.getInstance().currentDevice);
                    return true;
                }
            } else if (urlString.contains("VPN/vpnc.html")) {
                if (context instanceof FragmentActivity) {
                    NavigationHelper.openVpnClientPage((FragmentActivity) context, AiHomeEngine.getInstance().currentDevice);
                    return true;
                }
            }
            IntentUtils.openInBrowser(context, urlString);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            long loadEndTime = System.currentTimeMillis();
            Log.i("AiHome", "ASWebViewFragment onPageFinished spent " + (loadEndTime - loadStartTime) + "ms");
            boolean ready = BaseWebview.this.ready;
            try {
                topProgressBar.setVisibility(GONE);
                bottomProgressBar.setVisibility(GONE);

                if (loadFailed) {
                    String text = context.getString(R.string.connection_failed);
                    messageText.setText(text);
                    messageText.setVisibility(VISIBLE);
                    errorImage.setVisibility(VISIBLE);
                    Log.i("AiHome", "ASWebViewFragment onPageFinished Connection Failed");
                    webView.setVisibility(View.INVISIBLE);
                }
            } catch (Exception ex) {
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            topProgressBar.setVisibility(GONE);
            bottomProgressBar.setVisibility(VISIBLE);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            Log.i("AiHome", "ASWebViewFragment onReceivedError");
            Log.i("AiHome", "ASWebViewFragment onReceivedError request " + request.getUrl().toString());
            Log.i("AiHome", "ASWebViewFragment onReceivedError error " + error.getErrorCode());
            Log.i("AiHome", "ASWebViewFragment onReceivedError error " + error.getDescription());
            if (request.getUrl().toString().equalsIgnoreCase(currentUrl)) {
                loadFailed = true;
                Log.i("AiHome", "ASWebViewFragment onReceivedError catch error");
            } else {
                Log.i("AiHome", "ASWebViewFragment onReceivedError skip error");
            }
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            Log.i("AiHome", "ASWebViewFragment onReceivedSslError");
            Log.i("AiHome", "ASWebViewFragment onReceivedSslError request " + error.getUrl().toString());

            if (error.getUrl().equalsIgnoreCase(currentUrl)) {
                if (device.connectionStatus.equalsIgnoreCase("Connected")) {
                    Log.i("AiHome", "ASWebViewFragment onReceivedSslError OK");
                    handler.proceed();
                } else {
                    topProgressBar.setVisibility(GONE);
                    String text = context.getString(R.string.no_connection);
                    messageText.setText(text);
                    messageText.setVisibility(VISIBLE);
                    errorImage.setVisibility(VISIBLE);
                    Log.i("AiHome", "ASWebViewFragment onReceivedSslError No Connection");
                    handler.cancel();
                }
            } else {
                topProgressBar.setVisibility(GONE);
                String text = context.getString(R.string.connection_failed);
                messageText.setText(text);
                messageText.setVisibility(VISIBLE);
                errorImage.setVisibility(VISIBLE);
                Log.i("AiHome", "ASWebViewFragment onReceivedSslError Connection Failed");
                handler.cancel();
            }
        }

        @Override
        public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
            if (applyDeviceCredentials(device, handler, host)) {
                return;
            }
            super.onReceivedHttpAuthRequest(view, handler, host, realm);
        }
    };

    WebChromeClient chromeClient = new WebChromeClient() {
        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            WebView newWebView = new WebView(getContext());
            newWebView.getSettings().setJavaScriptEnabled(true);
            newWebView.getSettings().setSupportMultipleWindows(true);
            view.addView(newWebView);
            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            transport.setWebView(newWebView);
            resultMsg.sendToTarget();
            newWebView.setDownloadListener(downloadListener);
            newWebView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    IntentUtils.openInBrowser(context, url);
                    return true;
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    IntentUtils.openInBrowser(context, request.getUrl().toString());
                    return true;
                }
            });
            return true;
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
            uploadCallback = filePathCallback;
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("*/*");
            fragment.startActivityForResult(Intent.createChooser(intent, "File Chooser"), fileChooserRequestCode);
            return true;
        }
    };

    abstract String getPageUrl();

    public ValueCallback<Uri[]> getUploadCallback() {
        return uploadCallback;
    }

    public void goBack() {
        Log.i("AiHome", "ASWebViewFragment goBack");
        navigateBack();
    }

    protected void initViews() {
        topProgressBar = rootView.findViewById(R.id.first_progress_bar);
        bottomProgressBar = rootView.findViewById(R.id.second_progress_bar);

        messageText = rootView.findViewById(R.id.message);
        messageText.setText("");
        messageText.setVisibility(GONE);

        errorImage = rootView.findViewById(R.id.image_no_internet_connection);
        errorImage.setVisibility(INVISIBLE);

        setupViews();

        try {
            ((BaseActivity) getContext()).updateLanguage();
        } catch (Exception ex) {
        }

        mappingTableGetter = RwdMappingTableGetter.getInstance();
    }

    // When the token commit finishes, loads the page; for a device other than the current one
    // the token request is retried once before an error message is shown.
    private AiHomeEngine.Callback engineCallback = new AiHomeEngine.Callback() {
        @Override
        public boolean updateUI(long flag) {
            if (commit != null && commit.state >= 2) {
                commit.state = 3;
                if (commit.result == 1 && loadWebView()) {
                    commit = null;
                    return true;
                }
                if (device != AiHomeEngine.getInstance().currentDevice && retryCount == 0) {
                    ++retryCount;
                    device.resetSession();
                    device.setCommitDelay(3000L);
                    commit = device.getTokenCommit();
                    return true;
                }
                topProgressBar.setVisibility(GONE);

                String text;
                if (device.connectionStatus.equalsIgnoreCase("Connected")) {
                    text = context.getString(R.string.webview_session_expired);
                } else {
                    text = context.getString(R.string.webview_network_failed).replace("%@", getTitle()) + "\n\n"
                            + context.getString(R.string.product_name) + ": " + AiHomeEngine.getInstance().currentDevice.modelName + "\n\n"
                            + context.getString(R.string.please_try_later);
                }
                messageText.setText(text);
                messageText.setVisibility(VISIBLE);
                errorImage.setVisibility(VISIBLE);
                Log.i("AiHome", "ASWebViewFragment mGetTokenInfoCommit Failed " + text);
                commit = null;
            }
            return true;
        }
    };

    public void registerCallback() {
        engine.addCallback(engineCallback);
        ((Activity) context).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    public void unregisterCallback() {
        engine.removeCallback(engineCallback);
        ((Activity) context).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    protected void showProgressDialog() {
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage(getContext().getString(R.string.please_wait));
        progressDialog.setCancelable(false);
        progressDialog.show();
    }
}
