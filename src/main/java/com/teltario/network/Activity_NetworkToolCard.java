/*
 * Hosts the network tools as a home menu of tappable items plus one fragment container, and
 * switches screens by replacing the container's fragment and toggling which of the two views is
 * visible. An integer mode records the current screen. The show methods set it, while back, up,
 * the search box and rescan read it to decide what to do. Each tool's fragment is created once as
 * a field and reused on every switch. At creation the activity also initialises the shared wifi
 * manager, loads saved filters from preferences when that option is on, and starts a wifi scan.
 */
package com.teltario.network;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.FragmentManager;

import java.util.Arrays;
import java.util.List;

public class Activity_NetworkToolCard extends ActivityBase
{
	/**
	 * Current screen: 0 home, 2 wifi scan list, 3 wifi analyzer, 4 wifi signal, 5 ping, 6
	 * traceroute, 8 device scan, 9 service scan, 10 web view; it starts at 0 by Java default.
	 */
	private int mode;
	private FrameLayout fragmentContainer = null;
	private ScrollView homeScrollView = null;
	private Menu optionsMenu = null;
	/**
	 * Stays null until the options menu is created, which happens after onCreate has already
	 * called showHome, so every show method checks it before use.
	 */
	private SearchView searchView;

	/**
	 * Each fragment is built once with the activity, and the same instance goes back into the
	 * container each time its screen is shown.
	 */
	private Fragment_IPInformation ipInfoFragment = Fragment_IPInformation.newInstance();
	private Fragment_wifiScanList wifiScanFragment = Fragment_wifiScanList.newInstance();
	private Fragment_wifiAnalyzer wifiAnalyzerFragment = Fragment_wifiAnalyzer.newInstance();
	private Fragment_wifiSignal wifiSignalFragment = Fragment_wifiSignal.newInstance();
	private Fragment_Ping pingFragment = Fragment_Ping.newInstance();
	private Fragment_Traceroute tracerouteFragment = Fragment_Traceroute.newInstance();
	private Fragment_DNSTest dnsTestFragment = Fragment_DNSTest.newInstance();
	private Fragment_DeviceScan deviceScanFragment = Fragment_DeviceScan.newInstance();
	private Fragment_ServiceScan serviceScanFragment = Fragment_ServiceScan.newInstance();
	private Fragment_WebView webViewFragment = Fragment_WebView.newInstance();

	/**
	 * Back goes two levels deep only in the scan chain: web view returns to service scan without a
	 * new start request, service scan returns to device scan, any other tool returns home, and
	 * home closes the activity.
	 */
	private void handleBack()
	{
		if (mode == 0)
			finish();
		else if (mode == 9)
			showDeviceScan();
		else if (mode == 10)
			showServiceScan(false);
		else
			showHome();
	}

	private void setActionBarTitle(String str)
	{
		ActionBar ab = getSupportActionBar();

		if (ab != null)
			ab.setTitle(str);
	}

	/**
	 * Home does not remove the current fragment; it only hides the container and shows the home
	 * menu in its place.
	 */
	private void showHome()
	{
		mode = 0;
		fragmentContainer.setVisibility(View.GONE);
		homeScrollView.setVisibility(View.VISIBLE);

		if (searchView != null)
			searchView.setVisibility(View.GONE);

		setActionBarTitle(getString(R.string.title_home));
	}

	private void showDeviceScan()
	{
		FragmentManager fragMgr = getSupportFragmentManager();

		mode = 8;
		// replace drops whatever fragment the container held, so only one tool is attached at a
		// time.
		fragMgr.beginTransaction().replace(R.id.fragment_container, deviceScanFragment).commit();
		fragmentContainer.setVisibility(View.VISIBLE);
		homeScrollView.setVisibility(View.GONE);

		if (searchView != null)
			searchView.setVisibility(View.GONE);

		setActionBarTitle(getString(R.string.title_device_scan));
	}

	private void showPing()
	{
		FragmentManager fragMgr = getSupportFragmentManager();

		mode = 5;
		fragMgr.beginTransaction().replace(R.id.fragment_container, pingFragment).commit();
		fragmentContainer.setVisibility(View.VISIBLE);
		homeScrollView.setVisibility(View.GONE);

		if (searchView != null)
			searchView.setVisibility(View.GONE);

		setActionBarTitle(getString(R.string.title_ping));
	}

