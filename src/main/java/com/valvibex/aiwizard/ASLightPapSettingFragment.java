/*
 * Collects the home network name and password for the setup wizard and stores them on the
 * AiWizardEngine singleton. onCreateView fills both fields from the engine's papSsid and
 * papPassword and wires the Next button and the toolbar action to clickNextButton. That method
 * validates the input, derives the wireless entries and hands control to
 * AiWizardLightMainActivity.clickNextButton. Tapping the select-network text opens a dialog of the
 * engine's scanned apList, and a pick writes that SSID into the name field.
 */
package com.valvibex.aiwizard;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.teltario.aihome.R;
import com.teltario.engine.ApInfo;
import com.teltario.engine.AiWizardWireless;
import com.teltario.engine.ASStringTool;
import com.teltario.engine.AiWizardEngine;
import com.teltario.engine.AiWizardLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Screen where the user enters the SSID and password of the network to join; on Next it copies
 * them into every entry of AiWizardEngine.wifiConfigList.
 */
public class ASLightPapSettingFragment extends Fragment {
    /**
     * Bundle key under which newInstance stores the section number.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";
    /**
     * Set in onCreateView and read by clickNextButton and the list dialog, so both need the view
     * to exist.
     */
    CustomLightEditText papSsidCustomEditText = null;
    CustomLightEditText papPasswordCustomEditText = null;

