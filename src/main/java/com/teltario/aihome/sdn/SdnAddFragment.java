/*
 * Shows the add-network choices and, when created with fetching on, loads the device's SDN rules
 * in the background first. onViewCreated reads the back action and fetch flag from the arguments,
 * builds an SdnAddAdapter with that action as its source type, and starts the fetch behind a
 * progress dialog. When the fetch ends, onFetchComplete moves to the UI thread. There
 * onSdnRuleFetched closes the dialog and, if more than one rule now exists, replaces this screen
 * with the rule list.
 */
package com.teltario.aihome.sdn;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.aihome.ToolbarFragment;
import com.teltario.aihome.dialog.CommonProgressDialog2;
import com.teltario.aihome.util.DialogManager;
import com.teltario.aihome.webview.SdnWebview;
import com.teltario.engine.ASCommit;
import com.teltario.engine.AiHomeEngine;

import java9.util.concurrent.CompletableFuture;

public class SdnAddFragment extends ToolbarFragment {
    /**
     * Argument key for the mode that becomes the adapter's source type.
     */
    public static String backActionKey = "sdn_webview_back_action";
    private CommonProgressDialog2 progressDialog17;
    private boolean fetchData = false;

    /**
     * SDN fetching callback function
     */
    private void onSdnRuleFetched(Throwable exception) {
        // The dialog is dismissed on every outcome, before success is checked.
        if(progressDialog17 != null){
            progressDialog17.dismiss();
            progressDialog17 = null;
        }
        if(exception==null) {
            Log.d("AiHome", "SdnAddFragment: getSdnRule success.");
            // More than one entry is needed to open the list, the same threshold SdnController
            // uses; with one or none the user stays on this screen.
            if(AiHomeEngine.getInstance().currentDevice.sdnList!=null && AiHomeEngine.getInstance().currentDevice.sdnList.length() > 1){
                activity.getSupportFragmentManager()
                        .beginTransaction()
                        .replace(2131362575, SdnListFragment.newInstance(false,false,false))
                        .addToBackStack(SdnListFragment.class.getSimpleName())
                        .commit();
            } else {
                Log.d("AiHome", "SdnAddFragment: getSdnRule failed.");
            }
        } else {
            Log.d("AiHome", "SdnAddFragment: getSdnRule failed.");
        }
    }

    private void onFetchComplete(Boolean result, Throwable exception) {
        // whenComplete may run on a background thread, so the callback is posted to the UI thread.
        // requireActivity throws if the fragment is no longer attached when the fetch ends.
        requireActivity().runOnUiThread(()->{
            this.onSdnRuleFetched(exception);
        });
    }

    public static SdnAddFragment newInstance() {
        return new SdnAddFragment();
    }
    /**
     * Sets the back action to the game mode alongside the fetch flag.
     */
    public static SdnAddFragment newInstanceFetching(boolean fetch) {
        SdnAddFragment fragment = new SdnAddFragment();

        Bundle args = new Bundle();
        args.putInt(backActionKey, SdnWebview.MODE_SDN_GAME);
        args.putBoolean("FETCH_DATA", fetch);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(2131559035, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        toolbar.setTitle(SdnView.getTitleResId(AiHomeEngine.getInstance().currentDevice));
        // Without arguments, as from newInstance, the router mode is used and no fetch happens.
        int action = SdnWebview.MODE_SDN_ROUTER;
        if (getArguments() != null) {
            action = getArguments().getInt(backActionKey);
            fetchData = getArguments().getBoolean("FETCH_DATA", false);
        }

        RecyclerView recyclerView = view.findViewById(2131364244);
        SdnAddAdapter adapter = new SdnAddAdapter(getContext());
        adapter.setSourceType(action);
        recyclerView.setAdapter(adapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(requireActivity());
        recyclerView.setLayoutManager(layoutManager);

        // Fetch the SDN rules in the background
        if(fetchData) {
            fetchData = false;
            progressDialog17 = DialogManager.showProgressDialog(requireActivity(), "");
            CompletableFuture.supplyAsync(()->{
                // A false result is turned into an exception so that whenComplete receives a
                // non-null Throwable and reports failure.
                if (!AiHomeEngine.getInstance().currentDevice.getSdnRule(new ASCommit())) {
                    throw new RuntimeException("getSdnRule failed!");
                }
                return true;
            }).whenComplete(this::onFetchComplete);
        }
    }
}
