package com.teltario.aihome.device;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import com.airbnb.lottie.LottieAnimationView;
import com.teltario.aihome.ASRouterWirelessV2Frag;
import com.teltario.aihome.ASRouterWlSettingV2;
import com.teltario.aihome.ASWebViewFragment;
import com.teltario.aihome.DeviceLocationSetupFragment;
import com.teltario.aihome.DualWanModeCheck;
import com.teltario.aihome.MainActivity;
import com.teltario.aihome.OptViewModel;
import com.teltario.aihome.RouterBackhaulPriorityFragment;
import com.teltario.aihome.RouterLEDGuideFragment;
import com.teltario.aihome.RwdMappingTableGetter;
import com.teltario.aihome.SpotifySettingsFragment;
import com.teltario.aihome.amazon.AmazonAlexaAccountFragment;
import com.teltario.aihome.amazon.AmazonAlexaLanguageFragment;
import com.teltario.aihome.appBarStateChangeListener;
import com.teltario.aihome.device.led.LedDevice;
import com.teltario.aihome.device.led.LedDeviceFactory;
import com.teltario.aihome.device.led.LedUtil;
import com.teltario.aihome.device.led.LedViewModel;
import com.teltario.aihome.device.led.LyraVoiceDevice;
import com.teltario.aihome.device.led.NightModeCtrl;
import com.teltario.aihome.dialog.CommonProgressDialog2;
import com.teltario.aihome.dialog.LEDSettingsDialog;
import com.teltario.aihome.dialogBottomSheet.RouterIconDialog;
import com.teltario.aihome.feature.FeatureAdaptiveQoSFragment;
import com.teltario.aihome.feature.FeatureFWUpdateGroupFragment;
import com.teltario.aihome.feature.RebootResetUnlinkFeature;
import com.teltario.aihome.feature.SecurityInfectedDeviceFragment;
import com.teltario.aihome.scheduleTime.TimeIntervalUtil;
import com.teltario.aihome.sdn.SdnListFragment;
import com.teltario.aihome.sdn.SdnView;
import com.teltario.aihome.settings.QoEFragment;
import com.teltario.aihome.util.AccessibilityUtil;
import com.teltario.aihome.util.AppUtil;
import com.teltario.aihome.util.DialogManager;
import com.teltario.aihome.util.DialogQueueManager;
import com.teltario.aihome.util.ErrorHandleUtils;
import com.teltario.aihome.util.FeatureSupportUtils;
import com.teltario.aihome.util.LocationUtils;
import com.teltario.aihome.util.NetUtil;
import com.teltario.aihome.util.RSSIUtils;
import com.teltario.aihome.util.SystemBarsUtils;
import com.teltario.aihome.viewmodel.EnergySavingConflictViewModel;
import com.teltario.aihome.viewmodel.LedScheduleViewModel;
import com.teltario.aihome.viewmodel.ReViewModel;
import com.teltario.aihome.wizard.AiMeshFeature;
import com.teltario.engine.ASBackhaulPortItem;
import com.teltario.engine.ASClient;
import com.teltario.engine.ASCommit;
import com.teltario.engine.ASDevice;
import com.teltario.engine.ASLog;
import com.teltario.engine.ASProductDatabase;
import com.teltario.engine.ASRouterWireless;
import com.teltario.engine.ASStringTool;
import com.teltario.engine.AiHomeEngine;
import com.teltario.engine.JSONUtils;
import com.teltario.engine.TopologyUtil;
import com.teltario.engine.record.EnergySavingSchedTypeRecord;
import com.teltario.natnl.AppGlobalNatnlInstance;
import com.valvibex.aiwizard.Common.Utils;
import com.valvibex.aiwizardlibrary.R;
import com.google.android.material.appbar.AppBarLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RouterDetailAiMesh2Fragment extends Fragment {
    private boolean aiMeshSupported;
    private OptViewModel optViewModel;
    protected Toolbar toolbar;
    private EnergySavingConflictViewModel energySavingViewModel;
    private View requestControlView;
    private String localMac;
    private String locationName;
    private AiHomeEngine engine;
    private ASDevice currentDevice;
    private ASDevice detailDevice;

    /** The router or node this page shows. */
    public ASDevice getTargetDevice() {
        return detailDevice;
    }
    private int clientCount;
    private ASCommit removeNodeCommit;
    private ASCommit postRemoveCommit;
    private ASCommit portStatusCommit;
    private CommonProgressDialog2 progressDialog;
    private LottieAnimationView lottieView;
    private boolean isHiveDevice;
    private boolean hasLedGuide;
    private View nightModeRow;
    private TextView ledTitleText;
    private LedViewModel ledViewModel;
    private Switch ledSwitch;
    private LedDevice ledDevice;
    private Switch nightModeSwitch;
    private ASCommit ledSettingCommit;
    private LedDevice nightModeCtrl;
    private ASCommit infectedNoticeCommit;
    private LedViewModel.LedEffect ledEffect;
    private TextView connectionTypeText;
    private View rootView;
    private View blueCaveRow;
    private TextView locationText;
    private TextView blueCaveStatusText;
    private View auraRow;
    private MainActivity mainActivity;
    private RebootResetUnlinkFeature rebootResetUnlinkFeature;
    private TextView rebootNeededText;
    private Switch dtsSwitch;
    private boolean isDetailNodeHidden;
    private ViewGroup startSoundRow;
    private ASCommit reconnectCommit;
    private LinkedHashMap progressDialogs;
    private String deviceModel;
    private Switch startSoundSwitch;
    private ImageView appBarIcon;
    private ASCommit startSoundCommit;
    private boolean hasAdditionalNodes;
    private ViewGroup endSoundRow;
    private TextView backhaulPriorityText;
    private Switch endSoundSwitch;
    private TextView preferableApText;
    private ASCommit endSoundCommit;
    private boolean showInfectedNotice;
    private boolean optActive = false;
    private String ledWarningTemplate = "";
    private RelativeLayout alexaAccountRow = null;
    private RelativeLayout alexaLanguageRow = null;
    private RelativeLayout spotifyRow = null;
    private RelativeLayout dtsRow = null;
    private ASCommit clearBindingCommit = null;
    private ASCommit rebootCommit = null;
    private TextView congestedIcon = null;
    private PortDiagnosis portDiagnosis = null;
    private int infectedNoticeViewId = -1;
    private int errorHandleViewId = -1;
    private boolean requestControlSupported = false;
    private boolean ledScheduleMainControl = true;

    /**
     * Acts on the key-down event only, so one press closes the page once. Other keys fall through
     * to normal handling.
     */
    private View.OnKeyListener keyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                return closeFragment();
            }
            return false;
        }
    };

    /**
     * Registered in onResume and removed in onPause, so engine responses reach this page only
     * while it is resumed. Every call polls all tracked commits, whichever message arrived; some
     * are held in fields here and some in a device's commitMap.
     */
    private AiHomeEngine.Callback engineCallback = new AiHomeEngine.Callback() {
        // Commit rule used throughout: state 2 means the engine has finished, or 2 or more for the
        // two remove commits. Writing 3 marks the commit consumed so the next pass skips it.
        // result 1 is the only value treated as success.
        @Override
        public boolean updateUI(long message) {
            // Removing a node takes two commits. First the remove itself; on success the node,
            // client and topology lists are refreshed and a node status fetch is started. The
            // progress dialog stays up until that second commit finishes, which also closes this
            // page. On failure the dialog goes at once and the page stays open.
            if (removeNodeCommit != null && removeNodeCommit.state >= 2) {
                removeNodeCommit.state = 3;
                if (removeNodeCommit.result == 1) {
                    currentDevice.requestMeshNodeList();
                    currentDevice.requestClientList();
                    currentDevice.requestMeshNodeList();
                    postRemoveCommit = currentDevice.requestStatusUpdate();
                } else {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    Toast.makeText(mainActivity, "Remove node failed", Toast.LENGTH_SHORT).show();
                }
                removeNodeCommit = null;
            }
            // Checked after the remove block in the same pass, so a status commit that has already
            // finished is handled without waiting for another callback.
            if (postRemoveCommit != null && postRemoveCommit.state >= 2) {
                postRemoveCommit.state = 3;
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                closeFragment();
                postRemoveCommit = null;
            }
            if (rebootCommit != null && rebootCommit.state == 2) {
                rebootCommit.state = 3;
                if (rebootCommit.result == 1) {
                    Toast.makeText(mainActivity, 2132020696, Toast.LENGTH_LONG).show();
                    ASLog.d("AiHome", "Reboot success");
                } else {
                    Toast.makeText(mainActivity, 2132019819, Toast.LENGTH_LONG).show();
                    ASLog.d("AiHome", "Reboot fail");
                }
            }
            // The Amazon binding and language checks return false on failure, which skips every
            // check below them for this pass. Commits not yet reached stay at state 2 and are
            // handled on a later callback.
            ASCommit bindingCommit = (ASCommit) detailDevice.commitMap.get(ASDevice.Action.GetAmazonAccountBindingStatus);
            if (bindingCommit != null && bindingCommit.state == 2) {
                bindingCommit.state = 3;
                // initLyraUserFlow disabled these rows and dimmed them to 0.5 while the status was
                // pending. They are re-enabled whatever the result.
                alexaAccountRow.setEnabled(true);
                alexaAccountRow.setAlpha(1.0f);
                alexaLanguageRow.setEnabled(true);
                alexaLanguageRow.setAlpha(1.0f);
                if (bindingCommit.result != 1) {
                    Toast.makeText(mainActivity, getString(2132019819), Toast.LENGTH_SHORT).show();
                    return false;
                }
                // A bound account enables voice on the LED device and asks for the wake-voice
                // state. The sound rows are shown only where their switches exist, and
                // initAmazonRows creates those only for alexaVersion 2 or later.
                if (detailDevice.amazonAccountBound) {
                    if (ledDevice != null && ledDevice instanceof LyraVoiceDevice) {
                        ((LyraVoiceDevice) ledDevice).setVoiceMode(true);
                        ledViewModel.queryCentralLedAsync();
                    }
                    detailDevice.requestWakeVoiceState();
                    ledTitleText.setText("LED Night Mode");
                    if (endSoundSwitch != null) {
                        endSoundRow.setVisibility(View.VISIBLE);
                    }
                    if (startSoundSwitch != null) {
                        startSoundRow.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Without a bound account the language and sound rows are hidden, even for
                    // devices that never showed them.
                    alexaLanguageRow.setVisibility(View.GONE);
                    startSoundRow.setVisibility(View.GONE);
                    endSoundRow.setVisibility(View.GONE);
                }
            }
            ASCommit languageCommit = (ASCommit) detailDevice.commitMap.get(ASDevice.Action.GetAVSLanguageList);
            if (languageCommit != null && languageCommit.state == 2) {
                languageCommit.state = 3;
                if (languageCommit.result != 1) {
                    Toast.makeText(mainActivity, getString(2132019819), Toast.LENGTH_SHORT).show();
                    return false;
                }
                // Expected payload: {"successful":1,"locale":...,"name":[...],"value":[...]},
                // where name[i] labels value[i]. An empty payload, or a successful value other
                // than 1, leaves the row untouched.
                String languageData = detailDevice.avsLanguageData;
                try {
                    if (languageData.length() > 0) {
                        JSONObject object = JSONUtils.parseJson(languageData);
                        if ((object.has("successful") ? object.getInt("successful") : 0) == 1) {
                            String locale = object.has("locale") ? object.getString("locale") : "";
                            JSONArray names = object.has("name") ? object.getJSONArray("name") : null;
                            JSONArray values = object.has("value") ? object.getJSONArray("value") : null;
                            // A missing or empty locale is matched as en-US.
                            if (locale.equals("")) {
                                locale = "en-US";
                            }
                            if (alexaLanguageRow != null) {
                                TextView languageText = alexaLanguageRow.findViewById(2131364747);
                                // A missing value or name array throws here. A name array shorter
                                // than value throws once the loop reaches a missing index. The
                                // catch below swallows either case and the row is not made
                                // visible.
                                for (int i = 0; i < values.length(); i++) {
                                    String value = values.getString(i);
                                    String name = names.getString(i);
                                    if (value.equals(locale)) {
                                        // language names are delivered Base64 encoded
                                        byte[] decoded = Base64.decode(name, Base64.DEFAULT);
                                        languageText.setText(new String(decoded, "UTF-8"));
                                        break;
                                    }
                                }
                                // The row is shown even when no value matches the locale. Its text
                                // then stays as laid out.
                                alexaLanguageRow.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }
            // The reply is JSON with a string field dts, where "1" means on. The switch gets its
            // click listener and is enabled only after a good reply, so a failed or malformed read
            // leaves it disabled.
            ASCommit dtsCommit = (ASCommit) detailDevice.commitMap.get(ASDevice.Action.GetDTSMode);
            if (dtsCommit != null && dtsCommit.state == 2) {
                dtsCommit.state = 3;
                if (dtsCommit.result == 1 && dtsCommit.response != null) {
                    try {
                        String dts = new JSONObject(dtsCommit.response.toString()).getString("dts");
                        dtsSwitch.setChecked(dts.equals("1"));
                        dtsSwitch.setOnClickListener(clickListener);
                        dtsSwitch.setEnabled(true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // Success and failure both re-enable the switch. The switch keeps the state the user
            // chose, even after a failed write.
            ASCommit setDtsCommit = (ASCommit) detailDevice.commitMap.get(ASDevice.Action.SetDTSMode);
            if (setDtsCommit != null && setDtsCommit.state == 2) {
                setDtsCommit.state = 3;
                if (setDtsCommit.result == 1) {
                    Log.d("ASDevice", "Set DTS mode success");
                } else {
                    Toast.makeText(mainActivity, 2132019819, Toast.LENGTH_LONG).show();
                    Log.d("ASDevice", "Set DTS mode failed");
                }
                if (dtsSwitch != null) {
                    dtsSwitch.setEnabled(true);
                }
            }
            // The status text is rebuilt from detailDevice.blueCaveLedOnOff rather than from the
            // request, so it shows whatever the device object holds after the commit.
            ASCommit blueCaveCommit = (ASCommit) detailDevice.commitMap.get(ASDevice.Action.SetBlueCaveLedSetting);
            if (blueCaveCommit != null && blueCaveCommit.state == 2) {
                blueCaveCommit.state = 3;
                if (blueCaveCommit.result == 1) {
                    Log.d("ASDevice", "Set Blue Cave LED success");
                } else {
                    Toast.makeText(mainActivity, 2132019819, Toast.LENGTH_LONG).show();
                    Log.d("ASDevice", "Set Blue Cave  LED failed");
                }
                blueCaveStatusText.setText(detailDevice.blueCaveLedOnOff != 0 ? "ON" : "OFF");
                blueCaveRow.setEnabled(true);
                blueCaveRow.setAlpha(1.0f);
            }
            if (ledSettingCommit != null && ledSettingCommit.state == 2) {
                ledSettingCommit.state = 3;
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                ledSettingCommit = null;
            }
            // Read from currentDevice's commitMap even when a node is shown. Status, RSSI and
            // backhaul text are refreshed together only on success.
            ASCommit topologyCommit = (ASCommit) currentDevice.commitMap.get(ASDevice.Action.GetHiveTopologyData);
            if (topologyCommit != null && topologyCommit.state == 2) {
                topologyCommit.state = 3;
                if (topologyCommit.result == 1) {
                    refreshStatusText();
                    refreshRssi();
                    refreshBackhaulInfo();
                }
            }
            // Wake-voice states are compared case-insensitively against "1". Listeners are
            // attached only here, so the switches stay inert until the first reply.
            ASCommit wakeVoiceCommit = (ASCommit) detailDevice.commitMap.get(ASDevice.Action.GetWakeVoiceState);
            if (wakeVoiceCommit != null && wakeVoiceCommit.state == 2) {
                wakeVoiceCommit.state = 3;
                boolean startSoundOn = detailDevice.startSoundState.equalsIgnoreCase("1");
                boolean endSoundOn = detailDevice.endSoundState.equalsIgnoreCase("1");
                if (startSoundSwitch != null) {
                    startSoundSwitch.setChecked(startSoundOn);
                    startSoundSwitch.setOnClickListener(clickListener);
                    startSoundSwitch.setEnabled(true);
                }
                if (endSoundSwitch != null) {
                    endSoundSwitch.setChecked(endSoundOn);
                    endSoundSwitch.setOnClickListener(clickListener);
                    endSoundSwitch.setEnabled(true);
                }
            }
            if (startSoundCommit != null && startSoundCommit.state == 2) {
                startSoundCommit.state = 3;
                if (startSoundCommit.result == 1) {
                    Log.d("ASDevice", "Set start request sound success");
                } else {
                    Toast.makeText(mainActivity, 2132019819, Toast.LENGTH_LONG).show();
                    Log.d("ASDevice", "Set start request sound failed");
                }
                if (startSoundSwitch != null) {
                    startSoundSwitch.setEnabled(true);
                }
                startSoundCommit = null;
            }
            if (endSoundCommit != null && endSoundCommit.state == 2) {
                endSoundCommit.state = 3;
                if (endSoundCommit.result == 1) {
                    Log.d("ASDevice", "Set end request sound success");
                } else {
                    Toast.makeText(mainActivity, 2132019819, Toast.LENGTH_LONG).show();
                    Log.d("ASDevice", "Set end request sound failed");
                }
                if (endSoundSwitch != null) {
                    endSoundSwitch.setEnabled(true);
                }
                endSoundCommit = null;
            }
            // openReconnectRequest stores the dialog under "RE_RECONNECT". A successful reconnect
            // closes this page; a failed one only shows a toast.
            if (reconnectCommit != null && reconnectCommit.state == 2) {
                reconnectCommit.state = 3;
                DialogFragment dialog = (CommonProgressDialog2) progressDialogs.get("RE_RECONNECT");
                if (dialog != null) {
                    dialog.dismiss();
                    progressDialogs.remove("RE_RECONNECT");
                }
                if (reconnectCommit.result == 1) {
                    closeFragment();
                } else {
                    Toast.makeText(mainActivity, 2132019819, Toast.LENGTH_SHORT).show();
                }
                reconnectCommit = null;
            }
            // This commit is never marked handled here, so the check repeats on every callback
            // while its state is 2. showFirmwareUpdateRow adds its card only once, so repeats add
            // no extra cards.
            ASCommit clientListCommit = (ASCommit) engine.currentDevice.commitMap.get(ASDevice.Action.GetClientList);
            if (clientListCommit != null && clientListCommit.state == 2) {
                boolean hasNewFirmware;
                // For the main device any non-empty newFirmwareVersion counts. For a node, the
                // nodeList entry with an exactly matching MAC is checked.
                if (detailDevice == currentDevice) {
                    hasNewFirmware = !engine.currentDevice.newFirmwareVersion.equalsIgnoreCase("");
                } else {
                    hasNewFirmware = false;
                    for (Object o : engine.currentDevice.nodeList) {
                        ASDevice node = (ASDevice) o;
                        if (node.macAddress.equals(detailDevice.macAddress)
                                && !node.newFirmwareVersion.equalsIgnoreCase("")) {
                            hasNewFirmware = true;
                        }
                    }
                }
                // firmwareCheckState must also equal 7 before the card is shown.
                if (hasNewFirmware && engine.currentDevice.firmwareCheckState == 7) {
                    showFirmwareUpdateRow();
                }
            }
            // The progress dialog is dismissed and PortStatusView opened only on a successful
            // reply.
            if (portStatusCommit != null && portStatusCommit.state == 2) {
                portStatusCommit.state = 3;
                if (portStatusCommit.result == 1) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    new PortStatusView(getActivity(), rootView, detailDevice).show();
                }
            }
            // A failed clear returns at once, skipping the infected-notice and remote-connection
            // checks for this pass. On success the stored binding data is reset to an empty
            // string.
            if (clearBindingCommit != null && clearBindingCommit.state == 2) {
                clearBindingCommit.state = 3;
                if (clearBindingCommit.result != 1) {
                    ASLog.d("AiHome", "Fail to clear OAuth binding data!");
                    return true;
                }
                ASLog.d("AiHome", "Clear OAuth binding data complete!");
                currentDevice.setBindingData("");
            }
            // The notice row and the infected device page appear only when the request succeeded,
            // the page was opened with show_infected_notice, security is on, and infectedNodes
            // maps this MAC to true. The flag is then cleared, so the page opens at most once.
            if (infectedNoticeCommit != null && infectedNoticeCommit.state == 2) {
                infectedNoticeCommit.state = 3;
                if (infectedNoticeCommit.result == 1 && showInfectedNotice && aiMeshSupported
                        && currentDevice.infectedNodes.containsKey(detailDevice.macAddress)
                        && (Boolean) currentDevice.infectedNodes.get(detailDevice.macAddress)) {
                    showInfectedNoticeRow();
                    openInfectedDevicePage();
                }
                showInfectedNotice = false;
                infectedNoticeCommit = null;
            }
            // The IP rows are rebuilt once remote connection info arrives.
            ASCommit remoteConnectionCommit = (ASCommit) detailDevice.commitMap.get(ASDevice.Action.GetRemoteConnection);
            if (remoteConnectionCommit != null && remoteConnectionCommit.state == 2) {
                remoteConnectionCommit.state = 3;
                initIpRow();
            }
            return true;
        }
    };

    /**
     * One listener serves every switch on the page. A click has already flipped the switch, so
     * isChecked() is the requested new state. Every cancel path therefore sets it back to !isOn.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v instanceof CompoundButton) {
                CompoundButton compoundButton = (CompoundButton) v;
                final boolean isOn = compoundButton.isChecked();
                if (compoundButton == ledSwitch) {
                    // A node without remote control support, reached over a remote connection, is
                    // refused. confirmButtonChange shows a notice and flips the switch back.
                    if (isLocalOnlyNode() && confirmButtonChange(compoundButton)) {
                        return;
                    }
                    // Warnings are collected as bullet lines and shown together in one dialog. An
                    // empty message means the change is applied without asking.
                    String message = "";
                    // With linked LEDs, a warning is added when turning on while no remote LED is
                    // on, or when turning off while only the remote LED is active.
                    if (currentDevice.ledLinkSupported) {
                        if (LedUtil.noRemoteLedOn(currentDevice) && isOn) {
                            message = "" + "\u2022 " + (LedUtil.isLinked(currentDevice, currentDevice) ?
                                    getString(2132019184) :
                                    getString(2132019195));
                        } else if (LedUtil.isOnlyRemoteActive(currentDevice) && !isOn) {
                            message = "" + "\u2022 " + (LedUtil.isLinked(currentDevice, currentDevice) ?
                                    getString(2132019184) :
                                    getString(2132019195));
                        }
                    }
                    // The device-supplied template has a %1$@ placeholder that is filled with the
                    // LED name. It is used only when turning on while an effect other than
                    // LED_NONE is active.
                    if (!ledWarningTemplate.isEmpty() && isOn && ledEffect != LedViewModel.LedEffect.LED_NONE) {
                        message = message + "\n\u2022 " + ledWarningTemplate.replace("%1$@", getString(2132019196));
                    }
                    // When an energy-saving schedule holds the LED (ledScheduleMainControl false),
                    // turning on needs confirmation. Accepting requests control in onPositiveClick
                    // before the switch is applied.
                    if (requestControlSupported && !ledScheduleMainControl && isOn) {
                        String clearMessage = getString(2132018559) + "\n"
                                + getString(2132018569).replace("%@", "LED, Aura")
                                + "\n\n" + getString(2132018319);
                        message = message + "\n\u2022 " + clearMessage;
                    }
                    // Turning off while ledRequestControl is 1 or more adds the matching clear
                    // notice. "%@" in the shared line is filled with "LED, Aura".
                    if (currentDevice.ledRequestControl >= 1 && !isOn) {
                        String clearMessage = getString(2132018567) + "\n"
                                + getString(2132018569).replace("%@", "LED, Aura")
                                + "\n\n" + getString(2132018319);
                        message = message + "\n\u2022 " + clearMessage;
                    }
                    // Confirm applies the change. Cancel only restores the switch.
                    if (!message.isEmpty()) {
                        new AlertDialog.Builder(requireActivity())
                                .setTitle(2132019653)
                                .setMessage(message)
                                .setPositiveButton(2132017620, (dialog, which) -> onPositiveClick(isOn, dialog, which))
                                .setNegativeButton(2132017613, (dialog, which) -> compoundButton.setChecked(!isOn))
                                .show();
                        return;
                    }
                    applyLedSwitch(isOn);
                } else if (compoundButton == nightModeSwitch) {
                    // Night mode confirmation goes through a queue: the LED-state warning first,
                    // then the effect warning. Confirm reads nightModeSwitch.isChecked() at that
                    // moment. Cancel flips the switch back.
                    DialogQueueManager queueManager = new DialogQueueManager(requireContext());
                    queueLedWarningIfNeeded(queueManager, isOn);
                    queueLedWarningDialog(queueManager, compoundButton, isOn);
                    queueManager.setEmptyCallback(() -> onToggleConfirmed());
                    queueManager.setCancelCallback(() -> compoundButton.setChecked(!isOn));
                    queueManager.startQueue();
                } else if (compoundButton == dtsSwitch) {
                    // These three switches are refused entirely over a remote connection. Each one
                    // stays disabled until updateUI sees its commit finish.
                    if (!confirmButtonChange(compoundButton)) {
                        dtsSwitch.setEnabled(false);
                        detailDevice.setDtsMode(isOn ? 1 : 0);
                    }
                } else if (compoundButton == startSoundSwitch) {
                    if (!confirmButtonChange(compoundButton)) {
                        startSoundSwitch.setEnabled(false);
                        // setRequestSound takes 0 for the start sound and 1 for the end sound.
                        startSoundCommit = detailDevice.setRequestSound(0, isOn ? 1 : 0);
                    }
                } else if (compoundButton == endSoundSwitch && !confirmButtonChange(compoundButton)) {
                    endSoundSwitch.setEnabled(false);
                    endSoundCommit = detailDevice.setRequestSound(1, isOn ? 1 : 0);
                }
            }
        }

        // Control is requested only in the case that put the schedule warning into the dialog; the
        // switch is applied either way.
        private void onPositiveClick(boolean isOn, DialogInterface dialog, int which) {
            if (requestControlSupported && !ledScheduleMainControl && isOn) {
                energySavingViewModel.requestControl(0, 2);
            }
            applyLedSwitch(isOn);
        }

        // Reads the switch at confirm time instead of a captured value.
        private void onToggleConfirmed() {
            applyNightModeSwitch(nightModeSwitch.isChecked());
        }
    };

    /**
     * Both factories store the MAC under "mac_address". onCreate reads it with "" as the default
     * and treats an unknown MAC as the main device.
     */
    public static RouterDetailAiMesh2Fragment newInstance(String value) {
        RouterDetailAiMesh2Fragment fragment = new RouterDetailAiMesh2Fragment();
        Bundle bundle = new Bundle();
        bundle.putString("mac_address", value);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * show_infected_notice defaults to false in onCreate. When it is true, onCreateView requests
     * the infected status and updateUI may open the infected device page.
     */
    public static RouterDetailAiMesh2Fragment newInstance(String value, boolean showInfectedNotice) {
        RouterDetailAiMesh2Fragment fragment = new RouterDetailAiMesh2Fragment();
        Bundle bundle = new Bundle();
        bundle.putString("mac_address", value);
        bundle.putBoolean("show_infected_notice", showInfectedNotice);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Returns true when a warning was queued. Only devices with linked LED support get one.
     */
    private boolean queueLedWarningIfNeeded(DialogQueueManager queueManager, boolean isOn) {
        if (!hasLedSupport()) {
            return false;
        }
        // Warn when the night mode change conflicts with the current main LED state
        if (LedUtil.isNoneActiveInGroup(currentDevice) && isOn) {
            queueDialogMessage(queueManager);
            return true;
        }
        if (LedUtil.isOnlyActiveInGroup(currentDevice) && !isOn) {
            queueDialogMessage(queueManager);
            return true;
        }
        return false;
    }

    private void queueDialogMessage(DialogQueueManager queueManager) {
        String message = getString(2132019184);
        queueManager.enqueue(new AlertDialog.Builder(mainActivity).setMessage(message));
    }

    /**
     * Nothing is queued when the device sent no warning template. For night mode, turning on warns
     * when the effect is LED_OFF or AURA_OFF, and turning off warns when it is LED_NIGHT or
     * AURA_NIGHT.
     */
    private void queueLedWarningDialog(DialogQueueManager queueManager, CompoundButton compoundButton, boolean isOn) {
        if (!ledWarningTemplate.isEmpty()) {
            String warningMessage = "";
            if (compoundButton == ledSwitch) {
                if (isOn && ledEffect != LedViewModel.LedEffect.LED_NONE) {
                    warningMessage = ledWarningTemplate.replace("%1$@", getString(2132019196));
                }
            } else if (compoundButton == nightModeSwitch) {
                if (isOn) {
                    if (ledEffect == LedViewModel.LedEffect.LED_OFF ||
                            ledEffect == LedViewModel.LedEffect.AURA_OFF) {
                        warningMessage = ledWarningTemplate.replace("%1$@", getString(2132019180));
                    }
                } else {
                    if (ledEffect == LedViewModel.LedEffect.LED_NIGHT ||
                            ledEffect == LedViewModel.LedEffect.AURA_NIGHT) {
                        warningMessage = ledWarningTemplate.replace("%1$@", getString(2132019180));
                    }
                }
            }

            if (!warningMessage.isEmpty()) {
                queueManager.enqueue(new AlertDialog.Builder(mainActivity).setMessage(warningMessage));
            }
        }
    }

    /**
     * The key listener is removed before leaving, so a second back press cannot re-enter. Always
     * returns true, so the back key counts as handled even when the fragment is detached.
     */
    public boolean closeFragment() {
        rootView.setFocusableInTouchMode(false);
        rootView.setOnKeyListener(null);
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.getSupportFragmentManager().popBackStack();
        }
        return true;
    }

    /**
     * Runs only for Alexa-capable devices. Each row or switch is disabled before its request is
     * sent, and updateUI re-enables it when the reply arrives.
     */
    private void initLyraUserFlow() {
        ASLog.d("AiHome", "getLyraData");
        if (detailDevice.alexaSupported) {
            alexaAccountRow.setEnabled(false);
            alexaAccountRow.setAlpha(0.5f);
            alexaLanguageRow.setEnabled(false);
            alexaLanguageRow.setAlpha(0.5f);
            detailDevice.requestAmazonBindingStatus();
            dtsSwitch.setEnabled(false);
            detailDevice.requestDtsMode();
            if (endSoundSwitch != null) {
                endSoundSwitch.setEnabled(false);
            }
            if (startSoundSwitch != null) {
                startSoundSwitch.setEnabled(false);
            }
            detailDevice.requestAvsLanguageList();
        }
    }

    private void initAppBar() {
        ASLog.d("AiHome", "RouterDetailAiMesh2Fragment initAppBar");
        appBarIcon = rootView.findViewById(2131362135);
        appBarIcon.setImageResource(getRoomIconRes(detailDevice.location));
        ((TextView) rootView.findViewById(2131364300)).setText(ASProductDatabase.getDisplayName(deviceModel, detailDevice.modelVariant));
        String mac = ASStringTool.computeModelMac(detailDevice.macAddress, detailDevice.modelName);
        ((TextView) rootView.findViewById(2131363582)).setText("MAC  |  " + mac);
        rebootNeededText = rootView.findViewById(2131363930);
        refreshRebootText();

        congestedIcon = rootView.findViewById(2131362059);
        if (congestedIcon != null) {
            // The congestion icon needs congestionSupported to be exactly "1" and congested to be
            // "1" in any case.
            if (detailDevice.congestionSupported.equals("1") && detailDevice.congested.equalsIgnoreCase("1"))
                congestedIcon.setVisibility(View.VISIBLE);
            else
                congestedIcon.setVisibility(View.GONE);
        }

        ImageView productImageView = rootView.findViewById(2131362137);
        // The looked-up image is stored on detailDevice, so later views reuse it. The stock image
        // is used when the lookup returns null.
        if (detailDevice.iconBitmap == null) {
            detailDevice.iconBitmap = ASProductDatabase.getInstance().loadIconOrFallback(mainActivity, detailDevice.modelName,
                    detailDevice.region, detailDevice.firmwareVersion, detailDevice.productCode);
        }
        Bitmap productBitmap = detailDevice.iconBitmap;
        if (productBitmap != null) {
            productImageView.setImageBitmap(productBitmap);
        } else {
            productImageView.setImageResource(2131232535);
        }
        initLedRowIcon();
        AppBarLayout appBarLayout = rootView.findViewById(2131362131);
        View statusLayout = rootView.findViewById(2131362501);
        appBarLayout.addOnOffsetChangedListener(new appBarStateChangeListener() {
            @Override
            public void onStateChanged(AppBarLayout appBarLayout, State state) {
                // On collapse the icon is tinted over 500 ms from white toward a gray at alpha 128
                // of 255, about half opacity. On expand the tint runs the other way. With
                // MULTIPLY, white leaves the icon unchanged.
                ValueAnimator colorAnimation = new ValueAnimator();

                if (state == State.COLLAPSING) {
                    colorAnimation.setIntValues(Color.rgb(255, 255, 255), Color.argb(128, 104, 104, 92));
                    statusLayout.setVisibility(View.GONE);
                } else if (state == State.EXPANDING) {
                    colorAnimation.setIntValues(Color.argb(128, 104, 104, 92), Color.rgb(255, 255, 255));
                    statusLayout.setVisibility(View.VISIBLE);
                }
                colorAnimation.setEvaluator(new ArgbEvaluator());
                colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animator) {
                        appBarIcon.setColorFilter((int) animator.getAnimatedValue(), PorterDuff.Mode.MULTIPLY);
                    }
                });
                colorAnimation.setDuration(500L).start();
            }
        });
    }

    /**
     * Shown only for models with router icon support. Theme 2 uses its own image.
     */
    private void initLedRowIcon() {
        if (!ASProductDatabase.isLevel5Model(engine.currentDevice, detailDevice.modelName)) {
            return;
        }
        ImageView routerIcon = rootView.findViewById(2131362443);
        routerIcon.setVisibility(View.VISIBLE);
        if (AiHomeEngine.getInstance().pendingCount == 2) {
            routerIcon.setImageResource(2131232190);
        }
        routerIcon.setOnClickListener(view -> openRouterIconDialog(view));
    }

    private void enableLedRows() {
        if (blueCaveStatusText != null) {
            blueCaveRow.setEnabled(true);
            blueCaveRow.setAlpha(1.0f);
            blueCaveStatusText.setText(detailDevice.blueCaveLedOnOff != 0 ? "ON" : "OFF");
        }
        if (ledSwitch != null) {
            ledSwitch.setEnabled(true);
        }
    }

    /**
     * Each fetch is made only when the main device reports the matching capability. Any result
     * re-runs both schedule row setups.
     */
    private void initLedScheduleModel() {
        LedScheduleViewModel ledScheduleViewModel = new ViewModelProvider(this).get(LedScheduleViewModel.class);
        ledScheduleViewModel.referenceASDevice(currentDevice);
        ledScheduleViewModel.getResultLiveData().observe(getViewLifecycleOwner(), b -> onScheduleChanged(b));
        if (currentDevice.ledTimerSupport > 0) {
            ledScheduleViewModel.fetchLedTimerState();
        }
        if (currentDevice.ledCtrlCapSupport > 0) {
            ledScheduleViewModel.fetchLedCapability();
        }
        if (FeatureSupportUtils.hasLedSchedule(currentDevice)) {
            ledScheduleViewModel.fetchLedScheduleState();
        }
        if (FeatureSupportUtils.hasSecondaryLedSchedule(currentDevice)) {
            ledScheduleViewModel.fetchLedEnabledState();
        }
    }

    /**
     * Hides the activity's own toolbar and installs this page's toolbar. onStop restores the
     * activity toolbar.
     */
    private void initToolbar() {
        mainActivity.findViewById(R.id.toolbar).setVisibility(View.GONE);
        Toolbar toolbar = rootView.findViewById(2131363765);
        if (toolbar == null)
            return;

        mainActivity.setSupportActionBar(toolbar);
        mainActivity.getSupportActionBar().setHomeButtonEnabled(true);
        mainActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mainActivity.getSupportActionBar().setHomeAsUpIndicator(2131232129);
        mainActivity.setPageTitle("");
        toolbar.setOverflowIcon(getResources().getDrawable(2131232282));
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    case 2131361988:
                        confirmReboot();
                        break;
                    case 2131361989:
                        // hasAdditionalNodes is set in onCreateOptionsMenu, which runs before any
                        // item can be tapped. With extra nodes every node is rebooted, otherwise
                        // only the router.
                        if (hasAdditionalNodes) {
                            rebootResetUnlinkFeature.showSystemRebootDialog();
                            break;
                        }
                        rebootResetUnlinkFeature.showSystemRebootDialog();
                        break;
                    case 2131361991: {
                        AlertDialog.Builder removeDialog = new AlertDialog.Builder(mainActivity);
                        removeDialog.setTitle(2132018406);
                        String message;
                        // In mesh mode the message joins three strings. Otherwise the product name
                        // and location fill the template.
                        if (engine.currentDevice.aiMeshEnabled) {
                            message = getString(2132018408) + " " + getString(2132021133) + " " + getString(2132018319);
                        } else {
                            message = String.format(getString(2132018405),
                                    ASProductDatabase.getDisplayName(detailDevice.modelName, detailDevice.modelVariant), locationName);
                        }
                        removeDialog.setMessage(message);
                        removeDialog.setPositiveButton(2132017620, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    JSONObject jsonObj = new JSONObject();
                                    // The remove request carries this page's MAC as {"mac":
                                    // localMac}. updateUI closes the progress dialog opened here.
                                    jsonObj.put("mac", localMac);
                                    removeNodeCommit = currentDevice.removeNode(jsonObj);
                                    String deviceNameTitle = String.format(getString(2132018404),
                                            ASProductDatabase.getDisplayName(detailDevice.modelName, detailDevice.modelVariant), locationName);
                                    progressDialog = DialogManager.showProgressDialog(mainActivity, deviceNameTitle + "\n" + getString(2132019912));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Log.d("AiHome", "Remove node exception");
                                    Log.d("AiHome", "Remove node exception");
                                }
                            }
                        });
                        removeDialog.setNegativeButton(2132017613, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        removeDialog.show();
                        break;
                    }
                    case 2131361992:
                        Log.i("AiHome", "ReouterDetailAiMesh2Fragment: Click reset item");
                        // Reset covers all nodes when hasAdditionalNodes is true.
                        rebootResetUnlinkFeature.showRestoreFactoryDefaultDialog(hasAdditionalNodes);
                        break;
                    case 2131362003:
                        confirmRemoveNode();
                        break;
                    case 2131362004:
                        Log.d("AiHome", "Unlink with Phone");
                        rebootResetUnlinkFeature.showUnlinkDialog();
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
    }

    /**
     * The header toggles the content card, and the arrow is chosen after the change. isShown() is
     * also false when an ancestor is hidden, so in that case the collapsed arrow is used.
     */
    private void initCardHeader() {
        View statusLayout = rootView.findViewById(2131363831);
        statusLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View contentView = rootView.findViewById(2131362690);
                contentView.setVisibility(contentView.isShown() ? View.GONE : View.VISIBLE);
                ImageView arrowImg = statusLayout.findViewById(2131363157);
                arrowImg.setImageResource(contentView.isShown() ? 2131232460 : 2131232458);
            }
        });

        if (AiHomeEngine.getInstance().currentDevice.aiMeshEnabled) {
            showRemoteNoticeRow();
        }
    }

    private void initTitleRow() {
        ((TextView) rootView.findViewById(2131363600).findViewById(R.id.title)).setText(2132019341);
        // hide the section title when no row below it is shown
        if (initBackhaulRows() == 0)
            rootView.findViewById(2131363600).setVisibility(View.GONE);
    }

    private void initNodeNameRow() {
        String nodeName = ASStringTool.computeModelMac(detailDevice.macAddress, detailDevice.modelName);
        ((TextView) rootView.findViewById(2131362739).findViewById(2131364766)).setText(2132018389);
        TextView macText = rootView.findViewById(2131362739).findViewById(2131364747);
        macText.setText(nodeName);
        rootView.findViewById(2131362739).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copyText(macText);
            }
        });
    }

    /**
     * IP rows are shown only for the main device in operation mode 0. Without IPv6, a single row
     * shows currentDevice.ipAddress under the plain title. With IPv6, both rows carry (IPv4) and
     * (IPv6) labels. updateUI calls this again, so every path sets both rows.
     */
    private void initIpRow() {
        View ipRow = rootView.findViewById(2131362757);
        View ipv6Row = rootView.findViewById(2131362758);
        if (detailDevice != currentDevice || detailDevice.operationMode != 0) {
            ipRow.setVisibility(View.GONE);
            ipv6Row.setVisibility(View.GONE);
            return;
        }
        String title = getString(2132020705);
        if (detailDevice.ipv6Address.isEmpty()) {
            ipv6Row.setVisibility(View.GONE);
            ((TextView) ipRow.findViewById(2131364766)).setText(title);
            ((TextView) ipRow.findViewById(2131364747)).setText(currentDevice.ipAddress);
            return;
        }
        ipv6Row.setVisibility(View.VISIBLE);
        ((TextView) ipv6Row.findViewById(2131364766)).setText(title + " (IPv6)");
        ((TextView) ipv6Row.findViewById(2131364747)).setText(detailDevice.ipv6Address);

        ((TextView) ipRow.findViewById(2131364766)).setText(title + " (IPv4)");
        ((TextView) ipRow.findViewById(2131364747)).setText(detailDevice.ipAddress);
    }

    /**
     * The title depends on operationMode only for the main device; nodes keep the default title.
     * The value view is kept for refreshStatusText.
     */
    private void initStatusRows() {
        String firmwareStatus = getString(2132020981);
        if (detailDevice == currentDevice) {
            if (detailDevice.operationMode == 0) {
                if (detailDevice.specialRouterMode)
                    firmwareStatus = getString(2132020685);
                else
                    firmwareStatus = getString(2132021075);
            } else if (detailDevice.operationMode == 1) {
                firmwareStatus = getString(2132020685);
            } else if (detailDevice.operationMode == 2) {
                firmwareStatus = getString(2132020685);
            } else if (detailDevice.operationMode == 3) {
                firmwareStatus = getString(2132020685);
            } else if (detailDevice.operationMode == 4) {
                firmwareStatus = getString(2132021075);
            } else if (detailDevice.operationMode == 5) {
                firmwareStatus = getString(2132021075);
            } else {
                firmwareStatus = getString(2132021075);
            }
        }

        ((TextView) rootView.findViewById(2131362711).findViewById(2131364766)).setText(firmwareStatus);
        connectionTypeText = rootView.findViewById(2131362711).findViewById(2131364747);

        refreshStatusText();
    }

    /**
     * Shown only for a node on wired backhaul that reports a wired mode.
     */
    private void initWiredModeRow() {
        View wiredRow = rootView.findViewById(2131364070);
        if (detailDevice == currentDevice) {
            wiredRow.setVisibility(View.GONE);
            return;
        }
        if (!detailDevice.wiredBackhaul) {
            wiredRow.setVisibility(View.GONE);
            return;
        }
        if (detailDevice.ethernetRate.isEmpty()) {
            wiredRow.setVisibility(View.GONE);
            return;
        }
        wiredRow.setVisibility(View.VISIBLE);
        ((TextView) wiredRow.findViewById(2131364766)).setText(2132019973);
        ((TextView) wiredRow.findViewById(2131364747)).setText(detailDevice.ethernetRate);
    }

    /**
     * Both the main device and the node must be GT6, compared ignoring case.
     */
    private boolean isGt6Pair() {
        return currentDevice.modelName.equalsIgnoreCase("GT6") &&
                detailDevice.modelName.equalsIgnoreCase("GT6");
    }

    /**
     * Every LED value syncs the switch, then re-enables the rows that refreshSwitchRows and
     * applyLedSwitch disabled.
     */
    private void onLedValueChanged(Integer integer) {
        Log.d("LED_LOG", "LedViewModel getLedValue:" + integer);
        if (ledDevice != null) {
            ledSwitch.setChecked(ledDevice.isOn());
        }
        enableLedRows();
        refreshLedRows();
    }

    /**
     * A night mode result other than 1 forces the night switch to the opposite of the LED switch.
     * Either way the switch is then re-enabled and gets its listener.
     */
    private void onLedStateChanged(Integer integer) {
        if (integer.intValue() != 1)
            nightModeSwitch.setChecked(!ledSwitch.isChecked());
        enableClickRow();
    }

    /**
     * The warning template is fetched only for an effect other than LED_NONE; otherwise the last
     * template is kept.
     */
    private void onLedEffectChanged(LedViewModel.LedEffect effect) {
        ledEffect = effect;
        if (effect != LedViewModel.LedEffect.LED_NONE) {
            ledViewModel.refreshNextSchedule();
        }
    }

    private void onLedWarningTemplateChanged(String template) {
        ledWarningTemplate = template;
    }

    /**
     * LED controls start disabled until the first LED value arrives through onLedValueChanged.
     */
    private void refreshSwitchRows() {
        if (ledSwitch != null) {
            ledSwitch.setEnabled(false);
        }
        if (blueCaveRow != null) {
            blueCaveRow.setEnabled(false);
            blueCaveRow.setAlpha(0.5f);
        }
    }

    private boolean hasLedSupport() {
        return LedUtil.isLinked(currentDevice, detailDevice);
    }

    private boolean hasLyraVoice() {
        return LedUtil.hasCapability(currentDevice, detailDevice, 64);
    }

    private boolean hasAuraSupport() {
        return LedUtil.hasCapability(currentDevice, detailDevice, 4);
    }

    private boolean hasNightModeSupport() {
        return LedUtil.hasCapability(currentDevice, detailDevice, 2);
    }

    /**
     * True when the Aura row is shown. The device must have Aura and be either the main device or
     * an online node reached locally, except a GT6 node under a GT6 router.
     */
    private boolean isLedFeatureHidden() {
        return detailDevice.auraSupported && (detailDevice == currentDevice ||
                (!currentDevice.isRemote && detailDevice.isOnline && !isGt6Pair()));
    }

    private void initAuraRow() {
        ((TextView) auraRow.findViewById(2131364766)).setText("Aura RGB");
        auraRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLedSupportPage();
            }
        });
    }

    /**
     * Does nothing when the device has no night mode row.
     */
    private void enableClickRow() {
        if (nightModeSwitch == null) {
            return;
        }
        nightModeSwitch.setOnClickListener(clickListener);
        nightModeSwitch.setEnabled(true);
    }

    /**
     * Returns true when the change is refused. Over a remote connection a notice is shown, and
     * confirming it flips the switch back. Callers must not apply the change in that case.
     */
    private boolean confirmButtonChange(CompoundButton compoundButton) {
        if (currentDevice.isRemote) {
            AlertDialog.Builder alert = new AlertDialog.Builder(mainActivity);
            alert.setMessage(2132020377);
            alert.setPositiveButton(2132017620, (dialog, which) -> {
                dialog.dismiss();
                compoundButton.setChecked(!compoundButton.isChecked());
            });
            alert.show();
            return true;
        }
        return false;
    }

    /**
     * True for a node without remote control support while the main device is reached remotely.
     */
    private boolean isLocalOnlyNode() {
        return detailDevice != currentDevice && detailDevice.remoteControlSupport == 0 && currentDevice.isRemote;
    }

    private void openLedSupportPage() {
        FragmentTransaction transaction = mainActivity.getSupportFragmentManager().beginTransaction();
        transaction.replace(2131362575, ASWebViewFragment.newInstance(1007, "awv_ledg_support", false, detailDevice.macAddress),
                "ASWebViewFragment");
        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Returns before showing progress when there is no current device.
     */
    private void unbindDevice() {
        ASLog.d("AiHome", "RouterDetailAiMesh2Fragment unbindDevice");
        if (currentDevice == null) return;
        progressDialog = DialogManager.showProgressDialog(mainActivity, getString(2132019912));
        unbindCloudDevice();
    }

    /**
     * Network calls run on a worker thread. The Handler is built on the calling thread, so the
     * delayed cleanup runs there. The flow is: refresh the user ticket, unbind with the possibly
     * new ticket, then drop the device locally after a delay.
     */
    private void unbindCloudDevice() {
        ASLog.d("AiHome", "RouterDetailAiMesh2Fragment unbindCloudDevice");

        Handler handler = new Handler();
        new Thread(new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> unbindDataEx = new HashMap<>();
                String failMessage;
                try {
                    String deviceId = currentDevice.cloudDeviceId;
                    String token = engine.isAccountLoggedIn() ? engine.account.accessToken : "";

                    // Return 0 means the refresh worked. The ticket is replaced only when the
                    // reply holds a non-empty one, and its expiry defaults to "0" when absent. A
                    // non-numeric expiry throws NumberFormatException, which ends in the failure
                    // path below.
                    if (AppGlobalNatnlInstance.getInstance().refreshDmUserTicket(currentDevice.cloudUserId,
                            token, unbindDataEx) == 0) {
                        String userTicket = unbindDataEx.get("userticket");
                        if (!userTicket.isEmpty()) {
                            currentDevice.boundUserTicket = userTicket;
                            currentDevice.boundUserTicketExpireTime = Long.parseLong(unbindDataEx.getOrDefault("userticketexpiretime", "0"));
                        }
                    }

                    // The same map receives the unbind reply, so the refresh output is cleared
                    // first.
                    unbindDataEx.clear();
                    int res = AppGlobalNatnlInstance.getInstance().unbindDevice(currentDevice.cloudUserId, currentDevice.boundUserTicket,
                            deviceId, unbindDataEx);

                    ASLog.d("AiHome", "unbindCloudDevice res = " + res);
                    // Results 0, 3 and 15 are all taken as an unbound device; any other value
                    // falls through to the failure message.
                    if (res == 0 || res == 3 || res == 15) {
                        if ("Connected".equals(currentDevice.connectionStatus)) {
                            clearBindingCommit = currentDevice.clearOAuthBinding();
                        }
                        // Local cleanup waits 30000 ms, that is 30 s, after the unbind reply.
                        // dismissAllowingStateLoss lets the dialog close even if the page state
                        // has been saved by then.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (progressDialog != null) {
                                    progressDialog.dismissAllowingStateLoss();
                                    progressDialog = null;
                                }

                                ASLog.d("AiHome", "Unbind device complete!");

                                HashMap boundDevice = engine.findBoundDevice(currentDevice);
                                if (boundDevice != null) {
                                    engine.account.cloudDevices.remove(boundDevice);
                                    engine.saveAccount();
                                }

                                // A remote device is removed from the engine. A local one with
                                // account binding version 1 or more, or OAuth version 2 or more,
                                // only loses auto-login.
                                if (currentDevice.remoteDevice) {
                                    engine.removeDevice(currentDevice);
                                } else if (currentDevice.accountBindVersion >= 1 || currentDevice.oauthVersion >= 2) {
                                    currentDevice.autoLogin = false;
                                }

                                ASDevice topDevice = currentDevice;
                                // For a remote device the last history entry becomes the new
                                // current device, provided history is not empty. Otherwise the
                                // same device stays current.
                                if (currentDevice.remoteDevice && engine.devices.size() > 0) {
                                    topDevice = (ASDevice) engine.devices.get(engine.devices.size() - 1);
                                    currentDevice.uiCommand = 2;
                                }

                                // The session reset and the removal notice use the old device, so
                                // they must run before the current device is switched below.
                                currentDevice.resetStatus();

                                MainActivity uiInstance = (MainActivity) getActivity();
                                if (uiInstance != null) {
                                    MainActivity.onDeviceRemoved(currentDevice);
                                }
                                engine.currentDevice = topDevice;
                                currentDevice = topDevice;

                                // The new current device is forced into a clean, logged-out state
                                // and marked for relogin before discovery restarts.
                                topDevice.loginState = 0;
                                topDevice.status = "";
                                topDevice.connectionSource = "";
                                topDevice.connectionStatus = "";
                                topDevice.needRelogin = true;
                                engine.saveRouterList();
                                AiHomeEngine.getInstance().resetDeviceState();
                                AiHomeEngine.getInstance().startDeviceDiscover();

                                if (uiInstance != null) {
                                    uiInstance.refreshDashboard();
                                    uiInstance.dismissNotifications();
                                    uiInstance.refreshDashboard();
                                }
                            }
                        }, 30000L);
                        return;
                    }
                    failMessage = "Fail to unbind device!";
                } catch (Exception e) {
                    failMessage = "Fail to unbind device(" + e.toString() + ")!";
                }
                ASLog.d("AiHome", failMessage);
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
        }).start();
    }

    /**
     * Devices in managed mode get a different warning. When there are no mesh nodes the whole text
     * is tinted. Both branches unbind on confirm.
     */
    private void confirmRemoveNode() {
        if (currentDevice.managedMode > 0) {
            String orange = getString(2132017879);
            String message = getString(2132021165).replace("%@", orange) + " " + getString(2132018343);
            SpannableString spannableString = new SpannableString(message);

            if (currentDevice.nodeList.size() == 0) {
                spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mainActivity, 2131100576)), 0,
                        spannableString.length(), 0);
            }

            AlertDialog.Builder alert = new AlertDialog.Builder(mainActivity);
            alert.setTitle(2132019653);
            alert.setMessage(spannableString);
            alert.setPositiveButton(2132017402, (dialog, which) -> removeConfirmed(dialog, which));
            alert.setNegativeButton(2132017387, null);
            alert.show();
            return;
        }
        String message = getString(2132017432) + " " + getString(2132018319);
        AlertDialog.Builder alert = new AlertDialog.Builder(mainActivity);
        alert.setTitle(2132019653);
        alert.setMessage(message);
        alert.setPositiveButton(2132017402, (dialog, which) -> removeCancelled(dialog, which));
        alert.setNegativeButton(2132017387, null);
        alert.show();
    }

    private void removeCancelled(DialogInterface dialog, int which) {
        unbindDevice();
    }

    private void removeConfirmed(DialogInterface dialog, int which) {
        unbindDevice();
    }

    /**
     * Returns false, with no dialog, when canSwitchLocalNode refuses.
     */
    private boolean confirmReboot() {
        if (!canSwitchLocalNode())
            return false;
        AlertDialog.Builder alert = new AlertDialog.Builder(mainActivity);
        alert.setTitle(2132018402);
        alert.setMessage(2132018401);
        alert.setPositiveButton(2132017620, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // The main device reboots itself. A node with rebootViaRouter is rebooted by
                    // the router with {"mac_list":[mac]}. Any other node is asked directly.
                    if (localMac.equals(currentDevice.macAddress)) {
                        rebootCommit = detailDevice.reboot((JSONObject) null);
                    } else if (detailDevice.rebootViaRouter) {
                        JSONObject jsonObj = new JSONObject();
                        JSONArray jsonArray = new JSONArray();
                        jsonArray.put(detailDevice.macAddress);
                        jsonObj.put("mac_list", jsonArray);
                        rebootCommit = currentDevice.rebootNodes(jsonObj);
                        Toast.makeText(mainActivity, "Reboot", Toast.LENGTH_SHORT).show();
                    } else {
                        rebootCommit = detailDevice.reboot((JSONObject) null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d("AiHome", "Reboot node exception");
                }
            }
        });
        alert.setNegativeButton(2132017613, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alert.show();
        return true;
    }

    /**
     * Resolves detailDevice from the MAC argument. It is the main device when the MAC matches,
     * otherwise the node with that MAC. When no node matches, it falls back to the main device, so
     * detailDevice is never null after this.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        ASLog.d("AiHome", "RouterDetailAiMesh2Fragment onCreate");
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        engine = AiHomeEngine.getInstance();
        localMac = getArguments().getString("mac_address", "");
        showInfectedNotice = getArguments().getBoolean("show_infected_notice", false);
        currentDevice = engine.currentDevice;
        if (localMac.equals(currentDevice.macAddress)) {
            detailDevice = currentDevice;
        } else {
            detailDevice = currentDevice.findNodeByMac(localMac);
            if (detailDevice == null) {
                ASLog.d("AiHome", "RouterDetailAiMesh2Fragment onCreate - Device null!");
                detailDevice = currentDevice;
            } else if (detailDevice.connectionSource == "Local" && detailDevice.status == "Online" &&
                    !"Connected".equals(detailDevice.connectionStatus)) {
                // An online node reached locally but not yet connected is signed in through
                // ReViewModel. On success, onSignInResultChanged rebuilds the LED rows.
                ReViewModel reViewModel = new ViewModelProvider(this).get(ReViewModel.class);
                reViewModel.referenceASDevice(detailDevice);
                reViewModel.setCapDevice(currentDevice);
                reViewModel.runReFlow();
                reViewModel.getOperationResult().observe(this, b -> onSignInResultChanged(b));
            }
        }
        // With AiMesh, clients are counted when active and their ssid field equals this page's
        // MAC. Otherwise, active paused clients are counted. initRebootRow shows the count.
        if (currentDevice.aiMeshEnabled) {
            for (Object o : currentDevice.clientList) {
                ASClient c = (ASClient) o;
                if (c.apMac.equals(localMac) && c.online) {
                    clientCount++;
                }
            }
        } else {
            for (Object o : currentDevice.clientList) {
                ASClient c = (ASClient) o;
                if (c.online && c.isPaused) {
                    clientCount++;
                }
            }
        }
        rebootResetUnlinkFeature = new RebootResetUnlinkFeature(getContext());
        // Captured once here. Later online changes do not update it.
        isDetailNodeHidden = detailDevice.isOnline;
        progressDialogs = new LinkedHashMap<>();
        deviceModel = detailDevice.modelName;
        // True only when security is both supported and enabled on the main device. It gates every
        // infected-node check.
        aiMeshSupported = currentDevice.securitySupport && currentDevice.securityEnabled;
        detailDevice.requestMeshNodeList();
        // Scoped to the activity, so the optimization state is shared with other pages.
        optViewModel = new ViewModelProvider(requireActivity()).get(OptViewModel.class);
    }

    @Override
    public void onAttach(Context context) {
        ASLog.d("AiHome", "RouterDetailAiMesh2Fragment onAttach");
        super.onAttach(context);
        onAttachToContext(context);
    }

    @Override
    public void onAttach(Activity activity) {
        ASLog.d("AiHome", "RouterDetailAiMesh2Fragment onAttach");
        super.onAttach(activity);
    }

    protected void onAttachToContext(Context context) {
        // The host must be a MainActivity; any other host fails here with ClassCastException.
        // mainActivity is null again after onDetach.
        mainActivity = (MainActivity) context;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        ASLog.d("AiHome", "RouterDetailAiMesh2Fragment onCreateOptionsMenu");
        super.onCreateOptionsMenu(menu, inflater);
        // The router gets the full menu and nodes get a smaller one. Item 2131362003 (unbind) and
        // item 2131362004 (unlink) are mutually exclusive. Unbind shows only when the signed-in
        // account owns the device.
        if (localMac.equals(currentDevice.macAddress)) {
            inflater.inflate(2131689476, menu);
            hasAdditionalNodes = currentDevice.aiMeshEnabled && !currentDevice.nodeList.isEmpty();
            if (hasAdditionalNodes) {
                MenuItem rebootMenuItem = menu.findItem(2131361989);
                if (rebootMenuItem != null) rebootMenuItem.setTitle(2132020722);
                MenuItem resetMenuItem = menu.findItem(2131361992);
                if (resetMenuItem != null) resetMenuItem.setTitle(2132020726);
            }
            MenuItem menuItem = menu.findItem(2131362004);
            MenuItem menuItem2 = menu.findItem(2131362003);
            if (engine.isAccountLoggedIn() && engine.hasAccount() && !currentDevice.cloudUserId.isEmpty() &&
                    engine.account.userId.equals(currentDevice.cloudUserId)) {
                menuItem.setVisible(false);
                menuItem2.setVisible(true);
            } else {
                menuItem.setVisible(true);
                menuItem2.setVisible(false);
            }
        } else {
            inflater.inflate(2131689518, menu);
        }
        // Global menu entries are removed when the inflated menu includes them.
        try {
            if (menu.findItem(2131361984) != null) {
                ASLog.d("AiHome", "RouterDetailAiMesh2Fragment onCreateOptionsMenu remove plusMenu");
                menu.removeItem(2131361984);
            }
            if (menu.findItem(2131361983) != null) {
                ASLog.d("AiHome", "RouterDetailAiMesh2Fragment onCreateOptionsMenu remove notificationCenterMenu");
                menu.removeItem(2131361983);
            }
            if (menu.findItem(2131361923) != null) {
                ASLog.d("AiHome", "RouterDetailAiMesh2Fragment onCreateOptionsMenu remove asusSupportMenu");
                menu.removeItem(2131361923);
            }
        } catch (Exception e) {
            ASLog.d("AiHome", "RouterDetailAiMesh2Fragment onCreateOptionsMenu exception");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ASLog.d("AiHome", "RouterDetailAiMesh2Fragment onCreateView");
        rootView = inflater.inflate(2131559043, container, false);
        if (detailDevice == null) {
            closeFragment();
            Toast.makeText(mainActivity, 2132019819, Toast.LENGTH_SHORT).show();
            return rootView;
        }
        // Order matters. initLedViewModel creates ledViewModel and ledDevice before initLedRows
        // uses them. initTitleRow sets the backhaul text views used by refreshBackhaulInfo.
        // initStatusRows sets connectionTypeText before its first refresh. initAppBar sets
        // rebootNeededText and appBarIcon.
        isHiveDevice = detailDevice.type.equalsIgnoreCase("HIVE");
        hasLedGuide = Utils.isZenWiFi(deviceModel) || Utils.isBundlePackedProduct(deviceModel);
        initCardHeader();
        initSdnAndWirelessRows();
        initTitleRow();
        initAmazonRows();
        initLedViewModel();
        initLedScheduleModel();
        initLedRows();
        ((TextView) rootView.findViewById(2131363273).findViewById(R.id.title)).setText(2132019073);
        initLanguageRow();
        initLocationRowView();
        initIpRow();
        initStatusRows();
        initWiredModeRow();
        initLocationRow();
        initRebootRow();
        initNodeNameRow();
        initHardwareInfoRow();
        initAppBar();
        refreshRssi();
        initButtonView();
        // The root view must be focusable and focused to receive the back key through keyListener.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener(keyListener);
        // Port status is fetched only for an online node that PortStatusData accepts. updateUI
        // shows it when the reply returns.
        if (PortStatusData.isMeshPeer(detailDevice, currentDevice) && detailDevice.isOnline) {
            requestPortStatus();
        }
        // The notice row is shown at once for a node already known to be infected. The request
        // below serves pages opened with show_infected_notice.
        if (aiMeshSupported && currentDevice.infectedNodes.containsKey(detailDevice.macAddress)
                && (Boolean) currentDevice.infectedNodes.get(detailDevice.macAddress) && AiHomeEngine.getInstance().currentDevice.aiMeshEnabled) {
            showInfectedNoticeRow();
        }
        if (showInfectedNotice && aiMeshSupported) {
            infectedNoticeCommit = detailDevice.requestInfectedDevices();
        }
        return rootView;
    }

    private void initLocationRow() {
        ((TextView) rootView.findViewById(2131362717).findViewById(2131364766)).setText(getString(2132020680));
        ((TextView) rootView.findViewById(2131362717).findViewById(2131364747)).setText(ASStringTool.decodeHtmlEntities(detailDevice.statusMessage));
        rootView.findViewById(2131362717).setOnClickListener(view -> showDeviceMessage(view));
    }

    private void initHardwareInfoRow() {
        ((TextView) rootView.findViewById(2131362729).findViewById(2131364766)).setText(2132018383);
        TextView infoText = rootView.findViewById(2131362729).findViewById(2131364747);
        infoText.setText(detailDevice.hardwareInfo);
        rootView.findViewById(2131362729).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copyText(infoText);
            }
        });
    }

    /**
     * Hidden for nodes and in managed mode. With SDN, a single row lists every SSID, one per line.
     * Otherwise there is one row per group, with a different layout for groups of more than three
     * items. A group with no items throws inside the try and its SSID stays empty.
     */
    private void initSdnAndWirelessRows() {
        if (currentDevice != detailDevice) {
            rootView.findViewById(2131363291).setVisibility(View.GONE);
            rootView.findViewById(2131365137).setVisibility(View.GONE);
            return;
        }

        if (currentDevice.managedMode > 0) {
            rootView.findViewById(2131363291).setVisibility(View.GONE);
            rootView.findViewById(2131365137).setVisibility(View.GONE);
            return;
        }

        ViewGroup parentView = rootView.findViewById(2131362587);
        ((TextView) rootView.findViewById(2131363291).findViewById(R.id.title)).setText(2132018382);
        ((TextView) rootView.findViewById(2131365137).findViewById(2131364766)).setText(2132020597);
        final LinearLayout wirelessContainer = rootView.findViewById(2131365139);
        ((AppCompatButton) rootView.findViewById(2131365137).findViewById(2131362687)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SdnView.isSdnSupported(currentDevice)) {
                    getActivity().getSupportFragmentManager().beginTransaction()
                            .replace(2131362575, SdnListFragment.newInstance(false, false, false), SdnListFragment.class.getName())
                            .addToBackStack(null).commitAllowingStateLoss();
                    return;
                }
                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(2131362575, ASRouterWirelessV2Frag.newInstance(), ASRouterWirelessV2Frag.class.getName())
                        .addToBackStack(null).commitAllowingStateLoss();
            }
        });
        final ImageButton arrowButton = rootView.findViewById(2131365137).findViewById(2131362173);
        // The expand state is reported to accessibility after every toggle.
        AccessibilityUtil.setToggleDescription(arrowButton, wirelessContainer.getVisibility() != View.VISIBLE);
        arrowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (wirelessContainer.getVisibility() == View.VISIBLE) {
                    wirelessContainer.setVisibility(View.GONE);
                    arrowButton.setImageResource(2131232458);
                } else {
                    wirelessContainer.setVisibility(View.VISIBLE);
                    arrowButton.setImageResource(2131232460);
                }
                AccessibilityUtil.setToggleDescription(arrowButton, wirelessContainer.getVisibility() != View.VISIBLE);
            }
        });

        if (SdnView.isSdnSupported(currentDevice)) {
            View interfaceRowView = getLayoutInflater().inflate(2131558596, parentView, false);
            TextView titleView = interfaceRowView.findViewById(2131364766);
            TextView ssidView = interfaceRowView.findViewById(2131364747);
            ArrayList deviceList = SdnView.getDeviceList(currentDevice);
            String ssidText = "";
            for (int j = 0; j < deviceList.size(); j++) {
                ASRouterWireless item = (ASRouterWireless) deviceList.get(j);
                if (ssidText.length() == 0) {
                    ssidText = item.ssid;
                } else {
                    ssidText = ssidText + "\n" + item.ssid;
                }
            }
            titleView.setText(ssidText);
            ssidView.setText("");
            wirelessContainer.addView(interfaceRowView);
            return;
        }
        List groupSettings = new ASRouterWlSettingV2(getActivity()).buildGroupSettings();
        for (int j = 0; j < groupSettings.size(); j++) {
            ASRouterWlSettingV2.WirelessGroupSetting groupSetting = (ASRouterWlSettingV2.WirelessGroupSetting) groupSettings.get(j);
            View groupSettingView;
            if (groupSetting.items.size() <= 3) {
                groupSettingView = getLayoutInflater().inflate(2131558596, parentView, false);
            } else {
                groupSettingView = getLayoutInflater().inflate(2131558610, parentView, false);
            }
            TextView titleView = groupSettingView.findViewById(2131364766);
            TextView ssidView = groupSettingView.findViewById(2131364747);
            titleView.setText(groupSetting.getLabel());
            try {
                ssidView.setText(((ASRouterWireless) groupSetting.items.get(0)).ssid);
            } catch (Exception e) {
                ASLog.d("AiHome", "RouterDetailAiMesh2Fragment initInterfaceView UI exception = " + e.getMessage());
            }
            wirelessContainer.addView(groupSettingView);
        }
    }

    /**
     * Unknown names fall back to the Home icon. Second Floor and Third Floor share one icon.
     */
    private int getRoomIconRes(String roomName) {
        int roomIcon;
        if (roomName.equals("Home"))
            roomIcon = 2131232886;
        else if (roomName.equals("Living Room"))
            roomIcon = 2131232890;
        else if (roomName.equals("Dining Room"))
            roomIcon = 2131232878;
        else if (roomName.equals("Kitchen"))
            roomIcon = 2131232889;
        else if (roomName.equals("Bedroom"))
            roomIcon = 2131232876;
        else if (roomName.equals("Master Bedroom"))
            roomIcon = 2131232892;
        else if (roomName.equals("Guest Room"))
            roomIcon = 2131232882;
        else if (roomName.equals("Kids Room"))
            roomIcon = 2131232888;
        else if (roomName.equals("Study Room"))
            roomIcon = 2131232898;
        else if (roomName.equals("Walk-in Closet"))
            roomIcon = 2131232877;
        else if (roomName.equals("Hallway"))
            roomIcon = 2131232885;
        else if (roomName.equals("Hall"))
            roomIcon = 2131232884;
        else if (roomName.equals("Stairwell"))
            roomIcon = 2131232896;
        else if (roomName.equals("Bathroom"))
            roomIcon = 2131232875;
        else if (roomName.equals("First Floor"))
            roomIcon = 2131232879;
        else if (roomName.equals("Second Floor"))
            roomIcon = 2131232899;
        else if (roomName.equals("Third Floor"))
            roomIcon = 2131232899;
        else if (roomName.equals("Attic"))
            roomIcon = 2131232872;
        else if (roomName.equals("Basement"))
            roomIcon = 2131232874;
        else if (roomName.equals("Storage"))
            roomIcon = 2131232897;
        else if (roomName.equals("Balcony"))
            roomIcon = 2131232873;
        else if (roomName.equals("Yard"))
            roomIcon = 2131232900;
        else if (roomName.equals("Garage"))
            roomIcon = 2131232881;
        else if (roomName.equals("Office"))
            roomIcon = 2131232894;
        else if (roomName.equals("Meeting Room"))
            roomIcon = 2131232893;
        else if (roomName.equals("Gaming Room"))
            roomIcon = 2131232880;
        else if (roomName.equals("Gym"))
            roomIcon = 2131232883;
        else
            roomIcon = 2131232886;

        return roomIcon;
    }

    /**
     * The value is the client count from onCreate. The row is hidden in managed mode.
     */
    private void initRebootRow() {
        ((TextView) rootView.findViewById(2131362710).findViewById(2131364766)).setText(getString(2132019400));
        ((TextView) rootView.findViewById(2131362710).findViewById(2131364747)).setText(String.valueOf(clientCount));
        if (detailDevice.managedMode > 0) {
            rootView.findViewById(2131362710).setVisibility(View.GONE);
        }
    }

    private void initLanguageRow() {
        String deviceName = ASProductDatabase.getDisplayName(deviceModel, detailDevice.modelVariant);
        ((TextView) rootView.findViewById(2131362740).findViewById(2131364766)).setText(2132018394);
        ((TextView) rootView.findViewById(2131362740).findViewById(2131364747)).setText(deviceName);
        rootView.findViewById(2131362740).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty connection state falls back to the online state. Unmatched states are
                // shown as they are.
                String status = detailDevice.connectionStatus;
                if ("".equals(detailDevice.connectionStatus)) {
                    if (detailDevice.status == "Online") status = getString(2132018327);
                    else if (detailDevice.status == "Offline") status = getString(2132018427);
                    else status = getString(2132018427);
                } else if ("Connected".equals(detailDevice.connectionStatus)) {
                    if (detailDevice.connectMode == 3) status = getString(2132017648);
                    else status = getString(2132017648);
                } else if ("Disconnected".equals(detailDevice.connectionStatus))
                    status = getString(2132020974);
                else if ("Restarting".equals(detailDevice.connectionStatus))
                    status = getString(2132018327);
                else if ("Restart failed".equals(detailDevice.connectionStatus))
                    status = getString(2132018329);
                else if ("Failed".equals(detailDevice.connectionStatus))
                    status = getString(2132018329);
                else if ("Auth failed".equals(detailDevice.connectionStatus))
                    status = getString(2132019225);
                else if ("Force lock".equals(detailDevice.connectionStatus))
                    status = getString(2132019222);
                else if ("Login lock".equals(detailDevice.connectionStatus))
                    status = getString(2132019222);
                else if ("Could not connect".equals(detailDevice.connectionStatus))
                    status = getString(2132018329);
                else if ("Connection timeout".equals(detailDevice.connectionStatus))
                    status = getString(2132017635);
                String info = ASProductDatabase.getDisplayName(detailDevice.modelName, detailDevice.modelVariant) + "\n"
                        + detailDevice.macAddress + "\n" + detailDevice.statusMessage + " (" + detailDevice.statusCode + ")"
                        + "\n" + detailDevice.region + "  " + detailDevice.hardwareVersion + "\n" + status;
                Toast.makeText(mainActivity, info, Toast.LENGTH_SHORT).show();
                ASLog.d("AiHome", "Toast " + info);
            }
        });
    }

    private void showDeviceMessage(View v) {
        Toast.makeText(mainActivity, detailDevice.statusMessage, Toast.LENGTH_SHORT).show();
    }

    /**
     * Any existing icon dialog is removed in the same transaction, so only one is shown. The
     * callback updates the app bar icon right away.
     */
    private void openRouterIconDialog(View v) {
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        Fragment oldFragment = getActivity().getSupportFragmentManager().findFragmentByTag(RouterIconDialog.class.getName());
        if (oldFragment != null) {
            transaction.remove(oldFragment);
        }
        transaction.addToBackStack(RouterIconDialog.class.getName());
        RouterIconDialog fragment = RouterIconDialog.newInstance();
        Bundle bundle = new Bundle();
        bundle.putString("router_mac", detailDevice.macAddress);
        fragment.setArguments(bundle);
        fragment.setCallback(new RouterIconRefreshCallback(this));
        fragment.show(transaction, RouterIconDialog.class.getName());
    }

    private void refreshLocationText() {
        locationName = LocationUtils.getRoomDisplayName(mainActivity, detailDevice.location);
        locationText.setText(locationName);
    }

    /**
     * Only with AiMesh. Otherwise the row is hidden and locationText stays null, which onResume
     * checks.
     */
    private void initLocationRowView() {
        View tmRowView = rootView.findViewById(2131362738);
        if (currentDevice.aiMeshEnabled) {
            ((TextView) tmRowView.findViewById(2131364766)).setText(2132019213);
            locationText = tmRowView.findViewById(2131364747);
            refreshLocationText();
            tmRowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Fragment fragment = DeviceLocationSetupFragment.newInstance();
                    Bundle bundle = new Bundle();
                    bundle.putString("mac_address", localMac);
                    String location = detailDevice.location;
                    // An empty location, or one equal to the node MAC, counts as Home.
                    if (location.isEmpty() || location.equalsIgnoreCase(detailDevice.macAddress)) location = "Home";
                    bundle.putString("location", location);
                    fragment.setArguments(bundle);
                    FragmentTransaction tx = mainActivity.getSupportFragmentManager().beginTransaction();
                    tx.replace(2131362575, fragment, "DeviceLocationSetupFragment");
                    tx.addToBackStack(null);
                    tx.commitAllowingStateLoss();
                }
            });
            return;
        }
        tmRowView.setVisibility(View.GONE);
    }

    /**
     * Types 1 to 3 show a label with the band name, and type 4 shows MLO. Other types fall back to
     * the backhaul kind for nodes and to the operation mode for the main device.
     */
    private void refreshStatusText() {
        ASDevice device = detailDevice;
        if (device == null || connectionTypeText == null) {
            return;
        }

        int connectionType = device.backhaulBand;
        String connectionTypeDetail;

        if (connectionType == 1) {
            connectionTypeDetail = getString(2132020737) + "(" + getString(2132021109) + ")";
        } else if (connectionType == 2) {
            connectionTypeDetail = getString(2132020737) + "(" + getString(2132021117) + ")";
        } else if (connectionType == 3) {
            connectionTypeDetail = getString(2132020737) + "(" + getString(2132021126) + ")";
        } else if (connectionType == 4) {
            connectionTypeDetail = "MLO";
        } else if (device != currentDevice) {
            if (device.wiredBackhaul) {
                connectionTypeDetail = getString(2132019972);
            } else if (device.isPlcBackhaul) {
                connectionTypeDetail = getString(2132019923);
            } else {
                connectionTypeDetail = getString(2132018574);
            }
        } else {
            int mode = device.operationMode;
            if (mode == 0) {
                connectionTypeDetail = device.specialRouterMode ? getString(2132021208) : NetUtil.getBandLabel(mainActivity, device.wirelessBand);
            } else if (mode == 1) {
                connectionTypeDetail = getString(2132020690);
            } else if (mode == 2) {
                connectionTypeDetail = getString(2132020686);
            } else if (mode == 3) {
                connectionTypeDetail = getString(2132020689);
            } else if (mode == 4) {
                connectionTypeDetail = NetUtil.getBandLabel(mainActivity, device.wirelessBand);
            } else if (mode == 5) {
                connectionTypeDetail = NetUtil.getBandLabel(mainActivity, device.wirelessBand);
            } else {
                connectionTypeDetail = NetUtil.getBandLabel(mainActivity, device.wirelessBand);
            }
        }
        connectionTypeText.setText(connectionTypeDetail);
    }

    /**
     * Visible only when isDetailNodeHidden is false; onCreate sets that field from
     * detailDevice.isOnline.
     */
    private void refreshRebootText() {
        if (isDetailNodeHidden) {
            rebootNeededText.setVisibility(View.GONE);
        } else {
            rebootNeededText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Nothing is shown for the main device or without AiMesh. The second line is hidden for
     * connection type 0, and -100 stands for no reading.
     */
    private void refreshRssi() {
        if (detailDevice == null) {
            return;
        }
        TextView tv1 = rootView.findViewById(2131364308);
        TextView tv2 = rootView.findViewById(2131364305);
        if (detailDevice == currentDevice || !currentDevice.aiMeshEnabled) {
            tv1.setVisibility(View.GONE);
            tv2.setVisibility(View.GONE);
            return;
        }
        if (detailDevice.backhaulBand != 0) {
            tv1.setVisibility(View.VISIBLE);
            tv2.setVisibility(View.VISIBLE);
        } else {
            tv1.setVisibility(View.VISIBLE);
            tv2.setVisibility(View.GONE);
        }

        try {
            ASDevice device = detailDevice;
            tv1.setText(RSSIUtils.getDeviceSignalTextId(device));
            int connectionType = device.backhaulBand;
            int rssi;
            if (connectionType == 0) {
                if (device.wiredBackhaul) {
                    int wiredSpeed;
                    try {
                        // A non-numeric wired speed counts as 0.
                        wiredSpeed = Integer.parseInt(device.powerLineRate);
                    } catch (Exception ex) {
                        wiredSpeed = 0;
                    }
                    // MIMO and SISO both use colour 2131100718 at 100 or more and 2131100719
                    // below. Any other wired mode leaves the colour unchanged.
                    if (device.powerLineMode.equals("MIMO")) {
                        if (wiredSpeed >= 800) {
                            tv1.setTextColor(ContextCompat.getColor(getContext(), 2131100718));
                        } else if (wiredSpeed >= 400) {
                            tv1.setTextColor(ContextCompat.getColor(getContext(), 2131100718));
                        } else if (wiredSpeed >= 100) {
                            tv1.setTextColor(ContextCompat.getColor(getContext(), 2131100718));
                        } else {
                            tv1.setTextColor(ContextCompat.getColor(getContext(), 2131100719));
                        }
                    } else if (device.powerLineMode.equals("SISO")) {
                        if (wiredSpeed >= 100) {
                            tv1.setTextColor(ContextCompat.getColor(getContext(), 2131100718));
                        } else {
                            tv1.setTextColor(ContextCompat.getColor(getContext(), 2131100719));
                        }
                    }
                } else if (device.isPlcBackhaul) {
                    tv1.setTextColor(ContextCompat.getColor(getContext(), RSSIUtils.getBandColor(device.powerLineRate)));
                } else if (device.ethernetRate.equals("M")) {
                    tv1.setTextColor(ContextCompat.getColor(getContext(), 2131100719));
                } else if (device.ethernetRate.equals("G")) {
                    tv1.setTextColor(ContextCompat.getColor(getContext(), 2131100718));
                } else {
                    tv1.setTextColor(ContextCompat.getColor(getContext(), 2131100718));
                }
                rootView.findViewById(2131362564).setVisibility(View.GONE);
                // Wired and powerline links show no RSSI value, and -100 marks that.
                rssi = -100;
            } else if (connectionType == 1) {
                try {
                    // An unparseable 2.4 GHz reading shows as 0 dBm. This band always uses colour
                    // 2131100719 and shows view 2131362564.
                    rssi = Integer.parseInt(device.rssi2g);
                } catch (Exception e) {
                    Log.d("ASDevice", "Device detail RSSI exception!");
                    rssi = 0;
                }
                tv2.setText("RSSI = " + String.valueOf(rssi) + " dBm");
                tv1.setTextColor(ContextCompat.getColor(getContext(), 2131100719));
                rootView.findViewById(2131362564).setVisibility(View.VISIBLE);
            } else if (connectionType == 2) {
                try {
                    rssi = Integer.parseInt(device.band2Rssi);
                } catch (Exception e) {
                    Log.d("ASDevice", "Device detail RSSI exception!");
                    rssi = 0;
                }
            } else if (connectionType == 3) {
                try {
                    rssi = Integer.parseInt(device.band4Rssi);
                } catch (Exception e) {
                    Log.d("ASDevice", "Device detail RSSI exception!");
                    rssi = 0;
                }
            } else if (connectionType == 4) {
                try {
                    rssi = Integer.parseInt(device.rssiMlo);
                } catch (Exception e) {
                    Log.d("AiHome", "Device detail RSSI exception!");
                    rssi = 0;
                }
                // MLO colour and icon follow RSSIUtils.getSignalLevelText, the same test used for
                // 5 and 6 GHz below.
                if (RSSIUtils.getSignalLevelText(rssi) == 2132021088) {
                    tv1.setTextColor(ContextCompat.getColor(getContext(), 2131100719));
                    ((ImageView) rootView.findViewById(2131362564)).setVisibility(View.VISIBLE);
                } else {
                    tv1.setTextColor(ContextCompat.getColor(getContext(), 2131100718));
                    ((ImageView) rootView.findViewById(2131362564)).setVisibility(View.GONE);
                }
                tv2.setText(TopologyUtil.formatRssiSummary(device.mloInfo.getMloStatus()));
            } else {
                rssi = -100;
            }
            // wireless backhaul over 5 GHz or 6 GHz shows the RSSI value and weak signal warning
            if (device.backhaulBand == 2 || device.backhaulBand == 3) {
                // A reading of exactly -100 prints as 0 dBm and leaves colour and icon unchanged.
                // Example: rssi5g "-72" prints "RSSI = -72 dBm" and is coloured by its level. A
                // non-number is parsed as 0, prints 0 dBm and is levelled as 0.
                if (rssi == -100) {
                    tv2.setText("RSSI = " + String.valueOf(0) + " dBm");
                } else {
                    tv2.setText("RSSI = " + String.valueOf(rssi) + " dBm");
                    if (RSSIUtils.getSignalLevelText(rssi) == 2132021088) {
                        tv1.setTextColor(ContextCompat.getColor(getContext(), 2131100719));
                        ((ImageView) rootView.findViewById(2131362564)).setVisibility(View.VISIBLE);
                    } else {
                        tv1.setTextColor(ContextCompat.getColor(getContext(), 2131100718));
                        ((ImageView) rootView.findViewById(2131362564)).setVisibility(View.GONE);
                    }
                }
            }
        } catch (Exception e) {
            Log.d("ASDevice", "Device detail RSSI exception!");
        }
        // An offline node hides all signal views, overriding everything above.
        if (!detailDevice.isOnline) {
            tv1.setVisibility(View.GONE);
            tv2.setVisibility(View.GONE);
            rootView.findViewById(2131362564).setVisibility(View.GONE);
        }
    }

    private void copyText(TextView textView) {
        ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("label", textView.getText());
        clipboard.setPrimaryClip(clip);
        Toast.makeText(getActivity(), textView.getText() + " " + getString(2132020585), Toast.LENGTH_SHORT).show();
    }

    /**
     * initPortDiagnosis must run before onResume, which registers portDiagnosis.engineCallback
     * only when it exists.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        toolbar = view.findViewById(2131363765);
        if (PortStatusData.isLinkedDevice(detailDevice, currentDevice))
            initPortDiagnosis();
        SystemBarsUtils.applyTopInsetsMargin(toolbar);
        refreshSwitchRows();
        if (isHiveDevice) {
            refreshHiveRows();
            initLyraUserFlow();
        }
        refreshLedViewModel();
        // Shown for a node (not the main device) that was not online in onCreate, and whose model
        // and firmware match ErrorHandleUtils.
        if (!localMac.equalsIgnoreCase(currentDevice.macAddress) && !isDetailNodeHidden
                && ErrorHandleUtils.isBt8WithBuggyFirmware(detailDevice.modelName, detailDevice.firmwareVersion)) {
            showErrorHandleRow();
        }
        // Runs last because applyEnergySavingRecord reads ledSwitch, which initLedSwitchRows
        // created.
        initEnergySaving();
    }

    @Override
    public void onResume() {
        ASLog.d("AiHome", "RouterDetailAiMesh2Fragment onResume");
        super.onResume();
        // The engine callbacks added here are the same set removed in onPause. Commits still at
        // state 2 after a pause are picked up by the next callback after resume.
        initToolbar();
        AiMeshFeature.getInstance().registerCallback();
        engine.addCallback(engineCallback);
        engine.addCallback(rebootResetUnlinkFeature.getCallback());
        if (portDiagnosis != null) engine.addCallback(portDiagnosis.engineCallback);
        if (locationText != null) {
            refreshLocationText();
        }
        optViewModel.getOptActive().observe(getViewLifecycleOwner(), b -> onOptViewModelChanged(b));

        try {
            if (currentDevice.preferableApSupport && detailDevice.preferableApAvailable) {
                refreshBackhaulInfo();
            }
        } catch (Exception e) {
        }
        // Re-syncs the switch with ledDevice; it is false when there is no LED device.
        ledSwitch.setChecked(isLedOn());
    }

    @Override
    public void onPause() {
        ASLog.d("AiHome", "RouterDetailAiMesh2Fragment onPause");
        super.onPause();
        AiMeshFeature.getInstance().unregisterCallback();
        engine.removeCallback(engineCallback);
        engine.removeCallback(rebootResetUnlinkFeature.getCallback());
        if (portDiagnosis != null) engine.removeCallback(portDiagnosis.engineCallback);
    }

    @Override
    public void onStop() {
        ASLog.d("AiHome", "RouterDetailAiMesh2Fragment onStop");
        super.onStop();

        // Restores the activity toolbar that initToolbar hid.
        Toolbar tb = mainActivity.findViewById(R.id.toolbar);
        tb.setVisibility(View.VISIBLE);
        mainActivity.setSupportActionBar(tb);
        mainActivity.getSupportActionBar().setHomeButtonEnabled(true);
        mainActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onDetach() {
        ASLog.d("AiHome", "RouterDetailAiMesh2Fragment onDetach");
        super.onDetach();
        mainActivity = null;
    }

    @Override
    public void onDestroyView() {
        ASLog.d("AiHome", "RouterDetailAiMesh2Fragment onDestroyView");
        super.onDestroyView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            closeFragment();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The animation shows only while optActive. lottieView exists only on the main device page
     * with mesh version 21 or later, hence the null check.
     */
    private void onOptViewModelChanged(Boolean opt) {
        Log.d("CCC", "Router detail mOptViewModel change:" + opt);
        optActive = opt;
        if (lottieView != null) {
            if (opt) {
                lottieView.playAnimation();
                lottieView.setVisibility(View.VISIBLE);
                return;
            }
            lottieView.cancelAnimation();
            lottieView.setVisibility(View.GONE);
        }
    }

    private void refreshLedViewModel() {
        if (ledDevice != null) {
            ledViewModel.queryCentralLedAsync();
        }
        ledViewModel.refreshEffect();
    }

    private void initButtonView() {
        LinearLayout root = rootView.findViewById(2131362374);
        if (root.getChildCount() >= 0)
            root.removeAllViews();
        mainActivity.getLayoutInflater();
        // Half the dimension goes on each side, so neighbouring buttons are a full dimension
        // apart. A 16 px dimension gives 8 px per side and 16 px between buttons.
        final int margin = getResources().getDimensionPixelSize(2131165331) / 2;
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        param.setMargins(margin, 0, margin, 0);

        // Location and AiMesh buttons need AiMesh on and the node online. The AiMesh button also
        // needs operation mode 0 or 2 on the main device. QoE appears only on the main device page
        // in mode 0.
        if (currentDevice.aiMeshEnabled && detailDevice.isOnline) {
            addLocationRow(root, param);
        }
        if (currentDevice.aiMeshEnabled && detailDevice.isOnline
                && (currentDevice.operationMode == 0 || currentDevice.operationMode == 2)) {
            addAiMeshRow(root, param);
        }
        if (currentDevice == detailDevice && detailDevice.operationMode == 0
                && (currentDevice.qoeSupported || engine.currentDevice.adaptiveQosSupported)) {
            addQoeRow(root, param);
        }
    }

    private void addLocationRow(LinearLayout root, LinearLayout.LayoutParams param) {
        String tempLocation = detailDevice.location;
        // Index 1 of the room resources is the icon. 0 means none, and a theme icon is used
        // instead.
        int tmResId = LocationUtils.getRoomResources(tempLocation.isEmpty() || tempLocation.equalsIgnoreCase(detailDevice.macAddress)
                ? "Home" : tempLocation)[1];

        View itemView = mainActivity.getLayoutInflater().inflate(2131559421, null);
        ImageView imgView = itemView.findViewById(R.id.icon);
        AccessibilityUtil.setButtonClassName(itemView);

        if (tmResId == 0) {
            if (AiHomeEngine.getInstance().pendingCount == 2)
                imgView.setImageResource(2131232272);
            else if (AiHomeEngine.getInstance().pendingCount == 4)
                imgView.setImageResource(2131232271);
            else
                imgView.setImageResource(2131232270);
        } else {
            ImageView imgIcon2 = itemView.findViewById(2131362242);
            imgIcon2.setVisibility(View.VISIBLE);

            if (AiHomeEngine.getInstance().pendingCount == 2)
                imgIcon2.setImageResource(2131232203);
            else if (AiHomeEngine.getInstance().pendingCount == 4)
                imgIcon2.setImageResource(2131232202);
            else
                imgIcon2.setImageResource(2131232201);

            imgView.setImageResource(tmResId);

            if (AiHomeEngine.getInstance().pendingCount == 2)
                imgView.setColorFilter(ContextCompat.getColor(getContext(), 2131099919));
            else
                imgView.setColorFilter(ContextCompat.getColor(getContext(), 2131099967));
            // 20 dp in pixels, truncated: density 2.625 gives 52.5, so 52 px.
            int wdPx = (int) (getContext().getResources().getDisplayMetrics().density * 20.0f);

            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(wdPx, wdPx);
            lp.gravity = Gravity.CENTER;
            imgView.setLayoutParams(lp);
        }

        ((TextView) itemView.findViewById(R.id.text)).setText(2132019213);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Fragment fragment = DeviceLocationSetupFragment.newInstance();
                Bundle bundle = new Bundle();
                bundle.putString("mac_address", localMac);
                String location = detailDevice.location;
                if (location.isEmpty() || location.equalsIgnoreCase(detailDevice.macAddress)) location = "Home";
                bundle.putString("location", location);
                fragment.setArguments(bundle);
                FragmentTransaction tx = mainActivity.getSupportFragmentManager().beginTransaction();
                tx.replace(2131362575, fragment, "DeviceLocationSetupFragment");
                tx.addToBackStack(null);
                tx.commitAllowingStateLoss();
            }
        });
        root.addView(itemView, param);
    }

    private void addAiMeshRow(LinearLayout root, LinearLayout.LayoutParams param) {
        if (currentDevice.aiMesh2Supported) {
            // Reconnect is offered only for wireless nodes (connectionType not 0) that support it.
            // An offline node gets an error dialog instead.
            if (detailDevice != currentDevice && detailDevice.reconnectSupport && detailDevice.backhaulBand != 0) {
                View itemView = mainActivity.getLayoutInflater().inflate(2131559421, null);
                ImageView imgView = itemView.findViewById(R.id.icon);
                AccessibilityUtil.setButtonClassName(itemView);
                if (AiHomeEngine.getInstance().pendingCount == 2)
                    imgView.setImageResource(2131232404);
                else if (AiHomeEngine.getInstance().pendingCount == 4)
                    imgView.setImageResource(2131232403);
                else
                    imgView.setImageResource(2131232402);
                ((TextView) itemView.findViewById(R.id.text)).setText(2132019415);
                root.addView(itemView, param);

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!detailDevice.isOnline) {
                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mainActivity);
                            alertDialogBuilder.setTitle(2132019653);
                            alertDialogBuilder.setMessage(2132018329);
                            alertDialogBuilder.setPositiveButton(2132017620, null);
                            alertDialogBuilder.show();
                            return;
                        }
                        openReconnectRequest();
                    }
                });
            }
        }

        // Optimization is offered only on the main device page, with mesh version 21 or later.
        if (currentDevice.aiMeshEnabled && currentDevice.meshVersion >= 21 && currentDevice.aiMesh2Supported
                && currentDevice == detailDevice) {
            View itemView = mainActivity.getLayoutInflater().inflate(2131559421, null);
            AccessibilityUtil.setButtonClassName(itemView);
            ImageView imgView = itemView.findViewById(R.id.icon);

            lottieView = itemView.findViewById(2131363577);
            if (AiHomeEngine.getInstance().pendingCount == 2) {
                imgView.setImageResource(2131232375);
                lottieView.setAnimation(2131951620);
            } else if (AiHomeEngine.getInstance().pendingCount == 4) {
                imgView.setImageResource(2131232374);
                lottieView.setAnimation(2131951619);
            } else {
                imgView.setImageResource(2131232373);
                lottieView.setAnimation(2131951618);
            }

            ((TextView) itemView.findViewById(R.id.text)).setText(2132019415);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AiMeshFeature aiMeshFeat = AiMeshFeature.getInstance();
                    if (!aiMeshFeat.preCheckForOptimization(mainActivity))
                        return;

                    // A running optimization is shown instead of starting another.
                    if (optActive) {
                        aiMeshFeat.startOptimization(mainActivity);
                        return;
                    }
                    aiMeshFeat.startOptimization(mainActivity);
                }
            });
            root.addView(itemView, param);
        }
    }

    private void addQoeRow(LinearLayout root, LinearLayout.LayoutParams param) {
        View itemView = mainActivity.getLayoutInflater().inflate(2131559421, null);
        AccessibilityUtil.setButtonClassName(itemView);
        ImageView imgView = itemView.findViewById(R.id.icon);
        if (AiHomeEngine.getInstance().pendingCount == 2)
            imgView.setImageResource(2131232395);
        else if (AiHomeEngine.getInstance().pendingCount == 4)
            imgView.setImageResource(2131232394);
        else
            imgView.setImageResource(2131232393);

        ASDevice router = engine.currentDevice;
        // QoE takes precedence over adaptive QoS, so at most one row is added.
        if (router.qoeSupported) {
            ((TextView) itemView.findViewById(R.id.text)).setText(2132020314);
            root.addView(itemView, param);
            itemView.setOnClickListener(view -> openQoeSettings(view));
            return;
        }
        if (router.adaptiveQosSupported) {
            ((TextView) itemView.findViewById(R.id.text)).setText(2132020325);
            root.addView(itemView, param);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both QoS pages are gated by DualWanModeCheck.
                    if (!new DualWanModeCheck().checkAllowed(getContext(), getString(2132020325)))
                        return;
                    FragmentTransaction transaction = mainActivity.getSupportFragmentManager().beginTransaction();
                    transaction.replace(2131362575, FeatureAdaptiveQoSFragment.newInstance(1), "FeatureAdaptiveQoSFragment");
                    transaction.addToBackStack(null);
                    transaction.commitAllowingStateLoss();
                }
            });
        }
    }

    private void openQoeSettings(View v) {
        if (!new DualWanModeCheck().checkAllowed(getContext(), getString(2132020314)))
            return;
        AppUtil.showFragment(requireActivity(), QoEFragment.newInstance());
    }

    /**
     * The request body is {"device_list":[localMac]}. The dialog is stored under "RE_RECONNECT" so
     * updateUI can dismiss it. A JSON error shows a toast instead.
     */
    private void openReconnectRequest() {
        try {
            JSONObject params = new JSONObject();
            JSONArray deviceList = new JSONArray();
            deviceList.put(localMac);
            params.put("device_list", deviceList);
            reconnectCommit = currentDevice.reconnectNodes(params);

            String title = getString(2132019413);
            // "%@" in the title is replaced by the product name, then a second string is appended.
            title = title.replace("%@", ASProductDatabase.getDisplayName(detailDevice.modelName, detailDevice.modelVariant))
                    + getString(2132019422);

            progressDialogs.put("RE_RECONNECT", DialogManager.showProgressDialog(mainActivity, title));
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(mainActivity, 2132019819, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A node with rebootViaRouter is always allowed. Other nodes are refused over a remote
     * connection, and the main device is refused unless it is connected.
     */
    private boolean canSwitchLocalNode() {
        if (!localMac.equals(currentDevice.macAddress)) {
            if (detailDevice.rebootViaRouter) {
                return true;
            }
            if (currentDevice.isRemote) {
                Toast.makeText(mainActivity, "Only allow access from LAN", Toast.LENGTH_LONG).show();
                return false;
            }
        } else if (!"Connected".equals(detailDevice.connectionStatus)) {
            Toast.makeText(mainActivity, 2132018329, Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    private void showErrorHandleRow() {
        rootView.findViewById(2131363832).setVisibility(View.VISIBLE);
        LinearLayout cardContainer = rootView.findViewById(2131363832).findViewById(2131362690);
        // errorHandleViewId starts at -1, which findViewById never matches. After the first call,
        // the stored id prevents a second row.
        if (cardContainer.findViewById(errorHandleViewId) != null) return;
        View noticeRow = getLayoutInflater().inflate(2131558589, null);
        errorHandleViewId = View.generateViewId();
        noticeRow.setId(errorHandleViewId);
        ((TextView) noticeRow.findViewById(R.id.title)).setText(2132020166);
        if (AiHomeEngine.getInstance().pendingCount == 2)
            ((ImageView) noticeRow.findViewById(2131363697)).setImageResource(2131232301);
        noticeRow.setOnClickListener(view -> openErrorHandling(view));
        cardContainer.addView(noticeRow);
    }

    private void showInfectedNoticeRow() {
        rootView.findViewById(2131363832).setVisibility(View.VISIBLE);
        LinearLayout cardContainer = rootView.findViewById(2131363832).findViewById(2131362690);
        // Same guard as the error row: the generated id keeps the notice to a single row.
        if (cardContainer.findViewById(infectedNoticeViewId) != null) return;
        View noticeRow = getLayoutInflater().inflate(2131558589, null);
        infectedNoticeViewId = View.generateViewId();
        noticeRow.setId(infectedNoticeViewId);
        ((TextView) noticeRow.findViewById(R.id.title)).setText(2132017179);
        if (AiHomeEngine.getInstance().pendingCount == 2)
            ((ImageView) noticeRow.findViewById(2131363697)).setImageResource(2131232301);
        noticeRow.setOnClickListener(view -> onInfectedNoticeClick(view));
        cardContainer.addView(noticeRow);
    }

    private void onInfectedNoticeClick(View view) {
        openInfectedDevicePage();
    }

    private void showFirmwareUpdateRow() {
        rootView.findViewById(2131363832).setVisibility(View.VISIBLE);
        LinearLayout cardContainer = rootView.findViewById(2131363832).findViewById(2131362690);
        // The card is inflated once, but the button listener is set on every call.
        if (cardContainer.findViewById(2131363038) == null) {
            cardContainer.addView(getLayoutInflater().inflate(2131558588, null));
        }
        ((Button) cardContainer.findViewById(2131363037)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(2131362575, FeatureFWUpdateGroupFragment.newInstance(11), "FeatureFWUpdateGroupFragment");
                transaction.commitAllowingStateLoss();
            }
        });
    }

    private void showRemoteNoticeRow() {
        if (AiHomeEngine.getInstance().currentDevice.aiMeshEnabled) {
            if (currentDevice.remoteNoticeSupported || currentDevice.remoteNoticeV2Supported) {
                // Shown only for nodes that have not acknowledged the remote notice.
                if (currentDevice != detailDevice && !detailDevice.remoteNoticeAcked) {
                    rootView.findViewById(2131363832).setVisibility(View.VISIBLE);
                    ViewGroup cardContainer = (LinearLayout) rootView.findViewById(2131363832).findViewById(2131362690);
                    View noticeRow = getLayoutInflater().inflate(2131558608, null);
                    ((TextView) noticeRow.findViewById(2131362989)).setText("- " + getString(2132021202));
                    cardContainer.addView(noticeRow);
                }
            }
        }
    }

    private void openAsusWebSupport(View view) {
        mainActivity.getSupportFragmentManager().beginTransaction()
                .replace(2131362575,
                        ASWebViewFragment.newInstance(1014, ""),
                        ASWebViewFragment.class.getSimpleName())
                .addToBackStack(ASWebViewFragment.class.getSimpleName()).commitAllowingStateLoss();
    }

    private void openInfectedDevicePage() {
        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(2131362575, SecurityInfectedDeviceFragment.newInstance("24", "", detailDevice.macAddress),
                        "SecurityInfectedDeviceFragment")
                .addToBackStack("SecurityInfectedDeviceFragment").commit();
    }

    /**
     * Returns how many rows are shown, so initTitleRow can hide the header at 0. Example: priority
     * supported, no preferable AP, main device with the support page gives 1 + 0 + 1 = 2.
     */
    private int initBackhaulRows() {
        View priorityRow = rootView.findViewById(2131362215);
        int rowCount;
        if (detailDevice.backhaulPrioritySupported) {
            ((TextView) priorityRow.findViewById(2131364766)).setText(2132018113);
            backhaulPriorityText = priorityRow.findViewById(2131364747);
            backhaulPriorityText.setText(2132018092);
            priorityRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mainActivity.getSupportFragmentManager().beginTransaction()
                            .replace(2131362575, RouterBackhaulPriorityFragment.newInstance(1, localMac))
                            .addToBackStack("RouterBackhaulPriorityFragment").commit();
                }
            });
            rowCount = 1;
        } else {
            priorityRow.setVisibility(View.GONE);
            rowCount = 0;
        }
        View preferableRow = rootView.findViewById(2131362214);
        if (currentDevice.preferableApSupport && detailDevice.preferableApAvailable) {
            ((TextView) preferableRow.findViewById(2131364766)).setText(2132019996);
            preferableApText = preferableRow.findViewById(2131364747);
            preferableApText.setText(2132018092);
            preferableRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // In ethernet backhaul mode the preferable AP page is not opened. A notice is
                    // shown instead, with the product name and location filling %1$@ and %2$@.
                    if (currentDevice.ethernetBackhaulEnabled) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
                        builder.setTitle(2132019653);
                        builder.setMessage(getString(2132019986)
                                .replace("%1$@", ASProductDatabase.getDisplayName(detailDevice.modelName, detailDevice.modelVariant))
                                .replace("%2$@", LocationUtils.getRoomDisplayName(mainActivity, detailDevice.location)));
                        builder.setPositiveButton(2132017620, null);
                        builder.show();
                        return;
                    }
                    mainActivity.getSupportFragmentManager().beginTransaction()
                            .replace(2131362575, com.teltario.aihome.RouterBackhaulPreferableAPFragment.newInstance(1, localMac))
                            .addToBackStack("RouterBackhaulPreferableAPFragment").commit();
                }
            });
            rowCount++;
        } else {
            preferableRow.setVisibility(View.GONE);
        }
        View supportRow = rootView.findViewById(2131363746);
        if (currentDevice == detailDevice) {
            ((TextView) supportRow.findViewById(2131364766)).setText(2132019522);
            if (RwdMappingTableGetter.getInstance().hasRwd("Support")) {
                supportRow.setOnClickListener(view -> openAsusWebSupport(view));
                return rowCount + 1;
            }
            supportRow.setVisibility(View.GONE);
            return rowCount;
        }
        supportRow.setVisibility(View.GONE);
        return rowCount;
    }

    /**
     * The main device has no backhaul. Priority text comes from the port item under
     * backhaulConfigKey, and a missing item shows the default text.
     */
    private void refreshBackhaulInfo() {
        if (currentDevice == detailDevice) {
            return;
        }
        if (detailDevice.backhaulPrioritySupported && backhaulPriorityText != null) {
            String configKey = detailDevice.backhaulConfigKey;
            ASBackhaulPortItem item = (ASBackhaulPortItem) detailDevice.backhaulPortItems.get(configKey);
            if (item != null) {
                Log.d("k99", "currentConfig not null : " + item.getName());
                String text = AiMeshFeature.getPortDescription(mainActivity, currentDevice.ethernetBackhaulEnabled, item, detailDevice.backhaulPorts);
                backhaulPriorityText.setText(text);
            } else {
                Log.d("k99", "currentConfig null");
                backhaulPriorityText.setText(2132018092);
            }
        }
        if (currentDevice.preferableApSupport && detailDevice.preferableApAvailable && preferableApText != null) {
            String preferableMac = detailDevice.preferredApMac;
            if (!preferableMac.isEmpty()) {
                ASDevice preferableDevice;
                // The main device MAC is matched ignoring case and node MACs exactly. An unknown
                // MAC is shown raw.
                if (!preferableMac.equalsIgnoreCase(currentDevice.macAddress)) {
                    preferableDevice = null;
                    for (Object o : engine.currentDevice.nodeList) {
                        ASDevice node = (ASDevice) o;
                        if (node.macAddress.equals(preferableMac)) {
                            preferableDevice = node;
                            break;
                        }
                    }
                } else {
                    preferableDevice = currentDevice;
                }
                String text = preferableDevice != null
                        ? ASProductDatabase.getDisplayName(preferableDevice.modelName, preferableDevice.modelVariant) + " ("
                        + LocationUtils.getRoomDisplayName(mainActivity, preferableDevice.location) + ")"
                        : preferableMac;
                preferableApText.setText(text);
                return;
            }
            preferableApText.setText(2132018092);
        }
    }

    private void initLedViewModel() {
        ledViewModel = new ViewModelProvider(this).get(LedViewModel.class);
        ledViewModel.getSystemLed().observe(getViewLifecycleOwner(), integer -> onLedValueChanged(integer));
        ledViewModel.getNightMode().observe(getViewLifecycleOwner(), integer -> onLedStateChanged(integer));
        ledViewModel.getEffect().observe(getViewLifecycleOwner(), effect -> onLedEffectChanged(effect));
        ledViewModel.getNextSchedule().observe(getViewLifecycleOwner(), template -> onLedWarningTemplateChanged(template));
        initLedDevice();
    }

    /**
     * The factory may return null. LED calls are then skipped by the ledDevice null checks, and
     * isLedOn reports false.
     */
    private void initLedDevice() {
        LedDevice device = new LedDeviceFactory(currentDevice, detailDevice, currentDevice.isRemote).createLedDevice();
        ledDevice = device;
        if (device != null) {
            device.bind(currentDevice, detailDevice);
            ledViewModel.setCentralLedDevice(ledDevice);
            // Voice is enabled at creation when the account is already bound. updateUI does the
            // same when the binding reply arrives.
            if (detailDevice.amazonAccountBound && ledDevice instanceof LyraVoiceDevice) {
                ((LyraVoiceDevice) ledDevice).setVoiceMode(true);
            }
        }
    }

    private void initLedRows() {
        initLedSwitchRows();
        initLedScheduleRow();
        initNightModeRow();
        initSecondaryLedScheduleRow();
    }

    /**
     * The switch starts disabled until onLedValueChanged enables it. The main row shows for Lyra
     * voice, Aura, night mode or Hive. BlueCave and Aura add their own rows, and the section
     * header shows if any row does.
     */
    private void initLedSwitchRows() {
        int textColor = ContextCompat.getColor(getContext(), 2131099880);
        View ledRow = rootView.findViewById(2131362730);
        View guideRow = rootView.findViewById(2131362731);
        ledSwitch = ledRow.findViewById(2131363943);
        ledSwitch.setChecked(isLedOn());
        ledSwitch.setEnabled(false);
        ledSwitch.setOnClickListener(clickListener);

        boolean hasRow;
        boolean lyraVoice = hasLyraVoice();
        if (!lyraVoice && !hasAuraSupport() && !hasNightModeSupport() && !isHiveDevice) {
            hasRow = false;
        } else {
            ledRow.setVisibility(View.VISIBLE);
            ledTitleText = ledRow.findViewById(2131364766);
            ledTitleText.setText(2132019196);
            if (hasLedGuide) {
                guideRow.setVisibility(View.VISIBLE);
                ((TextView) guideRow.findViewById(2131364766)).setText(2132020048);
                guideRow.setOnClickListener(view -> openLedGuide(view));
            }
            hasRow = true;
        }

        if (detailDevice.type.equals("BLUECAVE")) {
            blueCaveRow = rootView.findViewById(2131362276);
            blueCaveRow.setVisibility(View.VISIBLE);
            ((TextView) blueCaveRow.findViewById(2131364766)).setText(2132019185);
            blueCaveStatusText = blueCaveRow.findViewById(2131364747);
            blueCaveStatusText.setTextColor(textColor);
            blueCaveStatusText.setText(detailDevice.blueCaveLedOnOff != 0 ? "ON" : "OFF");
            blueCaveRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FragmentTransaction transaction = mainActivity.getSupportFragmentManager().beginTransaction();
                    Fragment oldFragment = mainActivity.getSupportFragmentManager().findFragmentByTag("led_settings_fragment_tag");
                    if (oldFragment != null) {
                        transaction.remove(oldFragment);
                    }
                    transaction.addToBackStack(null);
                    LEDSettingsDialog dialog = LEDSettingsDialog.newInstance(1, localMac);
                    dialog.setCallback(new LEDSettingsDialog.Callback() {
                        @Override
                        public void onLedChanged(boolean isOn) {
                            blueCaveStatusText.setText(isOn ? "ON" : "OFF");
                        }
                    });
                    dialog.show(transaction, "led_settings_fragment_tag");
                }
            });
            hasRow = true;
        }

        auraRow = rootView.findViewById(2131362181);
        if (isLedFeatureHidden()) {
            initAuraRow();
            auraRow.setVisibility(View.VISIBLE);
            hasRow = true;
        }

        if (hasRow) {
            rootView.findViewById(2131363490).setVisibility(View.VISIBLE);
            ((TextView) rootView.findViewById(2131363490).findViewById(R.id.title)).setText(2132019196);
        }
    }

    private void initNightModeRow() {
        if (!hasLedSupport()) {
            return;
        }
        // Only with linked LED support. The switch starts from nightModeState == 1 and stays
        // disabled until queryNightMode answers through onLedStateChanged.
        nightModeRow = rootView.findViewById(2131362732);
        nightModeRow.setVisibility(View.VISIBLE);
        ((TextView) nightModeRow.findViewById(2131364766)).setText(2132019180);
        nightModeSwitch = nightModeRow.findViewById(2131363943);
        nightModeSwitch.setChecked(detailDevice.nightModeOn == 1);
        nightModeSwitch.setEnabled(false);
        nightModeSwitch.setOnClickListener(clickListener);
        nightModeCtrl = new NightModeCtrl();
        nightModeCtrl.bind(currentDevice, detailDevice);
        ledViewModel.setLedDevice(nightModeCtrl);
        ledViewModel.queryLedDeviceAsync();
    }

    private void initLedScheduleRow() {
        if (!FeatureSupportUtils.hasLedSchedule(detailDevice)) {
            return;
        }
        View scheduleRow = rootView.findViewById(2131362734);
        scheduleRow.setVisibility(View.VISIBLE);
        ((TextView) scheduleRow.findViewById(2131364766)).setText(2132019190);
        ((TextView) scheduleRow.findViewById(2131364747)).setText(currentDevice.ledSchedEnabled ? 2132019803 : 2132019787);
        String scheduleText = TimeIntervalUtil.formatTimeRange(requireContext(), currentDevice.ledSchedOffTime);
        TextView scheduleDesc = scheduleRow.findViewById(2131364743);
        // The description shows only while the schedule is enabled and formats to non-empty text.
        if (currentDevice.ledSchedEnabled && !scheduleText.isEmpty()) {
            scheduleDesc.setText(scheduleText);
            scheduleDesc.setVisibility(View.VISIBLE);
        } else {
            scheduleDesc.setVisibility(View.GONE);
        }
        scheduleRow.setOnClickListener(view -> openLedSchedule(view));
    }

    private void initSecondaryLedScheduleRow() {
        if (!FeatureSupportUtils.hasSecondaryLedSchedule(detailDevice)) {
            return;
        }
        View scheduleRow = rootView.findViewById(2131362733);
        scheduleRow.setVisibility(View.VISIBLE);
        ((TextView) scheduleRow.findViewById(2131364766)).setText(2132019183);
        ((TextView) scheduleRow.findViewById(2131364747)).setText(currentDevice.ledNightSchedEnabled ? 2132019803 : 2132019787);
        String scheduleText = TimeIntervalUtil.formatTimeRange(requireContext(), currentDevice.ledNightSchedTime);
        TextView scheduleDesc = scheduleRow.findViewById(2131364743);
        if (currentDevice.ledNightSchedEnabled && !scheduleText.isEmpty()) {
            scheduleDesc.setText(scheduleText);
            scheduleDesc.setVisibility(View.VISIBLE);
        } else {
            scheduleDesc.setVisibility(View.GONE);
        }
        scheduleRow.setOnClickListener(view -> openSecondaryLedSchedule(view));
    }

    private void openLedSchedule(View view) {
        LedScheduleFragment.newInstance();
        Fragment fragment;
        // With no schedules yet, the add page opens directly. fragment_type_led 1 selects the main
        // schedule and 2 the secondary one.
        if (currentDevice.ledSchedOffTime.isEmpty()) {
            fragment = LedScheduleAddFragment.newInstance();
        } else {
            fragment = LedScheduleFragment.newInstance();
        }
        Bundle bundle = new Bundle();
        bundle.putInt("fragment_type_led", 1);
        fragment.setArguments(bundle);
        AppUtil.showFragment(requireActivity(), fragment);
    }

    private void openSecondaryLedSchedule(View view) {
        LedScheduleFragment.newInstance();
        Fragment fragment;
        if (currentDevice.ledNightSchedTime.isEmpty()) {
            fragment = LedScheduleAddFragment.newInstance();
        } else {
            fragment = LedScheduleFragment.newInstance();
        }
        Bundle bundle = new Bundle();
        bundle.putInt("fragment_type_led", 2);
        fragment.setArguments(bundle);
        AppUtil.showFragment(requireActivity(), fragment);
    }

    private void onScheduleChanged(Boolean changed) {
        initLedScheduleRow();
        initSecondaryLedScheduleRow();
    }

    private void openLedGuide(View view) {
        mainActivity.getSupportFragmentManager().beginTransaction()
                .replace(2131362575, RouterLEDGuideFragment.newInstance(!localMac.equals(currentDevice.macAddress) ? 1 : 0,
                        deviceModel, detailDevice.modelVariant))
                .addToBackStack("RouterLEDGuideFragment").commit();
    }

    private boolean isLedOn() {
        return ledDevice != null && ledDevice.isOn();
    }

    /**
     * Rows that depend on the LED show only while the switch is on. The request control row is
     * only hidden here, never shown.
     */
    private void refreshLedRows() {
        if (ledSwitch != null) {
            boolean isLedsOn = ledSwitch.isChecked();
            if (hasLedSupport()) {
                nightModeSwitch.setEnabled(true);
                nightModeRow.setVisibility(isLedsOn ? View.VISIBLE : View.GONE);
            }
            if (FeatureSupportUtils.hasLedSchedule(detailDevice)) {
                rootView.findViewById(2131362734).setVisibility(isLedsOn ? View.VISIBLE : View.GONE);
            }
            if (FeatureSupportUtils.hasSecondaryLedSchedule(detailDevice)) {
                rootView.findViewById(2131362733).setVisibility(isLedsOn ? View.VISIBLE : View.GONE);
            }
            if (isLedFeatureHidden()) auraRow.setVisibility(isLedsOn ? View.VISIBLE : View.GONE);
            if (requestControlView != null && !isLedsOn) requestControlView.setVisibility(View.GONE);
        }
    }

    private void refreshAuraAndNightRows(boolean isOn) {
        if (isLedFeatureHidden()) {
            auraRow = rootView.findViewById(2131362181);
            auraRow.setVisibility(isOn ? View.VISIBLE : View.GONE);
        }
        if (hasLedSupport()) {
            nightModeRow.setVisibility(isOn ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Turning the LED off also turns night mode off, both the switch and the device. The LED
     * switch stays disabled until the next LED value arrives.
     */
    private void applyLedSwitch(boolean isOn) {
        ledSwitch.setEnabled(false);
        refreshAuraAndNightRows(isOn);
        if (ledDevice != null) {
            ledViewModel.applyCentralLedAsync(isOn);
        }
        if (hasLedSupport() && !isOn) {
            nightModeSwitch.setChecked(false);
            applyNightModeSwitch(false);
        }
    }

    /**
     * Disabled until onLedStateChanged reports the result.
     */
    private void applyNightModeSwitch(boolean isOn) {
        nightModeSwitch.setEnabled(false);
        ledViewModel.applyLedDeviceAsync(isOn);
    }

    /**
     * Sound rows exist only for Hive with alexaVersion 2 or later; elsewhere their switches stay
     * null, which updateUI and refreshHiveRows check. The account and language pages are refused
     * over a remote connection.
     */
    private void initAmazonRows() {
        if (isHiveDevice) {
            rootView.findViewById(2131362118).setVisibility(View.VISIBLE);
            ((TextView) rootView.findViewById(2131362118).findViewById(R.id.title)).setText(2132020630);
        }
        alexaAccountRow = rootView.findViewById(2131362702);
        if (isHiveDevice) {
            alexaAccountRow.setVisibility(View.VISIBLE);
            ((TextView) alexaAccountRow.findViewById(2131364766)).setText(2132017860);
            alexaAccountRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (currentDevice.isRemote) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
                        builder.setMessage(2132020377);
                        builder.setPositiveButton(2132017620, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.show();
                        return;
                    }
                    FragmentTransaction transaction = mainActivity.getSupportFragmentManager().beginTransaction();
                    transaction.replace(2131362575, AmazonAlexaAccountFragment.newInstance(detailDevice.macAddress, false),
                            "AmazonAlexaAccountFragment");
                    transaction.addToBackStack("router_detail");
                    transaction.commitAllowingStateLoss();
                }
            });
        }
        alexaLanguageRow = rootView.findViewById(2131362703);
        if (isHiveDevice) {
            alexaLanguageRow.setVisibility(View.VISIBLE);
            ((TextView) alexaLanguageRow.findViewById(2131364766)).setText(2132017847);
            alexaLanguageRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (currentDevice.isRemote) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
                        builder.setMessage(2132020377);
                        builder.setPositiveButton(2132017620, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.show();
                        return;
                    }
                    FragmentTransaction transaction = mainActivity.getSupportFragmentManager().beginTransaction();
                    transaction.replace(2131362575, AmazonAlexaLanguageFragment.newInstance(detailDevice.macAddress,
                            false, false, detailDevice.avsLanguageData), "AmazonAlexaAccountFragment");
                    transaction.addToBackStack(null);
                    transaction.commitAllowingStateLoss();
                }
            });
        }
        startSoundRow = rootView.findViewById(2131362747);
        if (isHiveDevice && detailDevice.alexaVersion >= 2) {
            startSoundRow.setVisibility(View.VISIBLE);
            int labelColor = ContextCompat.getColor(getContext(), 2131099806);
            TextView label = startSoundRow.findViewById(2131364858);
            label.setText(2132017836);
            label.setTextColor(labelColor);
            ((TextView) startSoundRow.findViewById(2131363663)).setText(2132017838);
            startSoundSwitch = startSoundRow.findViewById(2131363943);
            startSoundSwitch.setEnabled(false);
        }
        endSoundRow = rootView.findViewById(2131362746);
        if (isHiveDevice && detailDevice.alexaVersion >= 2) {
            endSoundRow.setVisibility(View.VISIBLE);
            int labelColor = ContextCompat.getColor(getContext(), 2131099806);
            TextView label = endSoundRow.findViewById(2131364858);
            label.setText(2132017836);
            label.setTextColor(labelColor);
            ((TextView) endSoundRow.findViewById(2131363663)).setText(2132017837);
            endSoundSwitch = endSoundRow.findViewById(2131363943);
            endSoundSwitch.setEnabled(false);
        }
        spotifyRow = rootView.findViewById(2131362751);
        if (isHiveDevice) {
            spotifyRow.setVisibility(View.VISIBLE);
            ((TextView) spotifyRow.findViewById(2131364766)).setText(2132020663);
            spotifyRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FragmentTransaction transaction = mainActivity.getSupportFragmentManager().beginTransaction();
                    transaction.replace(2131362575, SpotifySettingsFragment.newInstance(detailDevice.macAddress),
                            "SpotifySettingsFragment");
                    transaction.addToBackStack(null);
                    transaction.commitAllowingStateLoss();
                }
            });
        }
        dtsRow = rootView.findViewById(2131362716);
        if (isHiveDevice) {
            dtsRow.setVisibility(View.VISIBLE);
            ((TextView) dtsRow.findViewById(2131364766)).setText(2132018448);
            dtsSwitch = dtsRow.findViewById(2131363943);
            dtsSwitch.setEnabled(false);
        }
    }

    /**
     * Rows depend on Alexa support. The language and sound rows also need a bound account.
     */
    private void refreshHiveRows() {
        rootView.findViewById(2131362118).setVisibility(detailDevice.alexaSupported ? View.VISIBLE : View.GONE);
        alexaAccountRow.setVisibility(detailDevice.alexaSupported ? View.VISIBLE : View.GONE);
        alexaLanguageRow.setVisibility(detailDevice.amazonAccountBound ? View.VISIBLE : View.GONE);
        spotifyRow.setVisibility(detailDevice.alexaSupported ? View.VISIBLE : View.GONE);
        dtsRow.setVisibility(detailDevice.alexaSupported ? View.VISIBLE : View.GONE);
        if (endSoundSwitch != null) {
            endSoundRow.setVisibility(detailDevice.amazonAccountBound ? View.VISIBLE : View.GONE);
        }
        if (startSoundSwitch != null) {
            startSoundRow.setVisibility(detailDevice.amazonAccountBound ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Null and false are ignored.
     */
    private void onSignInResultChanged(Boolean success) {
        Log.i("AiHome", "ReViewModel: getSignInResultLiveData observe : " + success);
        if (success != null && success) {
            initLedRows();
            refreshSwitchRows();
            refreshLedViewModel();
        }
    }

    private void initEnergySaving() {
        energySavingViewModel = new ViewModelProvider(requireActivity()).get(EnergySavingConflictViewModel.class);
        energySavingViewModel.referenceASDevice(currentDevice);

        // Request control needs both requestControlVersion and energySavingVersion to be 1 or
        // more.
        requestControlSupported = currentDevice.requestControlVersion >= 1 && currentDevice.energySavingVersion >= 1;
        Log.i("AiHome", "RouterDetailAiMesh2Fragment: Support request control = " + requestControlSupported);
        if (requestControlSupported) {
            requestControlView = rootView.findViewById(2131362935);
            TextView requestControlTitle = requestControlView.findViewById(2131364766);
            requestControlTitle.setTextColor(ContextCompat.getColor(requireActivity(), 2131100576));
            requestControlTitle.setText(2132018565);

            energySavingViewModel.loadSchedType();
            energySavingViewModel.getSchedType().observe(getViewLifecycleOwner(), record -> applyEnergySavingRecord(record));
            energySavingViewModel.getControlResult().observe(getViewLifecycleOwner(), b -> onRequestControlChanged(b));
        }
    }

    private void applyEnergySavingRecord(EnergySavingSchedTypeRecord record) {
        if (record != null) {
            // Record type 0 means main control of the LED schedule. The request control row shows
            // only when the LED is on and main control is not in effect.
            ledScheduleMainControl = record.getSchedType() == 0;
            Log.i("AiHome", "RouterDetailAiMesh2Fragment: LED schedule control by main feature = " + ledScheduleMainControl);
            if (requestControlView != null) {
                if (ledSwitch.isChecked() && !ledScheduleMainControl) {
                    requestControlView.setVisibility(View.VISIBLE);
                    return;
                }
                requestControlView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * After any result the conflict is cleared and the schedule type reloaded, which re-runs
     * applyEnergySavingRecord.
     */
    private void onRequestControlChanged(Boolean changed) {
        if (changed != null) {
            energySavingViewModel.resetControlResult();
            energySavingViewModel.loadSchedType();
        }
    }

    private void requestPortStatus() {
        JSONObject object = new JSONObject();
        try {
            // The status request is keyed by label_mac with the node MAC.
            object.put("label_mac", detailDevice.macAddress);
        } catch (Exception e) {
        }
        portStatusCommit = currentDevice.getPortStatus(object);
    }

    private void initPortDiagnosis() {
        Button diagnosisButton = rootView.findViewById(2131364060).findViewById(2131362298);
        portDiagnosis = new PortDiagnosis(getContext(), detailDevice);
        // Diagnosis warnings ask for confirmation before opening PortStatusWarningFragment.
        portDiagnosis.setCallBack(() -> showPortDiagnosisWarning());
        diagnosisButton.setVisibility(View.VISIBLE);
        diagnosisButton.setOnClickListener(view -> onPortDiagnosisClick(view));
    }

    private void showPortDiagnosisWarning() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(2132019653);
        builder.setMessage(2132019927);
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.setPositiveButton(2132018165, (dialog, which) -> onPortDiagnosisConfirm(dialog, which));
        builder.show();
    }

    private void onPortDiagnosisConfirm(DialogInterface dialog, int which) {
        openSecurityErrorPage();
    }

    private void onPortDiagnosisClick(View view) {
        // When PortStatusData wants fresh data, the status is fetched behind a progress dialog and
        // updateUI shows PortStatusView on success. Diagnosis does not start in that case.
        if (!detailDevice.portStatusReady) {
            progressDialog = DialogManager.showProgressDialog(getActivity(), getString(2132019912));
            requestPortStatus();
            return;
        }
        portDiagnosis.showConfirmDialog();
    }

    private void openErrorHandling(View view) {
        FragmentTransaction transaction = requireActivity().getSupportFragmentManager().beginTransaction();
        transaction.replace(2131362575, DeviceBT8ErrorHandleFragment.newInstance(localMac), "DeviceBT8ErrorHandleFragment");
        transaction.addToBackStack("DeviceBT8ErrorHandleFragment");
        transaction.commit();
    }

    private void openSecurityErrorPage() {
        Bundle bundle = new Bundle();
        bundle.putString("mac_address", detailDevice.macAddress);
        Fragment fragment = PortStatusWarningFragment.newInstance();
        fragment.setArguments(bundle);
        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(2131362575, fragment, fragment.getClass().getName())
                .addToBackStack(fragment.getClass().getName()).commitAllowingStateLoss();
    }
}
