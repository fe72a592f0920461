/*
 * Lets the user reach account binding and handles the provision PIN for the engine's current
 * device. When the PIN-check flag is passed, onCreate starts a PIN query and the content stays
 * hidden. The engine callback, registered from onResume until onPause, waits for that query. It
 * then either opens the PIN share screen or reveals the content. Without the flag, the content is
 * shown as soon as the view is created. The two buttons open the account binding page or the PIN
 * generate screen, and a toolbar menu item opens a PIN hint dialog.
 */
package com.teltario.aihome.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.teltario.aihome.ToolbarFragment;
import com.teltario.engine.ASCommit;
import com.teltario.engine.ASDevice;
import com.teltario.engine.AiHomeEngine;

public class AccountManagementFragment
extends ToolbarFragment {
    /**
     * Replaces the %@ placeholder in the hint button's text.
     */
    public static String expertSiteName = "ASUS Expert Site Manager";
    private View contentView;
    private ASDevice device;
    /**
     * True while a provision PIN query is outstanding; while it is set, the content stays hidden
     * until the callback handles the result.
     */
    private boolean pendingPinCheck = false;
    /**
     * uiCallback acts on this commit only at state 2 and then moves it to 3, so each result is
     * handled once.
     */
    private ASCommit provisionCommit;
    AiHomeEngine.Callback uiCallback = new AiHomeEngine.Callback(){

        @Override
        public boolean updateUI(long timestamp) {
            if (AccountManagementFragment.this.provisionCommit != null && AccountManagementFragment.this.provisionCommit.state == 2) {
                AccountManagementFragment.this.provisionCommit.state = 3;
                if (AccountManagementFragment.this.provisionCommit.result == 1) {
                    // A successful query with a non-empty PIN opens the share screen and adds it
                    // to the back stack, and the content stays hidden behind it. An empty PIN or a
                    // failed query reveals the content instead.
                    if (AccountManagementFragment.this.device.provisionPinCode.length() > 0) {
                        AccountManagementFragment.this.getActivity().getSupportFragmentManager().beginTransaction().replace((int)2131362575, (Fragment)ProvisionPinCodeShareFragment.newInstance(), ProvisionPinCodeShareFragment.class.getSimpleName()).addToBackStack(ProvisionPinCodeShareFragment.class.getSimpleName()).commitAllowingStateLoss();
                    } else {
                        AccountManagementFragment.this.showRootView();
                    }
                } else {
                    AccountManagementFragment.this.showRootView();
                }
                // Cleared once the result is handled, whatever the outcome.
                AccountManagementFragment.this.pendingPinCheck = false;
            }
            return true;
        }
    };

    /**
     * Only the one matched item does anything; the method returns false for every item.
     */
    private boolean handleMenuItem(MenuItem item) {
        if (item.getItemId() == 2131361985) {
            this.showPinCodeHint();
        }
        return false;
    }

    /**
     * The flag goes into the arguments bundle, so it is kept if the fragment is re-created, and
     * onCreate reads it back.
     */
    public static AccountManagementFragment newInstance(boolean shouldCheckPinCode) {
        AccountManagementFragment fragment = new AccountManagementFragment();
        Bundle args = new Bundle();
        args.putBoolean("check_provision_pincode", shouldCheckPinCode);
        fragment.setArguments(args);
        return fragment;
    }

    private void showPinCodeHint() {
        FragmentTransaction ft = this.activity.getSupportFragmentManager().beginTransaction();
        Fragment prev = this.activity.getSupportFragmentManager().findFragmentByTag("provision_pin_code_hint_fragment_tag");
        // A hint dialog already shown under the same tag is removed in the same transaction, so a
        // repeated tap replaces it instead of stacking a second one.
        if (prev != null) {
            ft.remove(prev);
        }
        // Putting the transaction on the back stack lets Back dismiss the dialog.
        ft.addToBackStack(null);
        ProvisionPinCodeHintDialog.newInstance(1).show(ft, "provision_pin_code_hint_fragment_tag");
    }

    /**
     * contentView is assigned in onCreateView, so this works only after the view exists.
     */
    private void showRootView() {
        this.contentView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without the argument the flag stays false, and no PIN query is made.
        if (this.getArguments() != null && this.getArguments().containsKey("check_provision_pincode")) {
            this.pendingPinCheck = this.getArguments().getBoolean("check_provision_pincode");
        }
        this.device = AiHomeEngine.getInstance().currentDevice;
        if (this.pendingPinCheck) {
            // uiCallback polls this commit once it is registered in onResume.
            this.provisionCommit = this.device.queryProvisionPinCode(300, false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.contentView = inflater.inflate(2131558747, container, false);
        TextView title = this.contentView.findViewById(2131361876);
        TextView desc = this.contentView.findViewById(2131361875);
        desc.setText((CharSequence)this.getString(2132017408));
        AppCompatButton btnBinging = this.contentView.findViewById(2131362318);
        btnBinging.setOnClickListener(new View.OnClickListener(){

            public void onClick(View view) {
                // The tap does nothing when the device does not support account binding.
                if (AccountManagementFragment.this.device.accountBindingSupported) {
                    AccountBindingUtil.openAccountBindingPage(AiHomeEngine.getInstance(), AccountManagementFragment.this.getActivity());
                }
            }
        });
        AppCompatButton btnHint = this.contentView.findViewById(2131362317);
        // The %@ placeholder in the button text is replaced with expertSiteName.
        btnHint.setText((CharSequence)this.getString(2132017406).replace("%@", expertSiteName));
        btnHint.setOnClickListener(new View.OnClickListener(){

            public void onClick(View view) {
                AccountManagementFragment.this.getActivity().getSupportFragmentManager().beginTransaction().replace((int)2131362575, (Fragment)ProvisionPinCodeGenerateFragment.newInstance(), ProvisionPinCodeGenerateFragment.class.getSimpleName()).addToBackStack(ProvisionPinCodeGenerateFragment.class.getSimpleName()).commitAllowingStateLoss();
            }
        });
        // A pendingCount of 3 selects one set of colors and backgrounds for the title, description
        // and both buttons; any other value selects the other set.
        if (AiHomeEngine.getInstance().pendingCount == 3) {
            title.setTextColor(ContextCompat.getColor(this.getContext(), 2131100690));
            desc.setTextColor(ContextCompat.getColor(this.getContext(), 2131100690));
            btnBinging.setBackgroundDrawable(ContextCompat.getDrawable(this.getContext(), 2131231281));
            btnHint.setBackgroundDrawable(ContextCompat.getDrawable(this.getContext(), 2131231275));
        } else {
            title.setTextColor(ContextCompat.getColor(this.getContext(), 2131100689));
            desc.setTextColor(ContextCompat.getColor(this.getContext(), 2131100689));
            btnBinging.setBackgroundDrawable(ContextCompat.getDrawable(this.getContext(), 2131231276));
            btnHint.setBackgroundDrawable(ContextCompat.getDrawable(this.getContext(), 2131231270));
        }
        return this.contentView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removing the callback on pause stops updates while the fragment is in the background. A
        // commit that finishes in the meantime is still handled after onResume, because its state
        // stays at 2.
        AiHomeEngine.getInstance().removeCallback(this.uiCallback);
    }

    @Override
    public void onResume() {
        super.onResume();
        AiHomeEngine.getInstance().addCallback(this.uiCallback);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.toolbar.setTitle(this.getString(2132017400));
        this.toolbar.inflateMenu(2131689516);
        this.toolbar.setOnMenuItemClickListener(menuItem -> AccountManagementFragment.this.handleMenuItem((MenuItem)menuItem));
        // While a PIN check is pending, the content stays hidden until uiCallback handles the
        // commit.
        if (!this.pendingPinCheck) {
            this.showRootView();
        }
    }

}
