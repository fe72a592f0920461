/*
 * Runs a multi-screen router setup wizard inside one activity. A list of screen tags acts as its
 * back stack: each Next or Back press reads the last tag to decide which fresh fragment goes into
 * the single container. Forward moves branch on state held in the shared engine: the read-setting
 * state, the manual-setup flag, the chosen or detected WAN type and the static-IP wish. Backward
 * moves pop the list and rebuild the screen now on top. Two dialogs can also move the wizard: the
 * PPPoE-or-DHCP question pushes a screen itself, and the IP-conflict dialog starts a fix in the
 * engine, waits behind a timed progress dialog, trims the list and calls Next again. The wizard
 * ends with RESULT_OK when Next is pressed on the applying screen.
 */
package com.valvibex.aiwizardlibrary;

import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ant.liao.GifView;

import java.util.ArrayList;

public class AiWizardMainActivity extends AppCompatActivity {
	/**
	 * Engine obtained from getInstance in onCreate. clickNextButton reads it to pick branches, and
	 * the PPPoE-or-DHCP dialog writes the chosen WAN type into it.
	 */
	AiWizardEngine dataEngine = null;
	/**
	 * Tags of visited screens, oldest first. The last entry names the fragment in the container,
	 * so every add or remove here must be paired with a matching replace transaction.
	 * clickNextButton reads the last entry with no size check, so the list needs at least one tag.
	 */
	ArrayList<String> fragmentNames = new ArrayList<String>();
	/**
	 * Holds the timed progress dialog so a later show or hideProgressDialog can dismiss it. Only
	 * the four-argument showProgressDialog stores a dialog here.
	 */
	AlertDialog progressDialog = null;
	/**
	 * Dismissed and cleared at the start of each showDemoDialog variant.
	 */
	AlertDialog demoDialog = null;
	/**
	 * Stays null if the layout has no toolbar view. onCreate and setToolbarVisibility both check
	 * for that before using it.
	 */
	Toolbar mToolbar = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aiwizard_activity_main);

		// Data Engine
		dataEngine = AiWizardEngine.getInstance();
		// The engine comes from getInstance, so its state can carry over from an earlier wizard
		// run. Resetting it here means the branch checks in clickNextButton start from the
		// engine's reset values.
		dataEngine.qisResetAllData();

		// Toolbar
		mToolbar = findViewById(R.id.aiwizard_toolbar);
		// The title is blanked and the up arrow enabled. Pressing that arrow arrives in
		// onOptionsItemSelected as android.R.id.home and is routed to clickBackButton.
		if (mToolbar != null) {
			setSupportActionBar(mToolbar);
			getSupportActionBar().setTitle("");
			getSupportActionBar().setDisplayShowHomeEnabled(true);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}

		// Seeds the tag list with the first screen, matching the fragment committed just below.
		// Both clickNextButton and clickBackButton rely on this first entry: with one tag, Back
		// finishes the activity.
		fragmentNames.add("ASConnectToDeviceFragment");

		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		// The first screen is placed without the slide animations that the later transitions use.
		fragmentTransaction.replace(R.id.container, ASConnectToDeviceFragment.newInstance(0),
				"ASConnectToDeviceFragment");
		fragmentTransaction.commit();

		// The constant is fixed to true, so the keep-screen-on flag is added for as long as this
		// window is shown. Setting it to false takes the else branch and clears the flag.
		boolean appKeepScreenAwake = true;		// true: On, false: Off
		if (appKeepScreenAwake) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}

	@Override
	protected void onStart() {
		Log.i("AiWizard", "AiWizardMainActivity onStart");
		super.onStart();
	}

	@Override
	protected void onResume() {
		Log.i("AiWizard", "AiWizardMainActivity onResume");
		super.onResume();
	}

	@Override
	protected void onPause() {
		Log.i("AiWizard", "AiWizardMainActivity onPause");
		super.onPause();

		// When paused without finishing, the activity tries to come back to the front. On API 21
		// and up it starts itself with REORDER_TO_FRONT, which brings the existing instance
		// forward instead of stacking a new one. On API 14 to 20 it sends a broadcast with a
		// custom action after one second. Below API 14 nothing happens. Finishing pauses skip all
		// of this, so finish() from Close, Back or completion closes normally.
		if (isFinishing() == false) {
			if (Build.VERSION.SDK_INT >= 21) {
				Intent intent = new Intent(AiWizardMainActivity.this, AiWizardMainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
				Log.i("AiWizard", "AiWizardMainActivity FLAG_ACTIVITY_REORDER_TO_FRONT");
			} else if (Build.VERSION.SDK_INT >= 14) {
				// The Handler is created on the main thread during onPause, so the delayed
				// broadcast also runs on the main thread.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						Intent intent = new Intent();
						intent.setAction("com.teltario.dismisswifidialog");
						sendBroadcast(intent);
						Log.i("AiWizard", "AiWizardMainActivity com.teltario.dismisswifidialog");
					}
				}, 1000);
			}
		}
	}

	@Override
	protected void onStop() {
		Log.i("AiWizard", "AiWizardMainActivity onStop");
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		Log.i("AiWizard", "AiWizardMainActivity onDestroy");
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.aiwizard_menu_main, menu);
		// Returning true makes the inflated menu visible.
		return  true;	// Show menu
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		int id = item.getItemId();
		// The up arrow behaves exactly like hardware Back. The close item finishes without calling
		// setResult, so the caller sees the default canceled result.
		if (id == android.R.id.home) {
			clickBackButton(null);
		} else if (id == R.id.action_close) {
			finish();
		} else {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	@Override
	public void onBackPressed() {
		// Hardware Back steps back through the tag list instead of the default behaviour, so it
		// only closes the activity from the first screen.
		clickBackButton(null);
	}

	//================================================================================================================================================
	// Click button

	public void clickNextButton(View target) {
		// Advances one step. It reads the last tag, picks the next screen from that tag and engine
		// state, appends the new tag, then replaces the container with a new fragment sliding in
		// from the right. target is null when called from code, for example after the IP-conflict
		// wait. Some branches add nothing and leave the user where they are: the connecting screen
		// before state 2, the two dialog cases, and unknown WAN types.
		Log.i("AiWizard", "clickNextButton");
		// A tapped button gets a short pop: it is scaled to 1.2 and then animated back to normal
		// size over 100 ms.
		if (target != null) {
			target.setScaleX(1.2f);
			target.setScaleY(1.2f);
			target.animate().scaleX(1f).scaleY(1f).setDuration(100).start();
		}
		// No size check here, so an empty list throws IndexOutOfBoundsException. onCreate's seed
		// tag keeps at least one entry in normal use.
		int fragmentNameIndex = fragmentNames.size() - 1;
		String fragmentName = fragmentNames.get(fragmentNameIndex);
		// All tag and WAN-type comparisons ignore case, so a type of "dhcp" matches "DHCP".
		if (fragmentName.equalsIgnoreCase("ASConnectToDeviceFragment")) {
			fragmentNames.add("ASConnectingFragment");
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.setCustomAnimations(R.anim.aiwizard_slide_in_from_right, R.anim.aiwizard_slide_out_to_left);
			fragmentTransaction.replace(R.id.container, ASConnectingFragment.newInstance(0), "ASConnectingFragment");
			fragmentTransaction.commit();
		} else if (fragmentName.equalsIgnoreCase("ASConnectingFragment")) {
			// The connecting screen advances only when qisReadSettingState equals 2. Any other
			// value leaves both the list and the screen unchanged, so repeated taps do nothing
			// until the engine reaches that state.
			if (dataEngine.qisReadSettingState == 2) {
				fragmentNames.add("ASWelcomeFragment");
				FragmentManager fragmentManager = getSupportFragmentManager();
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				fragmentTransaction.setCustomAnimations(R.anim.aiwizard_slide_in_from_right, R.anim.aiwizard_slide_out_to_left);
				fragmentTransaction.replace(R.id.container, ASWelcomeFragment.newInstance(0), "ASWelcomeFragment");
				fragmentTransaction.commit();
			}
		} else if (fragmentName.equalsIgnoreCase("ASWelcomeFragment")) {
			// The manual-setup flag is checked first and sends the user to the WAN type picker,
			// whatever type the engine holds. Otherwise the branch follows qisUserChooseWanType.
			if (dataEngine.qisUserSetUpManually == true) {
				fragmentNames.add("ASWanTypeFragment");
				FragmentManager fragmentManager = getSupportFragmentManager();
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				fragmentTransaction.setCustomAnimations(R.anim.aiwizard_slide_in_from_right, R.anim.aiwizard_slide_out_to_left);
				fragmentTransaction.replace(R.id.container, ASWanTypeFragment.newInstance(0), "ASWanTypeFragment");
				fragmentTransaction.commit();
			} else if (dataEngine.qisUserChooseWanType.equalsIgnoreCase("DHCP")) {
				fragmentNames.add("ASDhcpSettingFragment");
				FragmentManager fragmentManager = getSupportFragmentManager();
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				fragmentTransaction.setCustomAnimations(R.anim.aiwizard_slide_in_from_right, R.anim.aiwizard_slide_out_to_left);
				fragmentTransaction.replace(R.id.container, ASDhcpSettingFragment.newInstance(0), "ASDhcpSettingFragment");
				fragmentTransaction.commit();
			} else if (dataEngine.qisUserChooseWanType.equalsIgnoreCase("PPPoE")) {
				fragmentNames.add("ASPppoeSettingFragment");
				FragmentManager fragmentManager = getSupportFragmentManager();
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				fragmentTransaction.setCustomAnimations(R.anim.aiwizard_slide_in_from_right, R.anim.aiwizard_slide_out_to_left);
				fragmentTransaction.replace(R.id.container, ASPppoeSettingFragment.newInstance(0), "ASPppoeSettingFragment");
				fragmentTransaction.commit();
			} else if (dataEngine.qisUserChooseWanType.equalsIgnoreCase("PPPoE + DHCP")) {
				// Nothing is pushed here. The dialog's two buttons replace the combined type with
				// a single one and push the matching screen, while cancelling leaves the user on
				// the welcome screen.
				String title = "PPPoE";
				String message = "Do you have username and password for your internet connection. These are provided by your ISP(Internet Service Provider).";
				showPppoeDhcpDialog(title, message);
			} else if (dataEngine.qisUserChooseWanType.equalsIgnoreCase("Static IP")) {
				fragmentNames.add("ASStaticIPSettingFragment");
				FragmentManager fragmentManager = getSupportFragmentManager();
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				fragmentTransaction.setCustomAnimations(R.anim.aiwizard_slide_in_from_right, R.anim.aiwizard_slide_out_to_left);
				fragmentTransaction.replace(R.id.container, ASStaticIPSettingFragment.newInstance(0), "ASStaticIPSettingFragment");
				fragmentTransaction.commit();
			} else if (dataEngine.qisUserChooseWanType.equalsIgnoreCase("PPTP")) {
				fragmentNames.add("ASPptpSettingFragment");
				FragmentManager fragmentManager = getSupportFragmentManager();
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				fragmentTransaction.setCustomAnimations(R.anim.aiwizard_slide_in_from_right, R.anim.aiwizard_slide_out_to_left);
				fragmentTransaction.replace(R.id.container, ASPptpSettingFragment.newInstance(0), "ASPptpSettingFragment");
				fragmentTransaction.commit();
			} else if (dataEngine.qisUserChooseWanType.equalsIgnoreCase("L2TP")) {
				fragmentNames.add("ASL2tpSettingFragment");
				FragmentManager fragmentManager = getSupportFragmentManager();
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				fragmentTransaction.setCustomAnimations(R.anim.aiwizard_slide_in_from_right, R.anim.aiwizard_slide_out_to_left);
				fragmentTransaction.replace(R.id.container, ASL2tpSettingFragment.newInstance(0), "ASL2tpSettingFragment");
				fragmentTransaction.commit();
			} else if (dataEngine.qisUserChooseWanType.equalsIgnoreCase("Cable Modem")) {
				fragmentNames.add("ASModemPowerOffFragment");
				FragmentManager fragmentManager = getSupportFragmentManager();
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				fragmentTransaction.setCustomAnimations(R.anim.aiwizard_slide_in_from_right, R.anim.aiwizard_slide_out_to_left);
				fragmentTransaction.replace(R.id.container, ASModemPowerOffFragment.newInstance(0), "ASModemPowerOffFragment");
				fragmentTransaction.commit();
			} else if (dataEngine.qisUserChooseWanType.equalsIgnoreCase("IP Conflict")) {
				// Also pushes nothing. The conflict dialog's confirm path later rewrites the list
				// and calls this method again.
				showIPConflictDialog();
			} else {
				// Fallback for any other WAN type: a toast built from the detection results, with
				// the list unchanged. If the detected type and status are equal ignoring case,
				// only the type is shown. Example: type "Ethernet No Plug" with the same status
				// gives that text, which is then replaced by the localized disconnected string,
				// followed by a newline and the longer disconnected message. For a type "A" with
				// status "B", the toast reads "A, B".
				String message = "";
				if (dataEngine.qisAutoDetectWanType.equalsIgnoreCase(dataEngine.qisAutoDetectWanStatus)) {
					message = dataEngine.qisAutoDetectWanType;
				} else {
					message = dataEngine.qisAutoDetectWanType + ", " + dataEngine.qisAutoDetectWanStatus;
				}
				// The replacements swap known engine phrases for localized strings. Text without
				// those phrases passes through unchanged.
				message = message.replace("IP Conflict", getString(R.string.aiwizard_qis_ip_conflict));
				message = message.replace("Ethernet No Plug", getString(R.string.aiwizard_qis_wan_disconnected));
				if (dataEngine.qisAutoDetectWanType.equalsIgnoreCase("Ethernet No Plug") == true) {
					message = message + "\n" + getString(R.string.aiwizard_qis_wan_disconnected_message);
				}
				Toast.makeText(this, message, Toast.LENGTH_LONG).show();
			}
		} else if (fragmentName.equalsIgnoreCase("ASWanTypeFragment")) {
			// The picker accepts six types. Any other value, including "IP Conflict" or "PPPoE +
			// DHCP", does nothing, so the user stays on the picker.
			if (dataEngine.qisUserChooseWanType.equalsIgnoreCase("DHCP")) {
				fragmentNames.add("ASDhcpSettingFragment");
				FragmentManager fragmentManager = getSupportFragmentManager();
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				fragmentTransaction.setCustomAnimations(R.anim.aiwizard_slide_in_from_right, R.anim.aiwizard_slide_out_to_left);
				fragmentTransaction.replace(R.id.container, ASDhcpSettingFragment.newInstance(0), "ASDhcpSettingFragment");
				fragmentTransaction.commit();
			} else if (dataEngine.qisUserChooseWanType.equalsIgnoreCase("PPPoE")) {
				fragmentNames.add("ASPppoeSettingFragment");
				FragmentManager fragmentManager = getSupportFragmentManager();
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				fragmentTransaction.setCustomAnimations(R.anim.aiwizard_slide_in_from_right, R.anim.aiwizard_slide_out_to_left);
				fragmentTransaction.replace(R.id.container, ASPppoeSettingFragment.newInstance(0), "ASPppoeSettingFragment");
				fragmentTransaction.commit();
			} else if (dataEngine.qisUserChooseWanType.equalsIgnoreCase("Static IP")) {
				fragmentNames.add("ASStaticIPSettingFragment");
				FragmentManager fragmentManager = getSupportFragmentManager();
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				fragmentTransaction.setCustomAnimations(R.anim.aiwizard_slide_in_from_right, R.anim.aiwizard_slide_out_to_left);
				fragmentTransaction.replace(R.id.container, ASStaticIPSettingFragment.newInstance(0), "ASStaticIPSettingFragment");
				fragmentTransaction.commit();
			} else if (dataEngine.qisUserChooseWanType.equalsIgnoreCase("PPTP")) {
				fragmentNames.add("ASPptpSettingFragment");
				FragmentManager fragmentManager = getSupportFragmentManager();
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				fragmentTransaction.setCustomAnimations(R.anim.aiwizard_slide_in_from_right, R.anim.aiwizard_slide_out_to_left);
				fragmentTransaction.replace(R.id.container, ASPptpSettingFragment.newInstance(0), "ASPptpSettingFragment");
				fragmentTransaction.commit();
			} else if (dataEngine.qisUserChooseWanType.equalsIgnoreCase("L2TP")) {
				fragmentNames.add("ASL2tpSettingFragment");
				FragmentManager fragmentManager = getSupportFragmentManager();
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				fragmentTransaction.setCustomAnimations(R.anim.aiwizard_slide_in_from_right, R.anim.aiwizard_slide_out_to_left);
				fragmentTransaction.replace(R.id.container, ASL2tpSettingFragment.newInstance(0), "ASL2tpSettingFragment");
				fragmentTransaction.commit();
			} else if (dataEngine.qisUserChooseWanType.equalsIgnoreCase("Cable Modem")) {
				fragmentNames.add("ASModemPowerOffFragment");
				FragmentManager fragmentManager = getSupportFragmentManager();
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				fragmentTransaction.setCustomAnimations(R.anim.aiwizard_slide_in_from_right, R.anim.aiwizard_slide_out_to_left);
				fragmentTransaction.replace(R.id.container, ASModemPowerOffFragment.newInstance(0), "ASModemPowerOffFragment");
				fragmentTransaction.commit();
			}
		} else if (fragmentName.equalsIgnoreCase("ASDhcpSettingFragment")) {
			// Each protocol-specific settings screen, whether DHCP, PPPoE, Static IP, PPTP or
			// L2TP, leads straight to Wi-Fi settings.
			fragmentNames.add("ASWifiSettingFragment");
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.setCustomAnimations(R.anim.aiwizard_slide_in_from_right, R.anim.aiwizard_slide_out_to_left);
			fragmentTransaction.replace(R.id.container, ASWifiSettingFragment.newInstance(0), "ASWifiSettingFragment");
			fragmentTransaction.commit();
		} else if (fragmentName.equalsIgnoreCase("ASPppoeSettingFragment")) {
			fragmentNames.add("ASWifiSettingFragment");
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.setCustomAnimations(R.anim.aiwizard_slide_in_from_right, R.anim.aiwizard_slide_out_to_left);
			fragmentTransaction.replace(R.id.container, ASWifiSettingFragment.newInstance(0), "ASWifiSettingFragment");
			fragmentTransaction.commit();
		} else if (fragmentName.equalsIgnoreCase("ASStaticIPSettingFragment")) {
			fragmentNames.add("ASWifiSettingFragment");
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.setCustomAnimations(R.anim.aiwizard_slide_in_from_right, R.anim.aiwizard_slide_out_to_left);
			fragmentTransaction.replace(R.id.container, ASWifiSettingFragment.newInstance(0), "ASWifiSettingFragment");
			fragmentTransaction.commit();
		} else if (fragmentName.equalsIgnoreCase("ASPptpSettingFragment")) {
			fragmentNames.add("ASWifiSettingFragment");
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.setCustomAnimations(R.anim.aiwizard_slide_in_from_right, R.anim.aiwizard_slide_out_to_left);
			fragmentTransaction.replace(R.id.container, ASWifiSettingFragment.newInstance(0), "ASWifiSettingFragment");
			fragmentTransaction.commit();
		} else if (fragmentName.equalsIgnoreCase("ASL2tpSettingFragment")) {
			fragmentNames.add("ASWifiSettingFragment");
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.setCustomAnimations(R.anim.aiwizard_slide_in_from_right, R.anim.aiwizard_slide_out_to_left);
			fragmentTransaction.replace(R.id.container, ASWifiSettingFragment.newInstance(0), "ASWifiSettingFragment");
			fragmentTransaction.commit();
		} else if (fragmentName.equalsIgnoreCase("ASModemPowerOffFragment")) {
			// The cable-modem sequence goes power-off, power-on, LED check, then Wi-Fi. Each of
			// the three steps checks qisUserWantToSetUpStaticIP first and jumps to the Static IP
			// screen when it is true. From there, Next goes on to Wi-Fi.
			if (dataEngine.qisUserWantToSetUpStaticIP == true) {
				fragmentNames.add("ASStaticIPSettingFragment");
				FragmentManager fragmentManager = getSupportFragmentManager();
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				fragmentTransaction.setCustomAnimations(R.anim.aiwizard_slide_in_from_right, R.anim.aiwizard_slide_out_to_left);
				fragmentTransaction.replace(R.id.container, ASStaticIPSettingFragment.newInstance(0), "ASStaticIPSettingFragment");
				fragmentTransaction.commit();
			} else {
				fragmentNames.add("ASModemPowerOnFragment");
				FragmentManager fragmentManager = getSupportFragmentManager();
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				fragmentTransaction.setCustomAnimations(R.anim.aiwizard_slide_in_from_right, R.anim.aiwizard_slide_out_to_left);
				fragmentTransaction.replace(R.id.container, ASModemPowerOnFragment.newInstance(0), "ASModemPowerOnFragment");
				fragmentTransaction.commit();
			}
		} else if (fragmentName.equalsIgnoreCase("ASModemPowerOnFragment")) {
			if (dataEngine.qisUserWantToSetUpStaticIP == true) {
				fragmentNames.add("ASStaticIPSettingFragment");
				FragmentManager fragmentManager = getSupportFragmentManager();
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				fragmentTransaction.setCustomAnimations(R.anim.aiwizard_slide_in_from_right, R.anim.aiwizard_slide_out_to_left);
				fragmentTransaction.replace(R.id.container, ASStaticIPSettingFragment.newInstance(0), "ASStaticIPSettingFragment");
				fragmentTransaction.commit();
			} else {
				fragmentNames.add("ASModemCheckLedFragment");
				FragmentManager fragmentManager = getSupportFragmentManager();
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				fragmentTransaction.setCustomAnimations(R.anim.aiwizard_slide_in_from_right, R.anim.aiwizard_slide_out_to_left);
				fragmentTransaction.replace(R.id.container, ASModemCheckLedFragment.newInstance(0), "ASModemCheckLedFragment");
				fragmentTransaction.commit();
			}
		} else if (fragmentName.equalsIgnoreCase("ASModemCheckLedFragment")) {
			if (dataEngine.qisUserWantToSetUpStaticIP == true) {
				fragmentNames.add("ASStaticIPSettingFragment");
				FragmentManager fragmentManager = getSupportFragmentManager();
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				fragmentTransaction.setCustomAnimations(R.anim.aiwizard_slide_in_from_right, R.anim.aiwizard_slide_out_to_left);
				fragmentTransaction.replace(R.id.container, ASStaticIPSettingFragment.newInstance(0), "ASStaticIPSettingFragment");
				fragmentTransaction.commit();
			} else {
				fragmentNames.add("ASWifiSettingFragment");
				FragmentManager fragmentManager = getSupportFragmentManager();
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				fragmentTransaction.setCustomAnimations(R.anim.aiwizard_slide_in_from_right, R.anim.aiwizard_slide_out_to_left);
				fragmentTransaction.replace(R.id.container, ASWifiSettingFragment.newInstance(0), "ASWifiSettingFragment");
				fragmentTransaction.commit();
			}
		} else if (fragmentName.equalsIgnoreCase("ASWifiSettingFragment")) {
			// After Wi-Fi, the order is fixed: security, then applying.
			fragmentNames.add("ASSecuritySettingFragment");
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.setCustomAnimations(R.anim.aiwizard_slide_in_from_right, R.anim.aiwizard_slide_out_to_left);
			fragmentTransaction.replace(R.id.container, ASSecuritySettingFragment.newInstance(0), "ASSecuritySettingFragment");
			fragmentTransaction.commit();
		} else if (fragmentName.equalsIgnoreCase("ASSecuritySettingFragment")) {
			fragmentNames.add("ASApplyingSettingFragment");
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.setCustomAnimations(R.anim.aiwizard_slide_in_from_right, R.anim.aiwizard_slide_out_to_left);
			fragmentTransaction.replace(R.id.container, ASApplyingSettingFragment.newInstance(0), "ASApplyingSettingFragment");
			fragmentTransaction.commit();
		} else if (fragmentName.equalsIgnoreCase("ASApplyingSettingFragment")) {
			// Completed and Close the view
			setResult(RESULT_OK);
			// This is the only path in this class that sets RESULT_OK. Close and Back finish
			// without setting a result.
			finish();
		}
	}

	public void clickBackButton(View target) {
		// Steps back one screen. It pops the last tag and rebuilds the screen named by the new
		// last tag as a new fragment, via newInstance(0), sliding in from the left. With fewer
		// than two tags, the activity finishes instead.
		Log.i("AiWizard", "clickBackButton");
		if (target != null) {
			target.setScaleX(1.2f);
			target.setScaleY(1.2f);
			target.animate().scaleX(1f).scaleY(1f).setDuration(100).start();
		}

		// Example: on the first screen the list is just the seed tag, size 1, so Back finishes the
		// activity.
		if (fragmentNames.size() < 2) {
			finish();
		} else {
			boolean isOK = true;
			int fragmentNameIndex = fragmentNames.size() - 1;
			String fragmentName = fragmentNames.get(fragmentNameIndex);
			// On the connecting and applying screens, Back is blocked while the support action bar
			// is not showing. isOK stays false, so nothing is popped and no screen changes.
			if (fragmentName.equalsIgnoreCase("ASConnectingFragment")) {
				if (getSupportActionBar().isShowing() == false) {	// toolbar hidden, forbid clicking back button
					isOK = false;
				}
			} else if (fragmentName.equalsIgnoreCase("ASApplyingSettingFragment")) {
				if (getSupportActionBar().isShowing() == false) {	// toolbar hidden, forbid clicking back button
					isOK = false;
				}
			}
			if (isOK == true) {
				// The pop happens before the read, so fragmentName2 names the screen to return to.
				// The size guard above leaves at least one tag after the pop.
				fragmentNames.remove(fragmentNameIndex);
				int index = fragmentNames.size() - 1;
				String fragmentName2 = fragmentNames.get(index);

				if (fragmentName2.equalsIgnoreCase("ASConnectToDeviceFragment")) {
					FragmentManager fragmentManager = getSupportFragmentManager();
					FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
					fragmentTransaction.setCustomAnimations(R.anim.aiwizard_slide_in_from_left, R.anim.aiwizard_slide_out_to_right);
					fragmentTransaction.replace(R.id.container, ASConnectToDeviceFragment.newInstance(0), "ASConnectToDeviceFragment");
					fragmentTransaction.commit();
				} else if (fragmentName2.equalsIgnoreCase("ASConnectingFragment")) {
					// The connecting screen is never shown again by Back. The method calls itself
					// to pop that tag as well, then returns, because the inner call already
					// handled the transaction and the keyboard. Example: the list
					// connect-to-device, connecting, welcome becomes connect-to-device, and that
					// first screen is shown.
					clickBackButton(null);
					return;
				} else if (fragmentName2.equalsIgnoreCase("ASWelcomeFragment")) {
					FragmentManager fragmentManager = getSupportFragmentManager();
					FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
					fragmentTransaction.setCustomAnimations(R.anim.aiwizard_slide_in_from_left, R.anim.aiwizard_slide_out_to_right);
					fragmentTransaction.replace(R.id.container, ASWelcomeFragment.newInstance(0), "ASWelcomeFragment");
					fragmentTransaction.commit();
				} else if (fragmentName2.equalsIgnoreCase("ASWanTypeFragment")) {
					FragmentManager fragmentManager = getSupportFragmentManager();
					FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
					fragmentTransaction.setCustomAnimations(R.anim.aiwizard_slide_in_from_left, R.anim.aiwizard_slide_out_to_right);
					fragmentTransaction.replace(R.id.container, ASWanTypeFragment.newInstance(0), "ASWanTypeFragment");
					fragmentTransaction.commit();
				} else if (fragmentName2.equalsIgnoreCase("ASDhcpSettingFragment")) {
					FragmentManager fragmentManager = getSupportFragmentManager();
					FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
					fragmentTransaction.setCustomAnimations(R.anim.aiwizard_slide_in_from_left, R.anim.aiwizard_slide_out_to_right);
					fragmentTransaction.replace(R.id.container, ASDhcpSettingFragment.newInstance(0), "ASDhcpSettingFragment");
					fragmentTransaction.commit();
				} else if (fragmentName2.equalsIgnoreCase("ASPppoeSettingFragment")) {
					FragmentManager fragmentManager = getSupportFragmentManager();
					FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
					fragmentTransaction.setCustomAnimations(R.anim.aiwizard_slide_in_from_left, R.anim.aiwizard_slide_out_to_right);
					fragmentTransaction.replace(R.id.container, ASPppoeSettingFragment.newInstance(0), "ASPppoeSettingFragment");
					fragmentTransaction.commit();
				} else if (fragmentName2.equalsIgnoreCase("ASStaticIPSettingFragment")) {
					FragmentManager fragmentManager = getSupportFragmentManager();
					FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
					fragmentTransaction.setCustomAnimations(R.anim.aiwizard_slide_in_from_left, R.anim.aiwizard_slide_out_to_right);
					fragmentTransaction.replace(R.id.container, ASStaticIPSettingFragment.newInstance(0), "ASStaticIPSettingFragment");
					fragmentTransaction.commit();
				} else if (fragmentName2.equalsIgnoreCase("ASPptpSettingFragment")) {
					FragmentManager fragmentManager = getSupportFragmentManager();
					FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
					fragmentTransaction.setCustomAnimations(R.anim.aiwizard_slide_in_from_left, R.anim.aiwizard_slide_out_to_right);
					fragmentTransaction.replace(R.id.container, ASPptpSettingFragment.newInstance(0), "ASPptpSettingFragment");
					fragmentTransaction.commit();
				} else if (fragmentName2.equalsIgnoreCase("ASL2tpSettingFragment")) {
					FragmentManager fragmentManager = getSupportFragmentManager();
					FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
					fragmentTransaction.setCustomAnimations(R.anim.aiwizard_slide_in_from_left, R.anim.aiwizard_slide_out_to_right);
					fragmentTransaction.replace(R.id.container, ASL2tpSettingFragment.newInstance(0), "ASL2tpSettingFragment");
					fragmentTransaction.commit();
				} else if (fragmentName2.equalsIgnoreCase("ASModemPowerOffFragment")) {
					FragmentManager fragmentManager = getSupportFragmentManager();
					FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
					fragmentTransaction.setCustomAnimations(R.anim.aiwizard_slide_in_from_left, R.anim.aiwizard_slide_out_to_right);
					fragmentTransaction.replace(R.id.container, ASModemPowerOffFragment.newInstance(0), "ASModemPowerOffFragment");
					fragmentTransaction.commit();
				} else if (fragmentName2.equalsIgnoreCase("ASModemPowerOnFragment")) {
					FragmentManager fragmentManager = getSupportFragmentManager();
					FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
					fragmentTransaction.setCustomAnimations(R.anim.aiwizard_slide_in_from_left, R.anim.aiwizard_slide_out_to_right);
					fragmentTransaction.replace(R.id.container, ASModemPowerOnFragment.newInstance(0), "ASModemPowerOnFragment");
					fragmentTransaction.commit();
				} else if (fragmentName2.equalsIgnoreCase("ASModemCheckLedFragment")) {
					FragmentManager fragmentManager = getSupportFragmentManager();
					FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
					fragmentTransaction.setCustomAnimations(R.anim.aiwizard_slide_in_from_left, R.anim.aiwizard_slide_out_to_right);
					fragmentTransaction.replace(R.id.container, ASModemCheckLedFragment.newInstance(0), "ASModemCheckLedFragment");
					fragmentTransaction.commit();
				} else if (fragmentName2.equalsIgnoreCase("ASWifiSettingFragment")) {
					FragmentManager fragmentManager = getSupportFragmentManager();
					FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
					fragmentTransaction.setCustomAnimations(R.anim.aiwizard_slide_in_from_left, R.anim.aiwizard_slide_out_to_right);
					fragmentTransaction.replace(R.id.container, ASWifiSettingFragment.newInstance(0), "ASWifiSettingFragment");
					fragmentTransaction.commit();
				} else if (fragmentName2.equalsIgnoreCase("ASSecuritySettingFragment")) {
					FragmentManager fragmentManager = getSupportFragmentManager();
					FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
					fragmentTransaction.setCustomAnimations(R.anim.aiwizard_slide_in_from_left, R.anim.aiwizard_slide_out_to_right);
					fragmentTransaction.replace(R.id.container, ASSecuritySettingFragment.newInstance(0), "ASSecuritySettingFragment");
					fragmentTransaction.commit();
				}

				// Hides the soft keyboard using the container's window token, so a keyboard opened
				// for a settings field does not stay up over the previous screen. This only runs
				// when a tag was popped.
				InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				View containerView = findViewById(R.id.container);
				if ((inputManager != null) && (containerView != null)) {
					inputManager.hideSoftInputFromWindow(containerView.getWindowToken(), 0);
				}
			}
		}
	}

	//================================================================================================================================================

	public void showPppoeDhcpDialog(String title, String message) {
		// Asks whether the user has PPPoE credentials. Each button writes a single concrete type
		// into the engine and pushes that screen just as clickNextButton would, so a later Back
		// returns to the welcome screen. Cancelling the dialog changes neither the type nor the
		// list.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setCancelable(true);
		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
				// The combined "PPPoE + DHCP" value is replaced, so later steps and the welcome
				// branch see one concrete type.
				dataEngine.qisUserChooseWanType = "PPPoE";
				fragmentNames.add("ASPppoeSettingFragment");
				FragmentManager fragmentManager = getSupportFragmentManager();
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				fragmentTransaction.setCustomAnimations(R.anim.aiwizard_slide_in_from_right, R.anim.aiwizard_slide_out_to_left);
				fragmentTransaction.replace(R.id.container, ASPppoeSettingFragment.newInstance(0), "ASPppoeSettingFragment");
				fragmentTransaction.commit();
			}
		});
		builder.setNeutralButton("No, use DHCP", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
				dataEngine.qisUserChooseWanType = "DHCP";
				fragmentNames.add("ASDhcpSettingFragment");
				FragmentManager fragmentManager = getSupportFragmentManager();
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				fragmentTransaction.setCustomAnimations(R.anim.aiwizard_slide_in_from_right, R.anim.aiwizard_slide_out_to_left);
				fragmentTransaction.replace(R.id.container, ASDhcpSettingFragment.newInstance(0), "ASDhcpSettingFragment");
				fragmentTransaction.commit();
			}
		});
		builder.create().show();
	}

	public void showIPConflictDialog() {
		// The confirm button starts the engine's conflict fix, shows a non-cancelable timed
		// progress dialog, and continues once the fixed delay has passed. The cancel button only
		// dismisses, leaving the user on the welcome screen.
		String title = getString(R.string.aiwizard_qis_ip_conflict);
		String message = getString(R.string.aiwizard_qis_ip_conflict_message);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setCancelable(true);
		builder.setPositiveButton(getString(R.string.aiwizard_qis_next), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
				dataEngine.qisFixIPConflictInThread();

				// The same 24000 ms sets both the progress-bar animation length and the delay
				// before moving on, so the bar finishes about when the dialog is hidden.
				long duration = 24000;
				String title = "";
				String message = getString(R.string.aiwizard_qis_wait_a_few_seconds);
				showProgressDialog(title, message, false, duration);
				new Handler().postDelayed(new Runnable() {
					public void run() {
						hideProgressDialog();
						// Up to two tags are dropped, then Next runs again. The size checks keep
						// each removal within bounds. Example: from connect-to-device, connecting,
						// welcome, both removals leave connect-to-device; Next then pushes
						// connecting, so the connection step runs again after the fix.
						// clickNextButton still needs one tag to remain.
						int fragmentNameIndex = -1;
						if (fragmentNames.size() > 0) {
							fragmentNameIndex = fragmentNames.size() - 1;
							String fragmentName = fragmentNames.get(fragmentNameIndex);
							fragmentNames.remove(fragmentNameIndex);
						}
						if (fragmentNames.size() > 0) {
							fragmentNameIndex = fragmentNames.size() - 1;
							String fragmentName = fragmentNames.get(fragmentNameIndex);
							fragmentNames.remove(fragmentNameIndex);
						}
						clickNextButton(null);
					}
				}, duration);
			}
		});
		builder.setNeutralButton(getString(R.string.aiwizard_qis_cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	public void showProgressDialog() {
		// Variant with fixed text and the bar set at 80. It dismisses a stored dialog first, but
		// the dialog it builds is not kept in progressDialog, so hideProgressDialog does not reach
		// it. Because it is cancelable, the user can close it.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}

		String title = "";
		String message = "Applying your Setting...";
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setCancelable(true);
		// The progress layout must provide gifView, progressBar and textView; each is dereferenced
		// right after lookup.
		View view = View.inflate(this, R.layout.aiwizard_dialog_progress, null);
		builder.setView(view);

		GifView gifView = view.findViewById(R.id.gifView);
		gifView.setGifImage(R.drawable.aiwizard_gif_loading);
		ProgressBar progressBar = view.findViewById(R.id.progressBar);
		progressBar.setProgress(80);
		TextView textView = view.findViewById(R.id.textView);
		textView.setText("About few seconds...");

		builder.create().show();
	}

	public void showProgressDialog(String title, String message, boolean cancelable, long duration) {
		// Dismisses any earlier stored dialog, so only one timed dialog is tracked at a time.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		// The builder message is left empty; the caller's message goes into the layout's text view
		// instead.
		builder.setMessage("");
		builder.setCancelable(cancelable);
		View view = View.inflate(this, R.layout.aiwizard_dialog_progress, null);
		builder.setView(view);

		GifView gifView = view.findViewById(R.id.gifView);
		gifView.setGifImage(R.drawable.aiwizard_gif_loading);
		ProgressBar progressBar = view.findViewById(R.id.progressBar);
		progressBar.setProgress(0);
		// Twelve values give eleven equal keyframe segments, and the repeated 100 keeps the bar
		// full for the final eleventh of the duration. With 24000 ms, that is about the last 2.2
		// seconds of the animation's timeline.
		ObjectAnimator.ofInt(progressBar, "progress", 0, 10, 20, 30, 40, 50, 60, 70, 80, 90, 100, 100)
				.setDuration(duration)
				.start();
		TextView textView = view.findViewById(R.id.textView);
		textView.setText(message);

		// Stored so hideProgressDialog, or the next call here, can dismiss it.
		progressDialog = builder.create();
		progressDialog.show();
	}

	public void hideProgressDialog() {
		// Clearing the field means a second call does nothing.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	public void showMessageDialog(String title, String message) {
		// The dialog has no buttons, so it is closed by cancelling, which setCancelable(true)
		// allows.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setCancelable(true);
		builder.create().show();
	}

	//================================================================================================================================================
	// Demo Settings

	public void showDemoDialog() {
		// Shows the demo layout with both fields empty and focus in the first. OK and Cancel both
		// dismiss it.
		if (demoDialog != null) {
			demoDialog.dismiss();
			demoDialog = null;
		}

		String title = "Edit your name";
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setCancelable(true);
		View view = View.inflate(this, R.layout.aiwizard_dialog_demo, null);
		builder.setView(view);

		final EditText editText1 = view.findViewById(R.id.editText1);
		editText1.setText("");
		final EditText editText2 = view.findViewById(R.id.editText2);
		editText2.setText("");
		editText1.requestFocus();

		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
				String name1 = editText1.getText().toString();
				String name2 = editText2.getText().toString();
			}
		});
		builder.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});

		builder.create().show();
	}

	/**
	 * One-value variant: both fields get the same value, but the second is hidden, so the user
	 * sees only one field.
	 */
	public void showDemoDialog(String title, String value) {
		if (demoDialog != null) {
			demoDialog.dismiss();
			demoDialog = null;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setCancelable(true);
		View view = View.inflate(this, R.layout.aiwizard_dialog_demo, null);
		builder.setView(view);

		final EditText editText1 = view.findViewById(R.id.editText1);
		editText1.setText(value);
		final EditText editText2 = view.findViewById(R.id.editText2);
		editText2.setText(value);
		editText1.requestFocus();
		editText2.setVisibility(View.GONE);

		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
				String name1 = editText1.getText().toString();
				String name2 = editText2.getText().toString();
			}
		});
		builder.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});

		builder.create().show();
	}

	/**
	 * Two-value variant: each field is filled from its own argument, and both stay visible.
	 */
	public void showDemoDialog(String title, String value1, String value2) {
		if (demoDialog != null) {
			demoDialog.dismiss();
			demoDialog = null;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setCancelable(true);
		View view = View.inflate(this, R.layout.aiwizard_dialog_demo, null);
		builder.setView(view);

		final EditText editText1 = view.findViewById(R.id.editText1);
		editText1.setText(value1);
		final EditText editText2 = view.findViewById(R.id.editText2);
		editText2.setText(value2);
		editText1.requestFocus();

		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
				String name1 = editText1.getText().toString();
				String name2 = editText2.getText().toString();
			}
		});
		builder.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});

		builder.create().show();
	}

	public void showDemoSelectionDialog(String title, String item) {
		// Example: item "Home" gives "Home", "other 1", "other 2", and the loop selects index 0.
		// An item containing a comma, such as "a,b", splits into extra entries, none of which
		// equals "a,b", so the selection stays at 0.
		final String names[] = (item + ",other 1,other 2").split(",");
		int selected = 0;
		for (int i=0; i<names.length; i++) {
			String name = names[i];
			if (name.equals(item)) {
				selected = i;
				break;
			}
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, names);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setCancelable(true);

		// Tapping an entry only logs its index and name; the OK button dismisses.
		builder.setSingleChoiceItems(adapter, selected, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				Log.i("DemoAiWizard", "showDemoSelectionDialog " + id + " " + names[id]);
			}
		});
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});

		builder.create().show();
	}

	/**
	 * value is a View visibility constant. Returns false when there is no toolbar, and true after
	 * applying the visibility.
	 */
	public boolean setToolbarVisibility(int value) {
		boolean result = false;
		if (mToolbar == null) {
			result = false;
		} else {
			mToolbar.setVisibility(value);
			result = true;
		}
		return result;
	}
}
