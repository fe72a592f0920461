package com.teltario.aihome.aiadvisor;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;

import com.teltario.aihome.device.led.LedUtil;
import com.teltario.aihome.device.led.LedViewModel;
import com.teltario.aihome.dialog.FeedbackEULADialog;
import com.teltario.aihome.dialog.QRCodeDialog;
import com.teltario.aihome.family.FuncRouterTime;
import com.teltario.aihome.feature.FeatureCPUFragment;
import com.teltario.aihome.feature.FeatureFWUpdateGroupFragment;
import com.teltario.aihome.feature.FeatureParentalControlFragment;
import com.teltario.aihome.feature.FeatureWirelessFragment;
import com.teltario.aihome.sdn.SdnView;
import com.teltario.aihome.settings.FeedbackFragment;
import com.teltario.aihome.settings.OperationModeFragment;
import com.teltario.aihome.settings.VpnFragment;
import com.teltario.aihome.settings.WanFragment;
import com.teltario.aihome.util.AppUtil;
import com.teltario.aihome.util.NetUtil;
import com.teltario.aihome.viewmodel.QoEViewModel;
import com.teltario.engine.ASDevice;
import com.teltario.engine.ASRouterWireless;
import com.teltario.engine.AiHomeEngine;

/**
 * Maps assistant codes to app behaviour through four switches on the same code strings: reply
 * text, action, async query and visibility. A new code usually needs entries in each of them.
 */
public class FunctionCallHandler {
    private Context context;
    private LifecycleOwner lifecycleOwner;
    private RouterAssistantViewModel viewModel;
    private Runnable onDone;
    private ASDevice device;

    public FunctionCallHandler(Context context, LifecycleOwner lifecycleOwner, Runnable onDone) {
        this.context = context;
        this.lifecycleOwner = lifecycleOwner;
        this.onDone = onDone;
        // The device is captured once here. Some helpers read the engine's currentDevice afresh
        // instead, so both can differ if the engine switches devices.
        this.device = AiHomeEngine.getInstance().currentDevice;

        // The helpers below do not use this instance; each one obtains a provider-scoped view
        // model from lifecycleOwner.
        viewModel = new RouterAssistantViewModel();
        viewModel.referenceASDevice(AiHomeEngine.getInstance().currentDevice);
    }

    /**
     * Appends the reply line for the message's code to result. result must be non-null, and "\n"
     * is added only when result already has text, e.g. "A" becomes "A\n" plus the line.
     */
    public void appendFunctionText(Message message) {
        if (!message.result.isEmpty()) {
            message.result = message.result.concat("\n");
        }

        // The code must be non-null, because a switch on a null String throws
        // NullPointerException. The separator above is added before the switch, so an unknown code
        // (including 10029) still leaves result ending in "\n".
        switch (message.getCode()) {
            case "10001":
                message.result = message.result.concat(context.getString(2132017543));
                break;
            case "10002":
                message.result = message.result.concat(context.getString(2132017544));
                break;
            case "10003":
                message.result = message.result.concat(context.getString(2132017545));
                break;
            case "10004":
                message.result = message.result.concat(context.getString(2132017546));
                break;
            case "10005":
                message.result = message.result.concat(context.getString(2132017547));
                break;
            case "10006":
                message.result = message.result.concat(context.getString(2132017548));
                break;
            case "10007":
                message.result = message.result.concat(context.getString(2132017549));
                break;
            case "10008":
                message.result = message.result.concat(context.getString(2132017550));
                break;
            case "10009":
                message.result = message.result.concat(context.getString(2132017551));
                break;
            case "10010":
                message.result = message.result.concat(context.getString(2132017552));
                break;
            case "10011":
                message.result = message.result.concat(context.getString(2132017553));
                break;
            case "10012":
                // Codes 10012, 10017, 10018, 10020 and 10028 append a live value from the cached
                // device directly after the string, with no separator.
                message.result = message.result.concat(context.getString(2132017554) + device.connectedDeviceCount);
                break;
            case "10013":
                message.result = message.result.concat(context.getString(2132017555));
                break;
            case "10014":
                message.result = message.result.concat(context.getString(2132017556));
                break;
            case "10015":
                message.result = message.result.concat(context.getString(2132017557));
                break;
            case "10016":
                message.result = message.result.concat(context.getString(2132017558));
                break;
            case "10017":
                message.result = message.result.concat(context.getString(2132017559) + NetUtil.getConnectionTypeName(context, device.connectionType));
                break;
            case "10018":
                message.result = message.result.concat (context.getString(2132017560) + device.deviceName);
                break;
            case "10019":
                message.result = message.result.concat(context.getString(2132017561));
                break;
            case "10020":
                message.result = message.result.concat(context.getString(2132017562) + device.macAddress);
                break;
            case "10021":
                message.result = message.result.concat(context.getString(2132017563));
                break;
            case "10022":
                message.result = message.result.concat(context.getString(2132017564));
                break;
            case "10023":
                message.result = message.result.concat(context.getString(2132017565));
                break;
            case "10024":
                message.result = message.result.concat(context.getString(2132017566));
                break;
            case "10025":
                message.result = message.result.concat(context.getString(2132017567));
                break;
            case "10026":
                message.result = message.result.concat(context.getString(2132017568));
                break;
            case "10027":
                message.result = message.result.concat(context.getString(2132017569));
                break;
            case "10028":
                message.result = message.result.concat(context.getString(2132017570) + device.firmwareVersion);
                break;
            case "10030":
                // enableFlag must be non-null. "1" selects the first string and any other value
                // selects the second.
                message.result = message.result.concat(device.enableFlag.equals("1") ? context.getString(2132017571) : context.getString(2132017572));
                break;
            case "10031":
                message.result = message.result.concat(context.getString(2132017573));
                break;
            case "10032":
                message.result = message.result.concat(context.getString(2132017574));
                break;
            case "10033":
                // Reads the engine's current device, not the device cached in the constructor.
                message.result = message.result.concat(context.getString(2132017575)+ AiHomeEngine.getInstance().currentDevice.meshInfo);
                break;
            default:
                break;
        }
    }

