/*
 * Shows a web page for a given URL and title in a full-screen dialog fragment. newInstance stores
 * both values in the fragment arguments. onCreateView reads them back, sets the title and loads
 * the page in a WebView that hides its progress bar once loading ends. The lifecycle then calls
 * onViewCreated, which pads the content for the system bar insets, and onStart, which stretches
 * the dialog window to full screen with a white background and edge-to-edge drawing.
 */
package com.teltario.aihome.feature;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.teltario.aihome.R;
import com.teltario.aihome.util.SystemBarsUtils;
import com.teltario.engine.AiHomeEngine;

public class AgreementWebViewDialog extends DialogFragment {

    private static final String ARG_URL = "arg_url";
    private static final String ARG_TITLE = "arg_title";

    /**
     * The values go into the arguments bundle because the framework keeps fragment arguments when
     * it re-creates the fragment through its empty constructor. A null url or title is stored as
     * is.
     */
    public static AgreementWebViewDialog newInstance(String url, String title) {
        AgreementWebViewDialog fragment = new AgreementWebViewDialog();
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        args.putString(ARG_TITLE, title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, 2132083038);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(2131558627, container, false);

        Bundle args = getArguments();
        // Arguments are null if the fragment was built without newInstance. Both values are then
        // null, so no title is set and no page is loaded.
        final String url = args != null ? args.getString(ARG_URL) : null;
        final String title = args != null ? args.getString(ARG_TITLE) : null;

        TextView tvTitle = v.findViewById(R.id.fvwTitle);
        if (title != null) tvTitle.setText(title);

        ImageButton closeBtn = v.findViewById(R.id.closeButton);
        closeBtn.setOnClickListener(view -> dismiss());

        final ProgressBar progressBar = v.findViewById(R.id.fvw_pb);
        WebView webView = v.findViewById(R.id.fvw_wv);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);

        // Setting any WebViewClient keeps link navigation inside this WebView. This one only hides
        // the progress bar when a page finishes loading.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                try {
                    progressBar.setVisibility(View.GONE);
                } catch (Exception e) {
                    Log.i("AgreementWebViewDialog", "onPageFinished exception", e);
                }
            }
        });

        webView.setBackgroundColor(Color.WHITE);
        // With no URL no page loads, so onPageFinished never runs and the progress bar keeps the
        // visibility the layout gives it.
        if (url != null) webView.loadUrl(url);
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Make the dialog fullscreen
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            Window window = dialog.getWindow();
            window.setLayout(
                    android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                    android.view.ViewGroup.LayoutParams.MATCH_PARENT
            );
            // Set white background
            window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            WindowManager.LayoutParams attrs = window.getAttributes();
            // Allow content to draw in the display cutout area
            attrs.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            // The attributes object is only changed locally, so setAttributes is what applies the
            // cutout mode to the window.
            window.setAttributes(attrs);
            SystemBarsUtils.applyEdgeToEdge(getContext(), window, AiHomeEngine.getInstance());
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The root view is padded by the system bar insets, and the header also gets a top margin
        // so it stays below the status bar while the window draws edge to edge.
        SystemBarsUtils.applyInsetsPadding(view);
        View header = view.findViewById(R.id.dialog_header);
        SystemBarsUtils.applyTopInsetsMargin(header);
    }
}
