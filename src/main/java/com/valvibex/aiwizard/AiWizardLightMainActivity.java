/*
 * Runs a multi-step setup wizard inside one activity by swapping fragments into a single
 * container, and records the visible step in the fragmentNames list rather than in the fragment
 * back stack. Forward moves go through clickNextButton, which reads the top name and fields of the
 * shared AiWizardEngine singleton (connectStatus, router.setupMode, wanType, wanSetupMode,
 * useStaticIP, showWanTypeSelection) to choose and push the next step. clickBackButton pops the
 * top name and rebuilds the step that is then on top; the toolbar home item and the system back
 * key both route into it. onCreate must run first, because it fetches and initializes the engine
 * and seeds the list with the first step. Lifecycle hooks keep the screen on, pull the wizard back
 * to the front when it loses focus, and release the process network binding when the activity
 * finishes.
 */
package com.valvibex.aiwizard;

import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import com.teltario.aihome.R;
import com.teltario.engine.AiWizardLog;
import com.teltario.engine.AiWizardEngine;

import java.util.ArrayList;

/**
 * Each step change commits a replace on R.id.container without addToBackStack, so the fragment
 * manager keeps no history and fragmentNames is the only record of where back should go. A new
 * screen therefore needs both a push branch in clickNextButton and a rebuild branch in
 * clickBackButton.
 */
public class AiWizardLightMainActivity extends AppCompatActivity {
	/**
	 * Shared wizard state, taken from AiWizardEngine.getInstance() in onCreate. The navigation
	 * methods read its fields and sometimes overwrite them, so the next step depends on values
	 * that other screens have written there.
	 */
	AiWizardEngine aiwizard = null;

	/**
	 * Stack of step names, with the first screen at index 0 and the visible step last. Names are
	 * compared with equalsIgnoreCase and must otherwise match the branch strings exactly. A name
	 * that has no matching branch gets no handling in clickNextButton or clickBackButton.
	 */
	ArrayList<String> fragmentNames = new ArrayList<String>();
	/**
	 * Set only by the four-argument showProgressDialog. hideProgressDialog dismisses it and clears
	 * the field, and each new one dismisses the previous one first, so at most one is tracked.
	 */
	AlertDialog progressDialog = null;
	/**
	 * Checked and dismissed by the showDemoDialog variants before they build a new dialog.
	 */
	AlertDialog demoDialog = null;
	/**
	 * Found in onCreate and null when the layout has no toolbar, which setToolbarVisibility
	 * reports by returning false. Its background switches between opaque and transparent as the
	 * wizard enters or leaves the place-setting path.
	 */
	Toolbar mToolbar = null;
	/**
	 * Set by showSendFeedback and cleared in onResume. While it is true, onPause does not pull the
	 * wizard back to the front, so the feedback screen can stay in view.
	 */
	boolean isSendingFeedback = false;

