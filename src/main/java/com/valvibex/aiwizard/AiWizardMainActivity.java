package com.valvibex.aiwizard;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.teltario.engine.AiWizardEngine;
import com.teltario.engine.AiWizardLog;

import java.util.ArrayList;

/**
 * Hosts the setup wizard: first the choice of the device type (ChooseSetupDeviceListFragment), then
 * the classic AiWizard steps, each a fragment in R.id.container. fragmentNames records the steps as
 * a stack whose last entry is the step on screen; the Wi-Fi router and ZenWiFi types open their own
 * activities from the first page.
 */
public class AiWizardMainActivity extends AppCompatActivity {
	AiWizardEngine aiwizard = null;

	/** Entries match the tags of the transactions; navigation compares them case-insensitively. */
	ArrayList<String> fragmentNames = new ArrayList<String>();
	AlertDialog progressDialog = null;
	AlertDialog demoDialog = null;
	Toolbar mToolbar = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aiwizard_activity_main_qis);

		aiwizard = AiWizardEngine.getInstance();

		mToolbar = findViewById(R.id.aiwizard_toolbar);
		if (mToolbar != null) {
			setSupportActionBar(mToolbar);
			getSupportActionBar().setTitle("");
			getSupportActionBar().setDisplayShowHomeEnabled(true);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}

		// The section number the callers pass goes to the first page.
		int sectionNumber = getIntent().getIntExtra("section_number", 0);
		fragmentNames.add("ChooseSetupDeviceListFragment");
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.container, ChooseSetupDeviceListFragment.newInstance(sectionNumber),
						"ChooseSetupDeviceListFragment")
				.commit();

		// The wizard waits on the router for minutes at a time, so the screen stays on.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.aiwizard_menu_main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			clickBackButton(null);
			return true;
		} else if (id == R.id.action_close) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		clickBackButton(null);
	}

	/** The page that follows the WAN type the user chose or the router detected. */
	private String wanSettingPage() {
		String wanType = aiwizard.selectedWanType;
		if (wanType.equalsIgnoreCase("PPPoE")) {
			return "ASPppoeSettingFragment";
		} else if (wanType.equalsIgnoreCase("Static IP")) {
			return "ASStaticIPSettingFragment";
		} else if (wanType.equalsIgnoreCase("PPTP")) {
			return "ASPptpSettingFragment";
		} else if (wanType.equalsIgnoreCase("L2TP")) {
			return "ASL2tpSettingFragment";
		} else if (wanType.equalsIgnoreCase("DHCP")) {
			return "ASWifiSettingFragment";
		}
		// No usable type (none chosen, or not detected): the user picks it.
		return "ASWanTypeFragment";
	}

	private static Fragment newPage(String name) {
		switch (name) {
			case "ChooseSetupDeviceListFragment": return ChooseSetupDeviceListFragment.newInstance(0);
			case "ASConnectToDeviceFragment": return ASConnectToDeviceFragment.newInstance(0);
			case "ASConnectingFragment": return ASConnectingFragment.newInstance(0);
			case "ASWelcomeFragment": return ASWelcomeFragment.newInstance(0);
			case "ASWanTypeFragment": return ASWanTypeFragment.newInstance(0);
			case "ASPppoeSettingFragment": return ASPppoeSettingFragment.newInstance(0);
			case "ASStaticIPSettingFragment": return ASStaticIPSettingFragment.newInstance(0);
			case "ASPptpSettingFragment": return ASPptpSettingFragment.newInstance(0);
			case "ASL2tpSettingFragment": return ASL2tpSettingFragment.newInstance(0);
			case "ASWifiSettingFragment": return ASWifiSettingFragment.newInstance(0);
			case "ASSecuritySettingFragment": return ASSecuritySettingFragment.newInstance(0);
			case "ASApplyingSettingFragment": return ASApplyingSettingFragment.newInstance(0);
			default: return null;
		}
	}

	private void showPage(Fragment fragment, String name, boolean forward) {
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		if (forward) {
			fragmentTransaction.setCustomAnimations(R.anim.aiwizard_slide_in_from_right, R.anim.aiwizard_slide_out_to_left);
		} else {
			fragmentTransaction.setCustomAnimations(R.anim.aiwizard_slide_in_from_left, R.anim.aiwizard_slide_out_to_right);
		}
		fragmentTransaction.replace(R.id.container, fragment, name);
		fragmentTransaction.commit();
	}

	/** Pushes the given step and shows it, whatever the step on screen. */
	public void goToTargetPage(Fragment fragment, String name) {
		fragmentNames.add(name);
		showPage(fragment, name, true);
	}

	/**
	 * Moves forward one step: the next step follows from the step on screen and the engine's state
	 * (the WAN type, the detect or manual choice, the end of the setup).
	 */
	public void clickNextButton(View view) {
		AiWizardLog.debug("AiWizard", "clickNextButton");
		if (view != null) {
			view.setScaleX(0.95f);
			view.setScaleY(0.95f);
			view.animate().scaleX(1.0f).scaleY(1.0f).setDuration(100).start();
		}

		// A page that ended the whole setup says so in routerDescription.
		String description = aiwizard.routerDescription;
		if (description.equalsIgnoreCase("setup_final") || description.equalsIgnoreCase("setup_finish")
				|| description.equalsIgnoreCase("all_finish")) {
			aiwizard.routerDescription = "";
			setResult(Activity.RESULT_OK);
			finish();
			return;
		}

		String topFragmentName = fragmentNames.get(fragmentNames.size() - 1);
		String next = null;
		if (topFragmentName.equalsIgnoreCase("ChooseSetupDeviceListFragment")) {
			next = "ASConnectToDeviceFragment";
		} else if (topFragmentName.equalsIgnoreCase("ASConnectToDeviceFragment")) {
			next = "ASConnectingFragment";
		} else if (topFragmentName.equalsIgnoreCase("ASConnectingFragment")) {
			next = "ASWelcomeFragment";
		} else if (topFragmentName.equalsIgnoreCase("ASWelcomeFragment")) {
			// Quick Setup (wanDetectFlag) lets the user choose the type; auto-detect uses the
			// detected one.
			next = aiwizard.wanDetectFlag ? "ASWanTypeFragment" : wanSettingPage();
		} else if (topFragmentName.equalsIgnoreCase("ASWanTypeFragment")) {
			next = wanSettingPage();
			if (next.equals("ASWanTypeFragment")) {
				return;
			}
		} else if (topFragmentName.equalsIgnoreCase("ASPppoeSettingFragment")
				|| topFragmentName.equalsIgnoreCase("ASStaticIPSettingFragment")
				|| topFragmentName.equalsIgnoreCase("ASPptpSettingFragment")
				|| topFragmentName.equalsIgnoreCase("ASL2tpSettingFragment")) {
			next = "ASWifiSettingFragment";
		} else if (topFragmentName.equalsIgnoreCase("ASWifiSettingFragment")) {
			next = "ASSecuritySettingFragment";
		} else if (topFragmentName.equalsIgnoreCase("ASSecuritySettingFragment")) {
			next = "ASApplyingSettingFragment";
		} else if (topFragmentName.equalsIgnoreCase("ASApplyingSettingFragment")) {
			setResult(Activity.RESULT_OK);
			finish();
			return;
		}
		if (next != null) {
			goToTargetPage(newPage(next), next);
		}
	}

	/**
	 * Goes back one step, closing the wizard from its first step. The connecting step is skipped on
	 * the way back, and the applying step can't be left while it runs.
	 */
	public void clickBackButton(View view) {
		AiWizardLog.debug("AiWizard", "clickBackButton");
		if (view != null) {
			view.setScaleX(0.95f);
			view.setScaleY(0.95f);
			view.animate().scaleX(1.0f).scaleY(1.0f).setDuration(100).start();
		}
		if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
			getSupportFragmentManager().popBackStack();
			return;
		}
		if (fragmentNames.size() < 2) {
			finish();
			return;
		}
		String topFragmentName = fragmentNames.get(fragmentNames.size() - 1);
		if (topFragmentName.equalsIgnoreCase("ASApplyingSettingFragment")) {
			return;
		}
		fragmentNames.remove(fragmentNames.size() - 1);
		topFragmentName = fragmentNames.get(fragmentNames.size() - 1);
		if (topFragmentName.equalsIgnoreCase("ASConnectingFragment")) {
			clickBackButton(null);
			return;
		}
		Fragment fragment = newPage(topFragmentName);
		if (fragment != null) {
			showPage(fragment, topFragmentName, false);
		}
	}

	/** Returns false when the layout has no toolbar. */
	public boolean setToolbarVisibility(int visibility) {
		if (mToolbar == null) {
			return false;
		}
		mToolbar.setVisibility(visibility);
		return true;
	}

	/** The demo pages' name editor, empty. */
	public void showDemoDialog() {
		showDemoDialog("Edit your name", "", "");
	}

	/** The demo pages' name editor with one name (the second field hidden). */
	public void showDemoDialog(String message, String name) {
		showDemoDialog(message, name, null);
	}

	/** The demo pages' name editor: the title and both fields from the caller. */
	public void showDemoDialog(String message, String name1, String name2) {
		if (demoDialog != null) {
			demoDialog.dismiss();
			demoDialog = null;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(message);
		builder.setCancelable(true);
		View viewDialog = View.inflate(this, R.layout.aiwizard_dialog_demo, null);
		builder.setView(viewDialog);
		EditText editText1 = viewDialog.findViewById(R.id.editText1);
		editText1.setText(name1);
		EditText editText2 = viewDialog.findViewById(R.id.editText2);
		editText2.setText(name2 != null ? name2 : name1);
		if (name2 == null) {
			editText2.setVisibility(View.GONE);
		}
		editText1.requestFocus();
		builder.setPositiveButton("OK", (dialog, which) -> dialog.dismiss());
		builder.setNeutralButton("Cancel", (dialog, which) -> dialog.dismiss());
		demoDialog = builder.create();
		demoDialog.show();
	}

	/** The caller's choice followed by two others, the caller's preselected. */
	public void showDemoSelectionDialog(String message, String choices) {
		final String[] texts = (choices + ",other 1,other 2").split(",");
		int selection = 0;
		for (int i = 0; i < texts.length; ++i) {
			if (texts[i].equals(choices)) {
				selection = i;
				break;
			}
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
				android.R.layout.simple_list_item_single_choice, texts);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(message);
		builder.setCancelable(true);
		builder.setSingleChoiceItems(adapter, selection, (dialog, which) ->
				AiWizardLog.debug("DemoAiWizard", "showDemoSelectionDialog " + which + " " + texts[which]));
		builder.setPositiveButton("OK", (dialog, which) -> dialog.dismiss());
		builder.create().show();
	}

	/** The fixed "Applying your Setting..." progress of the demo pages. */
	public void showProgressDialog() {
		hideProgressDialog();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Applying your Setting...");
		builder.setCancelable(true);
		View viewDialog = View.inflate(this, R.layout.aiwizard_dialog_progress, null);
		builder.setView(viewDialog);
		((ProgressBar) viewDialog.findViewById(R.id.progressBar)).setProgress(80);
		((TextView) viewDialog.findViewById(R.id.textView)).setText("About few seconds...");
		progressDialog = builder.create();
		progressDialog.show();
	}

	public void hideProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
}
