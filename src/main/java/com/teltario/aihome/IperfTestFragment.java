package com.teltario.aihome;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.widget.PopupMenu;
import androidx.lifecycle.ViewModelProvider;

import com.airbnb.lottie.LottieAnimationView;
import com.teltario.aihome.dialog.FeedbackEULADialog;
import com.teltario.aihome.model.DiagResultRecord;
import com.teltario.aihome.model.DiagnosticNodeInfo;
import com.teltario.aihome.model.IperfTestResult;
import com.teltario.aihome.settings.FeedbackFragment;
import com.teltario.aihome.util.AppUtil;
import com.teltario.aihome.util.ImageUtils;
import com.teltario.aihome.util.LocationUtils;
import com.teltario.aihome.viewmodel.IperfTestViewModel;
import com.teltario.engine.ASClient;
import com.teltario.engine.AiHomeEngine;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts the throughput test flow as one ViewFlipper. The page shown is stored in the view model as
 * an ordinal, so the flow survives a rebuild of the view.
 */
public class IperfTestFragment extends ToolbarFragment {

    /**
     * Built once, when the class loads, with the default locale of that moment. History rows all
     * use the "yyyy.MM.dd HH:mm" pattern.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm", Locale.getDefault());

    /**
     * The ordinal of each value is used as the ViewFlipper child index and is stored in the view
     * model. The order must match the child order in the layout, and reordering breaks restored
     * pages.
     */
    private enum Page {
        ENTRY,
        ADVANCED_TEST,
        SELECT_SERVER,
        SELECT_CLIENT,
        CURRENT_PATH,
        SUMMARY,
        RESULT,
        DETAIL_RESULT,
        HISTORY
    }

    private IperfTestViewModel viewModel;
    private AiHomeEngine engine;

    private ViewFlipper viewFlipper;

    private LottieAnimationView introAnimation;

    private TextView srcNameView;
    private TextView dstNameView;

    private ScrollView scrollView;
    private int highlightedSegment = -1;
    private final List<TextView> durationButtons = new ArrayList<>();
    private final List<TextView> protocolButtons = new ArrayList<>();

    private final List<LottieAnimationView> circleAnimations = new ArrayList<>();
    private final List<LottieAnimationView> segmentAnimations = new ArrayList<>();
    private final List<ImageView> arrowImages = new ArrayList<>();
    private final List<TextView> downloadValues = new ArrayList<>();
    private final List<TextView> uploadValues = new ArrayList<>();
    private final List<TextView> downloadLabels = new ArrayList<>();
    private final List<TextView> downloadUnitLabels = new ArrayList<>();
    private final List<TextView> uploadLabels = new ArrayList<>();
    private final List<TextView> uploadUnitLabels = new ArrayList<>();
    private final List<View> segmentRows = new ArrayList<>();
    private boolean[] circleStates;

    public static IperfTestFragment newInstance(){
        return new IperfTestFragment();
    }