    /**
     * Returns true when the action completes later and onDone runs from an observer. Returns false
     * for immediate navigation, unknown codes and null or empty input; null or empty input also
     * skips logging.
     */
    public boolean handleFunctionCall(String code) {
        if(code == null || code.isEmpty()) return false;

        boolean isAsyncCall = false;
        Log.i("AiHome", "handleFunctionCall: " + code);
        switch (code) {
            case "10001":
            case "10002":
                openRouterWebPage();
                break;
            case "10003":
                queryRouterInfo();
                isAsyncCall = true;
                break;
            case "10004":
                // Paired codes switch one service on and off: 10004/10005 use 3, 10006/10007 use
                // 4, and 10031/10032 use 5.
                setQoe(true, 3);
                isAsyncCall = true;
                break;
            case "10005":
                setQoe(false, 3);
                isAsyncCall = true;
                break;
            case "10006":
                setQoe(true, 4);
                isAsyncCall = true;
                break;
            case "10007":
                setQoe(false, 4);
                isAsyncCall = true;
                break;
            case "10008":
                setLed(true);
                isAsyncCall = true;
                break;
            case "10009":
                setLed(false);
                isAsyncCall = true;
                break;
            case "10010":
            case "10011":
                // The fragment and dialog paths require context to be a FragmentActivity.
                AppUtil.showFragment((FragmentActivity) context, FeatureWirelessFragment.newInstance(1));
                break;
            case "10013":
                // 韌體更新
                FeatureFWUpdateGroupFragment fwFragment = FeatureFWUpdateGroupFragment.newInstance(1);
                AppUtil.showFragment((FragmentActivity) context,fwFragment);
                break;
            case "10014":
            case "10015":
                AppUtil.showFragment((FragmentActivity) context, FeatureParentalControlFragment.newInstance(1));
                break;
            case "10016":
                // CPU
                AppUtil.showFragment((FragmentActivity) context, FeatureCPUFragment.newInstance(1));
                break;
            case "10021":
                // Ensure EULA is accepted before opening Feedback page
                FeedbackEULADialog dialog = FeedbackEULADialog.newInstance();
                AppUtil.showDialogOnce((FragmentActivity) context, dialog);
                // The feedback page is opened only from the dialog's callback, never directly by
                // this code.
                dialog.setCallback(() -> {
                    openFeedback();
                });
                break;
            case "10023":
                showQrCode();
                break;
            case "10024":
                AppUtil.showFragment((FragmentActivity) context, FeatureWirelessFragment.newInstance(1));
                break;
            case "10025":
                AppUtil.showFragment((FragmentActivity) context, VpnFragment.newInstance());
                break;
            case "10026":
                AppUtil.showFragment((FragmentActivity) context, OperationModeFragment.newInstance());
                break;
            case "10027":
                AppUtil.showFragment((FragmentActivity) context, WanFragment.newInstance());
                break;
            case "10031":
                setQoe(true, 5);
                isAsyncCall = true;
                break;
            case "10032":
                setQoe(false, 5);
                isAsyncCall = true;
                break;
            default:
                isAsyncCall = false;
                break;
        }
        return isAsyncCall;
    }