	/**
	 * requestStart is true only when a host was just picked. Returning from the web view passes
	 * false, so the fragment is shown again without a new start request.
	 */
	private void showServiceScan(boolean requestStart)
	{
		FragmentManager fragMgr = getSupportFragmentManager();

		mode = 9;
		fragMgr.beginTransaction().replace(R.id.fragment_container, serviceScanFragment).commit();
		fragmentContainer.setVisibility(View.VISIBLE);
		homeScrollView.setVisibility(View.GONE);

		if (searchView != null)
			searchView.setVisibility(View.GONE);

		if (requestStart)
			serviceScanFragment.requestStart();

		setActionBarTitle(getString(R.string.title_service_scan));
	}

	private void showTraceroute()
	{
		FragmentManager fragMgr = getSupportFragmentManager();

		mode = 6;
		fragMgr.beginTransaction().replace(R.id.fragment_container, tracerouteFragment).commit();
		fragmentContainer.setVisibility(View.VISIBLE);
		homeScrollView.setVisibility(View.GONE);

		if (searchView != null)
			searchView.setVisibility(View.GONE);

		setActionBarTitle(getString(R.string.title_traceroute));
	}

	/**
	 * The caller supplies the action bar title; openWebPage passes the URL itself.
	 */
	private void showWebView(String title)
	{
		FragmentManager fragMgr = getSupportFragmentManager();

		mode = 10;
		fragMgr.beginTransaction().replace(R.id.fragment_container, webViewFragment).commit();
		fragmentContainer.setVisibility(View.VISIBLE);
		homeScrollView.setVisibility(View.GONE);

		if (searchView != null)
			searchView.setVisibility(View.GONE);

		setActionBarTitle(title);
	}

	private void showWifiAnalyzer()
	{
		FragmentManager fragMgr = getSupportFragmentManager();

		mode = 3; // wifiAnalyzer
		// Unlike the other screens, this commit is allowed after the activity has saved its state,
		// in which case the switch may be lost if that state is later restored.
		fragMgr.beginTransaction().replace(R.id.fragment_container, wifiAnalyzerFragment).commitAllowingStateLoss();
		fragmentContainer.setVisibility(View.VISIBLE);
		homeScrollView.setVisibility(View.GONE);

		// The search box is visible only on the two wifi list screens, modes 2 and 3, the only
		// ones whose fragments receive the query.
		if (searchView != null)
			searchView.setVisibility(View.VISIBLE);

		setActionBarTitle(getString(R.string.title_wifi_analyzer));
	}

	private void showWifiScanList()
	{
		FragmentManager fragMgr = getSupportFragmentManager();

		mode = 2; // wifiScanList
		fragMgr.beginTransaction().replace(R.id.fragment_container, wifiScanFragment).commit();
		fragmentContainer.setVisibility(View.VISIBLE);
		homeScrollView.setVisibility(View.GONE);

		if (searchView != null)
			searchView.setVisibility(View.VISIBLE);

		setActionBarTitle(getString(R.string.title_wifi_scan_list));
	}

	private void showWifiSignal()
	{
		FragmentManager fragMgr = getSupportFragmentManager();

		mode = 4; // wifiSignal
		fragMgr.beginTransaction().replace(R.id.fragment_container, wifiSignalFragment).commit();
		fragmentContainer.setVisibility(View.VISIBLE);
		homeScrollView.setVisibility(View.GONE);

		if (searchView != null)
			searchView.setVisibility(View.GONE);

		setActionBarTitle(getString(R.string.title_wifi_signal));
	}

	@Override
	public void onHostSelected(DiscoveryHostInfo hostInfo)
	{
		// A null host leaves the current screen unchanged. Otherwise the host is handed over
		// before the screen is shown, so the start request made there acts on this host.
		if (hostInfo == null)
			return;

		serviceScanFragment.setHostInfo(hostInfo);
		showServiceScan(true);
	}

