/*
 * Lets the user turn manual router DNS on or off and pick a primary and a secondary server from a
 * fixed list of public providers. The starting switch state and addresses are read from the shared
 * AiHomeEngine instance, and copies of them are kept as a baseline. Each change to the switch or
 * to a server row runs updateSaveButtonState. That method compares the screen against the baseline
 * and grows or shrinks a floating save button. Confirming a save writes the choice back to the
 * engine and asks it to apply the DNS setting, and the back key replaces this screen with
 * ASRouterMoreFragment.
 */
package com.teltario.aihome;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Fragment for choosing the router's manual DNS servers.
 */
public class ASRouterDNSFragment extends FeatureBaseFragment {
    /**
     * The fragment argument representing the section number for a fragment.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";

    /**
     * Shared engine singleton; it supplies the initial DNS fields in onCreateView and receives the
     * new values when a save is confirmed.
     */
    private AiHomeEngine dataEngine = null;

    private TextView titleTextView = null;
    private TextView enableTextView = null;
    private Switch dnsSwitch = null;
    /**
     * Baseline switch state: either what the engine reported or what was last saved.
     * updateSaveButtonState compares the live switch against it.
     */
    private boolean dnsEnable = false;

    /**
     * Baseline addresses, loaded from the engine and overwritten on each confirmed save; the
     * modification check compares the row texts against them case-insensitively.
     */
    private String dns1 = "";
    private String dns2 = "";
    /**
     * Value views of the two server rows; their text is the current, possibly unsaved, choice read
     * by the dialog, the check and the save.
     */
    private TextView dnsTextView1 = null;
    private TextView dnsTextView2 = null;

    /**
     * Parallel lists: the provider name at index i belongs to the address at the same index in
     * dnsIPs, and showDNSDialog relies on that pairing.
     */
    ArrayList<String> dnsNames = new ArrayList<String>();
    ArrayList<String> dnsIPs = new ArrayList<String>();

    /**
     * Recomputed from scratch on every updateSaveButtonState call; it is never carried over from
     * an earlier call.
     */
    private boolean routerDNSIsModified = false;

    /**
     * Floating save button; a scale of 0 hides it and a scale of 1 shows it.
     */
    private Button saveButton = null;

    /**
     * Returns a new instance of this fragment for the given section
     * number.
     */
    public static ASRouterDNSFragment newInstance(int sectionNumber) {
        // Stores the section number in the arguments so onAttach can report it to the host
        // activity.
        ASRouterDNSFragment fragment = new ASRouterDNSFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Casts the host to MainActivity, so this fragment can only be attached to that activity, and
     * reports its section number from the arguments set in newInstance.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ((MainActivity) activity)
                .onSectionAttached(getArguments().getInt(ARG_SECTION_NUMBER));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Report that this fragment contributes menu items to the activity.
        setHasOptionsMenu(true);

        dataEngine = AiHomeEngine.getInstance();
    }

