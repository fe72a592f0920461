package com.teltario.aihome;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.teltario.engine.ASCommit;
import com.teltario.engine.ASDevice;
import com.teltario.engine.AiHomeEngine;
import com.teltario.engine.JSONUtils;

import org.json.JSONObject;

/**
 * Shows the Spotify session of one device, polls its state every second while resumed, and flips
 * to an authorization page.
 */
public class SpotifySettingsFragment extends Fragment {
	private Context context;
	private Toolbar toolbar;
	private TextView openSpotifyText;
	private ViewFlipper viewFlipper;
	private Handler handler;
	private AiHomeEngine engine;
	private ASDevice device = null;
	private String macAddress = "";
	private LinearLayout playerLayout = null;
	private TextView trackText = null, artistText = null;
	private ImageView spotifyIcon = null, playButton = null, pauseButton = null;
	private Boolean refreshing = false;
	/**
	 * Reschedules itself every 1000 ms. It sends a new request only after updateUI has consumed
	 * the last reply, so at most one request is outstanding.
	 */
	private Runnable pollRunnable = new Runnable() {
		public void run() {
			if (!refreshing) {
				if (device != null) {
					refreshing = true;
					device.requestSpotifyState();
				}
			}
			handler.postDelayed(pollRunnable, 1000L);
		}
	};

