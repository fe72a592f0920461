/*
 * Shows Spotify Connect status for one router node, lets the user play or pause it, and links out
 * to setup help and related apps. onCreate resolves the target device from the MacAddress extra
 * and wires the views. onResume starts the engine timer, registers stateCallback and begins a
 * one-second poll; onPause undoes all three. pollRunnable asks the device for its state only while
 * no earlier request is outstanding. stateCallback clears that flag once the engine reports the
 * GetSpotifyState commit in state 2, then redraws the status panel from device.spotifyState.
 */
package com.teltario.aihome;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.widget.Toolbar;

import com.teltario.engine.ASCommit;
import com.teltario.engine.ASDevice;
import com.teltario.engine.AiHomeEngine;
import com.teltario.engine.JSONUtils;

import org.json.JSONObject;

public class SpotifyActivity extends BaseActivity {
    private AiHomeEngine engine = AiHomeEngine.getInstance();
    private ViewFlipper viewFlipper;
    private TextView openSpotifyView;
    private Context context;
    private Handler handler;
    private ASDevice device = null;
    private String macAddress = "";
    private Toolbar toolbar;
    private LinearLayout statusLayout = null;
    private TextView trackView = null;
    private TextView artistView = null;
    private ImageView appIcon = null;
    private ImageView playButton = null;
    private ImageView pauseButton = null;
    /**
     * Set when a state request is sent and cleared by stateCallback once the matching commit
     * completes. It keeps the poll from sending a new request every second while one is still in
     * flight.
     */
    private Boolean refreshPending = false;
    /**
     * Reposts itself every 1000 ms whether or not it sent a request, so the loop runs until
     * onPause clears the handler's queue.
     */
    private Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            if (!refreshPending && device != null) {
                refreshPending = true;
                device.requestSpotifyState();
            }
            handler.postDelayed(pollRunnable, 1000);
        }
    };
    /**
     * Returns true without touching the UI unless the GetSpotifyState commit is in state 2. It
     * moves that commit to state 3 so the same result is handled only once. The commit is looked
     * up on the engine's current device, while the state text is read from the selected device.
     */
    AiHomeEngine.Callback stateCallback = new AiHomeEngine.Callback() {
        @Override
        public boolean updateUI(long arg0) {
            ASCommit commit = (ASCommit) engine.currentDevice.commitMap.get(ASDevice.Action.GetSpotifyState);

            if (commit != null) {
                if (commit.state == 2) {
                    commit.state = 3;
                }
                else {
                    return true;
                }
            }
            else {
                return true;
            }

            // Clearing the flag here lets the next poll tick send a fresh request.
            refreshPending = false;

            try {
                JSONObject jobj = JSONUtils.parseJson(device.spotifyState);
                // A missing sessionState or loggedIn, or a loggedIn other than 1, hides the status
                // panel. A missing playbackState leaves the panel shown with its previous track
                // text.
                if(!jobj.has("sessionState")) {
                    statusLayout.setVisibility(View.GONE);
                    return true;
                }
                JSONObject jObj = jobj.getJSONObject("sessionState");
                if(!jObj.has("loggedIn")) {
                    statusLayout.setVisibility(View.GONE);
                    return true;
                }

                boolean connected = jObj.getInt("loggedIn") == 1 ? true : false;
                // getInt throws when active is absent, and the catch then returns false.
                boolean active = jObj.getInt("active") == 1 ? true : false;
                if (connected == false) {
                    statusLayout.setVisibility(View.GONE);
                    return true;
                } else {
                    statusLayout.setVisibility(View.VISIBLE);
                }

                if(!jobj.has("playbackState")) {
                    return true;
                }
                JSONObject playbackState = jobj.getJSONObject("playbackState");
                String state = "IDLE";
                if(playbackState.has("state"))
                    state = playbackState.getString("state");
                String trackName = "";
                if(playbackState.has("trackName"))
                    trackName = playbackState.getString("trackName");
                String artistName = "";
                if(playbackState.has("artistName"))
                    artistName = playbackState.getString("artistName");
                String albumName = "";
                if(playbackState.has("albumName"))
                    albumName = playbackState.getString("albumName");
                String coverUrl = "";
                if(playbackState.has("coverURL"))
                    coverUrl = playbackState.getString("coverURL");

                trackView.setText(trackName);
                artistView.setText(artistName);

                // When the session is not active, both buttons are disabled and tinted gray.
                // Colour 0 in the other branch is fully transparent, so the SRC_ATOP filter leaves
                // the icons untinted.
                if (!active) {
                    int grayColor = context.getResources().getColor(R.color.button_gray);
                    playButton.setEnabled(false);
                    playButton.setColorFilter(grayColor, PorterDuff.Mode.SRC_ATOP);
                    pauseButton.setEnabled(false);
                    pauseButton.setColorFilter(grayColor, PorterDuff.Mode.SRC_ATOP);
                }
                else {
                    playButton.setEnabled(true);
                    playButton.setColorFilter(0, PorterDuff.Mode.SRC_ATOP);
                    pauseButton.setEnabled(true);
                    pauseButton.setColorFilter(0, PorterDuff.Mode.SRC_ATOP);
                }

                // Only the exact string PLAYING shows the pause button; any other state, including
                // the IDLE default, shows play.
                if (state.equals("PLAYING")) {
                    playButton.setVisibility(View.GONE);
                    pauseButton.setVisibility(View.VISIBLE);
                }
                else {
                    playButton.setVisibility(View.VISIBLE);
                    pauseButton.setVisibility(View.GONE);
                }
            }
            catch (Exception e) {
                return false;
            }

            return true;
        }
    };

    @Override
    public void onBackPressed() {
        // Back on the first flipper page closes the activity; on a later page it steps back one
        // page and restores the main title.
        if (viewFlipper.getDisplayedChild() == 0) {
            finish();
        }
        else {
            viewFlipper.showPrevious();
            toolbar.setTitle(R.string.settings_spotify_title);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spotify);
        context = (Context) this;

        // A missing extra or a null MacAddress becomes an empty string, which selects the current
        // device below.
        Bundle extra = getIntent().getExtras();
        if (extra != null) {
            macAddress = extra.getString("MacAddress");
            if (macAddress == null) macAddress = "";
        }

        // An empty or matching MAC selects the engine's current device; otherwise the node list is
        // searched for an exact MAC match. If nothing matches, device stays null and the play,
        // pause and poll paths skip their requests.
        if (macAddress.equals("") || macAddress.equals(this.engine.currentDevice.macAddress))
        {
            this.device = this.engine.currentDevice;

        }
        else
        {
            for (int i = 0; i < this.engine.currentDevice.nodeList.size(); i++)
            {
                ASDevice dev = this.engine.currentDevice.nodeList.get(i);

                if (dev.macAddress.equals(macAddress)){
                    this.device = dev;
                    break;
                }
            }
        }

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.settings_spotify_title);
        toolbar.setTitleTextColor(0xffffffff);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        TextView tv = findViewById(R.id.text_setupdesc);
        // Html.fromHtml renders markup inside the string resource. Tapping launches the companion
        // app by package name, or opens its store page when the app is not installed.
        tv.setText(Html.fromHtml(getString(R.string.alexa_setupdesc)));
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PackageManager packageManager = getPackageManager();
                Intent intent = null;
                intent = packageManager.getLaunchIntentForPackage("com.amazon.dee.app");

                if(intent == null) {
                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.setData(Uri.parse(("market://details?id=" + "com.amazon.dee.app")));
                }
                startActivity(intent);
            }
        });

        statusLayout = findViewById(R.id.layout_spotify_status);
        // Hidden until stateCallback sees a logged-in session.
        statusLayout.setVisibility(View.GONE);

        trackView = findViewById(R.id.text_spotifyTrack);
        artistView = findViewById(R.id.text_spotifyArtist);
        appIcon = findViewById(R.id.btn_spotify_logo);
        playButton = findViewById(R.id.btn_spotify_play);
        pauseButton = findViewById(R.id.btn_spotify_pause);

        // Same launch-or-store fallback as the setup text, applied to the Spotify app.
        appIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PackageManager packageManager = getPackageManager();
                Intent intent = null;
                intent = packageManager.getLaunchIntentForPackage("com.spotify.music");

                if(intent == null) {
                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.setData(Uri.parse(("market://details?id=" + "com.spotify.music")));
                }
                startActivity(intent);
            }
        });

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The play button sends 0 to controlSpotify and the pause button sends 1.
                if (device != null)
                    device.controlSpotify(0);
            }
        });

        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (device != null)
                    device.controlSpotify(1);
            }
        });

        // Created in onCreate on the main thread, so pollRunnable also runs on the main thread.
        handler = new Handler();

        viewFlipper = findViewById(R.id.viewflipper);
        TextView openSpotifyButton = findViewById(R.id.text_openspotify);
        openSpotifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves to the next flipper page and changes the title; onBackPressed reverses
                // both.
                viewFlipper.showNext();
                toolbar.setTitle(R.string.spotify_open_title);
            }
        });

        TextView setupSpotifyButton = findViewById(R.id.text_setspotify);
        setupSpotifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.spotify.com/connect"));
                startActivity(intent);
            }
        });

        openSpotifyView = findViewById(R.id.btn_openspotify);
        openSpotifyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PackageManager packageManager = getPackageManager();
                Intent intent = null;
                intent = packageManager.getLaunchIntentForPackage("com.spotify.music");

                if(intent == null) {
                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.setData(Uri.parse(("market://details?id=" + "com.spotify.music")));
                }
                startActivity(intent);
            }
        });

    }

    @Override
    protected void onPause() {
        // Undoes onResume: it unregisters the callback, stops the engine timer and drops the
        // pending poll, so no request is sent while paused.
        super.onPause();
        engine.removeCallback(stateCallback);
        engine.stopTimer();
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onResume(){
        super.onResume();
        // The timer and callback are in place before the first request is sent, so an early reply
        // is not missed.
        engine.startTimer();
        engine.addCallback(stateCallback);
        if (device != null) {
            // The immediate request sets refreshPending, so the first poll tick a second later
            // does not send a duplicate.
            this.refreshPending = true;
            device.requestSpotifyState();
        }
        handler.postDelayed(pollRunnable, 1000);
        PackageManager packageManager = getPackageManager();
        Intent intent = packageManager.getLaunchIntentForPackage("com.spotify.music");

        // The label shows whether the app is installed. It is rechecked on each resume, so it
        // changes after the user installs the app and comes back.
        if(intent != null) {
            openSpotifyView.setText(R.string.spotify_open_play);
        } else {
            openSpotifyView.setText(R.string.spotify_open_install);
        }
    }
}