    /**
     * Always consumes back navigation and hands it to the same page-aware handler as the system
     * back callback.
     */
    @Override
    public boolean navigateBack() {
        handleBackPress();
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        viewModel = new ViewModelProvider(this).get(IperfTestViewModel.class);
        engine = AiHomeEngine.getInstance();
        if (engine != null && engine.selectedDevice != null) {
            viewModel.referenceASDevice(engine.selectedDevice);
        }
        DiagResultRecord.getInstance().init(requireContext());
        // The callback is bound to this fragment's lifecycle, so it stops catching back presses
        // once the fragment is gone.
        requireActivity().getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                handleBackPress();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_iperf_test, container, false);
    }

    /**
     * The fragment can outlive its view, so every view reference and list is dropped here. The
     * next onViewCreated then rebinds from scratch instead of touching detached views.
     */
    @Override
    public void onDestroyView() {
        if (introAnimation != null) {
            introAnimation.cancelAnimation();
        }
        stopAnimations();
        viewFlipper = null;
        introAnimation = null;
        srcNameView = null;
        dstNameView = null;
        scrollView = null;
        // Reset to -1 so the first active segment after a rebuild scrolls into view again.
        highlightedSegment = -1;
        circleStates = null;
        durationButtons.clear();
        protocolButtons.clear();
        circleAnimations.clear();
        segmentAnimations.clear();
        arrowImages.clear();
        downloadValues.clear();
        uploadValues.clear();
        downloadLabels.clear();
        downloadUnitLabels.clear();
        uploadLabels.clear();
        uploadUnitLabels.clear();
        segmentRows.clear();
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewFlipper = view.findViewById(R.id.view_flipper);
        bindIntroView(view);
        bindViews(view);
        bindFeedbackButton(view);
        observeViewModel();
        viewModel.loadTopologyAndCurrentPath();
        // Restores the page saved by setPage before the view was rebuilt. It is shown without
        // animation, and its content is refilled from the view model.
        Page page = Page.values()[viewModel.getPendingCount()];
        setPage(page, true, false);
        showPageContent(page);
    }

    private void bindIntroView(View root) {
        View introView = root.findViewById(R.id.view_intro);
        introAnimation = introView.findViewById(R.id.lottie_intro);
        introAnimation.setAnimation("aimesh_diag/" + getThemeSuffix() + "_intro.json");
        // -1 makes the animation repeat without end. It is cancelled in onDestroyView.
        introAnimation.setRepeatCount(-1);
        introAnimation.playAnimation();

        Button startButton = introView.findViewById(R.id.button_start_diagnostic);
        startButton.setOnClickListener(v -> onStartClick(v));

        Button advancedTestButton = introView.findViewById(R.id.button_advanced_test);
        advancedTestButton.setOnClickListener(v -> onAdvancedTestClick(v));
    }

    private void bindViews(View root) {
        View advancedTestView = root.findViewById(R.id.view_advanced_test);

        srcNameView = advancedTestView.findViewById(R.id.text_src_name);
        dstNameView = advancedTestView.findViewById(R.id.text_dst_name);

        advancedTestView.findViewById(R.id.layout_server).setOnClickListener(v -> onSelectServerClick(v));
        advancedTestView.findViewById(R.id.layout_client).setOnClickListener(v -> onSelectClientClick(v));

        durationButtons.clear();
        durationButtons.add(advancedTestView.findViewById(R.id.button_duration_short));
        durationButtons.add(advancedTestView.findViewById(R.id.button_duration_medium));
        durationButtons.add(advancedTestView.findViewById(R.id.button_duration_long));

        // The order must match durationButtons and the array in updateConfigButtons. Index 0 is 10
        // s, 1 is 20 s and 2 is 30 s.
        int[] durations = {10, 20, 30};
        for (int i = 0; i < durationButtons.size(); i++) {
            final int duration = durations[i];
            TextView durationButton = durationButtons.get(i);
            // The literal token "%@" in the resource text is replaced, for example with "20".
            durationButton.setText(getString(R.string.iperf_test_duration_seconds).replace("%@", String.valueOf(duration)));
            durationButton.setOnClickListener(v -> onDurationClick(duration, v));
        }

        protocolButtons.clear();
        // Index 0 must stay UDP and index 1 TCP. updateConfigButtons styles the buttons by these
        // positions.
        protocolButtons.add(advancedTestView.findViewById(R.id.button_protocol_udp));
        protocolButtons.add(advancedTestView.findViewById(R.id.button_protocol_tcp));
        protocolButtons.get(0).setOnClickListener(v -> onUdpClick(v));
        protocolButtons.get(1).setOnClickListener(v -> onTcpClick(v));

        Button runButton = advancedTestView.findViewById(R.id.button_run_test);
        runButton.setOnClickListener(v -> onRunButtonClick(v));
    }

    private void bindFeedbackButton(View root) {
        View detailView = root.findViewById(R.id.view_result_detail);
        Button feedbackButton = detailView.findViewById(R.id.button_feedback);
        feedbackButton.setOnClickListener(v -> onFeedbackClick(v));
    }

    private void observeViewModel() {
        // Observers use the view lifecycle, so they detach with the view and reattach in the next
        // onViewCreated.
        viewModel.getLoadingLive().observe(getViewLifecycleOwner(), this::onProgressChanged);
        viewModel.getPathLive().observe(getViewLifecycleOwner(), this::onAdvancedListChanged);
        viewModel.getSegmentStatesLive().observe(getViewLifecycleOwner(), this::onSegmentsChanged);
        viewModel.getFinishedResultsLive().observe(getViewLifecycleOwner(), this::onResultsChanged);
        viewModel.getApiErrorLive().observe(getViewLifecycleOwner(), this::onTestError);
        viewModel.getErrorLive().observe(getViewLifecycleOwner(), this::showToast);
        viewModel.getHistorySummariesLive().observe(getViewLifecycleOwner(), this::onHistoryChanged);
        viewModel.getHistoryResultLive().observe(getViewLifecycleOwner(), this::onTestFinished);
    }

    private void setPage(Page page, boolean forward, boolean animated) {
        if (viewFlipper == null) {
            return;
        }
        // Animations are cleared on instant switches. Otherwise the last slide set would replay
        // when a page is restored.
        if (animated) {
            viewFlipper.setInAnimation(activity, forward ? R.anim.slide_in_right : R.anim.slide_in_left);
            viewFlipper.setOutAnimation(activity, forward ? R.anim.slide_out_left : R.anim.slide_out_right);
        } else {
            viewFlipper.setInAnimation(null);
            viewFlipper.setOutAnimation(null);
        }
        viewFlipper.setDisplayedChild(page.ordinal());
        // Saves the page so currentPage() and a rebuilt view can find it again.
        viewModel.setPendingCount(page.ordinal());
        updateToolbar(page);
    }

    private void updateToolbar(Page page) {
        if (toolbar == null) {
            return;
        }
        // Cleared on every page change, so menu items and icons from the previous page never
        // linger.
        toolbar.getMenu().clear();

        switch (page) {
            case ENTRY:
                toolbar.setTitle(R.string.iperf_test_toolbar_title);
                toolbar.inflateMenu(R.menu.iperf_test_toolbar_menu);
                addToolbarIcon(R.id.action_help, R.drawable.info_icon, this::showHelpSheet);
                addToolbarIcon(R.id.action_history, R.drawable.ic_history_btn_h, this::openHistory);
                break;

            case ADVANCED_TEST:
                toolbar.setTitle(R.string.iperf_test_toolbar_advanced_test);
                break;

            case SELECT_SERVER:
                toolbar.setTitle(R.string.iperf_test_toolbar_select_server);
                break;

            case SELECT_CLIENT:
                toolbar.setTitle(R.string.iperf_test_toolbar_select_client);
                break;

            case CURRENT_PATH:
                toolbar.setTitle(R.string.iperf_test_toolbar_title);
                toolbar.inflateMenu(R.menu.iperf_test_toolbar_restart_only);
                toolbar.setOnMenuItemClickListener(this::onToolbarMenuItemSelected);
                break;

            case RESULT:
            case DETAIL_RESULT:
                toolbar.setTitle(R.string.iperf_test_toolbar_result);
                break;

            case HISTORY:
                toolbar.setTitle(R.string.iperf_test_toolbar_history);
                break;

            default:
                toolbar.setTitle(R.string.iperf_test_toolbar_title);
                break;
        }
    }

    /**
     * Does nothing when the item is absent from the inflated menu or its action view is not an
     * ImageView.
     */
    private void addToolbarIcon(int menuItemId, int iconRes, Runnable onClick) {
        MenuItem menuItem = toolbar.getMenu().findItem(menuItemId);
        if (menuItem == null) {
            return;
        }
        View actionView = menuItem.getActionView();
        if (!(actionView instanceof ImageView)) {
            return;
        }
        ImageView iconView = (ImageView) actionView;
        iconView.setImageResource(iconRes);
        iconView.setColorFilter(resolveThemeColor(R.attr.TextColorAndIcon));
        // Reuses the menu title as the accessibility label, because the icon replaces the normal
        // menu item.
        iconView.setContentDescription(menuItem.getTitle());
        iconView.setOnClickListener(v -> onClick.run());
    }

    private boolean onToolbarMenuItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_restart) {
            restartTest();
            return true;
        }
        return false;
    }

    private void openHistory() {
        navigateTo(Page.HISTORY, true);
    }

    private void onProgressChanged(Boolean loading) {
        if (Boolean.TRUE.equals(loading)) {
            showProgressDialog();
        } else {
            dismissProgressDialog();
        }
    }

    private void showToast(String message) {
        if (message == null || message.isEmpty()) {
            return;
        }
        Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Changes are ignored unless the advanced test page is showing. showPageContent refreshes it
     * on entry anyway.
     */
    private void onAdvancedListChanged(List<DiagnosticNodeInfo> nodes) {
        if (currentPage() != Page.ADVANCED_TEST) {
            return;
        }
        refreshAdvancedTestPage();
    }

    private void onSegmentsChanged(List<IperfTestViewModel.SegmentState> segmentStates) {
        if (currentPage() != Page.CURRENT_PATH) {
            return;
        }
        updateSegmentAnimations(segmentStates);
    }

    /**
     * The result is consumed even when another page is showing. A later visit to CURRENT_PATH
     * therefore does not navigate on a result that has already been handled.
     */
    private void onResultsChanged(List<IperfTestResult> finishedResults) {
        if (finishedResults == null) {
            return;
        }
        viewModel.clearFinishedResults();
        if (currentPage() == Page.CURRENT_PATH) {
            stopAnimations();
            navigateTo(Page.RESULT, true);
        }
    }

    /**
     * Empty errors are ignored, like null. The error is consumed before the page check.
     */
    private void onTestError(String apiError) {
        if (apiError == null || apiError.isEmpty()) {
            return;
        }
        viewModel.clearApiError();
        if (currentPage() == Page.CURRENT_PATH) {
            stopAnimations();
            // Returns to the page recorded when the test started: ENTRY for the quick test,
            // ADVANCED_TEST for the custom one.
            navigateTo(Page.values()[viewModel.getTotalCount()], false);
            new AlertDialog.Builder(activity)
                    .setTitle(R.string.network_tools_title)
                    .setMessage(R.string.Diagnostic_toast_failed)
                    .setPositiveButton(R.string.alert_ok, null)
                    .show();
        }
    }

    private void onHistoryChanged(List<JSONObject> summaries) {
        if (currentPage() != Page.HISTORY || summaries == null) {
            return;
        }
        showHistoryList(summaries);
    }

    /**
     * Ends the loading state shown by onHistoryItemClick. It moves to RESULT only when the loaded
     * record has data.
     */
    private void onTestFinished(Boolean hasData) {
        if (hasData == null) {
            return;
        }
        viewModel.clearHistoryResult();
        if (currentPage() != Page.HISTORY) {
            return;
        }
        View historyRoot = requireView().findViewById(R.id.view_history);
        historyRoot.findViewById(R.id.layout_detail_loading).setVisibility(View.GONE);
        if (Boolean.TRUE.equals(hasData)) {
            navigateTo(Page.RESULT, true);
        }
    }

    private void onStartClick(View v) {
        startTest();
    }

    private void onAdvancedTestClick(View v) {
        navigateTo(Page.ADVANCED_TEST, true);
    }

    private void onSelectServerClick(View v) {
        navigateTo(Page.SELECT_SERVER, true);
    }

    private void onSelectClientClick(View v) {
        navigateTo(Page.SELECT_CLIENT, true);
    }

    private void onDurationClick(int duration, View v) {
        viewModel.setTestDuration(duration);
        updateConfigButtons();
    }

    private void onUdpClick(View v) {
        viewModel.setProtocol(IperfTestResult.Protocol.UDP);
        updateConfigButtons();
    }

    private void onTcpClick(View v) {
        viewModel.setProtocol(IperfTestResult.Protocol.TCP);
        updateConfigButtons();
    }

    private void onRunButtonClick(View v) {
        onRunTestClick();
    }

    private void onFeedbackClick(View v) {
        showFeedback();
    }

    private void onResultClick(int segmentIndex, View v) {
        viewModel.setActiveSegment(segmentIndex);
        navigateTo(Page.DETAIL_RESULT, true);
    }

    private void onNodeClick(DiagnosticNodeInfo node, boolean isSelectClient, View v) {
        updateSelectedNode(node, isSelectClient);
    }

    /**
     * The loading overlay stays visible until onTestFinished hides it.
     */
    private void onHistoryItemClick(View historyRoot, String groupId, View v) {
        historyRoot.findViewById(R.id.layout_detail_loading).setVisibility(View.VISIBLE);
        viewModel.loadHistoryAsync(groupId);
    }

    private void onHistoryItemMenuClick(String groupId, String location, View v) {
        showItemPopupMenu(v, groupId, location);
    }

    private boolean onHistoryMenuItemSelected(String groupId, String location,
                                              MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.action_rename) {
            showRenameDialog(groupId, location);
            return true;
        }

        if (menuItem.getItemId() == R.id.action_delete) {
            showDeleteConfirm(groupId);
            return true;
        }
        return false;
    }

    private void onDeleteConfirmed(String groupId, DialogInterface dialog, int which) {
        viewModel.deleteGroupRecord(groupId);
        resetHistoryView();
    }

    /**
     * Saves the edited text as the group's note, then reloads the list so the new name shows.
     */
    private void onRenameConfirmed(EditText input, String groupId, DialogInterface dialog,
                                   int which) {
        viewModel.updateGroupNote(groupId, input.getText().toString());
        resetHistoryView();
    }

    private void showFeedback() {
        View root = getView();
        if (root == null || activity == null) {
            return;
        }

        // -1 equals View.NO_ID. It covers a parent that has no id as well as a root that has no
        // View parent. In both cases the feedback screen goes into R.id.fragment_settings.
        int containerId = -1;
        if (root.getParent() instanceof View) {
            containerId = ((View) root.getParent()).getId();
        }
        if (containerId == -1) {
            containerId = R.id.fragment_settings;
        }

        FeedbackEULADialog dialog = FeedbackEULADialog.newInstance();
        AppUtil.showDialogOnce(requireActivity(), dialog);
        final int finalContainerId = containerId;
        dialog.setCallback(() -> showFeedbackFragment(finalContainerId));
    }

    private void showFeedbackFragment(int containerId) {
        FeedbackFragment fragment = FeedbackFragment.newInstance();
        activity.getSupportFragmentManager().beginTransaction()
                .replace(containerId, fragment, "FeedbackFragment")
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }

    /**
     * Runs the quick test over the client nodes. It refuses to start while a test is running, and
     * refuses when any node lacks support.
     */
    private void startTest() {
        if (viewModel.isTesting()) {
            return;
        }
        if (!viewModel.allNodesCdSupported()) {
            new AlertDialog.Builder(activity)
                    .setTitle(R.string.network_tools_title)
                    .setMessage(R.string.iperf_test_not_support_msg)
                    .setPositiveButton(R.string.alert_ok, null)
                    .show();
            return;
        }
        // Records ENTRY as the page to return to on error or restart.
        viewModel.setTotalCount(Page.ENTRY.ordinal());
        viewModel.startQuickTest(viewModel.getClientNodes());
        navigateTo(Page.CURRENT_PATH, true);
    }

    private void onRunTestClick() {
        if (viewModel.isTesting()) {
            return;
        }

        DiagnosticNodeInfo src = viewModel.getSourceNode();
        DiagnosticNodeInfo dst = viewModel.getDestNode();
        if (src == null || dst == null) {
            Toast.makeText(requireContext(), R.string.Diagnostic_toast_failed, Toast.LENGTH_SHORT).show();
            return;
        }

        // Records ADVANCED_TEST as the page to return to on error or restart.
        viewModel.setTotalCount(Page.ADVANCED_TEST.ordinal());
        viewModel.startCustomTest(src, dst, viewModel.getProtocol(), viewModel.getTestDuration());
        navigateTo(Page.CURRENT_PATH, true);
    }

    /**
     * When either endpoint is unset, both are filled with the first two eligible nodes, in list
     * order. Non-router nodes are always eligible. Routers count only when they support the test
     * and are online. With fewer than two eligible nodes the selection is left untouched.
     */
    private void refreshAdvancedTestPage() {
        if (viewModel.getSourceNode() == null || viewModel.getDestNode() == null) {
            List<DiagnosticNodeInfo> clients = viewModel.getClientNodes();
            List<DiagnosticNodeInfo> availableClients = new ArrayList<>();
            if (clients != null) {
                for (DiagnosticNodeInfo node : clients) {
                    if (node.getNodeType() != DiagnosticNodeInfo.NodeType.ROUTER || (node.isCdIperfSupport() && node.isOnline())) {
                        availableClients.add(node);
                    }
                    if (availableClients.size() >= 2) {
                        break;
                    }
                }
            }
            if (availableClients.size() >= 2) {
                viewModel.setSourceNode(availableClients.get(0));
                viewModel.setDestNode(availableClients.get(1));
            }
        }

        srcNameView.setText(getNodeLabel(viewModel.getSourceNode()));
        dstNameView.setText(getNodeLabel(viewModel.getDestNode()));
        updateConfigButtons();
    }

    private void updateConfigButtons() {
        int[] durations = {10, 20, 30};
        for (int i = 0; i < durationButtons.size(); i++) {
            TextView button = durationButtons.get(i);
            // Duration buttons share the toggle styling with the protocol buttons. Exactly one
            // duration matches when the stored value is 10, 20 or 30, and none matches otherwise.
            boolean selected = viewModel.getTestDuration() == durations[i];
            styleProtocolButton(button, selected);
        }
        styleProtocolButton(protocolButtons.get(0), viewModel.getProtocol() == IperfTestResult.Protocol.UDP);
        styleProtocolButton(protocolButtons.get(1), viewModel.getProtocol() == IperfTestResult.Protocol.TCP);
    }

    private void styleProtocolButton(TextView button, boolean selected) {
        button.setBackgroundResource(selected ? R.drawable.iperf_test_toggle_selected : R.drawable.iperf_test_toggle_unselected);
        button.setTextColor(selected ? getResources().getColor(R.color.white, null) : resolveThemeColor(R.attr.settingValueColorDisable));
    }

    /**
     * Drives the live path page. The lists are filled only by buildSegmentList(true), so the
     * update returns early on any other build.
     */
    private void updateSegmentAnimations(List<IperfTestViewModel.SegmentState> segmentStates) {
        if (segmentStates == null || segmentAnimations.isEmpty()) {
            return;
        }

        // One circle exists per path node, so this is the node count: one more than the number of
        // line animations.
        int segmentCount = circleAnimations.size();
        boolean[] activeCircles = new boolean[segmentCount];
        boolean allIdle = true;
        // Bounded by both sizes, so a states list of a different length than the built views never
        // indexes past either.
        int size = Math.min(segmentStates.size(), segmentAnimations.size());
        for (int i = 0; i < size; i++) {
            IperfTestViewModel.SegmentState state = segmentStates.get(i);
            LottieAnimationView lineAnim = segmentAnimations.get(i);
            ImageView forwardArrow = arrowImages.get(i);
            // Status 0 = not started, 1 = testing
            boolean downloadTesting = state.downloadStatus == 1;
            boolean uploadTesting = state.uploadStatus == 1;
            // Status 2 and 3 both show a speed in updateSpeedRow. Only 2 in both directions shows
            // the finished arrow.
            boolean downloadDone = state.downloadStatus == 2;
            boolean uploadDone = state.uploadStatus == 2;
            boolean allDone = downloadDone && uploadDone;
            if (state.downloadStatus != 0 || state.uploadStatus != 0) {
                allIdle = false;
            }

            if (downloadTesting || uploadTesting) {
                // A negative Y scale mirrors the line animation. An upload running alone is drawn
                // in the opposite direction to a download.
                lineAnim.setScaleY(uploadTesting && !downloadTesting ? -1f : 1f);
                lineAnim.setVisibility(View.VISIBLE);
                if (!lineAnim.isAnimating()) {
                    lineAnim.playAnimation();
                }
                forwardArrow.setVisibility(View.INVISIBLE);
            } else if (state.isComplete()) {
                lineAnim.cancelAnimation();
                lineAnim.setVisibility(View.INVISIBLE);
                forwardArrow.setVisibility(allDone ? View.VISIBLE : View.INVISIBLE);
            } else {
                lineAnim.cancelAnimation();
                lineAnim.setVisibility(View.INVISIBLE);
                forwardArrow.setVisibility(View.INVISIBLE);
            }

            updateSpeedRow(i, true, state.downloadStatus, state.downloadSpeed);
            updateSpeedRow(i, false, state.uploadStatus, state.uploadSpeed);

            // Segment i joins node i and node i+1, so both end circles pulse while it is measured.
            if (downloadTesting || uploadTesting) {
                activeCircles[i] = true;
                if (i + 1 < segmentCount) {
                    activeCircles[i + 1] = true;
                }
            }
        }

        // Before any segment reports progress, the first line and its two end circles are
        // animated, so a started test shows activity at once.
        if (allIdle && viewModel.isTesting() && size > 0) {
            LottieAnimationView firstLine = segmentAnimations.get(0);
            firstLine.setScaleY(1f);
            firstLine.setVisibility(View.VISIBLE);
            if (!firstLine.isAnimating()) {
                firstLine.playAnimation();
            }
            activeCircles[0] = true;
            if (segmentCount > 1) {
                activeCircles[1] = true;
            }
        }

        updateCircleVisibility(activeCircles);
        // size, not the full list length, keeps the scan within the built rows.
        scrollToCurrentSegment(segmentStates, size);
    }

    /**
     * Status 1 shows "---" in the active colour. Status 2 and 3 show the speed with one decimal,
     * for example 87.46 as "87.5". Any other status shows "---" in the primary text colour.
     */
    private void updateSpeedRow(int index, boolean isDownload, int status, double speed) {
        TextView title = (isDownload ? downloadLabels : uploadLabels).get(index);
        TextView value = (isDownload ? downloadValues : uploadValues).get(index);
        TextView unit = (isDownload ? downloadUnitLabels : uploadUnitLabels).get(index);
        int color;
        switch (status) {
            case 1:
                value.setText("---");
                color = resolveThemeColor(isDownload ? R.attr.downloadColorActive : R.attr.uploadColorActive);
                break;
            case 2:
                value.setText(String.format(Locale.US, "%.1f", speed));
                color = resolveThemeColor(isDownload ? R.attr.downloadColorActive : R.attr.uploadColorActive);
                break;
            case 3:
                value.setText(String.format(Locale.US, "%.1f", speed));
                color = resolveThemeColor(isDownload ? R.attr.downloadColorActive : R.attr.uploadColorActive);
                break;
            default:
                value.setText("---");
                color = resolveThemeColor(R.attr.textColorPrimary);
                break;
        }
        title.setTextColor(color);
        value.setTextColor(color);
        unit.setTextColor(color);
    }

    /**
     * Animations are replayed only when the active set changed, or when a circle has stopped.
     * Repeated identical updates therefore do not restart running circles from frame zero.
     */
    private void updateCircleVisibility(boolean[] activeCircles) {
        boolean unchanged = Arrays.equals(activeCircles, circleStates);
        // Copied so later edits to the caller's array cannot change the stored state.
        circleStates = activeCircles.clone();
        for (int i = 0; i < circleAnimations.size(); i++) {
            LottieAnimationView circle = circleAnimations.get(i);
            if (i < activeCircles.length && activeCircles[i]) {
                circle.setVisibility(View.VISIBLE);
                if (!unchanged || !circle.isAnimating()) {
                    circle.playAnimation();
                }
            } else {
                circle.cancelAnimation();
                circle.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Shows the segment chosen on the result page. It returns silently when the index has no
     * second node, so index i needs at least i + 2 path nodes.
     */
    private void showResultDetails() {
        View detailRoot = requireView().findViewById(R.id.view_result_detail);
        int segmentIndex = viewModel.getActiveSegment();
        List<DiagnosticNodeInfo> path = viewModel.getPathNodes();
        if (segmentIndex < 0 || path == null || segmentIndex + 1 >= path.size()) {
            return;
        }

        DiagnosticNodeInfo from = path.get(segmentIndex);
        DiagnosticNodeInfo to = path.get(segmentIndex + 1);
        bindNodeIcon((ImageView) detailRoot.findViewById(R.id.image_from_node_icon), from, R.dimen.iperf_test_node_icon_size_no_arcloop, R.dimen.iperf_test_node_icon_size_arcloop);
        bindNodeIcon((ImageView) detailRoot.findViewById(R.id.image_to_node_icon), to, R.dimen.iperf_test_node_icon_size_no_arcloop, R.dimen.iperf_test_node_icon_size_arcloop);
        ((TextView) detailRoot.findViewById(R.id.text_from_node)).setText(getNodeDisplayName(from));
        ((TextView) detailRoot.findViewById(R.id.text_to_node)).setText(getNodeDisplayName(to));

        JSONObject downloadResult = parseResultJson(viewModel.getForwardResults(), segmentIndex);
        JSONObject uploadResult = parseResultJson(viewModel.getUploadResults(), segmentIndex);
        // The config is taken from the download record first and falls back to upload when
        // download is missing.
        JSONObject activeResult = downloadResult != null ? downloadResult : uploadResult;
        LinearLayout detailContainer = detailRoot.findViewById(R.id.layout_detail_result);
        detailContainer.removeAllViews();
        addInfoRow(detailContainer, getString(R.string.iperf_test_download_speed), formatSpeedMbps(downloadResult));
        addInfoRow(detailContainer, getString(R.string.iperf_test_upload_speed), formatSpeedMbps(uploadResult));

        JSONObject config = activeResult != null ? activeResult.optJSONObject("config") : null;
        // Protocol 1 = TCP, 2 = UDP
        int protocol = config != null ? config.optInt("protocol", 1) : 1;
        addInfoRow(detailContainer, getString(R.string.iperf_test_protocol), protocol == 2 ? "UDP" : "TCP");

        String durationValue = config != null ? String.valueOf(config.optInt("duration", 0)) : "0";
        addInfoRow(detailContainer, getString(R.string.iperf_test_time), getString(R.string.iperf_test_duration_seconds).replace("%@", durationValue));

        // Prefers whichever record has download direction (0) in its config, then any record that
        // exists.
        JSONObject activeResultData = chooseActiveResult(downloadResult, uploadResult);
        JSONObject result = activeResultData != null ? activeResultData.optJSONObject("result") : null;
        if (protocol == 2) {
            addInfoRow(detailContainer, getString(R.string.iperf_test_jitter), result != null ? String.format(Locale.US, "%.2f ms", result.optDouble("jitterMs", 0)) : "---");
            // The stored value is treated as a fraction: 0.0125 is shown as "1.25%".
            addInfoRow(detailContainer, getString(R.string.iperf_test_loss_rate), result != null ? String.format(Locale.US, "%.2f%%", result.optDouble("lossPercent", 0) * 100) : "---");
        } else {
            addInfoRow(detailContainer, getString(R.string.iperf_test_tcp_retry), result != null ? String.valueOf(result.optInt("retryCount", 0)) : "---");
        }
    }

    /**
     * Rebuilds the whole list on each delivery and hides the loading overlay that resetHistoryView
     * showed.
     */
    private void showHistoryList(List<JSONObject> summaries) {
        View historyRoot = requireView().findViewById(R.id.view_history);
        LinearLayout listContainer = historyRoot.findViewById(R.id.layout_list_container);
        TextView emptyView = historyRoot.findViewById(R.id.text_empty);
        listContainer.removeAllViews();
        historyRoot.findViewById(R.id.layout_detail_loading).setVisibility(View.GONE);
        emptyView.setVisibility(summaries.isEmpty() ? View.VISIBLE : View.GONE);

        LayoutInflater inflater = LayoutInflater.from(requireContext());
        for (JSONObject summary : summaries) {
            View item = inflater.inflate(R.layout.community_edge_iperf_test_home_list_item, listContainer, false);
            // The stored timestamp is in seconds and Date needs milliseconds, so 1700000000
            // becomes 1700000000000. A missing value gives 0.
            long timestamp = summary.optLong("timestamp") * 1000;
            String rawLocation = summary.optString("note", "");
            // An empty note skips localization, and the row then shows the date only.
            String displayLocation = rawLocation.isEmpty() ? "" : LocationUtils.getRoomDisplayName(requireContext(), rawLocation);
            String date = dateFormat.format(new Date(timestamp));
            ((TextView) item.findViewById(R.id.text_location)).setText(displayLocation.isEmpty() ? date : date + " ｜ " + displayLocation);
            ((TextView) item.findViewById(R.id.text_quality)).setText(summary.optString("quality", "Good"));
            ((TextView) item.findViewById(R.id.text_network_path)).setText(summary.optString("srcNodeName", "") + " ↔ " + summary.optString("dstNodeName", ""));
            ((TextView) item.findViewById(R.id.text_download)).setText(buildSpeedSpan(summary.optDouble("avgDownloadSpeed", 0), resolveThemeColor(R.attr.downloadColorEnable)));
            ((TextView) item.findViewById(R.id.text_upload)).setText(buildSpeedSpan(summary.optDouble("avgUploadSpeed", 0), resolveThemeColor(R.attr.uploadColorEnable)));

            final String groupId = summary.optString("groupId");
            item.setOnClickListener(v -> onHistoryItemClick(historyRoot, groupId, v));
            // The raw note, not the localized one, is handed to the menu for rename.
            item.findViewById(R.id.btn_item_menu).setOnClickListener(v -> onHistoryItemMenuClick(groupId, rawLocation, v));
            listContainer.addView(item);
        }
    }

    private void showItemPopupMenu(View anchor, String groupId, String location) {
        PopupMenu popup = new PopupMenu(requireContext(), anchor);
        popup.getMenuInflater().inflate(R.menu.menu_history_item, popup.getMenu());
        popup.setOnMenuItemClickListener(menuItem -> onHistoryMenuItemSelected(groupId, location, menuItem));
        popup.show();
    }

    private void showRenameDialog(String groupId, String currentLocation) {
        View dialogView = LayoutInflater.from(requireContext()).inflate(R.layout.dialog_rename_group, null);
        EditText input = dialogView.findViewById(R.id.edit_location);
        input.setText(LocationUtils.getRoomDisplayName(requireContext(), currentLocation));
        // Puts the cursor after the current name, so typing appends to it.
        input.setSelection(input.getText().length());

        new MaterialAlertDialogBuilder(requireContext(), R.style.dialogMain)
                .setTitle(R.string.common_rename)
                .setView(dialogView)
                .setPositiveButton(R.string.common_save, (d, w) -> onRenameConfirmed(input, groupId, d, w))
                .setNegativeButton(R.string.common_cancel, null)
                .show();
    }

    private void showDeleteConfirm(String groupId) {
        new MaterialAlertDialogBuilder(requireContext(), R.style.dialogMain)
                .setTitle(R.string.network_tools_title)
                .setMessage(R.string.iperf_test_delete_confirm)
                .setPositiveButton(R.string.common_delete, (d, w) -> onDeleteConfirmed(groupId, d, w))
                .setNegativeButton(R.string.common_cancel, null)
                .show();
    }

    private void showHelpSheet() {
        BottomSheetDialog sheet = new BottomSheetDialog(requireContext());
        LinearLayout main = new LinearLayout(requireContext());
        main.setOrientation(LinearLayout.VERTICAL);
        int padding = getResources().getDimensionPixelSize(R.dimen.padding_layout);
        main.setPadding(padding * 2, padding * 2, padding * 2, padding * 2);

        TextView title = new TextView(requireContext());
        title.setText(R.string.iperf_test_help_title);
        // Unit 0 is TypedValue.COMPLEX_UNIT_PX. getDimension already returns pixels, so the size
        // is not scaled again.
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.help_title_text_size));
        title.setTypeface(title.getTypeface(), Typeface.BOLD);
        title.setTextColor(resolveThemeColor(R.attr.textColorTheme));
        main.addView(title);

        TextView quick = new TextView(requireContext());
        // The "%@" token in the help text is replaced by the highlighted button name.
        quick.setText(formatHighlightedString(R.string.iperf_test_help_quick, getString(R.string.iperf_test_start_diagnostic)));
        quick.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.help_text_size));
        quick.setTextColor(resolveThemeColor(R.attr.textColorTheme));
        quick.setPadding(0, padding, 0, 0);
        main.addView(quick);

        TextView advanced = new TextView(requireContext());
        advanced.setText(formatHighlightedString(R.string.iperf_test_help_advanced, getString(R.string.iperf_test_toolbar_advanced_test)));
        advanced.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.help_text_size));
        advanced.setTextColor(resolveThemeColor(R.attr.textColorTheme));
        advanced.setPadding(0, padding, 0, 0);
        main.addView(advanced);

        sheet.setContentView(main);
        sheet.show();
    }

    private void navigateTo(Page targetPage, boolean forward) {
        // The page is switched before its content is filled, so the saved page is already current
        // when observers check it.
        setPage(targetPage, forward, true);
        showPageContent(targetPage);
    }

    private void showPageContent(Page targetPage) {
        switch (targetPage) {
            case ADVANCED_TEST:
                refreshAdvancedTestPage();
                break;
            case SELECT_SERVER:
                populateNodeList(false);
                break;
            case SELECT_CLIENT:
                populateNodeList(true);
                break;
            case CURRENT_PATH:
                buildSegmentList(true);
                updateSegmentAnimations(viewModel.getSegmentStatesLive().getValue());
                break;
            case RESULT:
                buildSegmentList(false);
                break;
            case DETAIL_RESULT:
                showResultDetails();
                break;
            case HISTORY:
                resetHistoryView();
                break;
            default:
                break;
        }
    }

    /**
     * Both selection pages use the same list. The client page marks the destination node and the
     * server page the source node.
     */
    private void populateNodeList(boolean isSelectClient) {
        View root = requireView().findViewById(isSelectClient ? R.id.view_select_client : R.id.view_select_server);
        LinearLayout listContainer = root.findViewById(R.id.layout_list);
        listContainer.removeAllViews();

        List<DiagnosticNodeInfo> testItemArray = viewModel.getSelectableNodes();
        DiagnosticNodeInfo currentNode = isSelectClient ? viewModel.getDestNode() : viewModel.getSourceNode();
        LayoutInflater inflater = LayoutInflater.from(requireContext());
        for (int i = 0; i < testItemArray.size(); i++) {
            DiagnosticNodeInfo node = testItemArray.get(i);
            View item = inflater.inflate(R.layout.fragment_iperf_test_edge_route_item, listContainer, false);
            TextView nameTextView = item.findViewById(R.id.text_node_name);
            nameTextView.setText(getNodeLabel(node));

            // Matches by exact MAC string. A node without a MAC is never marked.
            boolean selected = currentNode != null && node.getMac() != null && node.getMac().equals(currentNode.getMac());
            item.findViewById(R.id.image_selected).setVisibility(selected ? View.VISIBLE : View.INVISIBLE);

            item.setOnClickListener(v -> onNodeClick(node, isSelectClient, v));
            listContainer.addView(item);

            // Dividers go only between rows, never after the last one. Each is 1 px high and inset
            // on both sides.
            if (i < testItemArray.size() - 1) {
                View line = new View(requireContext());
                line.setBackgroundColor(resolveThemeColor(R.attr.overviewHeaderColor));
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
                int margin = getResources().getDimensionPixelSize(R.dimen.padding_layout);
                params.setMarginStart(margin);
                params.setMarginEnd(margin);
                listContainer.addView(line, params);
            }
        }
    }

    /**
     * true builds the live path page and registers every animated view and speed view in the
     * lists. false builds the static result page, with filled speeds and clickable rows, and
     * registers nothing.
     */
    private void buildSegmentList(boolean clearState) {
        View pathRoot = requireView().findViewById(clearState ? R.id.view_current_path : R.id.view_result_path);
        LinearLayout cardContainer = pathRoot.findViewById(R.id.layout_card_container);
        cardContainer.removeAllViews();

        if (clearState) {
            circleAnimations.clear();
            segmentAnimations.clear();
            arrowImages.clear();
            downloadValues.clear();
            downloadLabels.clear();
            downloadUnitLabels.clear();
            uploadValues.clear();
            uploadLabels.clear();
            uploadUnitLabels.clear();
            segmentRows.clear();
            // The live path root must be a ScrollView. It is the view scrolled to the active
            // segment.
            scrollView = (ScrollView) pathRoot;
            highlightedSegment = -1;
            circleStates = null;
        }

        List<DiagnosticNodeInfo> path = viewModel.getPathNodes();
        // Returns with the container already emptied, so a path with fewer than two nodes leaves
        // no stale cards.
        if (path == null || path.size() < 2) {
            return;
        }

        LayoutInflater inflater = LayoutInflater.from(requireContext());
        // Children go node, then segment, result row and node for each segment. Three nodes give 1
        // + 2 × 3 = 7 children.
        addNodeView(inflater, cardContainer, path.get(0), clearState);
        for (int i = 0; i < path.size() - 1; i++) {
            View segment = inflater.inflate(R.layout.fragment_iperf_test_edge_route_segment, cardContainer, false);
            LottieAnimationView lineAnim = segment.findViewById(R.id.lottie_line);
            lineAnim.setAnimation("aimesh_diag/" + getThemeSuffix() + "_line_transfer.json");
            // The line repeats until updateSegmentAnimations or stopAnimations cancels it.
            lineAnim.setRepeatCount(-1);
            ImageView arrowImage = segment.findViewById(R.id.image_forward_arrow);
            cardContainer.addView(segment);

            View resultRow = inflater.inflate(R.layout.fragment_iperf_test_segment_result_item, cardContainer, false);
            TextView downloadValue = resultRow.findViewById(R.id.text_download_value);
            TextView uploadValue = resultRow.findViewById(R.id.text_upload_value);
            cardContainer.addView(resultRow);

            if (clearState) {
                segmentAnimations.add(lineAnim);
                arrowImages.add(arrowImage);
                downloadValues.add(downloadValue);
                uploadValues.add(uploadValue);
                downloadLabels.add(resultRow.findViewById(R.id.text_download_label));
                downloadUnitLabels.add(resultRow.findViewById(R.id.text_download_unit));
                uploadLabels.add(resultRow.findViewById(R.id.text_upload_label));
                uploadUnitLabels.add(resultRow.findViewById(R.id.text_upload_unit));
                segmentRows.add(resultRow);
            } else {
                arrowImage.setVisibility(View.VISIBLE);
                resultRow.setBackgroundResource(R.drawable.iperf_test_segment_btn_bg);
                resultRow.findViewById(R.id.image_chevron).setVisibility(View.VISIBLE);
                bindSpeedViews(downloadValue, uploadValue, i);
                final int segmentIndex = i;
                resultRow.setOnClickListener(v -> onResultClick(segmentIndex, v));
            }

            View toNode = addNodeView(inflater, cardContainer, path.get(i + 1), clearState);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) toNode.getLayoutParams();
            // The negative top margin pulls each following node up over the end of its segment.
            params.topMargin = -getResources().getDimensionPixelSize(R.dimen.iperf_test_node_circle_overlap);
        }
    }

    private View addNodeView(LayoutInflater inflater, LinearLayout container, DiagnosticNodeInfo node, boolean isActiveStep) {
        View nodeView = inflater.inflate(R.layout.fragment_iperf_test_edge_route_node, container, false);
        ImageView iconView = nodeView.findViewById(R.id.image_icon);
        bindNodeIcon(iconView, node, R.dimen.iperf_test_node_icon_size_large, R.dimen.iperf_test_node_circle_overlap);
        ((TextView) nodeView.findViewById(R.id.text_name)).setText(getNodeTitle(node));

        LottieAnimationView circle = nodeView.findViewById(R.id.lottie_circle);
        if (isActiveStep) {
            circle.setAnimation("aimesh_diag/" + getThemeSuffix() + "_circle_loading.json");
            circle.setRepeatCount(-1);
            circleAnimations.add(circle);
        }

        container.addView(nodeView);
        return nodeView;
    }

    /**
     * Phone nodes are sized by whether their client is managed. Managed clients get the large size
     * and centre crop, with the tint removed so the loaded image keeps its colours. Other clients
     * get the small size. With no matching client the fail icon is shown. Other nodes always use
     * the small size and their location icon.
     */
    private void bindNodeIcon(ImageView iconView, DiagnosticNodeInfo node, int largeIconSizeResId, int smallIconSizeResId) {
        if (node != null
                && node.getNodeType() == DiagnosticNodeInfo.NodeType.PHONE) {
            ASClient client = findClientByMac(node.getMac());
            boolean isManaged = client != null && client.isManaged;
            int iconSize = getResources().getDimensionPixelSize(isManaged ? largeIconSizeResId : smallIconSizeResId);
            ViewGroup.LayoutParams imageLayoutParams = iconView.getLayoutParams();
            imageLayoutParams.width = iconSize;
            imageLayoutParams.height = iconSize;
            iconView.setLayoutParams(imageLayoutParams);
            iconView.setScaleType(isManaged ? ImageView.ScaleType.CENTER_CROP : ImageView.ScaleType.FIT_CENTER);
            if (isManaged) {
                iconView.setImageTintList(null);
                ImageUtils.loadClientIcon(requireContext(), iconView, client);
            } else if (client != null) {
                ImageUtils.loadClientIcon(requireContext(), iconView, client);
            } else {
                iconView.setImageResource(R.drawable.ic_client_fail);
            }
            return;
        }
        int iconSize = getResources().getDimensionPixelSize(smallIconSizeResId);
        ViewGroup.LayoutParams imageLayoutParams = iconView.getLayoutParams();
        imageLayoutParams.width = iconSize;
        imageLayoutParams.height = iconSize;
        iconView.setLayoutParams(imageLayoutParams);
        iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        iconView.setImageResource(getNodeIconResId(node));
    }

    /**
     * Compares the MAC with each client's uuid, ignoring case. A null or empty MAC never matches.
     */
    private ASClient findClientByMac(String mac) {
        if (mac == null || mac.isEmpty()) {
            return null;
        }
        AiHomeEngine engine = AiHomeEngine.getInstance();
        if (engine == null || engine.selectedDevice == null || engine.selectedDevice.clientList == null) {
            return null;
        }
        // Each list entry is cast to ASClient. Any other element type throws here.
        for (Object item : engine.selectedDevice.clientList) {
            ASClient client = (ASClient) item;
            if (mac.equalsIgnoreCase(client.uuid)) {
                return client;
            }
        }
        return null;
    }

    private void bindSpeedViews(TextView downloadValue, TextView uploadValue, int segmentIndex) {
        int color = resolveThemeColor(R.attr.item_title_text_color);
        bindSpeedText(downloadValue, parseResultJson(viewModel.getForwardResults(), segmentIndex), color);
        bindSpeedText(uploadValue, parseResultJson(viewModel.getUploadResults(), segmentIndex), color);
    }

    private void bindSpeedText(TextView textView, JSONObject resultJson, int color) {
        Double speed = getAverageSpeed(resultJson);
        textView.setText(speed != null ? String.format(Locale.US, "%.1f", speed) : "---");
        textView.setTextColor(color);
    }

    /**
     * Example: 123.456 gives "123.5 Mbps". The value span covers [0, 5), the space sits at 5 and
     * the unit span covers [6, 10).
     */
    private CharSequence buildSpeedSpan(double speed, int valueColor) {
        String valueText = String.format(Locale.US, "%.1f", speed);
        String unitText = "Mbps";
        SpannableStringBuilder text = new SpannableStringBuilder(valueText).append(' ').append(unitText);
        int valueEnd = valueText.length();
        int unitStart = valueEnd + 1;
        int valueSize = getResources().getDimensionPixelSize(R.dimen.iperf_test_speed_text_size);
        int unitSize = getResources().getDimensionPixelSize(R.dimen.item_small_text_size);
        int textColor = resolveThemeColor(R.attr.overviewTextColor);
        text.setSpan(new AbsoluteSizeSpan(valueSize), 0, valueEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setSpan(new ForegroundColorSpan(valueColor), 0, valueEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setSpan(new AbsoluteSizeSpan(unitSize), unitStart, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setSpan(new StyleSpan(Typeface.BOLD), unitStart, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setSpan(new ForegroundColorSpan(textColor), unitStart, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return text;
    }

    /**
     * Scrolls to the first segment that is not complete. It acts only when that segment changes,
     * so repeated updates do not keep scrolling.
     */
    private void scrollToCurrentSegment(List<IperfTestViewModel.SegmentState> segmentStates, int segmentCount) {
        if (scrollView == null || segmentRows.isEmpty()) {
            return;
        }

        int activeIndex = -1;
        for (int i = 0; i < segmentCount; i++) {
            if (!segmentStates.get(i).isComplete()) {
                activeIndex = i;
                break;
            }
        }

        if (activeIndex < 0 || activeIndex == highlightedSegment || activeIndex >= segmentRows.size()) {
            return;
        }

        highlightedSegment = activeIndex;
        View target = segmentRows.get(activeIndex);
        // Posted so the row has been laid out and getTop() is valid.
        scrollView.post(() -> scrollSegmentIntoView(target));
    }

    private void scrollSegmentIntoView(View target) {
        // Leaves the row a third of the viewport down. With top 900 and height 1200 the target is
        // 900 − 400 = 500. It never goes below 0.
        int targetTop = Math.max(0, target.getTop() - scrollView.getHeight() / 3);
        scrollView.smoothScrollTo(0, targetTop);
    }

    /**
     * Empties the list and shows the loading overlay until the summaries arrive through
     * onHistoryChanged.
     */
    private void resetHistoryView() {
        View historyRoot = requireView().findViewById(R.id.view_history);
        LinearLayout listContainer = historyRoot.findViewById(R.id.layout_list_container);
        TextView emptyView = historyRoot.findViewById(R.id.text_empty);
        listContainer.removeAllViews();
        emptyView.setVisibility(View.GONE);
        historyRoot.findViewById(R.id.layout_detail_loading).setVisibility(View.VISIBLE);
        viewModel.loadSummaries();
    }

    private void addInfoRow(LinearLayout container, String label, String value) {
        View row = LayoutInflater.from(requireContext()).inflate(R.layout.fragment_iperf_test_result_item, container, false);
        ((TextView) row.findViewById(R.id.text_attr_name)).setText(label);
        ((TextView) row.findViewById(R.id.text_attr_value)).setText(value);
        container.addView(row);
    }

    /**
     * Choosing the node already used on the other end swaps the two. With source A and destination
     * B, picking A as the client gives source B and destination A.
     */
    private void updateSelectedNode(DiagnosticNodeInfo selectedNode, boolean isClientSelection) {
        if (isClientSelection) {
            DiagnosticNodeInfo currentSource = viewModel.getSourceNode();
            if (currentSource != null && selectedNode.getMac() != null
                    && selectedNode.getMac().equals(currentSource.getMac())) {
                viewModel.setSourceNode(viewModel.getDestNode());
            }
            viewModel.setDestNode(selectedNode);
        } else {
            DiagnosticNodeInfo currentDest = viewModel.getDestNode();
            if (currentDest != null && selectedNode.getMac() != null
                    && selectedNode.getMac().equals(currentDest.getMac())) {
                viewModel.setDestNode(viewModel.getSourceNode());
            }
            viewModel.setSourceNode(selectedNode);
        }
        navigateTo(Page.ADVANCED_TEST, false);
    }

    /**
     * Relies on the stored count always being a valid Page ordinal. setPage is the only writer
     * shown.
     */
    private Page currentPage() {
        return Page.values()[viewModel.getPendingCount()];
    }

    /**
     * Returns null for a missing index, an empty entry or malformed JSON. Callers then show "---".
     */
    private JSONObject parseResultJson(List<String> results, int segmentIndex) {
        if (results == null || segmentIndex < 0 || segmentIndex >= results.size()) {
            return null;
        }
        String json = results.get(segmentIndex);
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * null means there is no result object, so "---" is shown. A result without avgSpeed gives 0,
     * which is shown as "0.0".
     */
    private Double getAverageSpeed(JSONObject resultJson) {
        if (resultJson == null) {
            return null;
        }
        JSONObject result = resultJson.optJSONObject("result");
        if (result == null) {
            return null;
        }
        return result.optDouble("avgSpeed", 0);
    }

    private JSONObject chooseActiveResult(JSONObject downloadResult, JSONObject uploadResult) {
        if (isDownloadDirection(downloadResult)) {
            return downloadResult;
        }
        if (isDownloadDirection(uploadResult)) {
            return uploadResult;
        }
        return downloadResult != null ? downloadResult : uploadResult;
    }

    /**
     * A missing direction counts as 0, that is, as download.
     */
    private static boolean isDownloadDirection(JSONObject resultJson) {
        if (resultJson == null) {
            return false;
        }
        JSONObject config = resultJson.optJSONObject("config");
        return config != null && config.optInt("direction", 0) == 0;
    }

    private String formatSpeedMbps(JSONObject resultJson) {
        Double speed = getAverageSpeed(resultJson);
        return speed != null ? String.format(Locale.US, "%.1f Mbps", speed) : "---";
    }

    /**
     * Assumes the attribute resolves to a colour value. An attribute that does not resolve leaves
     * data at 0.
     */
    private int resolveThemeColor(int attrRes) {
        TypedValue typedValue = new TypedValue();
        requireContext().getTheme().resolveAttribute(attrRes, typedValue, true);
        return typedValue.data;
    }

    private int getNodeIconResId(DiagnosticNodeInfo node) {
        String location = node != null && node.getLocation() != null ? node.getLocation() : "";
        // Element 1 of the location's icon pair is used. 0 means no icon and falls back to the
        // default.
        int resId = LocationUtils.getRoomResources(location)[1];
        return resId != 0 ? resId : R.drawable.edge_icon_default;
    }

    private String getNodeTitle(DiagnosticNodeInfo node) {
        if (node == null) {
            return "";
        }
        if (node.getNodeType() == DiagnosticNodeInfo.NodeType.PHONE) {
            return viewModel.resolvePhoneDisplayName(requireContext(), node);
        }
        return node.getModelName() != null ? node.getModelName() : "";
    }

    private String getNodeDisplayName(DiagnosticNodeInfo node) {
        if (node == null) {
            return "";
        }
        if (node.getNodeType() == DiagnosticNodeInfo.NodeType.PHONE) {
            return viewModel.resolvePhoneDisplayName(requireContext(), node);
        }
        String location = node.getLocation();
        if (location != null && !location.isEmpty()) {
            return LocationUtils.getRoomDisplayName(requireContext(), location);
        }
        return node.getModelName() != null ? node.getModelName() : "";
    }

    /**
     * Non-phone nodes read "model (location)", for example "Model (Kitchen)". Without a location
     * only the model is shown.
     */
    private String getNodeLabel(DiagnosticNodeInfo node) {
        if (node == null) {
            return "";
        }
        if (node.getNodeType() == DiagnosticNodeInfo.NodeType.PHONE) {
            return viewModel.resolvePhoneDisplayName(requireContext(), node);
        }
        String model = node.getModelName() != null ? node.getModelName() : "";
        String location = node.getLocation() != null ? node.getLocation() : "";
        if (location.isEmpty()) {
            return model;
        }
        return model + " (" + LocationUtils.getRoomDisplayName(requireContext(), location) + ")";
    }

    /**
     * Only the first "%@" is replaced, and + 2 skips both token characters. Text without the token
     * is returned as is, with no highlight.
     */
    private CharSequence formatHighlightedString(int resId, String highlightText) {
        String raw = getString(resId);
        int placeholderIndex = raw.indexOf("%@");
        if (placeholderIndex < 0) {
            return raw;
        }
        SpannableStringBuilder result = new SpannableStringBuilder();
        result.append(raw.substring(0, placeholderIndex));
        int start = result.length();
        result.append(highlightText);
        int highlightColor = resolveThemeColor(R.attr.help_sheet_text_color);
        result.setSpan(new ForegroundColorSpan(highlightColor), start, result.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        result.append(raw.substring(placeholderIndex + 2));
        return result;
    }

    /**
     * Picks the animation asset prefix from the engine's pendingCount: 2 gives "gt", 3 "white" and
     * 4 "dark". Any other value, or no engine, gives "rt".
     */
    private String getThemeSuffix() {
        int themeCode = engine != null ? engine.pendingCount : 1;
        if (themeCode == 2) {
            return "gt";
        }
        if (themeCode == 3) {
            return "white";
        }
        if (themeCode == 4) {
            return "dark";
        }
        return "rt";
    }

    private void stopAnimations() {
        for (LottieAnimationView animation : segmentAnimations) {
            animation.cancelAnimation();
        }
        for (LottieAnimationView animation : circleAnimations) {
            animation.cancelAnimation();
            animation.setVisibility(View.INVISIBLE);
        }
        // Cleared so the next circle update counts as a change and replays the circles.
        circleStates = null;
    }

    private void handleBackPress() {
        Page currentPage = currentPage();
        switch (currentPage) {
            case ADVANCED_TEST:
                navigateTo(Page.ENTRY, false);
                break;

            case SELECT_SERVER:
            case SELECT_CLIENT:
                navigateTo(Page.ADVANCED_TEST, false);
                break;

            // Leaving the live path stops the run and returns to the page where it started.
            case CURRENT_PATH:
                restartTest();
                break;

            case SUMMARY:
                navigateTo(Page.CURRENT_PATH, false);
                break;

            case RESULT:
                resetAndNavigateHome();
                break;

            case DETAIL_RESULT:
                navigateTo(Page.RESULT, false);
                break;

            case HISTORY:
                navigateTo(Page.ENTRY, false);
                break;

            case ENTRY:
            default:
                popBackOrFinish();
                break;
        }
    }

    /**
     * The view model flow is reset before the animations stop. The page to return to is read
     * afterwards.
     */
    private void restartTest() {
        viewModel.stopAllTasks();
        stopAnimations();
        navigateTo(Page.values()[viewModel.getTotalCount()], false);
    }

    /**
     * The saved-results check is read before the state is cleared. It decides whether the user
     * lands on the history page or on the start page.
     */
    private void resetAndNavigateHome() {
        boolean hasHistory = viewModel.hasSavedResults();
        viewModel.clearTestState();
        navigateTo(hasHistory ? Page.HISTORY : Page.ENTRY, false);
    }

    private void popBackOrFinish() {
        if (activity == null) {
            return;
        }
        if (activity.getSupportFragmentManager().getBackStackEntryCount() > 0) {
            activity.getSupportFragmentManager().popBackStack();
        } else {
            activity.finish();
        }
    }
}
