/*
 * Shows a searchable list of game profiles from GameProfileUtils, with a header row first, and
 * opens GameOpenNATSetupFragment for the tapped game. Each change to the toolbar search text is
 * fed into the adapter's filter, which replaces the visible list with the profiles whose title or
 * platform contains every query word. The tapped profile's title, protocol, port and platform are
 * passed on, and the setup screen is pushed onto the back stack under its class name.
 */
package com.teltario.aihome.settings;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.aihome.ToolbarFragment;
import com.teltario.aihome.util.GameProfileUtils;
import com.teltario.aihome.util.ImageUtils;
import com.teltario.aihome.util.ListItemHelper;
import com.teltario.engine.AiHomeEngine;
import com.valvibex.aiwizardlibrary.R;

import java.util.LinkedList;
import java.util.List;

public class GameProfileListFragment extends ToolbarFragment {
    private GameProfileListAdapter adapter;
    /**
     * The "Msg" header sits at index 0, followed by every profile; the adapter keeps this as its
     * full list.
     */
    private LinkedList profiles;

    public static GameProfileListFragment newInstance() {
        return new GameProfileListFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        profiles = new LinkedList();
        profiles.offer("Msg");
        profiles.addAll(GameProfileUtils.getInstance().getProfiles());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(2131558835, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (toolbar != null) {
            toolbar.setNavigationIcon(2131230893);
            toolbar.inflateMenu(2131689511);

            MenuItem item = toolbar.getMenu().findItem(R.id.search);
            // The search item's action view is cast to SearchView; the listener below filters on
            // each text change and adds nothing on submit.
            SearchView searchView = (SearchView) item.getActionView();

            searchView.setQueryHint("Ex: FIFA PS5");

            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextChange(String query) {
                    // Each text change starts a new filter pass; onQueryTextSubmit returns false
                    // so SearchView handles submit itself.
                    adapter.getFilter().filter(query);
                    return false;
                }

                @Override
                public boolean onQueryTextSubmit(String query) {
                    return false;
                }
            });

            toolbar.setTitle(2132017440);
        }

