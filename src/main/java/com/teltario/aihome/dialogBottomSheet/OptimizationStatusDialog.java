package com.teltario.aihome.dialogBottomSheet;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.teltario.aihome.device.OptTestData;
import com.teltario.aihome.wizard.AiMeshFeature;
import com.teltario.engine.ASCommit;
import com.teltario.engine.ASDevice;
import com.teltario.engine.ASProductDatabase;
import com.teltario.engine.AiHomeEngine;
import com.valvibex.aiwizard.CustomProgressBar;
import com.valvibex.aiwizardlibrary.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import java9.util.concurrent.CompletableFuture;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Bottom sheet that starts or watches a mesh optimization and shows its stages. Polling runs off
 * the main thread, and every view change is handed to the main thread with runOnUiThread.
 */
@SuppressWarnings({"CanBeFinal", "ConstantConditions"})
public class OptimizationStatusDialog extends BottomSheetDialogFragment {
    /***
     * Dialog 高度設定
     *
     * @param view  view
     */
    private void adjustBottomSheetHeight(View view) {
        // The parent of the content view is the bottom sheet container. The value passed is the
        // measured height minus a dimension margin; for example, 2000 px measured and a 120 px
        // margin give 1880.
        BottomSheetBehavior behavior = BottomSheetBehavior.from((View) view.getParent());
        int margin = (int)getResources().getDimension(R.dimen.testtest11111111);
        behavior.setPeekHeight(view.getMeasuredHeight() - margin);
    }
    private View rootView;
    private CustomProgressBar progressBar;
    private RecyclerView recyclerView;
    private ItemListAdapter adapter;
    private List statusList = new ArrayList();
    private LottieAnimationView animationView;
    private OptTestData testData = null;
    private ASDevice device;
    // Starts at 1, so a first response at stage 1 does not count as a change and leaves the init
    // text unset. A first response at stage 2 or 3 does count.
    private int lastStage = 1;
    private int pollCount = 0;
    // onCreateView replaces this with a limit scaled to the node count.
    private int maxPolls = 10 * 60;
    private boolean stageChanged = false;

    private void applyInitStage() {
        progressBar.setProgress(33);
        TextView debugtextview = rootView.findViewById(R.id.debug_textview);
        debugtextview.setText(R.string.new_opt_init);
    }

    private void applyModelStage(String modelName) {
        progressBar.setProgress(66);
        TextView debugtextview = rootView.findViewById(R.id.debug_textview);
        debugtextview.setText(R.string.new_opt_found_models);
        TextView debugmodelname = rootView.findViewById(R.id.debug_model_name);
        debugmodelname.setText(modelName);
        animationView.setAnimation(R.raw.opt_model);
        animationView.playAnimation();
    }

    private void applyStage67() {
        progressBar.setProgress(67);
        TextView debugtextview = rootView.findViewById(R.id.debug_textview);
        debugtextview.setText(R.string.new_opt_hint_1);
        TextView debugmodelname = rootView.findViewById(R.id.debug_model_name);
        debugmodelname.setText(R.string.new_opt_hint_2);
        animationView.setAnimation(R.raw.opt_pairing);
        animationView.playAnimation();
    }

    @SuppressLint("NotifyDataSetChanged")
    private void applyCompletedStage() {
        progressBar.setProgress(99);
        TextView debugmodelname = rootView.findViewById(R.id.debug_model_name);
        debugmodelname.setVisibility(View.INVISIBLE);
        adapter.notifyDataSetChanged();
        TextView debugtextview = rootView.findViewById(R.id.debug_textview);
        debugtextview.setText(R.string.new_opt_complete);
        // The completion animation restarts only when the stage has just changed. The list itself
        // is refreshed on every stage 6 to 9 response.
        if (stageChanged) {
            animationView.setAnimation(R.raw.opt_complete);
            animationView.playAnimation();
        }
    }

    // Runs on a worker thread, so the 2 second sleep does not block the UI. It returns true at
    // once for test data or when the AiMesh feature is enabled, without starting optimization.
    // Otherwise it starts optimization and reports whether the start commit result was 1.
    private Boolean checkOptReady() {
        boolean queried = false;
        if (OptTestData.loaded) {
            return true;
        }

        if (!AiMeshFeature.isOptRunning(device.optStage)) {
            queried = queryDeviceList();
        } else {
            return true;
        }

        try {
            TimeUnit.SECONDS.sleep(2);
        } catch (Exception e) {
            Log.d("AiHome", "getOpt - sleep exception", e);
        }
        return queried;
    }

