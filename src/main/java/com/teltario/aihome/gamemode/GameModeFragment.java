package com.teltario.aihome.gamemode;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import com.teltario.aihome.dialog.AiProtectionEULADialog;
import com.teltario.aihome.util.EulaUtil;
import com.teltario.aihome.util.NetUtil;
import com.teltario.aihome.viewmodel.QoEViewModel;
import com.teltario.engine.ASClient;
import com.teltario.engine.ASCommit;
import com.teltario.engine.ASDevice;
import com.teltario.engine.ASRouterWireless;
import com.teltario.engine.AiHomeEngine;
import com.valvibex.aiwizardlibrary.R;

import java.util.List;

import java9.util.concurrent.CompletableFuture;

import org.json.JSONArray;
import org.json.JSONObject;

public class GameModeFragment extends Fragment implements GameModeAnimation.Callback
{
	private View rootView;
	private GameRingView ringView;
	private Button actionButton;

	private ImageView gameIcon;
	private GameModeAnimation animation;
	private ProgressBar progressBar;
	private View ringLayout;
	private View infoView;

	private Handler updateHandler = null;

	private Long startTime;
	private boolean animating = false;
	private boolean enabled = false;
	private String pendingAction = "";

	private TextView latencyText;
	private TextView lossText;
	private TextView jitterText;
	private TextView summaryText;
	private TextView timerText;

	private GameModeStatistics statistics;
	private GameModePingDataGetter pingDataGetter;

	private AiHomeEngine engine;

	private QoEViewModel qoeViewModel;

	private ASCommit actionCommit;
	private ASCommit resumeCommit;
	private ASCommit qosCommit;

	private CompletableFuture refreshFuture;