    /**
     * Only 10022 and 10019 fill result through a query and return true. Every other code returns
     * false. message.code must be non-null.
     */
    public boolean dispatchAsync(Message message) {
        switch (message.code) {
            case "10022":
                queryRouterStatus(message);
                return true;
            case "10019":
                queryWirelessStatus(message);
                return true;
            default:
                return false;
        }
    }

    /**
     * Codes that trigger an action are hidden. Codes whose reply carries device data stay visible,
     * and so does any unknown code.
     */
    public void applyMessageFlags(Message message) {
        switch (message.getCode()) {
            case "10001":
            case "10002":
            case "10003":
            case "10004":
            case "10005":
            case "10006":
            case "10007":
            case "10008":
            case "10009":
            case "10010":
            case "10011":
            case "10013":
            case "10014":
            case "10015":
            case "10016":
            case "10021":
            case "10023":
            case "10024":
            case "10025":
            case "10026":
            case "10027":
            case "10031":
            case "10032":
                message.hidden = true;
                break;
            case "10012":
            case "10017":
            case "10018":
            case "10019":
            case "10020":
            case "10022":
            case "10028":
            case "10029":
            case "10030":
            case "10033":
                message.hidden = false;
                break;
            default:
                message.hidden = false;
                break;
        }
    }

    // --- Private helper methods ---

    private void queryRouterStatus(Message message) {
        // lifecycleOwner must also be a ViewModelStoreOwner. The provider returns the same view
        // model for the same owner, so repeated calls share one LiveData. Each call adds another
        // observer that stays attached until the owner is destroyed, and LiveData delivers its
        // latest stored value to a new observer immediately.
        RouterAssistantViewModel viewModel = new ViewModelProvider((ViewModelStoreOwner) lifecycleOwner).get(RouterAssistantViewModel.class);
        viewModel.referenceASDevice(device);
        viewModel.fetchUpTime();
        viewModel.fetchSystemStatus();
        viewModel.getStatusLiveData().observe(
                lifecycleOwner,
                result -> appendDeviceInfo(message, result)
        );
    }

    private void queryWirelessStatus(Message message) {
        RouterAssistantViewModel viewModel = new ViewModelProvider((ViewModelStoreOwner) lifecycleOwner).get(RouterAssistantViewModel.class);
        viewModel.referenceASDevice(device);
        viewModel.fetchUpTime();
        viewModel.getStatusLiveData().observe(
                lifecycleOwner,
                result -> appendRouterTime(message, result)
        );
    }

    /**
     * The Boolean result is not read. The text is built from the cached device, e.g. "<name
     * title>:<name>\n". The connected-device and router-time titles are joined to their values
     * without ":".
     */
    private void appendDeviceInfo(Message message, Boolean result) {
        String localTimeString = "";
        try {
            // context must be an AppCompatActivity. If reading the time fails, the error is logged
            // and the time part stays empty.
            FuncRouterTime funcTime = new FuncRouterTime((AppCompatActivity) context);
            localTimeString = funcTime.getAdjustedTime();
        } catch (Exception e) {
            Log.e("AiHome", "Failed to get system time", e);
        }
        String name_title = this.context.getString(2132020705);
        String name = this.device.deviceName;
        String connectionType_title = this.context.getString(2132021075);
        String connectionType = NetUtil.getConnectionTypeName(this.context,this.device.connectionType);
        String macAddress_title = this.context.getString(2132020680);
        String macAddress = this.device.macAddress;
        String connectedDevices_title = this.context.getString(2132017554);
        int connectedDevices = this.device.connectedDeviceCount;
        String routerTime_title = this.context.getString(2132017561);
        String totalInfo = name_title+":"+name+"\n"
                +connectionType_title+":"+connectionType+"\n"
                +macAddress_title+":"+macAddress+"\n"
                +connectedDevices_title+connectedDevices+"\n"
                +routerTime_title+localTimeString;
        // Appended directly, without a separator, to whatever result already holds.
        message.result = message.result + totalInfo;
        onDone.run();
    }

