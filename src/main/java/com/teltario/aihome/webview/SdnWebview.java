/*
 * Hosts the SDN web page in a transparent WebView and links it to the app through a JavaScript
 * bridge named appInterface. Page messages arrive as JSON: a ready signal is answered with the
 * supported actions, a service request is confirmed by the user and then committed to the current
 * device, and a QR code request is saved as an image and shared. The engine callback watches the
 * shared engineCommit. When its state reaches 2, it closes the waiting dialogs and shows a success
 * alert whose OK button returns to the SDN list or controller.
 */
package com.teltario.aihome.webview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.util.Base64;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.teltario.aihome.R;
import com.teltario.aihome.RwdMappingTableGetter;
import com.teltario.aihome.dialog.ApplySDNGameNetworkDialog;
import com.teltario.aihome.sdn.SdnController;
import com.teltario.aihome.sdn.SdnView;
import com.teltario.engine.ASCommit;
import com.teltario.engine.AiHomeEngine;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class SdnWebview extends BaseWebview {

    public static int MODE_SDN_ROUTER = 0;
    public static int MODE_SDN_CLIENT = 1;
    public static int MODE_SDN_GAME = 2;
    /**
     * Static, so one value is shared by all instances. showSdnController reads it; for
     * MODE_SDN_GAME, that fallback shows nothing.
     */
    public static int sdnMode = MODE_SDN_ROUTER;

    private ApplySDNGameNetworkDialog gameNetworkDialog;
    /**
     * Set when the user confirms in showGameNetworkConfirm, then checked by handleUpdate on each
     * engine callback.
     */
    private ASCommit engineCommit;

    public SdnWebview(Context context) {
        super(context);
    }

    @Override
    public void setupViews(){
        webView.setBackgroundColor(Color.TRANSPARENT);
    }

    public class AndroidJsBridge {
        @JavascriptInterface
        public void postMessage(String msg) {
            android.util.Log.d("AiHome","AndroidJsBridge postMessage");
            handleMessage(msg);
        }


        private void showGameNetworkConfirm(final String model, final String rc_service){

            ((Activity)context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlertDialog.Builder build = new AlertDialog.Builder(context);
                    build.setTitle(R.string.sdn_title);
                    build.setMessage(R.string.confirm_config_sdn_for_game_network);

                    build.setPositiveButton(R.string.aihome_dialog_confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                            // A gaming request gets the animated dialog and any other gets the
                            // plain progress dialog; handleUpdate dismisses whichever was shown.
                            if(context instanceof FragmentActivity && extraQuery.contains(SdnView.gaming)) {
                                gameNetworkDialog = new ApplySDNGameNetworkDialog();
                                gameNetworkDialog.show(((FragmentActivity) context).getSupportFragmentManager(), "LottieDialog");
                            }else{
                                showProgressDialog();
                            }

                            AiHomeEngine.getInstance().currentDevice.setServiceSettings(model, rc_service);
                            AiHomeEngine.getInstance().currentDevice.setRestartFlag(true);
                            // The listener is cleared; completion is then seen only through the
                            // engineCommit state read in handleUpdate.
                            AiHomeEngine.getInstance().currentDevice.setCommitListener(null);
                            engineCommit = AiHomeEngine.getInstance().currentDevice.startCommit(4000);
                        }
                    });

                    build.setNegativeButton(R.string.aihome_dialog_cancel, null);
                    build.show();
                }
            });
        }

        /**
         * For example, {"action_mode":1,"rc_service":"abc","x":2} has no custom_usericon, so it
         * proceeds, and after the two removals the model passed on is {"x":2}. An empty rc_service
         * or a non-empty custom_usericon drops the message, and malformed JSON is only logged.
         */
        private void handleMessage(String msg) {
            Log.d("CCC", "handleMsg");
            try {
                JSONObject jsonObj = new JSONObject(msg);

                if (jsonObj.has("web_ready")) {
                    sendSupportedActions();
                }else if(jsonObj.has("action_mode")) {
                    String rc_service = jsonObj.optString("rc_service");
                    if (rc_service.length() == 0){
                        Log.d("CCC", "handleMsg skip");
                        return;
                    }

                    String model = jsonObj.optString("custom_usericon");
                    if(model.length() > 0){
                        Log.d("CCC", "handleMsg skip");
                        return;
                    }
                    jsonObj.remove("action_mode");
                    jsonObj.remove("rc_service");
                    Log.d("CCC", "service:" + rc_service);
                    Log.d("CCC", "jsonObj length:" + jsonObj.length());

                    showGameNetworkConfirm(jsonObj.toString(), rc_service);
                }else if(jsonObj.has("app_action") && jsonObj.optString("app_action","").equals("download_qrcode")){
                      shareWifiQrCode(jsonObj);
                }
            } catch (Exception ex) {
                Log.d("CCC", "handleMsg exception");
            }
        }

        private void shareWifiQrCode(JSONObject data) {
            String content = data.optString("qrcode_text", "");
            String base64Data = data.optString("qrcode_image", "");
            String wifiText = "";

            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Share Wi-Fi");

            // Group 1 is the SSID, group 2 the word-character type and group 3 the password;
            // "WIFI:S:Home;T:WPA;P:pw;;" gives Home and pw. If nothing matches, the shared text
            // stays empty.
            Pattern p = Pattern.compile("WIFI:S:(.*);T:([\\w]*);P:(.*);;");
            Matcher m = p.matcher(content);
            if(m.find()){
                String ssid = m.group(1);
                String password = m.group(3);
                wifiText = context.getString(R.string.msg_ssid) + ":" + ssid + context.getString(R.string.msg_wifi_key) + ":" + password;
            }

            shareIntent.putExtra(Intent.EXTRA_TEXT, wifiText);
            // The image is written before the chooser starts, so EXTRA_STREAM points at the file
            // just saved.
            Uri data_uri = saveQrCodeImage(base64Data);
            shareIntent.putExtra(Intent.EXTRA_STREAM, data_uri);
            context.startActivity(Intent.createChooser(shareIntent, context.getString(R.string.msg_share_wifi)));
        }

        private Uri saveQrCodeImage(String base64Data){
            String appPath = AiHomeEngine.getInstance().filesDirPath;
            File path = new File(appPath);
            if(!path.exists()) {
                path.mkdirs();
            }
            // The fixed name means each share overwrites the previous QR image.
            String fileName =  "qrcode.png";
            File file = new File(appPath, fileName);

            try {
                // Drops a data-URI prefix up to the first comma; with no comma, indexOf gives -1,
                // so decoding starts at index 0 and uses the whole string.
                byte[] bytes = Base64.decode(base64Data.substring(base64Data.indexOf(",")+1), Base64.DEFAULT);
                OutputStream stream = new FileOutputStream(file);
                stream.write(bytes);
                stream.close();
            } catch (IOException execute) {
                execute.printStackTrace();
                Log.d("AiHome", Log.getStackTraceString(execute));
                Toast.makeText(getContext(), "Error", Toast.LENGTH_LONG).show();
            }

            // The authority must match a FileProvider declared in the manifest. The URI is
            // returned even when the write above failed.
            return FileProvider.getUriForFile(getContext(),
                    "com.teltario.aihome.provider",
                    file);
        }

        private void sendSupportedActions(){
            ((Activity)context).runOnUiThread(() -> {
                // The Java escapes produce backslash-quoted JSON inside a double-quoted JavaScript
                // string, so webInterface receives it as JSON text. The second call advertises the
                // app_action values this bridge handles.
                String data = "{ \\\"dataHandler\\\": \\\"1\\\" }";
                webView.evaluateJavascript("javascript:webInterface(\"" + data + "\")",(value) ->{
                    Log.d("CCC", "AndroidJsBridge evaluateJavascript msg:" + value);
                });

                data = "{ \\\"app_action_support\\\":[\\\"dataHandler\\\", \\\"download_qrcode\\\"] }";
                webView.evaluateJavascript("javascript:webInterface(\"" + data + "\")",(value) ->{
                    Log.d("CCC", "AndroidJsBridge evaluateJavascript msg:" + value);
                });
            });

        }

    }

    @Override
    public void configureWebView() {
        super.configureWebView();
        // The page reaches the bridge under the global name appInterface and calls
        // appInterface.postMessage.
        webView.addJavascriptInterface(new AndroidJsBridge(), "appInterface");
    }

    @Override
    protected  boolean shouldInterceptUrl(String url){
        // Blob URLs are logged and reported as intercepted; every other URL, and null, gives
        // false.
        if (url != null && url.startsWith("blob:")) {
            Log.d("AiHome", "SdnWebview block blob url: " + url);
            return true;
        }
        return  false;
    }

    /**
     * Walks the back stack from the top, popping one entry per step. It stops just after popping
     * the first entry named SdnListFragment and opens the controller with false. If no entry has
     * that name, every entry is popped and sdnMode chooses the controller flag.
     */
    private void showSdnController(){
        FragmentManager fragmentManager = ((AppCompatActivity)context).getSupportFragmentManager();
        for(int index = (fragmentManager.getBackStackEntryCount() - 1); index >= 0; index--){
            String title = fragmentManager.getBackStackEntryAt(index).getName();
            ((AppCompatActivity)context).getSupportFragmentManager().popBackStack();

            if(title != null && title.equals("SdnListFragment")) {
                new SdnController(context, false).showFragment();
                return;
            }

        }

        if(SdnWebview.sdnMode == SdnWebview.MODE_SDN_ROUTER)
            new SdnController(context, true).showFragment();
        else if(SdnWebview.sdnMode == SdnWebview.MODE_SDN_CLIENT)
            new SdnController(context, false).showFragment();
    }

    private void onPositiveClick(DialogInterface dialogInterface, int i){
        showSdnController();
    }

    private boolean handleUpdate(long l) {
        // Moving state from 2 to 3 makes the success alert appear only once per commit, even
        // though the callback keeps firing.
        if (engineCommit != null && engineCommit.state == 2){
            engineCommit.state = 3;
            if(progressDialog != null)
                progressDialog.dismiss();

            // Cleared after dismissal so a later commit without the game dialog does not dismiss
            // it again.
            if(gameNetworkDialog != null){
                gameNetworkDialog.dismiss();
                gameNetworkDialog = null;
            }

            AlertDialog.Builder build = new AlertDialog.Builder(context);
            build.setTitle(R.string.sdn_title);
            build.setMessage(context.getString(R.string.msg_sdn_success) + "\n" + context.getString(R.string.sdn_change_setting_des));

            // OK leads to showSdnController, which rebuilds the SDN navigation.
            build.setPositiveButton(R.string.ok, this::onPositiveClick);
            build.show();
        }

        // Always returns true, whether or not the commit had finished.
        return true;
    }

    @Override
    public String getPageUrl(){
        String url = mappingTableGetter.getPath(RwdMappingTableGetter.sdn);
        // An empty result from the mapping table falls back to the bundled relative page path.
        if(url.isEmpty()){
            url = "SDN/sdn.html";
        }

        return url;
    }

    @Override
    public String getTitle(){
        // The title depends on the current device, through SdnView.
        int id = SdnView.getTitleResId(device);
        return context.getString(id);
    }

    @Override
    public WebView getWebview(){
        // A new WebView is created on each call, using the view's own context.
        return new WebView(getContext());
    }

    public void setUrlProperties(String properties){
        // Stored in extraQuery, which the confirm handler checks for SdnView.gaming to pick the
        // dialog type.
        extraQuery = properties;
    }

    @Override
    public void registerCallback(){
        super.registerCallback();
        // Added after the base callbacks and removed in unregisterCallback, so handleUpdate runs
        // only while registered.
        AiHomeEngine.getInstance().addCallback(engineCallback2);
    }

    @Override
    public void unregisterCallback(){
        super.unregisterCallback();
        AiHomeEngine.getInstance().removeCallback(engineCallback2);
    }

    /**
     * Holds a single method reference, so the same object is passed to addCallback and
     * removeCallback.
     */
    private AiHomeEngine.Callback engineCallback2 = this::handleUpdate;
}
