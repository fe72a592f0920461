/*
 * Lets the user pick how long a provision PIN code stays valid, requests it from the current
 * device, and opens the share screen once the engine reports the request done. The six duration
 * buttons act as a single-choice group through one shared listener, which stores the choice in
 * selectedSeconds and enables confirm. Confirm may first go through the Pp prompt from EulaUtil,
 * then calls generateProvisionPinCode and keeps the returned ASCommit in a field. engineCallback,
 * registered only between onResume and onPause, checks that commit on each engine update and
 * either opens ProvisionPinCodeShareFragment or reports failure. The toolbar hint item opens
 * ProvisionPinCodeHintDialog.
 */
package com.teltario.aihome.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.teltario.aihome.MainActivity;
import com.teltario.aihome.R;
import com.teltario.aihome.ToolbarFragment;
import com.teltario.aihome.util.EulaUtil;
import com.teltario.engine.ASCommit;
import com.teltario.engine.ASDevice;
import com.teltario.engine.AiHomeEngine;

public class ProvisionPinCodeGenerateFragment extends ToolbarFragment {

    /**
     * Stays 0 until a duration button is tapped; the shared button listener reads it to know which
     * button to re-enable before storing the new choice.
     */
    private int selectedSeconds = 0;
    private View rootView;
    /**
     * Captured from the engine's currentDevice in onCreateView; both confirm paths call
     * generateProvisionPinCode on it.
     */
    private ASDevice device;
    /**
     * Pending request returned by generateProvisionPinCode; engineCallback reads its state and
     * result and writes its state, so it is the only link between the tap on confirm and the
     * navigation that follows.
     */
    private ASCommit commit;

    /**
     * Only reacts while the fragment is resumed; an update that arrives while paused leaves commit
     * untouched, so it is handled on a later updateUI if it is still at state 2.
     */
    AiHomeEngine.Callback engineCallback = new AiHomeEngine.Callback() {

        @Override
        public boolean updateUI(long updateType)
        {
            // Only a commit at state 2 is processed, and moving it to 3 at once makes later
            // updateUI calls skip it, so the progress dialog is dismissed and the navigation or
            // message happens once per request.
            if (commit != null && commit.state == 2) {
                commit.state = 3;
                dismissProgressDialog();

                if (commit.result == 1) {
                    // Reads the engine's currentDevice again rather than the device field; an
                    // empty provisionPinCode shows the error dialog even when result is 1.
                    ASDevice device = AiHomeEngine.getInstance().currentDevice;
                    if(device.provisionPinCode.length() > 0) {
                        // commitAllowingStateLoss lets the replace go through even after the
                        // activity has saved its state; the share screen is put on the back stack
                        // so Back returns here.
                        getActivity().getSupportFragmentManager().beginTransaction()
                                .replace(R.id.drawer_layout, ProvisionPinCodeShareFragment.newInstance(), ProvisionPinCodeShareFragment.class.getSimpleName())
                                .addToBackStack(ProvisionPinCodeShareFragment.class.getSimpleName())
                                .commitAllowingStateLoss();
                    }
                    else {
                        showErrorDialog();
                    }
                } else {
                    // Any result other than 1 gets only a short toast, not the error dialog.
                    Toast.makeText(getActivity(), R.string.action_failed, Toast.LENGTH_SHORT).show();
                }
            }
            return true;
        }
    };

    /**
     * Acts only on the hint item and returns false in every case.
     */
    private boolean onHintMenuItemClick(MenuItem menuItem)
    {
        switch (menuItem.getItemId())
        {
            case R.id.menu_item_hint:
                showHintDialog();
                break;
        }
        return false;
    }

    public static ProvisionPinCodeGenerateFragment newInstance() {
        return new ProvisionPinCodeGenerateFragment();
    }

