/*
 * Shows the QoE quick modes of the engine's current device as a vertical list and applies the mode
 * the user taps. The constructor runs init, which reads the current device, builds the items and
 * the adapter, then creates the view model and observes its set-result LiveData on the hosting
 * activity. A tap passes a dual-WAN check and, if needed, a warning dialog. Then selectItem marks
 * the row, sends its mode through the view model and keeps a progress dialog in the shared dialog
 * field. When the result arrives, onProfileResult dismisses that dialog and runs the callback.
 */
package com.teltario.aihome.homepage;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.aihome.DualWanModeCheck;
import com.teltario.aihome.databinding.ListItemAdaptiveQosQuickModeBinding;
import com.teltario.aihome.settings.QoEFragment;
import com.teltario.aihome.util.DialogManager;
import com.teltario.aihome.util.QoEUtil;
import com.teltario.aihome.util.QoSUtils;
import com.teltario.aihome.util.ThemeUtil;
import com.teltario.aihome.viewmodel.QoEViewModel;
import com.teltario.engine.ASDevice;
import com.teltario.engine.AiHomeEngine;
import com.github.mikephil.charting.utils.Utils;

import java.util.List;

/**
 * Lists the QoE quick modes built from the current device. Picking one sends a QoE setting through
 * this view's view model and shows a progress dialog until the result arrives.
 */
public class QoERecyclerView extends RecyclerView {
    
    private Context context;
    private ASDevice device;
    private QoEViewModel viewModel;
    /**
     * Set by selectItem and dismissed by onProfileResult; a second selection before a result
     * replaces the reference.
     */
    private DialogFragment dialog;
    private Runnable callback;

    /**
     * Filled by QoEUtil.buildQoEItems. The adapter casts each element to QoEFragment.QoEItem, and
     * selectItem changes their selected flags in place.
     */
    private List qoeItems;

    public QoERecyclerView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    private void setUpList() {
        getQoEData();
        setLayoutManager(new LinearLayoutManager(context));
        setAdapter(new QoEAdapter());
    }

    /**
     * Called for each value the view model's result LiveData delivers. A false result shows a
     * short toast; in every case the progress dialog is then dismissed if present and the callback
     * set by setCallback runs.
     */
    private void onProfileResult(Boolean result) {
        if (!result) {
            Toast.makeText(context, 2132019819, Toast.LENGTH_SHORT).show();
        }
        if (dialog != null) {
            dialog.dismiss();
        }
        if (callback != null) {
            callback.run();
        }
    }

    private void getQoEData() {
        qoeItems = QoEUtil.buildQoEItems(context, device);
    }

    private void setQoeProfileType(int type) {
        viewModel.setQoeSetting(true, type);
    }

