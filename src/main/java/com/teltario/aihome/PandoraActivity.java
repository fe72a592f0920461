package com.teltario.aihome;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Pandora on the router's Alexa (SmartHomeActivity's Pandora row): Pandora plays through the
 * router's voice service once it is linked in the Alexa app, so the page gives the setup
 * description that opens the Alexa app (its store page when it is not installed), as the Spotify
 * page does.
 */
public class PandoraActivity extends BaseActivity {
    static final String ALEXA_APP = "com.amazon.dee.app";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView description = new TextView(this);
        description.setText(Html.fromHtml(getString(R.string.alexa_setupdesc)));
        description.setOnClickListener(view -> openAlexaApp());
        root.addView(description);
        setContentView(root);
        setTitle("Pandora");
    }

    void openAlexaApp() {
        Intent intent = getPackageManager().getLaunchIntentForPackage(ALEXA_APP);
        if (intent == null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + ALEXA_APP));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        startActivity(intent);
    }
}