    public static ASLightPapSettingFragment newInstance(int sectionNumber) {
        ASLightPapSettingFragment fragment = new ASLightPapSettingFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Values are saved into AiWizardEngine before validation, so rejected input stays there and is
     * shown again when the view is rebuilt.
     */
    public void clickNextButton() {
        AiWizardEngine aiwizard = AiWizardEngine.getInstance();
        aiwizard.papSsid = papSsidCustomEditText.getText();
        aiwizard.papPassword = papPasswordCustomEditText.getText();
        // The SSID check depends on countryCode. The "[Name]" placeholder is stripped both with
        // and without its trailing space so no gap is left.
        if (ASStringTool.validateSsid(aiwizard.papSsid, aiwizard.countryCode) == false) {
            String message = getString(R.string.aiwizard_qis_wireless_settings_network_name_is_required).replace("[Name] ", "").replace("[Name]", "");
            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            return;
        }
        // Password is checked with an empty second argument; the message puts the entered SSID
        // into "[Name]" and uses a long toast.
        if (ASStringTool.validatePassword(aiwizard.papPassword, "") == false) {
            String message = getString(R.string.aiwizard_qis_wireless_settings_network_key_is_required).replace("[Name]", aiwizard.papSsid);
            Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
            return;
        }
        // Each entry gets papSsid plus "_" plus netSuffix. Index 1 also gets a 5G tag, for example
        // "Home_AB12_5G", or "_5G-1" when band5gCount is above 1; index 2 gets "_5G-2".
        for (int i = 0; i < aiwizard.wifiConfigList.size(); ++i) {
            AiWizardWireless wnc = aiwizard.wifiConfigList.get(i);
            wnc.ssid = aiwizard.papSsid + "_" + aiwizard.netSuffix;
            // Index 0, and any index above 2, keeps the untagged name.
            if (i == 1) {
                if (aiwizard.band5gCount > 1) {
                    wnc.ssid = wnc.ssid + "_5G-1";
                }else {
                    wnc.ssid = wnc.ssid + "_5G";
                }
            } else if (i == 2) {
                wnc.ssid = wnc.ssid + "_5G-2";
            }
            // Every entry gets the same password, whatever its band.
            wnc.wpaPsk = aiwizard.papPassword;
        }
        ((AiWizardLightMainActivity) getActivity()).clickNextButton(null);
    }

    public ASLightPapSettingFragment() {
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
        // Needed so that onCreateOptionsMenu and onOptionsItemSelected are called for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The activity's menu may not contain action_next, hence the null check before making it
        // visible.
        MenuItem nextMenuItem = menu.findItem(R.id.action_next);
        if (nextMenuItem != null) {
            nextMenuItem.setVisible(true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.aiwizard_fragment_papsetting_light, container, false);

        ViewGroup block1 = rootView.findViewById(R.id.block1);
        ViewGroup block2 = rootView.findViewById(R.id.block2);
        ViewGroup block3 = rootView.findViewById(R.id.block3);

        TextView block1TextView1 = block1.findViewById(R.id.textView1);
        TextView block1TextView2 = block1.findViewById(R.id.textView2);
        block1TextView1.setText("Connect to Your Home Network");
        // The subtitle shows the model the engine read in the earlier step.
        block1TextView2.setText(AiWizardEngine.getInstance().routerModel);

        TextView block2TextView1 = block2.findViewById(R.id.textView1);
        TextView block2TextView2 = block2.findViewById(R.id.textView2);
        final CustomLightEditText block2CustomEditText = block2.findViewById(R.id.customEditText);
        block2TextView1.setText("Network Name (SSID)");
        block2TextView2.setText("");
        block2CustomEditText.setText(AiWizardEngine.getInstance().papSsid);
        block2CustomEditText.setHint("Enter network name");
        // The visible-password variation keeps the name readable while asking keyboards for
        // password-style input, which on common keyboards turns off suggestions and autocorrect
        // that could alter an SSID.
        block2CustomEditText.editText.setInputType(
            InputType.TYPE_CLASS_TEXT |
            InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
        );
        papSsidCustomEditText = block2CustomEditText;

        TextView block3TextView1 = block3.findViewById(R.id.textView1);
        TextView block3TextView2 = block3.findViewById(R.id.textView2);
        final CustomLightEditText block3CustomEditText = block3.findViewById(R.id.customEditText);
        block3TextView1.setText("Password");
        block3TextView2.setText("");
        // Masking is switched on before the saved password is put in the field.
        block3CustomEditText.setPasswordEnabled(true);
        // Both fields are filled from AiWizardEngine, so coming back to this screen shows the last
        // values entered.
        block3CustomEditText.setText(AiWizardEngine.getInstance().papPassword);
        block3CustomEditText.setHint("Enter network key");
        papPasswordCustomEditText = block3CustomEditText;

        TextView selectNetworkTextView = rootView.findViewById(R.id.selectNetworkTextView);
        // Press feedback shrinks the text to 95% and animates it back over 100 ms before opening
        // the list.
        selectNetworkTextView.setOnClickListener(
            new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    AiWizardLog.log("AiWizard", "selectNetworkTextView onClick");
                    v.setScaleX(0.95f);
                    v.setScaleY(0.95f);
                    v.animate().scaleX(1.0f).scaleY(1.0f).setDuration(100).start();
                    showApListDialog();
                }
            }
        );

        Button nextButton = rootView.findViewById(R.id.nextButton);
        // Press feedback enlarges the button to 120% and animates it back over 100 ms, then runs
        // the same path as the toolbar Next.
        nextButton.setOnClickListener(
            new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    AiWizardLog.log("AiWizard", "nextButton onClick");
                    v.setScaleX(1.2f);
                    v.setScaleY(1.2f);
                    v.animate().scaleX(1.0f).scaleY(1.0f).setDuration(100).start();
                    clickNextButton();
                }
            }
        );

        // Requesting focus lets the listener hide any open soft keyboard once the root view holds
        // focus.
        rootView.requestFocus();
        rootView.setOnFocusChangeListener(
            new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        Activity activity = getActivity();
                        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }
                }
            }
        );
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
        // The toolbar Next goes through the same validation as the button; returning true marks
        // the item as handled.
        if (item.getItemId() == R.id.action_next) {
            clickNextButton();
            return true;
        }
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

    /**
     * Builds index-aligned lists from apList, one entry per scanned AP, and shows only the names.
     * An empty apList gives an empty list with just the CANCEL button.
     */
    public void showApListDialog() {
        final AiWizardEngine aiwizard = AiWizardEngine.getInstance();

        final List<String> ss = new ArrayList<String>();
        final List<String> name = new ArrayList<String>();
        final List<String> macs = new ArrayList<String>();
        for (int i = 0; i < aiwizard.apList.size(); ++i) {
            final ApInfo info = aiwizard.apList.get(i);
            ss.add(String.valueOf(info.signal));
            name.add(info.ssid);
            macs.add(info.bssid);
        }
        final String[] items = new String[ss.size()];
        for (int i = 0; i < ss.size(); ++i) {
            final String text = name.get(i);
            items[i] = text;
        }
        // -1 means no row is preselected.
        final int checkedItemIndex = -1;
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, items);
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Wi-Fi");
        builder.setCancelable(true);
        builder.setSingleChoiceItems(
            adapter,
            checkedItemIndex,
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AiWizardEngine aiwizard = AiWizardEngine.getInstance();
                    // which indexes macs because items and macs were filled in the same order.
                    String mac = macs.get(which);
                    ApInfo ap = null;
                    // The pick is matched again by BSSID, case-insensitively, in the current
                    // apList, so the SSID comes from the engine's entry.
                    for (int i = 0; i < aiwizard.apList.size(); ++i) {
                        ApInfo info = aiwizard.apList.get(i);
                        if (info.bssid.equalsIgnoreCase(mac) == true) {
                            ap = info;
                            break;
                        }
                    }
                    // If no AP matches, the dialog stays open, because dismiss is skipped.
                    if (ap == null) {
                        return;
                    }
                    papSsidCustomEditText.setText(ap.ssid);
                    dialog.dismiss();
                }
            }
        );
        builder.setNeutralButton(
            "CANCEL",
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }
        );
        final AlertDialog aiDialog = builder.create();
        aiDialog.show();
        // getButton returns the button only after show(), so the colour is set after it.
        aiDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(Color.GRAY);
    }
}
