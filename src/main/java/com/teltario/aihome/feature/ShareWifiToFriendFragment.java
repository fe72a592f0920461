/*
 * Shows one guest network of the current device, picked by the index string in the arguments. The
 * screen has its SSID, password and QR code, share and copy actions, and a countdown for timed
 * networks. onViewCreated looks up the network, derives wifiEndTime from its start time and
 * duration, and fills the views. A Handler started in onResume and stopped in onPause ticks every
 * tickInterval, and timerUpdate redraws the countdown from wifiEndTime. When no time is left, the
 * timer stops and a dialog leads back. A missing network sends the user back at once.
 */
package com.teltario.aihome.feature;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.teltario.aihome.R;
import com.teltario.aihome.ToolbarFragment;
import com.teltario.aihome.util.QRCodeUtils;
import com.teltario.engine.AiHomeEngine;
import com.teltario.engine.NetworkUtils;

public class ShareWifiToFriendFragment extends ToolbarFragment {
    private int sectionNumber = 0;
    private TextView emptyView = null;

    String ssid     = "";
    String password = "";
    String expiry   = "";

    private NetworkUtils.GuestNetwork   guestNetwork;
    /**
     * Key into the device's guest network map, read from the arguments in onCreate.
     */
    private String                      guestNetworkIndex;

    /**
     * True only when the network's expire value parses to more than zero; timerUpdate does nothing
     * while it is false.
     */
    boolean isTimed         = false;
    /**
     * End of the guest access in epoch milliseconds, computed in onViewCreated.
     */
    long    wifiEndTime     = 0;

    /**
     * A non-null handler means ticks are scheduled; timerPowerOn and timerPowerOff use this to
     * make repeated calls do nothing.
     */
    private Handler timerHandler    = null;
    private long    tickInterval    = 1000;
    private long    elapsedTicks    = 0;
    /**
     * Stays null when onViewCreated returns early, and timerUpdate returns while it is null.
     */
    private TextView countdownView = null;

    public ShareWifiToFriendFragment() {
        ; // default constructor
    }

