/*
 * Shows two HTML-formatted texts about Alexa, with "Lyra Voice" filled into the first. Tapping the
 * second text opens the Alexa companion app, or its store listing when the app cannot be launched.
 * The toolbar's back icon closes the screen.
 */
package com.teltario.aihome.amazon;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.teltario.aihome.BaseActivity;
import com.teltario.aihome.R;

public class AmazonAlexaDoMoreActivity extends BaseActivity {

    private Context activityContext;
    private Toolbar toolbar=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_amazon_alexa_do_more);

        activityContext = this;

        toolbar = findViewById(R.id.toolbar);

        if (toolbar != null) {
            toolbar.setTitle((int) R.string.amazon_alexa_title);
            toolbar.setTitleTextColor(-1);
            toolbar.setNavigationIcon(R.drawable.header_icon_back);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }

        TextView textView = findViewById(R.id.textView);

        // String.format fills the resource's placeholder with the product name before
        // Html.fromHtml parses the markup.
        textView.setText(Html.fromHtml(String.format(getString(R.string.amazon_alexa_do_more_content_1), "Lyra Voice")));

        TextView textView2 = findViewById(R.id.textView2);

        textView2.setText(Html.fromHtml(getString(R.string.amazon_alexa_do_more_content_2)));
        textView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String appPackageName = "com.amazon.dee.app";
                // Returns null when the package is not installed or has no launcher activity,
                // which triggers the store fallback below.
                Intent intent = getPackageManager().getLaunchIntentForPackage(appPackageName);
                if(intent == null){
                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // The market: URI asks a store app to show the listing for this package id.
                    // The NEW_TASK and CLEAR_TOP flags are set only on this fallback intent.
                    intent.setData(Uri.parse("market://details?id=" + appPackageName));
                }

                startActivity(intent);
            }
        });
    }
}
