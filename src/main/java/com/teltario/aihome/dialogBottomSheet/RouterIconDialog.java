/*
 * Bottom-sheet picker that lets the user choose among the colour-variant icons for the engine's
 * current device or one of its nodes, then writes the choice back through a commit. onCreateView
 * resolves the target device from the optional router_mac argument. The inner adapter builds one
 * DeviceIcon per colour variant and sizes them to fit a single row, and tapping a row makes it
 * selectedIcon and enables the confirm button. Confirming stores the icon setting on the router
 * device and starts a commit. The engine callback, registered only between onResume and onPause,
 * picks up the finished commit, refreshes the device bitmap, notifies Callback and pops the back
 * stack.
 */
package com.teltario.aihome.dialogBottomSheet;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.aihome.commonui.SelectedItemCheckBox;
import com.teltario.engine.ASCommit;
import com.teltario.engine.ASDevice;
import com.teltario.engine.ASProductDatabase;
import com.teltario.engine.AiHomeEngine;
import com.valvibex.aiwizardlibrary.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class RouterIconDialog extends BottomSheetDialogFragment implements View.OnClickListener {

    /**
     * Set only by a row tap in the adapter; while it stays null, a confirm click does nothing.
     */
    private DeviceIcon selectedIcon;

    private ProgressDialog progressDialog;

    private Callback callback;

    private ASDevice routerDevice;

    private ASProductDatabase productDatabase;

    /**
     * Device whose icon is edited: the router itself, or the node whose MAC matches router_mac.
     * All icon lookups and the commit payload key come from it.
     */
    private ASDevice selectedDevice;

    private Button confirmButton;

    /**
     * Commit returned by commitIconSettings; aiHomeCallback checks its state and result.
     */
    private ASCommit commit;

    public interface Callback {
        void onComplete();
    }

    public static RouterIconDialog newInstance() {
        RouterIconDialog fragment = new RouterIconDialog();
        return fragment;
    }

    /**
     * Rebuilds the icon list and returns the label of the first entry whose product id matches
     * PID, ignoring case. Returns null when nothing matches or there are no variants.
     */
    private String findIconName(String PID) {
        List deviceIcons = loadDeviceIcons();

        for (DeviceIcon deviceIcon : (List<DeviceIcon>) deviceIcons) {
            if (deviceIcon.productId.equalsIgnoreCase(PID)) {
                return deviceIcon.label;
            }
        }

        return null;
    }

    /**
     * Creates a new list on every call, with one entry per colour variant of selectedDevice's
     * product. The entry matching the device's current iconProductId is pre-selected, and the list
     * is empty when the database reports no variants.
     */
    private List loadDeviceIcons() {
        List list = new ArrayList();
        ASProductDatabase database = ASProductDatabase.getInstance();

        String productId = selectedDevice.productId;
        String[] colorVariants = ASProductDatabase.getColorVariants(productId);

        if(colorVariants != null) {
            for (int i = 0; i < colorVariants.length; i++) {
                String productId1 = colorVariants[i];
                String url = database.getIconFileName(productId1, "", "");
                DeviceIcon deviceIcon = new DeviceIcon(url, productId1);

                list.add(deviceIcon);

                // The comparison ignores case, so an iconProductId that differs only in letter
                // case still marks the entry selected.
                if (deviceIcon.productId.equalsIgnoreCase(selectedDevice.iconProductId)) {
                    deviceIcon.selected = true;
                }
            }
        }

        return list;
    }

    protected void dismissProgressDialog() {
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
            this.progressDialog = null;
        }

    }

    private void popBackStack() {
        FragmentActivity activity = getActivity();
        if(activity != null) {
            activity.getSupportFragmentManager().popBackStack();
        }
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Only the confirm button is handled, and only once a row has been chosen. The progress dialog
     * stays up until aiHomeCallback sees the commit finish.
     */
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.right_setting_btn) {
            if (selectedIcon != null) {
                showProgressDialog();

                JSONObject commitProperty = new JSONObject();
                JSONObject icon = new JSONObject();
                try {
                    icon.put("name", selectedIcon.productId);
                    // The payload shape is {<selected device MAC>: {"name": <chosen variant
                    // product id>}}, so a node's icon is set through the router device, keyed by
                    // the node's MAC.
                    commitProperty.put(selectedDevice.macAddress, icon);
                } catch (Exception e) {
                }

                // Settings must be stored before commitIconSettings is called, because the commit
                // is started from the router device right after.
                routerDevice.setIconSettings(commitProperty);
                commit = routerDevice.commitIconSettings();
            }
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        routerDevice = AiHomeEngine.getInstance().currentDevice;
        productDatabase = ASProductDatabase.getInstance();

        // Defaults to the router, so without arguments the router's own icon is edited.
        selectedDevice = routerDevice;

        if (this.getArguments() != null) {
            String routerMAC = getArguments().getString("router_mac");
            if (routerMAC.equals(routerDevice.macAddress)) {
                selectedDevice = routerDevice;
            } else {
                selectedDevice = routerDevice.findNodeByMac(routerMAC);
            }
        }

        View view = inflater.inflate(R.layout.router_device_icon_selector, container, false);

        RecyclerView recyclerView = view.findViewById(R.id.router_device_icon_list);
        RouterIconDialog.DeviceAdapter adapter = new RouterIconDialog.DeviceAdapter();
        recyclerView.setAdapter(adapter);

        String productId = selectedDevice.productId;
        String[] colorVariants = ASProductDatabase.getColorVariants(productId);

        // With no variants, the list gets no layout manager and the confirm button gets no
        // listener, so nothing can be committed.
        if(colorVariants == null){
            return view;
        } else {
            // The span count equals the variant count, which places every icon in one row; the
            // adapter shrinks the icons so that row fits the screen width.
            recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), colorVariants.length));
            confirmButton = view.findViewById(R.id.right_setting_btn);
            confirmButton.setOnClickListener(this);
            // Stays disabled until a row tap enables it.
            confirmButton.setEnabled(false);
            return view;
        }
    }

    /**
     * Engine callbacks are received only while the fragment is resumed; a finished commit keeps
     * state 2 until a resumed callback handles it.
     */
    public void onPause() {
        super.onPause();
        AiHomeEngine.getInstance().removeCallback(this.aiHomeCallback);
    }

    public void onResume() {
        super.onResume();
        AiHomeEngine.getInstance().addCallback(this.aiHomeCallback);
    }

    /**
     * Replaces any visible progress dialog instead of stacking a second one.
     */
    public void showProgressDialog() {
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
            this.progressDialog = null;
        }

        this.progressDialog = new ProgressDialog(this.getContext());
        this.progressDialog.setMessage(getString(R.string.adv_addclient_processing));
        this.progressDialog.show();
    }

    AiHomeEngine.Callback aiHomeCallback = new AiHomeEngine.Callback() {
        public boolean updateUI(long commitId) {
            // state 2 means the commit finished; mark it handled so the result is processed once
            if (commit != null && commit.state == 2) {
                commit.state = 3;
                handleCommitResult();
            }

            return true;
        }
    };

    /**
     * Any result other than 1 only closes the progress dialog and leaves the sheet open without a
     * callback. Otherwise the device bitmap is reloaded, the listener is notified and the fragment
     * is popped off the back stack.
     */
    private void handleCommitResult() {
        if (commit.result != 1) {
            dismissProgressDialog();
            return;
        }

        // The icon name is looked up from selectedDevice.iconProductId in a freshly rebuilt
        // variant list. When the asset can't be loaded, the old bitmap is kept.
        String iconName = findIconName(selectedDevice.iconProductId);
        Bitmap bitmap = productDatabase.loadIconFromAssets(getContext(), iconName);
        if(bitmap != null) {
            selectedDevice.iconBitmap = bitmap;
        }

        dismissProgressDialog();
        if (callback != null) {
            callback.onComplete();
        }
        popBackStack();
    }

    /**
     * label holds the icon file name from the product database and is used to load the asset;
     * selected drives the row checkbox.
     */
    class DeviceIcon {
        String label;
        String productId;
        boolean selected;

        DeviceIcon(String label, String productId) {
            this.label = label;
            this.productId = productId;
            this.selected = false;
        }
    }

    public class DeviceAdapter extends RecyclerView.Adapter<RouterIconDialog.DeviceAdapter.ViewHolder> {

        private List icons;

        private int iconSize;

        /**
         * Icons load once here, so the list is fixed for the adapter's life. Example: a 200 px
         * icon size, 6 variants and a 1080 px window give 1200 > 1080, so each icon becomes 1080 /
         * 6 = 180 px. With no variants the product is 0, so no division happens.
         */
        public DeviceAdapter() {
            icons = loadDeviceIcons();
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int windowW = displayMetrics.widthPixels;
            iconSize = RouterIconDialog.this.getResources().getDimensionPixelSize(R.dimen.router_icon_size);
            if (iconSize * icons.size() > windowW) {
                iconSize = windowW / icons.size();
            }
        }

        public void onBindViewHolder(@NonNull RouterIconDialog.DeviceAdapter.ViewHolder holder, int position) {
            // Guards against positions beyond the loaded list.
            if (position >= icons.size()) {
                return;
            }

            DeviceIcon deviceIcon = (DeviceIcon) icons.get(position);
            Bitmap bitmap = productDatabase.loadIconFromAssets(getContext(), deviceIcon.label);
            // A missing asset leaves whatever image the recycled view already shows.
            if (bitmap != null) {
                holder.iconView.setImageBitmap(bitmap);
            }

            holder.checkBox.setCheck(deviceIcon.selected);
        }

        @NonNull
        public RouterIconDialog.DeviceAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            Context context = parent.getContext();
            LayoutInflater inflater = LayoutInflater.from(context);
            View productView = inflater.inflate(R.layout.router_device_icon_item, parent, false);
            RouterIconDialog.DeviceAdapter.ViewHolder viewHolder = new RouterIconDialog.DeviceAdapter.ViewHolder(productView);
            return viewHolder;
        }

        public int getItemCount() {
            return this.icons == null ? 0 : this.icons.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            public ImageView iconView;

            public SelectedItemCheckBox checkBox;

            public ViewHolder(View itemView) {
                super(itemView);
                this.iconView = itemView.findViewById(R.id.icon);
                this.checkBox = itemView.findViewById(R.id.devicesettings_router_setting_icon_check_box);
                // Every item view gets the square size computed in the adapter constructor.
                ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(iconSize, iconSize);
                this.iconView.setLayoutParams(params);
                itemView.setOnClickListener(this);
            }

            /**
             * Clears every entry's flag and then selects the tapped one, so exactly one entry is
             * selected. notifyDataSetChanged rebinds all rows to refresh their checkboxes.
             */
            public void onClick(View view) {
                confirmButton.setEnabled(true);
                RouterIconDialog.DeviceIcon deviceIcon = (RouterIconDialog.DeviceIcon) DeviceAdapter.this.icons.get(this.getBindingAdapterPosition());

                Iterator iterator = icons.iterator();
                while(iterator.hasNext()) {
                    RouterIconDialog.DeviceIcon icons = (RouterIconDialog.DeviceIcon) iterator.next();
                    icons.selected = false;
                }
                deviceIcon.selected = true;
                selectedIcon = deviceIcon;
                RouterIconDialog.DeviceAdapter.this.notifyDataSetChanged();
            }
        }
    }
}
