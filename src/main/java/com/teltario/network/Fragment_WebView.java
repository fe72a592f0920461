package com.teltario.network;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

public class Fragment_WebView extends Fragment {

    private final int codeOne = 1;
    private View rootView = null;

    private boolean connected = false;
    private WebView webView = null;
    private TextView errorText = null;
    private String url = "";
    private Context context = null;
    private ProgressBar progressBar = null;

    public Fragment_WebView() {
        // Required empty public constructor
    }
    
    public static Fragment_WebView newInstance() {
        Fragment_WebView fragment = new Fragment_WebView();
        return fragment;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case codeOne:
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }; 

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             final ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        rootView = inflater.inflate(R.layout.l, container, false);
        webView = rootView.findViewById(R.id.u0);
        errorText = rootView.findViewById(R.id.k0);
        progressBar = rootView.findViewById(R.id.Q);

        progressBar.setVisibility(View.VISIBLE);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {

            public void onPageFinished(WebView view, String url) {
                try {
                    if (connected == false) {
                        progressBar.setVisibility(View.GONE);
                    } 
                    else {
                        
                        errorText.setVisibility(View.GONE);
                        webView.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                    }
                }
                catch (Exception e) {
                    
                }
            }

            @SuppressWarnings("deprecation")
            public void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError error) {

                errorText.setText("No internet connection");
                errorText.setVisibility(View.VISIBLE);
                Fragment_WebView.this.webView.setVisibility(View.GONE);
                connected = false;

                super.onReceivedError(webView, request, error);
            }

            public void onReceivedSslError(WebView webView, final SslErrorHandler handler, SslError error) {
            
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("SSL Error");
                builder.setMessage("This browser does not trust the server's security credentials. This may be due to incorrect settings, or an attacker to intercept your connection. If you trust this domain, you can click button [OK] to continue, or click button [cancel] to exit.");
                builder.setCancelable(true);
                
                builder.setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                handler.proceed();
                            }
                        });
                builder.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int which) {
                        dialog.dismiss();
                        handler.cancel();
                    }
                });

                builder.show();
    
            }
        });

        webView.setBackgroundColor(Color.WHITE);
        webView.loadUrl(url);
        webView.reload();
        connected = true;

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public interface OnFragmentInteractionListener {

    }

}
