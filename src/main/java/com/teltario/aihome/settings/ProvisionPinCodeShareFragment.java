/*
 * Shows the current device's provisioning PIN, split into two halves, with a live countdown to its
 * expiry, and lets the user share it through a send intent, request a refresh, or move on to
 * generating a new one. Two java.util.Timer threads drive the screen: one ticks each second and
 * posts hours, minutes and seconds to a main-looper Handler that updates the views, and the other
 * calls device.pollStatus every ten seconds. Poll and refresh results come back through an engine
 * callback that is registered in onResume and removed in onPause. When the countdown reaches zero
 * or the device reports provisionState 2, the timers stop and the screen switches to its expired
 * or confirmed form.
 */
package com.teltario.aihome.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.teltario.aihome.MainActivity;
import com.teltario.aihome.R;
import com.teltario.aihome.ToolbarFragment;
import com.teltario.engine.ASCommit;
import com.teltario.engine.ASDevice;
import com.teltario.engine.AiHomeEngine;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class ProvisionPinCodeShareFragment extends ToolbarFragment
{
    public static ProvisionPinCodeShareFragment newInstance()
    {
        return new ProvisionPinCodeShareFragment();
    }

    /**
     * Taken from the engine's currentDevice in onCreateView; pinCode and expireAt are read from it
     * each time they are needed.
     */
    private ASDevice device;

    private View rootView;
    private TextView pinCodeText;
    private TextView countdownText;
    private AppCompatButton actionButton;
    private TextView hintText;

    /**
     * Created only when the PIN has not yet expired and otherwise left null, hence the null checks
     * before every cancel; each Timer runs its tasks on its own background thread.
     */
    private Timer countdownTimer, pollTimer;
    /**
     * pollCommit is replaced on every poll tick from the timer thread and read in the engine
     * callback; commitRequest is set when the refresh dialog is confirmed.
     */
    private ASCommit pollCommit, commitRequest;
    /**
     * Holds only the confirmation dialog from showConfirmDialog5, so onResume can finish it if it
     * is still showing.
     */
    private AlertDialog dialog = null;

    /////////////////////////////////////////////////////////////////

    private final Handler uiHandler = new Handler(Looper.getMainLooper()) {
        // Handles the what == 0 messages posted by the countdown task on the main thread, where
        // the views may be touched; %2d pads with a space, so 1, 5 and 9 display as " 1H: 5M: 9S".
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);

            if (msg.what == 0)
            {
                long remainHour = msg.getData().getLong("remain_hour");
                long remainMinute = msg.getData().getLong("remain_minute");
                long remainSecond = msg.getData().getLong("remain_second");
                String time = String.format(Locale.US, "%2dH:%2dM:%2dS", remainHour, remainMinute, remainSecond);

                countdownText.setText(time);
                // All zero means expired: the PIN is recolored, the refresh hint hidden and the
                // button relabeled, which sends later button clicks to the non-share branch;
                // polling is cancelled because nothing is left to wait for.
                if (remainHour == 0 && remainMinute == 0 && remainSecond == 0)
                {
                    pinCodeText.setTextColor(
                        ContextCompat.getColor(
                            pinCodeText.getContext(),
                            AiHomeEngine.getInstance().pendingCount == 3 ? 2131100700 : 2131100699
                        )
                    );
                    hintText.setVisibility(View.INVISIBLE);
                    actionButton.setText(getString(2132017413));

                    if (pollTimer != null)
                        pollTimer.cancel();
                }
            }
        }
    };
    /**
     * The engine calls updateUI on each update; syncLevel is ignored and true is returned in every
     * case.
     */
    AiHomeEngine.Callback engineCallback = new AiHomeEngine.Callback() {
        @Override
        public boolean updateUI(long syncLevel)
        {
            // State 2 is treated as finished but not yet handled; setting it to 3 before acting
            // keeps later callbacks from handling the same commit twice.
            if (commitRequest != null && commitRequest.state == 2)
            {
                commitRequest.state = 3;

                dismissProgressDialog();
                // Result 1 shows a toast and leaves through navigateBack; any other result shows a
                // string-resource toast and keeps the user on this screen.
                if (commitRequest.result == 1)
                {
                    Toast.makeText(getActivity(), "Done", Toast.LENGTH_SHORT).show();
                    navigateBack();
                }
                else
                {
                    Toast.makeText(getActivity(), 2132019819, Toast.LENGTH_SHORT).show();
                }
            }

            if (pollCommit != null && pollCommit.state == 2)
            {
                pollCommit.state = 3;

                // Only a successful poll that finds provisionState 2 ends the wait, by showing the
                // confirmation and stopping both timers; any other state leaves polling running.
                if (pollCommit.result == 1)
                {
                    if (device.provisionState == 2)
                    {
                        showConfirmDialog5();

                        if (countdownTimer != null)
                            countdownTimer.cancel();

                        if (pollTimer != null)
                            pollTimer.cancel();
                    }
                }
            }

            return true;
        }
    };

    /////////////////////////////////////////////////////////////////

    @Override
    public boolean navigateBack()
    {
        // Resets the back stack to the settings tab, then pushes the account management screen
        // unless the PIN is still valid.
        MainActivity mainActivity = (MainActivity) getActivity();
        mainActivity.clearBackStack();
        mainActivity.showSettingsTab();

        if (device.expireAt.length() > 0)
        {
            Calendar c = Calendar.getInstance();
            long now = c.getTimeInMillis();
            // expireAt holds seconds and is scaled to milliseconds to match getTimeInMillis, so
            // "90" becomes 90000; an empty value skips this path and always opens account
            // management.
            long expire = Long.parseLong(device.expireAt) * 1000;

            // While the PIN is still valid, only the settings tab is left showing.
            if (now > expire)
            {
                mainActivity.getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.main_container, AccountManagementFragment.newInstance(false), AccountManagementFragment.class.getSimpleName())
                    .addToBackStack(AccountManagementFragment.class.getSimpleName())
                    .commit();
            }
        }
        else
        {
            mainActivity.getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.main_container, AccountManagementFragment.newInstance(false), AccountManagementFragment.class.getSimpleName())
                .addToBackStack(AccountManagementFragment.class.getSimpleName())
                .commit();
        }

        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The device is read again each time the view is created, so a re-created view follows the
        // engine's current device.
        device = AiHomeEngine.getInstance().currentDevice;
        rootView = inflater.inflate(2131558962, container, false);
        countdownText = rootView.findViewById(R.id.pin_code_countdown_text_view);

        TextView titleText = rootView.findViewById(R.id.pin_code_title_text_view);
        // The "%@" placeholder in each of these strings is filled with the site name.
        titleText.setText(getString(2132017411).replace("%@", AccountManagementFragment.expertSiteName));

        TextView subTitleText = rootView.findViewById(R.id.pin_code_sub_title_text_view);
        subTitleText.setText(getString(2132017415).replace("%@", AccountManagementFragment.expertSiteName));

        pinCodeText = rootView.findViewById(R.id.pin_code_text_view);
        // Inserts a space before index length / 2: "123456" becomes "123 456", and the odd-length
        // "12345" splits at index 2 into "12 345"; an empty pinCode leaves the text empty.
        StringBuilder pinCode = new StringBuilder();
        for (int i = 0; i < device.pinCode.length(); i++)
        {
            if (i == device.pinCode.length() / 2)
                pinCode.append(" ");
            pinCode.append(device.pinCode.charAt(i));
        }
        pinCodeText.setText(pinCode.toString());

        actionButton = rootView.findViewById(R.id.pin_code_send_button);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // The button's role depends on its current label: while it shows the share text it
                // shares; after expiry it has been relabeled and leads to PIN generation.
                if (actionButton.getText().toString().equalsIgnoreCase(getString(2132017414)))
                {
                    shareProvisionInfo();
                }
                else
                {
                    // Clears the stack and pushes account management, then the generate screen on
                    // top of it, so going back from generation lands on account management.
                    MainActivity mainActivity = (MainActivity) getActivity();
                    mainActivity.clearBackStack();
                    mainActivity.showSettingsTab();
                    mainActivity.getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.main_container, AccountManagementFragment.newInstance(false), AccountManagementFragment.class.getSimpleName())
                        .addToBackStack(AccountManagementFragment.class.getSimpleName())
                        .commit();

                    mainActivity.getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.main_container, ProvisionPinCodeGenerateFragment.newInstance(), ProvisionPinCodeGenerateFragment.class.getSimpleName())
                        .addToBackStack(ProvisionPinCodeGenerateFragment.class.getSimpleName())
                        .commit();
                }
            }
        });

        hintText = rootView.findViewById(R.id.pin_code_hint_text_view);
        hintText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                showRefreshDialog();
            }
        });

        // pendingCount 3 selects a second set of colors and drawables; the same test also picks
        // the expired-PIN color later on.
        if (AiHomeEngine.getInstance().pendingCount == 3)
        {
            titleText.setTextColor(ContextCompat.getColor(titleText.getContext(), 2131100690));
            pinCodeText.setTextColor(ContextCompat.getColor(pinCodeText.getContext(), 2131100701));
            subTitleText.setTextColor(ContextCompat.getColor(subTitleText.getContext(), 2131100690));
            countdownText.setTextColor(ContextCompat.getColor(countdownText.getContext(), 2131100694));
            actionButton.setBackgroundDrawable(ContextCompat.getDrawable(actionButton.getContext(), 2131231308));
            actionButton.setTextColor(ContextCompat.getColorStateList(actionButton.getContext(), 2131099730));
            hintText.setTextColor(ContextCompat.getColorStateList(hintText.getContext(), 2131100768));
        }
        else
        {
            titleText.setTextColor(ContextCompat.getColor(titleText.getContext(), 2131100689));
            pinCodeText.setTextColor(ContextCompat.getColor(pinCodeText.getContext(), 2131100697));
            subTitleText.setTextColor(ContextCompat.getColor(subTitleText.getContext(), 2131100689));
            countdownText.setTextColor(ContextCompat.getColor(countdownText.getContext(), 2131100693));
            actionButton.setBackgroundDrawable(ContextCompat.getDrawable(actionButton.getContext(), 2131231301));
            actionButton.setTextColor(ContextCompat.getColorStateList(actionButton.getContext(), 2131099727));
            hintText.setTextColor(ContextCompat.getColorStateList(hintText.getContext(), 2131100767));
        }

        // An already-expired PIN, or an empty expireAt for which computeRemainingMillis returns 0,
        // shows the expired form at once and starts no timers.
        if (computeRemainingMillis() <= 0)
        {
            pinCodeText.setTextColor(
                ContextCompat.getColor(
                    pinCodeText.getContext(),
                    AiHomeEngine.getInstance().pendingCount == 3 ? 2131100700 : 2131100699
                )
            );
            hintText.setVisibility(View.INVISIBLE);
            actionButton.setText(getString(2132017413));
        }
        else
        {
            // Each Timer is assigned before its start method runs, because those methods schedule
            // on the field.
            countdownTimer = new Timer();
            startCountdown();
            pollTimer = new Timer();
            startPolling();
        }

        return rootView;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Stops both background threads; this is tied to onDestroy rather than to the view's
        // lifetime.
        if (countdownTimer != null)
            countdownTimer.cancel();

        if (pollTimer != null)
            pollTimer.cancel();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // The callback is attached only while the fragment is resumed; a commit that finishes
        // meanwhile keeps state 2 and is handled by the first update after resume.
        AiHomeEngine.getInstance().removeCallback(engineCallback);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        AiHomeEngine.getInstance().addCallback(engineCallback);

        // If the confirmation dialog is still open, its OK click is performed here, which clears
        // the back stack and shows the settings tab.
        if (dialog != null && dialog.isShowing())
        {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // toolbar comes from ToolbarFragment; menu clicks are routed to handleMenuItem.
        toolbar.setTitle(getString(2132017400));
        toolbar.inflateMenu(2131689516);
        toolbar.setOnMenuItemClickListener(item -> handleMenuItem(item));
    }

    /////////////////////////////////////////////////////////////////

    private void startPolling()
    {
        // Runs immediately (delay 0) and then every 10,000 ms; each run replaces pollCommit, so
        // the callback only ever examines the latest poll.
        pollTimer.schedule(new TimerTask() {
            @Override
            public void run()
            {
                pollCommit = device.pollStatus();
            }
        }, 0, 10 * 1000);
    }

    private void startCountdown()
    {
        // Ticks every 1000 ms starting now; on expiry it posts a single all-zero message and then
        // cancels its own timer.
        countdownTimer.schedule(new TimerTask() {
            @Override
            public void run()
            {
                long diff = computeRemainingMillis();
                if (diff <= 0)
                {
                    long remainHour = 0, remainMinute = 0, remainSecond = 0;
                    Message message = Message.obtain();
                    message.what = 0;
                    Bundle bundle = new Bundle();
                    bundle.putLong("remain_hour", remainHour);
                    bundle.putLong("remain_minute", remainMinute);
                    bundle.putLong("remain_second", remainSecond);
                    message.setData(bundle);
                    uiHandler.sendMessage(message);

                    countdownTimer.cancel();
                }
                else
                {
                    // Splits the milliseconds into whole units, for example 3,725,400 ms gives 1 h
                    // (3,600,000), then 2 min from the remaining 125,400, then 5 s from 5,400; the
                    // leftover 400 ms is dropped.
                    long tmpDiff = diff;
                    long remainHour = tmpDiff / (60 * 60 * 1000);
                    tmpDiff -= remainHour * (60 * 60 * 1000);

                    long remainMinute = tmpDiff / (60 * 1000);
                    tmpDiff -= remainMinute * (60 * 1000);

                    long remainSecond = tmpDiff / 1000;

                    Message message = Message.obtain();
                    message.what = 0;
                    Bundle bundle = new Bundle();
                    bundle.putLong("remain_hour", remainHour);
                    bundle.putLong("remain_minute", remainMinute);
                    bundle.putLong("remain_second", remainSecond);
                    message.setData(bundle);
                    uiHandler.sendMessage(message);
                }
            }
        }, 0, 1000);
    }

    private long computeRemainingMillis()
    {
        // An empty expireAt counts as already expired; otherwise the result is the expiry in
        // seconds times 1000 minus now, and it is negative once that moment has passed.
        if (device.expireAt.length() <= 0)
            return 0;

        Calendar c1 = Calendar.getInstance();
        Calendar c2 = Calendar.getInstance();
        c2.setTimeInMillis(Long.parseLong(device.expireAt) * 1000);

        return c2.getTimeInMillis() - c1.getTimeInMillis();
    }

    private void shareProvisionInfo()
    {
        // The subject is the site name in square brackets followed by a string resource.
        String subject = "[" + AccountManagementFragment.expertSiteName + "]" + getString(2132017427);

        // Method calls bind tighter than +, so this first pass fills %1$@ and %2$@ only in the
        // first template; the placeholders in the appended string survive and receive the expiry
        // time and date below.
        String body = getString(2132017424)
                .replace("%1$@", device.pinCode)
                .replace("%2$@", AccountManagementFragment.expertSiteName)
                + getString(2132017425);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(Long.parseLong(device.expireAt) * 1000);

        // Both formats use the device's default locale and time zone, and the date pattern adds
        // the zone name in parentheses.
        DateFormat dateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
        DateFormat dateFormat2 = new SimpleDateFormat("yyyy-MM-dd (z)", Locale.getDefault());
        String expireTime = dateFormat.format(calendar.getTime());
        String expireDate = dateFormat2.format(calendar.getTime());
        body = body.replace("%1$@", expireTime).replace("%2$@", expireDate);
        body += "\n\n" + getString(2132017426);

        // A plain-text ACTION_SEND carrying the subject and body, started directly without a
        // chooser.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        intent.setType("text/plain");
        startActivity(intent);
    }

    private boolean handleMenuItem(MenuItem menuItem)
    {
        // Only the hint item is handled, and false is returned for every item.
        switch (menuItem.getItemId())
        {
            case R.id.action_pin_code_menu_hint:
                showHintDialog();
                break;
        }

        return false;
    }

    private void showHintDialog()
    {
        // Any dialog already shown under this tag is removed in the same transaction, so only one
        // hint dialog exists; the back-stack entry lets the back key dismiss it.
        String tag = "provision_pin_code_hint_fragment_tag";
        FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
        Fragment fragmentToRemove = activity.getSupportFragmentManager().findFragmentByTag(tag);
        if (fragmentToRemove != null)
            fragmentTransaction.remove(fragmentToRemove);

        fragmentTransaction.addToBackStack(null);
        ProvisionPinCodeHintDialog commonInfoDialog = ProvisionPinCodeHintDialog.newInstance(1);
        commonInfoDialog.show(fragmentTransaction, tag);
    }

    /**
     * Not cancelable, so the user must press OK; it is kept in the dialog field so onResume can
     * complete it.
     */
    private void showConfirmDialog5()
    {
        String msg = getString(2132017428).replace("%@", AccountManagementFragment.expertSiteName);
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getString(2132019653));
        builder.setMessage(msg);
        builder.setPositiveButton(2132017620, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
                MainActivity mainActivity = (MainActivity) getActivity();
                mainActivity.clearBackStack();
                mainActivity.showSettingsTab();
            }
        });
        builder.setCancelable(false);
        dialog = builder.create();
        dialog.show();
    }

    /**
     * Confirming creates a new provision commit and shows a progress dialog that the engine
     * callback dismisses when the commit finishes; this dialog is not stored in a field.
     */
    private void showRefreshDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getString(2132019653));
        builder.setMessage(getString(2132017430));
        builder.setPositiveButton(2132017620, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                commitRequest = device.createProvisionCommit();
                showCancelableProgressDialog(true);
            }
        });
        builder.setNegativeButton(2132017613, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });

        AlertDialog createAccountDialog = builder.create();
        createAccountDialog.show();
    }
}
