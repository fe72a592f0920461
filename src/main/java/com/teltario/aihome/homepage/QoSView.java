/*
 * Builds a vertical list of six QoS items for the engine's current device and applies the tapped
 * one as adaptive QoS. The constructor reads the device's QoS state into profileType and inflates
 * each item through addItem, which also decides which row starts selected. A tap passes a dual-WAN
 * check, a possible EULA dialog and a possible confirmation. Then applyQosSettings issues three
 * commits and shows a progress dialog. engineCallback, active only between registerCallback and
 * unregisterCallback, watches those commits, dismisses the dialog after the restart commit, runs
 * the callback and refreshes the device's QoS settings.
 */
package com.teltario.aihome.homepage;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.teltario.aihome.DualWanModeCheck;
import com.teltario.aihome.dialog.AiProtectionEULADialog;
import com.teltario.aihome.dialog.CommonProgressDialog2;
import com.teltario.aihome.util.AccessibilityUtil;
import com.teltario.aihome.util.DialogManager;
import com.teltario.aihome.util.EulaUtil;
import com.teltario.aihome.util.QoSUtils;
import com.teltario.engine.ASCommit;
import com.teltario.engine.ASDevice;
import com.teltario.engine.AiHomeEngine;
import com.valvibex.aiwizardlibrary.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * View listing the QoS type items plus Adaptive QoS;
 * applies settings and refreshes based on engine callback.
 */
public class QoSView extends LinearLayout {
    /**
     * Set through setCallback and run by engineCallback once the restart commit completes.
     */
    private Runnable callback;

    /**
     * Progress dialogs by key. Only "ADAPTIVE_QOS" is used: applyQosSettings puts it and
     * engineCallback removes it.
     */
    private LinkedHashMap dialogs;

    // Engine and device state
    private AiHomeEngine engine;
    private ASDevice device;

    // Selects the alternate icon set
    private boolean darkTheme;
    // Current profile type (matches item "type" ids)
    private int profileType;
    // QoS application state flags
    private boolean needReboot = false;
    // Engine commits to drive callback state
    private ASCommit enableCommit;
    private ASCommit adaptiveCommit;
    /**
     * Each commit field holds the engine commit from the latest apply until engineCallback sees it
     * reach state 2, then it is set back to null.
     */
    private ASCommit restartCommit;
    // List of item views for selection logic
    private ArrayList itemViews;

    public QoSView(final Context context) {
        super(context);

        // Initialize state
        this.needReboot = false;
        this.profileType = -1;
        setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setOrientation(VERTICAL);
        this.engine = AiHomeEngine.getInstance();
        this.device = this.engine.currentDevice;

        this.itemViews = new ArrayList();
        // profileType stays -1 unless QoS is enabled with qosType 1, in which case it takes the
        // device's qosAdaptiveType. It is set only here, so later taps see the state from
        // construction.
        if (this.device.qosEnable != 1 || this.device.qosType != 1) {
            this.profileType = -1;
        } else {
            this.profileType = this.device.qosAdaptiveType;
        }

        this.dialogs = new LinkedHashMap();
        // darkTheme is true only when the engine's pendingCount equals 2; addItem uses it to pick
        // between the two icon resources of each item.
        this.darkTheme = this.engine.pendingCount == 2;
        addAllItems();
    }

    // Inflate the item for the given type, then compute its selected state
    private void addItem(int type) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        int resource;
        int titleResourceId;
        int descResourceId;
        boolean show = true;
        // Each known type maps to an icon pair, a title and a description; any other type sets
        // show to false and adds no view.
        switch (type) {
            case 0:
                 resource = this.darkTheme ? 2131233257 : 2131233256;
                 titleResourceId = 2132020829;
                 descResourceId = 2132020316;
                 break;
            case 1:
                 resource = this.darkTheme ? 2131233259 : 2131233258;
                 titleResourceId = 2132020830;
                 descResourceId = 2132020318;
                 break;
            case 2:
                 resource = this.darkTheme ? 2131233263 : 2131233262;
                 titleResourceId = 2132020834;
                 descResourceId = 2132020321;
                 break;
            case 3:
                  resource = this.darkTheme ? 2131233261 : 2131233260;
                  titleResourceId = 2132020831;
                  descResourceId = 2132020317;
                  break;
            case 4:
                  resource = this.darkTheme ? 2131233265 : 2131233264;
                  titleResourceId = 2132020835;
                  descResourceId = 2132020320;
                  break;
            case 20:
                  resource = this.darkTheme ? 2131233255 : 2131233254;
                  titleResourceId = 2132020828;
                  descResourceId = 2132020315;
                  break;
            default:
                  resource = 0;
                  titleResourceId = 0;
                  descResourceId = 0;
                  show = false;
                  break;
        }
        