	@Override
	public void onRescan()
	{
		// Outside modes 2 and 3 a rescan request is ignored. In those modes it starts a new scan
		// through the shared manager and clears the visible fragment's filter.
		if (mode == 2)
		{
			AppGlobalWifiManager.getInstance().scanWifi();
			wifiScanFragment.setFilter("");
		}
		else if (mode == 3)
		{
			AppGlobalWifiManager.getInstance().scanWifi();
			wifiAnalyzerFragment.setFilter("");
		}
	}

	public void openWebPage(String url)
	{
		webViewFragment.setUrl(url);
		// The URL is set on the fragment before it is shown, and the URL doubles as the screen
		// title.
		showWebView(url);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_network_tool_card);

		ActionBar actionbar = getSupportActionBar();

		if (actionbar != null)
		{
			actionbar.setHomeButtonEnabled(true);
			actionbar.setDisplayHomeAsUpEnabled(true);
		}

		fragmentContainer = findViewById(R.id.fragment_container);
		homeScrollView = findViewById(R.id.home_scroll_view);

		// Home is shown first so that mode and view visibility agree before any click listener can
		// fire.
		showHome();

		// Only six tools have a home item; the service scan and web view screens are reached
		// through onHostSelected, openWebPage or back navigation.
		LinearLayout lay = findViewById(R.id.item_wifi_scan_list);
		lay.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				showWifiScanList();
			}
		});

		lay = findViewById(R.id.item_wifi_analyzer);
		lay.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				showWifiAnalyzer();
			}
		});

		lay = findViewById(R.id.item_wifi_signal);
		lay.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				showWifiSignal();
			}
		});

		lay = findViewById(R.id.item_ping);
		lay.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				showPing();
			}
		});

		lay = findViewById(R.id.item_traceroute);
		lay.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				showTraceroute();
			}
		});

		lay = findViewById(R.id.item_device_scan);
		lay.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				showDeviceScan();
			}
		});

		AppGlobalWifiManager manager = AppGlobalWifiManager.getInstance();

		// init runs before the filter and scan calls below, which all go to the same shared
		// instance.
		manager.init(this);

		SharedPreferences sp = getSharedPreferences(AppConstant.preferencesName, 0);

		// Stored filters are applied only when the filter option is on. Otherwise whatever filters
		// the shared manager already holds are kept.
		if (sp.getBoolean("filter_function", false))
		{
			manager.clearFilters();

			try
			{
				// The stored list is tab-separated, so "home\toffice" adds the two filters "home"
				// and "office". An empty stored string splits into one empty string, which is
				// added as well. Any exception stops the loop silently and keeps the filters added
				// so far.
				List<String> str = Arrays.asList(sp.getString("filter_list", "").split("\t"));

				for (int i = 0; i < str.size(); i++)
					manager.addFilter(str.get(i));
			}
			catch (Exception e)
			{
			}
		}

		manager.scanWifi();
	}

	public boolean onCreateOptionsMenu(Menu menu)
	{
		optionsMenu = menu;

		getMenuInflater().inflate(R.menu.menu_network_tool_card, optionsMenu);
		// The search view comes from the menu's search action. Its listener filters on every text
		// change and does nothing on submit.
		searchView = (SearchView) optionsMenu.findItem(R.id.action_search).getActionView();

		if (searchView != null)
		{
			searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener()
			{
				@Override
				public boolean onQueryTextChange(String query)
				{
					// The query is lowercased before it is passed on, so "Home" becomes "home".
					// Returning false lets the default handling continue.
					query = query.toLowerCase();

					if (mode == 2)
					{
						// wifiScanList
						wifiScanFragment.setFilter(query);
					}
					else if (mode == 3)
					{
						// wifiAnalyzer
						wifiAnalyzerFragment.setFilter(query);
					}

					return false;
				}

				@Override
				public boolean onQueryTextSubmit(String query)
				{
					return false;
				}
			});
		}

		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Only the first back press is handled, when the repeat count is 0. It goes through
		// handleBack and is consumed; repeats from a held key fall through to the default
		// handling.
		if (Integer.parseInt(Build.VERSION.SDK) > 5 && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
		{
			handleBack();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			// The action bar up arrow behaves exactly like the back key.
			case android.R.id.home:
				handleBack();
				return true;

			case R.id.action_ssid_filter:
				(new Dialog_SSIDFilterSetting(this)).showDialog();
				return true;
		}

		return super.onOptionsItemSelected(item);
	}
}