	/**
	 * Steps back one screen, or finishes the activity when there is no earlier step. It pops the
	 * top name and rebuilds the new top with a fresh newInstance(0), using slide-in-from-left
	 * animations so the motion reads as backward. It is called with a null view from the system
	 * back key, from the toolbar home item and from its own recursion.
	 */
	public void clickBackButton(View view) {
		AiWizardLog.log("AiWizard", "clickBackButton");
		// Press feedback applies only to taps: the view shrinks to 95% and animates back to full
		// size over 100 ms.
		if (view != null) {
			view.setScaleX(0.95f);
			view.setScaleY(0.95f);
			view.animate().scaleX(1.0f).scaleY(1.0f).setDuration(100).start();
		}

		// With one step or none on the list there is nothing to go back to, so the activity closes
		// without setting a result.
		if (fragmentNames.size() < 2) {
			AiWizardLightMainActivity.this.finish();
			return;
		}

		int topIndex = fragmentNames.size() - 1;
		String topFragmentName = fragmentNames.get(topIndex);
		// The connecting and applying steps lock back while the support action bar reports hidden:
		// the press is ignored and the list stays unchanged. Any other top step passes straight on
		// to the pop.
		if (topFragmentName.equalsIgnoreCase("ASLightConnectingFragment"))
		{
			if (getSupportActionBar().isShowing() == false) {
				return;
			}
		}
		else if (topFragmentName.equalsIgnoreCase("ASLightApplyingSettingFragment"))
		{
			if (getSupportActionBar().isShowing() == false) {
				return;
			}
		}

		// The pop comes before the new top is read. The size was at least 2, so one entry remains
		// and the get below cannot fail.
		fragmentNames.remove(topIndex);

		topIndex = fragmentNames.size() - 1;
		topFragmentName = fragmentNames.get(topIndex);
		// Each branch rebuilds the step that was under the popped one. A fresh instance is
		// created, so the screen reloads its values from scratch instead of resuming the earlier
		// fragment. A name with no branch here is still popped, but the container keeps showing
		// its current fragment.
		if (topFragmentName.equalsIgnoreCase("ASLightConnectToDeviceFragment")) {
			FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

			fragmentTransaction.setCustomAnimations(R.anim.aiwizard_slide_in_from_left,   // enter
					R.anim.aiwizard_slide_out_to_right);  // exit

			fragmentTransaction.replace(
					R.id.container, 
					ASLightConnectToDeviceFragment.newInstance(0), 
					"ASLightConnectToDeviceFragment" );

			fragmentTransaction.commit();
		}
		else if (topFragmentName.equalsIgnoreCase("ASLightConnectingFragment"))
		{
			// The connecting step is never shown again on the way back; the recursive call pops it
			// too, as long as the action bar is showing. Example: [ConnectToDevice, Connecting,
			// Welcome] loses Welcome here, the recursion sees Connecting on top, pops it and
			// rebuilds ConnectToDevice.
			clickBackButton(null);
			return;
		}
		else if (topFragmentName.equalsIgnoreCase("ASLightWelcomeFragment"))
		{
			// Returning to welcome restores the transparent toolbar (alpha 00). clickNextButton
			// sets the same colour opaque when it enters the place-setting path.
			mToolbar.setBackgroundColor(Color.parseColor("#00368ED1"));

			FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

			fragmentTransaction.setCustomAnimations(R.anim.aiwizard_slide_in_from_left,   // enter
					R.anim.aiwizard_slide_out_to_right);  // exit

			fragmentTransaction.replace(
					R.id.container, 
					ASLightWelcomeFragment.newInstance(0), 
					"ASLightWelcomeFragment" );

			fragmentTransaction.commit();
		}
		else if (topFragmentName.equalsIgnoreCase("ASWanTypeFragment")) {
			FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

			fragmentTransaction.setCustomAnimations(R.anim.aiwizard_slide_in_from_left,   // enter
					R.anim.aiwizard_slide_out_to_right);  // exit

			fragmentTransaction.replace(
					R.id.container, 
					ASWanTypeFragment.newInstance(0), 
					"ASWanTypeFragment" );

			fragmentTransaction.commit();
		}
		else if (topFragmentName.equalsIgnoreCase("ASDhcpSettingFragment")) {
			FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

			fragmentTransaction.setCustomAnimations(R.anim.aiwizard_slide_in_from_left,   // enter
					R.anim.aiwizard_slide_out_to_right);  // exit

			fragmentTransaction.replace(
					R.id.container, 
					ASDhcpSettingFragment.newInstance(0), 
					"ASDhcpSettingFragment" );

			fragmentTransaction.commit();
		}
		else if (topFragmentName.equalsIgnoreCase("ASPppoeSettingFragment")) {
			FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

			fragmentTransaction.setCustomAnimations(R.anim.aiwizard_slide_in_from_left,   // enter
					R.anim.aiwizard_slide_out_to_right);  // exit

			fragmentTransaction.replace(
					R.id.container, 
					ASPppoeSettingFragment.newInstance(0), 
					"ASPppoeSettingFragment" );

			fragmentTransaction.commit();
		}
		else if (topFragmentName.equalsIgnoreCase("ASStaticIPSettingFragment")) {
			FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

			fragmentTransaction.setCustomAnimations(R.anim.aiwizard_slide_in_from_left,   // enter
					R.anim.aiwizard_slide_out_to_right);  // exit

			fragmentTransaction.replace(
					R.id.container, 
					ASStaticIPSettingFragment.newInstance(0), 
					"ASStaticIPSettingFragment" );

			fragmentTransaction.commit();
		}
		else if (topFragmentName.equalsIgnoreCase("ASPptpSettingFragment")) {
			FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

			fragmentTransaction.setCustomAnimations(R.anim.aiwizard_slide_in_from_left,   // enter
					R.anim.aiwizard_slide_out_to_right);  // exit

			fragmentTransaction.replace(
					R.id.container, 
					ASPptpSettingFragment.newInstance(0), 
					"ASPptpSettingFragment" );

			fragmentTransaction.commit();
		}
		else if (topFragmentName.equalsIgnoreCase("ASL2tpSettingFragment")) {
			FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

			fragmentTransaction.setCustomAnimations(R.anim.aiwizard_slide_in_from_left,   // enter
					R.anim.aiwizard_slide_out_to_right);  // exit

			fragmentTransaction.replace(
					R.id.container, 
					ASL2tpSettingFragment.newInstance(0), 
					"ASL2tpSettingFragment" );

			fragmentTransaction.commit();
		}
		else if (topFragmentName.equalsIgnoreCase("ASModemPowerOffFragment")) {
			FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

			fragmentTransaction.setCustomAnimations(R.anim.aiwizard_slide_in_from_left,   // enter
					R.anim.aiwizard_slide_out_to_right);  // exit

			fragmentTransaction.replace(
					R.id.container, 
					ASModemPowerOffFragment.newInstance(0), 
					"ASModemPowerOffFragment" );

			fragmentTransaction.commit();
		}
		else if (topFragmentName.equalsIgnoreCase("ASModemPowerOnFragment")) {
			FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

			fragmentTransaction.setCustomAnimations(R.anim.aiwizard_slide_in_from_left,   // enter
					R.anim.aiwizard_slide_out_to_right);  // exit

			fragmentTransaction.replace(
					R.id.container, 
					ASModemPowerOnFragment.newInstance(0), 
					"ASModemPowerOnFragment" );

			fragmentTransaction.commit();
		}
		else if (topFragmentName.equalsIgnoreCase("ASModemCheckLedFragment")) {
			FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

			fragmentTransaction.setCustomAnimations(R.anim.aiwizard_slide_in_from_left,   // enter
					R.anim.aiwizard_slide_out_to_right);  // exit

			fragmentTransaction.replace(
					R.id.container, 
					ASModemCheckLedFragment.newInstance(0), 
					"ASModemCheckLedFragment" );

			fragmentTransaction.commit();
		}
		else if (topFragmentName.equalsIgnoreCase("ASLightPlaceSettingFragment"))
		{
			FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

			fragmentTransaction.setCustomAnimations(R.anim.aiwizard_slide_in_from_left,   // enter
					R.anim.aiwizard_slide_out_to_right);  // exit

			fragmentTransaction.replace(
					R.id.container, 
					ASLightPlaceSettingFragment.newInstance(0), 
					"ASLightPlaceSettingFragment" );

			fragmentTransaction.commit();
		}
		else if (topFragmentName.equalsIgnoreCase("ASLightPapSettingFragment"))
		{
			FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

			fragmentTransaction.setCustomAnimations(R.anim.aiwizard_slide_in_from_left,   // enter
					R.anim.aiwizard_slide_out_to_right);  // exit

			fragmentTransaction.replace(
					R.id.container, 
					ASLightPapSettingFragment.newInstance(0), 
					"ASLightPapSettingFragment" );

			fragmentTransaction.commit();
		}
		else if (topFragmentName.equalsIgnoreCase("ASLightWifiSettingFragment"))
		{
			FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

			fragmentTransaction.setCustomAnimations(R.anim.aiwizard_slide_in_from_left,   // enter
					R.anim.aiwizard_slide_out_to_right);  // exit

			fragmentTransaction.replace(
					R.id.container, 
					ASLightWifiSettingFragment.newInstance(0), 
					"ASLightWifiSettingFragment" );

			fragmentTransaction.commit();
		}
		else if (topFragmentName.equalsIgnoreCase("ASLightSecuritySettingFragment"))
		{
			FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

			fragmentTransaction.setCustomAnimations(R.anim.aiwizard_slide_in_from_left,   // enter
					R.anim.aiwizard_slide_out_to_right);  // exit

			fragmentTransaction.replace(
					R.id.container, 
					ASLightSecuritySettingFragment.newInstance(0), 
					"ASLightSecuritySettingFragment" );

			fragmentTransaction.commit();
		}

		// Hides any soft keyboard left open by the step being left. The container's window token
		// is used because every step lives in this activity's window. If the input service or the
		// container is missing, the keyboard is left as it is.
		InputMethodManager imm = (InputMethodManager)getSystemService(
				Context.INPUT_METHOD_SERVICE);
		View currentFocus = findViewById(R.id.container);
		if (imm != null && currentFocus != null) {
			imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
		}
	}