        if (show) {
            LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            int padding = getResources().getDimensionPixelOffset(2131165331);
            View view = inflater.inflate(2131559165, this, false);
            ((TextView) view.findViewById(R.id.title)).setText(titleResourceId);
            ((TextView) view.findViewById(R.id.second_title)).setText(descResourceId);
            ImageView icon = view.findViewById(R.id.icon);
            icon.setImageResource(resource);
            // The type is kept as the view's tag so the shared click listener can tell which item
            // was tapped.
            view.setTag(Integer.valueOf(type));
            view.setOnClickListener(this.itemClickListener);
            // Each row gets a top margin from the dimension resource, spacing it from the row
            // above.
            params.setMargins(0, padding, 0, 0);
            addView(view, params);
            // Reference view references for selection management
            QoSItemViews itemViews = new QoSItemViews(view, icon, titleResourceId, type);
            // The list keeps every added row so selectOnly can reach them all. The third
            // constructor argument is stored as titleResId and the fourth as type, whatever the
            // parameter names say.
            this.itemViews.add(itemViews);
            // Selection logic. Compare current profile with this type, and in adaptive mode, check top priority
            boolean current = profileType == type;
            // When no item type equals profileType but the device is in adaptive mode 5 with a
            // stored custom priority, the first entry of the "customize" array decides. It is
            // mapped through QoSUtils.toQosValue and compared with this type. For example, with
            // {"customize":[3,0,1]} the item whose type equals toQosValue(3) starts selected.
            if (!current && profileType == 5 && !device.qosAdaptiveCustomPriority.isEmpty()) {
                try {
                    JSONArray jsonObject = new JSONObject(device.qosAdaptiveCustomPriority).getJSONArray("customize");
                    int[] adaptiveQosCustomData = new int[jsonObject.length()];
                    for (int i = 0; i < jsonObject.length(); i++) {
                        adaptiveQosCustomData[i] = jsonObject.getInt(i);
                    }
                    current = QoSUtils.toQosValue(adaptiveQosCustomData[0]) == type;
                } catch (JSONException e) {
                    // A malformed string, or an empty "customize" array with no element 0, is only
                    // logged and leaves current false.
                    Log.d("AiHome", "Get Adaptive QoS custom priority exception.", e);
                } catch (ArrayIndexOutOfBoundsException e) {
                    Log.d("AiHome", "Get Adaptive QoS custom priority ArrayIndexOutOfBoundsException.", e);
                    Log.d("AiHome", "Product ID : " + device.productId);
                    Log.d("AiHome", "mMaster.qosAdaptiveCustomPriority : " + device.qosAdaptiveCustomPriority );
                }
            }
            setItemSelected(itemViews, current);
        }
    }

    private View.OnClickListener itemClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Taps do nothing unless the dual-WAN check passes and the context is a
            // FragmentActivity, which the fragment manager and the progress dialog need.
            if ((new DualWanModeCheck()).checkAllowed(getContext(), getContext().getString(2132020314)) && (getContext() instanceof FragmentActivity)) {
                int type = ((Integer) v.getTag()).intValue();
                FragmentManager fragmentManager = ((FragmentActivity) getContext()).getSupportFragmentManager();
                // When consent is needed, any earlier dialog with the same tag is removed before a
                // new one is shown, and the tap stops here. A result of 1 replays the click so
                // every check runs again; -1 shows a short toast; other results do nothing.
                if (EulaUtil.isPpConsentNeeded(engine.currentDevice)) {
                    FragmentTransaction ft = fragmentManager.beginTransaction();
                    Fragment prev = fragmentManager.findFragmentByTag("aiprotection_eula_fragment_tag");
                    if (prev != null) {
                        ft.remove(prev);
                    }
                    ft.addToBackStack((String) null);
                    AiProtectionEULADialog dialog = AiProtectionEULADialog.newInstance(1);
                    dialog.setCallback(new AiProtectionEULADialog.Callback() {
                        @Override
                        public void onFinish(int result) {
                            if (result == 1) {
                                v.performClick();
                            } else if (result == -1) {
                                Toast.makeText(getContext(), 2132019819, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    dialog.show(ft, "aiprotection_eula_fragment_tag");
                    return;
                }
                ImageView icon = v.findViewById(R.id.icon);
                // A confirmation comes first only when QoS was off at construction, and an empty
                // message from QoSUtils.buildQosMessage skips it. needReboot is passed in, so a
                // reboot notice seen by engineCallback can change the message.
                if (profileType == -1) {
                    String message = QoSUtils.buildQosMessage(getContext(), device, needReboot, 1, getContext().getString(2132018761));
                    Log.d("AiHome", "Item click. mNeedReboot : " + needReboot);
                    if (!message.isEmpty()) {
                        showConfirmDialog(message, type, icon);
                        return;
                    }
                }
                // Tapping the already selected item does nothing. Selection moves only when
                // applyQosSettings returns true; on false the old selection stays and a toast
                // appears.
                if (!icon.isSelected()) {
                    if (applyQosSettings(type)) {
                        selectOnly(itemViews, icon);
                    } else {
                        Toast.makeText(getContext(), 2132019819, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    };

    // Commit the QoS settings for the chosen type; the adaptive item also gets a custom priority list
    private boolean applyQosSettings(int type) {
        // Three commits go out in order: QoS enabled with type 1, then the adaptive setting, then
        // a service restart. Every value is sent as a string. Any exception thrown before the
        // dialog is stored is logged and yields false.
        try {
            JSONObject obj = new JSONObject();
            obj.put("qosEnable", String.valueOf(1));
            obj.put("qosType", String.valueOf(1));
            
            this.enableCommit = this.device.setQosSetting(obj);

            String jsonSetQosCustomData;
            // Item 20 is sent as adaptive type 5 with a custom priority list that starts with 5. A
            // stored list is reordered by moving 5 to the front, so [0, 1, 5, 2, 3, 4, 6] becomes
            // ["5", "0", "1", "2", "3", "4", "6"]. With no stored list, or one without 5, a fixed
            // list starting with 5 is used.
            if (type == 20) {
                JSONArray priorities = new JSONArray();
                JSONObject obj_QosCustom = new JSONObject();
                Log.d("k99", "mMaster.qosAdaptiveCustomPriority : " + device.qosAdaptiveCustomPriority);
                if (!device.qosAdaptiveCustomPriority.isEmpty()) {
                    JSONObject jsonObject = new JSONObject(device.qosAdaptiveCustomPriority);
                    JSONArray jsonArray = jsonObject.getJSONArray("customize");
                    List<Integer> list = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        list.add(jsonArray.getInt(i));
                    }

                    // indexOf gets a boxed value and searches by value, while remove gets the int
                    // index and removes by position.
                    int gamingIndex = list.indexOf(5);
                    if (gamingIndex != -1) {
                        int gamingValue = list.remove(gamingIndex);
                        list.add(0, gamingValue);
                        for (int num : list) {
                            priorities.put(String.valueOf(num));
                        }
                        obj_QosCustom.put("customize", priorities);
                        jsonSetQosCustomData = obj_QosCustom.toString();
                    } else {
                        jsonSetQosCustomData = "{ \"customize\": [ \"5\", \"0\", \"1\", \"2\", \"3\", \"4\", \"6\" ] }";
                    }
                } else {
                     jsonSetQosCustomData = "{ \"customize\": [ \"5\", \"0\", \"1\", \"2\", \"3\", \"4\", \"6\" ] }";
                }
                Log.d("k99", "qosAdaptiveCustomPriority : " + jsonSetQosCustomData);
                // The type is rewritten only after the priority list is built, so the adaptive
                // setting below carries 5, not 20.
                type = 5;
            } else {
                // Other items send an empty custom priority.
                jsonSetQosCustomData = "";
            }
            
            JSONObject adaptiveSetting = new JSONObject();
            adaptiveSetting.put("qosAdaptiveType", String.valueOf(type));
            // Upload and download bandwidth are both sent as 0.
            adaptiveSetting.put("qosAdaptiveUpload", String.valueOf(0L));
            adaptiveSetting.put("qosAdaptiveDownload", String.valueOf(0L));
            adaptiveSetting.put("qosAdaptiveCustomPriority", jsonSetQosCustomData);
            
            this.adaptiveCommit = this.device.setQosAdaptiveSetting(adaptiveSetting);
            this.restartCommit = this.device.restartService((JSONObject) null);

            String message = getContext().getString(2132017906);
            // Stored under "ADAPTIVE_QOS" so engineCallback can dismiss it once the restart commit
            // completes.
            this.dialogs.put("ADAPTIVE_QOS", DialogManager.showProgressDialog((FragmentActivity) getContext(), message));
            return true;
        } catch (Exception e) {
            Log.d("AiHome", "Quick setting adaptive QoS exception.", e);
            return false;
        }
    }

    /**
     * Add all QoS items
     */
    private void addAllItems() {
        // The order of these calls sets the order of the rows.
        addItem(0);
        addItem(1);
        addItem(2);
        addItem(3);
        addItem(4);
        addItem(20);
    }

    /**
     * Selection state and accessibility are linked. Keep both in sync
     */
    static void setItemSelected(QoSItemViews itemViews, boolean isSelected) {
        // The icon's selected state and the row's accessibility description, built from the title
        // with a selection suffix, are always set together.
        itemViews.icon.setSelected(isSelected);
        AccessibilityUtil.setDescriptionWithSuffix(itemViews.view, itemViews.titleResId, isSelected);
    }

    // Container for QoS item view references for selection logic
    static class QoSItemViews {
        final int type;
        final int titleResId;
        final ImageView icon;
        final View view;

        QoSItemViews(View view, ImageView icon, int type, int profileType) {
            this.view = view;
            this.icon = icon;
            this.titleResId = type;
            this.type = profileType;
        }
    }

    /**
     * Positive applies the settings and moves the selection exactly as a direct tap would, showing
     * a toast on failure; negative only dismisses.
     */
    private void showConfirmDialog(String msg, int type, ImageView icon) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(msg);
        builder.setPositiveButton(2132017620, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (applyQosSettings(type)) {
                    selectOnly(itemViews, icon);
                } else {
                    Toast.makeText(getContext(), 2132019819, Toast.LENGTH_SHORT).show();
                }
            }
        });
        builder.setNegativeButton(2132017613, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    // Helper method for selection updates (single selection behavior)
    static void selectOnly(List itemList, ImageView icon) {
        // Rows are matched by icon identity, so only the row that owns the given icon becomes
        // selected and every other row is cleared.
        Iterator iterator = itemList.iterator();
        while (iterator.hasNext()) {
            QoSItemViews item = (QoSItemViews) iterator.next();
            setItemSelected(item, item.icon == icon);
        }
    }

    public void setCallback(Runnable callback) {
        this.callback = callback;
    }

    /**
     * Callback used to steer commit state machine and UI updates
     * - GetPreSetQos completion can introduce "reboot" requirement
     */
    AiHomeEngine.Callback engineCallback = new AiHomeEngine.Callback() {
        @Override
        public boolean updateUI(long id) {
            // Each engine update first checks the GetPreSetQos commit in the device's commit map.
            // A state of 2 is moved to 3 so it is read only once, and a result containing "reboot"
            // sets needReboot for later taps.
            ASCommit getPreSetQosCommit = (ASCommit)QoSView.this.device.commitMap.get(ASDevice.Action.GetPreSetQos);
            if (getPreSetQosCommit != null) {
                if (getPreSetQosCommit.state == 2) {
                    getPreSetQosCommit.state = 3;
                    if (QoSView.this.device.preSetQosResult.contains("reboot")) {
                        QoSView.this.needReboot = true;
                    }
                }
            }
            
            // step one
            // Intercept set QoS setting callback
            if (QoSView.this.enableCommit != null && QoSView.this.enableCommit.state == 2) {
                // Each of the three commits is handled the same way: on state 2 it moves to 3, a
                // result other than 1 is only logged, and the field is cleared so later updates
                // skip it. A failed step does not stop the later ones.
                QoSView.this.enableCommit.state = 3;
                if (QoSView.this.enableCommit.result != 1) {
                    Log.d("AiHome", "Quick setting adaptive QoS mSetQoSCommit failed");
                }
                QoSView.this.enableCommit = null;
            }

            // step two
            // Intercept set adaptive QoS setting callback
            if (QoSView.this.adaptiveCommit != null && QoSView.this.adaptiveCommit.state == 2) {
                QoSView.this.adaptiveCommit.state = 3;
                if (QoSView.this.adaptiveCommit.result != 1) {
                    Log.d("AiHome", "Quick setting adaptive QoS mSetQoSAdaptiveSettingCommit failed");
                }
                QoSView.this.adaptiveCommit = null;
            }

            // step three
            // Intercept restart service callback
            if (QoSView.this.restartCommit != null && QoSView.this.restartCommit.state == 2) {
                QoSView.this.restartCommit.state = 3;
                if (QoSView.this.restartCommit.result != 1) {
                    Log.d("AiHome", "Quick setting adaptive QoS mRestartServiceCommit failed");
                }
                // Only the restart commit, the last one issued, ends the progress. The dialog is
                // dismissed and removed, the callback runs, and both QoS settings are refreshed
                // from the device.
                CommonProgressDialog2 dlg = (CommonProgressDialog2)QoSView.this.dialogs.get("ADAPTIVE_QOS");
                if (dlg != null) {
                    dlg.dismiss();
                    QoSView.this.dialogs.remove("ADAPTIVE_QOS");
                }
                if (QoSView.this.callback != null) {
                    QoSView.this.callback.run();
                }
                QoSView.this.device.refreshQosSetting();
                QoSView.this.device.refreshQosAdaptiveSetting();
                QoSView.this.restartCommit = null;
            }
            // Returns true on every update.
            return true;
        }
    };

    /**
     * Commits are only followed while this callback is registered; pair each call with
     * unregisterCallback.
     */
    public void registerCallback() {
        AiHomeEngine.getInstance().addCallback(engineCallback);
    }

    /**
     * Removes the same callback instance that registerCallback added.
     */
    public void unregisterCallback() {
        AiHomeEngine.getInstance().removeCallback(engineCallback);
    }
}