    /**
     * Builds the switch row and the two server rows inside the content container, adds the
     * floating save button, and wires the listeners that keep the rows, the save button and the
     * back key in step.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        //======= fragment settings ============
        initAppbar(R.drawable.bg_dns, R.string.dns_title, R.drawable.ic_dns);
        initFAB(getString(R.string.dns_page_title));
        //======================================

        final LinearLayout content = (LinearLayout) rootView.findViewById(R.id.content_container);

        // Two entries per provider, added in matching order to both lists; the dialog later
        // preselects an entry by exact string match on the address.
        dnsNames.add("Level 3"); dnsIPs.add("209.244.0.3");
        dnsNames.add("Level 3"); dnsIPs.add("209.244.0.4");
        dnsNames.add("Google"); dnsIPs.add("8.8.8.8");
        dnsNames.add("Google"); dnsIPs.add("8.8.4.4");
        dnsNames.add("DNS Watch"); dnsIPs.add("84.200.69.80");
        dnsNames.add("DNS Watch"); dnsIPs.add("84.200.70.40");
        dnsNames.add("Comodo"); dnsIPs.add("8.26.56.26");
        dnsNames.add("Comodo"); dnsIPs.add("8.20.247.20");
        dnsNames.add("Open DNS"); dnsIPs.add("208.67.222.222");
        dnsNames.add("Open DNS"); dnsIPs.add("208.67.220.220");
        dnsNames.add("DNS advantage"); dnsIPs.add("156.154.70.1");
        dnsNames.add("DNS advantage"); dnsIPs.add("156.154.71.1");
        dnsNames.add("Norton"); dnsIPs.add("199.85.126.10");
        dnsNames.add("Norton"); dnsIPs.add("199.85.127.10");
        dnsNames.add("Green Team"); dnsIPs.add("81.218.119.11");
        dnsNames.add("Green Team"); dnsIPs.add("209.88.198.133");
        dnsNames.add("Safe DNS"); dnsIPs.add("195.46.39.39");
        dnsNames.add("Safe DNS"); dnsIPs.add("195.46.39.40");
        dnsNames.add("Open NIC"); dnsIPs.add("107.150.40.234");
        dnsNames.add("Open NIC"); dnsIPs.add("50.116.23.211");
        dnsNames.add("Smart Viper"); dnsIPs.add("208.76.50.50");
        dnsNames.add("Smart Viper"); dnsIPs.add("208.76.51.51");
        dnsNames.add("DYN"); dnsIPs.add("216.146.35.35");
        dnsNames.add("DYN"); dnsIPs.add("216.146.36.36");
        dnsNames.add("Free DNS"); dnsIPs.add("37.235.1.174");
        dnsNames.add("Free DNS"); dnsIPs.add("37.235.1.177");


        //------- enable on/off switch --------
        View listBlock = inflater.inflate(R.layout.fragment_listitem_switch, content, false);
        enableTextView = (TextView) listBlock.findViewById(R.id.textView1);
        enableTextView.setText(R.string.dns_setting_manually_enable);
        // "0" means manual DNS is enabled
        dnsEnable = dataEngine.routerDNSEnable.equalsIgnoreCase("0");
        dnsSwitch = (Switch) listBlock.findViewById(R.id.switch1);
        // The checked-change listener is attached only further down, so this initial setChecked
        // does not trigger updateSaveButtonState.
        dnsSwitch.setChecked(dnsEnable);
        content.addView(listBlock);


        //------- dns server address -----------------
        dns1 = dataEngine.routerDNS1;
        dns2 = dataEngine.routerDNS2;
        // These locals and the row views are final so the anonymous listeners below can capture
        // them.
        final TextView b1TextView1;
        final TextView b1TextView2;
        final View block1 = inflater.inflate(R.layout.fragment_listitem1, content, false);
        b1TextView1 = (TextView) block1.findViewById(R.id.textView1);
        b1TextView2 = (TextView) block1.findViewById(R.id.textView2);
        b1TextView1.setText(R.string.dns_setting_primary_server);
        b1TextView2.setText(dns1);
        // Keeps a field reference so the click handlers, the save handler and the modification
        // check all read the same view.
        dnsTextView1 = b1TextView2;
        content.addView(block1);

        final TextView b2TextView1;
        final TextView b2TextView2;
        final View block2 = inflater.inflate(R.layout.fragment_listitem1, content, false);
        b2TextView1 = (TextView) block2.findViewById(R.id.textView1);
        b2TextView2 = (TextView) block2.findViewById(R.id.textView2);
        b2TextView1.setText(R.string.dns_setting_secondary_server);
        b2TextView2.setText(dns2);
        dnsTextView2 = b2TextView2;
        content.addView(block2);

        // The rows start visible only when manual DNS is already on, which matches the switch
        // state set above.
        if (dnsEnable) {
            block1.setVisibility(View.VISIBLE);
            block2.setVisibility(View.VISIBLE);
        } else {
            block1.setVisibility(View.GONE);
            block2.setVisibility(View.GONE);
        }


        //======= switch event ===================
        dnsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Hides the rows when the switch is off, but leaves their text in place, so
                // turning the switch back on shows the earlier choice.
                if (isChecked) {
                    block1.setVisibility(View.VISIBLE);
                    block2.setVisibility(View.VISIBLE);
                } else {
                    block1.setVisibility(View.GONE);
                    block2.setVisibility(View.GONE);
                }

                // Re-evaluates the save button after every toggle, since flipping the switch alone
                // can count as a change.
                updateSaveButtonState();
            }
        });

        //======= block click event ==============
        block1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the row's current text so the dialog can check the matching provider
                // entry.
                showDNSDialog(dnsTextView1.getText().toString(), dnsTextView1);
            }
        });
        block2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDNSDialog(dnsTextView2.getText().toString(), dnsTextView2);
            }
        });


        // The button is added to the coordinator layout rather than the content list, so it floats
        // at the bottom centre above the rows.
        ViewGroup root = (ViewGroup) rootView.findViewById(R.id.coordinator_layout);
        final View fab = inflater.inflate(R.layout.floating_button, content, false);
        saveButton = (Button) fab.findViewById(R.id.saveButton);
        CoordinatorLayout.LayoutParams params = new CoordinatorLayout.LayoutParams(
                CoordinatorLayout.LayoutParams.WRAP_CONTENT,
                CoordinatorLayout.LayoutParams.WRAP_CONTENT
        );
        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        root.addView(fab, params);

        // Starts shrunk to nothing; the button only appears once updateSaveButtonState finds a
        // difference from the baseline.
        saveButton.setScaleX(0);
        saveButton.setScaleY(0);

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickSaveButton();
            }
        });


        // The root view must be focusable and focused for onKeyListener to receive the back key.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener(onKeyListener);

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
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        if (activity != null) {
            // Sets the action bar title only while the fragment is attached to an activity.
            activity.getSupportActionBar().setTitle(R.string.dns_title);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }



    //------- other functions ---------------------------------------------------------

    private View.OnKeyListener onKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Detect os back button event
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                // The back key's ACTION_DOWN is consumed with no action; the next event for the
                // key, normally ACTION_UP, calls goBack and then returns false.
                if (event.getAction() == KeyEvent.ACTION_DOWN)
                    return true;
                goBack();
            }
            return false;
        }
    };

    /**
     * Removes the key listener and focus mode first, so further back presses no longer reach this
     * fragment. It then swaps in ASRouterMoreFragment for section 1, allowing the commit even
     * after the activity state was saved.
     */
    public boolean goBack() {
        Log.i("AiHome", "goBack");
        getView().setFocusableInTouchMode(false);
        getView().setOnKeyListener(null);

        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.container, ASRouterMoreFragment.newInstance(1), "ASRouterMoreFragment");
        fragmentTransaction.commitAllowingStateLoss();
        return true;
    }

    /**
     * Examples: switch off at load and turned on, with a non-empty row, counts as modified. Switch
     * on at load and turned off always counts as modified. Switch on in both cases counts as
     * modified only when a row text differs from dns1 or dns2, ignoring case. Switch off in both
     * cases never counts as modified, whatever the rows hold.
     */
    public void updateSaveButtonState() {
        routerDNSIsModified = false;


        if (dnsSwitch.isChecked() != dnsEnable) {
            if (dnsSwitch.isChecked()) {
                if (dnsTextView1.getText().toString().length() > 0) {
                    routerDNSIsModified = true;
                }
                if (dnsTextView2.getText().toString().length() > 0) {
                    routerDNSIsModified = true;
                }
            } else {
                routerDNSIsModified = true;
            }
        } else {
            if (dnsSwitch.isChecked()) {
                if (!dnsTextView1.getText().toString().equalsIgnoreCase(dns1)) {
                    routerDNSIsModified = true;
                }
                if (!dnsTextView2.getText().toString().equalsIgnoreCase(dns2)) {
                    routerDNSIsModified = true;
                }
            }
        }

        if (routerDNSIsModified) {
            // Either branch animates the scale over 250 ms, so the button visibly grows or shrinks
            // rather than jumping.
            saveButton.animate().scaleX(1f).scaleY(1f).setDuration(250).start();
        } else {
            saveButton.animate().scaleX(0f).scaleY(0f).setDuration(250).start();
        }
    }

    public void clickSaveButton() {
        // Asks for confirmation first, because applying DNS interrupts the Wi-Fi network; nothing
        // is written until OK is pressed.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        String title = "Message";
        String msg = "Change DNS will temporarily interrupt your Wi-Fi network, do you want to continue?\n";
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The baseline is updated before the check at the end, so a successful save makes
                // the screen match the baseline and the button shrinks away.
                dnsEnable = dnsSwitch.isChecked();
                dns1 = dnsTextView1.getText().toString();
                dns2 = dnsTextView2.getText().toString();

                if (dnsEnable) {
                    // In the engine field, "0" means manual DNS is on and "1" means off; when
                    // turning it off, routerDNS1 and routerDNS2 keep their earlier values.
                    dataEngine.routerDNSEnable = "0";
                    dataEngine.routerDNS1 = dns1;
                    dataEngine.routerDNS2 = dns2;
                } else {
                    dataEngine.routerDNSEnable = "1";
                }
                // The engine fields are assigned first because this call is given no arguments.
                dataEngine.routerSetDNSInThread();

                updateSaveButtonState();
            }
        });

        // Cancel leaves the baseline and the engine untouched, so the save button stays visible.
        builder.setNeutralButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        builder.create().show();
    }

    /**
     * Builds one label per provider and preselects the entry whose address equals currentIP
     * exactly. If no entry matches, for example with an address that is not in the list, the index
     * stays -1 and nothing is checked.
     */
    public void showDNSDialog(String currentIP, TextView currentTextView) {
        int selectedDataIndex = -1;

        final TextView textView = currentTextView;

        String[] strings = new String[dnsIPs.size()];
        for (int i=0; i<dnsIPs.size(); i++) {
            String dnsName = dnsNames.get(i);
            String dnsIP = dnsIPs.get(i);

            if (currentIP.equals(dnsIP))
                selectedDataIndex = i;

            strings[i] = dnsName + "   " + dnsIP;
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_list_item_single_choice, strings);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.dns_setting_select_dialog_title);
        builder.setCancelable(true);
        builder.setSingleChoiceItems(adapter, selectedDataIndex,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // which indexes dnsIPs directly, because strings was filled in the same
                        // order. The row gets the chosen address and the save button state is
                        // rechecked at once.
                        textView.setText(dnsIPs.get(which));
                        dialog.dismiss();

                        updateSaveButtonState();
                   }
               }
        );

        // OK only closes the dialog; a choice takes effect as soon as an item is tapped.
        builder.setPositiveButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }
        );

        builder.create().show();
    }

}
