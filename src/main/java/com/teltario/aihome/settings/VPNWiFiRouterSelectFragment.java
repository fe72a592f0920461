/*
 * Lets the user pick one router from the engine's device list as the target for VPN Wi-Fi. The
 * list is shown in reverse order with the first row preselected, and the apply menu item is
 * enabled only while a row is checked. Applying with the current, signed-in router just posts the
 * "select_profile" fragment result. Any other choice runs a background sign-in, reorders and saves
 * the device list, fetches guest networks, and then on the UI thread makes that router the current
 * device before posting the result. isCancelled stays true while that work runs.
 */
package com.teltario.aihome.settings;

import android.os.Bundle;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.aihome.MainActivityBaseFragment;
import com.teltario.aihome.RouterSelectAdapter;
import com.teltario.aihome.dialog.CommonProgressDialog2;
import com.teltario.aihome.util.DialogManager;
import com.teltario.aswiot.AppGlobalAWSIoTInstance;
import com.teltario.engine.ASCommit;
import com.teltario.engine.ASDevice;
import com.teltario.engine.AiHomeEngine;
import com.valvibex.aiwizardlibrary.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import java9.util.concurrent.CompletableFuture;

public class VPNWiFiRouterSelectFragment extends MainActivityBaseFragment
        implements RouterSelectAdapter.OnItemClickListener {
    private CommonProgressDialog2 progressDialog;

    /**
     * Position in the reversed routers list, or -1 when no row is checked.
     */
    private int selectedPosition = -1;
    private List<ASDevice> routers;
    /**
     * Keys are positions in routers; this instance is shared with RouterSelectAdapter.
     */
    private SparseBooleanArray checkedRouters;
    private RouterSelectAdapter routerAdapter;

    public VPNWiFiRouterSelectFragment() {}

    /**
     * Runs on the UI thread. currentDevice changes only on success, and isCancelled is reset on
     * both paths.
     */
    private void onChangeProfileResult(Throwable exception, ASDevice selectRouter) {
        if(progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        if(exception != null) {
            Log.d("AiHome", "VPNWiFiRouterSelectFragment - Change router profile exception : " + exception);
            Toast.makeText(activity, R.string.msg_operation_fail, Toast.LENGTH_SHORT).show();
        }
        else {
            AiHomeEngine.getInstance().currentDevice = selectRouter;
            onDone();
        }

        AiHomeEngine.getInstance().isCancelled = false;
    }

    /**
     * whenComplete may run off the UI thread, hence the post. result is unused, and only the
     * exception decides the outcome.
     */
    private void onRouterSignInDone(ASDevice selectRouter, Boolean result, Throwable exception) {
        requireActivity().runOnUiThread(() -> onChangeProfileResult(exception, selectRouter));
    }

    private boolean onMenuItemClicked(MenuItem item) {
        if (item.getItemId() == R.id.action_apply) {
            applySelectedRouter();
        }

        // Always returns false, whichever item was clicked.
        return false;
    }

    public static VPNWiFiRouterSelectFragment newInstance() {
        VPNWiFiRouterSelectFragment fragment = new VPNWiFiRouterSelectFragment();
        return fragment;
    }

    /**
     * Needs one checked router, which the apply item's enabled state requires.
     */
    private void applySelectedRouter() {
        int topicIndex = checkedRouters.indexOfValue(true);
        int position = checkedRouters.keyAt(topicIndex);
        final ASDevice selectRouter = routers.get(position);
        Log.d("AiHome", "VPNWiFiRouterSelectFragment - onDone - selectRouter : " + selectRouter.deviceName);
        Log.d("AiHome", "VPNWiFiRouterSelectFragment - onDone - Current profile ? " + AiHomeEngine.getInstance().currentDevice.equals(selectRouter));
        // Already on the selected router and signed in: no switch needed
        if(AiHomeEngine.getInstance().currentDevice.equals(selectRouter) && selectRouter.showRouterSignInState == 3){
            onDone();
        }
        else {
            AiHomeEngine.getInstance().isCancelled = true;
            progressDialog = DialogManager.showProgressDialog(activity, getString(R.string.content_loading));
            CompletableFuture.supplyAsync(() -> {
                AppGlobalAWSIoTInstance.getInstance().disconnect(); // disconnect AWS first then signIn.

                // The stored auth fields are emptied before signIn runs.
                selectRouter.authToken = "";
                selectRouter.authCookie = "";
                selectRouter.authSession = "";

                ASCommit commit = new ASCommit();
                boolean signInResult = selectRouter.signIn(commit);
                Log.d("AiHome", "VPNWiFiRouterSelectFragment - Other router signIn");
                // Throwing completes the future exceptionally, so onChangeProfileResult shows the
                // failure toast.
                if (!signInResult) {
                    throw new RuntimeException("signIn exception");
                }

                AiHomeEngine engine = AiHomeEngine.getInstance();
                // Removing and re-adding moves the router to the end of the list. loadRouters
                // reverses the list, so this router is listed first and preselected next time.
                engine.devices.remove(selectRouter);
                engine.devices.add(selectRouter);
                engine.saveRouterList();

                // The guest network fetch result is only logged, so a failure here does not fail
                // the apply.
                boolean ret = selectRouter.getAllGuestNetworkNew(new ASCommit());
                Log.d("AiHome", "VPNWiFiRouterSelectFragment - getAllGuestNetworkNew result : " + ret);

                return Boolean.TRUE;
            }).whenComplete((result, exception) -> onRouterSignInDone(selectRouter, result, exception));
        }
    }

    /**
     * Clearing first prevents duplicates when the view is created again. Example: devices [A, B,
     * C] become [C, B, A], with C checked at position 0.
     */
    private void loadRouters() {
        routers.clear();
        routers.addAll(AiHomeEngine.getInstance().devices);
        // Reverse order so the last router of the list comes first and is preselected
        Collections.reverse(routers);
        selectedPosition = 0;
        checkedRouters.put(0, true);
    }

    private void onDone() {
        Bundle result = new Bundle();
        result.putBoolean("onDone", true);
        activity.getSupportFragmentManager().setFragmentResult("select_profile", result);
    }

    /**
     * The apply item is enabled exactly when some position holds true.
     */
    private void prepareOptionsMenu() {
        Menu menu = toolbar.getMenu();
        MenuItem applyItem = menu.findItem(R.id.action_apply);
        if(applyItem != null) {
            applyItem.setEnabled(checkedRouters.indexOfValue(true) >= 0);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created in onCreate so they exist before onViewCreated calls loadRouters.
        checkedRouters = new SparseBooleanArray();
        routers = new ArrayList<>();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.vpn_wifi_router_select, container, false);
    }

    /**
     * Same toggle as the band lists. Tapping the checked row clears it, and tapping another row
     * unchecks the old one. Example: row 0 is checked and row 3 is tapped, so rows 0 and 3 are
     * both refreshed and the menu state is recomputed.
     */
    @Override
    public void onItemClick(int position) {
        if (checkedRouters.get(position, false)) {
            selectedPosition = -1;
            checkedRouters.delete(position);
        }
        else {
            if(selectedPosition != -1){
                checkedRouters.put(selectedPosition, false);
                routerAdapter.notifyItemChanged(selectedPosition);
            }

            selectedPosition = position;
            checkedRouters.put(position, true);
        }
        routerAdapter.notifyItemChanged(position);

        Log.d("k99", "Select ROUTER  : " +  (routers.get(position).deviceName));

        prepareOptionsMenu();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if(toolbar != null) {
            toolbar.setNavigationIcon(R.drawable.apps_back_btn);
            toolbar.inflateMenu(R.menu.menu_agree);
            toolbar.setOnMenuItemClickListener(this::onMenuItemClicked);
            toolbar.setNavigationOnClickListener(v -> {
                // Pops the whole back stack immediately rather than only this screen.
                activity.getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            });

            TextView tv = view.findViewById(R.id.toolbar_title);
            if (tv!= null) {
                tv.setText(R.string.vpn_wifi_name);
            } else {
                toolbar.setTitle(R.string.vpn_wifi_name);
            }

        }

        // Must run before the adapter is created so the adapter sees the preselected row.
        loadRouters();
        routerAdapter = new RouterSelectAdapter(routers, checkedRouters);
        routerAdapter.setOnItemClickListener(this);
        RecyclerView recyclerView = view.findViewById(R.id.router_select_view);
        RecyclerView.LayoutManager mManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(mManager);
        recyclerView.setAdapter(routerAdapter);
    }
}