    /**
     * Stores the section number and guest network index in the arguments; onCreate reads the index
     * back.
     */
    public static ShareWifiToFriendFragment newInstance(int sectionNumber, String guestNetworkIndex) {
        ShareWifiToFriendFragment fragment = new ShareWifiToFriendFragment();

        // keep bundle data
        Bundle args = new Bundle();
        args.putInt("section_number", sectionNumber);
        args.putString("guest_network_index", guestNetworkIndex);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Both the positive button and cancelling the dialog, by back key or outside touch, call
     * navigateBack, so every way of closing it leaves the screen.
     */
    public void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(2132020590);
        builder.setMessage(2132020589);
        builder.setPositiveButton(2132017620, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                navigateBack();
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                navigateBack();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes arguments are present, as newInstance always sets them.
        guestNetworkIndex = getArguments().getString("guest_network_index");
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(2131559058, container, false);

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Stops ticking while the fragment is not in front.
        timerPowerOff();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Starts or restarts ticking; the first update comes one interval after resuming.
        timerPowerOn();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        // The map value is cast to GuestNetwork; an unknown index yields null.
        guestNetwork = (NetworkUtils.GuestNetwork) AiHomeEngine.getInstance().currentDevice.getGuestNetworkMap().get(guestNetworkIndex);

        // Returns before any view is filled, so countdownView stays null and later ticks do
        // nothing.
        if(guestNetwork == null) {
            navigateBack();
            Toast.makeText(activity, 2132019819, Toast.LENGTH_SHORT).show();
            return;
        }

        toolbar.setTitle(2132020600);

        // empty message
        emptyView = view.findViewById(R.id.empty_view);
        emptyView.setText("");
        emptyView.setVisibility(View.GONE);

        ssid        = guestNetwork.ssid;
        password    = guestNetwork.password;

        long expire = 0;
        // Long.decode accepts decimal, "0x" hex and leading-zero octal, so "0x10" gives 16; any
        // parse failure leaves 0, which marks the network untimed.
        try { expire = Long.decode(guestNetwork.expire); } catch(Exception ignore) {}
        isTimed = ( expire > 0 );

        long remain = 0;
        // A failed parse leaves remain at 0, which makes wifiEndTime equal to startTime.
        try { remain = Long.decode(guestNetwork.durationSeconds); } catch(Exception ignore) {}
        // Seconds become milliseconds and are added to startTime. The sum is compared with
        // System.currentTimeMillis(), so startTime is treated as epoch milliseconds. For example,
        // startTime 1,000,000 and remain 90 give 1,090,000.
        wifiEndTime = guestNetwork.startTime + (remain * 1000);

        Log.d("AiHome", "ShareWifiToFriendFragment - expireTime : "     + expire);
        Log.d("AiHome", "ShareWifiToFriendFragment - remainingTime : "  + remain);
        Log.d("AiHome", "ShareWifiToFriendFragment - wifiEndTime : "    + wifiEndTime);

        // fill fragment data
        TextView ssid            = view.findViewById(R.id.ssid);
        TextView password        = view.findViewById(R.id.password);
        countdownView            = view.findViewById(R.id.expire_time);

        ssid.setText(this.ssid);
        password.setText(this.password);

        // An untimed network shows a fixed string. A timed one starts with durationSeconds in the
        // short format; later ticks compute the time left from wifiEndTime and the clock and use
        // the long format.
        if(isTimed == false) {
            countdownView.setText(2132018919);
        }
        else {
            countdownView.setText(NetworkUtils.formatDurationShort(remain*1000));
        }

        // QR code
        ImageView qrCode = view.findViewById(R.id.qr_code);
        Bitmap bitmap = QRCodeUtils.generateWifiQRCode(this.ssid, this.password);
        if (bitmap != null) {
            qrCode.setImageBitmap(bitmap);
        }

        // share button
        View shareButton = view.findViewById(R.id.button_share);
        TextView shareTitle = shareButton.findViewById(R.id.title);
        TextView shareValue = shareButton.findViewById(R.id.value);
        shareTitle.setText(2132020601);
        shareValue.setText("");

        // copy button
        View copyButton = view.findViewById(R.id.button_copy_to_clipboard);
        TextView copyTitle = copyButton.findViewById(R.id.title);
        TextView copyValue = copyButton.findViewById(R.id.value);
        copyTitle.setText(2132020586);
        copyValue.setText("");

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Share Wi-Fi");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "Wi-Fi SSID" + "\n" + ShareWifiToFriendFragment.this.ssid + "\n" + "Wi-Fi Password" + "\n" + ShareWifiToFriendFragment.this.password);

                startActivity(Intent.createChooser(sendIntent, getString(2132020601)));
            }
        });

        copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("Share Wi-Fi", "Wi-Fi SSID" + "\n" + ShareWifiToFriendFragment.this.ssid + "\n" + "Wi-Fi Password" + "\n" + ShareWifiToFriendFragment.this.password);
                clipboard.setPrimaryClip(clip);

                Toast.makeText(activity, 2132020585, Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Passing null removes every pending callback and message; nulling the handler then lets
     * timerPowerOn create a fresh one.
     */
    public void timerPowerOff() {
        if(timerHandler == null) {
            return;
        }

        timerHandler.removeCallbacksAndMessages(null);

        timerHandler = null;
    }

    /**
     * new Handler() binds to the calling thread's looper, the main thread when called from
     * onResume, so ticks run on that thread.
     */
    public void timerPowerOn() {
        if(timerHandler != null) {
            return;
        }

        timerHandler = new Handler();
        timerHandler.postDelayed(tickRunnable, tickInterval);
    }

    /**
     * Reposts itself before updating, so if timerUpdate calls timerPowerOff, that removes the
     * callback just posted and the chain ends. Posting after the update would use the handler
     * after it was set to null.
     */
    public Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            timerHandler.postDelayed(this, tickInterval);

            timerUpdate();

            elapsedTicks++;

        }
    };

    // Timer State update
    public void timerUpdate()
    {
        // Guards ticks that arrive before the views are set or after onViewCreated returned early.
        if(countdownView == null) {
            return;
        }

        // Untimed networks have no countdown to refresh.
        if(isTimed == false) {
            return;
        }

        long now = System.currentTimeMillis();

        // Negative results are clamped to zero. With wifiEndTime 1,090,000 and now 1,085,500, r is
        // 4,500 ms; with now 1,095,000 it becomes 0.
        long r = wifiEndTime - now;
        if(r <= 0) {
            r = 0;
        }

        // Stopping the timer before the dialog keeps it from firing again, so the dialog is shown
        // once.
        if(r == 0) {
            timerPowerOff();
            showExitDialog();
            return;
        }

        // update guest network remaining time
        countdownView.setText(NetworkUtils.formatDuration(r));
    }
}
