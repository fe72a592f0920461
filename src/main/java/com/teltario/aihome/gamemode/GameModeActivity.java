/*
 * Hosts the game mode screens in one container. On creation it sets up the toolbar and system bar
 * insets. It then shows GameModeFragment when the current device is connected, has WAN state "2"
 * and a local connection, and DisconnectFragment otherwise.
 */
package com.teltario.aihome.gamemode;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.teltario.aihome.BaseActivity;
import com.teltario.aihome.R;
import com.teltario.aihome.util.SystemBarsUtils;
import com.teltario.engine.ASDevice;
import com.teltario.engine.AiHomeEngine;

public class GameModeActivity extends BaseActivity {

    private Toolbar toolbar;

    private void initToolbar() {
        Toolbar coordinatorToolbar = findViewById(R.id.toolbarMain);
        toolbar = coordinatorToolbar;
        // Without a toolbar in the layout the method stops before styling it.
        if (coordinatorToolbar == null) {
            return;
        }

        toolbar.setTitle(getString(R.string.gaming));
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.btn_arrow_back_light));
        toolbar.setNavigationContentDescription(R.string.abc_action_bar_up_description);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fragments such as DutRebootFragment replace this listener while they are
                // resumed.
                onBackPressed();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_gamemode);
        initToolbar();
        SystemBarsUtils.applyTopSideInsetsMargin(toolbar);
        SystemBarsUtils.applyInsetsPadding(findViewById(R.id.game_mode_container));
        ASDevice asDevice = AiHomeEngine.getInstance().currentDevice;
        // All three checks must match, and any other status, WAN state or connection type shows
        // the disconnected screen. Each literal is the receiver, so a null field fails its check
        // instead of throwing.
        if ("Connected".equalsIgnoreCase(asDevice.connectionStatus) &&
            "2".equals(asDevice.wanState) &&
            "Local".equalsIgnoreCase(asDevice.connectionType)) {
            getSupportFragmentManager().beginTransaction().replace(R.id.game_mode_container, GameModeFragment.newInstance(), "GameModeFragment").commitAllowingStateLoss();
        } else {
            getSupportFragmentManager().beginTransaction().replace(R.id.game_mode_container, DisconnectFragment.newInstance(), "DisconnectFragment").commitAllowingStateLoss();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
