/*
 * Shows the Wi-Fi networks held by the shared AiWizardEngine as a list and starts a connection
 * when one is tapped. onCreateView reads the current BSSID, fills an ASDemoAdapter from the
 * engine's scan results and starts a handler timer that repeats every 2000 ms. A pull-to-refresh
 * starts a new scan and, 1200 ms later on the same handler, reloads the engine's results and
 * rebuilds the rows. The adapter keeps titles, subtitles and types as parallel lists indexed by
 * row, plus a copy of the scan results, and both drawing and click handling branch on the row's
 * type string. Tapping a network row resets the engine's connection state, asks the engine to
 * connect, and moves the hosting activity to its next step, while onDestroyView stops the timer
 * and drops any pending refresh callback.
 */
package com.valvibex.aiwizard;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.teltario.aihome.R;
import com.teltario.engine.ApInfo;
import com.teltario.engine.AiWizardEngine;
import com.teltario.engine.AiWizardLog;
import com.valvibex.DUTUtil.DUTUtil;

import java.util.ArrayList;

public class ASLightConnectToDeviceFragment extends Fragment {
	/**
	 * Filled with the engine singleton in onCreateView; the same engine supplies the scan results
	 * that the adapter copies.
	 */
	AiWizardEngine aiwizard = null;
	ASDemoAdapter adapter = null;
	ListView listView = null;
	View headerView = null;
	SwipeRefreshLayout swipeRefreshLayout = null;
	/**
	 * Holds the BSSID of the network the phone is on, trimmed and upper-cased, or "" when none is
	 * reported; updateData compares each scan result's BSSID with it to mark the connected row.
	 */
	String currentWifiBSSID = "";
	
	/**
	 * Created by timerPowerOn and set back to null by timerPowerOff; it drives the repeating tick
	 * and also carries the delayed refresh posted from the swipe listener.
	 */
	private Handler timerHandler = null;
	/**
	 * Milliseconds between ticks of timerRunnable.
	 */
	private long timerInterval = 2000;
	/**
	 * Incremented once per tick and never reset in this class.
	 */
	private long timerCount = 0;

	private static final String ARG_SECTION_NUMBER = "section_number";

