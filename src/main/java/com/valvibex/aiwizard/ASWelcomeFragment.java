/*
 * Shows the first wizard screen: a preparation tip, the router's name and picture, and two buttons
 * that lead into the wizard through AiWizardMainActivity.clickNextButton. All router and WAN data
 * is read from and written to the shared AiWizardEngine singleton, which is fetched in onCreate
 * before onCreateView reads it. When the engine reports an unplugged Ethernet WAN, the detect
 * button opens a retry dialog. The retry starts an async WAN refresh and polls the engine on the
 * main-thread Handler until detection settles or the poll limit is reached. Polling is cancelled
 * in onPause and restarted in onResume while it is still in progress.
 */
package com.valvibex.aiwizard;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.teltario.engine.ASProductDatabase;
import com.teltario.engine.AiWizardEngine;
import com.teltario.engine.Utils;

public class ASWelcomeFragment extends Fragment {
	private static final String ARG_SECTION_NUMBER = "section_number";

	/**
	 * Shared engine singleton; every check and button here reads its router and WAN fields at the
	 * moment of use.
	 */
	private AiWizardEngine aiwizard = null;

	/**
	 * Progress dialog shown during a WAN retry; it is null when none is on screen and is cleared
	 * by the poll loop or by onDestroyView.
	 */
	private ProgressDialog mPBDialog = null;

	/**
	 * Description line under the router title; showWanMessage writes alert text into it or empties
	 * it.
	 */
	private TextView mErrorMessage = null;

	/**
	 * Context for the dialogs, set only in onAttachToContext and reset to null in onDetach.
	 */
	private FragmentActivity mActivity = null;
	/**
	 * Created in onCreate, so posted polls run on the thread that created the fragment, the same
	 * one that runs the click handlers.
	 */
	private Handler mHandler = null;

	/**
	 * Number of polls made since the last retry; the retry button resets it to 0.
	 */
	private int mCheckCount = 0;

	/**
	 * True while a retry's polling is in progress; onResume uses it to restart the loop after
	 * onPause removed it.
	 */
	private boolean mFlagDetectWan = false;

	/**
	 * Readable WAN summary built by showWanMessage, shown as a toast on the router image and used
	 * as the no-plug dialog text.
	 */
	private String routerStatus = "";

	/**
	 * Polls the engine's WAN fields after a retry. The first run comes 4000 ms after the retry and
	 * each later run 3000 ms after the one before. Without a pause, the loop gives up on its 20th
	 * run, about 4 + 19 × 3 = 61 seconds in.
	 */
	private Runnable checkWanRunnable = new Runnable() {
		@Override
		public void run() {
			// WAN detection still pending: poll again, at most 20 times
			if ((aiwizard.wanType == 0 || aiwizard.wanType == 6)
					|| (aiwizard.wanStatus == 0)) {
				mCheckCount++;
				if (mCheckCount < 20) {
					mHandler.postDelayed(checkWanRunnable, 3000);
					return;
				}
			}

			// Reached once detection has settled or the limit is hit; clearing the flag stops
			// onResume from restarting the loop.
			mFlagDetectWan = false;

			showWanMessage();

			if (mPBDialog != null && mPBDialog.isShowing()) {
				mPBDialog.dismiss();
				mPBDialog = null;
			}
		}
	};

