package com.valvibex.aiwizard;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.teltario.aihome.amazon.AmazonAlexaAccountFragment;
import com.teltario.aihome.amazon.AmazonAlexaLanguageFragment;
import com.teltario.aihome.amazon.AmazonAlexaThingsToTryFragment;
import com.teltario.engine.AiHomeEngine;
import com.teltario.engine.AiWizardLog;

import java.util.ArrayList;

/**
 * Adds an AiMesh node to the current router after its setup (WiFiRouterFinalFragment starts it):
 * the welcome page, the search for nodes, the onboarding of the chosen one and the result, each a
 * fragment in R.id.container. fragmentNames records the steps as a stack whose last entry is the
 * step on screen (the pre-check page, opened by the search page, records itself). The Alexa pages,
 * when the wizard hosts them, go on through account, language and things to try.
 */
public class AiWizardAmeshSetupActivity extends AppCompatActivity {

	/** Entries match the tags of the transactions; navigation compares them case-insensitively. */
	public ArrayList<String> fragmentNames = new ArrayList<String>();
	Toolbar mToolbar = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aiwizard_activity_amesh_setup);

		mToolbar = findViewById(R.id.aiwizard_toolbar);
		if (mToolbar != null) {
			setSupportActionBar(mToolbar);
			getSupportActionBar().setTitle("");
			getSupportActionBar().setDisplayShowHomeEnabled(true);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}

		goToTargetPage(AmeshWelcomeFragment.newInstance(0), AmeshWelcomeFragment.class.getName());

		// The onboarding waits on the router and the node for minutes, so the screen stays on.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Override
	public boolean onSupportNavigateUp() {
		clickBackButton(null);
		return true;
	}

	@Override
	public void onBackPressed() {
		clickBackButton(null);
	}

	private String nodeMac() {
		AiHomeEngine engine = AiHomeEngine.getInstance();
		return engine.currentDevice != null ? engine.currentDevice.macAddress : "";
	}

	private Fragment newPage(String name) {
		if (name.equals(AmeshWelcomeFragment.class.getName())) {
			return AmeshWelcomeFragment.newInstance(0);
		} else if (name.equals(AmeshPreCheckFragment.class.getName())) {
			return AmeshPreCheckFragment.newInstance();
		} else if (name.equals(AmeshSearchFragment.class.getName())) {
			return AmeshSearchFragment.newInstance(0);
		} else if (name.equals(AmeshApplyFragment.class.getName())) {
			return AmeshApplyFragment.newInstance(0);
		} else if (name.equals(AmeshFinishFragment.class.getName())) {
			return AmeshFinishFragment.newInstance(0);
		} else if (name.equals(AmeshBeforeAVSFragment.class.getName())) {
			return AmeshBeforeAVSFragment.newInstance(0);
		} else if (name.equals(AmazonAlexaAccountFragment.class.getName())) {
			return AmazonAlexaAccountFragment.newInstance(nodeMac(), true);
		} else if (name.equals(AmazonAlexaLanguageFragment.class.getName())) {
			return AmazonAlexaLanguageFragment.newInstance(nodeMac(), true, false, "");
		} else if (name.equals(AmazonAlexaThingsToTryFragment.class.getName())) {
			return AmazonAlexaThingsToTryFragment.newInstance(nodeMac(), true);
		}
		return null;
	}

	private void showPage(Fragment fragment, String name, boolean forward) {
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		if (forward) {
			fragmentTransaction.setCustomAnimations(R.anim.aiwizard_slide_in_from_right, R.anim.aiwizard_slide_out_to_left);
		} else {
			fragmentTransaction.setCustomAnimations(R.anim.aiwizard_slide_in_from_left, R.anim.aiwizard_slide_out_to_right);
		}
		fragmentTransaction.replace(R.id.container, fragment, name);
		fragmentTransaction.commitAllowingStateLoss();
	}

	/** Pushes the given step and shows it, whatever the step on screen. */
	public void goToTargetPage(Fragment fragment, String name) {
		fragmentNames.add(name);
		showPage(fragment, name, true);
	}

	/** Moves forward one step from the step on screen; after the last one the setup is done. */
	public void clickNextButton(View view) {
		AiWizardLog.debug("AiWizard", "AiWizardAmeshSetupActivity clickNextButton");
		if (view != null) {
			view.setScaleX(0.95f);
			view.setScaleY(0.95f);
			view.animate().scaleX(1.0f).scaleY(1.0f).setDuration(100).start();
		}
		String top = fragmentNames.isEmpty() ? "" : fragmentNames.get(fragmentNames.size() - 1);
		String next = null;
		if (top.equalsIgnoreCase(AmeshWelcomeFragment.class.getName())
				|| top.equalsIgnoreCase(AmeshPreCheckFragment.class.getName())) {
			next = AmeshSearchFragment.class.getName();
		} else if (top.equalsIgnoreCase(AmeshSearchFragment.class.getName())) {
			next = AmeshApplyFragment.class.getName();
		} else if (top.equalsIgnoreCase(AmeshApplyFragment.class.getName())) {
			next = AmeshFinishFragment.class.getName();
		} else if (top.equalsIgnoreCase(AmeshBeforeAVSFragment.class.getName())) {
			next = AmazonAlexaAccountFragment.class.getName();
		} else if (top.equalsIgnoreCase(AmazonAlexaAccountFragment.class.getName())) {
			next = AmazonAlexaLanguageFragment.class.getName();
		} else if (top.equalsIgnoreCase(AmazonAlexaLanguageFragment.class.getName())) {
			next = AmazonAlexaThingsToTryFragment.class.getName();
		}
		if (next == null) {
			setResult(Activity.RESULT_OK);
			finish();
			return;
		}
		goToTargetPage(newPage(next), next);
	}

	/**
	 * Goes back one step, closing the setup from its first step; a page opened over the whole
	 * setup closes first, and the onboarding can't be left while it runs.
	 */
	public void clickBackButton(View view) {
		AiWizardLog.debug("AiWizard", "AiWizardAmeshSetupActivity clickBackButton");
		if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
			getSupportFragmentManager().popBackStack();
			return;
		}
		if (fragmentNames.size() < 2) {
			finish();
			return;
		}
		String top = fragmentNames.get(fragmentNames.size() - 1);
		if (top.equalsIgnoreCase(AmeshApplyFragment.class.getName())) {
			return;
		}
		fragmentNames.remove(fragmentNames.size() - 1);
		top = fragmentNames.get(fragmentNames.size() - 1);
		Fragment fragment = newPage(top);
		if (fragment != null) {
			showPage(fragment, top, false);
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
}
