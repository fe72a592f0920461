package com.teltario.aihome.amazon;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.aihome.R;
import com.teltario.aihome.util.ListItemHelper;
import com.teltario.engine.ASCommit;
import com.teltario.engine.ASDevice;
import com.teltario.engine.AiHomeEngine;
import com.teltario.engine.AiWizardEngine;
import com.teltario.engine.JSONUtils;
import com.valvibex.aiwizard.AiWizardAmeshSetupActivity;
import com.valvibex.aiwizard.AiWizardMainActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AmazonAlexaLanguageFragment extends Fragment {

    private Toolbar toolbar;
    private Context context = null;
    private AiHomeEngine engine = null;
    private ASDevice device = null;
    private ASCommit serviceReadyCommit = null;
    private ASCommit languageCommit = null;
    private ASCommit bindCommit = null;
    private ASCommit authCommit = null;
    private String macAddress = "";
    private RecyclerView.Adapter adapter = null;
    private RecyclerView.LayoutManager layoutManager;
    private RecyclerView recyclerView = null;
    private ProgressDialog progressDialog;
    ArrayList languages = new ArrayList();
    private boolean fromAiWizard = false;
    private boolean needNextConfirm = false;
    private int selectedIndex = -1;
    private boolean pendingConfirm = false;
    private MenuItem menuItem = null;
    private String authJsonData = "";
    private int maxRetries = 10;
    private int retryCount = 0;

    private Callback callback = null;

    public interface Callback {

    }

    class AmazonAlexaLanguageInfo{
        public AmazonAlexaLanguageInfo(String locale, String value, boolean selected) {
            this.locale = locale;
            this.value = value;
            this.selected = selected;
        }

        String locale;
        String value;
        boolean selected;
    }

    AiHomeEngine.Callback engineCallback = new  AiHomeEngine.Callback() {

        @Override
        public boolean updateUI(long timeStamp) {

            languageCommit = device.actionCommits.get(ASDevice.Action.GetAVSLanguageList);
            if (languageCommit != null) {
                if (languageCommit.state == 2) {
                    // Only state 2 is handled, and moving it to 3 keeps the next updateUI pass
                    // from handling the same result again.
                    languageCommit.state = 3;
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    if (languageCommit.result == 1) {
                        parseLanguageList(device.avsLanguageList);
                    }
                    else {
                        Toast.makeText(getContext(), getString(R.string.common_error), Toast.LENGTH_SHORT).show();

                        // Returning here skips the service-ready check for this pass. The dialog
                        // has already been dismissed above, whatever the result.
                        return false;
                    }
                }
            }

            serviceReadyCommit = device.actionCommits.get(ASDevice.Action.GetAVSServiceReady);
            if (serviceReadyCommit != null) {
                if (serviceReadyCommit.state == 2) {
                    // Same hand-off as the language commit: state 2 is read once and then moved to
                    // 3.
                    serviceReadyCommit.state = 3;
                    if (device.avsServiceReady) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                        // pendingConfirm is set only by the delayed task in selectLanguage, so
                        // readiness here means either the bind just went through (go on to the
                        // next screen) or the screen is still loading (fetch the language list).
                        if (pendingConfirm) {
                            pendingConfirm = false;
                            openThingsToTry();
                        }
                        else
                            fetchLanguageCommit();
                    }
                    else {
                        if (pendingConfirm) {
                            if (retryCount > maxRetries) {
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                    progressDialog = null;
                                }
                                showBindFailure();

                                return true;
                            }

                            // With maxRetries at 10, a failure is shown only once retryCount
                            // passes 10: the first poll from selectLanguage plus 11 re-polls, each
                            // after asking the device to delay its next update by 5 * 1000.
                            device.setCommitDelay(5 * 1000);

                            fetchServiceReadyCommit();

                            //to retry
                            retryCount++;
                        }
                        else {
                            // When no confirmation is pending, a not-ready service only ends the
                            // loading state, and no list is fetched.
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                                progressDialog = null;
                            }
                        }
                    }
                }
            }

            return true;
        }
    };

    private void prepareOptionsMenu() {
        menuItem = toolbar.getMenu().findItem(R.id.menu_amazon_alexa_language_next);

        // Next is offered only in the confirm flow, where choosing a row does not apply it
        // immediately.
        if (needNextConfirm)
            menuItem.setVisible(true);
        else
            menuItem.setVisible(false);
    }

    private void parseLanguageList(String data) {
        if (data.length() > 0) {
            try {
                JSONObject localeObject = JSONUtils.parseJson(data);

                int successful = 0;
                if (localeObject.has("successful"))
                    successful = localeObject.getInt("successful");

                if (successful == 1) {
                    String selectedValue = "";
                    if (localeObject.has("locale"))
                        selectedValue = localeObject.getString("locale");

                    JSONArray nameArray = null;
                    if (localeObject.has("name"))
                        nameArray = localeObject.getJSONArray("name");

                    JSONArray valueArray = null;
                    if (localeObject.has("value"))
                        valueArray = localeObject.getJSONArray("value");

                    // A missing or empty "locale" falls back to "en-US" when matching which entry
                    // starts out selected.
                    if (selectedValue.equals(""))
                        selectedValue = "en-US";

                    // Names and values are parallel arrays: entry i pairs nameArray[i] with
                    // valueArray[i]. They must be non-empty and equal in length, or nothing is
                    // added. If either array is absent, the resulting exception is caught below
                    // and the list is left as it was.
                    if (nameArray.length() > 0 && valueArray.length() > 0 && nameArray.length() == valueArray.length()) {
                        for (int i = 0; i < valueArray.length(); i++) {
                            String value = valueArray.getString(i);
                            String name = nameArray.getString(i);
                            boolean selected = false;
                            // selectedIndex follows the matched value. If no value matches, it
                            // keeps its previous value, which starts at -1.
                            if (value.equals(selectedValue)) {
                                selected = true;

                                selectedIndex = i;
                            }
                            // Display names arrive Base64-encoded and are decoded as UTF-8. The
                            // raw value is kept separately for setAVSLanguage.
                            byte[] nameBytes = Base64.decode(name, Base64.DEFAULT);
                            name = new String(nameBytes, "UTF-8");
                            AmazonAlexaLanguageInfo languageInfo = new AmazonAlexaLanguageInfo(name, value, selected);
                            languages.add(languageInfo);
                        }
                    }
                }
            }
            catch (Exception e) {}
        }
    }

    private void fetchServiceReadyCommit() {

        if (device == null)
            return;

        serviceReadyCommit = device.getAvsServiceReady();
    }

    private void fetchLanguageCommit() {
        if (device == null)
            return;

        languageCommit = device.getAvsLanguageList();
        showProgressDialog();
    }

    private void showProgressDialog() {
        // Any dialog still showing is dismissed first, so only one loading dialog is ever shown
        // through this field.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(getString(R.string.common_loading));
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public AmazonAlexaLanguageFragment() {

    }

    public static AmazonAlexaLanguageFragment newInstance(String macAddress, boolean fromAiWizard, boolean needConfirm, String authData) {
        AmazonAlexaLanguageFragment fragment = new AmazonAlexaLanguageFragment();
        Bundle bundle = new Bundle();
        // These argument keys are read back in onCreateView and must stay in step with it.
        bundle.putString("mac_address", macAddress);
        bundle.putBoolean("is_from_aiwizard", fromAiWizard);
        bundle.putBoolean("need_next_confirm", needConfirm);
        bundle.putString("auth_json_data", authData);
        fragment.setArguments(bundle);

        return fragment;
    }

    private boolean selectLanguage() {
        AmazonAlexaLanguageInfo languageInfo = null;
        // -1 means no entry has been selected yet, either by the parsed "locale" or by a tap.
        if (selectedIndex == -1)
            return false;

        if (selectedIndex >= 0 && selectedIndex <= languages.size() - 1)
            languageInfo = (AmazonAlexaLanguageInfo)languages.get(selectedIndex);

        if (languageInfo == null)
            return false;

        // Without confirmation, the language is sent with first argument 1 and no auth data. In
        // the confirm flow it is sent with 0, followed by setAVSAuth built from the JSON passed in
        // newInstance.
        if (!needNextConfirm) {
            bindCommit = device.setAVSLanguage(1, languageInfo.value);
        }
        else {
            // The confirm flow cannot go on without the auth JSON, so an empty string ends the
            // attempt before anything is sent.
            if (authJsonData.equals(""))
                return false;
            try {
                bindCommit = device.setAVSLanguage(0, languageInfo.value);
                JSONObject jsonObject = new JSONObject(authJsonData);
                authCommit = device.setAVSAuth(jsonObject);
            }
            catch (Exception e) {
                return false;
            }
        }

        showProgressDialog();

        final Handler changeHanlder = new Handler();
        // The 2000 ms wait comes before polling readiness. Setting pendingConfirm here sends a
        // ready result to openThingsToTry. Resetting retryCount gives every attempt, including one
        // from the Retry button, the full retry budget.
        changeHanlder.postDelayed(new Runnable() {
            @Override
            public void run() {
                pendingConfirm = true;
                retryCount = 0;
                fetchServiceReadyCommit();
            }
        }, 2000); //to delay 2s
        return true;
    }

    private void openThingsToTry() {
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        AmazonAlexaThingsToTryFragment thingsToTryFragment = AmazonAlexaThingsToTryFragment.newInstance(device.macAddress, fromAiWizard);
        transaction.replace(R.id.main_container, thingsToTryFragment, "AmazonAlexaThingsToTryFragment");
        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();
    }

    private void popBackStack() {
        getActivity().getSupportFragmentManager().popBackStack();
    }

    private void showBindFailure() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this.context);
        dialogBuilder.setTitle(R.string.common_error);
        dialogBuilder.setMessage(R.string.amazon_alexa_bind_bind_fail_subtitle);
        Toast.makeText(this.context, "Fail to bind amazon account!", Toast.LENGTH_SHORT).show();
        // Not cancelable, so the user has to pick Retry or Skip.
        dialogBuilder.setCancelable(false);
        dialogBuilder.setPositiveButton(R.string.common_retry, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                // Retry runs the whole selection again, so the language (and auth, in the confirm
                // flow) is resent and polling restarts.
                selectLanguage();
            }
        });
        dialogBuilder.setNeutralButton(R.string.amazon_alexa_bind_bind_fail_skip_subtitle, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                finishSetup();
            }
        });

        dialogBuilder.show();
    }

    public class LanguageListAdapter extends RecyclerView.Adapter<LanguageListAdapter.ViewHolder> {
        private ArrayList items;

        public LanguageListAdapter(ArrayList items) {
            this.items = items;
        }

        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public TextView titleView;
            public ImageView checkView;
            public ListItemHelper.OnClickListener clickListener;

            public ViewHolder(View view, ListItemHelper.OnClickListener clickListener) {
                super(view);

                int textColor = context.getResources().getColor(R.color.cardview_text_basic_color);

                titleView = view.findViewById(R.id.name_title);
                titleView.setTextColor(textColor);

                checkView = view.findViewById(R.id.device_item_refresh_view);
                checkView.setColorFilter(textColor, PorterDuff.Mode.SRC_ATOP);

                this.clickListener = clickListener;
                view.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                clickListener.onClick(v, getLayoutPosition());
            }
        }

        @Override
        public LanguageListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.amazon_alexa_language_item, parent, false);

            return new LanguageListAdapter.ViewHolder(view, new ListItemHelper.OnClickListener() {
                @Override
                public void onClick(View view, int position) {
                    AmazonAlexaLanguageInfo languageInfo = null;
                    if (position >= 0 && position <= items.size() - 1)
                        languageInfo = (AmazonAlexaLanguageInfo)items.get(position);

                    if (languageInfo != null) {

                        // Every row is cleared and redrawn before the tapped row is marked, so at
                        // most one check mark shows.
                        for (int i=0;i<items.size();i++) {
                            ((AmazonAlexaLanguageInfo)items.get(i)).selected = false;
                            notifyItemChanged(i);
                        }

                        selectedIndex = position;

                        languageInfo.selected = true;
                        notifyItemChanged(selectedIndex);

                        // In the confirm flow a tap only records the choice, and the Next menu
                        // item applies it. Otherwise the tap applies it at once.
                        if (!needNextConfirm) {
                            selectLanguage();
                        }
                    }
                }
            });
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            AmazonAlexaLanguageInfo languageInfo = null;
            if (position >= 0 && position <= items.size() - 1)
                languageInfo = (AmazonAlexaLanguageInfo)items.get(position);

            if (languageInfo != null) {
                holder.titleView.setText(languageInfo.locale);
                holder.checkView.setVisibility(languageInfo.selected? View.VISIBLE:View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.amazon_alexa_language, container, false);

        // Keys must match those written in newInstance. A missing MAC becomes "" so the
        // comparisons below do not meet null.
        macAddress = getArguments().getString("mac_address") == null ? "" : getArguments().getString("mac_address");
        fromAiWizard = getArguments().getBoolean("is_from_aiwizard");
        needNextConfirm = getArguments().getBoolean("need_next_confirm");
        authJsonData = getArguments().getString("auth_json_data");

        engine = AiHomeEngine.getInstance();
        context = getActivity();

        // An empty MAC, or one equal to the current device's, means the current device. Any other
        // MAC is looked up from it.
        if (!macAddress.equals("") && !macAddress.equals(engine.currentDevice.macAddress))
            device = engine.currentDevice.getDeviceByMac(macAddress);
        else
            device = engine.currentDevice;

        // With no device, no view is created.
        if (device == null)
            return null;

        toolbar = view.findViewById(R.id.title_bar);
        toolbar.setTitle(getString(R.string.amazon_alexa_language_subtitle));
        toolbar.setNavigationIcon(R.drawable.ic_top_fun_back);
        toolbar.setNavigationContentDescription(R.string.common_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishSetup();
            }
        });

        toolbar.inflateMenu(R.menu.menu_amazon_alexa_language);
        prepareOptionsMenu();
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int itemId = item.getItemId();
                if (itemId == R.id.menu_amazon_alexa_language_next) {
                    selectLanguage();
                }

                return false;
            }
        });

        layoutManager = new LinearLayoutManager(context);
        adapter = new LanguageListAdapter(languages);
        recyclerView = view.findViewById(R.id.language_recycler_list);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();

        // The engine callback is registered only between onResume and onPause, so commit results
        // are handled only while this screen is in the foreground.
        engine.removeCallback(engineCallback);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The host activity's own title bar is hidden while this fragment shows its toolbar. Which
        // bar is used depends on fromAiWizard, and onStop shows it again.
        View toolbar = getActivity().findViewById(R.id.quick_setup_title_bar);
        if (fromAiWizard)
            toolbar = getActivity().findViewById(R.id.aiwizard_title_bar);
        if (toolbar != null) {
            toolbar.setVisibility(View.GONE);
        }

        engine.addCallback(engineCallback);

        // An empty cached list triggers a fetch. Otherwise the cached string is parsed straight
        // away.
        if (device.avsLanguageList.equals(""))
            fetchLanguageCommit();
        else
            parseLanguageList(device.avsLanguageList);
    }

    @Override
    public void onStop() {
        super.onStop();

        //restore toolbar
        View toolbar = getActivity().findViewById(R.id.quick_setup_title_bar);
        if (fromAiWizard)
            toolbar = getActivity().findViewById(R.id.aiwizard_title_bar);
        if (toolbar != null) {
            toolbar.setVisibility(View.VISIBLE);
        }
    }

    public boolean finishSetup() {
        // The key listener and touch focus are dropped before leaving, so keys no longer reach
        // this view.
        if (getView() != null) {
            getView().setFocusableInTouchMode(false);
            getView().setOnKeyListener(null);
        }

        if (this.fromAiWizard) {
            try {
                // Setup from the wizard may be hosted by either wizard activity. A failed cast to
                // the mesh setup activity falls through to AiWizardMainActivity, which first gets
                // routerDescription "setup_finish".
                AiWizardAmeshSetupActivity aiWizardActivity = (AiWizardAmeshSetupActivity) getActivity();
                if (aiWizardActivity != null) {
                    aiWizardActivity.setToolbarVisibility(View.GONE);
                    aiWizardActivity.clickNextButton(null);
                }
            }
            catch (Exception e) {
                AiWizardMainActivity mainouter = (AiWizardMainActivity)getActivity();
                if (mainouter != null) {
                    AiWizardEngine.getInstance().routerDescription = "setup_finish";
                    mainouter.clickNextButton(null);
                }
            }
        }
        else {
            // Outside the wizard, finishing just returns to the previous screen. This method
            // always returns true.
            popBackStack();
        }

        return true;
    }

}