	public static ASWelcomeFragment newInstance(final int sectionNumber) {
		final ASWelcomeFragment fragment = new ASWelcomeFragment();
		final Bundle args = new Bundle();
		args.putInt(ARG_SECTION_NUMBER, sectionNumber);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Non-cancelable dialog whose positive button opens the router's web page through showWebQIS;
	 * the neutral button only closes it.
	 */
	private void showDSLNotSupportedDialog() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setTitle(R.string.ispmode_not_supported);

		builder.setMessage(R.string.ispmode_not_smartmonitor);

		builder.setCancelable(false);

		builder.setPositiveButton(R.string.go_to_router_page, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int which) {
				showWebQIS();
			}
		});
		builder.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int which) {

			}
		});

		builder.show();
	}

	/**
	 * Builds routerStatus from the engine's WAN type and status names and shows it only for the
	 * two alert cases. For example, type "IP Conflict" with status "Connected" gives "IP Conflict,
	 * Connected", and the first part is then swapped for the localized string. Names that are
	 * equal, ignoring case, collapse to one. Any other type clears the error line.
	 */
	private void showWanMessage() {
		if (aiwizard.wanTypeName.equalsIgnoreCase(aiwizard.wanStatusName))
			routerStatus = aiwizard.wanTypeName;
		else
			routerStatus = aiwizard.wanTypeName + ", " + aiwizard.wanStatusName;

		// Set when one of the two known problem types matched.
		boolean needAlert = false;

		if (aiwizard.wanTypeName.equalsIgnoreCase("IP Conflict")) {
			routerStatus = routerStatus.replace("IP Conflict", getString(R.string.ip_conflict));
			needAlert = true;
		}
		if (aiwizard.wanTypeName.equalsIgnoreCase("Ethernet No Plug")) {
			routerStatus = routerStatus.replace("Ethernet No Plug", getString(R.string.str_hp_no_plug_main));
			needAlert = true;
		}

		if (needAlert) {
			mErrorMessage.setText(routerStatus);
		} else {
			mErrorMessage.setText("");
		}
	}

	/**
	 * Opens the router's page in a browser over plain http, with the host chosen by
	 * Utils.getRouterHost from the model and IP.
	 */
	private void showWebQIS() {
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://" + Utils.getRouterHost(aiwizard.routerModel, aiwizard.routerIp))));
	}

	/**
	 * Non-cancelable dialog whose only button ends the host activity with RESULT_CANCELED, leaving
	 * the wizard.
	 */
	private void showelinkNotSupportedDialog() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setTitle(R.string.ispmode_not_supported);
		builder.setMessage(R.string.ispmode_not_smartmonitor_show_ez_setup);
		builder.setCancelable(false);

		builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				mActivity.setResult(Activity.RESULT_CANCELED);
				mActivity.finish();
			}
		});
		builder.show();
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Casts the attached context, so the host must be a FragmentActivity or this throws
	 * ClassCastException.
	 */
	protected void onAttachToContext(Context context) {
		mActivity = (FragmentActivity)context;
	}

	@TargetApi(23)
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		onAttachToContext(context);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setHasOptionsMenu(true);

		mHandler = new Handler();
		aiwizard = AiWizardEngine.getInstance();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View rootView = inflater.inflate(R.layout.fragment_aswelcometip, container, false);

		View tipInView = (ViewGroup) rootView.findViewById(R.id.tip_in);
		View routerView = (ViewGroup) rootView.findViewById(R.id.title_tip_with_router);
		View detectBox = (ViewGroup) rootView.findViewById(R.id.detect_box);
		View qisBox = (ViewGroup) rootView.findViewById(R.id.qis_box);

		TextView title = tipInView.findViewById(R.id.title_text_textview);
		TextView desc = tipInView.findViewById(R.id.description_text_textview);
		title.setText(getString(R.string.prepare_tip_titel));
		desc.setText(getString(R.string.prepare_tip_desc));

		title = routerView.findViewById(R.id.title_text_textview);
		// The router block's description view doubles as the WAN error line.
		mErrorMessage = routerView.findViewById(R.id.description_text_textview);

		ImageView routerImageView = routerView.findViewById(R.id.icon_router);

		title.setText(ASProductDatabase.getDisplayName(aiwizard.routerModel,""));

		// Falls back to the bundled default picture when the engine has no router bitmap.
		if (aiwizard.routerImage != null)
			routerImageView.setImageBitmap(aiwizard.routerImage);
		else
			routerImageView.setImageResource(R.drawable.router_default);

		routerImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				Toast.makeText(getActivity(), routerStatus, Toast.LENGTH_SHORT).show();
			}
		});

		// Fills the error line from the engine's current WAN state as soon as the view exists.
		showWanMessage();

		Button detectButton = detectBox.findViewById(R.id.next_button);
		detectButton.setText(getString(R.string.dr_auto_detect));
		// The checks run in order and the first match wins. A model containing "DSL-" opens the
		// router web page, the elink combination shows the leaving dialog, and an unplugged
		// Ethernet WAN offers a retry with extra help text. Only when none match does the wizard
		// advance, with wanDetectFlag set to false.
		detectButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(aiwizard.routerModel.contains("DSL-")) {
					showWebQIS();
					return;
				}

				if(aiwizard.elinkSupport == true && aiwizard.routerEnableE == 1 && aiwizard.routerAmasDisable == 1) {
					showelinkNotSupportedDialog();
					return;
				}

				if (aiwizard.wanTypeName.equalsIgnoreCase("Ethernet No Plug")){
					String str = routerStatus;
					str = str + "\n" + getString(R.string.str_hp_no_plug_help);
					showDetectWanAgainDialog(str);
					return;
				}

				// Records the detected type as the user's choice before advancing.
				aiwizard.selectedWanType = aiwizard.wanTypeName;
				aiwizard.wanDetectFlag = false;
				((AiWizardMainActivity) getActivity()).clickNextButton(v);
			}
		});

		Button qisButton = qisBox.findViewById(R.id.next_button);
		qisButton.setText(getString(R.string.str_quick_si));
		qisButton.setTextColor(0xff477afe);
		// Runs the same first two checks as the detect button but has no WAN-plug check; it sets
		// wanDetectFlag to true before advancing.
		qisButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (aiwizard.routerModel.contains("DSL-")) {
					showWebQIS();
					return;
				}

				if(aiwizard.elinkSupport == true && aiwizard.routerEnableE == 1 && aiwizard.routerAmasDisable == 1) {
					showelinkNotSupportedDialog();
					return;
				}

				aiwizard.wanDetectFlag = true;
				((AiWizardMainActivity) getActivity()).clickNextButton(v);
			}
		});

		// DSL models keep the button's space but hide it; its handler would also redirect DSL
		// models to the web page.
		if (aiwizard.routerModel.contains("DSL-")) {
			qisButton.setVisibility(View.INVISIBLE);
		}

		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// Dismisses a retry progress dialog that is still on screen so it does not outlive the
		// view.
		if (mPBDialog != null && mPBDialog.isShowing() == true) {
			mPBDialog.dismiss();
			mPBDialog = null;
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Drops the activity reference once the fragment is detached.
		mActivity = null;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		super.onPause();

		// A null token removes every pending callback and message, which stops the WAN poll loop.
		mHandler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Restarts polling 500 ms after resuming. It continues from the current mCheckCount rather
		// than starting over.
		if (mFlagDetectWan == true)
			mHandler.postDelayed(checkWanRunnable, 500);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Shows the given text with retry and cancel buttons; cancel only closes the dialog.
	 */
	public void showDetectWanAgainDialog(String str) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);

		builder.setMessage(str);

		builder.setCancelable(false);

		builder.setPositiveButton(R.string.str_retry, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int which) {
				// Retry blocks the screen with a non-cancelable progress dialog until
				// checkWanRunnable dismisses it.
				mPBDialog = new ProgressDialog(mActivity);
				mPBDialog.setMessage(getString(R.string.dr_auto_detect_messages_wait_8s));
				mPBDialog.setCancelable(false);
				mPBDialog.show();

				// Starts a fresh WAN lookup in the engine; the first poll is scheduled 4000 ms
				// later.
				aiwizard.refreshWanInfoAsync(true);

				mHandler.postDelayed(checkWanRunnable, 4000);
				mFlagDetectWan = true;

				// Clears the old status and the poll count. These resets take effect before the
				// posted runnable runs, because it runs later on this same thread.
				routerStatus = "";
				mCheckCount = 0;

				mErrorMessage.setText("");
			}
		});

		builder.setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int which) {
				dialog.dismiss();
			}
		});

		builder.show();
	}
}