	AiHomeEngine.Callback engineCallback = new AiHomeEngine.Callback() {
		// Acts only on a GetSpotifyState commit in state 2. Setting it to 3 keeps the same reply
		// from being applied twice, and clearing refreshing lets the next poll send a request.
		public boolean updateUI(long macAddress) {
			ASCommit m = engine.currentDevice.commitMap.get(ASDevice.Action.GetSpotifyState);
			if ((m == null) || (m.state != 2)) {
				return true;
			}
			m.state = 3;
			refreshing = false;
			try {
				JSONObject o = JSONUtils.parseJson(device.spotifyState);
				// The player stays hidden unless sessionState.loggedIn is 1.
				if (!o.has("sessionState")) {
					playerLayout.setVisibility(View.GONE);
					return true;
				}
				JSONObject session = o.getJSONObject("sessionState");
				if (!session.has("loggedIn")) {
					playerLayout.setVisibility(View.GONE);
					return true;
				}
				boolean loggedIn = (session.getInt("loggedIn") == 1);
				// A missing "active" field throws here and the catch returns false, even when the
				// user is logged out.
				boolean active = (session.getInt("active") == 1);
				if (!loggedIn) {
					playerLayout.setVisibility(View.GONE);
					return true;
				}
				playerLayout.setVisibility(View.VISIBLE);
				// With no playbackState, the player stays visible and keeps the track and artist
				// text from earlier.
				if (!o.has("playbackState")) {
					return true;
				}
				JSONObject playback = o.getJSONObject("playbackState");
				// Missing fields fall back to IDLE or an empty string, so a partial reply still
				// updates the view.
				String state = playback.has("state") ? playback.getString("state") : "IDLE";
				String trackName = playback.has("trackName") ? playback.getString("trackName") : "";
				String artistName = playback.has("artistName") ? playback.getString("artistName") : "";
				String albumName = playback.has("albumName") ? playback.getString("albumName") : "";
				String coverURL = playback.has("coverURL") ? playback.getString("coverURL") : "";
				trackText.setText(trackName);
				artistText.setText(artistName);
				// Buttons stay on screen but are disabled and tinted when the session is inactive.
				// A filter color of 0 is fully transparent, so SRC_ATOP leaves the icon untinted.
				if (!active) {
					int disabledColor = context.getResources().getColor(R.color.disable_asus_blue);
					playButton.setEnabled(false);
					playButton.setColorFilter(disabledColor, PorterDuff.Mode.SRC_ATOP);
					pauseButton.setEnabled(false);
					pauseButton.setColorFilter(disabledColor, PorterDuff.Mode.SRC_ATOP);
				} else {
					playButton.setEnabled(true);
					playButton.setColorFilter(0, PorterDuff.Mode.SRC_ATOP);
					pauseButton.setEnabled(true);
					pauseButton.setColorFilter(0, PorterDuff.Mode.SRC_ATOP);
				}
				// Only the exact "PLAYING" state shows pause. IDLE and any other value show play.
				if (state.equals("PLAYING")) {
					playButton.setVisibility(View.GONE);
					pauseButton.setVisibility(View.VISIBLE);
				} else {
					playButton.setVisibility(View.VISIBLE);
					pauseButton.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				return false;
			}
			return true;
		}
	};

	public SpotifySettingsFragment() {
	}
	public static SpotifySettingsFragment newInstance(String macAddress) {
		SpotifySettingsFragment spotifySettingsFragment_fragment = new SpotifySettingsFragment();
		Bundle bundle = new Bundle();
		bundle.putString("mac_address", macAddress);
		spotifySettingsFragment_fragment.setArguments(bundle);
		return spotifySettingsFragment_fragment;
	}

	private void popFragment() {
		getActivity().getSupportFragmentManager().popBackStack();
	}

	/**
	 * On the second flipper page, back returns to the first page instead of leaving the fragment.
	 */
	public boolean handleBack() {
		if (getView() != null) {
			getView().setFocusableInTouchMode(false);
			getView().setOnKeyListener(null);
		}
		if (viewFlipper.getDisplayedChild() == 1) {
			viewFlipper.showPrevious();
		} else {
			popFragment();
		}
		return true;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
		View fragment = inflater.inflate(R.layout.spotify_settings, viewGroup, false);
		// A missing MAC argument becomes "" and selects the current device.
		macAddress = (getArguments().getString("mac_address") == null) ? "" : getArguments().getString("mac_address");
		engine = AiHomeEngine.getInstance();
		device = engine.currentDevice;
		context = getActivity();
		if (macAddress.equals("") || macAddress.equals(engine.currentDevice.macAddress)) {
			device = engine.currentDevice;
		} else {
			device = engine.currentDevice.getDeviceByMac(macAddress);
		}
		// No view is created when the MAC matches no known device.
		if (device == null) {
			return null;
		}
		toolbar = fragment.findViewById(R.id.toolbar);
		toolbar.setTitle(getString(R.string.include_service));
		toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24px);
		toolbar.setNavigationContentDescription(R.string.cancel);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				handleBack();
			}
		});
		TextView supportText = fragment.findViewById(R.id.support);
		supportText.setText(Html.fromHtml(getString(R.string.include_service_item_support_spotify)));
		supportText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				PackageManager pm = context.getPackageManager();
				String packageName = "com.amazon.dee.app";
				// Opens the package if it is installed, else its store listing.
				Intent intent = pm.getLaunchIntentForPackage(packageName);
				if (intent == null) {
					intent = new Intent(Intent.ACTION_VIEW);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.setData(Uri.parse("market://details?id=" + packageName));
				}
				context.startActivity(intent);
			}
		});
		playerLayout = fragment.findViewById(R.id.player);
		playerLayout.setVisibility(View.GONE);
		trackText = fragment.findViewById(R.id.track);
		artistText = fragment.findViewById(R.id.artist);
		spotifyIcon = fragment.findViewById(R.id.spotify_icon);
		playButton = fragment.findViewById(R.id.play);
		pauseButton = fragment.findViewById(R.id.pause);
		spotifyIcon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				PackageManager pm = context.getPackageManager();
				String packageName = "com.spotify.music";
				Intent intent = pm.getLaunchIntentForPackage(packageName);
				if (intent == null) {
					intent = new Intent(Intent.ACTION_VIEW);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.setData(Uri.parse("market://details?id=" + packageName));
				}
				context.startActivity(intent);
			}
		});
		playButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (device != null) {
					// The play button sends 0 and the pause button sends 1.
					device.setSpotifyPlayback(0);
				}
			}
		});
		pauseButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (device != null) {
					device.setSpotifyPlayback(1);
				}
			}
		});
		handler = new Handler();
		viewFlipper = fragment.findViewById(R.id.viewFlipper);
		TextView authorizeText = fragment.findViewById(R.id.authorize);
		authorizeText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				viewFlipper.showNext();
				toolbar.setTitle(R.string.include_service_item_title_safe);
			}
		});
		TextView webCookieText = fragment.findViewById(R.id.get_web_cookie);
		webCookieText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.spotify.com/connect"));
				startActivity(intent);
			}
		});
		openSpotifyText = fragment.findViewById(R.id.open_spotify);
		openSpotifyText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				PackageManager pm = context.getPackageManager();
				String packageName = "com.spotify.music";
				Intent intent = pm.getLaunchIntentForPackage(packageName);
				if (intent == null) {
					intent = new Intent(Intent.ACTION_VIEW);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.setData(Uri.parse("market://details?id=" + packageName));
				}
				context.startActivity(intent);
			}
		});
		return fragment;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Undoes every step of onResume. removeCallbacksAndMessages(null) also drops the pending
		// poll, so polling stops while paused.
		engine.removeCallback(engineCallback);
		engine.stopTimer();
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onResume() {
		super.onResume();
		Activity parentActivity = getActivity();
		View parentToolbar = parentActivity.findViewById(R.id.main_toolbar);
		parentToolbar.setVisibility(View.GONE);
		// Requests state at once and starts polling after 1 s. refreshing is set first so the
		// first poll tick does not send a duplicate request.
		engine.startTimer();
		engine.addCallback(engineCallback);
		if (device != null) {
			refreshing = true;
			device.requestSpotifyState();
		}
		handler.postDelayed(pollRunnable, 1000);
		PackageManager pm = requireActivity().getPackageManager();
		String packageName = "com.spotify.music";
		Intent intent = pm.getLaunchIntentForPackage(packageName);
		// Rechecked on every resume, because the app may have been installed or removed while
		// away.
		if (intent != null) {
			openSpotifyText.setText(R.string.open_spotify);
		} else {
			openSpotifyText.setText(R.string.download_spotify);
		}
	}

	/**
	 * Restores the parent toolbar that onResume hid.
	 */
	@Override
	public void onStop() {
		super.onStop();
		Activity parentActivity = getActivity();
		Toolbar parentToolbar = parentActivity.findViewById(R.id.main_toolbar);
		parentToolbar.setVisibility(View.VISIBLE);
	}
}