	/**
	 * Stored in seconds per deviceId, so each router keeps its own timer. loadStartTime reads the
	 * same key.
	 */
	private void saveStartTime()
	{
		startTime = System.currentTimeMillis() / 1000;

		SharedPreferences settings = getContext().getSharedPreferences("settings", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		String x = engine.currentDevice.deviceId;
		editor.putLong("GAME_MODE_TIME_" + x, startTime);
		editor.commit();
	}

	/**
	 * Reposts itself on every run. While animating it steps animation frames; otherwise it turns
	 * the ring. Both intervals use integer division of 1000 ms.
	 */
	private Runnable refreshRunnable = new Runnable() {
		@Override
		public void run() {
			if (animating) {
				updateHandler.postDelayed(this, 1000 / GameModeAnimation.FRAME_RATE);
				animation.nextFrame();
			} else {
				updateHandler.postDelayed(this, 1000 / GameRingView.framesPerRotation);
				ringView.refresh();
			}
		}
	};

	/**
	 * Polled by the engine. A commit in state 2 is answered once and then set to 3. actionCommit
	 * and resumeCommit are handled exclusively, while qosCommit is checked on every call.
	 */
	AiHomeEngine.Callback engineCallback = new AiHomeEngine.Callback()
	{
		@Override
		public boolean updateUI(long code)
		{
			ASDevice device = engine.currentDevice;
			// a commit in state 2 has its answer; state 3 marks it as handled
			if (actionCommit != null && actionCommit.state == 2) {
				actionCommit.state = 3;
				hideProgress();
				setButtonText(enabled);

				if (actionCommit.result == -1008) {
					String text = getString(R.string.str_error_rule_limit) + "\n" + getString(R.string.str_retry_later);

					AlertDialog.Builder adb = new AlertDialog.Builder(getContext());
					adb.setTitle(R.string.error_title);
					adb.setMessage(text);
					adb.setPositiveButton(android.R.string.ok, null);
					adb.show();
					return true;
				}
				if (actionCommit.result != 1) {
					Toast.makeText(getContext(), R.string.error_status_error, Toast.LENGTH_SHORT).show();
					return true;
				}
				// toggleGameMode flips enabled first, so this check sees the new state and a
				// service restart is only requested after turning the rule on.
				toggleGameMode(true);
				if (enabled && (pendingAction.contains("restart_qos") || pendingAction.contains("restart_firewall"))) {
					device.restartService((JSONObject) null);
				}
			} else if (resumeCommit != null && resumeCommit.state == 2) {
				resumeCommit.state = 3;
				if (resumeCommit.result != 1) {
					Toast.makeText(getContext(), R.string.error_status_error, Toast.LENGTH_SHORT).show();
					setButtonText(enabled);
					hideProgress();
					return false;
				}
				// With no rule on, QoS is enabled next. The progress bar stays until the qosCommit
				// branch below answers.
				try {
					//If there is a rule related to this device, then return true.
					enabled = isRuleOn(getClientMac());
					if(enabled) {
						schedulePing();
						hideProgress();
						setViewState(2);
						setButtonText(true);
						setButtonEnabled(true);
					} else {
						enableQos();
					}
				} catch (Exception e) {
					e.printStackTrace();
					setButtonText(false);
					setButtonEnabled(true);
				}
			}

			if (qosCommit != null && qosCommit.state == 2) {
				qosCommit.state = 3;
				// Keeps the device's restart action from the QoS answer; line 140 reads it later
				// to decide on a service restart.
				pendingAction = device.preSetQosResult;
				if (pendingAction.contains("reboot")) {
					DutRebootFragment dutRebootFragment = DutRebootFragment.newInstance();
					FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
					transaction.setCustomAnimations(R.anim.anim_dut_reboot_start, R.anim.anim_dut_reboot_end);
					transaction.replace(R.id.dialog_fragment_parent_panel, dutRebootFragment, "DutRebootFragment");
					transaction.addToBackStack(null);
					transaction.commitAllowingStateLoss();
				}
				hideProgress();
				setButtonText(enabled);
				setButtonEnabled(true);
			}

			return true;
		}
	};

	private void showProgressDialog()
	{
		progressBar.setVisibility(View.VISIBLE);
		actionButton.setText("");
	}

	/**
	 * qos_type 1 on mesh devices and 0 otherwise, matching the qosType that hasFhRule and
	 * hasLegacyRule require.
	 */
	private void enableQos(){
		try{
			JSONObject params = new JSONObject();
			params.put("qos_enable", "1");
			if (isMeshDevice())
			{
				params.put("qos_type", 1);
			}
			else
			{
				params.put("qos_type", 0);
			}


			qosCommit = engine.currentDevice.setQosSetting(params);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void hideProgress(){
		progressBar.setVisibility(View.INVISIBLE);
	}

	/**
	 * With an empty MAC, no commit is created and only the dialog is shown. The action is the
	 * reverse of the current state.
	 */
	private void sendGameModeRequest(){
		ASDevice device = engine.currentDevice;
		String mac = getClientMac();
		if (mac.length() <= 0)
		{
			showNoMacDialog();
			Log.d("AiHome", "GameModeFragment: can't get mac address");
			return;
		}

		JSONObject params = new JSONObject();
		try {
			params.put("mac", mac);
			params.put("service_name", getServiceName());

			if (enabled) {
				params.put("action", "delete");
			} else {
				params.put("action", "add");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		actionCommit = device.setQosRule(params);
	}

	private void sendQosCommand(){
		ASDevice device = engine.currentDevice;
		String mac = getClientMac();
		if (mac.length() <= 0)
		{
			showNoMacDialog();
			Log.d("AiHome", "GameModeFragment: can't get mac address");
			return;
		}

		JSONObject params = new JSONObject();
		try {
			JSONArray array = new JSONArray();
			array.put(mac);
			params.put("maclist", array);
			params.put("mode", FuncGameStream.MODE_UNSET);
			if (enabled) {
				// "0" removes and "1" adds this single MAC to the game mode list.
				params.put("action", "0");
			} else {
				params.put("action", "1");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		actionCommit = device.setGameModeList(params);
		device.refreshGameModeList();
	}

	/**
	 * Message 1 re-sends itself every second and redraws the timer. The chain ends only when
	 * onPause removes all messages.
	 */
	class UpdateHandler extends Handler {
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);

			switch (msg.what) {
				case 1:
					Message message1 = Message.obtain();
					message1.what = 1;
					sendMessageDelayed(message1, 1000);

					updateTimer();
					break;
			}
		}
	};

	/**
	 * Worked examples: 3725 s shows "01:02:05", and 90061 s (over a day) shows "1D 01:01:01".
	 * Exactly 86400 s stays in the short form as "24:00:00".
	 */
	private void updateTimer(){
		long now = System.currentTimeMillis() / 1000;
		long secondSpan = now - startTime;

		if (secondSpan > 60*60*24) {
			long totalSeconds = secondSpan;
			long day = totalSeconds / (60*60*24);
			totalSeconds = totalSeconds % (60*60*24);

			long hour = totalSeconds / (60*60);
			totalSeconds = totalSeconds % (60*60);

			long minute = totalSeconds / 60;
			totalSeconds = totalSeconds % 60;

			long second = totalSeconds;

			timerText.setText(String.format("%dD %02d:%02d:%02d", day, hour, minute, second));
		} else {
			long totalSeconds = secondSpan;

			long hour = totalSeconds / (60*60);
			totalSeconds = totalSeconds % (60*60);

			long minute = totalSeconds / 60;
			totalSeconds = totalSeconds % 60;

			long second = totalSeconds;

			timerText.setText(String.format("%02d:%02d:%02d", hour, minute, second));
		}
	}

	private void subscribeViewModel() {
		qoeViewModel = new ViewModelProvider(requireActivity()).get(QoEViewModel.class);
		qoeViewModel.referenceASDevice(this.engine.currentDevice);
		qoeViewModel.getQoeStatusResult().observe(this.getViewLifecycleOwner(), status -> {
			this.onDeviceStatus(status);
		});
		qoeViewModel.getQoeSetResult().observe(this.getViewLifecycleOwner(), status -> {
			this.onPingStatus(status);
		});
		qoeViewModel.loadQoeStatus();
	}

	/**
	 * True only when qosEnable is 1, qosType is 1 and the address is in gameModeMacList. A value
	 * of -1 leaves the flag false. A failure while reading the list is logged and yields false.
	 */
	public static boolean hasFhRule(String addressToCheck) {
		ASDevice device = AiHomeEngine.getInstance().currentDevice;

		boolean isPrioritySupportMesh = false;
		if(!(device.qosEnable == -1)) isPrioritySupportMesh = (device.qosEnable == 1) ? true:false;
		boolean isFirewallEnabled = false;
		if(!(device.qosType == -1)) isFirewallEnabled = (device.qosType == 1)? true:false;
		boolean allAreValid = false;
			try {
				JSONArray greenIpArray = device.gameModeMacList;
				for (int i = 0; i < greenIpArray.length(); i++) {
					String gip = greenIpArray.getString(i);
					if(gip.equals(addressToCheck)){
						allAreValid = true;
						break;
					}
				}

			} catch(Exception e)
		{
			e.printStackTrace();
		}
		boolean isValid = allAreValid;

		return isPrioritySupportMesh && isFirewallEnabled && isValid;
	}

	public static boolean isGameModeActive(String addressToCheck) {
		if (isMeshDevice()) {
			return hasFhRule(addressToCheck);
		} else {
			return hasLegacyRule(addressToCheck);
		}
	}

	/**
	 * On QoE devices the rule counts as on only in mode 3, the mode applyGameMode sets. On mesh
	 * devices the legacy rule is the fallback.
	 */
	private boolean isRuleOn(String addressToCheck) {
		boolean ruleIsOn = false;

		ASDevice device = engine.currentDevice;
		if(device.qoeSupported) {
			return device.qoeEnabled && device.qoeMode == 3;
		} else {
			if (isMeshDevice()) {
				boolean newRuleResult = hasFhRule(addressToCheck);
				//if new rule exists, then rule set is on.
				if(newRuleResult)
					return true;
				//otherwise the legacy rule decides
				return ruleIsOn = hasLegacyRule(addressToCheck);
			} else {
				return ruleIsOn = hasLegacyRule(addressToCheck);
			}
		}
	}

	private void cancelPing() {
		if (refreshFuture == null) return;
		refreshFuture.cancel(true);
	}


	private void schedulePing() {
		if (refreshFuture != null) refreshFuture.cancel(true);
		// Self-sustaining loop: each measurement runs off the UI thread, and onPingComplete calls
		// schedulePing again one second later. It stops only when cancelPing or onPause intervene.
		refreshFuture = CompletableFuture.runAsync(() -> pollPingData()).whenComplete((v, e) -> onPingComplete(v, e));
	}

	private void pollPingData() {
		GameModePingDataGetter.PingData pingData = pingDataGetter.measurePing();
		if (pingData != null) {
			statistics.addPingData(pingData);
		}
	}

	/**
	 * Runs on the worker thread that finished the measurement, so UI work is posted to the main
	 * thread. The sleep blocks only that worker.
	 */
	private void onPingComplete(Void v, Throwable e) {
		getActivity().runOnUiThread(() -> refreshUi());
		try {
			Thread.sleep(1000);
		} catch (Exception ex) {

		}
		schedulePing();
	}

	private void refreshUi() {
		refreshStats();
	}

	private void setButtonEnabled(boolean enabled){
		actionButton.setEnabled(enabled);
		if (enabled) {
			actionButton.getBackground().setColorFilter(null);
		} else {
			actionButton.getBackground().setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
		}
	}

	/**
	 * Also hides the progress bar. The label names the next action, so "off" is shown while
	 * enabled.
	 */
	private void setButtonText(boolean enabled) {
		progressBar.setVisibility(View.INVISIBLE);
		if(enabled) {
			actionButton.setText(R.string.game_mode_off);
		}else {
			actionButton.setText(R.string.game_mode_on);
		}
	}

	private void onEulaResult(int result) {
		if(result == AiProtectionEULADialog.resultAgreed){
			showWarningDialog();
		}
	}

	/**
	 * The state is re-read from the device with isRuleOn rather than taken from the parameter.
	 */
	private void onDeviceStatus(Boolean connected) {
		enabled = isRuleOn(getClientMac());

		if(enabled) {
			schedulePing();
			setViewState(2);
		}

		hideProgress();
		setButtonText(enabled);
		setButtonEnabled(true);
	}

	private void onPingStatus(Boolean connected) {
		hideProgress();
		toggleGameMode(connected);
	}

	/**
	 * enabled changes only on success. Turning on starts the animation with the button still
	 * disabled, and onAnimationFinished re-enables it.
	 */
	private void toggleGameMode(boolean isSuccess) {
		if (isSuccess) {
			enabled = !enabled;
			if (enabled) {
				setViewState(1);
				hideProgress();
				actionButton.setText(R.string.str_game_setting_turning_on);
				schedulePing();
			} else {
				cancelPing();
				setViewState(0);
				setButtonEnabled(true);
				setButtonText(enabled);
			}
		} else {
			setButtonEnabled(true);
			setButtonText(enabled);
		}
	}

	/**
	 * A gameModeLevel above 0 selects the game mode list path. A level of 2 or more counts as
	 * advanced.
	 */
	public static boolean isMeshDevice() {
		ASDevice device = AiHomeEngine.getInstance().currentDevice;
		return device.gameModeLevel > 0;
	}
	public static boolean isAdvancedSupported() {
		ASDevice device = AiHomeEngine.getInstance().currentDevice;
		return device.gameModeLevel >= 2;
	}

	/**
	 * A rule matches only with the exact MAC, an empty port, protocol "any", an empty "transfered"
	 * value and priority "0". qosEnable must be 1 and qosType 0. Failures are logged and yield
	 * false.
	 */
	public static boolean hasLegacyRule(String addressToCheck) {
		ASDevice device = AiHomeEngine.getInstance().currentDevice;

		boolean isSupportedMesh = false;
		if(!(device.qosEnable == -1)) isSupportedMesh = (device.qosEnable == 1) ? true:false;
		boolean isFirewallEnabled = false;
		if(!(device.qosType == -1)) isFirewallEnabled = (device.qosType == 0) ? true:false;
		boolean allAreValid = false;
		try {
			JSONArray ruleArray = device.qosRuleList;
			for (int i = 0; i < ruleArray.length(); i++) {
				JSONObject record = ruleArray.getJSONObject(i);

				String macString = "";
				if(record.has("mac"))
					macString = record.getString("mac");
				String portString ="";
				if(record.has("port"))
					portString = record.getString("port") ;
				String protocolString = "";
				if(record.has("protocol"))
					protocolString = record.getString("protocol") ;
				String transformedString = "";
				if(record.has("transfered"))
					transformedString = record.getString("transfered");
				String priorityString = "";
				if(record.has("priority"))
					priorityString = record.getString("priority");
				if(macString.equals(addressToCheck) && portString.equals("") && protocolString.equals("any") && transformedString.equals("") && priorityString.equals("0")) {
					allAreValid = true;
					break;
				}
			}

		} catch(Exception e)
		{
			e.printStackTrace();
		}
		boolean isValid = allAreValid;
		return isSupportedMesh && isFirewallEnabled && isValid;
	}


	/**
	 * Falls back to the secondary IP when the Wi-Fi IP is empty. Callers treat an empty result as
	 * "no MAC".
	 */
	private String getClientMac(){
		String ip = NetUtil.getWifiIp(getContext());
		Log.d("AiHome", "GameModeFragment NetUtil.getIpAddress() :" + ip);

		if(ip.isEmpty()) {
			ip = NetUtil.getSecondaryIp(getContext());
			Log.d("AiHome", "GameModeFragment NetUtil.getIp :" + ip);
		}
		String mac = NetUtil.getClientName(ip);
		return mac;
	}
	/**
	 * Matches client.note against the Wi-Fi IP and takes client.ip as the name, with angle
	 * brackets stripped. The result is empty when nothing matches.
	 */
	private String getServiceName() {
		String name = "";
		String ip = NetUtil.getWifiIp(getContext());
		for (ASClient client: engine.currentDevice.clientList) {
			if (client.ip.equals(ip)) {
				name = client.deviceName;
				break;
			}
		}

		name = name.replace("<", "");
		name = name.replace(">", "");

		return name;
	}

	/**
	 * With QoS off, the rule is applied without a prompt. qosType 2 with any online client warns
	 * first. Otherwise the mesh/type 0 and non-mesh/type 1 combinations each get their own
	 * warning.
	 */
	private void showWarningDialog() {
		ASDevice device = engine.currentDevice;
		if(device.qosEnable == 0){
			applyGameMode();
			return;
		}

		String warningClient="";
		if(device.qosType == 2){
			for (ASClient client : device.clientList) {
				if (client.hasInternet) {
					warningClient = getString(R.string.str_along_with_online_clients);
					break;
				}
			}
		}

		if (warningClient.equals("")) {
			if (isMeshDevice()) {
				if (engine.currentDevice.qosType == 0) {
					warningClient = getString(R.string.str_enable_firewall);
				}
			} else {
				if (engine.currentDevice.qosType == 1) {
					warningClient = getString(R.string.str_enable_syslog);
				}
			}
		}
		if (warningClient.equals("")){
			applyGameMode();
			return;
		}

		AlertDialog.Builder adb = new AlertDialog.Builder(this.getActivity());
		adb.setTitle(R.string.error_title);
		// The "%1$@" and "%2$@" placeholders are replaced by hand, not through String.format.
		String content = getString(R.string.str_limitation_warning).replace("%1$@", getString(R.string.str_ip_mac)).replace("%2$@", warningClient);
		content += "\n" + getResources().getString(R.string.ok_contant);
		adb.setMessage(content);
		adb.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				applyGameMode();
				dialog.dismiss();
			}
		});
		adb.setNegativeButton(android.R.string.no, null);
		adb.show();
	}

	/**
	 * The limit of 32 counts every entry in qosRuleList, not only this client's. It is checked
	 * only on the non-mesh path.
	 */
	private boolean canAddRule(){
		ASDevice device = engine.currentDevice;
		int count = device.qosRuleList.length();
		if(count >= 32)
		{
			AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
			String content = getString(R.string.str_range_error_ip_mac).replace("%1$@", getString(R.string.str_ip_mac)).replace("%2$@", String.valueOf(32));
			content += "\n" + getString(R.string.str_retry_later);
			adb.setMessage(content);
			adb.setPositiveButton(R.string.yes, null);
			adb.show();
			return false;
		}
		return true;
	}

	/**
	 * The SSID comes from the first wireless config only when wirelessInfoAvailable. device.ssid
	 * is used only when the list is null or empty.
	 */
	private void showNoMacDialog(){
		hideProgress();

		List<ASRouterWireless> cfgs = engine.currentDevice.wirelessList;

		String ssid = "";
		if(cfgs != null && cfgs.size()>0) {
			ASRouterWireless cfg = cfgs.get(0);
			if(cfg != null) {
				if(!engine.currentDevice.wirelessList.isEmpty()){
					ssid = cfg.ssid;
				}
			}
		}
		else{
			ssid = engine.currentDevice.ssid;
		}

		AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
		adb.setMessage( getResources().getString(R.string.str_disConnect_err) + "\n" + getResources().getString(R.string.qis_wifi_ssid) + ":" + ssid);
		adb.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
				setButtonEnabled(true);
			}
		});
		adb.show();
	}

	/**
	 * The button is disabled here and re-enabled by the commit answers in engineCallback or by the
	 * view model observers.
	 */
	private void applyGameMode() {
		showProgressDialog();
		ASDevice device = engine.currentDevice;
		boolean isQoeSupported = device.qoeSupported;
		if (isQoeSupported)
		{
			if (enabled)
			{
				// Turning off keeps the device's current qoeMode and only clears the enable flag.
				qoeViewModel.setQoeSetting(false, device.qoeMode);
			} else
			{
				qoeViewModel.setQoeSetting(true, 3);
			}
		}
		else
		{
			if (isMeshDevice())
			{
				sendQosCommand();
			} else
			{
				// Refreshes the rule list before sending the add or delete request.
				engine.currentDevice.refreshQosRuleList();
				sendGameModeRequest();
			}
		}
		setButtonEnabled(false);
	}

	/**
	 * QoE devices skip both consent and warnings. Mesh devices ask for consent only when turning
	 * the mode on.
	 */
	public void onActionClick() {
		if(engine.currentDevice.qoeSupported) {
			applyGameMode();
			return;
		}
		if (isMeshDevice()) {
			if(EulaUtil.isPpConsentNeeded(engine.currentDevice) && enabled == false){
				EulaUtil.showAiProtectionEulaDialog(this.getActivity(), result -> onEulaResult(result));
			} else {
				showWarningDialog();
			}
		}
		else {
			if(canAddRule())
				showWarningDialog();
		}
	}


	private void setStatsVisible(int visibility){
		rootView.findViewById(R.id.label_qoe_avg_latency).setVisibility(visibility);
		rootView.findViewById(R.id.label_qoe_jitter).setVisibility(visibility);
		rootView.findViewById(R.id.label_qoe_packet_loss).setVisibility(visibility);

		// Cleared values show "--" so stale numbers never appear while hidden.
		if (visibility == View.GONE || visibility == View.INVISIBLE) {
			((TextView) rootView.findViewById(R.id.qoe_jitter_value)).setText("--");
			((TextView) rootView.findViewById(R.id.qoe_packet_loss_value)).setText("--");
			((TextView) rootView.findViewById(R.id.qoe_avg_latency_value)).setText("--" );
			((TextView) rootView.findViewById(R.id.qoe_summary_value)).setText("--");
		}
	}


	/**
	 * The latency field shows minimum(), the loss field stdDeviation() and the jitter field
	 * average(). The loss uses one decimal and the jitter none.
	 */
	public void refreshStats() {
		if (!enabled) return;

		setStatsVisible(View.VISIBLE);
		float latency = statistics.minimum();
		// 99999 means no sample has been recorded yet
		if (latency != 99999.0f) {
			latencyText.setText(String.format("%.1f", latency));
		} else {
			latencyText.setText("0.0");
		}

		double packetLoss = statistics.stdDeviation();

		lossText.setText(String.format("%.1f", packetLoss));

		float jitter = statistics.average();
		jitterText.setText(String.format("%.0f", jitter));

		summaryText.setText(statistics.getStatusResId(latency, packetLoss, jitter));
	}

	public static GameModeFragment newInstance() {
		return new GameModeFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_game_mode, container, false);

		engine = AiHomeEngine.getInstance();

		ringView = rootView.findViewById(R.id.ring_view);
		gameIcon = rootView.findViewById(R.id.game_icon);
		ringLayout = rootView.findViewById(R.id.ring_with_button);
		infoView = rootView.findViewById(R.id.info);

		latencyText = rootView.findViewById(R.id.qoe_avg_latency_value);
		lossText = rootView.findViewById(R.id.qoe_packet_loss_value);
		jitterText = rootView.findViewById(R.id.qoe_jitter_value);
		summaryText = rootView.findViewById(R.id.qoe_summary_value);
		actionButton = rootView.findViewById(R.id.game_mode_action_btn);
		timerText = rootView.findViewById(R.id.time_ticker);
		progressBar = rootView.findViewById(R.id.progress_bar);

		actionButton.setOnClickListener(view -> onActionClick());

		animation = new GameModeAnimation(getContext(), gameIcon);
		animation.setCallback(this);

		statistics = new GameModeStatistics(getContext());
		pingDataGetter = new GameModePingDataGetter(getContext());
		// Stays disabled until the first status answer arrives.
		setButtonEnabled(false);

		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		ringView.recycleBitmaps();
	}

	/**
	 * Stops the frame loop, the timer chain and the ping loop. All three are restarted by onResume
	 * or by status answers.
	 */
	@Override
	public void onPause() {
		super.onPause();
		engine.removeCallback(engineCallback);
		updateHandler.removeCallbacksAndMessages(null);
		cancelPing();
	}

	/**
	 * The handler is recreated on every resume because onPause clears it. The callback is added
	 * before the refresh requests so that their answers reach updateUI.
	 */
	@Override
	public void onResume() {
		super.onResume();
		updateHandler = new UpdateHandler();
		updateHandler.post(refreshRunnable);
		engine.addCallback(engineCallback);
		engine.currentDevice.requestStatusUpdate();

		if(engine.currentDevice.qoeSupported){
			subscribeViewModel();
		} else {
			if (isMeshDevice()) {
				resumeCommit = engine.currentDevice.refreshGameModeList();
			} else {
				resumeCommit = engine.currentDevice.refreshQosRuleList();
			}
		}

		showProgressDialog();
	}

	/**
	 * 0 shows the off layout, 1 plays the turning-on animation, and 2 shows the on layout and
	 * starts the timer from the stored start time.
	 */
	private void setViewState(int state) {
		if (state == 0) {
			ringView.setVisibility(View.VISIBLE);
			ringLayout.setVisibility(View.VISIBLE);
			infoView.setVisibility(View.GONE);
			gameIcon.setVisibility(View.GONE);
			setStatsVisible(View.GONE);
		} else if (state == 1) {
			animating = true;
			ringView.setVisibility(View.INVISIBLE);
			ringLayout.setVisibility(View.INVISIBLE);
			gameIcon.setVisibility(View.VISIBLE);
		} else if (state == 2) {
			ringView.setVisibility(View.VISIBLE);
			ringLayout.setVisibility(View.GONE);
			gameIcon.setVisibility(View.GONE);
			infoView.setVisibility(View.VISIBLE);
			startTime = loadStartTime();

			Message message = updateHandler.obtainMessage();
			message.what = 1;
			updateHandler.sendMessage(message);
		}
	}

	/**
	 * A stored 0 means no start time; the current time is used and saved.
	 */
	private Long loadStartTime() {
		SharedPreferences settings = getActivity().getSharedPreferences("settings", Context.MODE_PRIVATE);

		String x = engine.currentDevice.deviceId;
		Long storedStart = settings.getLong("GAME_MODE_TIME_" + x, 0);
		if (storedStart == 0) {
			storedStart = System.currentTimeMillis() / 1000;
			saveStartTime();
		}

		return storedStart;
	}

	/**
	 * Resets the start time to now, so the timer counts from when game mode was turned on.
	 */
	@Override
	public void onAnimationHalfway() {
		Animation fadeIn = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in);
		infoView.startAnimation(fadeIn);
		infoView.setVisibility(View.VISIBLE);

		saveStartTime();

		Message message = updateHandler.obtainMessage();
		message.what = 1;
		updateHandler.sendMessage(message);
	}

	/**
	 * Clearing animating returns refreshRunnable to ring refresh.
	 */
	@Override
	public void onAnimationFinished() {
		Animation gameIconFadeOut = new AlphaAnimation(1.0f, 0.0f);
		gameIconFadeOut.setInterpolator(new AccelerateInterpolator());
		gameIconFadeOut.setDuration(500);
		gameIcon.startAnimation(gameIconFadeOut);
		gameIcon.setVisibility(View.GONE);

		Animation ringViewIn = new AlphaAnimation(0.0f, 1.0f);
		ringViewIn.setInterpolator(new DecelerateInterpolator());
		ringViewIn.setDuration(500);

		ringView.startAnimation(ringViewIn);
		ringView.setVisibility(View.VISIBLE);
		animating = false;
		setButtonEnabled(true);
		setButtonText(enabled);
	}
}