    /**
     * The device must be read first because setUpList and setUpViewModel both hand it on.
     * setUpList runs before the view model exists, but clicks can only reach viewModel after the
     * constructor has returned.
     */
    public void init() {
        device = AiHomeEngine.getInstance().currentDevice;
        setUpList();
        setUpViewModel();
    }
    public void setUpViewModel() {
        // The view model and its result LiveData belong to this view, so a new list hears no result
        // of an earlier one; its observer goes when the view leaves the window.
        viewModel = new QoEViewModel();
        viewModel.referenceASDevice(device);
        // The context must be an AppCompatActivity, or this cast throws; the activity serves as
        // the lifecycle owner.
        viewModel.getQoeSetResult().observe((AppCompatActivity) context, result -> {
            onProfileResult(result);
        });
    }
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        viewModel.getQoeSetResult().removeObservers((AppCompatActivity) context);
    }
    public void setCallback(Runnable callback) {
        this.callback = callback;
    }
    public class QoEAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            ListItemAdaptiveQosQuickModeBinding binding = ListItemAdaptiveQosQuickModeBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
            return new ItemViewHolder(binding);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // The row is bound from the item at this position. The secondary icon's tint and
            // content description follow isSelected, each choosing between two theme attributes or
            // two strings.
            QoEFragment.QoEItem item = (QoEFragment.QoEItem) qoeItems.get(position);
            ((ItemViewHolder) holder).binding.icon.setImageResource(item.getIcon());
            ((ItemViewHolder) holder).binding.title.setText(item.getName());
            ((ItemViewHolder) holder).binding.subtitle.setText(item.getDescription());

            ((ItemViewHolder) holder).binding.secondaryIcon.setColorFilter(((QoEFragment.QoEItem) qoeItems.get(position)).isSelected() ? ThemeUtil.getThemeAttributeValue(getContext(), 2130968834) : ThemeUtil.getThemeAttributeValue(getContext(), 2130969963));

            ((ItemViewHolder) holder).binding.secondaryIcon.setContentDescription(((QoEFragment.QoEItem) qoeItems.get(position)).isSelected() ? context.getString(2132018473) : context.getString(2132018477));

            // The position is captured when the row is bound; selectItem calls
            // notifyDataSetChanged, so after a change every row is rebound with a fresh listener.
            holder.itemView.setOnClickListener(v -> onItemClick(item, position, v));
        }

        @Override
        public int getItemCount() {
            return qoeItems.size();
        }

        private void onItemClick(QoEFragment.QoEItem item, int position, View v) {
            // A refused dual-WAN check ends the tap with nothing changed.
            if (!(new DualWanModeCheck()).checkAllowed(context, context.getString(2132020314))) return;
            // An empty message from QoSUtils.buildQosMessage means no warning is needed and the
            // mode is applied at once; otherwise the user must confirm first.
            String showRebootWarning = QoSUtils.buildQosMessage(context, device, false, 4, item.getName());
            if (!showRebootWarning.isEmpty()) {
                showRebootWarning(showRebootWarning, position);
            } else {
                selectItem(position);
            }
        }

        /**
         * Clears every item, then toggles the chosen one, so the chosen item always ends selected.
         * For example, tapping row 2 while row 0 is selected leaves only row 2 selected.
         */
        private void selectItem(int position) {
            for (QoEFragment.QoEItem strItem : (List<QoEFragment.QoEItem>) qoeItems) {
                strItem.setSelected(false);
            }
            ((QoEFragment.QoEItem) qoeItems.get(position)).setSelected(!((QoEFragment.QoEItem) qoeItems.get(position)).isSelected());
            notifyDataSetChanged();
            // The item's mode goes to the view model as an enabled QoE setting; its answer arrives
            // later through onProfileResult.
            setQoeProfileType(((QoEFragment.QoEItem) qoeItems.get(position)).getMode());
            dialog = DialogManager.showProgressDialog((AppCompatActivity)context, context.getString(2132017906));
        }

        /**
         * Each new holder makes the secondary icon visible and tints the main icon white. It also
         * gives the icon equal width and height, taken from a dimension resource passed through
         * Utils.convertDpToPixel.
         */
        public class ItemViewHolder extends RecyclerView.ViewHolder {
            ListItemAdaptiveQosQuickModeBinding binding;
            public ItemViewHolder(@NonNull ListItemAdaptiveQosQuickModeBinding binding) {
                super(binding.getRoot());
                this.binding = binding;
                this.binding.secondaryIcon.setVisibility(View.VISIBLE);

                this.binding.icon.setColorFilter(getResources().getColor(android.R.color.white));
                ViewGroup.LayoutParams params = this.binding.icon.getLayoutParams();
                int size = (int) Utils.convertDpToPixel(getResources().getDimension(2131165978));
                params.width = size;
                params.height = size;
                this.binding.icon.setLayoutParams(params);
            }
        }

        private void showRebootWarning(String message, int position) {
            if (getContext()==null)
                return;
            AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
            dialog.setMessage(message);
            dialog.setPositiveButton(2132017620, (dialog1, which) ->
                onConfirm(position, dialog1, which)
            );
            // A null listener means cancel only closes the dialog and leaves the selection as it
            // was.
            dialog.setNegativeButton(2132017613, null);
            dialog.show();
        }

        /**
         * The dialog and button arguments are unused; confirming runs the same selection path as a
         * tap that needs no warning.
         */
        private void onConfirm(int position, DialogInterface dialog1, int which) {
            selectItem(position);
        }
    }
}
