/*
 * Shows the current router login: the username, with its label hidden when empty, and a row of
 * bullet dots standing for the password. The toolbar's modify item opens
 * RouterLoginConfModifyFragment2 in the fragment container. So does an event id of "2000A" passed
 * through newInstanceWithEventId, which opens the editor on its own once the view is created.
 */
package com.teltario.aihome.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.teltario.aihome.R;
import com.teltario.aihome.ToolbarFragment;
import com.teltario.engine.ASDevice;
import com.teltario.engine.AiHomeEngine;

public class RouterLoginConfigFragment extends ToolbarFragment {
    /**
     * Stays empty unless it is set from the arguments; it is cleared after it has opened the
     * editor once.
     */
    private String eventId = "";
    /**
     * Returns true for every item, so any click is consumed even when it is not the modify item.
     */
    private boolean onToolbarItemClicked(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.modify_account) {
            onEditRequested();
        }
        return true;
    }

    private void onEditRequested() {
        showModifyFragment();
    }

    public static RouterLoginConfigFragment newInstance() {
        return new RouterLoginConfigFragment();
    }

    public static RouterLoginConfigFragment newInstanceWithEventId(String eId) {
        RouterLoginConfigFragment fragment = new RouterLoginConfigFragment();
        Bundle args = new Bundle();
        args.putString("event_id", eId);
        fragment.setArguments(args);
        return fragment;
    }

    private void showModifyFragment() {
        // Attach modify fragment
        RouterLoginConfModifyFragment2 modifyFragment = new RouterLoginConfModifyFragment2();
        // replace plus addToBackStack means Back returns to this screen; the tag and the back
        // stack name are both the editor's simple class name.
        requireActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, modifyFragment, RouterLoginConfModifyFragment2.class.getSimpleName())
                .addToBackStack(RouterLoginConfModifyFragment2.class.getSimpleName()).commit();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            eventId = getArguments().getString("event_id", "");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ASDevice device = AiHomeEngine.getInstance().currentDevice;
        View view = inflater.inflate(R.layout.fragment_router_login_privacy, container, false);

        View accountLabel = view.findViewById(R.id.account);
        if (device.username.isEmpty()) {
            accountLabel.setVisibility(View.GONE);
        } else {
            ((TextView)view.findViewById(R.id.user_account)).setText(device.username);
        }

        // Shows 10 dots when the stored password is empty or matches the default-password pattern,
        // and getPasswordLength dots otherwise; a length of 12 gives 12 dots.
        int maxDots = (device.supportsDefaultPwd && device.getPassword().length() == 32 && device.getPassword().startsWith("router1#"))
                || device.getPassword().length() == 0
                ? 10
                : device.getPasswordLength();

        StringBuilder passwordBuilder = new StringBuilder();
        for (int i = 0; i < maxDots; i++) {
            passwordBuilder.append("\u2022");
        }
        ((TextView) view.findViewById(R.id.user_password)).setText(passwordBuilder.toString());

        return view;
    }

    @Override
    public void onViewCreated(@androidx.annotation.NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.manage_router_login));
        toolbar.inflateMenu(R.menu.account_info_menu);
        toolbar.setOnMenuItemClickListener(this::onToolbarItemClicked);

        // Clearing eventId stops a later onViewCreated on this same instance, such as on returning
        // from the editor, from opening the editor again.
        if (!eventId.isEmpty() && eventId.equalsIgnoreCase("2000A")) {
            onEditRequested();
            eventId = "";
        }
    }
}
