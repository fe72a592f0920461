/*
 * Lets the user pick the MLO backhaul band for the current device from a single-choice list, then
 * commits the choice and waits for it to finish. The band codes and labels go into bandNames in
 * insertion order, and bandIds is a copy of those codes. selectedItems maps row positions to
 * checked state and is shared by the fragment and its inner adapter. Each onResume reads the
 * device's current band, checks the matching row and works out whether applying will also reset
 * MLO. Apply shows a confirm dialog, plus a reset warning when needed, before applySelectedBand
 * sends the commit; the engine callback then watches that commit, closes the progress dialog and
 * leaves the screen.
 */
package com.teltario.aihome;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.aihome.databinding.FragmentRouterMloBhBandBinding;
import com.teltario.aihome.databinding.ViewgroupVpnWifiBandItemBinding;
import com.teltario.aihome.dialog.CommonProgressDialog2;
import com.teltario.aihome.sdn.SdnView;
import com.teltario.aihome.util.DialogManager;
import com.teltario.aihome.util.MLOBackhaulBandDefinition;
import com.teltario.engine.ASCommit;
import com.teltario.engine.ASProductDatabase;
import com.teltario.engine.AiHomeEngine;
import com.teltario.engine.SDNUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RouterMLOBackhaulBandFragment extends MainActivityBaseFragment
{
    private ItemListAdapter adapter;
    private CommonProgressDialog2 progressDialog;
    private ASCommit commit;

    /**
     * Band code to label; being a LinkedHashMap, it keeps the order the codes were added, which
     * becomes the row order.
     */
    private Map bandNames;
    /**
     * Band codes in row order, copied from bandNames' keys in initRecyclerView, so a row position
     * indexes straight into it.
     */
    private List bandIds;
    /**
     * The band the device reports, read on every resume; the apply button stays disabled while the
     * checked row holds this same code.
     */
    private int currentBandId;
    /**
     * Keyed by row position, not band code. updateSelection and the click handler each leave at
     * most one row true, because band codes are unique map keys.
     */
    private SparseBooleanArray selectedItems;

    private FragmentRouterMloBhBandBinding binding;

    /**
     * Set in onResume; when true, Apply shows an extra warning and applySelectedBand also sends an
     * MLO disable request.
     */
    private boolean willResetMlo = false;

    /**
     * Turns the checked row into a band code. indexOfValue(true) finds the entry index, keyAt
     * turns that into the row position and bandIds gives the code; for example, with row 2
     * checked, keyAt returns 2 and bandIds.get(2) is the third code. A checked row must exist. It
     * is only reached through the apply item, which prepareOptionsMenu disables when no row is
     * checked.
     */
    private void applySelectedBand()
    {
        int selectedPosition = selectedItems.indexOfValue(true);
        int selectedIndex = selectedItems.keyAt(selectedPosition);
        int selectedValue = (int)bandIds.get(selectedIndex);
        Log.d("AiHome", "Selected MLO Backhaul Band: " + selectedValue);

        // Kept in a field so the engine callback can poll its state and result.
        commit = AiHomeEngine.getInstance().currentDevice.setMLOBackhaulBand(selectedValue);
        if (willResetMlo)
        {
            // reset mlo
            JSONObject json = new JSONObject();
            try
            {
                // The MLO disable request is sent after the band commit and is not tracked. Only
                // the band commit decides when the progress dialog closes.
                json.put("disable_front", "1");
                json.put("disable_profile", "1");
                AiHomeEngine.getInstance().currentDevice.setMLOConfig(json.toString());
            }
            catch (JSONException e)
            {
                // A JSON failure is only logged; the band commit has already been issued at this
                // point.
                Log.d("AiHome", "setMLO exception", e);
            }
        }

        // refresh base state
        AiHomeEngine engine = AiHomeEngine.getInstance();
        // Issues fresh reads of the wireless, MLO and SDN state after the change was requested.
        engine.currentDevice.getWirelessConfig();
        engine.currentDevice.getMloConfig();
        engine.currentDevice.refreshSdnStatus();

        // Stays on screen until updateUI sees the commit reach state 2.
        progressDialog = DialogManager.showProgressDialog(activity, getString(R.string.commit_busy_message));
    }

    /**
     * Runs only while registered, from onResume to onPause. Each tick checks whether the band
     * commit has reached state 2. Moving it to state 3 and then clearing the field makes the
     * handling below run once per commit. It returns true on every call.
     */
    private AiHomeEngine.Callback callback = new AiHomeEngine.Callback()
    {
        @Override
        public boolean updateUI(long timerTicks)
        {
            // commit finished; mark it as handled
            if (commit != null && commit.state == 2)
            {
                commit.state = 3;

                if (progressDialog != null)
                {
                    progressDialog.dismiss();
                    progressDialog = null;
                }

                // Any result other than 1 counts as failure and shows the network-lost toast, but
                // the screen is left either way.
                if (commit.result != 1)
                {
                    Toast.makeText(activity, R.string.network_lost_message, Toast.LENGTH_SHORT).show();
                }

                popBackStack();

                // Cleared so later ticks skip the block until a new commit is made.
                commit = null;
            }

            return true;
        }
    };

    /**
     * Must run before initRecyclerView, which copies these keys. The high-band set is chosen only
     * when isBq16Pro matches the device's model name; any other model gets the low-band set.
     */
    private void populateBandNames()
    {
        if (ASProductDatabase.isBq16Pro(AiHomeEngine.getInstance().currentDevice.modelName))
        {
            for (int i : MLOBackhaulBandDefinition.highBandCodes)
            {
                bandNames.put(i, MLOBackhaulBandDefinition.getHighBandLabel(requireActivity(), i));
            }
        }
        else
        {
            for (int i : MLOBackhaulBandDefinition.lowBandCodes)
            {
                bandNames.put(i, MLOBackhaulBandDefinition.getLowBandLabel(requireActivity(), i));
            }
        }
    }

    private void initMainMsg()
    {
        binding.titleItem.title.setText(R.string.mlo_backhaul);
    }

    private void initRecyclerView()
    {
        // A snapshot of the keys taken at this point, so changes made to bandNames later are not
        // reflected in the list.
        bandIds = new ArrayList<Integer>(bandNames.keySet());
        // The adapter constructor marks row 0 as checked; onResume's updateSelection then replaces
        // that with the device's actual band.
        adapter = new ItemListAdapter(bandIds);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);

        binding.recyclerView.setLayoutManager(layoutManager);
        binding.recyclerView.setAdapter(adapter);
    }

    private void setupToolbar()
    {
        toolbar.setNavigationIcon(R.drawable.wizard_back);
        toolbar.inflateMenu(R.menu.apply_menu);
        toolbar.setOnMenuItemClickListener(item -> onMenuItemClick(item));

        // Uses the custom title view when the toolbar contains one; otherwise it falls back to the
        // toolbar's own title.
        TextView titleTxt = toolbar.findViewById(R.id.toolbar_title);
        if (titleTxt != null)
        {
            titleTxt.setText(R.string.mlo_backhaul);
        }
        else
        {
            toolbar.setTitle(R.string.mlo_backhaul);
        }
    }

    /**
     * Uses the same row-to-code lookup as applySelectedBand. For example, if currentBandId is 5
     * and the checked row holds 5, this returns false. The caller must make sure a row is checked.
     */
    private boolean hasBandChanged()
    {
        int selectedPosition = selectedItems.indexOfValue(true);
        int selectedIndex = selectedItems.keyAt(selectedPosition);
        int selectedValue = (int)bandIds.get(selectedIndex);

        return currentBandId != selectedValue;
    }

    private void onResetConfirmed(DialogInterface dialog, int which)
    {
        applySelectedBand();
    }

    /**
     * The positive button of the first dialog. When a reset is pending, a second warning must be
     * confirmed before anything is committed, and Cancel there drops the change.
     */
    private void onApplyClicked(DialogInterface dialog, int which)
    {
        if (willResetMlo)
        {
            AlertDialog.Builder resetBuilder = new AlertDialog.Builder(activity);
            resetBuilder.setTitle(R.string.AS_HINT);

            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(getString(R.string.mlo_backhaul_will_reset_mlo));
            stringBuilder.append("\n");
            stringBuilder.append(getString(R.string.mlo_backhaul_will_reset_mlo_2));
            stringBuilder.append("\n");
            resetBuilder.setMessage(stringBuilder.toString());

            resetBuilder.setPositiveButton(R.string.OK, (dialog1, which1) -> onResetConfirmed(dialog1, which1));

            resetBuilder.setNegativeButton(R.string.Cancel, null);

            resetBuilder.show();
        }
        else
        {
            applySelectedBand();
        }
    }

    /**
     * Only the apply item is handled. It opens the first confirmation dialog, and the method
     * returns false on every path.
     */
    private boolean onMenuItemClick(MenuItem item)
    {
        int id = item.getItemId();
        if (id == R.id.apply)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(R.string.AS_HINT);

            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(getString(R.string.mlo_backhaul_change_band));
            stringBuilder.append("\n");
            stringBuilder.append(getString(R.string.wifi_band_sure));
            stringBuilder.append("\n");
            builder.setMessage(stringBuilder.toString());

            builder.setPositiveButton(R.string.OK, (dialog, which) -> onApplyClicked(dialog, which));

            builder.setNegativeButton(R.string.Cancel, null);

            builder.show();

            return false;
        }

        return false;
    }

    /**
     * Called on resume and after each row click, so the apply button tracks the current selection.
     */
    private void prepareOptionsMenu()
    {
        MenuItem applyButton = toolbar.getMenu().findItem(R.id.apply);
        if (applyButton != null)
        {
            int selectedPosition = selectedItems.indexOfValue(true);

            Drawable icon = applyButton.getIcon();
            if (icon != null)
            {
                // mutate keeps the alpha change from affecting other users of the same drawable.
                icon.mutate();
                // The dimmed alpha of 130 depends only on whether any row is checked. An unchanged
                // band still shows full alpha, but setEnabled below disables the button.
                icon.setAlpha(selectedPosition >= 0 ? 255 : 130);
            }

            applyButton.setEnabled(selectedPosition >= 0 ? hasBandChanged() : false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Created here, before any view, because the adapter constructor and updateSelection write
        // into selectedItems.
        selectedItems = new SparseBooleanArray();
        bandNames = new LinkedHashMap();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        binding = FragmentRouterMloBhBandBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        AiHomeEngine.getInstance().removeCallback(callback);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        currentBandId = AiHomeEngine.getInstance().currentDevice.mloBackhaulBand;

        adapter.updateSelection();
        adapter.notifyDataSetChanged();

        prepareOptionsMenu();

        // Needs both isWifi6Supported and at least one MLO entry in the device's SDN list; the
        // value is read later in onApplyClicked and applySelectedBand.
        willResetMlo = SdnView.isWifi6Supported(AiHomeEngine.getInstance().currentDevice) && SDNUtils.getMLOCount(AiHomeEngine.getInstance().currentDevice.sdnList) > 0;
        Log.i("AiHome", "mFlagWillResetMLO: " + willResetMlo);

        // Paired with removeCallback in onPause, so commits are only watched while the screen is
        // showing.
        AiHomeEngine.getInstance().addCallback(callback);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // The order matters: bandNames must be filled before initRecyclerView copies its keys, and
        // the adapter must exist before onResume calls updateSelection.
        populateBandNames();
        setupToolbar();
        initMainMsg();
        initRecyclerView();
    }

    /**
     * Single-choice list of band codes. It reads the fragment's bandNames, currentBandId and
     * selectedItems, and selectedPosition remembers the last checked row so a click can uncheck
     * it.
     */
    public class ItemListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
    {

        private List items;
        private int selectedPosition;

        public ItemListAdapter(List items)
        {
            this.items = items;
            selectedPosition = 0;
            selectedItems.put(0, true);
        }

        // update selection
        public void updateSelection()
        {
            selectedItems.clear();
            for (int index = 0; index < items.size(); ++index)
            {
                int s = (int)items.get(index);
                if (currentBandId == s)
                {
                    selectedItems.put(index, true);
                    selectedPosition = index;
                }
                else
                {
                    selectedItems.put(index, false);
                }
            }
        }

        @Override
        public int getItemCount()
        {
            return items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
        {
            int id = (int)items.get(position);
            BandViewHolder itemViewHolder = (BandViewHolder)holder;
            itemViewHolder.binding.nameText.setText((CharSequence)bandNames.get(id));
            itemViewHolder.binding.checkBox.setCheck(selectedItems.get(position, false));

            // The listener captures the position it was bound at, and each rebind replaces it.
            // Clicking the row that is already checked leaves it checked, so the list never goes
            // back to having no selection.
            holder.itemView.setOnClickListener(v ->
            {
                if (!selectedItems.get(position, false))
                {
                    // If a new item has been selected, deselect the last one
                    if (selectedPosition != -1)
                    {
                        selectedItems.put(selectedPosition, false);
                        // Both the old row and the new row are rebound so their check boxes
                        // redraw.
                        notifyItemChanged(selectedPosition);
                    }

                    // Select the new item
                    selectedPosition = position;
                    selectedItems.put(position, true);
                    notifyItemChanged(selectedPosition);
                }

                prepareOptionsMenu();
            });
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            ViewgroupVpnWifiBandItemBinding binding = ViewgroupVpnWifiBandItemBinding.inflate(inflater, parent, false);
            return new BandViewHolder(binding);
        }

        private class BandViewHolder extends RecyclerView.ViewHolder
        {
            private final ViewgroupVpnWifiBandItemBinding binding;

            public BandViewHolder(ViewgroupVpnWifiBandItemBinding binding)
            {
                super(binding.getRoot());
                this.binding = binding;
            }
        }
    }
}
