/*
 * Shows a search screen that filters a combined list of setting entries by title and opens the
 * screen chosen from the results. When the view is created it gathers entries in the current
 * language and, if the saved or default language code does not contain "en", also adds the English
 * version of each entry whose title differs, so queries match either language. Typing filters by
 * case-insensitive substring and hands matches to SearchAdapter; a tap maps the entry's fragment
 * name to a fragment, an activity or a prerequisite check. The back key and the toolbar navigation
 * both pop the back stack.
 */
package com.teltario.aihome.settings.search;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.aihome.DualWanModeCheck;
import com.teltario.aihome.ToolbarFragment;
import com.teltario.aihome.gamemode.GameModeActivity;
import com.teltario.aihome.settings.AiProtectionFragment;
import com.teltario.aihome.settings.LangSettingFragment;
import com.teltario.aihome.settings.SettingItem;
import com.teltario.aihome.settings.SettingUtil;
import com.teltario.aihome.settings.SystemFragment;
import com.teltario.aihome.util.IGFeature;
import com.teltario.engine.AiHomeEngine;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SearchFragment extends ToolbarFragment implements SearchAdapter.OnItemClickListener{

    private SearchAdapter searchAdapter;

    /**
     * Raw list of SettingItem filled by initSettingItems in onCreateView and read by the query
     * listener.
     */
    private List settingItems;

    /**
     * The key down is consumed and navigation happens on the following key up, so one back press
     * pops the stack once.
     */
    private View.OnKeyListener keyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if(keyCode == KeyEvent.KEYCODE_BACK) {
                if(event.getAction() == KeyEvent.ACTION_DOWN) {
                    return true;
                } else {
                    navigateBack();
                    return false;
                }
            }
            return false;
        }
    };

    /**
     * Entries come back in a fixed order; initSettingItems calls this twice and pairs the results
     * by index.
     */
    private List loadSettingItems(){
        List settingItems = new ArrayList();

        settingItems.addAll(SettingUtil.getDiagnosticsItems(activity));
        settingItems.addAll(SettingUtil.getGamingItems(activity));
        settingItems.addAll(SettingUtil.getQoSItems(activity));
        settingItems.addAll(SettingUtil.getUsbItems(activity));
        settingItems.addAll(SettingUtil.getWifiItems(activity));
        settingItems.addAll(SettingUtil.getLanItems(activity));
        settingItems.addAll(SettingUtil.getWanItems(activity, ""));
        settingItems.addAll(SettingUtil.getVpnItems(activity));
        settingItems.addAll(SettingUtil.getRouterInfoItems(activity));
        settingItems.addAll(SettingUtil.getSystemItems(activity));
        settingItems.addAll(SettingUtil.getNetworkItems(activity));
        settingItems.addAll(SettingUtil.getAmazonAlexaItems(activity));

        return settingItems;
    }

    public SearchFragment(){

    }

    /**
     * Does nothing when no view has focus.
     */
    private void hideKeyboard(){
        View view = getActivity().getCurrentFocus();
        if(view != null){
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Builds the search list. The localized entries go in first; for other languages the Resources
     * configuration is switched to English, both sources are read again, and each English entry
     * whose title differs from its localized pair at the same index is appended. An entry whose
     * two titles are equal is added only once.
     */
    private void initSettingItems() {
        List tempItems = SettingUtil.getSettingItems(getActivity());
        List moreItems = loadSettingItems();
        settingItems = new ArrayList<>(tempItems);
        settingItems.addAll(moreItems);

        String nowLang;
        Configuration conf = getResources().getConfiguration();
        Locale oldLocale = conf.locale;
        SharedPreferences sShared = getActivity().getSharedPreferences("settings", Context.MODE_PRIVATE);
        // An empty saved value falls back to the device's default language code.
        nowLang = sShared.getString(LangSettingFragment.languageKey, "");
        if( nowLang != null && nowLang.length() == 0)
            nowLang = Locale.getDefault().getLanguage();

        // A substring test, so any language code containing "en" counts as English and adds no
        // extra entries.
        if (!nowLang.contains("en")) { //replace if not English
            // Changes the shared Resources, so the next two calls run with English resources until
            // the locale is restored below.
            conf.setLocale(new Locale("en"));
            getResources().updateConfiguration(conf, null);

            List englishBasicItems = SettingUtil.getSettingItems(getActivity());
            List englishItems = loadSettingItems();

            //add the English entries whose titles differ from the localized ones
            for (int i=0; i < tempItems.size(); i++) {
                // Pairs entries by index, relying on both calls returning lists of the same length
                // and order.
                if (!((SettingItem)englishBasicItems.get(i)).getTitle().equals(((SettingItem)tempItems.get(i)).getTitle())) {
                    settingItems.add((SettingItem)englishBasicItems.get(i));
                }
            }
            for (int i=0; i < moreItems.size(); i++) {
               if (!((SettingItem)englishItems.get(i)).getTitle().equals(((SettingItem)moreItems.get(i)).getTitle())) {
                   settingItems.add((SettingItem)englishItems.get(i));
               }
            }
        }
        // Restores the original locale on every path; for English it resets what was never
        // changed.
        conf.setLocale(oldLocale);
        getResources().updateConfiguration(conf, null);
    }

    public static SearchFragment newInstance() {
        return new SearchFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(2131559374, container, false);
        // Built before the adapter exists, so the list is ready when onViewCreated wires up the
        // query listener.
        initSettingItems();
        RecyclerView recyclerView = view.findViewById(2131364244);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        searchAdapter = new SearchAdapter();
        searchAdapter.setItemClickListener(this);
        recyclerView.setAdapter(searchAdapter);

        // The root view must be focusable and focused to receive the back key through keyListener.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(keyListener);
        setHasOptionsMenu(true);
        return view;
    }

    private void setupSearchView(){
        // Runs from onViewCreated, after the toolbar has been assigned and its menu inflated.
        MenuItem searchItem = toolbar.getMenu().findItem(2131363649);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        searchView.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_SEARCH | EditorInfo.IME_FLAG_NO_FULLSCREEN);
        searchView.setMaxWidth(Integer.MAX_VALUE);
        // Expands the search field immediately instead of showing only the icon.
        searchView.setIconified(false);

        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Closing the field clears the results; returning false keeps the default close
                // behavior.
                searchAdapter.setItems(null);
                return false;
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public synchronized boolean onQueryTextChange(String query) {
                if (query.length() == 0) {
                    searchAdapter.setItems(null);
                    return false;
                }

                List items = new ArrayList();
                for (Object data : settingItems) {
                    if (((SettingItem) data).getTitle().toLowerCase().contains(query.toLowerCase())) {
                        items.add(data);
                    }
                }
                searchAdapter.setItems(items);
                return false;
            }
        });

        toolbar.setNavigationOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                navigateBack();
                hideKeyboard();
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The toolbar must be set and its menu inflated before setupSearchView reads the search
        // item from it.
        toolbar = (Toolbar) view.findViewById(2131363765);
        toolbar.setTitle("");
        toolbar.inflateMenu(2131689521);
        setupSearchView();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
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
    public boolean navigateBack() {
        // Removes the key listener and focus so later key events on this view cannot call
        // navigateBack again.
        if(getView() != null){
            getView().setFocusableInTouchMode(false);
            getView().setOnKeyListener(null);
        }

        activity.getSupportFragmentManager().popBackStack();
        return true;
    }

    @Override
    public void onItemClick(String value) {
        // Names not matched below keep whatever createFragment returned; the listed names replace
        // it.
        Fragment fragment = SettingUtil.createFragment(activity, value);
        if(value.equals("RemoteConnection")){
            fragment = SystemFragment.newInstance();
        }else if(value.equals("RebootFunction") || value.equals("FactoryDefaultFunction") || value.equals("UnlinkFunction")
                || value.equals("UnbindFunction") || value.equals("feedbackFunction")
                || value.equals("SystemRebootFunction") || value.equals("SystemFactoryDefaultFunction")){
            fragment = SystemFragment.newInstance(value);
        }else{
            if(value.equals("AiProtectionFunction")){
                fragment = AiProtectionFragment.newInstance();
            }else if(value.equals("GameModeActivity")){
                DualWanModeCheck dualMode = new DualWanModeCheck();
                if(dualMode.checkAllowed(activity, getString(2132018847))) {
                    Intent intent= new Intent(activity, GameModeActivity.class);
                    activity.startActivity(intent);
                }
            }else if(value.equals("InstantGuardFunction")){
                if(IGFeature.checkInstantGuardPrerequisites(requireActivity(), AiHomeEngine.getInstance().currentDevice))
                    IGFeature.openInstantGuard(requireActivity(), AiHomeEngine.getInstance().currentDevice);
            }else if(value.equals("FeatureAdaptiveQoSFragment")) {
                DualWanModeCheck dualMode = new DualWanModeCheck();
                // Returns early when not allowed, skipping both the transaction and the keyboard
                // hiding.
                if(dualMode.checkAllowed(activity, getString(2132020325)) == false) return;
            }
        }

        if (fragment != null) {
            FragmentTransaction localFragmentTransaction = requireActivity().getSupportFragmentManager().beginTransaction();
            // The value serves as both fragment tag and back stack name; commitAllowingStateLoss
            // lets the commit run even after state has been saved, at the cost of that transaction
            // possibly not being restored.
            localFragmentTransaction.replace(2131362575, fragment, value);
            localFragmentTransaction.addToBackStack(value);
            localFragmentTransaction.commitAllowingStateLoss();
        }
        // Runs whether or not a fragment was shown, including after the game mode activity starts.
        hideKeyboard();
    }
}