        RecyclerView recyclerView = view.findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));

        adapter = new GameProfileListAdapter(profiles);
        recyclerView.setAdapter(adapter);
    }

    public class GameProfileListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {
        private LinkedList items;
        /**
         * The list currently shown; it starts as the full list and is replaced by each filter
         * result.
         */
        private LinkedList visibleItems;

        private float iconSize;

        public GameProfileListAdapter(LinkedList items) {
            this.items = items;
            visibleItems = items;

            Drawable drawable = ContextCompat.getDrawable(activity, 2131232203);
            // Platform text icons are sized to 80% of this drawable's intrinsic width; for
            // example, 100 px gives 80.0f.
            iconSize = drawable.getIntrinsicWidth() * 0.8f;
        }

        // Keeps profiles whose title or platform contains every space-separated token; non-profile rows go first
        protected List filterProfiles(String query) {
            // Splits on single spaces, so "fifa ps5" gives two tokens, and a profile is kept only
            // if each token appears in its lowercased title or platform. Two adjacent spaces give
            // an empty token, which every string contains.
            String[] tokens = query.split(" ");
            List filteredItems = new LinkedList();

            for (Object item : items) {
                if (item instanceof GameProfileUtils.GameProfile) {
                    boolean[] match = new boolean[tokens.length];
                    for (int j = 0; j < tokens.length; j++) {
                        GameProfileUtils.GameProfile profile = (GameProfileUtils.GameProfile) item;
                        if (profile.title.toLowerCase().contains(tokens[j])
                                || profile.platform.toLowerCase().contains(tokens[j]))
                            match[j] = true;
                        else
                            match[j] = false;
                    }

                    boolean allMatch = true;
                    for (boolean b : match) {
                        if (!b) {
                            allMatch = false;
                            break;
                        }
                    }

                    if (allMatch) filteredItems.add(item);
                } else {
                    // Non-profile entries are inserted at the front, so the header stays at
                    // position 0 of the result.
                    filteredItems.add(0, item);
                }
            }

            return filteredItems;
        }

        protected Filter filter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence s) {
                List filteredItems;
                // An empty query returns the full list itself, which restores every row.
                if (s.length() == 0)
                    filteredItems = items;
                else
                    filteredItems = filterProfiles(s.toString().toLowerCase());

                FilterResults filterResults = new FilterResults();
                filterResults.values = filteredItems;

                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence s, FilterResults filterResults) {
                // The result is a LinkedList in both cases: either the full list or the list built
                // by filterProfiles.
                visibleItems = (LinkedList) filterResults.values;
                notifyDataSetChanged();
            }
        };

        @Override
        public Filter getFilter() {
            return filter;
        }

        @Override
        public int getItemCount() {
            return visibleItems.size();
        }

        // 2 = game row, 1 = header message
        @Override
        public int getItemViewType(int position) {
            Object object = visibleItems.get(position);
            if (object instanceof GameProfileUtils.GameProfile)
                return 2;
            else
                return 1;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof GameViewHolder) {
                GameProfileUtils.GameProfile profile = (GameProfileUtils.GameProfile) visibleItems.get(position);

                GameViewHolder h = (GameViewHolder) holder;
                h.title.setText(profile.title);

                int accentColor;
                int themeColor;
                // When the engine's pendingCount is exactly 2, the first pair of color and
                // drawable resources is used; otherwise the second pair.
                if (AiHomeEngine.getInstance().pendingCount == 2) {
                    accentColor = ContextCompat.getColor(activity, 2131100675);
                    themeColor = 2131232203;
                } else {
                    accentColor = ContextCompat.getColor(activity, 2131100668);
                    themeColor = 2131232201;
                }

                Drawable drawable;
                // A profile with a platform gets a text icon of the platform string at iconSize; a
                // profile without one gets an icon of the title's first character.
                if (!profile.platform.isEmpty())
                    drawable = ImageUtils.getTextIconDrawable(activity, themeColor, profile.platform, accentColor, iconSize);
                else {
                    CharSequence characters = profile.title.subSequence(0, 1);
                    drawable = ImageUtils.getLetterIconDrawable(activity, themeColor, characters, accentColor);
                }
                h.icon.setImageDrawable(drawable);
            } else {
                MessageViewHolder h = (MessageViewHolder) holder;

                // The header row always shows one fixed string resource.
                String msg = getString(2132019946);
                h.titleView.setText(msg);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;
            if (viewType == 2) {
                View view = LayoutInflater.from(parent.getContext()).inflate(2131559375, parent, false);
                holder = new GameViewHolder(view, new ListItemHelper.OnClickListener() {
                    @Override
                    public void onClick(View view, int position) {
                        // visibleItems is read at click time, so the position refers to the
                        // filtered list currently shown.
                        GameProfileUtils.GameProfile profile = (GameProfileUtils.GameProfile) visibleItems.get(position);
                        // Replacing the container and adding the transaction to the back stack
                        // lets Back return to this list.
                        activity.getSupportFragmentManager().beginTransaction()
                                .replace(R.id.container, GameOpenNATSetupFragment
                                        .newInstance(profile.title, profile.protocol, profile.port, profile.platform), GameOpenNATSetupFragment.class.getName())
                                .addToBackStack(GameOpenNATSetupFragment.class.getName())
                                .commit();
                    }
                });
            } else {
                View view = LayoutInflater.from(parent.getContext()).inflate(2131559254, parent, false);
                holder = new MessageViewHolder(view);
            }
            return holder;
        }

        public class GameViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            private ImageView icon;
            private TextView title;
            private TextView info;

            private ListItemHelper.OnClickListener clickListener;

            public GameViewHolder(View itemView, ListItemHelper.OnClickListener clickListener) {
                super(itemView);

                icon = itemView.findViewById(R.id.icon);
                title = itemView.findViewById(R.id.title);
                info = itemView.findViewById(R.id.info);

                this.clickListener = clickListener;
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                // The layout position indexes visibleItems, which the click listener reads.
                clickListener.onClick(view, getLayoutPosition());
            }
        }

        private class MessageViewHolder extends RecyclerView.ViewHolder {
            private TextView titleView;

            private MessageViewHolder(View itemView) {
                super(itemView);

                titleView = itemView.findViewById(R.id.title);
            }
        }
    }
}
