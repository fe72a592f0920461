/*
 * Pre-setup guide that pages through a three-page ViewFlipper, including a list of what the user
 * needs, before the Bluetooth connection step. The next button advances one page, and on the last
 * page (index 2) it launches ConnectingActivity for a result instead. Back steps one page back, or
 * cancels from the first page. The toolbar title is refreshed after every page change, and only a
 * RESULT_OK from ConnectingActivity closes this screen, passing RESULT_OK on.
 */
package com.teltario.aihome.bleqis;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.teltario.aihome.R;

public class BeforeStartActivity extends AppCompatActivity {
    private ViewFlipper flipper;
    private Context context;
    private Toolbar toolbar;
    private Button nextButton;
    /**
     * Static request code for ConnectingActivity. The onActivityResult parameter of the same name
     * shadows it, so that method compares against this.requestCode.
     */
    private static int requestCode = 1001;
    @Override
    public void onBackPressed() {
        // Page 0 has no previous page, so back leaves the screen here instead of calling
        // showPrevious.
        if (flipper.getDisplayedChild() == 0) {
            setResult(RESULT_CANCELED);
            finish();
        } else {
            flipper.showPrevious();
            updateToolbarTitle();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ble_qis_before_start);
        context = this;
        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        flipper = findViewById(R.id.flipper);

        nextButton = findViewById(R.id.button);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Page 2 is the last page, so the button starts the connection step there instead
                // of calling showNext.
                if(flipper.getDisplayedChild() == 2) {
                    Intent i = new Intent(context, ConnectingActivity.class);
                    startActivityForResult(i, requestCode);
                } else {
                    flipper.showNext();
                    updateToolbarTitle();
                }
            }
        });
        // One item per line; the last item has no trailing newline, so the text ends without a
        // blank line.
        StringBuilder sb = new StringBuilder();
        sb.append("BlueCave").append("\n");
        sb.append("Ethernet Cable").append("\n");
        sb.append("Power adapter").append("\n");
        sb.append("Modem or your existing network");
        ((TextView)findViewById(R.id.what_need_text)).setText(sb.toString());

        updateToolbarTitle();
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == this.requestCode) {
            // A cancel from ConnectingActivity keeps this screen on its last page, so the user can
            // press next again to retry.
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            }
        }
    }
    private void updateToolbarTitle() {
        int current = flipper.getDisplayedChild();
        // Pages 1 and 2 share the second title; any other index leaves the title as it was.
        switch (current) {
            case 0:
                toolbar.setTitle(R.string.qis_before_start_toolbar_title1);
                break;
            case 1:

                toolbar.setTitle(R.string.qis_before_start_toolbar_title2);
                break;
            case 2:
                toolbar.setTitle(R.string.qis_before_start_toolbar_title2);
                break;
        }
    }
}
