/*
 * Shows a bottom sheet for choosing the client sort direction and sort type. The saved choice is
 * loaded from shared preferences into two groups of checkable items, with one checked item per
 * group. Clicks only update the local fields and the check marks. Apply saves both values, passes
 * them to the shared comparator and requests a new client list. The sheet stays open until the
 * engine callback, registered while resumed, sees that request's commit reach state 2; it then
 * shows a failure toast or calls the done callback, and closes by popping the back stack.
 */
package com.teltario.aihome.device;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.FragmentActivity;

import com.teltario.aihome.R;
import com.teltario.aihome.commonui.SelectableItemView;
import com.teltario.aihome.util.SystemBarsUtils;
import com.teltario.engine.ASCommit;
import com.teltario.engine.AiHomeEngine;
import com.teltario.engine.ClientComparator;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class DeviceSortingDialogFragment extends BottomSheetDialogFragment {
    private View rootView;

    /**
     * These starting values are replaced in onCreateView by the saved preferences or the
     * comparator defaults.
     */
    private int sortType = ClientComparator.SORT_BY_VERSION;
    private boolean ascending = true;

    private SelectableItemView ascendingItem;
    private SelectableItemView descendingItem;
    private SelectableItemView firstSortTypeItem;
    private SelectableItemView secondSortTypeItem;
    private SelectableItemView thirdSortTypeItem;
    private SelectableItemView fourthSortTypeItem;

    private Callback doneCallback;
    /**
     * The client list request from the latest apply; while it is null, the engine callback does
     * nothing.
     */
    private ASCommit pendingCommit;

    private void dismissDialog() {
        FragmentActivity activity = getActivity();
        // Popping the back stack closes the sheet only because it was shown in a transaction added
        // to the back stack; with no activity, nothing happens.
        if (activity != null) activity.getSupportFragmentManager().popBackStack();
    }

    private void bindActionButtons() {
        AppCompatButton doneButton = rootView.findViewById(R.id.apply_button);
        doneButton.setOnClickListener(this::applySortSettings);

        AppCompatButton cancelButton = rootView.findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(this::onCancelClicked);
    }

    private void bindSortItemClicks() {
        ascendingItem.setOnClickListener(this::onAscendingClicked);
        descendingItem.setOnClickListener(this::onDescendingClicked);

        firstSortTypeItem.setOnClickListener(this::onFirstSortTypeClicked);
        secondSortTypeItem.setOnClickListener(this::onSecondSortTypeClicked);
        thirdSortTypeItem.setOnClickListener(this::onThirdSortTypeClicked);
        fourthSortTypeItem.setOnClickListener(this::onFourthSortTypeClicked);
    }

    private void applySortSettings(View view) {
        // Writes to the "MainActivity" preferences file in mode 0 under the same keys that
        // onCreateView reads; commit() writes synchronously.
        SharedPreferences pref = getContext().getSharedPreferences("MainActivity", 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("client_sorting_ascending", ascending);
        editor.putInt("client_sorting_type", sortType);
        editor.commit();

        // The shared comparator gets the new order before the client list is requested.
        ClientComparator.getInstance().setSortOrder(ascending, sortType);

        // The sheet is not dismissed here; closing waits until engineCallback sees this commit
        // finish.
        pendingCommit = AiHomeEngine.getInstance().currentDevice.requestClientList();
    }

    private void onCancelClicked(View view) {
        dismissDialog();
    }

    private void onAscendingClicked(View v) {
        ascending = true;
        setAscendingChecked(ascendingItem);
        ascendingItem.setChecked(true);
    }

    private void onDescendingClicked(View v) {
        ascending = false;
        setAscendingChecked(descendingItem);
        descendingItem.setChecked(true);
    }

    private void onFirstSortTypeClicked(View v) {
        sortType = ClientComparator.SORT_BY_NAME;
        setSortTypeChecked(firstSortTypeItem);
    }

    private void onSecondSortTypeClicked(View v) {
        sortType = ClientComparator.SORT_BY_VERSION;
        setSortTypeChecked(secondSortTypeItem);
    }

    private void onThirdSortTypeClicked(View v) {
        sortType = ClientComparator.SORT_BY_MODEL;
        setSortTypeChecked(thirdSortTypeItem);
    }

    private void onFourthSortTypeClicked(View v) {
        sortType = ClientComparator.SORT_BY_UPTIME;
        setSortTypeChecked(fourthSortTypeItem);
    }

    public static DeviceSortingDialogFragment newInstance() {
        DeviceSortingDialogFragment fragment = new DeviceSortingDialogFragment();
        return fragment;
    }

    /**
     * Clears all four sort type items before checking the chosen one, so one type stays checked.
     */
    private void setSortTypeChecked(SelectableItemView sortTypeItem) {
        firstSortTypeItem.setChecked(false);
        secondSortTypeItem.setChecked(false);
        thirdSortTypeItem.setChecked(false);
        fourthSortTypeItem.setChecked(false);

        sortTypeItem.setChecked(true);
    }

    /**
     * Does the same for the two direction items.
     */
    private void setAscendingChecked(SelectableItemView view) {
        ascendingItem.setChecked(false);
        descendingItem.setChecked(false);

        view.setChecked(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        // Expand the bottom sheet when shown.
        dialog.setOnShowListener((DialogInterface.OnShowListener) dialogInterface -> {
            BottomSheetDialog bottomSheetDialog = (BottomSheetDialog) dialogInterface;
            // Looks up the Material bottom sheet container so its behavior can be forced to
            // expanded and its insets set once the dialog is shown.
            FrameLayout bottomSheet = bottomSheetDialog.findViewById(com.google.android.material.R.id.design_bottom_sheet);
            BottomSheetBehavior<?> behavior = BottomSheetBehavior.from(bottomSheet);
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            SystemBarsUtils.setupBottomSheetInsets(bottomSheetDialog);
        });
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.device_sorting_sheet, container, false);

        ascendingItem = rootView.findViewById(R.id.ascending_item);
        descendingItem = rootView.findViewById(R.id.descending_item);

        firstSortTypeItem = rootView.findViewById(R.id.sort_by_name);
        secondSortTypeItem = rootView.findViewById(R.id.sort_by_firmware);
        thirdSortTypeItem = rootView.findViewById(R.id.sort_by_model);
        fourthSortTypeItem = rootView.findViewById(R.id.sort_by_uptime);

        ((TextView) ascendingItem.findViewById(R.id.label_2)).setText(R.string.details_sort_method_ascending);
        ((TextView) descendingItem.findViewById(R.id.label_2)).setText(R.string.details_sort_method_descending);
        ((TextView) firstSortTypeItem.findViewById(R.id.label_2)).setText(R.string.mainMenu_deviceSortMethod_1);
        ((TextView) secondSortTypeItem.findViewById(R.id.label_2)).setText(R.string.mainMenu_deviceSortMethod_2);
        ((TextView) thirdSortTypeItem.findViewById(R.id.label_2)).setText(R.string.mainMenu_deviceSortMethod_3);
        ((TextView) fourthSortTypeItem.findViewById(R.id.label_2)).setText(R.string.mainMenu_deviceSortMethod_4);

        // All items are cleared before the saved values are applied; a stored sort type that
        // matches none of the four constants leaves no type item checked.
        ascendingItem.setChecked(false);
        descendingItem.setChecked(false);
        firstSortTypeItem.setChecked(false);
        secondSortTypeItem.setChecked(false);
        thirdSortTypeItem.setChecked(false);
        fourthSortTypeItem.setChecked(false);
        SharedPreferences pref = getContext().getSharedPreferences("MainActivity", 0);
        // When nothing has been saved yet, the comparator's defaults are used.
        ascending = pref.getBoolean("client_sorting_ascending", ClientComparator.defaultAscending);
        sortType = pref.getInt("client_sorting_type", ClientComparator.defaultSortType);

        if (ascending)
            ascendingItem.setChecked(true);
        else
            descendingItem.setChecked(true);

        if (sortType == ClientComparator.SORT_BY_NAME)
            firstSortTypeItem.setChecked(true);
        else if (sortType == ClientComparator.SORT_BY_VERSION)
            secondSortTypeItem.setChecked(true);
        else if (sortType == ClientComparator.SORT_BY_MODEL)
            thirdSortTypeItem.setChecked(true);
        else if (sortType == ClientComparator.SORT_BY_UPTIME)
            fourthSortTypeItem.setChecked(true);

        bindSortItemClicks();
        bindActionButtons();

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Registered only while resumed; a commit that finishes while paused is handled after
        // resume if its state still reads 2.
        AiHomeEngine.getInstance().removeCallback(engineCallback);
    }

    @Override
    public void onResume() {
        super.onResume();
        AiHomeEngine.getInstance().addCallback(engineCallback);
    }

    /**
     * The list fragment sets this right after show(); onDone runs only when the request's result
     * is 1.
     */
    public void setDoneCallback(Callback c) {
        doneCallback = c;
    }

    public interface Callback {
        void onDone();
    }

    AiHomeEngine.Callback engineCallback = new AiHomeEngine.Callback() {
        @Override
        public boolean updateUI(long t) {
            // Setting the state to 3 marks the commit as handled, so later engine updates skip it.
            // A result other than 1 shows the failure toast, and the sheet is dismissed in both
            // cases.
            if (pendingCommit != null && pendingCommit.state == 2) {
                pendingCommit.state = 3;
                if (pendingCommit.result != 1) {
                    Toast.makeText(getActivity(), R.string.action_fail, Toast.LENGTH_SHORT).show();
                } else {
                    doneCallback.onDone();
                }
                dismissDialog();
            }
            return true;
        }
    };
}
