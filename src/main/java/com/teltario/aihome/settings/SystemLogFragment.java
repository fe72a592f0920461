/*
 * Shows a router's system log in a list that polls for new content while the page is resumed.
 * onResume posts refreshTask to a main-thread handler. startLogExport then starts a background
 * thread that asks the device to export the log into the engine's filesDirPath, reads that file
 * back, and hands the text to onLogLoaded. onLogLoaded updates the adapter, scrolls and schedules
 * the next run. The loading flag keeps exports from overlapping, and autoScroll together with
 * userScrolling decide whether new rows pull the view down. Toolbar zoom scales the log container
 * from its bottom-left corner, widens its layout and adds top padding for each zoom step.
 */
package com.teltario.aihome.settings;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.aihome.R;
import com.teltario.aihome.ToolbarFragment;
import com.teltario.aihome.dialog.FeedbackEULADialog;
import com.teltario.aihome.util.AppUtil;
import com.teltario.engine.ASCommit;
import com.teltario.engine.ASDevice;
import com.teltario.engine.AiHomeEngine;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * Fragment that shows the router system log (text log content) using a RecyclerView.
 *
 * - starts export via {@link ASDevice#exportSystemLog(ASCommit, String)}
 * - periodically refreshes (every 10 seconds)
 * - auto-scrolls to bottom until user scrolls
 */
public class SystemLogFragment extends ToolbarFragment {

    protected View rootView;

    protected RecyclerView logList;
    protected LogAdapter adapter;

    protected ASDevice device;

    /**
     * Bound to the main looper, so each refreshTask run, and with it startLogExport, happens on
     * the UI thread, and onPause can cancel the pending run.
     */
    protected final Handler handler = new Handler(Looper.getMainLooper());
    protected final int refreshIntervalMs = 10_000;
    /**
     * While initialLoaded is false, the next successful load jumps straight to the last row;
     * loading stays true while an export thread runs and blocks a second one.
     */
    protected boolean initialLoaded = false;
    protected boolean loading = false;

    protected View loadingView;
    protected View logContainer;

    /**
     * autoScroll decides whether new rows pull the list to the bottom; userScrolling is set by a
     * drag and cleared once the user has come back to the bottom.
     */
    protected boolean autoScroll = true;
    protected boolean userScrolling = false;

    /**
     * zoomScale moves in steps of 0.2 and is kept within minScale and maxScale.
     */
    protected float zoomScale = 1.0f;
    protected final float minScale = 1.0f;
    protected final float maxScale = 3.0f;

    protected final Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            startLogExport();
        }
    };

    /**
     * Unscaled container width, captured on the first zoom; zero means not yet captured and turns
     * off layout width changes.
     */
    private int baseWidth = 0;

    /**
     * Number of zoom steps above the base scale; it is used only to size the top padding.
     */
    protected int zoomLevel = 0;

    public static SystemLogFragment newInstance() {
        return new SystemLogFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_system_log, container, false);

        bindViews(rootView);

        return rootView;
    }

    private void bindViews(@NonNull View rootView) {
        loadingView = rootView.findViewById(R.id.loading_view);
        logList = rootView.findViewById(R.id.log_list);
        logContainer = rootView.findViewById(R.id.log_container);

        // setupLogList uses logList and logContainer, so it must run after the lookups above.
        setupLogList();

        AiHomeEngine engine = AiHomeEngine.getInstance();
        // device is read once per view creation, and startLogExport dereferences it, so the engine
        // must have a current device by then.
        device = engine.currentDevice;

        loadingView.setVisibility(View.VISIBLE);
    }

    @Override public void onPause() {
        super.onPause();
        // Drops the pending refresh only; an export thread that is already running still finishes
        // and reports through runLogExport.
        handler.removeCallbacks(refreshTask);
    }

    @Override public void onResume() {
        super.onResume();
        // Starts an export at once instead of waiting the interval, so the log is fresh each time
        // the page comes back.
        handler.post(refreshTask);
    }

    private void setupLogList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        logList.setLayoutManager(layoutManager);
        adapter = new LogAdapter();
        logList.setAdapter(adapter);

        // Lets rows draw inside the top padding that computePaddingPx adds when zoomed.
        logList.setClipToPadding(false);

        // A left-edge pivot makes zooming widen to the right; the vertical pivot needs the
        // laid-out height, so updatePivot sets it after layout.
        logContainer.setPivotX(0f);
        logContainer.post(() -> updatePivot());

        logList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    userScrolling = true;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                LinearLayoutManager lm = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (lm == null) return;

                int lastVisible = lm.findLastVisibleItemPosition();
                int total = adapter.getItemCount();
                boolean wasAutoScroll = autoScroll;
                // atBottom also holds for an empty list, where total - 1 is -1.
                boolean atBottom = lastVisible >= total - 1;

                // Only a drag can turn auto-scroll off: leaving the bottom clears autoScroll, and
                // returning to the bottom after it was off sets it again and ends the user-scroll
                // state. Scrolls made by the code before any drag leave both flags alone.
                if (userScrolling) {
                    autoScroll = atBottom;
                    if (atBottom && !wasAutoScroll) userScrolling = false;
                }
            }
        });
    }

    /**
     * Sets the container and list to the scaled width so the scaled content gets room for its full
     * width. For example, baseWidth 1080 at scale 1.4 gives 1512 px; at scale 1 both go back to
     * MATCH_PARENT.
     */
    private void applyLayoutWidths() {
        if (baseWidth == 0) return;

        ViewGroup.LayoutParams containerLp = logContainer.getLayoutParams();
        ViewGroup.LayoutParams recyclerLp = logList.getLayoutParams();
        if (containerLp == null || recyclerLp == null) return;

        if (zoomScale > 1f) {
            int targetWidth = (int) (baseWidth * zoomScale);
            containerLp.width = targetWidth;
            recyclerLp.width = targetWidth;
        } else {
            containerLp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            recyclerLp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        }

        logContainer.setLayoutParams(containerLp);
        logList.setLayoutParams(recyclerLp);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        toolbar.setTitle(getString(R.string.ai_log_title));
        toolbar.inflateMenu(R.menu.menu_system_log);

        updateMenuActions();

        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int id = item.getItemId();
                if (id == R.id.action_log_zoom_out) {
                    zoomOut();
                    return true;
                } else if (id == R.id.action_log_zoom_in) {
                    zoomIn();
                    return true;
                } else if (id == R.id.action_log_feedback) {
                    showFeedbackDialog();
                    return true;
                }
                return false;
            }
        });
    }

    private void applyScale() {
        // The width is taken only while baseWidth is 0 and before any width change, so later zooms
        // all scale from the unscaled width.
        if (baseWidth == 0)
            baseWidth = logContainer.getWidth();

        logContainer.setScaleX(zoomScale);
        logContainer.setScaleY(zoomScale);
        applyLayoutWidths();
    }

    private void updateMenuActions() {
        if (toolbar.getMenu() == null) {
            return;
        }

        // At a font scale of 1.5 or more all three actions move to the overflow menu; otherwise
        // the zoom buttons always show and feedback shows if there is room.
        boolean largeFont = getResources().getConfiguration().fontScale >= 1.5f;
        MenuItem zoomOutItem = toolbar.getMenu().findItem(R.id.action_log_zoom_out);
        MenuItem zoomInItem = toolbar.getMenu().findItem(R.id.action_log_zoom_in);
        MenuItem feedbackItem = toolbar.getMenu().findItem(R.id.action_log_feedback);

        if (zoomOutItem != null) {
            zoomOutItem.setShowAsAction(largeFont ? MenuItem.SHOW_AS_ACTION_NEVER : MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        if (zoomInItem != null) {
            zoomInItem.setShowAsAction(largeFont ? MenuItem.SHOW_AS_ACTION_NEVER : MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        if (feedbackItem != null) {
            feedbackItem.setShowAsAction(largeFont ? MenuItem.SHOW_AS_ACTION_NEVER : MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
    }

    private void scrollToBottom() {
        logList.scrollToPosition(adapter.getItemCount() - 1);
    }

    private void smoothScrollToBottom() {
        int lastPosition = adapter.getItemCount() - 1;
        logList.smoothScrollToPosition(lastPosition);
    }

    public void showFeedbackDialog(){
        // The callback is attached after the dialog is shown; when the dialog invokes it, the
        // feedback page replaces this one.
        FeedbackEULADialog feedbackEULADialog = FeedbackEULADialog.newInstance();
        AppUtil.showDialogOnce(requireActivity(), feedbackEULADialog);

        feedbackEULADialog.setCallback(() -> {
            showFeedbackFragment();
        });
    }

    private void showFeedbackFragment(){

        // Reset so that the first load after coming back from the feedback page jumps to the
        // bottom again.
        initialLoaded = false;
        AiHomeEngine.getInstance();
        FragmentManager fm = getActivity().getSupportFragmentManager();

        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.settingsFragment, FeedbackFragment.newInstance(), "FeedbackFragment");
        ft.addToBackStack(null);
        // commitAllowingStateLoss lets the replace go ahead even after the activity has saved its
        // state.
        ft.commitAllowingStateLoss();
    }

    /**
     * Runs on the UI thread with the export result and the file text that runLogExport read.
     */
    private void onLogLoaded(boolean success, @NonNull String logText) {

        // On failure no refresh is scheduled, so polling stops until onResume posts refreshTask
        // again.
        if (!success) {
            Toast.makeText(getActivity(), R.string.getting_log_fail, Toast.LENGTH_LONG).show();
            loading = false;
            loadingView.setVisibility(View.GONE);
            return;
        }

        loadingView.setVisibility(View.VISIBLE);

        refreshPadding();

        int oldCount = adapter.getItemCount();
        adapter.updateLog(logText);
        int newCount = adapter.getItemCount();

        {
            // The first load jumps to the last row. Later loads smooth-scroll only when rows were
            // added and autoScroll is still on. Posting lets the RecyclerView take in the new
            // items before it scrolls.
            if (!initialLoaded) {
                logList.post(this::scrollToBottom);
                initialLoaded = true;
            } else if (autoScroll && newCount > oldCount) {
                logList.post(this::smoothScrollToBottom);
            }
        }

        loadingView.setVisibility(View.GONE);

        // schedule next refresh; a paused page is refreshed again by onResume
        if (isResumed()) {
            handler.postDelayed(refreshTask, refreshIntervalMs);
        }
        // Cleared last, so the next startLogExport is allowed to run.
        loading = false;
    }

    protected void refreshPadding() {
        int newPadding = computePaddingPx();
        setListTopPadding(newPadding);
    }

    /**
     * An alternative result path: even on failure it shows the given text, it scrolls through
     * autoScrollIfNeeded instead of posted scrolls, and it keeps polling while resumed.
     */
    protected void showLogResult(@Nullable String logText, boolean success) {
        if (!success) {
            Toast.makeText(getContext(), R.string.getting_log_fail, Toast.LENGTH_LONG).show();
        }

        loadingView.setVisibility(View.VISIBLE);
        refreshPadding();
        int oldCount = adapter.getItemCount();
        adapter.updateLog(logText);
        int newCount = adapter.getItemCount();

        autoScrollIfNeeded(newCount, oldCount);

        loadingView.setVisibility(View.GONE);

        // schedule next refresh; a paused page is refreshed again by onResume
        if (isResumed()) {
            handler.postDelayed(refreshTask, refreshIntervalMs);
        }
        loading = false;
    }

    /**
     * Changes only the top padding and keeps the other three sides.
     */
    protected void setListTopPadding(int newPadding){
        logList.setPadding(
                logList.getPaddingLeft(),
                newPadding,
                logList.getPaddingRight(),
                logList.getPaddingBottom());
    }

    protected void zoomIn() {
        float newScale = zoomScale + 0.2f;
        // A step that would go past maxScale is dropped, and neither the scale nor the level
        // changes.
        if (newScale <= maxScale) {
            zoomScale = newScale;
            zoomLevel++;
            applyScale();
            refreshPadding();
        }
    }

    protected void zoomOut() {
        float newScale = zoomScale - 0.2f;
        if (newScale >= minScale) {
            zoomScale = newScale;
            // zoomLevel never goes below zero.
            if (zoomLevel > 0)
                zoomLevel--;
            applyScale();
            refreshPadding();
        }
    }

    /**
     * Adds up per-level dp amounts that shrink down to a floor, multiplies by 20 and converts dp
     * to px. Example on a phone (smallest width under 600 dp) at zoomLevel 2: 6 + 5 = 11 dp, times
     * 20 is 220 dp, which is 440 px at density 2. A tablet at the same level gives 7 + 6 = 13 dp.
     */
    protected int computePaddingPx() {
        if (zoomLevel <= 0) return 0;

        android.content.res.Configuration config = requireContext().getResources().getConfiguration();
        int smallestWidthDp = config.smallestScreenWidthDp;
        float density = requireContext().getResources().getDisplayMetrics().density;

        int totalDp = 0;
        if (smallestWidthDp < 600) {
            // Phone steps run 6, 5, 4, 3, 2, 1 and then stay at 1; tablet steps run 7 down to 2
            // and then stay at 2.
            for (int i = 1; i <= zoomLevel; i++)
                totalDp += Math.max(1, 7 - i);
        }
        else {
            for (int i = 1; i <= zoomLevel; i++)
                totalDp += Math.max(2, 8 - i);
        }
        return (int) (totalDp * 20 * density);
    }

    /**
     * Strips an optional brace wrapper and one of two known key prefixes, then URL-decodes the
     * rest. For example, {"nvram_dump-wlan11b_2g.log":a%3Db} becomes a=b. A key is stripped only
     * right after a leading brace, and null or empty input is returned as is.
     */
    protected String parseLogPayload(String raw) {
        if (raw == null || raw.isEmpty()) return raw;

        String working = raw.trim();
        if (working.startsWith("{")) {
            working = working.substring(1).trim();
            if (working.startsWith("\"nvram_dump-wlan11b_2g.log\":")) {
                working = working.substring("\"nvram_dump-wlan11b_2g.log\":".length()).trim();
            } else if (working.startsWith("\"nvram_dump-security_recored.log\":")) {
                working = working.substring("\"nvram_dump-security_recored.log\":".length()).trim();
            }
        }
        // A trailing brace is removed even when there was no leading brace.
        if (working.endsWith("}")) {
            working = working.substring(0, working.length() - 1).trim();
        }

        return urlDecode(working);
    }

    protected String urlDecode(String s) {
        if (s == null || s.isEmpty()) {
            return s;
        }
        try {
            // URLDecoder also turns each '+' into a space.
            return java.net.URLDecoder.decode(s, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            // UTF-8 is always supported, so this fallback only returns the input unchanged.
            Log.d("AiWizard", "SystemLogFragment - URLDecoder exception", e);
            return s;
        }
    }

    protected void autoScrollIfNeeded(int newCount, int oldCount) {
        // The first non-empty result just marks the initial load and does not scroll; an empty
        // result keeps waiting for the first one.
        if (!initialLoaded) {
            if (newCount > 0) {
                initialLoaded = true;
            }
            return;
        }

        if (autoScroll && newCount > oldCount) {
            logList.scrollToPosition(newCount - 1);
        }
    }

    protected String extractLogText(@NonNull String commitResultText) {
        return parseLogPayload(commitResultText);
    }

    protected String readLogFile(@NonNull String filePath) {
        // Each line gets a '\n', so non-empty output ends with one. On an I/O error, such as a
        // missing file, whatever was read so far is returned, which may be an empty string.
        StringBuilder builder = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new FileReader(filePath))) {
            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line).append('\n');
            }
        } catch (IOException e) {
            Log.e("SystemLog", "Error reading log file: " + filePath, e);
        }
        return builder.toString();
    }

    protected void startLogExport() {
        AiHomeEngine engine = AiHomeEngine.getInstance();

        String exportType = engine.filesDirPath;

        // Keeps the MAC's hex digits from index 8 on: AA:BB:CC:DD:EE:FF becomes AABBCCDDEEFF and
        // then EEFF, so the file is EEFF_system_log.txt.
        String filename = device.macAddress.replace(":", "").substring(8) + "_system_log.txt";
        String filepath = exportType + "/" + filename;

        // A refresh that arrives while an export is running returns here instead of starting a
        // second thread.
        if (loading) {
            return;
        }

        loading = true;
        // The export blocks, so it runs on a new thread, and runLogExport hands the result back to
        // the UI thread.
        new Thread(() -> runLogExport(exportType, filepath)).start();
    }

    /**
     * Runs off the UI thread. The same directory is given to exportSystemLog as its target and
     * then read from, and the file is read even when the export reports failure.
     */
    private void runLogExport(String exportType, String filepath) {
        ASCommit commit = new ASCommit();
        boolean success = device.exportSystemLog(commit, exportType);
        String logText = readLogFile(filepath);
        // If the fragment was detached in the meantime, no UI is touched and only loading is
        // cleared, so the next resume can export again.
        if (isAdded()) {
            requireActivity().runOnUiThread(() -> onLogLoaded(success, logText));
        } else {
            loading = false;
        }
    }

    private void updatePivot() {
        // Before layout the height is 0, and the pivot is then left unchanged.
        if (logContainer.getHeight() > 0) {
            logContainer.setPivotY(logContainer.getHeight());
        }
    }
}