    /**
     * Modal error with a single OK that just dismisses it; used when the request finished with
     * result 1 but left no PIN code.
     */
    private void showErrorDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
        dialog.setTitle(R.string.error);
        dialog.setMessage(getString(R.string.action_failed));
        dialog.setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        dialog.create().show();
    }

    private void showHintDialog() {
        // Any hint dialog already showing under the same tag is removed in this transaction, so
        // repeated taps leave one dialog; show() adds the new one and commits the transaction with
        // its back-stack entry.
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(ProvisionPinCodeHintDialog.PROVISION_PIN_CODE_HINT_FRAGMENT_TAG);
        if (fragment != null) {
            transaction.remove(fragment);
        }
        transaction.addToBackStack(null);

        ProvisionPinCodeHintDialog newFragment = ProvisionPinCodeHintDialog.newInstance(1);
        newFragment.show(transaction, ProvisionPinCodeHintDialog.PROVISION_PIN_CODE_HINT_FRAGMENT_TAG);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        device = AiHomeEngine.getInstance().currentDevice;
        rootView = inflater.inflate(R.layout.fragment_provision_pin_code_generate, container, false);
        TextView promptText = rootView.findViewById(R.id.text_provision_pin_code_prompt);
        String template = getString(R.string.provision_pin_code_prompt);
        // Literal replace, not String.format, so the string resource must contain exactly the "%@"
        // token; every occurrence gets the site name.
        String promptTextString = template.replace("%@", AccountManagementFragment.expertSiteName);
        promptText.setText(promptTextString);

        AppCompatButton confirmButton = rootView.findViewById(R.id.button_confirm);
        confirmButton.setOnClickListener(new View.OnClickListener() {

            // Runs when the Pp fragment reports back. On decline nothing is requested and no
            // progress dialog opens, so the user stays here. On accept, the acceptance is stored
            // and a MainActivity host is told before the request goes out.
            private void onPpAccepted(boolean accept) {
                if (accept) {
                    EulaUtil.setPpAccepted(AiHomeEngine.getInstance());
                    if (activity instanceof MainActivity) {
                        ((MainActivity) activity).handlePpAccepted();
                    }
                    commit = device.generateProvisionPinCode(selectedSeconds, true);
                    showCancelableProgressDialog(true);
                }
            }

            @Override
            public void onClick(View v) {
                // While EulaUtil says the Pp still needs showing, the request waits for its
                // callback; otherwise it is sent at once with the current selectedSeconds.
                if (EulaUtil.needShowPp(AiHomeEngine.getInstance())) {
                    EulaUtil.PpFragmentCallback ppCallback = new EulaUtil.PpFragmentCallback() {
                        @Override
                        public void onResult(boolean accept) {
                            onPpAccepted(accept);
                        }
                    };
                    EulaUtil.showPpFragment(getActivity(), ppCallback);
                } else {
                    commit = device.generateProvisionPinCode(selectedSeconds, true);
                    // The progress dialog opened here is closed by engineCallback once the commit
                    // reaches state 2.
                    showCancelableProgressDialog(true);
                }
            }
        });

        AppCompatButton button5Min = rootView.findViewById(R.id.button_five_mins);
        AppCompatButton button30Min = rootView.findViewById(R.id.button_thirty_mins);
        AppCompatButton button1Hour = rootView.findViewById(R.id.button_one_hour);
        AppCompatButton button6Hour = rootView.findViewById(R.id.button_six_hours);
        AppCompatButton button12Hour = rootView.findViewById(R.id.button_twelve_hours);
        AppCompatButton button1Day = rootView.findViewById(R.id.button_twenty_four_hours);
        // Re-enables the previously chosen duration button, then disables and stores the tapped one
        View.OnClickListener timeBtnClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: with 1800 stored, tapping the one-hour button re-enables the 30-minute
                // button, stores 3600, disables the one-hour button and enables confirm. Because
                // the chosen button stays disabled, it cannot be tapped again and at most one of
                // the six is disabled at a time.
                if (selectedSeconds == 300){
                    button5Min.setEnabled(true);
                }
                else if(selectedSeconds == 1800){
                    button30Min.setEnabled(true);
                }
                else if(selectedSeconds == 3600){
                    button1Hour.setEnabled(true);
                }
                else if(selectedSeconds == 21600){
                    button6Hour.setEnabled(true);
                }
                else if(selectedSeconds == 43200){
                    button12Hour.setEnabled(true);
                }
                else if(selectedSeconds == 86400){
                    button1Day.setEnabled(true);
                }

                if (v.getId() == R.id.button_five_mins){
                    selectedSeconds = 300;
                    button5Min.setEnabled(false);
                }
                else if(v.getId() == R.id.button_thirty_mins){
                    selectedSeconds = 1800;
                    button30Min.setEnabled(false);
                }
                else if(v.getId() == R.id.button_one_hour){
                    selectedSeconds = 3600;
                    button1Hour.setEnabled(false);
                }
                else if(v.getId() == R.id.button_six_hours){
                    selectedSeconds = 21600;
                    button6Hour.setEnabled(false);
                }
                else if(v.getId() == R.id.button_twelve_hours){
                    selectedSeconds = 43200;
                    button12Hour.setEnabled(false);
                }
                else if(v.getId() == R.id.button_twenty_four_hours){
                    selectedSeconds = 86400;
                    button1Day.setEnabled(false);
                }
                // Each of the six ids stores a positive value, so confirm becomes enabled after
                // the first choice and stays enabled.
                confirmButton.setEnabled(selectedSeconds > 0);
            }
        };
        button5Min.setOnClickListener(timeBtnClick);
        button30Min.setOnClickListener(timeBtnClick);
        button1Hour.setOnClickListener(timeBtnClick);
        button6Hour.setOnClickListener(timeBtnClick);
        button12Hour.setOnClickListener(timeBtnClick);
        button1Day.setOnClickListener(timeBtnClick);

        TextView noteText = rootView.findViewById(R.id.text_provision_pin_code_prompt_note);

        // Two fixed styles chosen by whether the engine's pendingCount is exactly 3: black text
        // with the _tip button backgrounds, or white text with the plain round-corner ones. Any
        // other value, including 0, takes the second style.
        if(AiHomeEngine.getInstance().pendingCount == 3)
        {
            promptText.setTextColor(ContextCompat.getColor(promptText.getContext(), R.color.text_color_black));
            noteText.setTextColor(ContextCompat.getColor(noteText.getContext(), R.color.text_color_black));
            button5Min.setBackgroundDrawable(ContextCompat.getDrawable(button5Min.getContext(), R.drawable.button_round_corner_tip));
            button30Min.setBackgroundDrawable(ContextCompat.getDrawable(button30Min.getContext(), R.drawable.button_round_corner_tip));
            button1Hour.setBackgroundDrawable(ContextCompat.getDrawable(button1Hour.getContext(), R.drawable.button_round_corner_tip));
            button6Hour.setBackgroundDrawable(ContextCompat.getDrawable(button6Hour.getContext(), R.drawable.button_round_corner_tip));
            button12Hour.setBackgroundDrawable(ContextCompat.getDrawable(button12Hour.getContext(), R.drawable.button_round_corner_tip));
            button1Day.setBackgroundDrawable(ContextCompat.getDrawable(button1Day.getContext(), R.drawable.button_round_corner_tip));
            button5Min.setTextColor(ContextCompat.getColorStateList(button5Min.getContext(), R.color.blue));
            button30Min.setTextColor(ContextCompat.getColorStateList(button30Min.getContext(), R.color.blue));
            button1Hour.setTextColor(ContextCompat.getColorStateList(button1Hour.getContext(), R.color.blue));
            button6Hour.setTextColor(ContextCompat.getColorStateList(button6Hour.getContext(), R.color.blue));
            button12Hour.setTextColor(ContextCompat.getColorStateList(button12Hour.getContext(), R.color.blue));
            button1Day.setTextColor(ContextCompat.getColorStateList(button1Day.getContext(), R.color.blue));
            // Confirm gets a disable-named background in both branches; whether it is enabled is
            // set only by the duration listener.
            confirmButton.setBackgroundDrawable(ContextCompat.getDrawable(confirmButton.getContext(), R.drawable.button_disable_round_corner));
            confirmButton.setTextColor(ContextCompat.getColorStateList(confirmButton.getContext(), R.color.white));
        }
        else
        {
            promptText.setTextColor(ContextCompat.getColor(promptText.getContext(), R.color.text_color_white));
            noteText.setTextColor(ContextCompat.getColor(noteText.getContext(), R.color.text_color_white));
            button5Min.setBackgroundDrawable(ContextCompat.getDrawable(button5Min.getContext(), R.drawable.button_round_corner));
            button30Min.setBackgroundDrawable(ContextCompat.getDrawable(button30Min.getContext(), R.drawable.button_round_corner));
            button1Hour.setBackgroundDrawable(ContextCompat.getDrawable(button1Hour.getContext(), R.drawable.button_round_corner));
            button6Hour.setBackgroundDrawable(ContextCompat.getDrawable(button6Hour.getContext(), R.drawable.button_round_corner));
            button12Hour.setBackgroundDrawable(ContextCompat.getDrawable(button12Hour.getContext(), R.drawable.button_round_corner));
            button1Day.setBackgroundDrawable(ContextCompat.getDrawable(button1Day.getContext(), R.drawable.button_round_corner));
            button5Min.setTextColor(ContextCompat.getColorStateList(button5Min.getContext(), R.color.button_text_white));
            button30Min.setTextColor(ContextCompat.getColorStateList(button30Min.getContext(), R.color.button_text_white));
            button1Hour.setTextColor(ContextCompat.getColorStateList(button1Hour.getContext(), R.color.button_text_white));
            button6Hour.setTextColor(ContextCompat.getColorStateList(button6Hour.getContext(), R.color.button_text_white));
            button12Hour.setTextColor(ContextCompat.getColorStateList(button12Hour.getContext(), R.color.button_text_white));
            button1Day.setTextColor(ContextCompat.getColorStateList(button1Day.getContext(), R.color.button_text_white));
            confirmButton.setBackgroundDrawable(ContextCompat.getDrawable(confirmButton.getContext(), R.drawable.button_disable));
            confirmButton.setTextColor(ContextCompat.getColorStateList(confirmButton.getContext(), R.color.button_text_black));
        }

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Undoes the registration made in onResume, so engine updates are only handled while this
        // fragment is resumed.
        AiHomeEngine.getInstance().removeCallback(engineCallback);
    }

    @Override
    public void onResume() {
        super.onResume();
        AiHomeEngine.getInstance().addCallback(engineCallback);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        toolbar.setTitle(getString(R.string.setting_provision_PIN_code));
        // Items from this menu resource go to onHintMenuItemClick, which acts only on
        // menu_item_hint.
        toolbar.inflateMenu(R.menu.activity_main_drawer);
        toolbar.setOnMenuItemClickListener(menuItem -> onHintMenuItemClick(menuItem));
    }
}
