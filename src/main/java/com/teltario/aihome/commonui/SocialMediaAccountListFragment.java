/*
 * A full-screen list of login types. onCreate makes an empty list, and onViewCreated fills it
 * through AccountBindingFeature.fillLoginTypes with the engine's chinaMode flag. The same list is
 * then handed to a SocialMediaListAdapter in compact mode. A tap maps the row position back to
 * that list's string, posts it as a fragment result and closes the screen with the activity's back
 * action.
 */
package com.teltario.aihome.commonui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.aihome.util.SystemBarsUtils;
import com.teltario.aihome.wizard.AccountBindingFeature;
import com.teltario.engine.AiHomeEngine;
import com.valvibex.aiwizardlibrary.R;

import java.util.ArrayList;
import java.util.List;

public class SocialMediaAccountListFragment extends Fragment implements SocialMediaListAdapter.OnItemClickListener {
    /**
     * Shared with the adapter by reference, so row binding and click positions both index this
     * same list.
     */
    private List items;

    public static SocialMediaAccountListFragment newInstance(int sectionNumber) {
        SocialMediaAccountListFragment fragment = new SocialMediaAccountListFragment();
        Bundle args = new Bundle();
        args.putInt("section_number", sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    private void goNext(String str) {
        Bundle bundle = new Bundle();
        bundle.putString("choose_auth_type", str);
        // Listeners registered for "auth_type" on the activity's fragment manager receive the
        // chosen string under "choose_auth_type".
        requireActivity().getSupportFragmentManager().setFragmentResult("auth_type", bundle);
        // The back action is what closes this list once the result is posted.
        requireActivity().onBackPressed();
    }

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.items = new ArrayList();
    }

    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.list_register_fragment, viewGroup, false);
    }

    @Override
    public void onItemClick(int i) {
        // The position comes from the adapter's holder, so it is an index into items.
        goNext((String) this.items.get(i));
    }

    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.btn_auth_selection);
        toolbar.setNavigationIcon(R.drawable.ic_close_right_black);
        toolbar.setNavigationContentDescription(R.string.close_this_dialog);
        toolbar.setNavigationOnClickListener(v -> requireActivity().onBackPressed());
        // This runs on every view creation and fills the list object created once in onCreate.
        AccountBindingFeature.fillLoginTypes(this.items, AiHomeEngine.getInstance().chinaMode);
        SocialMediaListAdapter socialMediaListAdapter = new SocialMediaListAdapter(this.items, true);
        socialMediaListAdapter.setItemClickListener(this);
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.setAdapter(socialMediaListAdapter);
        SystemBarsUtils.applyTopInsetsMargin(toolbar);
    }
}
