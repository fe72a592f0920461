/*
 * Builds the wireless-settings step of the wizard from the shared AiWizardEngine instance, whose
 * qisWirelesses list supplies up to three bands. Each band gets a name block and a key block
 * (blocks 2–3, 4–5, 6–7) filled from its entry, and the blocks for absent bands are hidden. Typing
 * in band 0's fields rewrites the other bands' fields, so band 0 acts as the master. The Next
 * button copies the shown fields back into the same AiWizardWireless objects, validates each entry
 * with the engine, and only then asks the host activity to advance. A layout listener hides that
 * button while the keyboard is open.
 */
package com.valvibex.aiwizardlibrary;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

public class ASWifiSettingFragment extends Fragment {
    /**
     * Key under which newInstance stores the section number in the fragment's arguments.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";

    /**
     * Set from AiWizardEngine.getInstance() in onCreateView; its qisWirelesses list is read when
     * the view is built and again on each Next click, where the entries' fields are assigned in
     * place.
     */
    AiWizardEngine dataEngine = null;
    /**
     * Field pairs for bands 0 to 2, set only when the list holds that band; for a shorter list the
     * later pairs stay null, and the text watchers check for that before writing to them.
     */
    CustomEditText editTextSSID0 = null;
    CustomEditText editTextPassword0 = null;
    CustomEditText editTextSSID1 = null;
    CustomEditText editTextPassword1 = null;
    CustomEditText editTextSSID2 = null;
    CustomEditText editTextPassword2 = null;