	/**
	 * Advances the wizard by one step. The top of fragmentNames selects the branch, and most
	 * branches push the next name and replace the container with slide-in-from-right animations.
	 * Several branches consult engine fields first. A few push nothing: waiting on the connection,
	 * an IP conflict, a WAN error, or a wanType with no match. The IP-conflict retry calls it with
	 * a null view.
	 */
	public void clickNextButton(View view) {
		AiWizardLog.log("AiWizard", "clickNextButton");
		if (view != null) {
			view.setScaleX(0.95f);
			view.setScaleY(0.95f);
			view.animate().scaleX(1.0f).scaleY(1.0f).setDuration(100).start();
		}

		// Requires a non-empty list. onCreate seeds it, and clickBackButton finishes the activity
		// rather than pop the last entry.
		int topIndex = fragmentNames.size() - 1;
		String topFragmentName = fragmentNames.get(topIndex);
		// Leaving the device-connect step has no precondition; the connecting step is pushed at
		// once.
		if (topFragmentName.equalsIgnoreCase("ASLightConnectToDeviceFragment")) {
			fragmentNames.add("ASLightConnectingFragment");

			FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

			fragmentTransaction.setCustomAnimations(R.anim.aiwizard_slide_in_from_right,   // enter
					R.anim.aiwizard_slide_out_to_left);  // exit

			fragmentTransaction.replace(
					R.id.container, 
					ASLightConnectingFragment.newInstance(0), 
					"ASLightConnectingFragment" );

			fragmentTransaction.commit();
		}
		else if (topFragmentName.equalsIgnoreCase("ASLightConnectingFragment"))
		{
			// The connecting step moves on only when the engine's connectStatus equals 2. For any
			// other value the tap does nothing and the list is unchanged.
			if (aiwizard.connectStatus != 2) {
				return;
			}

			fragmentNames.add("ASLightWelcomeFragment");

			FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

			fragmentTransaction.setCustomAnimations(R.anim.aiwizard_slide_in_from_right,   // enter
					R.anim.aiwizard_slide_out_to_left);  // exit

			fragmentTransaction.replace(
					R.id.container, 
					ASLightWelcomeFragment.newInstance(0), 
					"ASLightWelcomeFragment" );

			fragmentTransaction.commit();
		}
		else if (topFragmentName.equalsIgnoreCase("ASLightWelcomeFragment")) {
			// Branch order matters. A setupMode containing SetupRepeater or SetupClientMode wins
			// over every WAN check, then showWanTypeSelection is tested, then wanType. contains is
			// a substring match, so any setupMode that includes either text takes the
			// place-setting path.
			if (aiwizard.router.setupMode.contains("SetupRepeater") ||
					aiwizard.router.setupMode.contains("SetupClientMode")) {
				fragmentNames.add("ASLightPlaceSettingFragment");

				// The place-setting path shows an opaque toolbar (alpha FF). clickBackButton makes
				// it transparent again on returning to welcome.
				mToolbar.setBackgroundColor(Color.parseColor("#FF368ED1"));

				FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

				fragmentTransaction.setCustomAnimations(R.anim.aiwizard_slide_in_from_right,   // enter
						R.anim.aiwizard_slide_out_to_left);  // exit

				fragmentTransaction.replace(
						R.id.container, 
						ASLightPlaceSettingFragment.newInstance(0), 
						"ASLightPlaceSettingFragment" );

				fragmentTransaction.commit();
			}
			else if (aiwizard.showWanTypeSelection) {
				fragmentNames.add("ASWanTypeFragment");

				FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

				fragmentTransaction.setCustomAnimations(R.anim.aiwizard_slide_in_from_right,   // enter
						R.anim.aiwizard_slide_out_to_left);  // exit

				fragmentTransaction.replace(
						R.id.container, 
						ASWanTypeFragment.newInstance(0), 
						"ASWanTypeFragment" );

				fragmentTransaction.commit();
			}
			else if (aiwizard.wanType.equalsIgnoreCase("DHCP")) {
				// A wanSetupMode of "2" skips the DHCP settings screen and goes straight to WiFi
				// settings.
				if (aiwizard.wanSetupMode.equalsIgnoreCase("2")) {
					aiwizard.wanType = "DHCP";

					fragmentNames.add("ASWifiSettingFragment");

					FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

					fragmentTransaction.setCustomAnimations(R.anim.aiwizard_slide_in_from_right,   // enter
							R.anim.aiwizard_slide_out_to_left);  // exit

					fragmentTransaction.replace(
							R.id.container, 
							ASWifiSettingFragment.newInstance(0), 
							"ASWifiSettingFragment" );

					fragmentTransaction.commit();
				}
				else {
					fragmentNames.add("ASDhcpSettingFragment");

					FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

					fragmentTransaction.setCustomAnimations(R.anim.aiwizard_slide_in_from_right,   // enter
							R.anim.aiwizard_slide_out_to_left);  // exit

					fragmentTransaction.replace(
							R.id.container, 
							ASDhcpSettingFragment.newInstance(0), 
							"ASDhcpSettingFragment" );

					fragmentTransaction.commit();
				}
			}
			else if (aiwizard.wanType.equalsIgnoreCase("PPPoE")) {
				fragmentNames.add("ASPppoeSettingFragment");

				FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

				fragmentTransaction.setCustomAnimations(R.anim.aiwizard_slide_in_from_right,   // enter
						R.anim.aiwizard_slide_out_to_left);  // exit

				fragmentTransaction.replace(
						R.id.container, 
						ASPppoeSettingFragment.newInstance(0), 
						"ASPppoeSettingFragment" );

				fragmentTransaction.commit();
			}
			else if (aiwizard.wanType.equalsIgnoreCase("PPPoE + DHCP")) {
				// The combined type is resolved here and written back into wanType, so later
				// screens see only DHCP or PPPoE. With wanSetupMode "2" it becomes DHCP and jumps
				// to WiFi settings; otherwise it becomes PPPoE and opens the PPPoE settings.
				if (aiwizard.wanSetupMode.equalsIgnoreCase("2")) {
					aiwizard.wanType = "DHCP";

					fragmentNames.add("ASWifiSettingFragment");

					FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

					fragmentTransaction.setCustomAnimations(R.anim.aiwizard_slide_in_from_right,   // enter
							R.anim.aiwizard_slide_out_to_left);  // exit

					fragmentTransaction.replace(
							R.id.container, 
							ASWifiSettingFragment.newInstance(0), 
							"ASWifiSettingFragment" );

					fragmentTransaction.commit();
				}
				else {
					aiwizard.wanType = "PPPoE";

					fragmentNames.add("ASPppoeSettingFragment");

					FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

					fragmentTransaction.setCustomAnimations(R.anim.aiwizard_slide_in_from_right,   // enter
							R.anim.aiwizard_slide_out_to_left);  // exit

					fragmentTransaction.replace(
							R.id.container, 
							ASPppoeSettingFragment.newInstance(0), 
							"ASPppoeSettingFragment" );

					fragmentTransaction.commit();
				}
			}
			else if (aiwizard.wanType.equalsIgnoreCase("Static IP")) {
				fragmentNames.add("ASStaticIPSettingFragment");

				FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

				fragmentTransaction.setCustomAnimations(R.anim.aiwizard_slide_in_from_right,   // enter
						R.anim.aiwizard_slide_out_to_left);  // exit

				fragmentTransaction.replace(
						R.id.container, 
						ASStaticIPSettingFragment.newInstance(0), 
						"ASStaticIPSettingFragment" );

				fragmentTransaction.commit();
			}
			else if (aiwizard.wanType.equalsIgnoreCase("PPTP")) {
				fragmentNames.add("ASPptpSettingFragment");

				FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

				fragmentTransaction.setCustomAnimations(R.anim.aiwizard_slide_in_from_right,   // enter
						R.anim.aiwizard_slide_out_to_left);  // exit

				fragmentTransaction.replace(
						R.id.container, 
						ASPptpSettingFragment.newInstance(0), 
						"ASPptpSettingFragment" );

				fragmentTransaction.commit();
			}
			else if (aiwizard.wanType.equalsIgnoreCase("L2TP")) {
				fragmentNames.add("ASL2tpSettingFragment");

				FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

				fragmentTransaction.setCustomAnimations(R.anim.aiwizard_slide_in_from_right,   // enter
						R.anim.aiwizard_slide_out_to_left);  // exit

				fragmentTransaction.replace(
						R.id.container, 
						ASL2tpSettingFragment.newInstance(0), 
						"ASL2tpSettingFragment" );

				fragmentTransaction.commit();
			}
			else if (aiwizard.wanType.equalsIgnoreCase("Cable Modem")) {
				fragmentNames.add("ASModemPowerOffFragment");

				FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

				fragmentTransaction.setCustomAnimations(R.anim.aiwizard_slide_in_from_right,   // enter
						R.anim.aiwizard_slide_out_to_left);  // exit

				fragmentTransaction.replace(
						R.id.container, 
						ASModemPowerOffFragment.newInstance(0), 
						"ASModemPowerOffFragment" );

				fragmentTransaction.commit();
			}
			else if (aiwizard.wanType.equalsIgnoreCase("IP Conflict")) {
				// Nothing is pushed here. The dialog's Next button performs the retry and calls
				// back into this method later.
				showIPConflictDialog();
			}
			else {
				// Any other wanType is reported in a toast and the user stays on welcome. The
				// primary and secondary errors are joined only when they differ: "IP Conflict"
				// twice gives "IP Conflict", while "IP Conflict" and "X" give "IP Conflict, X".
				// Known texts are then swapped for localized strings.
				String strError =
						(aiwizard.wanError.equalsIgnoreCase(aiwizard.wanErrorSecondary)) ? 
								aiwizard.wanError : 
									aiwizard.wanError + ", " + aiwizard.wanErrorSecondary;
						// replace is case-sensitive, unlike the equalsIgnoreCase checks, so only
						// these exact spellings are localized.
						strError = strError.replace(
								"IP Conflict", 
								getString(R.string.aiwizard_qis_ip_conflict));
						strError = strError.replace(
								"Ethernet No Plug", 
								getString(R.string.aiwizard_qis_wan_disconnected));
						// The extra explanation line is added only when the primary error is the
						// unplugged case. A match found only in the secondary error is localized
						// but gets no extra line.
						strError = (aiwizard.wanError.equalsIgnoreCase("Ethernet No Plug")) ? 
								strError + "\n" + getString(R.string.aiwizard_qis_wan_disconnected_message) : 
									strError;
						Toast.makeText(this, strError, Toast.LENGTH_LONG).show();
			}
		}
		else if (topFragmentName.equalsIgnoreCase("ASWanTypeFragment")) {
			// Same mapping as on welcome, without the combined PPPoE + DHCP and IP Conflict cases.
			// Any other wanType leaves the user on this step with nothing pushed.
			if (aiwizard.wanType.equalsIgnoreCase("DHCP")) {
				fragmentNames.add("ASDhcpSettingFragment");

				FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

				fragmentTransaction.setCustomAnimations(R.anim.aiwizard_slide_in_from_right,   // enter
						R.anim.aiwizard_slide_out_to_left);  // exit

				fragmentTransaction.replace(
						R.id.container, 
						ASDhcpSettingFragment.newInstance(0), 
						"ASDhcpSettingFragment" );

				fragmentTransaction.commit();
			}
			else if (aiwizard.wanType.equalsIgnoreCase("PPPoE")) {
				fragmentNames.add("ASPppoeSettingFragment");

				FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

				fragmentTransaction.setCustomAnimations(R.anim.aiwizard_slide_in_from_right,   // enter
						R.anim.aiwizard_slide_out_to_left);  // exit

				fragmentTransaction.replace(
						R.id.container, 
						ASPppoeSettingFragment.newInstance(0), 
						"ASPppoeSettingFragment" );

				fragmentTransaction.commit();
			}
			else if (aiwizard.wanType.equalsIgnoreCase("Static IP")) {
				fragmentNames.add("ASStaticIPSettingFragment");

				FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

				fragmentTransaction.setCustomAnimations(R.anim.aiwizard_slide_in_from_right,   // enter
						R.anim.aiwizard_slide_out_to_left);  // exit

				fragmentTransaction.replace(
						R.id.container, 
						ASStaticIPSettingFragment.newInstance(0), 
						"ASStaticIPSettingFragment" );

				fragmentTransaction.commit();
			}
			else if (aiwizard.wanType.equalsIgnoreCase("PPTP")) {
				fragmentNames.add("ASPptpSettingFragment");

				FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

				fragmentTransaction.setCustomAnimations(R.anim.aiwizard_slide_in_from_right,   // enter
						R.anim.aiwizard_slide_out_to_left);  // exit

				fragmentTransaction.replace(
						R.id.container, 
						ASPptpSettingFragment.newInstance(0), 
						"ASPptpSettingFragment" );

				fragmentTransaction.commit();
			}
			else if (aiwizard.wanType.equalsIgnoreCase("L2TP")) {
				fragmentNames.add("ASL2tpSettingFragment");

				FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

				fragmentTransaction.setCustomAnimations(R.anim.aiwizard_slide_in_from_right,   // enter
						R.anim.aiwizard_slide_out_to_left);  // exit

				fragmentTransaction.replace(
						R.id.container, 
						ASL2tpSettingFragment.newInstance(0), 
						"ASL2tpSettingFragment" );

				fragmentTransaction.commit();
			}
			else if (aiwizard.wanType.equalsIgnoreCase("Cable Modem")) {
				fragmentNames.add("ASModemPowerOffFragment");

				FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

				fragmentTransaction.setCustomAnimations(R.anim.aiwizard_slide_in_from_right,   // enter
						R.anim.aiwizard_slide_out_to_left);  // exit

				fragmentTransaction.replace(
						R.id.container, 
						ASModemPowerOffFragment.newInstance(0), 
						"ASModemPowerOffFragment" );

				fragmentTransaction.commit();
			}
		}
		else if (topFragmentName.equalsIgnoreCase("ASDhcpSettingFragment")) {
			// Every protocol settings step (DHCP, PPPoE, static IP, PPTP, L2TP) leads to the WiFi
			// settings step.
			fragmentNames.add("ASWifiSettingFragment");

			FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

			fragmentTransaction.setCustomAnimations(R.anim.aiwizard_slide_in_from_right,   // enter
					R.anim.aiwizard_slide_out_to_left);  // exit

			fragmentTransaction.replace(
					R.id.container, 
					ASWifiSettingFragment.newInstance(0), 
					"ASWifiSettingFragment" );

			fragmentTransaction.commit();
		}
		else if (topFragmentName.equalsIgnoreCase("ASPppoeSettingFragment")) {
			fragmentNames.add("ASWifiSettingFragment");

			FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

			fragmentTransaction.setCustomAnimations(R.anim.aiwizard_slide_in_from_right,   // enter
					R.anim.aiwizard_slide_out_to_left);  // exit

			fragmentTransaction.replace(
					R.id.container, 
					ASWifiSettingFragment.newInstance(0), 
					"ASWifiSettingFragment" );

			fragmentTransaction.commit();
		}
		else if (topFragmentName.equalsIgnoreCase("ASStaticIPSettingFragment")) {
			fragmentNames.add("ASWifiSettingFragment");

			FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

			fragmentTransaction.setCustomAnimations(R.anim.aiwizard_slide_in_from_right,   // enter
					R.anim.aiwizard_slide_out_to_left);  // exit

			fragmentTransaction.replace(
					R.id.container, 
					ASWifiSettingFragment.newInstance(0), 
					"ASWifiSettingFragment" );

			fragmentTransaction.commit();
		}
		else if (topFragmentName.equalsIgnoreCase("ASPptpSettingFragment")) {
			fragmentNames.add("ASWifiSettingFragment");

			FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

			fragmentTransaction.setCustomAnimations(R.anim.aiwizard_slide_in_from_right,   // enter
					R.anim.aiwizard_slide_out_to_left);  // exit

			fragmentTransaction.replace(
					R.id.container, 
					ASWifiSettingFragment.newInstance(0), 
					"ASWifiSettingFragment" );

			fragmentTransaction.commit();
		}
		else if (topFragmentName.equalsIgnoreCase("ASL2tpSettingFragment")) {
			fragmentNames.add("ASWifiSettingFragment");

			FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

			fragmentTransaction.setCustomAnimations(R.anim.aiwizard_slide_in_from_right,   // enter
					R.anim.aiwizard_slide_out_to_left);  // exit

			fragmentTransaction.replace(
					R.id.container, 
					ASWifiSettingFragment.newInstance(0), 
					"ASWifiSettingFragment" );

			fragmentTransaction.commit();
		}
		else if (topFragmentName.equalsIgnoreCase("ASModemPowerOffFragment")) {
			// useStaticIP is checked again at each modem step, so any of the three can divert to
			// static IP settings. The modem step stays under it on the list, so back returns to
			// it.
			if (aiwizard.useStaticIP == true) {
				fragmentNames.add("ASStaticIPSettingFragment");
				FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

				fragmentTransaction.setCustomAnimations(R.anim.aiwizard_slide_in_from_right,   // enter
						R.anim.aiwizard_slide_out_to_left);  // exit

				fragmentTransaction.replace(
						R.id.container, 
						ASStaticIPSettingFragment.newInstance(0), 
						"ASStaticIPSettingFragment" );

				fragmentTransaction.commit();
			}
			else {
				fragmentNames.add("ASModemPowerOnFragment");
				FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

				fragmentTransaction.setCustomAnimations(R.anim.aiwizard_slide_in_from_right,   // enter
						R.anim.aiwizard_slide_out_to_left);  // exit

				fragmentTransaction.replace(
						R.id.container, 
						ASModemPowerOnFragment.newInstance(0), 
						"ASModemPowerOnFragment" );

				fragmentTransaction.commit();
			}
		}
		else if (topFragmentName.equalsIgnoreCase("ASModemPowerOnFragment")) {
			if (aiwizard.useStaticIP == true) {
				fragmentNames.add("ASStaticIPSettingFragment");
				FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

				fragmentTransaction.setCustomAnimations(R.anim.aiwizard_slide_in_from_right,   // enter
						R.anim.aiwizard_slide_out_to_left);  // exit

				fragmentTransaction.replace(
						R.id.container, 
						ASStaticIPSettingFragment.newInstance(0), 
						"ASStaticIPSettingFragment" );

				fragmentTransaction.commit();
			}
			else {
				fragmentNames.add("ASModemCheckLedFragment");
				FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

				fragmentTransaction.setCustomAnimations(R.anim.aiwizard_slide_in_from_right,   // enter
						R.anim.aiwizard_slide_out_to_left);  // exit

				fragmentTransaction.replace(
						R.id.container, 
						ASModemCheckLedFragment.newInstance(0), 
						"ASModemCheckLedFragment" );

				fragmentTransaction.commit();
			}
		}
		else if (topFragmentName.equalsIgnoreCase("ASModemCheckLedFragment")) {
			if (aiwizard.useStaticIP == true) {
				fragmentNames.add("ASStaticIPSettingFragment");
				FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

				fragmentTransaction.setCustomAnimations(R.anim.aiwizard_slide_in_from_right,   // enter
						R.anim.aiwizard_slide_out_to_left);  // exit

				fragmentTransaction.replace(
						R.id.container, 
						ASStaticIPSettingFragment.newInstance(0), 
						"ASStaticIPSettingFragment" );

				fragmentTransaction.commit();
			}
			else {
				// After the LED check, a connection without a static IP goes on to WiFi settings,
				// like the protocol steps.
				fragmentNames.add("ASWifiSettingFragment");
				FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

				fragmentTransaction.setCustomAnimations(R.anim.aiwizard_slide_in_from_right,   // enter
						R.anim.aiwizard_slide_out_to_left);  // exit

				fragmentTransaction.replace(
						R.id.container, 
						ASWifiSettingFragment.newInstance(0), 
						"ASWifiSettingFragment" );

				fragmentTransaction.commit();
			}
		}
		else if (topFragmentName.equalsIgnoreCase("ASLightPlaceSettingFragment"))
		{
			// Place-setting path: place, pap, WiFi, security, then applying, with no condition at
			// any step.
			fragmentNames.add("ASLightPapSettingFragment");
			FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

			fragmentTransaction.setCustomAnimations(R.anim.aiwizard_slide_in_from_right,   // enter
					R.anim.aiwizard_slide_out_to_left);  // exit

			fragmentTransaction.replace(
					R.id.container, 
					ASLightPapSettingFragment.newInstance(0), 
					"ASLightPapSettingFragment" );

			fragmentTransaction.commit();
		}
		else if (topFragmentName.equalsIgnoreCase("ASLightPapSettingFragment"))
		{
			fragmentNames.add("ASLightWifiSettingFragment");
			FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

			fragmentTransaction.setCustomAnimations(R.anim.aiwizard_slide_in_from_right,   // enter
					R.anim.aiwizard_slide_out_to_left);  // exit

			fragmentTransaction.replace(
					R.id.container, 
					ASLightWifiSettingFragment.newInstance(0), 
					"ASLightWifiSettingFragment" );

			fragmentTransaction.commit();
		}
		else if (topFragmentName.equalsIgnoreCase("ASLightWifiSettingFragment"))
		{
			fragmentNames.add("ASLightSecuritySettingFragment");
			FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

			fragmentTransaction.setCustomAnimations(R.anim.aiwizard_slide_in_from_right,   // enter
					R.anim.aiwizard_slide_out_to_left);  // exit

			fragmentTransaction.replace(
					R.id.container, 
					ASLightSecuritySettingFragment.newInstance(0), 
					"ASLightSecuritySettingFragment" );

			fragmentTransaction.commit();
		}
		else if (topFragmentName.equalsIgnoreCase("ASLightSecuritySettingFragment"))
		{
			fragmentNames.add("ASLightApplyingSettingFragment");
			FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

			fragmentTransaction.setCustomAnimations(R.anim.aiwizard_slide_in_from_right,   // enter
					R.anim.aiwizard_slide_out_to_left);  // exit

			fragmentTransaction.replace(
					R.id.container, 
					ASLightApplyingSettingFragment.newInstance(0), 
					"ASLightApplyingSettingFragment" );

			fragmentTransaction.commit();
		}
		else if (topFragmentName.equalsIgnoreCase("ASLightApplyingSettingFragment"))
		{
			// The only exit that reports RESULT_OK. Finishing through back, close or the first
			// screen leaves the default canceled result.
			setResult(RESULT_OK);
			AiWizardLightMainActivity.this.finish();
		}
	}

