/*
 * Shows a list of interface languages and, when one is tapped, stores its code in the private
 * "settings" preferences and relaunches the app. The static buildLangs table is built lazily into
 * the langs field and mapped to IconListAdapter rows in the same order, so a click position
 * indexes straight back into langs. The first entry has an empty code and a label taken from a
 * string resource. Saving uses commit, so the value is written before restartApp ends the process.
 */
package com.teltario.aihome.settings;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.aihome.R;
import com.teltario.aihome.ToolbarFragment;

import java.util.ArrayList;
import java.util.List;

public class LangSettingFragment extends ToolbarFragment implements IconListAdapter.OnItemClickListener{
    private List langs;
    /**
     * Preference key under which the chosen code is stored; public and static, so it can be read
     * without an instance.
     */
    public static String languageKey = "language_code";
    /**
     * Returns a new list on each call; the order matters because a list index is the row position
     * later passed to onItemClick.
     */
    public static List<Lang> buildLangs(Context context){
        List<Lang> langs = new ArrayList<>();
        // Only entry with an empty code, and the only one whose label comes from a string resource
        // rather than a literal.
        langs.add(new Lang(context.getString(2132020718),""));
        langs.add(new Lang("English","en"));
        langs.add(new Lang("繁體中文","zh-tw"));
        langs.add(new Lang("简体中文","zh-cn"));
        langs.add(new Lang("Čeština","cs"));
        langs.add(new Lang("Dansk","da"));
        langs.add(new Lang("Deutsch","de"));
        langs.add(new Lang("Español","es"));
        langs.add(new Lang("Suomi","fi"));
        langs.add(new Lang("Français","fr"));
        langs.add(new Lang("Magyar","hu"));
        langs.add(new Lang("Italiano","it"));
        langs.add(new Lang("日本語","ja"));
        langs.add(new Lang("한국어","ko"));
        langs.add(new Lang("Norsk","no"));
        langs.add(new Lang("Nederlands","nl"));
        langs.add(new Lang("Polski","pl"));
        langs.add(new Lang("Português","pt"));
        langs.add(new Lang("Português (Brasil)","pt-br"));
        langs.add(new Lang("P\u0443\u0441\u0441\u043a\u0438\u0439","ru"));
        langs.add(new Lang("Svenska","sv"));
        langs.add(new Lang("ภาษาไทย","th"));
        langs.add(new Lang("Türkçe","tr"));
        langs.add(new Lang("Українська","uk"));
        langs.add(new Lang("Română","ro"));
        langs.add(new Lang("Slovenščina","sl"));
        langs.add(new Lang("Tiếng Việt","vi"));
        return langs;
    }

    public static LangSettingFragment newInstance() {
        return new LangSettingFragment();
    }

    /**
     * Builds the table at most once per instance; getContext must be non-null when this runs.
     */
    private void ensureLangs(){
        if (langs == null)
            langs = buildLangs(getContext());
    }

    private List buildListData(){
        ensureLangs();
        List data = new ArrayList();

        // The raw list is cast to List<Lang>; one ListData is made per language in the same order,
        // so adapter positions equal langs indexes.
        for(Lang lang: (List<Lang>)langs){
            data.add(new IconListAdapter.ListData(lang.name));
        }

        return data;
    }

    private void saveLanguage(String lang){
        Context context = getContext();
        SharedPreferences sharedPreferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(languageKey, lang);
        // commit writes synchronously, so the code is persisted before restartApp exits the
        // process.
        editor.commit();
    }

    public void restartApp() {
        Context context = getContext();
        // Starts the package's launcher activity as the root of a new task.
        Intent intent = Intent.makeRestartActivityTask(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()).getComponent());
        context.startActivity(intent);
        // Ends the running process right after starting the activity, so the app comes back up in
        // a new process.
        Runtime.getRuntime().exit(0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Fills langs here because onItemClick reads it without checking for null.
        ensureLangs();
        View contentView = inflater.inflate(2131558611, container, false);
        RecyclerView lstLang = contentView.findViewById(R.id.lst_lang);
        lstLang.setLayoutManager(new LinearLayoutManager(getActivity()));
        IconListAdapter adapter = new IconListAdapter();
        adapter.setItems(buildListData());
        adapter.setOnItemClickListener(this);
        lstLang.setAdapter(adapter);
        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        toolbar.setTitle(2132019131);
    }

    @Override
    public void onItemClick(int pos) {
        // pos is the adapter row, e.g. pos 1 gives "English" with code "en"; the code is saved
        // before the app restarts.
        Lang lang = (Lang) langs.get(pos);
        saveLanguage(lang.code);
        restartApp();
    }

    /**
     * Pairs a display name with the code written to preferences.
     */
    public static class Lang {
        public String name;
        public String code;
        Lang(String name, String code){
            this.name = name;
            this.code = code;
        }
    }
}
