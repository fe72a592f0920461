package com.teltario.aihome.amazon;

import com.teltario.aihome.R;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.teltario.engine.ASCommit;
import com.teltario.engine.ASDevice;
import com.teltario.engine.AiHomeEngine;
import com.teltario.engine.JSONUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class AmazonAlexaSettingsFragment extends Fragment {

    private Context context = null;
    private AiHomeEngine engine = null;
    private ASDevice device = null;
    private ASCommit accountCommit = null;
    private ASCommit languageCommit = null;
    private String macAddress = "";
    private ProgressDialog progressDialog;
    private boolean pendingAccountSwitch = false;

    private View accountItemView;
    private View languageItemView;

    public static AmazonAlexaSettingsFragment newInstance(String macAddress) {
        AmazonAlexaSettingsFragment fragment = new AmazonAlexaSettingsFragment();
        Bundle args = new Bundle();
        // The key "mac_address" must match the one read in onCreateView.
        args.putString("mac_address", macAddress);
        fragment.setArguments(args);
        return fragment;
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
        super.onCreateOptionsMenu(menu, inflater);
        AppCompatActivity activity = (AppCompatActivity) getActivity();

        if(activity == null) {
            return;
        }

        activity.getSupportActionBar().setTitle(R.string.amazon_alexa_settings);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_amazon_alexa_settings, container, false);

        // get mac address
        macAddress = getArguments().getString("mac_address") == null ? "" : getArguments().getString("mac_address");
        engine = AiHomeEngine.getInstance();
        context = getActivity();

        // An empty MAC, or one equal to the current device's, uses the current device itself. Any
        // other MAC is looked up among its related devices.
        if(!macAddress.equals("") && !macAddress.equals(engine.currentDevice.macAddress)) {
            device = engine.currentDevice.getDeviceByMac(macAddress);
        } else {
            device = engine.currentDevice;
        }

        // With no matching device, no view is returned.
        if(device == null) {
            return null;
        }

        // initial account & language
        accountItemView = view.findViewById(R.id.settings_account);
        accountItemView.setVisibility(View.GONE);
        TextView settingTitle = accountItemView.findViewById(R.id.setting_title);
        settingTitle.setText(R.string.amazon_alexa_account);
        TextView settingValue = accountItemView.findViewById(R.id.setting_value);
        settingValue.setText("");

        accountItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A linked account opens the things-to-try screen instead of the account screen.
                if(device.avsLoggedIn) {
                    openThingsToTryFragment();
                } else {
                    openAccountFragment();
                }
            }
        });

        languageItemView = view.findViewById(R.id.settings_language);
        languageItemView.setVisibility(View.GONE);
        settingTitle = languageItemView.findViewById(2131364766);
        settingTitle.setText(R.string.amazon_alexa_language);
        settingValue = languageItemView.findViewById(2131364747);
        settingValue.setText("");

        languageItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openLanguageFragment();
            }
        });

        // load commit
        if(device.supportsAvs) {
            showProgressDialog();
            loadAccountCommit();
        }

        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The callback is registered only while resumed, so commit results arriving while paused
        // are handled after the next resume.
        engine.addCallback(callback);
    }

    @Override
    public void onPause() {
        super.onPause();
        engine.removeCallback(callback);
    }

    private void openLanguageFragment() {
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.fragment_container, AmazonAlexaLanguageFragment.newInstance(device.macAddress, false, false, ""), "AmazonAlexaLanguageFragment");
        fragmentTransaction.commitAllowingStateLoss();
    }

    private void openAccountFragment() {
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.fragment_container, AmazonAlexaAccountFragment.newInstance(device.macAddress, false), "AmazonAlexaAccountFragment");
        fragmentTransaction.commitAllowingStateLoss();
    }

    private void openThingsToTryFragment() {
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.fragment_container, AmazonAlexaThingsToTryFragment.newInstance(device.macAddress, false), "AmazonAlexaThingsToTryFragment");
        fragmentTransaction.commitAllowingStateLoss();
    }

    private void loadAccountCommit() {
        if(device == null) {
            return;
        }

        // Completion is picked up in the callback, where the commit is read back from the device's
        // commit map.
        this.accountCommit = device.getAvsServiceReady();
    }

    private void loadLanguageCommit() {
        if(device == null) {
            return;
        }

        this.languageCommit = device.getAvsLanguageList();
    }

    private void showProgressDialog() {
        // A dialog that is still showing is closed first, so repeated calls never stack dialogs.
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
            this.progressDialog = null;
        }

        this.progressDialog = new ProgressDialog(this.context);
        this.progressDialog.setMessage(this.getString(R.string.wait_a_moment));
        this.progressDialog.show();
    }

    AiHomeEngine.Callback callback=new AiHomeEngine.Callback()
    {
        @Override
        public boolean updateUI(long p){
            // service ready commit
            accountCommit = (ASCommit) device.commitMap.get(ASDevice.Action.GetAVSServiceReady);

            // progress account commit
            if (accountCommit != null && accountCommit.state == 2) {
                accountCommit.state = 3;

                if (device.avsLoggedIn) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }

                    // A pending switch only clears the flag here, so the language list is not
                    // reloaded after a switch.
                    if (pendingAccountSwitch) {
                        pendingAccountSwitch = false;
                    } else {
                        loadLanguageCommit();
                    }
                } else {
                    // During a pending switch, a logged-out result polls service readiness again
                    // and keeps the progress dialog open until login shows up.
                    if (pendingAccountSwitch) {
                        loadAccountCommit();
                    } else {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }

                        // With no account linked and no switch pending, the user is sent straight
                        // to the account screen.
                        openAccountFragment();
                    }
                }
            }

            // progress language list
            languageCommit = (ASCommit) device.commitMap.get(ASDevice.Action.GetAVSLanguageList);

            // progress language commit
            if (languageCommit != null && languageCommit.state == 2) {
                languageCommit.state = 3;
                if (languageCommit.result != 1) {
                    Toast.makeText(getContext(), getString(R.string.im_device_dialog_cupholder_toast_fail), Toast.LENGTH_SHORT).show();
                    // Returning here skips any set-language result in this same pass; it is
                    // handled on a later callback, since its state is still 2.
                    return false;
                } else {
                    String languageStr = device.avsLanguageList;
                    try {
                        String languageCode = "";
                        JSONArray languageNameArray = null;
                        JSONArray languageDataArray = null;

                        // An empty payload, or a missing or non-1 "successful" field, leaves both
                        // rows hidden.
                        if (languageStr.length() > 0) {
                            JSONObject jsonObject = JSONUtils.parseJson(languageStr);
                            int successful = jsonObject.has("successful") ? jsonObject.getInt("successful") : 0;

                            if (successful == 1) {
                                languageCode = jsonObject.has("locale") ? jsonObject.getString("locale") : "";
                                languageNameArray = jsonObject.has("name") ? jsonObject.getJSONArray("name") : null;
                                languageDataArray = jsonObject.has("value") ? jsonObject.getJSONArray("value") : null;
                                // A missing or empty locale falls back to "en-US" for matching.
                                languageCode = languageCode.equals("") ? "en-US" : languageCode;

                                if(languageItemView != null) {
                                    TextView languageTextView = languageItemView.findViewById(2131364747);

                                    // The "value" and "name" arrays are read by the same index, so
                                    // they must be the same length and in the same order. If
                                    // either is missing, the null array throws here, the catch
                                    // swallows it, and the rows stay hidden.
                                    for (int i = 0; i < languageDataArray.length(); i++) {
                                        String language = languageDataArray.getString(i);
                                        String languageName = languageNameArray.getString(i);
                                        if (language.equals(languageCode)) {
                                            // Names arrive Base64-encoded and are decoded as UTF-8
                                            // before display. With no matching locale, the value
                                            // text stays empty.
                                            byte[] decode = Base64.decode(languageName, Base64.DEFAULT);
                                            languageName = new String(decode, "UTF-8");
                                            languageTextView.setText(languageName);
                                            break;
                                        }
                                    }

                                    // The rows become visible only after the language list parses
                                    // successfully, even though the account result came first.
                                    accountItemView.setVisibility(View.VISIBLE);
                                    languageItemView.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    } catch (Exception ex) {

                    }
                }
            }

            // progress set language commit
            ASCommit setLanguageCommit = (ASCommit) device.commitMap.get(ASDevice.Action.SetAVSLanguage);

            if (setLanguageCommit != null && setLanguageCommit.state == 2) {
                setLanguageCommit.state = 3;

                if (setLanguageCommit.result != 1) {
                    Toast.makeText(getContext(), getString(R.string.im_device_dialog_cupholder_toast_fail), Toast.LENGTH_SHORT).show();
                    return false;
                } else {
                    // A successful language change reloads the list, so the row shows the newly
                    // selected language.
                    loadLanguageCommit();
                }
            }
            return true;
        }
    };
}
