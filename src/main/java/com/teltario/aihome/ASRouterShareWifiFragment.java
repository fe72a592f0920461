/*
 * Presents a two-entry menu for sharing the router's Wi-Fi. The family entry opens the
 * family-sharing page when either main band is enabled. The friends entry first requires the phone
 * to be on Wi-Fi, then lets the user pick a band, checks that the band is on, and either lists
 * that band's enabled guest networks or offers to enable a disabled one with a generated password.
 * All router state is read from and written to the shared AiHomeEngine, and numberOfWireless is
 * captured in onCreateView before the band dialog can use it. Enabling a guest network pushes the
 * settings in the background, waits, then opens the friend-sharing page for that guest index.
 */
package com.teltario.aihome;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teltario.engine.NetworkUtils;

import java.util.ArrayList;

public class ASRouterShareWifiFragment extends FeatureBaseFragment {
    /**
     * Bundle key under which goToGuestNetworkDetailPage hands the chosen guest network's index
     * string to the friend-sharing fragment.
     */
    public static final String ARG_GUEST_NETWORK_INDEX = "guest_network_index";
    private static final String ARG_SECTION_NUMBER = "section_number";

    private AiHomeEngine dataEngine = null;
    /**
     * Read from the arguments in onAttach; forwarded to every fragment this page opens and used by
     * goBack to pick the screen to return to.
     */
    private int sectionNumber = 0;
    /**
     * Count of main wireless interfaces taken in onCreateView; showChooseHzDialog sizes its list
     * from this value, not from the live list.
     */
    private int numberOfWireless;

