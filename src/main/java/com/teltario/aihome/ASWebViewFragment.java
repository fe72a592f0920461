package com.teltario.aihome;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.teltario.aihome.webview.ASWebview;
import com.teltario.aihome.webview.BaseWebview;
import com.teltario.aihome.webview.SdnWebview;

/**
 * A router web page (VPN, SDN, AiProtection, LED, help pages) in a WebView, chosen by the page id
 * (section number) that ASWebview and SdnWebview know. Pages with URL parameters are SDN pages.
 * Back goes back in the page's history first.
 */
public class ASWebViewFragment extends ToolbarFragment {
    private static final String ARG_SECTION_NUMBER = "section_number";
    private static final String ARG_SECTION_NAME = "section_name";
    private static final String ARG_PARAMETER = "url_parameter";
    private static final String ARG_TITLE = "title";
    private static final String ARG_SHOW_TOOLBAR = "show_toolbar";
    private static final String ARG_NODE_ID = "node_id";

    private BaseWebview webview;

    public static ASWebViewFragment newInstance(int sectionNumber, String sectionName) {
        return newInstance(sectionNumber, sectionName, true, "");
    }

    /**
     * nodeId picks the mesh node whose page is shown (empty for the current router); showToolbar
     * false hides this page's toolbar.
     */
    public static ASWebViewFragment newInstance(int sectionNumber, String sectionName, boolean showToolbar, String nodeId) {
        ASWebViewFragment fragment = new ASWebViewFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        args.putString(ARG_SECTION_NAME, sectionName);
        args.putBoolean(ARG_SHOW_TOOLBAR, showToolbar);
        args.putString(ARG_NODE_ID, nodeId);
        fragment.setArguments(args);
        return fragment;
    }

    /** parameter is appended to the SDN page's URL query ("wizard=MAINFH", a profile's JSON). */
    public static ASWebViewFragment newInstanceWithParameter(int sectionNumber, String sectionName, String parameter) {
        ASWebViewFragment fragment = newInstance(sectionNumber, sectionName);
        fragment.getArguments().putString(ARG_PARAMETER, parameter);
        return fragment;
    }

    /** An SDN profile's page, titled with the profile's name. */
    public static ASWebViewFragment newSdnInstance(int sectionNumber, String sectionName, String parameter, String name) {
        ASWebViewFragment fragment = newInstanceWithParameter(sectionNumber, sectionName, parameter);
        fragment.getArguments().putString(ARG_TITLE, name);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(2131558850, container, false);
        Bundle args = getArguments();
        String parameter = args.getString(ARG_PARAMETER);
        if (parameter != null) {
            SdnWebview sdnWebview = new SdnWebview(getContext());
            sdnWebview.setUrlProperties(parameter);
            webview = sdnWebview;
        } else {
            webview = new ASWebview(getContext());
        }
        LinearLayout layoutView = rootView.findViewById(R.id.webview_layout);
        layoutView.addView(webview, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        webview.initialize(this, args.getInt(ARG_SECTION_NUMBER), args.getString(ARG_SECTION_NAME, ""),
                args.getString(ARG_NODE_ID, ""));
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (toolbar != null) {
            String title = getArguments().getString(ARG_TITLE);
            toolbar.setTitle(title != null ? title : webview.getTitle());
            toolbar.setVisibility(getArguments().getBoolean(ARG_SHOW_TOOLBAR, true) ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        webview.registerCallback();
    }

    @Override
    public void onPause() {
        super.onPause();
        webview.unregisterCallback();
    }

    @Override
    public boolean navigateBack() {
        webview.goBack();
        return true;
    }

    /** The file a page asked for (an upload field) is handed to it, or nothing when cancelled. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == BaseWebview.fileChooserRequestCode) {
            ValueCallback<Uri[]> callback = webview.getUploadCallback();
            if (callback != null) {
                callback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
                webview.clearUploadCallback();
            }
        }
    }
}