    private Boolean pollOptStages(Boolean isProcessing) {
        Log.d("CCC", "isProcessing:"+ isProcessing);

        // A failed start skips polling entirely; the dialog is still dismissed afterwards.
        if (!isProcessing) {
            return false;
        }

        // poll the opt stage every second until stage 10 or the poll limit is reached
        int optStage = 0;
        // Stage 10 ends the loop. The result is true whether stage 10 was seen or the limit ran
        // out.
        while (optStage != 10 && pollCount < maxPolls) {
            ASCommit commit = new ASCommit();
            // Counted before the query, so failed queries also use up the limit. With test data
            // the count also serves as the sample index.
            pollCount++;

            if (OptTestData.loaded) {
                commit.response = testData.getStageData(pollCount);
            } else {
                if (!device.queryOptStatus(commit)) {
                    // A failed query waits the same 1 second pause before the next attempt.
                    try {
                        TimeUnit.SECONDS.sleep(1);
                    } catch (Exception e) {
                        Log.d("AiHome", "getOpt - TimeUnit.SECONDS.sleep exception", e);
                    }
                    continue;
                }
            }
            if (commit.response != null) {
                optStage = commit.response.optInt("opt_stage", 0);
                // Compared with the previous response, so a repeated stage runs only the stage 6
                // to 9 list update.
                stageChanged = (optStage != lastStage);
                lastStage = optStage;
                handleStage(optStage, commit.response);
            }
            try {
                TimeUnit.SECONDS.sleep(1);
            } catch (Exception e) {
                Log.d("AiHome", "getOpt - TimeUnit.SECONDS.sleep exception", e);
            }
        }
        return true;
    }

    private void dismissDialog() {
        dismiss();
    }

    // Dismisses whatever the result, and also when an earlier step threw.
    private void onOptFinished(Boolean isProcessing, Throwable ex) {
        requireActivity().runOnUiThread(this::dismissDialog);
    }

    public static OptimizationStatusDialog newInstance() {
        return new OptimizationStatusDialog();
    }

    private void handleStage(int optStage, JSONObject data){

        if (data == null)
            return;

        if (stageChanged) {
            // Stages up to 3 share the init view, stage 4 shows the model found, and stage 5 shows
            // the pairing hints. These run only on a stage change.
            if (optStage <= 3) {
                showInitStage();
            } else if (optStage == 4) {
                String modelName = data.optString("opt_model_name", "");
                showModelStage(modelName);
            } else if (optStage == 5) {
                showStage67();
            }
        }

        // Per-node status is refreshed on every response in stages 6 to 9, changed or not.
        if (optStage >= 6 && optStage <= 9) {
            JSONArray info = data.optJSONArray("ads_pair");
            if (info != null) {
                collectDeviceStatus(info);
            }
        }
    }

    private void showInitStage() {
        requireActivity().runOnUiThread(this::applyInitStage);
    }

    private void showModelStage(String modelName) {
        // Resolved on the worker thread; the lambda captures the resolved name.
        String m = ASProductDatabase.getDisplayName(modelName, "");
        requireActivity().runOnUiThread(() -> applyModelStage(m));
    }

    private void showStage67() {
        requireActivity().runOnUiThread(this::applyStage67);
    }

    private void collectDeviceStatus(JSONArray info) {
        // Rebuilt from scratch on each call, so the list always mirrors the latest ads_pair array.
        statusList.clear();
        for (int i = 0; i < info.length(); i++) {
            try {
                JSONObject subData = info.getJSONObject(i);

                String mac = subData.optString("mac", "");
                String modelName = subData.optString("model_name", "");
                int opt_progress = subData.optInt("progress", 0);
                int opt_status = subData.optInt("status", 0);

                String name = "";
                for (Object node : device.nodeList) {
                    ASDevice d = (ASDevice) node;
                    // Exact, case-sensitive MAC match. A node with no match gets an empty name.
                    if (d.macAddress.equals(mac)) {
                        name = d.deviceName;
                        break;
                    }
                }
                statusList.add(new OptStatus(modelName, name, opt_status, opt_progress));

            } catch (Exception e) {
                Log.d("AiHome", Log.getStackTraceString(e));
            }
        }
        requireActivity().runOnUiThread(this::applyCompletedStage);
    }

