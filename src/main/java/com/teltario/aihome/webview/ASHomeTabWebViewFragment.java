/*
 * Hosts a DashboardWebview in a tab: onCreateView builds the web view in code and adds it to the
 * inflated layout, and the other callbacks then work on that field. Every callback that uses the
 * web view (reload, onPause, onResume, onViewCreated) runs after onCreateView has assigned it.
 * onViewCreated sends the web view's title to the MainActivity host. The host activity's language
 * is refreshed on attach, after the view is created and when the view is destroyed.
 */
package com.teltario.aihome.webview;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.teltario.aihome.BaseActivity;
import com.teltario.aihome.MainActivity;
import com.teltario.aihome.R;
import com.teltario.aihome.TabHomeFragment;
import com.teltario.engine.AiHomeEngine;

public class ASHomeTabWebViewFragment extends TabHomeFragment {
    /**
     * Bundle keys written by newInstance; only the section number is read back in this class.
     */
    private final static String ARG_SECTION_NUMBER = "section_number";
    private final static String ARG_SECTION_NAME = "section_name";
    private int sectionNumber;
    private DashboardWebview webview;

    /**
     * The framework re-creates fragments with the public no-argument constructor and keeps their
     * arguments, so values go in the Bundle and not in constructor fields.
     */
    public static ASHomeTabWebViewFragment newInstance(int sectionNumber, String sectionName) {
        ASHomeTabWebViewFragment fragment = new ASHomeTabWebViewFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        args.putString(ARG_SECTION_NAME, sectionName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        // The host must be a BaseActivity, or this cast throws ClassCastException.
        super.onAttach(activity);
        ((BaseActivity) activity).updateLanguage();
    }

    public ASHomeTabWebViewFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(2131558850, container, false);

        LinearLayout layoutView = rootView.findViewById(R.id.webview_layout);
        // MATCH_PARENT in both directions with zero margins makes the web view fill the
        // webview_layout container.
        webview = new DashboardWebview(getContext());
        LinearLayout.LayoutParams childParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        childParams.setMargins(0, 0, 0, 0);
        layoutView.addView(webview, childParams);

        return rootView;
    }

    public void reload() {
        // Only valid after onCreateView; before that, webview is still null.
        webview.reload();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ((BaseActivity) getActivity()).updateLanguage();
    }

    @Override
    public void onPause() {
        super.onPause();

        // The engine's isCancelled flag and the webview's engine callback are on while resumed
        // and off once paused; change them together.
        AiHomeEngine.getInstance().isCancelled = false;
        webview.unregisterEngineCallback();

    }

    @Override
    public void onResume() {
        super.onResume();

        // Mirrors onPause with the opposite value and registration, so each resume and pause pair
        // leaves them matched.
        AiHomeEngine.getInstance().isCancelled = true;
        webview.registerEngineCallback();

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        sectionNumber = getArguments().getInt(ARG_SECTION_NUMBER);
        ((MainActivity) getActivity()).setPageTitle(webview.getTitle());
        try {
            ((BaseActivity) getActivity()).updateLanguage();
        } catch (Exception e) {

        }
    }
}
