/*
 * Shows the name, password and remaining allowed time of one guest Wi-Fi network and lets the user
 * send those details to another app or copy them to the clipboard. The network is the entry in
 * AiHomeEngine.routerGuestWirelesses whose index matches the "guest_network_index" argument.
 * onResume starts a one-second Handler tick that calls timerUpdate to refresh the countdown, and
 * onPause cancels it. At zero the tick stops and a one-time expiry dialog appears. Its OK or
 * cancel, like the back key, calls goBack, which puts ASRouterShareWifiFragment for the same
 * section number in the container.
 */
package com.teltario.aihome;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

public class ASRouterShareWifiToFriendFragment extends Fragment {

    /**
     * Bundle key for the section number, which is passed on to MainActivity in onAttach and to the
     * fragment opened by goBack.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";
 
    private AiHomeEngine dataEngine = null;

    private int sectionNumber = 0;
    private TextView titleTextView = null;
    private TextView wifiTimeRemainingTextView = null;
    String wifiName = "";
    String wifiPassword = "";
    String wifiTimeRemaining = "";
    /**
     * False means the network has no expiry, and the countdown reads "Forever" instead of a time.
     */
    boolean wifiEndTimeEnabled = false;
    /**
     * Absolute end time in epoch milliseconds, compared against System.currentTimeMillis in
     * timerUpdate.
     */
    long wifiEndTime = 0;
    private String guestNetworkIndex;

    /**
     * Non-null exactly while a tick is scheduled, so it also serves as the on/off flag for
     * timerPowerOn and timerPowerOff.
     */
    private Handler timerHandler = null;
    private long timerInterval = 1000;
    private long timerCount = 0;
    /**
     * Keeps the expiry dialog to a single showing per fragment instance, even if the timer is
     * restarted after reaching zero.
     */
    private boolean expiredDialogShown = false;

