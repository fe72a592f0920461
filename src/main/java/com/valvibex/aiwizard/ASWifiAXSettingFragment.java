/*
 * Shows the wizard's AX setting step: a title, three help lines and a switch. The switch starts
 * checked and enabled only when the engine reports elevenAxSupport; otherwise it starts unchecked
 * and disabled. Pressing the button copies the switch state into the engine's
 * highEfficiencyEnabled and moves on through AiWizardMainActivity.clickNextButton. The root view
 * hides the soft keyboard when it gains focus. A layout listener hides the button while the view
 * is much shorter than the window. The remaining lifecycle methods only call super.
 */
package com.valvibex.aiwizard;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.teltario.engine.AiWizardEngine;
import com.teltario.engine.AiWizardLog;

public class ASWifiAXSettingFragment extends Fragment {

	/**
	 * Shared engine singleton, fetched in onCreateView; the button writes the user's choice into
	 * it.
	 */
	private AiWizardEngine aiwizard = null;
	private ViewGroup axSwitchBlock = null;
	private TextView axSwitchTextView = null;
	private Switch axSwitch = null;

	/**
	 * Key for the section number stored by newInstance.
	 */
	private static final String ARG_SECTION_NUMBER = "section_number";

	/**
	 * Builds the fragment with its section number in the arguments bundle, which the framework
	 * keeps when it re-creates the fragment.
	 */
	public static ASWifiAXSettingFragment newInstance(final int sectionNumber) {
		final ASWifiAXSettingFragment fragment = new ASWifiAXSettingFragment();
		final Bundle args = new Bundle();
		args.putInt(ARG_SECTION_NUMBER, sectionNumber);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu,inflater);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View rootView = inflater.inflate(R.layout.fragment_aswifi_ax_setting, container, false);

		aiwizard = AiWizardEngine.getInstance();

		// The layout reuses the same title and description view ids in two blocks, so each lookup
		// is scoped to its parent block.
		View view = (ViewGroup) rootView.findViewById(R.id.tip_in);
		TextView textView = view.findViewById(R.id.title_text_textview);
		textView.setText(R.string.wifi_ax);
		textView = view.findViewById(R.id.description_text_textview);
		textView.setText("");

		view = (ViewGroup) rootView.findViewById(R.id.title_tip_with_router);
		textView = view.findViewById(R.id.title_text_textview);
		textView.setText("");
		textView.setVisibility(View.GONE);
		textView = view.findViewById(R.id.description_text_textview);
		// Only the first help line gets the "- " prefix; the three strings are joined with
		// newlines.
		textView.setText("- " + getString(R.string.ax_help1) + "\n" +
				getString(R.string.ax_help2) + "\n" +
				getString(R.string.ax_help3));

		axSwitchBlock = rootView.findViewById(R.id.switch_block);

		axSwitchTextView = axSwitchBlock.findViewById(R.id.textview);
		axSwitch = axSwitchBlock.findViewById(R.id.switch_button);

		// Gives the switch row the same side padding as the tip views and no vertical padding.
		int padding = getResources().getDimensionPixelSize(R.dimen.tip_view_padding);
		axSwitchBlock.setPadding(padding,0,padding,0);

		axSwitchTextView.setText(R.string.wifi_ax_text);

		// Without support, the switch is forced off and locked, so the button will store
		// highEfficiencyEnabled as false.
		if(aiwizard.elevenAxSupport) {
			axSwitch.setChecked(true);
			axSwitch.setEnabled(true);
		} else {
			axSwitch.setChecked(false);
			axSwitch.setEnabled(false);
		}

		Button pollingButton = rootView.findViewById(R.id.polling_button);
		pollingButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				AiWizardLog.debug("AiWizard","nextButton onClick");
				// Button animation on click.
				v.setScaleX(1.20f);
				v.setScaleY(1.20f);
				v.animate().scaleX(1.f).scaleY(1.f).setDuration(100).start();

				// Reads the switch at click time, so the stored value matches what the user sees.
				if(axSwitch != null && axSwitch.isChecked()) {
					aiwizard.highEfficiencyEnabled = true;
				} else {
					aiwizard.highEfficiencyEnabled = false;
				}

				((AiWizardMainActivity)getActivity()).clickNextButton(null);
			}
		});

		// Takes focus so the listener below can hide the keyboard.
		rootView.requestFocus();
		rootView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					// Hides any soft keyboard whenever the root view gains focus.
					InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
		});

		rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// Hide the button while the view is shrunk (e.g. soft keyboard shown)
				if(rootView.getHeight() != 0 && rootView.getRootView().getHeight() != 0) {
					// Passes where either height is still zero, such as before layout, are
					// skipped. For example, a 600 px view in a 1000 px window gives 0.6, which is
					// below 0.7, so the button is removed. At 800 px the ratio is 0.8 and the
					// button is shown again.
					float p = (float) rootView.getHeight() / rootView.getRootView().getHeight();
					if(p < 0.7f) {
						pollingButton.setVisibility(View.GONE);
					} else {
						pollingButton.setVisibility(View.VISIBLE);
					}
				}
			}
		});

		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}
}
