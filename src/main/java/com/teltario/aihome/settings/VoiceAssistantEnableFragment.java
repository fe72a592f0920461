package com.teltario.aihome.settings;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.teltario.aihome.R;
import com.teltario.aihome.ToolbarFragment;
import com.teltario.aihome.util.AppUtil;
import com.teltario.engine.ASDevice;
import com.teltario.engine.AiHomeEngine;

/**
 * The page that links a voice assistant (Alexa skill, Google Assistant) to the router: the assistant
 * acts on the router through the cloud account that the router is bound to. Its button opens the
 * account binding page (which reads "From&lt;page&gt;") while the router is not bound to the signed-in
 * account, else the assistant's authorization address given in the arguments.
 */
abstract class VoiceAssistantEnableFragment extends ToolbarFragment {
    protected abstract int getTitleResId();

    /** The argument that holds the assistant's authorization address. */
    protected abstract String getAuthorizationUrlKey();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(inflater.getContext());
        title.setText(getTitleResId());
        Button link = new Button(inflater.getContext());
        link.setId(R.id.button);
        link.setText(R.string.enable);
        link.setOnClickListener(view -> link());
        root.addView(title);
        root.addView(link);
        return root;
    }

    void link() {
        AiHomeEngine engine = AiHomeEngine.getInstance();
        ASDevice device = engine.currentDevice;
        Bundle args = getArguments();
        String url = args != null ? args.getString(getAuthorizationUrlKey(), "") : "";
        if (!engine.hasAccount() || device == null || !AccountBindingUtil.isSameAccountDevice(device, engine.account.authType, engine.account.accountId)) {
            Fragment binding = AccountBindingV2Fragment.newInstance();
            Bundle bindingArgs = new Bundle();
            bindingArgs.putBoolean("From" + getClass().getSimpleName(), true);
            bindingArgs.putString(getAuthorizationUrlKey(), url);
            binding.setArguments(bindingArgs);
            AppUtil.showFragment(requireActivity(), binding);
        } else if (!url.isEmpty()) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }
}
