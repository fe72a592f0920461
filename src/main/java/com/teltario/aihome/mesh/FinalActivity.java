/*
 * Shows the closing success screen, with a fixed message and the router icon taken from the shared
 * BitmapCache if one is cached. The done button empties that cache and finishes with RESULT_OK.
 */
package com.teltario.aihome.mesh;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.teltario.aihome.BaseActivity;
import com.teltario.aihome.R;
import com.teltario.aihome.util.BitmapCache;

public class FinalActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aimesh_final);

        final Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.mesh_congratulation);

        TextView titleText = findViewById(R.id.title_text);
        String str = "Add to AiMesh successfully.";
        titleText.setText(str);

        ImageView routerIcon = findViewById(R.id.router_icon);
        Bitmap icon = BitmapCache.getInstance().getBitmap();
        if (icon != null) {
            routerIcon.setImageBitmap(icon);
        }

        Button doneButton = findViewById(R.id.done_btn);
        doneButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The cache is emptied only here, after its icon was shown above and before the
                // result is set.
                BitmapCache.getInstance().clear();

                setResult(Activity.RESULT_OK);
                finish();
            }
        });
    }

}