    /**
     * Failures while reading the time are swallowed, and onDone still runs, so the caller is
     * always released.
     */
    private void appendRouterTime(Message message, Boolean result) {
        FuncRouterTime funcRouterTime = new FuncRouterTime((AppCompatActivity) context);

        try{
            String localTimeString = funcRouterTime.getAdjustedTime();
            message.result = message.result + localTimeString;
        }catch (Exception e){

        }

        onDone.run();
    }

    private void openFeedback() {
        FeedbackFragment feedbackFragment = FeedbackFragment.newInstance();
        AppUtil.showFragment((FragmentActivity) context, feedbackFragment);
    }

    private void onTaskDone(Boolean ignored) {
        onDone.run();
    }

    private void onLedDone(Integer ignored) {
        onDone.run();
    }

    private void onQoeDone(Boolean ignored) {
        onDone.run();
    }

    /**
     * Uses the first SDN wireless entry when SDN is supported, otherwise the first standard
     * wireless entry. Returns without showing a dialog when the chosen list is empty.
     */
    private void showQrCode() {
        ASDevice asDevice = AiHomeEngine.getInstance().currentDevice;
        String SSID = "";
        String Pass = "";
        if (SdnView.isSdnSupported(asDevice)) {
            if(SdnView.getDeviceList(asDevice).isEmpty())return;
            SSID = ((ASRouterWireless) SdnView.getDeviceList(asDevice).get(0)).ssid;
            Pass = ((ASRouterWireless) SdnView.getDeviceList(asDevice).get(0)).wpaPsk;
        } else {
            if(asDevice.wirelessList.isEmpty())return;
            SSID = ((ASRouterWireless) asDevice.wirelessList.get(0)).ssid;
            Pass = ((ASRouterWireless) asDevice.wirelessList.get(0)).wpaPsk;
        }
        QRCodeDialog qrCodeDialog = QRCodeDialog.newInstance(1, SSID, Pass);
        AppUtil.showDialogOnce((FragmentActivity) context, qrCodeDialog);
    }

    private void openRouterWebPage() {
        ASDevice device = AiHomeEngine.getInstance().currentDevice;

        Intent i = new Intent(Intent.ACTION_VIEW);
        String protocol = "http".equals(device.protocol)
                ? "http"
                : "https";
        i.setData(Uri.parse(protocol + "://" + device.ipAddress + ":" + device.port));
        context.startActivity(i);
    }

    /**
     * Calls reboot() on the view model and runs onDone each time the status LiveData emits.
     */
    private void queryRouterInfo() {
        RouterAssistantViewModel viewModel = new ViewModelProvider((ViewModelStoreOwner) lifecycleOwner).get(RouterAssistantViewModel.class);
        viewModel.referenceASDevice(device);
        viewModel.reboot();
        viewModel.getStatusLiveData().observe(
                lifecycleOwner,
                result -> onTaskDone(result)
        );
    }

    private void setLed(boolean isOn) {
        LedViewModel viewModel = new ViewModelProvider((ViewModelStoreOwner) lifecycleOwner).get(LedViewModel.class);
        // The LED is applied to the engine's current device, while the link check below uses the
        // cached device.
        viewModel.applySystemLedAsync(AiHomeEngine.getInstance().currentDevice, isOn);

        // Turning the LED off also clears the linked flag when LedUtil.isLinked reports true for
        // the device against itself.
        if (!isOn && LedUtil.isLinked(device, device))
            device.setLedLinked(false);

        viewModel.getSystemLed().observe(
                lifecycleOwner,
                result -> onLedDone((Integer) result)
        );
    }

    private void setQoe(boolean status,  int service) {
        QoEViewModel qoEViewModel = new ViewModelProvider((ViewModelStoreOwner) lifecycleOwner).get(QoEViewModel.class);
        qoEViewModel.referenceASDevice(device);
        qoEViewModel.setQoeSetting(status,service);

        // The result value is ignored; the observer only releases the caller through onDone.
        qoEViewModel.getQoeSetResult().observe(
                lifecycleOwner,
                result -> onQoeDone(result)
        );
    }
}