    private void startPolling() {
        progressBar.setMax(100);
        progressBar.setProgress(0);
        CompletableFuture.supplyAsync(this::checkOptReady)
                .thenApply(this::pollOptStages)
                .whenComplete(this::onOptFinished);
    }

    private boolean queryDeviceList() {
        JSONObject request = new JSONObject();
        // The start request carries an empty device_list.
        JSONArray emptyArray = new JSONArray();
        try {
            request.put("device_list", emptyArray);
        } catch (Exception e) {
            Log.d("AiHome", Log.getStackTraceString(e));
        }

        ASCommit commit = new ASCommit();
        commit.request = request;

        device.startOptimization(commit);
        return (commit.result == 1);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout
        rootView = inflater.inflate(R.layout.fragment_new_opt_status, container, false);
        AiHomeEngine engine = AiHomeEngine.getInstance();
        device = engine.currentDevice;
        progressBar = rootView.findViewById(R.id.horizontal_progress_bar);
        recyclerView = rootView.findViewById(R.id.all_router_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        adapter = new ItemListAdapter();
        recyclerView.setAdapter(adapter);
        animationView = rootView.findViewById(R.id.opt_animation);
        // allow 300 polls per node
        maxPolls = (device.nodeList.size() + 1) * 300;

        // Test data must be loaded before startPolling, because the poll loop reads it.
        if (OptTestData.loaded) {
            testData = new OptTestData();
            testData.loadTestData();
        }

        startPolling();
        return rootView;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface di) {
        super.onDismiss(di);

        // Throws if the fragment is no longer attached to an activity.
        Activity currentActivity = requireActivity();
        AiMeshFeature.onOptimizationDismissed(currentActivity);
    }

    @Override
    public void onStart() {
        super.onStart();
        final Dialog dialog = getDialog();
        if (dialog != null) {
            FrameLayout bottomSheet = dialog.findViewById(R.id.design_bottom_sheet);
            // The sheet is stretched to full height first. The final height is set after layout,
            // once the view has been measured.
            bottomSheet.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        final View view = getView();
        view.post(() -> adjustBottomSheetHeight(view));
    }

    public class ItemListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public int getItemCount() {
            return statusList.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View resultHiddenLayout = inflater.inflate(R.layout.item_new_determine_result, parent, false);

            return new RouterViewHolder(resultHiddenLayout);
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            OptStatus status = (OptStatus) statusList.get(position);
            RouterViewHolder routerHolder = (RouterViewHolder) holder;

            routerHolder.titleView.setText(ASProductDatabase.getDisplayName(status.modelName, ""));
            routerHolder.modelNameView.setText(status.deviceName);

            // Status 0 hides both views, 1 shows the icon, and 2 shows the percentage. Any other
            // value leaves a recycled row's previous visibility unchanged.
            if (status.status == 0) {
                routerHolder.percentView.setVisibility(View.INVISIBLE);
                routerHolder.iconView.setVisibility(View.INVISIBLE);
            } else if (status.status == 1) {
                routerHolder.percentView.setVisibility(View.INVISIBLE);
                routerHolder.iconView.setVisibility(View.VISIBLE);
            }
            else if (status.status == 2) {
                routerHolder.percentView.setVisibility(View.VISIBLE);
                routerHolder.iconView.setVisibility(View.INVISIBLE);
                routerHolder.percentView.setText(status.progress+"%");
            }
        }

        private class RouterViewHolder extends RecyclerView.ViewHolder {
            private TextView titleView;
            private TextView modelNameView;
            private TextView percentView;
            private ImageView iconView;

            private RouterViewHolder(View itemView) {
                super(itemView);
                titleView = itemView.findViewById(R.id.layer_left_title_textView);
                modelNameView = itemView.findViewById(R.id.layer_left_model_name_textView);
                percentView = itemView.findViewById(R.id.layer_right_percent_textView);
                iconView = itemView.findViewById(R.id.layer_right_icon_imageView);
            }
        }
    }

    @SuppressWarnings({"FieldCanBeLocal", "unused"})
    class OptStatus {
        String modelName;
        String deviceName;
        int status;
        int progress;

        // name1 is the model name and name2 the node's display name.
        OptStatus(String name1, String name2, int s, int p) {
            modelName = name1;
            deviceName = name2;
            status = s;
            progress = p;
        }
    }
}
