/*
 * Shows the support FAQ page in a WebView that is built in code, loaded and added to the inflated
 * fragment_faq layout each time the view is created; attaching also sets the host activity's
 * title.
 */
package com.teltario.aihome;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

/**
 * The drawer's FAQ page: the support site's questions and answers, in a web view over the tabs.
 */
public class ASFaqFragment extends Fragment {
    private static final String ARG_SECTION_NUMBER = "section_number";
    private static final String FAQ_URL = "https://www.acme.example/support/faq/";

    public static ASFaqFragment newInstance(int sectionNumber) {
        ASFaqFragment fragment = new ASFaqFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        // The host must be MainActivity, since the cast below throws ClassCastException for any
        // other activity.
        super.onAttach(activity);
        ((MainActivity) activity).setPageTitle(getString(R.string.faq));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_faq, container, false);
        WebView webView = new WebView(requireContext());
        // A plain WebViewClient keeps link clicks inside this view rather than passing them to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(FAQ_URL);
        // Added as the root's last child, sized to fill it.
        rootView.addView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return rootView;
    }
}
