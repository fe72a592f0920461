package com.teltario.aihome;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.teltario.aihome.device.DeviceListBaseFragment;
import com.teltario.aihome.dialog.FixOomIssueDialog;
import com.teltario.aihome.dialog.FixWrongSettingDialog;
import com.teltario.aihome.family.TabParentalControlFragment;
import com.teltario.aihome.feature.UsbTetheringFragment;
import com.teltario.aihome.homepage.HomeBusinessFragment;
import com.teltario.aihome.homepage.HomeFragment;
import com.teltario.aihome.homepage.HomeRtFragment;
import com.teltario.aihome.homepage.HomeSimplicityFragment;
import com.teltario.aihome.insight.AiInsightFragment;
import com.teltario.aihome.launch.LaunchMainActivity;
import com.teltario.aihome.navigation.BadgeDrawerArrowDrawable;
import com.teltario.aihome.ncard.AppNotificationCardHandler;
import com.teltario.aihome.ncard.NotificationAction;
import com.teltario.aihome.ncard.NotificationCardStyle;
import com.teltario.aihome.ncard.NotificationInfo;
import com.teltario.aihome.notification.NotificationUtil;
import com.teltario.aihome.onboarding.OBMainActivity;
import com.teltario.aihome.settings.AmazonCertifiedForHumansFragment;
import com.teltario.aihome.settings.SettingsFragment;
import com.teltario.aihome.util.AppUtil;
import com.teltario.aihome.util.ChangeAppThemeUtils;
import com.teltario.aihome.util.DeviceListUtils;
import com.teltario.aihome.util.EulaUtil;
import com.teltario.aihome.util.NavigationHelper;
import com.teltario.aihome.util.ThemeUtil;
import com.teltario.engine.ASCommit;
import com.teltario.engine.ASDevice;
import com.teltario.engine.ASLog;
import com.teltario.engine.AiHomeEngine;
import com.valvibex.aiwizard.AiWizardMainActivity;

/**
 * The launcher and the tab host. The tabs, in the order of their section numbers, are home (the
 * dashboard of the app theme), devices, AI insights, parental controls and settings; their pages
 * go into R.id.flContentMain, and pages opened over them into R.id.container or the drawer layout.
 * While no router session is ready, LaunchMainActivity is opened for its result: RESULT_OK starts
 * the router session and shows the home tab, anything else closes the app.
 */
public class MainActivity extends BaseActivity implements NavigationDrawerFragment.NavigationDrawerCallbacks {

    private static final int REQUEST_LAUNCH = 5001;
    // The wizard's own request code, as LaunchMainActivity uses it.
    private static final int REQUEST_DEVICE_SETUP = 6001;
    private static final String PREFS = "MainActivity";

    /** Set once the person has seen the radio-off notice (RadioOffBottomDlg). */
    public boolean afcAllowed = false;

    private AiHomeEngine engine;
    private DrawerLayout drawerLayout;
    private Toolbar toolbar;
    private ActionBarDrawerToggle drawerToggle;
    private BadgeDrawerArrowDrawable drawerArrow;
    private BottomNavigationView bottomNavigation;
    private NavigationDrawerFragment navigationDrawerFragment;
    private int currentSection = 1;
    private boolean refreshNeeded = false;
    private int lastGateway = 0;
    /** The session's configuration read (loadConfig); once done, the remote connection card is checked. */
    private ASCommit sessionCommit;

    private final AiHomeEngine.Callback engineCallback = timestamp -> {
        if (sessionCommit != null && sessionCommit.state >= 2) {
            sessionCommit = null;
            if (engine.currentDevice != null) {
                refreshRemoteConnectionCard();
            }
        }
        return true;
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ASLog.d("AiHome", "MainActivity onCreate");
        engine = AiHomeEngine.getInstance();
        try {
            engine.appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            ASLog.d("AiHome", "MainActivity no package info " + e);
        }
        AppNotificationCardHandler.getInstance().init(getApplicationContext());

        // The theme must be set before setContentView to affect the inflated layout.
        setTheme(R.style.AppTheme_NoActionBar);
        setContentView(R.layout.activity_main);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        drawerLayout = findViewById(R.id.drawer_layout);
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.main_drawer_open, R.string.main_drawer_close);
        drawerArrow = new BadgeDrawerArrowDrawable(toolbar.getContext());
        drawerToggle.setDrawerArrowDrawable(drawerArrow);
        drawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.syncState();

        navigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        navigationDrawerFragment.setUp(R.id.navigation_drawer, drawerLayout);

        bottomNavigation = findViewById(R.id.bottom_navigation);
        bottomNavigation.setOnItemSelectedListener(this::onTabSelected);

        updateAppTheme();
        refreshTheme();

        // Only a fresh start decides between the launch flow and the home tab; after recreation
        // the FragmentManager restores the tab that was shown.
        if (savedInstanceState == null) {
            if (isRouterSessionReady()) {
                initRouterSession();
                showDefaultHomePage();
            } else {
                showLaunch(engine.currentDevice != null ? 2 : 1);
            }
        }
    }

    /** After onStart, once the drawer's view exists (the insight tab updates its badges): the notification's page. */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (savedInstanceState == null) {
            handleNotificationAction(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleNotificationAction(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();

        engine.addCallback(engineCallback);
        updateNoticeBadge();
        // Set by setRefreshNeeded or stored by updateRefreshFlag while another page was on top.
        if (refreshNeeded || engine.refreshFlag || getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean("refresh_flag", false)) {
            refreshNeeded = false;
            engine.setRefreshFlag(false);
            updateRefreshFlag(this, false);
            refreshDashboard();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        engine.removeCallback(engineCallback);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        ASLog.d("AiHome", "MainActivity onActivityResult " + requestCode + " " + resultCode);
        if (requestCode == REQUEST_LAUNCH) {
            // Back out of the launch flow (RESULT_CANCELED) leaves the app.
            if (resultCode != RESULT_OK) {
                finish();
                return;
            }
            initRouterSession();
            updateAppTheme();
            refreshTheme();
            navigationDrawerFragment.updateDrawerData();
            showDefaultHomePage();
            handleNotificationAction(getIntent());
        } else if (requestCode == REQUEST_DEVICE_SETUP && resultCode == RESULT_OK) {
            initRouterSession();
            navigationDrawerFragment.updateDrawerData();
            showDefaultHomePage();
        }
    }

    /**
     * Back closes the drawer first, then pops the page on top; on an empty back stack another tab
     * returns to home, and home leaves the app.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            closeDrawer();
        } else if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else if (currentSection != 1) {
            showHomeFragment();
        } else {
            super.onBackPressed();
        }
    }

    // ---- the router session and the launch flow ----

    private boolean isRouterSessionReady() {
        ASDevice device = engine.currentDevice;
        return device != null && "Connected".equals(device.connectionStatus);
    }

    /**
     * Section 2 opens the launch flow on the router sign-in, 1 on the welcome page (after the EULA
     * and privacy consent it shows itself when they are still needed).
     */
    private void showLaunch(int sectionNumber) {
        Intent intent = new Intent(this, LaunchMainActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("section_number", sectionNumber);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_LAUNCH);
    }

    /**
     * Starts (or restarts) the session with the current router: its configuration is loaded again
     * (then the remote connection card is checked) and the regular data fetch runs.
     */
    public void initRouterSession() {
        ASDevice device = engine.currentDevice;
        if (device == null) return;

        ASLog.d("AiHome", "MainActivity initRouterSession " + device.macAddress);
        sessionCommit = device.loadConfig();
        engine.setFlagStartToFetchDataRegularly(true);
    }

    public void onEulaAccepted() {
        initRouterSession();
    }

    /** The privacy policy was accepted from a settings page: the router gets it, then a new session. */
    public void handlePpAccepted() {
        EulaUtil.syncAppPpToRouter(engine);
        initRouterSession();
    }

    /** The router's gateway address changed under the phone (a new operation mode): discover again. */
    public void checkGatewayAddressChange() {
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null || wifiManager.getDhcpInfo() == null) return;
        int gateway = wifiManager.getDhcpInfo().gateway;
        if (lastGateway != 0 && gateway != 0 && gateway != lastGateway) {
            ASLog.d("AiHome", "MainActivity checkGatewayAddressChange: gateway changed");
            engine.startDeviceDiscover();
        }
        lastGateway = gateway;
    }

    // ---- tabs ----

    private boolean onTabSelected(MenuItem item) {
        int id = item.getItemId();
        clearBackStack();
        if (id == R.id.main_tab_home) {
            showTab(1, createHomeFragment(), "HomeFragment");
        } else if (id == R.id.main_tab_devices) {
            showTab(2, DeviceListBaseFragment.newInstance(1), "DeviceListBaseFragment");
        } else if (id == R.id.main_tab_insight) {
            if (engine.currentDevice != null) {
                AppNotificationCardHandler.getInstance().checkRemoteConnectionStatus(this, engine.currentDevice);
            }
            updateFixOomIssueCard();
            showTab(3, new AiInsightFragment(), "AiInsightFragment");
        } else if (id == R.id.main_tab_parental) {
            showTab(4, TabParentalControlFragment.newInstance(), "TabParentalControlFragment");
        } else if (id == R.id.main_tab_settings) {
            showTab(5, SettingsFragment.newInstance(), "SettingsFragment");
        }
        return true;
    }

    private void showTab(int section, Fragment fragment, String tag) {
        currentSection = section;
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.flContentMain, fragment, tag)
                .commit();
    }

    /** The dashboard of the app theme: 2 the ring, 4 the business one, the others the plain one. */
    private HomeFragment createHomeFragment() {
        if (engine.pendingCount == 2) {
            return HomeRtFragment.newInstance();
        } else if (engine.pendingCount == 4) {
            return HomeBusinessFragment.newInstance();
        }
        return HomeSimplicityFragment.newInstance();
    }

    private void selectTab(int section) {
        int[] tabs = {R.id.main_tab_home, R.id.main_tab_devices, R.id.main_tab_insight, R.id.main_tab_parental, R.id.main_tab_settings};
        if (section < 1 || section > tabs.length) return;
        // Selecting the tab that is already selected would not reload it.
        if (bottomNavigation.getSelectedItemId() == tabs[section - 1]) {
            onTabSelected(bottomNavigation.getMenu().findItem(tabs[section - 1]));
        } else {
            bottomNavigation.setSelectedItemId(tabs[section - 1]);
        }
    }

    /** A new dashboard for the current router and theme, with every page above it closed. */
    public void showDefaultHomePage() {
        closeDrawer();
        selectTab(1);
    }

    public void showHomeFragment() {
        showDefaultHomePage();
    }

    public void showHomeTab() {
        showDefaultHomePage();
    }

    public void showHomeIfNecessary() {
        if (currentSection != 1 || getSupportFragmentManager().getBackStackEntryCount() > 0) {
            showDefaultHomePage();
        }
    }

    /** Home after the router's sign-in changed: the launch flow signs in again when the session is gone. */
    public void returnToHome() {
        showDefaultHomePage();
        if (!isRouterSessionReady()) {
            showLaunch(2);
        }
    }

    public void showDeviceListTab() {
        selectTab(2);
    }

    public void showDeviceListFragment() {
        showDeviceListTab();
    }

    public void showRouterDevices() {
        showDeviceListTab();
    }

    public void showInsightTab() {
        selectTab(3);
    }

    public void showParentalControlTab() {
        selectTab(4);
    }

    public void showSettingsTab() {
        selectTab(5);
    }

    public void showRouterMore() {
        showSettingsTab();
    }

    /** The Wi-Fi page of the current router, over the tabs. */
    public void showWirelessTab() {
        NavigationHelper.openWirelessOrAdvancedPage(this, engine.currentDevice);
    }

    public void showRouterWireless() {
        showWirelessTab();
    }

    public void backToFirstSection() {
        selectTab(1);
    }

    public void backToSecondSection() {
        selectTab(2);
    }

    public void backToThirdSection() {
        selectTab(3);
    }

    /** A page of a section (1 to 5) came up: its tab is marked without reloading it. */
    public void onSectionAttached(int number) {
        currentSection = number;
        int[] tabs = {R.id.main_tab_home, R.id.main_tab_devices, R.id.main_tab_insight, R.id.main_tab_parental, R.id.main_tab_settings};
        if (number >= 1 && number <= tabs.length) {
            bottomNavigation.getMenu().findItem(tabs[number - 1]).setChecked(true);
        }
    }

    public void setPageTitle(String title) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }

    public void clearBackStack() {
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    // ---- the drawer ----

    @Override
    public void onNavigationDrawerItemSelected(View sender) {
        closeDrawer();
    }

    /** Drawer rows of the older pages, by position: the first is home, then the tabs in order. */
    public void onNavigationDrawerItemSelected(int position) {
        closeDrawer();
        selectTab(position + 1);
    }

    public void closeDrawer() {
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(GravityCompat.START);
        }
    }

    /**
     * The Alexa page of the device Smart home's Amazon Alexa chose (mac: the router or one of its
     * nodes; the page is the router's), opened as its settings row opens it.
     */
    public void showAlexaPage(String mac) {
        ASLog.d("AiHome", "MainActivity showAlexaPage " + mac);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.drawer_layout, AmazonCertifiedForHumansFragment.newInstance(), "AmazonCertifiedForHumansFragment")
                .addToBackStack("AmazonCertifiedForHumansFragment")
                .commit();
    }

    // ---- theme ----

    /** The stored theme choice made concrete: 0 follows the router, 5 the system's night mode. */
    public void updateAppTheme() {
        int appTheme = getSharedPreferences(PREFS, 0).getInt("APP_theme", 0);
        if (appTheme == 0) {
            appTheme = ThemeUtil.resolveThemeMode(this, engine.currentDevice);
        } else if (appTheme == 5) {
            appTheme = ThemeUtil.getNightModeTheme(this, engine.currentDevice);
        }
        engine.pendingCount = appTheme;
    }

    public void refreshTheme() {
        ChangeAppThemeUtils.applyTheme(this);
        applyThemeToTabs();
    }

    public void applyThemeToTabs() {
        bottomNavigation.setBackgroundColor(engine.pendingCount == 4 ? Color.BLACK : Color.WHITE);
    }

    // ---- notices and dialogs ----

    public void updateNoticeBadge() {
        AppNotificationCardHandler cards = AppNotificationCardHandler.getInstance();
        boolean show = cards.needShowBadge || cards.getNotificationCount() > 0;
        drawerArrow.setBadgeVisible(show);
        updateInsightNoticeIcon(show);
        navigationDrawerFragment.refreshBadges();
    }

    public void updateInsightNoticeIcon(boolean show) {
        bottomNavigation.getOrCreateBadge(R.id.main_tab_insight).setVisible(show);
    }

    public void refreshRemoteConnectionCard() {
        AppNotificationCardHandler.getInstance().checkRemoteConnectionStatus(this, engine.currentDevice);
        updateNoticeBadge();
    }

    /**
     * A notification opened the app (nc_action, from ASFirebaseNotificationService or
     * ASBaiduNotificationService): its action button's notification goes, and the page for the
     * action comes up: USB backup WAN off on the USB tethering page, deny or add to a family on the
     * parental tab, an event's own notification on the insight tab.
     */
    private void handleNotificationAction(Intent intent) {
        String action = intent != null ? intent.getStringExtra("nc_action") : null;
        if (action == null || !isRouterSessionReady()) return;
        intent.removeExtra("nc_action");
        if (intent.hasExtra("notificationID")) {
            NotificationManagerCompat.from(this).cancel(intent.getIntExtra("notificationID", 0));
        }
        if (NotificationUtil.actionDisableUsbBackup.equals(action)) {
            AppUtil.showFragment(this, UsbTetheringFragment.newInstanceDisablingBackupWan(true));
        } else if (NotificationUtil.actionDeny.equals(action) || NotificationUtil.actionAssignFamily.equals(action)) {
            showParentalControlTab();
        } else {
            showInsightTab();
        }
    }

    /**
     * The insight tab's fix_oom_issue card follows the current router: there, first, while the router
     * asks for the fix (showFixOomIssueUI 1 to 3) and it isn't done (runFixOomIssue 101, 201; 102 is
     * a fix put off); gone once it is.
     */
    public void updateFixOomIssueCard() {
        ASDevice device = engine.currentDevice;
        AppNotificationCardHandler cards = AppNotificationCardHandler.getInstance();
        boolean asked = device != null && device.showFixOomIssueUI >= 1 && device.showFixOomIssueUI <= 3
                && (device.runFixOomIssue < 100 || device.runFixOomIssue == 102);
        if (asked && !cards.hasNotification(NotificationAction.fixOomIssue)) {
            NotificationInfo card = new NotificationInfo();
            card.action = NotificationAction.fixOomIssue;
            card.style = NotificationCardStyle.cardStyle;
            card.title = getString(R.string.dialog_fix_fix_oom_issue_desc);
            card.message = getString(R.string.dialog_fix_oom_secondary);
            card.buttonText = getString(R.string.dialog_fix_reboot_ok);
            card.secondaryButtonText = getString(R.string.faq);
            card.dismissible = false;
            cards.insertNotificationFirst(card);
        } else if (!asked && cards.hasNotification(NotificationAction.fixOomIssue)) {
            cards.removeNotificationsByAction(NotificationAction.fixOomIssue);
        }
        updateNoticeBadge();
    }

    /** A discovered router that is not signed in yet, or one that left, changes the drawer's list. */
    public void updateRouterFoundNotice() {
        navigationDrawerFragment.refreshDeviceList();
        updateNoticeBadge();
    }

    /** The list of routers changed (one unbound, the current one reset): the drawer shows it anew. */
    public void refreshDeviceList() {
        navigationDrawerFragment.refreshDeviceList();
    }

    public void dismissNotifications() {
        AppNotificationCardHandler.getInstance().clearNotifications();
        NotificationManagerCompat.from(this).cancelAll();
        updateNoticeBadge();
    }

    public void showFixWrongSettingDialog() {
        FixWrongSettingDialog dialog = FixWrongSettingDialog.newInstance(1);
        dialog.setCallback(result -> {
            if (result == 1) refreshDashboard();
        });
        dialog.show(getSupportFragmentManager(), FixWrongSettingDialog.class.getSimpleName());
    }

    public void showFixOomDialog(boolean cancelable) {
        FixOomIssueDialog dialog = FixOomIssueDialog.newInstance(1);
        dialog.setCancelable(cancelable);
        dialog.setCallback(code -> updateFixOomIssueCard());
        dialog.show(getSupportFragmentManager(), FixOomIssueDialog.class.getSimpleName());
    }

    public void setRefreshNeeded(boolean refreshNeeded) {
        this.refreshNeeded = refreshNeeded;
    }

    /** The current router's data changed (removed, switched): the theme, drawer and dashboard follow. */
    public void refreshDashboard() {
        updateToolbar();
        reloadRouterList();
        refreshDeviceStatus();
    }

    /** The toolbar and tabs in the theme of the current router. */
    public void updateToolbar() {
        updateAppTheme();
        refreshTheme();
    }

    /** The drawer's account and router lists read anew (a router bound, unbound or switched). */
    public void reloadRouterList() {
        navigationDrawerFragment.updateDrawerData();
    }

    /** A new dashboard of the current router, when the home tab is the page shown. */
    public void refreshDeviceStatus() {
        if (currentSection == 1 && getSupportFragmentManager().getBackStackEntryCount() == 0) {
            showTab(1, createHomeFragment(), "HomeFragment");
        }
    }

    public void onDeviceUnbound() {
        onDeviceUnbound(engine.currentDevice);
        navigationDrawerFragment.updateDrawerData();
        updateNoticeBadge();
    }

    // ---- adding a device ----

    public void showAmeshOnboardingActivity() {
        startActivity(new Intent(this, OBMainActivity.class));
    }

    /** The setup wizard for a new router, reached over connectionType ("wifi", "ble", "wifi+ble"). */
    public void startDeviceSetup(String connectionType) {
        engine.connectionType = connectionType;
        showDeviceSetupActivity();
    }

    public void showDeviceSetupActivity() {
        Intent intent = new Intent(this, AiWizardMainActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("section_number", 2);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_DEVICE_SETUP);
    }

    // ---- the app's state of each router, for any page ----

    /** Routers that discovery found and that are not signed in to yet. */
    public static boolean hasUnregisteredDevices() {
        return !DeviceListUtils.getVisibleDevices(AiHomeEngine.getInstance()).isEmpty();
    }

    /** Kept for the next resume of MainActivity, which then refreshes the dashboard. */
    public static void updateRefreshFlag(Context context, boolean refresh) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean("refresh_flag", refresh).apply();
    }

    /** The notice cards read from a router whose session was reset. */
    public static void clearDeviceCaches(ASDevice device) {
        ASLog.d("AiHome", "MainActivity clearDeviceCaches " + device.macAddress);
        AppNotificationCardHandler.getInstance().clearNotifications();
    }

    public static void onDeviceUnbound(ASDevice device) {
        clearDeviceCaches(device);
        AiHomeEngine.getInstance().saveRouterList();
    }

    public static void updateDeviceInfo(ASDevice device) {
        AiHomeEngine engine = AiHomeEngine.getInstance();
        engine.saveRouterList();
        engine.updateAccountDevicesInThread();
    }

    public static void onDeviceRemoved(ASDevice device) {
        AiHomeEngine engine = AiHomeEngine.getInstance();
        clearDeviceCaches(device);
        engine.devices.remove(device);
        engine.saveRouterList();
    }

    /** The push topics a router starts with: all of them on. */
    public static void enableDefaultPnsTopics(ASDevice device) {
        device.pnsMasterEnabled = true;
        device.pnsOverallEnabled = true;
        device.pushTopicEnabled = true;
        device.accountBindingTopicEnabled = true;
    }

    /** The local push settings of a router (the B switches of NotificationFragment), by its MAC. */
    public static void loadPnsSettings(ASDevice device) {
        Context context = AiHomeEngine.getInstance().context;
        if (context == null || device == null) return;
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String key = "pns_" + device.macAddress + "_";
        device.pnsMasterEnabled = prefs.getBoolean(key + "master", device.pnsMasterEnabled);
        device.pnsOverallEnabled = prefs.getBoolean(key + "overall", device.pnsOverallEnabled);
        device.pushTopicEnabled = prefs.getBoolean(key + "push", device.pushTopicEnabled);
        device.accountBindingTopicEnabled = prefs.getBoolean(key + "binding", device.accountBindingTopicEnabled);
    }

    /**
     * Stores the local push settings of every router, so loadPnsSettings reads them back; allOff
     * turns them all off first.
     */
    public static void updatePnsTopicsSubscription(Context context, boolean allOff) {
        if (context == null) return;
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
        for (ASDevice device : AiHomeEngine.getInstance().devices) {
            if (allOff) {
                device.pnsMasterEnabled = false;
                device.pnsOverallEnabled = false;
                device.pushTopicEnabled = false;
                device.accountBindingTopicEnabled = false;
            }
            String key = "pns_" + device.macAddress + "_";
            editor.putBoolean(key + "master", device.pnsMasterEnabled);
            editor.putBoolean(key + "overall", device.pnsOverallEnabled);
            editor.putBoolean(key + "push", device.pushTopicEnabled);
            editor.putBoolean(key + "binding", device.accountBindingTopicEnabled);
        }
        editor.apply();
    }
}
