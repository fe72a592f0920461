/*
 * Lists the kinds of network a user can create, each row opening the matching setup screen. items
 * mixes String type tags, shown as selectable rows, with Integer markers, shown as category
 * headers; getItemViewType, onCreateViewHolder and onBindViewHolder all branch on that difference.
 * The one-argument constructor fills items from SdnDataGetter and may add headers, while the
 * list-based one shows the given tags as they are. A click stores sourceType in SdnWebview.sdnMode
 * and then replaces the main container, so setSourceType must be called before the user taps a
 * row.
 */
package com.teltario.aihome.sdn;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.aihome.ASWebViewFragment;
import com.teltario.aihome.webview.SdnWebview;
import com.teltario.engine.AiHomeEngine;
import com.valvibex.aiwizardlibrary.R;

import java.util.ArrayList;
import java.util.List;

public class SdnAddAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    /**
     * Raw list of Strings for rows and Integers 0 and 1 for headers; any other element type would
     * fail the casts in binding or clicking.
     */
    private List items;
    /**
     * Stays 0 unless setSourceType is called, and is copied to SdnWebview.sdnMode on each click.
     */
    private int sourceType;

    public SdnAddAdapter(Context context) {
        this.context = context;
        this.items = new ArrayList();

        loadItems();
    }

    /** The given kinds only (the scenario page's). */
    public SdnAddAdapter(Context context, List<String> types) {
        this.context = context;
        // No category headers are inserted here, so every element is expected to be a String.
        this.items = new ArrayList(types);
    }

    private void loadItems() {
        SdnDataGetter dataGetter = new SdnDataGetter(true);
        items.addAll(dataGetter.getEnabledTypes());
        // Insert the two category headers around the guest entry
        if(SdnView.isGamingSupported(AiHomeEngine.getInstance().currentDevice)) {
            // Header 0 goes just before guest and header 1 just after it. For [a, guest, b],
            // inserting 0 at index 1 gives [a, 0, guest, b]; guest is then at index 2, so 1 is
            // inserted at 3, giving [a, 0, guest, 1, b]. The index is looked up again because the
            // first insert shifted guest by one. When guest is absent no headers are added.
            int guestIndex = items.indexOf(SdnView.guest);
            if (guestIndex != -1) {
                items.add(guestIndex, Integer.valueOf(0));
                int newGuestIndex = items.indexOf(SdnView.guest) + 1;
                items.add(newGuestIndex, Integer.valueOf(1));
            }
        }
    }

    public void setSourceType(int type) {
        this.sourceType = type;
    }

    /**
     * Header rows get no click listener, so only String rows navigate.
     */
    public class SdnCategoryViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        public SdnCategoryViewHolder(View view) {
            super(view);
            this.titleView = view.findViewById(2131364766);
        }
    }

    public class SdnViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView descView;
        ImageView iconView;
        ImageView arrowView;
        public SdnViewHolder(View view) {
            super(view);
            iconView = view.findViewById(2131363253);
            titleView = view.findViewById(R.id.title);
            descView = view.findViewById(2131362675);
            arrowView = view.findViewById(2131362171);

            // getLayoutPosition is read at click time, so the tag matches the row as it is
            // currently laid out rather than the one bound earlier.
            view.setOnClickListener((View v) -> {
                SdnWebview.sdnMode = sourceType;
                // The scenario tag opens a native fragment; every other tag goes to the web view
                // with a "wizard=<tag>" parameter. Both replace the main container and are added
                // to the back stack, so Back returns to this list. The context must be a
                // FragmentActivity.
                if (((String) items.get(getLayoutPosition())).equals(SdnView.scenarioTag)) {
                    ((FragmentActivity) context).getSupportFragmentManager()
                            .beginTransaction()
                            .replace(2131362575, SdnScenarioFragment.newInstance(), SdnScenarioFragment.class.getSimpleName())
                            .addToBackStack(SdnScenarioFragment.class.getSimpleName())
                            .commit();
                }else {
                    String jsonStr = "wizard="+items.get(getLayoutPosition());
                    ((FragmentActivity) context).getSupportFragmentManager()
                            .beginTransaction()
                            .replace(2131362575, ASWebViewFragment.newInstanceWithParameter(1012, "", jsonStr), ASWebViewFragment.class.getSimpleName())
                            .addToBackStack(ASWebViewFragment.class.getSimpleName())
                            .commit();
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Strings map to type 1 (rows) and anything else to 0 (headers); onCreateViewHolder uses
        // the same numbers.
        return items.get(position) instanceof String ? 1 : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof SdnCategoryViewHolder) {
            SdnCategoryViewHolder headerHolder = (SdnCategoryViewHolder) holder;

            // Header 0 reuses the text resource of the guest row's title; header 1 has its own.
            int itemType = (int) items.get(position);
            if (itemType == 0) {
                headerHolder.titleView.setText(2132020480);
            } else if (itemType == 1) {
                headerHolder.titleView.setText(2132020634);
            }
        } else {
            SdnViewHolder regularHolder = (SdnViewHolder) holder;

            String id = (String) items.get(position);
            // Each known tag sets an icon, title and description; the customized entry hides its
            // description instead. The sched and kids entries share one icon.
            if (id.equals(SdnView.employee)) {
                regularHolder.iconView.setImageResource(2131233225);
                regularHolder.titleView.setText(2132020472);
                regularHolder.descView.setText(2132020471);
            } else if (id.equals(SdnView.portal)) {
                regularHolder.iconView.setImageResource(2131233232);
                regularHolder.titleView.setText(2132020479);
                regularHolder.descView.setText(2132020478);
            } else if (id.equals(SdnView.guest)) {
                regularHolder.iconView.setImageResource(2131233227);
                regularHolder.titleView.setText(2132020480);
                regularHolder.descView.setText(2132020477);
            } else if (id.equals(SdnView.sched)) {
                regularHolder.iconView.setImageResource(2131233235);
                regularHolder.titleView.setText(2132020511);
                regularHolder.descView.setText(2132020510);
            } else if (id.equals(SdnView.kids)) {
                regularHolder.iconView.setImageResource(2131233235);
                regularHolder.titleView.setText(2132020484);
                regularHolder.descView.setText(2132020483);
            } else if (id.equals(SdnView.iot)) {
                regularHolder.iconView.setImageResource(2131233229);
                regularHolder.titleView.setText(2132020482);
                regularHolder.descView.setText(2132020481);
            } else if (id.equals(SdnView.vpn)) {
                regularHolder.iconView.setImageResource(2131233240);
                regularHolder.titleView.setText(2132020514);
                regularHolder.descView.setText(2132020513);
            } else if (id.equals(SdnView.scenarioTag)) {
                regularHolder.iconView.setImageResource(2131233234);
                regularHolder.titleView.setText(2132020507);
                regularHolder.descView.setText(2132020495);
            } else if (id.equals(SdnView.customized)) {
                regularHolder.iconView.setImageResource(2131233224);
                regularHolder.titleView.setText(2132020470);
                regularHolder.descView.setVisibility(View.GONE);
            } else if (id.equals(SdnView.mlo)) {
                regularHolder.iconView.setImageResource(2131233230);
                regularHolder.titleView.setText(2132020488);
                regularHolder.descView.setText(2132020486);
            }else if (id.equals(SdnView.gaming)){
                regularHolder.iconView.setImageResource(2131233226);
                regularHolder.titleView.setText(2132020475);
                regularHolder.descView.setText(2132020474);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 0 inflates the header layout and any other value the row layout.
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(2131559241, parent, false);
            return new SdnCategoryViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(2131559261, parent, false);
            return new SdnViewHolder(view);
        }
    }
}
