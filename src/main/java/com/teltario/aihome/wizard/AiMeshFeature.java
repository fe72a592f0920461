/*
 * Runs the mesh optimization flow through a lazily created singleton. start2 or startOptimization
 * decides, from engine and device state, whether to reconnect nodes first, run detection, ask the
 * router to reconnect nodes, or open the optimization status sheet. Steps that take time are
 * engine commits held in reconnectCommit and optDetectCommit, each paired with a progress dialog
 * in dialogs. The engine callback, active after registerCallback, closes that dialog when a commit
 * reaches state 2 and moves the flow on. Static helpers format backhaul port text and poll the
 * optimization stage into OptViewModel; unregisterCallback uses the engine reference that stop
 * sets to null, so it has to run before stop.
 */
package com.teltario.aihome.wizard;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;

import com.teltario.aihome.OptViewModel;
import com.teltario.aihome.R;
import com.teltario.aihome.device.OptTestData;
import com.teltario.aihome.dialog.CommonProgressDialog2;
import com.teltario.aihome.dialog.NodeReconnectDialog;
import com.teltario.aihome.dialogBottomSheet.OptimizationStatusDialog;
import com.teltario.aihome.util.DialogManager;
import com.teltario.engine.ASBackhaulPortItem;
import com.teltario.engine.ASCommit;
import com.teltario.engine.ASDevice;
import com.teltario.engine.AiHomeEngine;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AiMeshFeature {

	/**
	 * Cleared by stop, so the next getInstance builds a fresh object.
	 */
	private static AiMeshFeature instance = null;

	private AiHomeEngine engine;

	private HashSet pending;

	/**
	 * Commits in flight, null when none; updateUI acts on each once it reaches state 2.
	 */
	private ASCommit reconnectCommit;
	private ASCommit optDetectCommit;

	/**
	 * Progress dialogs keyed "RE_RECONNECT" and "OPT_DETECT", put in when a step starts and
	 * removed by updateUI when its commit finishes.
	 */
	private LinkedHashMap dialogs;

	/**
	 * Last context given to start2 or startOptimization; updateUI uses it to continue the flow, so
	 * it must be a FragmentActivity that is still alive.
	 */
	private Context context;

	private AiHomeEngine.Callback engineCallback = new AiHomeEngine.Callback() {

		@Override
		public boolean updateUI(long timestamp) {

			// state 2: commit finished, state 3: result handled
			if (reconnectCommit != null && reconnectCommit.state == 2) {

				// Marking the commit as handled before acting keeps a later updateUI call from
				// closing the dialog or continuing the flow a second time.
				reconnectCommit.state = 3;

				CommonProgressDialog2 progressDialog = (CommonProgressDialog2) dialogs.get("RE_RECONNECT");
				if (progressDialog != null) {
					progressDialog.dismiss();
					dialogs.remove("RE_RECONNECT");
				}

				reconnectCommit = null;
			}

			if (optDetectCommit != null && optDetectCommit.state == 2) {

				optDetectCommit.state = 3;

				CommonProgressDialog2 progressDialog = (CommonProgressDialog2) dialogs.get("OPT_DETECT");
				if (progressDialog != null) {
					progressDialog.dismiss();
					dialogs.remove("OPT_DETECT");
				}

				// After detection, result type 2 opens the status sheet; any other type starts a
				// reconnect, whose completion the first block handles on a later update.
				if (AiHomeEngine.getInstance().currentDevice.optResultType != 2) {
					startReconnect(context);
				}else {
					showOptimizationStatus(context);
				}

				optDetectCommit = null;
			}

			return true;
		}
	};

	private AiMeshFeature() {
		engine = AiHomeEngine.getInstance();
		pending = new HashSet();
		dialogs = new LinkedHashMap();
	}

	/**
	 * Builds a speed or status text, then wraps it into a template by replacing "%@". A port named
	 * "3" skips status and speed. Status 1 maps speed codes to rates, status 2 maps them to
	 * backhaul texts, and statuses 3 and 4 return early in the qcs template. For example, status
	 * 1, speed 3 and id 1 put "1G" into port_description_wan.
	 */
	public static String getPortDescription(Context context, boolean shortFormat, ASBackhaulPortItem port, String basePort) {

		StringBuilder stringBuilder = new StringBuilder();

		if (port.getName().equals("3")) {
			if (shortFormat) {
				stringBuilder.append(context.getString(R.string.backhaul_g1_status_qcs)).
						append("(").
						append(context.getString(R.string.backhaul_port_wan)).
						append(")");
			} else {
				stringBuilder.append(context.getString(R.string.backhaul_g1_status_qcs));
			}
		}else {
			switch (port.getStatus()) {
				case 1:

					switch (port.getSpeed()) {
						case 1:
							stringBuilder.append("10M");
							break;
						case 2:
							stringBuilder.append("100M");
							break;
						case 3:
							stringBuilder.append("1G");
							break;
						case 4:
							stringBuilder.append("2.5G");
							break;
						case 5:
							stringBuilder.append("5G");
							break;
						case 6:
							stringBuilder.append("10G base-T");
							break;
						case 7:
							stringBuilder.append("10G SFP+");
							break;
					}

					break;
				case 2:

					switch (port.getSpeed()) {
						case 1:
							stringBuilder.append(context.getString(R.string.above_g1_backhaul_application_description));
							break;
						case 2:
							if (port.getType() > 0) {

								stringBuilder.append(context.getString(R.string.above_g1_wireless_backhaul_status));

							}else {

								String output = context.getString(R.string.above_g1_lan_backhaul_status);

								// basePort is read as an int bit field, where bit value 4 picks
								// the rjem text, for example "5" gives 5 & 4 = 4; an empty or
								// unparsable value keeps the LAN backhaul text and is only logged.
								if (!basePort.isEmpty()) {

									try {

										int priority = Integer.parseInt(basePort);

										if ((priority & 4) != 0) {
											output = context.getString(R.string.above_g1_rjem_status);
										}else {
											output = context.getString(R.string.above_g1_lan_backhaul_status);
										}

									}catch(Exception e) {
										Log.d("AiHome", "AiMeshFeature - getConnectionPriorityItemString exception");
									}
								}

								stringBuilder.append(output);
							}
							break;
						case 3:
							stringBuilder.append(context.getString(R.string.above_g1_sync_status));
							break;
					}

					break;
				case 3: {
					stringBuilder.append(context.getString(R.string.port_enabling_status));

					String statusOutput = (!shortFormat ? context.getString(R.string.port_description_qcs) : context.getString(R.string.port_description_qcs_short)).replace("%@", stringBuilder.toString());

					stringBuilder.delete(0, stringBuilder.length());
					stringBuilder.append(statusOutput);
					return stringBuilder.toString();
				}
				case 4: {
					stringBuilder.append(context.getString(R.string.port_disable_status));

					String statusOutput = (!shortFormat ? context.getString(R.string.port_description_qcs) : context.getString(R.string.port_description_qcs_short)).replace("%@", stringBuilder.toString());

					stringBuilder.delete(0, stringBuilder.length());
					stringBuilder.append(statusOutput);
					return stringBuilder.toString();
				}
			}

			// Statuses other than 1 to 4, and speeds with no case, leave the builder empty, so the
			// template gets an empty insert.
			String output = "";

			if (port.getId() == 1) {
				if (!shortFormat) {
					output = context.getString(R.string.port_description_wan);
				}else {
					output = context.getString(R.string.port_description_wan_short);
				}

				output = output.replace("%@", stringBuilder.toString());

				stringBuilder.delete(0, stringBuilder.length());
				stringBuilder.append(output);

			}else if (port.getId() == 2) {
				if (!shortFormat) {
					output = context.getString(R.string.port_description_wan);
				}else {
					output = context.getString(R.string.port_description_wan_short);
				}

				// The "WAN" replace runs after the insert, so it changes both the template and the
				// inserted text; type 2 turns "WAN" into "LAN 2", while type 0 gives plain "LAN".
				if (port.getType() >= 1) {

					String portDescription = "LAN " + port.getType();

					output = output.replace("%@", stringBuilder.toString()).replace("WAN", portDescription);
				}else {
					output = output.replace("%@", stringBuilder.toString()).replace("WAN", "LAN");
				}

				stringBuilder.delete(0, stringBuilder.length());
				stringBuilder.append(output);

			}else {
				if (!shortFormat) {
					output = context.getString(R.string.port_description_qcs);
				}else {
					output = context.getString(R.string.port_description_qcs_short);
				}

				output = output.replace("%@", stringBuilder.toString());

				stringBuilder.delete(0, stringBuilder.length());
				stringBuilder.append(output);
			}
		}

		return stringBuilder.toString();
	}

	/**
	 * The second null check inside the lock keeps two threads that both saw null from building two
	 * instances.
	 */
	public static AiMeshFeature getInstance() {
		if (instance == null) {
			synchronized (AiMeshFeature.class) {
				if (instance == null) {
					instance = new AiMeshFeature();
				}
			}
		}

		return instance;
	}

	// Stages 0 and 10 mean that no optimization is running.
	public static boolean isOptRunning(int stage) {
		return (stage != 0 && stage != 10) ? true : false;
	}

	/** After the optimization sheet closes, the page's optimization flag follows the router's stage again. */
	public static void onOptimizationDismissed(android.app.Activity activity) {
		// Activities that are not ViewModelStoreOwner are ignored, and their flag is not
		// refreshed.
		if (activity instanceof ViewModelStoreOwner) {
			loadOptStatus((ViewModelStoreOwner) activity);
		}
	}

	/**
	 * On a new thread, sets the flag true at once if the cached stage is running. Otherwise it
	 * waits 2 seconds and queries once. While the stage runs it polls every second, then sets the
	 * flag false. A failed query keeps isRun unchanged, so polling goes on.
	 */
	public static void loadOptStatus(ViewModelStoreOwner owner) {
		Log.d("CCC", "getOptStatus");

		new Thread(new Runnable() {
			@Override
			public void run() {
				OptViewModel optModel = (OptViewModel) new ViewModelProvider(owner).get(OptViewModel.class);

				boolean isRun = false;
				isRun = AiMeshFeature.isOptRunning(AiHomeEngine.getInstance().currentDevice.optStage);

				if (isRun) {
					optModel.setFlag(true);
				} else {
					try {
						TimeUnit.SECONDS.sleep(2);
					} catch (Exception e) {
						Log.d("AiHome", "getOpt - TimeUnit.SECONDS.sleep exception", e);
					}
					ASCommit getOptCommitInfo = new ASCommit();
					if (AiHomeEngine.getInstance().currentDevice.queryOptStatus(getOptCommitInfo)) {
						isRun = AiMeshFeature.isOptRunning(AiHomeEngine.getInstance().currentDevice.optStage);
					}
					if (isRun) {
						optModel.setFlag(true);
					}
				}

				// Poll until the optimization stage reports finished.
				while (isRun) {
					ASCommit getOptCommitInfo = new ASCommit();
					if (AiHomeEngine.getInstance().currentDevice.queryOptStatus(getOptCommitInfo)) {
						Log.d("CCC", "getOptStatus, stage:" + AiHomeEngine.getInstance().currentDevice.optStage);

						isRun = AiMeshFeature.isOptRunning(AiHomeEngine.getInstance().currentDevice.optStage);
					}
					try {
						TimeUnit.SECONDS.sleep(1);
					} catch (Exception e) {
						Log.d("AiHome", "getOpt - TimeUnit.SECONDS.sleep exception", e);
					}
				}
				// Also reached when no run was seen, which leaves the flag false.
				optModel.setFlag(false);
			}
		}).start();
	}

	/**
	 * Removing any earlier sheet with the same tag in the same transaction keeps only one sheet
	 * shown; the context must be a FragmentActivity or the cast throws.
	 */
	private void showOptimizationStatus(Context context) {
		FragmentActivity activity = (FragmentActivity) context;

		FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
		Fragment preFragment = activity.getSupportFragmentManager().findFragmentByTag(OptimizationStatusDialog.class.getSimpleName());

		if (preFragment != null) {
			transaction.remove(preFragment);
		}

		transaction.addToBackStack(null);

		OptimizationStatusDialog optimizationStatusDialog = OptimizationStatusDialog.newInstance();
		optimizationStatusDialog.show(transaction, OptimizationStatusDialog.class.getSimpleName());
	}

	/**
	 * Returns true at once when test data is loaded; otherwise true only if some node in nodeList
	 * is online. An empty list, or no online node, shows an error dialog and returns false.
	 */
	public boolean preCheckForOptimization(Context context) {

		Log.d("AiHome", "AiMeshFeature - preCheckForOptimization");

		if (OptTestData.loaded) {
			return true;
		}

		ASDevice device = null;

		boolean okToExecute = false;

		if (!engine.currentDevice.nodeList.isEmpty()) {

			Iterator<ASDevice> iterator = engine.currentDevice.nodeList.iterator();
			while (iterator.hasNext()) {
				device = iterator.next();
				if (device.isOnline) {
					okToExecute = true;
					break;
				}
			}
		}

		Log.d("AiHome", "okToExecute " + okToExecute);

		if (!okToExecute) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(R.string.error_title);
			builder.setMessage(R.string.ai_mesh_message_sync_status_all_10);
			builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.show();
		}

		return okToExecute;
	}

	public void registerCallback() {
		engine.addCallback(engineCallback);
	}

	/**
	 * Replaces any earlier reconnect dialog with the same tag; when the dialog reports onDone,
	 * optimization starts with the same context.
	 */
	public void startNodeReconnect(Context context) {
		FragmentActivity activity = (FragmentActivity) context;

		FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
		Fragment preFragment = activity.getSupportFragmentManager().findFragmentByTag("node_reconnect_fragment_tag");

		if (preFragment != null) {
			transaction.remove(preFragment);
		}

		transaction.addToBackStack(null);

		NodeReconnectDialog nodeReconnectDialog = NodeReconnectDialog.newInstance(1);
		nodeReconnectDialog.setCallback(new NodeReconnectDialog.Callback() {
			@Override
			public void onDone() {
				startOptimization(context);
			}
		});
		nodeReconnectDialog.show(transaction, "node_reconnect_fragment_tag");
	}

	/**
	 * Test data or result type 2 opens the sheet directly, and type 1 reconnects. Any other type
	 * shows a progress dialog and starts detection, which moves forward only if the engine
	 * callback is registered.
	 */
	public void startOptimization(Context context) {
		this.context = context;

		if (OptTestData.loaded) {
			showOptimizationStatus(context);
		}else if(AiHomeEngine.getInstance().currentDevice.optResultType == 1) {
			startReconnect(context);
		}else if (engine.currentDevice.optResultType == 2) {
			showOptimizationStatus(context);
		}else {
			dialogs.put("OPT_DETECT", DialogManager.showProgressDialog((FragmentActivity) this.context, context.getString(R.string.red_testing_result)));

			optDetectCommit = AiHomeEngine.getInstance().currentDevice.startOptDetect();
		}
	}

	/**
	 * If the engine is not completed, the node reconnect dialog runs first and its onDone calls
	 * startOptimization; otherwise optimization starts at once.
	 */
	public void start2(Context context) {
		this.context = context;

		if (!engine.isCompleted) {
			startNodeReconnect(context);
		}else {
			startOptimization(context);
		}
	}

	public void startReconnect(Context context) {
		FragmentActivity activity = (FragmentActivity) context;

		try {

			JSONObject jsonObject = new JSONObject();
			// An empty "device_list" is sent; the commit is stored before the dialog is shown, and
			// a JSONException from building the request shows a toast and no dialog.
			jsonObject.put("device_list", new JSONArray());

			reconnectCommit = engine.currentDevice.reconnectNodes(jsonObject);

			String stringPart1 = context.getString(R.string.reconnect_notice_prefix);
			String stringPart2 = context.getString(R.string.reconnect_notice_please);
			String stringPart3 = context.getString(R.string.reconnect_notice_prompt);

			dialogs.put("RE_RECONNECT", DialogManager.showProgressDialog(activity, stringPart1 + " " + stringPart2 + " " + stringPart3));

		}catch(JSONException e) {
			Log.d("AiHome", "AiMeshFeature - startReconnect - exception", e);

			Toast.makeText(context, R.string.ai_mesh_rebooting_failed, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Drops the engine and the singleton, so later getInstance calls build a new instance with a
	 * new engine reference.
	 */
	public void stop() {
		Log.d("k99", "AiMeshFeature Stop");

		engine = null;

		pending.clear();
		pending = null;

		instance = null;
	}

	public void unregisterCallback() {
		engine.removeCallback(engineCallback);
	}

	public interface AiMeshFeatureCallback {

	}
}
