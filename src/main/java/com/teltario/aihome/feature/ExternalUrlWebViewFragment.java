/*
 * Shows one web page in a WebView, with the URL and toolbar title read from arguments that
 * newInstance stores under arg_url and arg_title. A progress bar stays visible until a page
 * finishes loading.
 */
package com.teltario.aihome.feature;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.teltario.aihome.ToolbarFragment;
import com.valvibex.aiwizardlibrary.R;

public class ExternalUrlWebViewFragment extends ToolbarFragment {

    /**
     * Without this factory, or with a null URL, nothing is loaded; a null title leaves the toolbar
     * title as it was.
     */
    public static ExternalUrlWebViewFragment newInstance(String url, String title) {
        ExternalUrlWebViewFragment fragment = new ExternalUrlWebViewFragment();
        Bundle args = new Bundle();
        args.putString("arg_url", url);
        args.putString("arg_title", title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_external_url_webview, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle args = getArguments();
        String url = args != null ? args.getString("arg_url") : null;
        String title = args != null ? args.getString("arg_title") : null;

        // toolbar comes from ToolbarFragment; the title is set only when both it and the title
        // argument are present.
        if (toolbar != null && title != null) {
            toolbar.setTitle(title);
        }

        // The description text in this layout is blanked and hidden on this screen.
        TextView t = view.findViewById(R.id.auto_firmware_upgrade_description);
        t.setText("");
        t.setVisibility(View.GONE);

        ProgressBar progressBar = view.findViewById(R.id.progressBar);
        WebView webview = view.findViewById(R.id.webview);

        WebSettings webSettings = webview.getSettings();
        // JavaScript and DOM storage are enabled for every page loaded in this view.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);

        webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                try {
                    progressBar.setVisibility(View.GONE);
                } catch (Exception ex) {
                    Log.i("ExternalUrlWebViewFragment", "onPageFinished exception", ex);
                }
            }
        });

        webview.setBackgroundColor(Color.WHITE);

        if (url != null) {
            webview.loadUrl(url);
        }
    }
}