    private View.OnKeyListener onKeyListener = new View.OnKeyListener() {

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Back key: swallow the press, navigate back on release
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                // Consuming the key-down stops the back press from being handled elsewhere; goBack
                // then runs on the following release.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    return true;
                }
                else {
                    goBack();
                }
            }

            return false;
        }
    };

    /**
     * Only the section number is stored here, so the caller must also put a "guest_network_index"
     * string into the arguments before onCreate runs.
     */
    public static ASRouterShareWifiToFriendFragment newInstance(int sectionNumber)
    {
        ASRouterShareWifiToFriendFragment fragment = new ASRouterShareWifiToFriendFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    public ASRouterShareWifiToFriendFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ((MainActivity) activity).onSectionAttached(getArguments().getInt(ARG_SECTION_NUMBER));
        // The cast requires the hosting activity to be MainActivity.
        this.sectionNumber = getArguments().getInt(ARG_SECTION_NUMBER);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Must be non-null, because the lookup in onCreateView calls equals on it.
        this.guestNetworkIndex = getArguments().getString("guest_network_index");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_router_share_wifi_to_friend, container, false);

        dataEngine = AiHomeEngine.getInstance();

        titleTextView = (TextView) rootView.findViewById(R.id.titleTextView);
        titleTextView.setText("");
        titleTextView.setVisibility(View.GONE);

        ASRouterWireless mWireless = null;
        // If several entries share the index, the loop keeps the last one.
        for (int i=0; i<dataEngine.routerGuestWirelesses.size(); ++i) {
            if (this.guestNetworkIndex.equals(dataEngine.routerGuestWirelesses.get(i).index)) {
                mWireless = dataEngine.routerGuestWirelesses.get(i);
            }
        }
        // With no match, the labels keep their layout text, no click handlers are set, and the
        // countdown view stays null, so timerUpdate does nothing.
        if (mWireless != null) {
            this.wifiName = mWireless.wl_ssid;
            this.wifiPassword = mWireless.wl_wpa_psk;

            long wifiEndTimeEnabledInt = 0;
            try {
                // Long.decode accepts decimal, hex with "0x" or "#", and octal with a leading 0.
                // Anything unparsable or null leaves 0, which marks the network as non-expiring;
                // for example "0" disables the countdown and "1" enables it.
                wifiEndTimeEnabledInt = Long.decode(mWireless.wl_expire);
            } catch (Exception e) {
            }

            this.wifiEndTimeEnabled = (wifiEndTimeEnabledInt > 0);

            long wifiEndTimeInt = 0;
            try {
                wifiEndTimeInt = Long.decode(mWireless.wl_expire_tmp);
            } catch (Exception e) {
            }
            // The parsed value is read as seconds and added to the entry's millisecond timestamp;
            // for example timestamp 1,000,000 ms with "3600" gives an end time of 4,600,000 ms.
            this.wifiEndTime = mWireless.timestamp + 1000 * wifiEndTimeInt; // Unit: ms

            TextView wifiTextView1 = (TextView)rootView.findViewById(R.id.wifiTextView1);
            TextView wifiTextView2 = (TextView)rootView.findViewById(R.id.wifiTextView2);
            TextView wifiTextView3 = (TextView)rootView.findViewById(R.id.wifiTextView3);
            TextView wifiTextView4 = (TextView)rootView.findViewById(R.id.wifiTextView4);
            TextView wifiTextView5 = (TextView)rootView.findViewById(R.id.wifiTextView5);
            TextView wifiTextView6 = (TextView)rootView.findViewById(R.id.wifiTextView6);
            wifiTextView1.setText(R.string.share_wifi_ssid);
            wifiTextView2.setText(wifiName);
            wifiTextView3.setText(R.string.share_wifi_password);
            wifiTextView4.setText(wifiPassword);
            wifiTextView5.setText(R.string.share_wifi_allow_time);
            this.wifiTimeRemainingTextView = wifiTextView6;
            // Draws the countdown at once instead of waiting one interval for the first tick.
            this.timerUpdate();

            View block1 = (View)rootView.findViewById(R.id.block1);
            TextView b1TextView1 = (TextView)block1.findViewById(R.id.textView1);
            TextView b1TextView2 = (TextView)block1.findViewById(R.id.textView2);
            b1TextView1.setText(R.string.share_wifi_with_other_app);
            b1TextView2.setText("");

            View block2 = (View)rootView.findViewById(R.id.block2);
            TextView b2TextView1 = (TextView)block2.findViewById(R.id.textView1);
            TextView b2TextView2 = (TextView)block2.findViewById(R.id.textView2);
            b2TextView1.setText(R.string.share_wifi_copy_to_clipboard);
            b2TextView2.setText("");

            block1.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Share Wi-Fi");
                    // Each label and value sits on its own line: SSID label, SSID, password label,
                    // password.
                    String shareBody = "Wi-Fi SSID\n" + wifiName + "\nWi-Fi Password\n" + wifiPassword;
                    intent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                    startActivity(Intent.createChooser(intent, getString(R.string.share_wifi_with_other_app)));

                }
            });

            block2.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Builds the same four-line text as the share action and places it on the
                    // clipboard as plain text.
                    ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                    String shareBody = "Wi-Fi SSID\n" + wifiName + "\nWi-Fi Password\n" + wifiPassword;
                    ClipData clip = ClipData.newPlainText("Share Wi-Fi", shareBody);
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(getActivity(), R.string.share_wifi_copy_success, Toast.LENGTH_SHORT).show();
                }
            });

        }

        // keypad
        rootView.setFocusableInTouchMode(true);
        // The root view must be focusable and focused to receive key events, so the back key
        // reaches onKeyListener.
        rootView.requestFocus();
        rootView.setOnKeyListener(this.onKeyListener);

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Timer runs only while the fragment is resumed; onPause stops it.
        this.timerPowerOn();
    }

    @Override
    public void onPause() {
        super.onPause();
        this.timerPowerOff();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView () {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach () {
        super.onDetach();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);

        AppCompatActivity activity = (AppCompatActivity) getActivity();
        if (activity != null) {
            ActionBar actionBar = activity.getSupportActionBar();
            actionBar.setTitle(R.string.share_wifi_with_friends);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        return super.onOptionsItemSelected(item);
    }

    public boolean goBack()
    {
        Log.i("AiHome", "goBack");

        // keypad
        getView().setFocusableInTouchMode(false);
        getView().setOnKeyListener(null);

        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // The replacement keeps the section number and is tagged "ASRouterShareWifiFragment".
        fragmentTransaction.replace(R.id.container, ASRouterShareWifiFragment.newInstance(this.sectionNumber), "ASRouterShareWifiFragment");
        // Allowing state loss lets this commit also go through when called from the dialog or key
        // callbacks after the activity has saved its state.
        fragmentTransaction.commitAllowingStateLoss();

        return true;
    }

    public void timerPowerOn() {
        // The guard stops a repeated onResume from starting a second handler and ticking twice per
        // interval.
        if (this.timerHandler == null) {
            this.timerHandler = new Handler();
            this.timerHandler.postDelayed(this.timerRunnable, this.timerInterval);
        }
    }

    public void timerPowerOff() {
        if (this.timerHandler != null) {
            // Passing null removes every pending callback, including the runnable that reposts
            // itself.
            this.timerHandler.removeCallbacksAndMessages(null);
            this.timerHandler = null;
        }
    }

    public void timerUpdate() {
        if (this.wifiTimeRemainingTextView != null) {
            if (!this.wifiEndTimeEnabled) {
                this.wifiTimeRemainingTextView.setText("Forever");
            } else {
                long timestamp = System.currentTimeMillis(); // unit is milliseconds
                long diffTime = this.wifiEndTime - timestamp;
                // Clamping to zero both avoids a negative display and gives the exact value that
                // triggers expiry below.
                if (diffTime <= 0) {
                    diffTime = 0;
                }
                // Example: diffTime 3,725,000 ms is 3725 s, shown as 01:02:05. Hours do not wrap,
                // so 100 hours or more shows three digits.
                String wifiTimeRemaining = String.format("%02d:%02d:%02d", diffTime/1000/60/60, diffTime/1000/60%60, diffTime/1000%60);
                this.wifiTimeRemainingTextView.setText(wifiTimeRemaining);

                if (diffTime == 0) {
                    // Cancels the tick that run() has already reposted, so counting stops at
                    // 00:00:00.
                    this.timerPowerOff();
                    if (!this.expiredDialogShown) {
                        this.expiredDialogShown = true;
                        this.showExpiredDialog();
                    }
                }
            }
        }
    }

    /**
     * Both the OK button and cancelling the dialog (back key or an outside touch) return to the
     * previous screen through goBack.
     */
    public void showExpiredDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.share_wifi_guest_network_expired_dialog_title);
        builder.setMessage(R.string.share_wifi_guest_network_expired_dialog_message);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                goBack();
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                goBack();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    public Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            // The next tick is posted before timerUpdate runs, so a timerPowerOff inside
            // timerUpdate can remove it. In the reverse order, a tick would be posted after the
            // power-off and the timer would keep running.
            timerHandler.postDelayed(timerRunnable, timerInterval);
            timerUpdate();
            ++timerCount;
        }
    };

}