	/**
	 * Does nothing when no dialog is tracked. After dismissing it clears the field, so a second
	 * call is a no-op.
	 */
	public void hideProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	@Override
	public void onBackPressed() {
		// System back behaves like the toolbar back: it pops a wizard step and finishes only from
		// the first step.
		clickBackButton(null);
	}

	/**
	 * Loads the layout, then gets and initializes the engine singleton. It installs the toolbar as
	 * the action bar with an empty title and an up arrow, seeds fragmentNames and shows the first
	 * step. The seed runs on every creation, so a recreated activity starts again at the first
	 * step with a new list.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aiwizard_activity_main_light);

		aiwizard = AiWizardEngine.getInstance();
		// Runs before any step is shown, so every step reads the engine after it has been
		// initialized.
		aiwizard.initialize();

		mToolbar = (Toolbar) findViewById(R.id.aiwizard_toolbar);
		if (mToolbar != null) {
			setSupportActionBar(mToolbar);
			getSupportActionBar().setTitle("");
			getSupportActionBar().setDisplayShowHomeEnabled(true);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}

		// The name is added before the first fragment is committed, so the list and the container
		// start in step.
		fragmentNames.add("ASLightConnectToDeviceFragment");

		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		fragmentTransaction.replace(
				R.id.container, 
				ASLightConnectToDeviceFragment.newInstance(0), 
				"ASLightConnectToDeviceFragment" );
		fragmentTransaction.commit();

		// Keeps the display on while this window is visible, so the screen does not sleep during
		// long waits on the device.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.aiwizard_menu_main_light, menu);
		return true;
	}

	/**
	 * Only when the activity is really finishing, and only on API 23 and later, this clears any
	 * process-wide network binding so later traffic uses the default network again. A destroy
	 * caused by a configuration change keeps the binding.
	 */
	@Override
	protected void onDestroy() {
		if (isFinishing()) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				ConnectivityManager connectivityManager = 
						(ConnectivityManager)getSystemService(
								Context.CONNECTIVITY_SERVICE);
				if (connectivityManager != null) {
					connectivityManager.bindProcessToNetwork(null);
					AiWizardLog.log("AiWizard", "bindProcessToNetwork null");
				}
			}
		}
		AiWizardLog.log("AiWizard", "AiWizardMainActivity onDestroy");
		super.onDestroy();
	}

	/**
	 * Home (the up arrow) steps back like the back key, close ends the wizard at once, and
	 * feedback opens the feedback flow. Any other id goes to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == android.R.id.home) {
			clickBackButton(null);
			return true;
		}
		else if (id == R.id.action_close) {
			// Closes from any step without calling setResult.
			AiWizardLightMainActivity.this.finish();
			return true;
		}
		else if (id == R.id.action_feedback) {
			showSendFeedback();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * isFinishing and isSendingFeedback are read after super.onPause. The feedback flag lets
	 * showSendFeedback move the user elsewhere without the wizard pulling itself back.
	 */
	@Override
	protected void onPause() {
		AiWizardLog.log("AiWizard", "AiWizardMainActivity onPause");

		super.onPause();

		// While the wizard is running and not finishing or sending feedback, losing focus brings
		// it back. From Lollipop it reorders itself to the front. On older versions it broadcasts
		// "com.teltario.dismisswifidialog" after 1000 ms.
		if (!isFinishing() && !isSendingFeedback) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				Intent intent = new Intent(AiWizardLightMainActivity.this, AiWizardLightMainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
				AiWizardLog.log("AiWizard", "AiWizardMainActivity FLAG_ACTIVITY_REORDER_TO_FRONT");
			}
			else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				// new Handler() binds to the looper of the current thread, which here is the main
				// thread that runs onPause.
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						Intent intent = new Intent();
						intent.setAction("com.teltario.dismisswifidialog");
						AiWizardLightMainActivity.this.sendBroadcast(intent);
						AiWizardLog.log("AiWizard", "AiWizardMainActivity com.teltario.dismisswifidialog");
					}
				}, 1000);
			}
		}
	}

	@Override
	protected void onResume() {
		AiWizardLog.log("AiWizard", "AiWizardMainActivity onResume");

		super.onResume();
		// Clears the feedback flag once the wizard is in front again, so the next pause brings it
		// forward again.
		isSendingFeedback = false;
	}

	@Override
	protected void onStart() {
		AiWizardLog.log("AiWizard", "AiWizardMainActivity onStart");

		super.onStart();
	}

	@Override
	protected void onStop() {
		AiWizardLog.log("AiWizard", "AiWizardMainActivity onStop");

		super.onStop();
	}

	/**
	 * Returns false when the layout has no toolbar, and true after applying a View visibility
	 * constant such as View.GONE.
	 */
	public boolean setToolbarVisibility(int visibility) {
		if (mToolbar == null) {
			return false;
		}
		mToolbar.setVisibility(visibility);
		return true;
	}

	/**
	 * Demo dialog with two empty text fields and a fixed title; OK and Cancel both dismiss it. Any
	 * tracked demoDialog is dismissed first.
	 */
	public void showDemoDialog() {
		if (demoDialog != null) {
			demoDialog.dismiss();
			demoDialog = null;
		}

		final String title = "Edit your name";

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setCancelable(true);

		View viewDialog = View.inflate(this, R.layout.aiwizard_dialog_demo, null);
		builder.setView(viewDialog);

		final EditText editText1 = (EditText)viewDialog.findViewById(R.id.editText1);
		editText1.setText("");
		final EditText editText2 = (EditText)viewDialog.findViewById(R.id.editText2);
		editText2.setText("");
		// The first field takes focus when the dialog opens.
		editText1.requestFocus();

		builder.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				String text1 = editText1.getText().toString();
				String text2 = editText2.getText().toString();
			}
		});

		builder.setNeutralButton("Cancel", 
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builder.create().show();
	}

	/**
	 * Same as the no-argument demo dialog, but the caller supplies the title and prefills both
	 * fields.
	 */
	public void showDemoDialog(String message_1, String name1, String name2) {
		if (demoDialog != null) {
			demoDialog.dismiss();
			demoDialog = null;
		}

		final String title = message_1;

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setCancelable(true);

		View viewDialog = View.inflate(this, R.layout.aiwizard_dialog_demo, null);
		builder.setView(viewDialog);

		final EditText editText1 = (EditText)viewDialog.findViewById(R.id.editText1);
		editText1.setText(name1);
		final EditText editText2 = (EditText)viewDialog.findViewById(R.id.editText2);
		editText2.setText(name2);
		editText1.requestFocus();

		builder.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				String text1 = editText1.getText().toString();
				String text2 = editText2.getText().toString();
			}
		});

		builder.setNeutralButton("Cancel", 
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builder.create().show();
	}

	/**
	 * Demo single-choice list built from choices plus two fixed extra entries, preselecting the
	 * entry equal to choices. Taps are only logged, and OK dismisses the dialog.
	 */
	public void showDemoSelectionDialog(String message, String choices) {
		final String title = message;
		final String strAsus = choices;
		final String strOthers = ",other 1,other 2";
		// Example: choices "A" gives texts ["A", "other 1", "other 2"] and selection 0. choices
		// "A,B" gives ["A", "B", "other 1", "other 2"]; no entry equals "A,B", so selection stays
		// at its default of 0.
		final String[] texts = (strAsus + strOthers).split(",");
		String current = choices;
		int selection = 0;
		for (int i = 0; i < texts.length; ++i) {
			if (!texts[i].equals(current)) {
				continue;
			}
			selection = i;
			break;
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<>(this, 
				android.R.layout.simple_list_item_single_choice, 
				texts);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setCancelable(true);
		builder.setSingleChoiceItems(adapter, selection, 
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which is the tapped index into texts, so the log shows both the position and the
				// label.
				AiWizardLog.log("DemoAiWizard", "showDemoSelectionDialog " + which + " " + 
						texts[which]);
			}
		});
		builder.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builder.create().show();
	}

	/**
	 * Explains an IP conflict and offers a retry. Next asks the engine to handle the conflict,
	 * shows a non-cancelable progress dialog for 24000 ms, and then restarts the connection steps.
	 * Cancel only closes the dialog, leaving the user on the welcome step.
	 */
	public void showIPConflictDialog() {
		final String title = getString(R.string.aiwizard_qis_ip_conflict);
		final String message = getString(R.string.aiwizard_qis_ip_conflict_message);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setCancelable(true);

		builder.setPositiveButton(getString(R.string.aiwizard_qis_next),
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

				// The engine call runs before the wait, and the delay equals the progress
				// animation length, so the bar finishes its run as the retry begins.
				aiwizard.handleIPConflict();
				String message = getString(R.string.aiwizard_qis_wait_a_few_seconds);
				showProgressDialog("", message, false, 24000);

				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						hideProgressDialog();

						// The two pops undo the connecting path: [ConnectToDevice, Connecting,
						// Welcome] loses Welcome and Connecting, leaving [ConnectToDevice].
						// clickNextButton(null) then pushes and shows ASLightConnectingFragment
						// again. Each pop checks the size first, so remove never runs on an empty
						// list.
						if (fragmentNames.size() > 0) {
							int index = fragmentNames.size() - 1;
							String fragmentName = fragmentNames.get(index);
							fragmentNames.remove(index);
						}
						if (fragmentNames.size() > 0) {
							int index = fragmentNames.size() - 1;
							String fragmentName = fragmentNames.get(index);
							fragmentNames.remove(index);
						}
						clickNextButton(null);
					}
				}, 24000);
			}
		});

		builder.setNeutralButton(getString(R.string.aiwizard_qis_cancel), 
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builder.create().show();
	}

	/**
	 * Plain dialog with no buttons. Because it is cancelable, back or a touch outside closes it.
	 */
	public void showMessageDialog(String title, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setCancelable(true);

		builder.create().show();
	}

	/**
	 * Asks whether a PPPoE account is available and routes to the matching settings step. The
	 * answer is written into wanType before the push, so the pushed screen and later steps see one
	 * resolved type. Cancelling the dialog pushes nothing.
	 */
	public void showPppoeDhcpDialog() {
		final String title = getString(R.string.aiwizard_qis_have_pppoe_account);
		final String message = getString(R.string.aiwizard_qis_have_pppoe_account_message);
		final String buttonNo = getString(R.string.aiwizard_qis_have_pppoe_account_no);
		final String buttonYes = getString(R.string.aiwizard_qis_have_pppoe_account_yes);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setCancelable(true);

		builder.setPositiveButton(buttonYes, 
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				aiwizard.wanType = "PPPoE";
				fragmentNames.add("ASPppoeSettingFragment");
				FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

				fragmentTransaction.setCustomAnimations(R.anim.aiwizard_slide_in_from_right,   // enter
						R.anim.aiwizard_slide_out_to_left);  // exit

				fragmentTransaction.replace(
						R.id.container, 
						ASPppoeSettingFragment.newInstance(0), 
						"ASPppoeSettingFragment" );

				fragmentTransaction.commit();
			}
		});

		builder.setNeutralButton(buttonNo, 
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				aiwizard.wanType = "DHCP";
				fragmentNames.add("ASDhcpSettingFragment");
				FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

				fragmentTransaction.setCustomAnimations(R.anim.aiwizard_slide_in_from_right,   // enter
						R.anim.aiwizard_slide_out_to_left);  // exit

				fragmentTransaction.replace(
						R.id.container, 
						ASDhcpSettingFragment.newInstance(0), 
						"ASDhcpSettingFragment" );

				fragmentTransaction.commit();
			}
		});

		builder.create().show();
	}

	/**
	 * Progress dialog with fixed text and a bar held at 80%, with no animation. Any tracked
	 * progressDialog is dismissed first.
	 */
	public void showProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}

		final String title = "";
		final String strMessage = "Applying your Setting...";

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setMessage(strMessage);
		builder.setCancelable(true);

		View viewDialog = View.inflate(this, R.layout.aiwizard_dialog_progress, null);
		builder.setView(viewDialog);

		ProgressBar progressBar = (ProgressBar)viewDialog.findViewById(R.id.progressBar);
		progressBar.setProgress(80);

		TextView textView = (TextView)viewDialog.findViewById(R.id.textView);
		textView.setText("About few seconds...");

		builder.create().show();
	}

	/**
	 * The flag is set before the hand-off to the engine, so the pause caused by the feedback
	 * screen does not bring the wizard back over it. Always returns true.
	 */
	public boolean showSendFeedback() {
		isSendingFeedback = true;
		AiWizardEngine.getInstance().sendFeedback(AiWizardLightMainActivity.this);

		return true;
	}

	/**
	 * Progress dialog whose bar animates from 0 to 100 over ms milliseconds, with message shown in
	 * the layout's text view. cancelButton decides whether back or an outside touch can dismiss
	 * it. The dialog is stored in progressDialog so hideProgressDialog can close it.
	 */
	public void showProgressDialog(String title, String message, boolean cancelButton, long ms) {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		// The dialog's own message stays empty; the text appears in the layout's text view set
		// below.
		builder.setMessage("");
		builder.setCancelable(cancelButton);

		View viewDialog = View.inflate(this, R.layout.aiwizard_dialog_progress, null);
		builder.setView(viewDialog);

		ProgressBar progressBar = (ProgressBar)viewDialog.findViewById(R.id.progressBar);
		progressBar.setProgress(0);

		// Twelve keyframes are spread evenly across the duration. The last segment runs from 100
		// to 100, so the bar is full before the time ends and stays full.
		ObjectAnimator anim = ObjectAnimator.ofInt(progressBar, "progress", 
				0, 10, 20, 30, 40, 50, 60, 70, 80, 90, 100, 100);
		anim.setDuration(ms);
		anim.start();

		TextView textView = (TextView)viewDialog.findViewById(R.id.textView);
		textView.setText(message);

		progressDialog = builder.create();
		progressDialog.show();
	}

	/**
	 * Single-field demo dialog. Both fields get name, but the second is hidden, so only the first
	 * can be seen and edited.
	 */
	public void showDemoDialog(String message, String name) {
		if (demoDialog != null) {
			demoDialog.dismiss();
			demoDialog = null;
		}

		final String title = message;

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setCancelable(true);

		View viewDialog = View.inflate(this, R.layout.aiwizard_dialog_demo, null);
		builder.setView(viewDialog);

		final EditText editText1 = (EditText)viewDialog.findViewById(R.id.editText1);
		editText1.setText(name);
		final EditText editText2 = (EditText)viewDialog.findViewById(R.id.editText2);
		editText2.setText(name);
		editText1.requestFocus();
		editText2.setVisibility(View.GONE);

		builder.setPositiveButton("OK", 
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				String text1 = editText1.getText().toString();
				String text2 = editText2.getText().toString();
			}
		});

		builder.setNeutralButton("Cancel", 
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builder.create().show();
	}
}