    /**
     * onAttach reads the section number back out of these arguments, so instances are expected to
     * come from this factory.
     */
    public static ASRouterShareWifiFragment newInstance(int sectionNumber) {
        ASRouterShareWifiFragment fragment = new ASRouterShareWifiFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    public ASRouterShareWifiFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The host must be MainActivity; it is told which section this page belongs to before the
        // number is kept locally.
        MainActivity mainActivity = (MainActivity) activity;
        mainActivity.onSectionAttached(getArguments().getInt(ARG_SECTION_NUMBER));
        sectionNumber = getArguments().getInt(ARG_SECTION_NUMBER);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Singleton engine shared with the other router pages; every band and guest-network check
        // below reads its fields.
        dataEngine = AiHomeEngine.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        initAppbar(R.drawable.bg_share_wifi, R.string.share_wifi_title, R.drawable.ic_share_wifi);

        initFAB(getString(R.string.share_wifi_page_title));

        LinearLayout contentLayout = (LinearLayout) rootView.findViewById(R.id.content_container);
        View block1, block2;

        // Both rows come from the same list-item template and differ only in their title text and
        // click action.
        block1 = inflater.inflate(R.layout.listitem_textview_template, contentLayout, false);
        ((TextView) block1.findViewById(R.id.text_title)).setText(R.string.share_wifi_with_family);
        contentLayout.addView(block1);

        block2 = inflater.inflate(R.layout.listitem_textview_template, contentLayout, false);
        ((TextView) block2.findViewById(R.id.text_title)).setText(R.string.share_wifi_with_friends);
        contentLayout.addView(block2);

        block1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Family sharing needs at least one of the 2.4 GHz or 5 GHz main bands on;
                // otherwise a dialog explains the Wi-Fi state and nothing is opened.
                if (dataEngine.routerWireless2GEnabled || dataEngine.routerWireless5GEnabled) {
                    FragmentManager fragmentManager = getFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    ASRouterShareWifiToFamilyFragment fragment = ASRouterShareWifiToFamilyFragment.newInstance(sectionNumber);
                    fragmentTransaction.replace(R.id.container, fragment, "ASRouterShareWifiToFamilyFragment");
                    // Commits even if the activity has already saved its state, accepting that the
                    // change may be lost on restore instead of throwing.
                    fragmentTransaction.commitAllowingStateLoss();
                } else {
                    showMessageDialog(getString(R.string.network_diagnostic_wifi_state_check));
                }
            }
        });

        block2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo mWifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                // Sharing with friends requires the phone itself to be connected over Wi-Fi; if
                // not, a toast is shown and the band dialog never opens.
                if (mWifiInfo.isConnected() == false) {
                    Toast.makeText(getActivity(), com.teltario.aihome.R.string.network_security_set_secure_dialog_title, Toast.LENGTH_SHORT).show();
                    return;
                }
                showChooseHzDialog();
            }
        });

        // The root view must be focusable and focused to receive key events, which is how
        // onKeyListener gets to intercept Back.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener(onKeyListener);

        numberOfWireless = dataEngine.routerWirelesses.size();

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
    @Override
    public void onStart() {
        super.onStart();
    }
    @Override
    public void onResume() {
        super.onResume();
    }
    @Override
    public void onPause() {
        super.onPause();
    }
    @Override
    public void onStop() {
        super.onStop();
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Sets the action bar title only while attached, since getActivity() is null otherwise.
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        if (activity != null) {
            activity.getSupportActionBar().setTitle(R.string.share_wifi_title);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Drops the key listener first so later Back events don't re-enter here. Sections 1 to 3
     * return to home, devices and wireless; 4 and any other value go to the router "more" screen.
     * Always reports the event as handled.
     */
    public boolean goBack() {
        Log.i("AiHome", "goBack");
        getView().setFocusableInTouchMode(false);
        getView().setOnKeyListener(null);

        MainActivity activity = (MainActivity)getActivity();

        switch(sectionNumber) {
            case 1:
                activity.showHomeIfNecessary();
                break;
            case 2:
                activity.showRouterDevices();
                break;
            case 3:
                activity.showRouterWireless();
                break;
            case 4:
                activity.showRouterMore();
                break;
            default:
                activity.showRouterMore();
                break;
        }
        return true;
    }

    /**
     * Shows a cancelable dialog with only an OK button that dismisses it.
     */
    @Override
    public void showMessageDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(message);
        builder.setCancelable(true);
        builder.setPositiveButton(
            android.R.string.ok,
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            }
        );
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Consumes the Back ACTION_DOWN so nothing else reacts, then calls goBack on the matching
     * key-up; that key-up and all other keys return false and keep propagating.
     */
    private View.OnKeyListener onKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    return true;
                }
                goBack();
            }
            return false;
        }
    };

    /**
     * index is the position picked in the band dialog, treated as a band number. Three parallel
     * lists stay aligned by position: the label shown, the action (the guest network's position in
     * routerGuestWirelesses, or 99), and the guest index string. Disabled guest networks on the
     * band are skipped.
     */
    public void showGuestWirelessSelectionDialog(final int index) {
        final ArrayList<String> items = new ArrayList<String>();
        final ArrayList<Integer> itemActions = new ArrayList<Integer>();
        final ArrayList<String> wirelessIndex = new ArrayList<String>();

        for (int i = 0; i < dataEngine.routerGuestWirelesses.size(); i++) {

            ASRouterWireless wireless = dataEngine.routerGuestWirelesses.get(i);

            // Guest network index "band.slot": integer part is the band
            Float f = Float.valueOf(wireless.index);
            // Example: index "1.2" gives f = 1.2, scaledIndex 12, band 1 and slot 2; only the band
            // is compared with the chosen index.
            int scaledIndex = (int) (f * 10);
            int band = scaledIndex / 10;
            int slot = scaledIndex % 10;

            if (index == band) {
                if (wireless.enabled == false) {
                    continue;
                }
                items.add(wireless.wl_ssid);
                itemActions.add(i);
                wirelessIndex.add(wireless.index);
            }
        }

        // With no enabled guest network on this band, the user goes straight to the offer to
        // enable one.
        if (items.size() == 0) {
            showGenerateGuestWirelesskDialog(index);
        } else {
            // A band with three or more enabled guest networks gets no generate entry; otherwise
            // it is appended last with action marker 99 and no entry in wirelessIndex, so
            // wirelessIndex.get(which) is only reached for real networks.
            if (items.size() < 3) {
                items.add(getString(R.string.share_wifi_auto_generation_dialog_option));
                itemActions.add(99);
            }

            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
                //context
                getActivity(),
                android.R.layout.simple_list_item_1,
                items
            );

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.share_wifi_guest_network_dialog_title);
            builder.setCancelable(true);
            builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    Log.i("AiHome", "showGuestWirelessSelectionDialog " + which + " " + items.get(which) + " " + itemActions.get(which));

                    // The 99 marker reopens the generate confirmation for the same band; any other
                    // row opens the detail page for that guest network's index string.
                    if (itemActions.get(which) == 99) {
                        showGenerateGuestWirelesskDialog(index);
                    } else {
                        goToGuestNetworkDetailPage(wirelessIndex.get(which));
                    }
                }
            });
            builder.create().show();
        }
    }

    /**
     * Confirmation before enabling a guest network on band index; OK runs generateGuestWireless
     * and Cancel only closes the dialog.
     */
    public void showGenerateGuestWirelesskDialog(final int index) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.share_wifi_generate_dialog_message);

        builder.setPositiveButton(
            android.R.string.ok,
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    generateGuestWireless(index);
                }
            }
        );

        builder.setNeutralButton(
            android.R.string.cancel,
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                }
            }
        );

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Picks the first disabled guest network on the given band, in list order, using the same
     * band.slot parsing as the selection dialog.
     */
    public void generateGuestWireless(int index) {
        ASRouterWireless wireless;
        String wirelessIndex = "";
        ASRouterWireless selectedWireless = null;
        for (int i = 0; i < dataEngine.routerGuestWirelesses.size(); i++) {

            wireless = dataEngine.routerGuestWirelesses.get(i);

            Float f = Float.valueOf(wireless.index);
            int scaledIndex = (int) (f * 10);
            int band = scaledIndex / 10;
            int slot = scaledIndex % 10;

            if (band == index) {
                if (wireless.enabled == false) {
                    selectedWireless = wireless;
                    wirelessIndex = wireless.index;
                    break;
                }
            }
        }

        // Every guest network on this band is already enabled: a toast is shown and nothing is
        // changed or sent to the router.
        if (selectedWireless == null) {
            Toast.makeText(getActivity(), R.string.asus_aihome_guest_network_empty, Toast.LENGTH_SHORT).show();
            return;
        }

        // Edits the engine's own guest-network object in place, so the settings push below sends
        // these values.
        selectedWireless.enabled = true;
        // String mirror of enabled, always "1" on this path.
        selectedWireless.wl_bss_enabled = selectedWireless.enabled ? "1" : "0";
        selectedWireless.wl_auth_mode_x = "pskpsk2";
        selectedWireless.wl_crypto = "aes";
        // A fresh password is generated each time a guest network is enabled here; auth mode,
        // cipher, expiry and LAN access are set to fixed values.
        selectedWireless.wl_wpa_psk = NetworkUtils.generatePassword();
        selectedWireless.wl_expire = "10800";
        selectedWireless.wl_expire_tmp = "10800";
        selectedWireless.wl_lanaccess = "off";
        selectedWireless.timestamp = System.currentTimeMillis();

        // Pushes the guest settings on a background thread, then the progress dialog covers the
        // fixed wait before navigation.
        dataEngine.routerSetGuestWifiSettingsInThread();

        showApplyProgressDialog(wirelessIndex);
    }

    /**
     * Builds one label per main interface from its index string: "0" is 2.4 GHz, "1" is plain 5
     * GHz or 5 GHz-1 when routerWireless5GCount exceeds one, and "2" is 5 GHz-2. Another index
     * value leaves a null label.
     */
    private void showChooseHzDialog() {
        String[] array = new String[numberOfWireless];

        for (int i = 0; i < array.length; i++) {
            switch (dataEngine.routerWirelesses.get(i).index) {
                case "0":
                    array[i] = getString(R.string.wifi_24g);
                    break;
                case "1":
                    array[i] = dataEngine.routerWireless5GCount > 1 ? getString(R.string.wifi_5g_1) : getString(R.string.wifi_5g);
                    break;
                case "2":
                    array[i] = getString(R.string.wifi_5g_2);
                    break;
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setItems(array, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The clicked position is passed on as the band number, so list position i is
                // assumed to match interface index i. A true result means a "band is off" dialog
                // was already shown and the flow stops.
                boolean result = checkStateOfWifi(which);
                if (result == false) {
                    showGuestWirelessSelectionDialog(which);
                }
            }
        });

        builder.setNegativeButton(
            android.R.string.cancel,
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            }
        );
        builder.show();
    }

    /**
     * Maps positions 0, 1 and 2 to the 2.4 GHz, 5 GHz-1 and 5 GHz-2 enabled flags; for a disabled
     * band it shows a message naming it and returns true, and any other position returns false.
     */
    private boolean checkStateOfWifi(int which) {
        switch (which) {
            case 0:
                if (dataEngine.routerWireless2GEnabled == false) {
                    showMessageDialog(String.format(getString(R.string.share_wifi_check_dialog_message), getString(R.string.wifi_24g)));
                    return true;
                }
                break;
            case 1:
                if (dataEngine.routerWireless5G1Enabled == false) {
                    // Uses the same 5 GHz naming rule as the band dialog, so the message names the
                    // band exactly as the user saw it.
                    String title = dataEngine.routerWireless5GCount > 1 ? getString(R.string.wifi_5g_1) : getString(R.string.wifi_5g);
                    showMessageDialog(String.format(getString(R.string.share_wifi_check_dialog_message), title));
                    return true;
                }
                break;
            case 2:
                if (dataEngine.routerWireless5G2Enabled == false) {
                    showMessageDialog(String.format(getString(R.string.share_wifi_check_dialog_message), getString(R.string.wifi_5g_2)));
                    return true;
                }
                break;
        }
        return false;
    }

    /**
     * Replaces this page with the friend-sharing page; the guest index string travels in the
     * arguments under ARG_GUEST_NETWORK_INDEX.
     */
    private void goToGuestNetworkDetailPage(String wirelessIndex) {

        Fragment fragment = ASRouterShareWifiToFriendFragment.newInstance(sectionNumber);
        Bundle bundle = new Bundle();
        bundle.putString(ARG_GUEST_NETWORK_INDEX, wirelessIndex);
        fragment.setArguments(bundle);

        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.container, fragment, "ASRouterShareWifiToFriendFragment");
        fragmentTransaction.commitAllowingStateLoss();
    }

    private void showApplyProgressDialog(final String wirelessIndex) {

        // The progress dialog is shown at once and stays until the posted runnable dismisses it.
        final ProgressDialog dialog = ProgressDialog.show(getActivity(), getString(R.string.applying_settings), getString(R.string.please_wait));

        // The work runs off the main thread so the 3.5 s wait doesn't block the UI. Because the
        // post sits in finally, navigation still happens if the sleep is interrupted.
        final Thread t = new Thread(new Runnable() {
            public void run() {
                try {
                    // Give the router time to apply the new settings
                    Thread.sleep(3500);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Back on the main thread, and only while the fragment is still added
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        public void run() {
                            if (isAdded()) {
                                dialog.dismiss();
                                goToGuestNetworkDetailPage(wirelessIndex);
                            }
                        }
                    });
                }
            }
        });
        t.start();
    }

}
