/*
 * Shows the WAN settings menu for the current device, with items chosen by its wanType. On resume
 * it registers uiCallback and reuses a GetWAN commit the device already holds, or starts one
 * behind a progress dialog. When that commit is handled, the item list is rebuilt from the updated
 * wanType. Taps on one particular item must pass connection and account-binding checks before the
 * base class handles navigation.
 */
package com.teltario.aihome.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.teltario.aihome.dialogBottomSheet.AccountBindingDialog;
import com.teltario.engine.ASCommit;
import com.teltario.engine.ASDevice;
import com.teltario.engine.AiHomeEngine;
import com.valvibex.aiwizardlibrary.R;

import java.util.List;

public class WanFragment extends SettingMenuBaseFragment implements ItemListAdapter.OnItemClickListener{

    /**
     * Holds either the device's existing GetWAN commit or one started here. It is null before the
     * first onResume.
     */
    private ASCommit wanCommit;

    public static WanFragment newInstance() {
        return new WanFragment();
    }

    /**
     * Gives the menu a first list from the wanType currently cached on the device, which the
     * callback later replaces.
     */
    @Override
    protected List getItems() {
        ASDevice device = AiHomeEngine.getInstance().currentDevice;
        List<SettingItem> items = SettingUtil.getWanItems(getContext(),device.wanType);
        return items;
    }

    @Override
    protected int getTitleResId(){
        return 2132021074;
    }

    @Override
    public void onPause() {
        super.onPause();
        AiHomeEngine.getInstance().removeCallback(uiCallback);
    }

    @Override
    public void onResume() {
        super.onResume();
        AiHomeEngine.getInstance().addCallback(uiCallback);
        ASDevice device = AiHomeEngine.getInstance().currentDevice;

        // A GetWAN commit already stored on the device is reused without a progress dialog. A new
        // read is started only when none is stored.
        wanCommit = (ASCommit) device.actionCommits.get(ASDevice.Action.GetWAN);
        if (wanCommit == null) {
            wanCommit = device.getWan(null);
            showProgressDialog();
        }
    }

    AiHomeEngine.Callback uiCallback = new AiHomeEngine.Callback() {
        @Override
        public boolean updateUI(long commitId) {
            // The commit is handled once: its state moves from 2 to 3, the list is rebuilt from
            // the refreshed wanType, and this fragment is set as the adapter's click listener.
            if(wanCommit != null && wanCommit.state == 2){
                wanCommit.state = 3;
                dismissProgressDialog();

                ASDevice device = AiHomeEngine.getInstance().currentDevice;

                items = SettingUtil.getWanItems(activity,device.wanType);
                adapter.setItems(items);
                adapter.setClickListener(WanFragment.this);//設定listener
                adapter.notifyDataSetChanged();
            }

            return true;
        }
    };

    @Override
    public void onItemClick(View view, int position) {
        SettingItem item = (SettingItem) items.get(position);
        // Only the item with this fragment name is gated. Every other item goes straight to the
        // base handler.
        if (item.getFragmentName().equals("ASUSDDNSFragment")) {
            AiHomeEngine engine = AiHomeEngine.getInstance();
            ASDevice device = engine.currentDevice;
            // First gate: connectionStatus must equal "Connected". Otherwise an alert is shown and
            // navigation stops.
            if (!"Connected".equals(device.connectionStatus)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(2132019653);
                builder.setMessage(2132017395);
                builder.setPositiveButton(2132017402, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.show();
                return;
            }
            // Second gate: accountBindingStatus -1 blocks navigation with an alert about the
            // missing binding information.
            if (device.accountBindingStatus == -1) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(2132019653);
                builder.setMessage("Account binding information has not been obtained from DUT!");
                builder.setPositiveButton(2132017402, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.show();
                return;
            }
            // Third gate, applied only when the app has an account and the status is 0 or 2. If
            // the device is not bound to the same email and account id, the binding dialog is
            // shown instead of navigating. Other statuses pass.
            if (engine.hasAccount()) {
                ASDevice device1 = engine.currentDevice;
                if (device1.accountBindingStatus == 0 || device1.accountBindingStatus == 2) {
                    String localEmail = engine.account.email;
                    if (AccountBindingUtil.isSameAccountDevice(device1, localEmail, engine.account.accountId) == false) {
                        showAccountBindingDialog();
                        return;
                    }
                }
            }
        }
        super.onItemClick(view, position);
    }

    /**
     * Removes any dialog already shown under the tag, so only one is visible at a time. The
     * transaction is added to the back stack before the new dialog is shown with it.
     */
    private void showAccountBindingDialog() {
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("account_binding_fragment_tag");
        if (prev != null) {
            fragmentTransaction.remove(prev);
        }
        fragmentTransaction.addToBackStack(null);
        AccountBindingDialog accountBindingDialogFragment = AccountBindingDialog.newInstance(1, 2);
        // Completing the binding opens the gated fragment directly. Cancelling replaces this page
        // with a new WanFragment. Both commit with commitAllowingStateLoss, so neither throws if
        // the state has already been saved.
        accountBindingDialogFragment.setCallback(new AccountBindingDialog.Callback() {
            @Override
            public void onComplete() {
                Fragment fragment = SettingUtil.createFragmentByName("ASUSDDNSFragment");
                if (fragment != null) {
                    FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.fragment_container, fragment, "ASUSDDNSFragment");
                    fragmentTransaction.addToBackStack("ASUSDDNSFragment");
                    fragmentTransaction.commitAllowingStateLoss();
                }
            }

            @Override
            public void onCancel() {
                Fragment fragment = SettingUtil.createFragmentByName("WanFragment");
                if (fragment != null) {
                    FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.fragment_container, fragment, "WanFragment");
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commitAllowingStateLoss();
                }
            }
        });
        accountBindingDialogFragment.show(fragmentTransaction, "account_binding_fragment_tag");
    }
}