    /**
     * Creates the fragment with the section number stored under ARG_SECTION_NUMBER in its
     * arguments bundle.
     */
    public static ASWifiSettingFragment newInstance(int sectionNumber) {
        ASWifiSettingFragment fragment = new ASWifiSettingFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    public ASWifiSettingFragment() {
    }

    public void onAttach(Activity activity) { 
        super.onAttach(activity);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Opts in to options-menu callbacks; onCreateOptionsMenu and onOptionsItemSelected below
        // only defer to the superclass.
        setHasOptionsMenu(true);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated with attachToRoot false because the fragment's container adds the returned view
        // itself.
        final View rootView = inflater.inflate(R.layout. aiwizard_fragment_wifisetting, container, false);

        dataEngine = AiWizardEngine.getInstance();

        // The layout holds seven blocks: block1 is the header, followed by a name block and a key
        // block for each band.
        ViewGroup block1, block2, block3, block4, block5, block6, block7;

        block1 = (ViewGroup) rootView.findViewById(R.id.block1);
        block2 = (ViewGroup) rootView.findViewById(R.id.block2);
        block3 = (ViewGroup) rootView.findViewById(R.id.block3);
        block4 = (ViewGroup) rootView.findViewById(R.id.block4);
        block5 = (ViewGroup) rootView.findViewById(R.id.block5);
        block6 = (ViewGroup) rootView.findViewById(R.id.block6);
        block7 = (ViewGroup) rootView.findViewById(R.id.block7);

        TextView b1TextView1;
        TextView b1TextView2;

        b1TextView1 = (TextView) block1.findViewById(R.id.textView1);
        b1TextView2 = (TextView) block1.findViewById(R.id.textView2);

        b1TextView1.setText(this.getString(R.string.aiwizard_qis_wireless_settings));
        b1TextView2.setText(this.getString(R.string.aiwizard_qis_wireless_settings_message));

        // Band 0's blocks are never hidden. If the list is empty, editTextSSID0 and
        // editTextPassword0 stay null, and no text watchers are added to them below.
        if (dataEngine.qisWirelesses.size() >= 1) {

            AiWizardWireless wireless;
            wireless = dataEngine.qisWirelesses.get(0);

            TextView b2TextView1;
            TextView b2TextView2;
            CustomEditText b2CustomEditText;

            b2TextView1 = (TextView) block2.findViewById(R.id.textView1);
            b2TextView2 = (TextView) block2.findViewById(R.id.textView2);
            b2CustomEditText = (CustomEditText) block2.findViewById(R.id.customEditText);

            b2TextView1.setText(wireless.name);
            b2TextView2.setText(this.getString(R.string.aiwizard_qis_wireless_settings_network_name));
            // The saved names are set before the watchers are attached at the end of this method,
            // so bands 1 and 2 keep their own stored SSIDs on load instead of names derived from
            // band 0.
            b2CustomEditText.setText(wireless.wl_ssid);
            b2CustomEditText.setHint("");
            // Caps the name field at 32 characters; the key fields get no such cap.
            b2CustomEditText.setMaxLength(32);

            TextView b3TextView1;
            TextView b3TextView2;
            CustomEditText b3CustomEditText;

            b3TextView1 = (TextView) block3.findViewById(R.id.textView1);
            b3TextView2 = (TextView) block3.findViewById(R.id.textView2);
            b3CustomEditText = (CustomEditText) block3.findViewById(R.id.customEditText);

            b3TextView1.setText(wireless.name);
            b3TextView2.setText(this.getString(R.string.aiwizard_qis_wireless_settings_network_key));
            // Password mode is set before the text, so once the saved key is shown, setText's
            // updateUI displays the dim visibility icon for the masked state.
            b3CustomEditText.setPasswordEnabled(true);
            b3CustomEditText.setText(wireless.wl_wpa_psk);
            b3CustomEditText.setHint("");

            editTextSSID0 = b2CustomEditText;
            editTextPassword0 = b3CustomEditText;
        }

        // Bands 1 and 2 follow band 0's pattern; when the list is shorter, their pair of blocks is
        // set to GONE so they take no space, and their field references stay null.
        if (dataEngine.qisWirelesses.size() >= 2) {

            AiWizardWireless wireless;
            wireless = dataEngine.qisWirelesses.get(1);

            TextView b4TextView1;
            TextView b4TextView2;
            CustomEditText b4CustomEditText;

            b4TextView1 = (TextView) block4.findViewById(R.id.textView1);
            b4TextView2 = (TextView) block4.findViewById(R.id.textView2);
            b4CustomEditText = (CustomEditText) block4.findViewById(R.id.customEditText);

            b4TextView1.setText(wireless.name);
            b4TextView2.setText(this.getString(R.string.aiwizard_qis_wireless_settings_network_name));
            b4CustomEditText.setText(wireless.wl_ssid);
            b4CustomEditText.setHint("");
            b4CustomEditText.setMaxLength(32);

            TextView b5TextView1;
            TextView b5TextView2;
            CustomEditText b5CustomEditText;

            b5TextView1 = (TextView) block5.findViewById(R.id.textView1);
            b5TextView2 = (TextView) block5.findViewById(R.id.textView2);
            b5CustomEditText = (CustomEditText) block5.findViewById(R.id.customEditText);

            b5TextView1.setText(wireless.name);
            b5TextView2.setText(this.getString(R.string.aiwizard_qis_wireless_settings_network_key));
            b5CustomEditText.setPasswordEnabled(true);
            b5CustomEditText.setText(wireless.wl_wpa_psk);
            b5CustomEditText.setHint("");

            editTextSSID1 = b4CustomEditText;
            editTextPassword1 = b5CustomEditText;
        }
        else {

            block4.setVisibility(View.GONE);
            block5.setVisibility(View.GONE);
        }

        if (dataEngine.qisWirelesses.size() >= 3) {

            AiWizardWireless wireless;
            wireless = dataEngine.qisWirelesses.get(2);

            TextView b6TextView1;
            TextView b6TextView2;
            CustomEditText b6CustomEditText;

            b6TextView1 = (TextView) block6.findViewById(R.id.textView1);
            b6TextView2 = (TextView) block6.findViewById(R.id.textView2);
            b6CustomEditText = (CustomEditText) block6.findViewById(R.id.customEditText);

            b6TextView1.setText(wireless.name);
            b6TextView2.setText(this.getString(R.string.aiwizard_qis_wireless_settings_network_name));
            b6CustomEditText.setText(wireless.wl_ssid);
            b6CustomEditText.setHint("");
            b6CustomEditText.setMaxLength(32);

            TextView b7TextView1;
            TextView b7TextView2;
            CustomEditText b7CustomEditText;

            b7TextView1 = (TextView) block7.findViewById(R.id.textView1);
            b7TextView2 = (TextView) block7.findViewById(R.id.textView2);
            b7CustomEditText = (CustomEditText) block7.findViewById(R.id.customEditText);

            b7TextView1.setText(wireless.name);
            b7TextView2.setText(this.getString(R.string.aiwizard_qis_wireless_settings_network_key));
            b7CustomEditText.setPasswordEnabled(true);
            b7CustomEditText.setText(wireless.wl_wpa_psk);
            b7CustomEditText.setHint("");

            editTextSSID2 = b6CustomEditText;
            editTextPassword2 = b7CustomEditText;
        }
        else {

            block6.setVisibility(View.GONE);
            block7.setVisibility(View.GONE);
        }


        // Final so the layout listener below can show and hide it.
        final Button nextButton = (Button) rootView.findViewById(R.id.nextButton);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Log.i("AiWizard", "nextButton onClick");

                // Tap feedback: the button jumps to 1.2× scale and animates back to 1.0 over 100
                // ms.
                v.setScaleX(1.2f);
                v.setScaleY(1.2f);
                v.animate().scaleX(1.0f).scaleY(1.0f).setDuration(100).start();

                // Field text is written into the model before any check, so an entry that then
                // fails validation still holds the typed values after the toast. Only the first
                // three entries are written, matching the three field pairs.
                if (dataEngine.qisWirelesses.size() >= 1) {

                    AiWizardWireless wireless;
                    wireless = dataEngine.qisWirelesses.get(0);
                    wireless.wl_ssid = editTextSSID0.getText();
                    wireless.wl_wpa_psk = editTextPassword0.getText();
                }

                if (dataEngine.qisWirelesses.size() >= 2) {

                    AiWizardWireless wireless;
                    wireless = dataEngine.qisWirelesses.get(1);
                    wireless.wl_ssid = editTextSSID1.getText();
                    wireless.wl_wpa_psk = editTextPassword1.getText();
                }

                if (dataEngine.qisWirelesses.size() >= 3) {

                    AiWizardWireless wireless;
                    wireless = dataEngine.qisWirelesses.get(2);
                    wireless.wl_ssid = editTextSSID2.getText();
                    wireless.wl_wpa_psk = editTextPassword2.getText();
                }

                // Validates every entry in list order, including any beyond the third whose values
                // were not edited here. The name is checked before the key, and the first failure
                // shows a toast and returns, so later entries are not checked and the step does
                // not advance. Only when all entries pass is the host activity asked to advance,
                // and that host must be an AiWizardMainActivity for the cast to succeed.
                for (int i = 0; i < dataEngine.qisWirelesses.size(); i++) {

                    AiWizardWireless wireless;
                    wireless = dataEngine.qisWirelesses.get(i);

                    if (dataEngine.stringIsValidAsusRouterWifiSSID(wireless.wl_ssid) == false) {

                        // The string resource contains a [Name] placeholder, which is replaced
                        // with the band's display name.
                        Toast.makeText(getActivity(), getString(R.string.aiwizard_qis_wireless_settings_network_name_is_required).replace("[Name]", wireless.name), Toast.LENGTH_LONG).show();
                        return;
                    }

                    if (dataEngine.stringIsValidAsusRouterWifiPskKey(wireless.wl_wpa_psk) == false) {

                        Toast.makeText(getActivity(), getString(R.string.aiwizard_qis_wireless_settings_network_key_is_required).replace("[Name]", wireless.name), Toast.LENGTH_LONG).show();
                        return;
                    }
                }

                ((AiWizardMainActivity)getActivity()).clickNextButton(null);
            }
        });

        // Moves focus to the root view; because the listener below is attached afterwards, this
        // first request does not run it.
        rootView.requestFocus();

        rootView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                // Whenever the root view gains focus, the soft keyboard is hidden using the root's
                // window token.
                if (hasFocus) {

                    InputMethodManager imm = (InputMethodManager) ASWifiSettingFragment.this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        });


        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                // Before the first layout the heights can be zero. A zero root height would give a
                // ratio of 0 and hide the button, and a zero window height would divide by zero,
                // so both cases are skipped.
                if (rootView.getHeight() == 0 || rootView.getRootView().getHeight() == 0) {
                    return;
                }

                // Share of the window height taken by the fragment's view. For example, 1200 of
                // 1920 px gives 0.625, which is below 0.7, so the button is hidden; 1700 of 1920
                // gives about 0.885, so the button is shown.
                float diffRatio = (float) rootView.getHeight() / rootView.getRootView().getHeight();

                // A strongly shrunken root view means the soft keyboard is open
                if (diffRatio < 0.7f) {

                    nextButton.setVisibility(View.GONE);
                }
                else {

                    nextButton.setVisibility(View.VISIBLE);
                }
            }
        });

        // Band 0's name drives the others on every change. With qisWireless5GCount above 1, typing
        // Home makes band 1 Home_5G-1; otherwise band 1 becomes Home_5G. Band 2, when present,
        // becomes Home_5G-2. Custom names in bands 1 and 2 are replaced on the first edit of band
        // 0. These writes do not loop back, because bands 1 and 2 have no watchers of their own.
        if (editTextSSID0 != null) editTextSSID0.addTextChangedListener(
        new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (editTextSSID1 != null) {
                    if (dataEngine.qisWireless5GCount > 1) {
                        editTextSSID1.setText(editTextSSID0.getText() + "_5G-1");
                    }
                    else {
                        editTextSSID1.setText(editTextSSID0.getText() + "_5G");
                    }
                }

                if (editTextSSID2 != null) {
                    editTextSSID2.setText(editTextSSID0.getText() + "_5G-2");
                }
            }

            @Override
            public void afterTextChanged(Editable s) { }
        });

        // Each change to band 0's key is copied verbatim into the band 1 and band 2 key fields, so
        // all bands share one key unless those fields are edited afterwards.
        if (editTextPassword0 != null) editTextPassword0.addTextChangedListener(
        new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (editTextPassword1 != null) {
                    editTextPassword1.setText(editTextPassword0.getText());
                }

                if (editTextPassword2 != null) {
                    editTextPassword2.setText(editTextPassword0.getText());
                }
            }

            @Override
            public void afterTextChanged(Editable s) { }
        });

        return rootView;
    }

    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    public void onStart() {
        super.onStart();
    }

      public void onResume() {
          super.onResume();
      }

      public void onPause() {
          super.onPause();
      }

    public void onStop() {
        super.onStop();
    }

      public void onDestroyView() {
          super.onDestroyView();
      }

      public void onDestroy() {
          super.onDestroy();
      }

    public void onDetach() {
        super.onDetach();
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }
}
