/*
 * Fragment shown when a family feature is unavailable. onCreateView takes the engine's current
 * device, reads an optional "title" argument and shows one of two messages depending on whether
 * familyFeatureState is 0. It then requests an options menu, and onCreateOptionsMenu sets the
 * action bar title to the stored title, or "" when none was given.
 */
package com.teltario.aihome.family;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.teltario.aihome.TabHomeFragment;
import com.teltario.engine.ASDevice;
import com.teltario.engine.AiHomeEngine;

public class FeatureNotSupportFragment
extends TabHomeFragment {
    private View rootView;
    private ASDevice device;
    private String title;

    public static FeatureNotSupportFragment newInstance() {
        return new FeatureNotSupportFragment();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        AppCompatActivity activity = (AppCompatActivity) this.getActivity();
        if (activity == null) {
            return;
        }
        ActionBar actionBar = activity.getSupportActionBar();
        // title is only set in onCreateView, so it is null here if no "title" argument was passed.
        String title = this.title;
        if (title != null) {
            actionBar.setTitle(title);
            return;
        }
        actionBar.setTitle("");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.device = AiHomeEngine.getInstance().currentDevice;
        this.rootView = inflater.inflate(2131558820, container, false);
        if (this.getArguments() != null) {
            this.title = this.getArguments().getString("title");
        }
        TextView messageView = this.rootView.findViewById(2131363651);
        // Zero is the same state isFamilyFeatureEnabled requires; any other value selects the
        // first message.
        if (this.device.familyFeatureState != 0) {
            messageView.setText(this.getString(2132018688));
        } else {
            messageView.setText(this.getString(2132019405));
        }
        this.setHasOptionsMenu(true);
        return this.rootView;
    }
}