	/**
	 * Stores the section number in the arguments bundle under ARG_SECTION_NUMBER, so it survives
	 * when the framework re-creates the fragment.
	 */
	public static ASLightConnectToDeviceFragment newInstance(int sectionNumber) {
		ASLightConnectToDeviceFragment fragment = new ASLightConnectToDeviceFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_SECTION_NUMBER, sectionNumber);
		fragment.setArguments(args);
		return fragment;
	}

	public ASLightConnectToDeviceFragment() {
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Opts this fragment into the options-menu callbacks onCreateOptionsMenu and
		// onOptionsItemSelected, which here only defer to the base class.
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(
				R.layout.aiwizard_fragment_connecttodevice_light, container,
				false);

		aiwizard = AiWizardEngine.getInstance();
		
		TextView versionTextView = (TextView) rootView.findViewById(R.id.versionTextView);
		// Shows the app version held by the engine, then a space, then the library version from
		// DUTUtil.
		versionTextView.setText(aiwizard.appVersion + " " + DUTUtil.libVersionText());

		WifiManager wifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		// getBSSID returns null when the phone is not associated with a network, so that case
		// falls back to an empty string; trimming and upper-casing make later comparisons
		// independent of the returned format.
		if (wifiManager != null && wifiManager.getConnectionInfo().getBSSID() != null)
			currentWifiBSSID = wifiManager.getConnectionInfo().getBSSID().trim().toUpperCase();
		else
			currentWifiBSSID = "";

		// The adapter is filled before it is attached, so the list shows the engine's existing
		// scan results at once.
		adapter = new ASDemoAdapter(getActivity());
		adapter.updateData();

		ListView listView = (ListView) rootView.findViewById(R.id.listView);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(adapter);

		// Creates timerHandler, which the refresh listener below posts its delayed work on, so
		// this call has to come before any refresh can run.
		timerPowerOn();
		
		swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
		// Four ARGB colors that the refresh spinner cycles through.
		swipeRefreshLayout.setColorSchemeColors(0xFF0F9D58, 0xFFDB4437, 0xFF4285F4, 0xFFF4B400);
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// The list stays disabled during the refresh, so rows cannot be tapped while the
				// data behind them is about to be replaced.
				listView.setEnabled(false);
				
				WifiManager wifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
				// startScan only requests a scan and the results arrive later, which is why the
				// engine's results are re-read only after the 1200 ms delay.
				if (wifiManager != null)
					wifiManager.startScan();
				if (wifiManager != null && wifiManager.getConnectionInfo().getBSSID() != null)
					currentWifiBSSID = wifiManager.getConnectionInfo().getBSSID().trim().toUpperCase();
				else
					currentWifiBSSID = "";

				// Because this is posted on the timer handler, timerPowerOff in onDestroyView also
				// cancels it if the view is torn down before the 1200 ms pass.
				timerHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						// Ends the spinner and re-enables taps just before the rows are rebuilt.
						swipeRefreshLayout.setRefreshing(false);
						listView.setEnabled(true);
						// The shared scan results are refreshed first, because updateData copies
						// whatever AiWizardEngine holds at the moment it runs.
						AiWizardEngine.getInstance().updateScanResults((Context) getActivity());
						adapter.updateData();
					}
				}, 1200);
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

		// 記得在結束Activity或Fragment時呼叫這個方法
		timerPowerOff();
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
		
		AppCompatActivity activity = (AppCompatActivity) getActivity();
		if (activity == null)
			return;
		// Reuses the localized router prompt by replacing the lowercase word "router" with
		// "repeater"; a translation without that exact word is shown unchanged.
		activity.getSupportActionBar().setTitle(getString(R.string.aiwizard_qis_intro_select_your_router_to_set_up).replace("router", "repeater"));
	}

	@Override
	public void onStop() {
		super.onStop();
		
		AppCompatActivity activity = (AppCompatActivity) getActivity();
		if (activity == null)
			return;
		// Clears the title set in onStart, so it does not linger once this page stops.
		activity.getSupportActionBar().setTitle("");
	}

	
	
	
	
	
	
	
	
	
	// /////////////////////////////////////////////////////////////////////////////////////////////
	// Timer
	// /////////////////////////////////////////////////////////////////////////////////////////////

	public void timerPowerOn() {
		// Makes repeated calls harmless: a second call while the timer runs neither creates a
		// second handler nor doubles the tick rate.
		if (timerHandler != null)
			return;

		// The no-argument Handler binds to the calling thread's Looper; it is created from
		// onCreateView, so the ticks and the refresh callback run on the main thread.
		timerHandler = new Handler();
		timerHandler.postDelayed(timerRunnable, timerInterval);
	}

	public void timerPowerOff() {
		if (timerHandler == null)
			return;

		// Passing null removes every pending runnable and message on this handler, including a
		// pending refresh callback.
		timerHandler.removeCallbacksAndMessages(null);
		// Resetting to null lets a later timerPowerOn start the timer again.
		timerHandler = null;
	}

	public void timerUpdate() {
	}

	public Runnable timerRunnable = new Runnable() {
		@Override
		public void run() {
			// Reposting first keeps the tick running every timerInterval until timerPowerOff
			// removes it; for example, about 6 seconds after start three ticks have run and
			// timerCount is 3.
			timerHandler.postDelayed(timerRunnable, timerInterval);
			timerUpdate();
			timerCount++;
		}
	};

	public class ASDemoAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
		/**
		 * titles, subtitles and types are parallel lists in which index i of each describes row i,
		 * so they must always have equal length; updateData rebuilds all three together.
		 */
		public ArrayList<String> titles = new ArrayList<String>();
		public ArrayList<String> subtitles = new ArrayList<String>();
		public ArrayList<String> types = new ArrayList<String>();
		/**
		 * Holds a copy of AiWizardEngine.scanResults taken in updateData. Its indices match the
		 * rows only while every row is "Type2", which holds whenever the list is non-empty.
		 */
		public ArrayList<ApInfo> scanResults = new ArrayList<ApInfo>();

		private Context mContext;
		private LayoutInflater inflater;

		public ASDemoAdapter(Context context) {
			mContext = context;
			inflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {
			// The row count comes from titles alone and relies on the three lists having the same
			// length.
			return titles.size();
		}

		@Override
		public String getItem(int position) {
			return titles.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids equal positions, which onItemClick relies on when it indexes the lists with
			// id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;

			// A new view is inflated on every call, and the type string, compared
			// case-insensitively, picks the layout; each of these layouts is expected to contain
			// textView1 for the title.
			if (types.get(position).equalsIgnoreCase("Section")) {
				view = inflater.inflate(
						R.layout.aiwizard_fragment_listitem_section, parent,
						false);
			} else if (types.get(position).equalsIgnoreCase("Type1")) {
				view = inflater.inflate(
						R.layout.aiwizard_fragment_listitem1, parent, false);
			} else if (types.get(position).equalsIgnoreCase("Type2")) {
				view = inflater.inflate(
						R.layout.aiwizard_fragment_listitem2_light, parent, false);
			} else if (types.get(position).equalsIgnoreCase("Type3")) {
				view = inflater.inflate(
						R.layout.aiwizard_fragment_listitem3, parent, false);
			} else if (types.get(position).equalsIgnoreCase("Switch")) {
				view = inflater.inflate(
						R.layout.aiwizard_fragment_listitem_switch, parent,
						false);
			} else if (types.get(position).equalsIgnoreCase("Input1")) {
				view = inflater.inflate(
						R.layout.aiwizard_fragment_listitem_input1, parent,
						false);
			} else if (types.get(position).equalsIgnoreCase("Input2")) {
				view = inflater.inflate(
						R.layout.aiwizard_fragment_listitem_input2, parent,
						false);
			} else if (types.get(position).equalsIgnoreCase("Selection")) {
				view = inflater.inflate(
						R.layout.aiwizard_fragment_listitem_selection, parent,
						false);
			} else if (types.get(position).equalsIgnoreCase("Image")) {
				view = inflater.inflate(
						R.layout.aiwizard_fragment_listitem_image, parent,
						false);
			} else if (types.get(position).equalsIgnoreCase("Progress1")) {
				view = inflater.inflate(
						R.layout.aiwizard_fragment_listitem_progress1, parent,
						false);
			} else if (types.get(position).equalsIgnoreCase("Progress2")) {
				view = inflater.inflate(
						R.layout.aiwizard_fragment_listitem_progress2, parent,
						false);
			} else if (types.get(position).equalsIgnoreCase("Button1")) {
				view = inflater.inflate(
						R.layout.aiwizard_fragment_listitem_button1, parent,
						false);
			} else if (types.get(position).equalsIgnoreCase("Button2")) {
				view = inflater.inflate(
						R.layout.aiwizard_fragment_listitem_button2, parent,
						false);
			} else if (types.get(position).equalsIgnoreCase("Title1")) {
				view = inflater.inflate(
						R.layout.aiwizard_fragment_listitem_title1_light, parent, false);
			} else if (types.get(position).equalsIgnoreCase("Title2")) {
				view = inflater.inflate(
						R.layout.aiwizard_fragment_listitem_title2, parent,
						false);
			} else if (types.get(position).equalsIgnoreCase("Title3")) {
				view = inflater.inflate(
						R.layout.aiwizard_fragment_listitem_title3, parent,
						false);
			} else if (types.get(position).equalsIgnoreCase("Step")) {
				view = inflater.inflate(R.layout.aiwizard_fragment_listitem_step_light, parent, false);
			}

			if (view != null) {
				TextView textView = (TextView) view.findViewById(R.id.textView1);
				textView.setText(titles.get(position));
			}

			// A second pass fills the fields that depend on the row type, such as the subtitle in
			// textView2.
			if (view != null) {
				if (types.get(position).equalsIgnoreCase("Section")) {
					
				} else if (types.get(position).equalsIgnoreCase("Type1")) {
					TextView textView = (TextView) view.findViewById(R.id.textView2);
					textView.setText(subtitles.get(position));
				} else if (types.get(position).equalsIgnoreCase("Type2")) {
					TextView textView = (TextView) view.findViewById(R.id.textView2);
					textView.setText(subtitles.get(position));
					// The size check keeps position from being used as an index into scanResults
					// when the list holds only the header and step rows.
					if (scanResults.size() > 0) {
				        // calculateSignalLevel maps the result's signal to a level from 0 to 4;
				        // for example, level 4 shows the full icon, while level 0 falls to the
				        // default branch and gets the same one-bar icon as level 1.
				        int level = WifiManager.calculateSignalLevel(scanResults.get(position).signal, 5);
				        ImageView imageView = (ImageView) view.findViewById(R.id.imageView1);
				        imageView.setVisibility(View.VISIBLE);
				        switch (level) {
				            case 4:
				                imageView.setImageResource(R.drawable.aiwizard_icon_signal_4);
				                break;
				            case 3:
				                imageView.setImageResource(R.drawable.aiwizard_icon_signal_3);
				                break;
				            case 2:
					            imageView.setImageResource(R.drawable.aiwizard_icon_signal_2);
				                break;
				            case 1:
					            imageView.setImageResource(R.drawable.aiwizard_icon_signal_1);
				                break;
				            default:
				            	imageView.setImageResource(R.drawable.aiwizard_icon_signal_1);
				                break;
				        }
					}
				} else if (types.get(position).equalsIgnoreCase("Type3")) {
					TextView textView = (TextView) view.findViewById(R.id.textView2);
					textView.setText(subtitles.get(position));
				} else if (types.get(position).equalsIgnoreCase("Switch")) {
					Switch switch1 = (Switch) view.findViewById(R.id.switch1);
					// A subtitle of "ON", in any case, checks the switch, and any other text
					// unchecks it.
					if (subtitles.get(position).equalsIgnoreCase("ON")) {
						switch1.setChecked(true);
					} else {
						switch1.setChecked(false);
					}
				} else if (types.get(position).equalsIgnoreCase("Input1")) {
					TextView textView = (TextView) view.findViewById(R.id.textView2);
					textView.setText(subtitles.get(position));
				} else if (types.get(position).equalsIgnoreCase("Input2")) {
					TextView textView = (TextView) view.findViewById(R.id.textView2);
					textView.setText(subtitles.get(position));
				} else if (types.get(position).equalsIgnoreCase("Selection")) {
					TextView textView = (TextView) view.findViewById(R.id.textView2);
					textView.setText(subtitles.get(position));
				} else if (types.get(position).equalsIgnoreCase("Image")) {
				} else if (types.get(position).equalsIgnoreCase("Progress1")) {
				} else if (types.get(position).equalsIgnoreCase("Progress2")) {
				} else if (types.get(position).equalsIgnoreCase("Button1")) {
					Button button1 = (Button) view.findViewById(R.id.button1);
					button1.setText(subtitles.get(position));
					// The button gets its label but is then hidden, so Button1 rows show only
					// their title.
					button1.setVisibility(View.GONE);
				} else if (types.get(position).equalsIgnoreCase("Button2")) {
					Button button1 = (Button) view.findViewById(R.id.button1);
					button1.setText(subtitles.get(position));
				} else if (types.get(position).equalsIgnoreCase("Title1")) {
					TextView textView = (TextView) view.findViewById(R.id.textView2);
					textView.setText(subtitles.get(position));
				} else if (types.get(position).equalsIgnoreCase("Title2")) {
					TextView textView = (TextView) view.findViewById(R.id.textView2);
					textView.setText(subtitles.get(position));
				} else if (types.get(position).equalsIgnoreCase("Title3")) {
					TextView textView = (TextView) view.findViewById(R.id.textView2);
					textView.setText(subtitles.get(position));
				} else if (types.get(position).equalsIgnoreCase("Step")) {
					TextView textView = (TextView) view.findViewById(R.id.textView2);
					textView.setText(subtitles.get(position));
					ImageView imageView = (ImageView) view.findViewById(R.id.imageView1);
					// Step rows pick their picture by matching the title against the localized
					// step strings, and a title that matches none keeps the layout's default
					// image.
					if (titles.get(position).equalsIgnoreCase(
							getString(R.string.aiwizard_qis_intro_step_1))) {
						imageView.setImageResource(R.drawable.aiwizard_image_step1_phone_setting_light);
					} else if (titles.get(position).equalsIgnoreCase(
							getString(R.string.aiwizard_qis_intro_step_2))) {
						imageView.setImageResource(R.drawable.aiwizard_image_step2_wifi_setting_light);
					} else if (titles.get(position).equalsIgnoreCase(
							getString(R.string.aiwizard_qis_intro_step_3))) {
						imageView.setImageResource(R.drawable.aiwizard_image_step3_network_key_light);
					} else {
						
					}
				}
			}

			// The tag is the position offset by 1000, so row 2 is tagged 1002; onItemClick writes
			// this tag to the log.
			view.setTag(position + 1000);

			return view;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			AiWizardLog.log("DemoAiWizard", "onItemClick "
					+ view.getTag() + " " + position + " " + id);

			// id equals position here (see getItemId), so it indexes the same row the user tapped.
			if (types.get((int) id).equalsIgnoreCase("Section") || types.get((int) id).equalsIgnoreCase("Type1")) {
				
			} else if (types.get((int) id).equalsIgnoreCase("Type2")) {
				// With no scan results the rows are the header and step rows, so there is no
				// ApInfo to connect to.
				if (scanResults.size() == 0)
					return;
				
				// This index is valid because, whenever results exist, every row is a network row
				// in scan order, so row id N is scanResults entry N.
				ApInfo result = scanResults.get((int) id);
				
				AiWizardLog.log("AiWizard", "Connecting to "
						+ result.ssid + "(" + result.bssid.toUpperCase() + ")");
				
				AiWizardEngine easyWizard = AiWizardEngine.getInstance();
				// Clears any earlier connection state in the engine before the new attempt.
				easyWizard.resetConnectionState();
				// After the engine is asked to connect, the hosting activity is cast to
				// AiWizardLightMainActivity and moved to its next step; the cast throws if this
				// fragment is hosted by any other activity.
				easyWizard.connectToAp(getActivity(), result);
				
				((AiWizardLightMainActivity) getActivity()).clickNextButton(null);
			} else if (types.get((int) id).equalsIgnoreCase("Type3") || types.get((int) id).equalsIgnoreCase("Switch")) {
				
			} else if (types.get((int) id).equalsIgnoreCase("Input1")) {
				((AiWizardMainActivity) getActivity()).showDemoDialog("Edit "
						+ titles.get((int) id), subtitles.get((int) id));
			} else if (types.get((int) id).equalsIgnoreCase("Input2")) {
				((AiWizardMainActivity) getActivity()).showDemoDialog("Edit",
						titles.get((int) id), subtitles.get((int) id));
			} else if (types.get((int) id).equalsIgnoreCase("Selection")) {
				((AiWizardMainActivity) getActivity())
						.showDemoSelectionDialog(titles.get((int) id),
								subtitles.get((int) id));
			} else if (types.get((int) id).equalsIgnoreCase("Image")) {
				
			} else if (types.get((int) id).equalsIgnoreCase("Progress1")) {
				
			} else if (types.get((int) id).equalsIgnoreCase("Progress2")) {
				
			} else if (types.get((int) id).equalsIgnoreCase("Button1")) {
				
			} else if (types.get((int) id).equalsIgnoreCase("Button2")) {
				
			} else if (types.get((int) id).equalsIgnoreCase("Title1")) {
				
			} else if (types.get((int) id).equalsIgnoreCase("Title2")) {
				
			} else if (types.get((int) id).equalsIgnoreCase("Title3")) {
				
			} else if (types.get((int) id).equalsIgnoreCase("Step")) {
				
			} else {
				((AiWizardMainActivity) getActivity()).showDemoDialog();
			}
		}

		/**
		 * Rebuilds all rows from the current AiWizardEngine scan results. The network with the
		 * current BSSID gets a "connected" suffix. With no results it builds one "Title1" header
		 * and two "Step" rows instead.
		 */
		public void updateData() {
			// Copies the engine's list into this one, sharing the ApInfo objects, so later engine
			// updates appear only after the next updateData call.
			scanResults.clear();
			scanResults.addAll(AiWizardEngine.getInstance().scanResults);

			titles.clear();
			subtitles.clear();
			types.clear();

			for (int i = 0;i < scanResults.size();i++) {
				ApInfo result = scanResults.get(i);
				
				// Matches without regard to case against the normalized current BSSID; for
				// example, a result with bssid "aa:bb:cc:dd:ee:ff" while the phone is on
				// "AA:BB:CC:DD:EE:FF" gets the localized connected label appended to its SSID.
				if (result.bssid.equalsIgnoreCase(currentWifiBSSID))
					titles.add(result.ssid + " (" + getString(R.string.aiwizard_qis_intro_connected) + ")");
				else
					titles.add(result.ssid);
				// The subtitle shows the BSSID in upper case, whatever case the scan result used.
				subtitles.add(result.bssid.toUpperCase());
				types.add("Type2");
			}
			
			// Both branches end with notifyDataSetChanged, so the ListView redraws with the new
			// row count.
			if (scanResults.size() > 0) {
				notifyDataSetChanged();
			} else {
				// The fallback rows are a Title1 header and two Step rows, added as matching
				// title, subtitle and type entries so the three lists keep the same length; the
				// header's subtitle is empty.
				titles.add(getString(R.string.aiwizard_qis_intro_before_your_setting));
				titles.add(getString(R.string.aiwizard_qis_intro_step_1));
				titles.add(getString(R.string.aiwizard_qis_intro_step_2));

				subtitles.add("");
				subtitles.add(getString(R.string.aiwizard_qis_intro_open_your_device_wireless_settings));
				subtitles.add(getString(R.string.aiwizard_qis_intro_find_default_asus_network_and_connect));

				types.add("Title1");
				types.add("Step");
				types.add("Step");

				notifyDataSetChanged();
			}
		}
	}
}
