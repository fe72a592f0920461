/*
 * Shows a settings screen that lists related apps in a RecyclerView under text category headers.
 * onViewCreated builds one mixed list of header strings and SettingItem entries and hands it to
 * the nested adapter. Row taps go back through onItemClick with that same list, so adapter
 * positions index straight into it. A tapped entry either opens another settings fragment in the
 * activity's container or launches the app whose package name it carries, falling back to a store
 * page.
 */
package com.teltario.aihome.settings;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.aihome.ToolbarFragment;
import com.teltario.aihome.util.ListItemHelper;
import com.teltario.engine.AiHomeEngine;
import com.valvibex.aiwizard.Common.Utils;
import com.valvibex.aiwizardlibrary.R;

import java.util.LinkedList;

public class RelatedAppFragment extends ToolbarFragment {

    /**
     * Adapter over a raw list whose elements are either String headers or SettingItem rows; each
     * element's runtime type decides which holder is used.
     */
    class ListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private LinkedList items;
        private ListItemHelper.OnClickListener onClickListener;

        public ListAdapter(LinkedList items) {
            this.items = items;
        }

        @Override
        public int getItemCount() {
            return this.items.size();
        }

        @Override
        public int getItemViewType(int position) {
            // SettingItem maps to view type 2 and anything else to 1; onCreateViewHolder checks
            // the same numbers, so they must change together.
            if (items.get(position) instanceof SettingItem) {
                return 2;
            }
            return 1;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof ItemViewHolder) {
                SettingItem item = (SettingItem) items.get(position);
                ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
                itemViewHolder.title.setText(item.getTitle());
                // getOrder() is passed straight to setImageResource, so its value is read as a
                // drawable resource id.
                itemViewHolder.icon.setImageResource(item.getOrder());
            } else {
                String category = (String) items.get(position);
                CateViewHolder cateViewHolder = (CateViewHolder) holder;
                cateViewHolder.title.setText(category);
                // Headers reuse the row layout and hide its icon with GONE so it takes no space.
                cateViewHolder.icon.setVisibility(View.GONE);
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == 2) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_setting, parent, false);
                return new ItemViewHolder(view);
            }
            // Headers inflate the same layout as rows; only the holder type differs, and
            // CateViewHolder attaches no click listener, so headers ignore taps.
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_setting, parent, false);
            return new CateViewHolder(view);
        }

        public void setOnClickListener(ListItemHelper.OnClickListener onClickListener) {
            this.onClickListener = onClickListener;
        }

        public class ItemViewHolder extends RecyclerView.ViewHolder {
            private ImageView icon;
            private TextView title;

            public ItemViewHolder(View itemView) {
                super(itemView);
                icon = itemView.findViewById(R.id.icon);
                title = itemView.findViewById(R.id.title);
                // The listener field is read at click time, so setOnClickListener may be called
                // after holders exist; getLayoutPosition gives the row's current position, which
                // the callback uses as the list index.
                itemView.setOnClickListener(v -> {
                    if (onClickListener != null) {
                        onClickListener.onClick(v, getLayoutPosition());
                    }
                });
            }
        }

        public class CateViewHolder extends RecyclerView.ViewHolder {
            private ImageView icon;
            private TextView title;

            public CateViewHolder(View itemView) {
                super(itemView);
                icon = itemView.findViewById(R.id.icon);
                title = itemView.findViewById(R.id.title);

            }
        }
    }

    /**
     * Only SettingItem elements react; header strings fall through silently. The description is
     * taken as the package to open, while the fragment name decides whether an in-app screen is
     * shown instead.
     */
    private void onItemClick(LinkedList items, View view, int position) {
        Object obj = items.get(position);
        if (obj instanceof SettingItem) {
            SettingItem item = (SettingItem) obj;
            String packageName = item.getDescription();
            // Matching ignores case. The new fragment replaces the container's contents and goes
            // on the back stack so Back returns to this list; commitAllowingStateLoss lets the
            // commit proceed even after the activity has saved its state.
            if (item.getFragmentName().equalsIgnoreCase("AdGuard")) {
                FragmentManager fragmentManager = this.activity.getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.replace(R.id.fragment, AdGuardFragment.newInstance(), "AdGuardFragment");
                transaction.addToBackStack(null);
                transaction.commitAllowingStateLoss();
            } else {
                openApp(packageName);
            }
        }
    }

    public static RelatedAppFragment newInstance() {
        return new RelatedAppFragment();
    }

    private void openApp(String packageName) {
        // getLaunchIntentForPackage returns null when the package is not installed or has no
        // launcher entry; the fallback opens a market details URI for that package in a new task.
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setData(Uri.parse("market://details?id=" + packageName));
        }
        activity.startActivity(intent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_related_app, container, false);

        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        toolbar.setTitle(R.string.related_app);

        RecyclerView list = view.findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(activity));

        // offer on a LinkedList appends just like add, so items keep the order written here: a
        // header string, then the entries under it.
        LinkedList items = new LinkedList();
        items.offer("ASUS Apps");
        items.add(new SettingItem(
                R.drawable.ic_related_instantguard,
                "Instant Guard",
                "Instant Guard",
                "com.teltario.asusinstantguard")
        );
        items.add(new SettingItem(
                R.drawable.ic_related_aiextender,
                "ASUS Extender",
                "ASUS Extender",
                "com.teltario.aiextender")
        );
        items.add(new SettingItem(
                R.drawable.ic_related_lyra,
                "ASUS Lyra",
                "ASUS Lyra",
                "com.teltario.hive")
        );
        items.add(new SettingItem(
                R.drawable.ic_related_aicloud,
                "AiCloud",
                "AiCloud",
                "com.valvibex.aicloud")
        );
        items.add(new SettingItem(
                R.drawable.ic_related_aiplayer,
                "AiPlayer",
                "AiPlayer",
                "com.dlna.asus2")
        );
        items.add(new SettingItem(
                R.drawable.ic_related_aicam,
                "AiCam",
                "AiCam",
                "com.teltario.aicam")
        );
        items.add(new SettingItem(
                R.drawable.ic_related_zeneye,
                "ASUS ZenEye",
                "ASUS ZenEye",
                "com.valvibex.aicam")
        );

        // The extra header and entry are appended only when Utils.isCN returns false for the
        // current device's country code. That entry has an empty package string, but onItemClick
        // routes it by fragment name, so openApp never receives it.
        String countryCode = AiHomeEngine.getInstance().currentDevice.countryCode;
        if (!Utils.isCN(countryCode)) {
            items.offer(getString(R.string.category_advanced_setting));
            items.add(new SettingItem(
                    R.drawable.asus_router_adguard,
                    "AdGuard",
                    "AdGuard",
                    ""));
        }

        ListAdapter adapter = new ListAdapter(items);
        // The lambda captures the same list given to the adapter; since nothing is added after
        // this point, click positions and list indexes stay in step.
        adapter.setOnClickListener((view1, position) -> {
            onItemClick(items, view1, position);
        });

        list.setAdapter(adapter);
    }
}
