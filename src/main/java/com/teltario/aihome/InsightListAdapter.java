/*
 * Adapts a shared LinkedList of NotificationInfo objects into notification cards in a
 * RecyclerView. onBindViewHolder picks the card icon from the engine's pendingCount and the card's
 * action, fills the text, buttons and badge, and, for card-style items, builds one row per item
 * string inside the card's container. Some rows open a web view fragment or a router detail
 * fragment in R.id.main_layout when tapped, so the Context passed in must be the hosting
 * MainActivity. The ViewHolder's primary, secondary and dismiss controls read the bound
 * NotificationInfo back from view tags and report it through the optional NCardEventListener.
 */
package com.teltario.aihome;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.aihome.device.RouterDetailAiMesh2Fragment;
import com.teltario.aihome.ncard.AppNotificationCardHandler;
import com.teltario.aihome.ncard.NotificationAction;
import com.teltario.aihome.ncard.NotificationCardStyle;
import com.teltario.aihome.ncard.NotificationInfo;
import com.teltario.aihome.util.ListItemHelper;
import com.teltario.engine.ASLog;
import com.teltario.engine.AiHomeEngine;

import java.util.LinkedList;

/**
 * One card per list entry; every entry is cast to NotificationInfo when bound.
 */
public class InsightListAdapter extends RecyclerView.Adapter<InsightListAdapter.ViewHolder> {
    /**
     * Stored by reference, so item count and contents follow whatever the caller puts in this
     * list; the caller must notify the adapter after changing it.
     */
    private LinkedList items;
    private Context context;
    /**
     * May be null; each button handler checks it before calling back.
     */
    private NCardEventListener listener;

    public InsightListAdapter(Context context, LinkedList items, NCardEventListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    /**
     * Each show*Page helper below does the same thing with its own number and tag: it replaces the
     * main layout with an ASWebViewFragment built from those two values and pushes the transaction
     * under that tag. Back then returns to the card list.
     */
    private void showDpiMalsPage (View view) {
        // The cast requires the adapter's Context to be a MainActivity; any other Context throws
        // ClassCastException when the row is tapped.
        FragmentTransaction fragmentTransaction = ((MainActivity) context).getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.main_layout, ASWebViewFragment.newInstance(1018, "AiProtection_DPI_MALS"), "ASWebViewFragment");
        fragmentTransaction.addToBackStack("AiProtection_DPI_MALS");
        fragmentTransaction.commit();
    }

    private void showDpiVpPage (View view) {
        FragmentTransaction fragmentTransaction = ((MainActivity) context).getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.main_layout, ASWebViewFragment.newInstance(1019, "AiProtection_DPI_VP"), "ASWebViewFragment");
        fragmentTransaction.addToBackStack("AiProtection_DPI_VP");
        fragmentTransaction.commit();
    }

    private void showDpiCcPage (View view) {
        FragmentTransaction fragmentTransaction = ((MainActivity) context).getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.main_layout, ASWebViewFragment.newInstance(1020, "AiProtection_DPI_CC"), "ASWebViewFragment");
        fragmentTransaction.addToBackStack("AiProtection_DPI_CC");
        fragmentTransaction.commit();
    }

    private void showArkMalsPage (View view) {
        FragmentTransaction fragmentTransaction = ((MainActivity) context).getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.main_layout, ASWebViewFragment.newInstance(1015, "AiProtection_ARK_MALS"), "ASWebViewFragment");
        fragmentTransaction.addToBackStack("AiProtection_ARK_MALS");
        fragmentTransaction.commit();
    }

    private void showArkAdblockPage (View view) {
        FragmentTransaction fragmentTransaction = ((MainActivity) context).getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.main_layout, ASWebViewFragment.newInstance(1016, "AiProtection_ARK_ADBLOCK"), "ASWebViewFragment");
        fragmentTransaction.addToBackStack("AiProtection_ARK_ADBLOCK");
        fragmentTransaction.commit();
    }

    private void showArkTrackerPage (View view) {
        FragmentTransaction fragmentTransaction = ((MainActivity) context).getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.main_layout, ASWebViewFragment.newInstance(1017, "RWD_AIPROTECTION_ARK_TRACKER"), "ASWebViewFragment");
        fragmentTransaction.addToBackStack("RWD_AIPROTECTION_ARK_TRACKER");
        fragmentTransaction.commit();
    }

    private void showArkIdsPage (View view) {
        FragmentTransaction fragmentTransaction = ((MainActivity) context).getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.main_layout, ASWebViewFragment.newInstance(1022, "AiProtection_ARK_IDS"), "ASWebViewFragment");
        fragmentTransaction.addToBackStack("AiProtection_ARK_IDS");
        fragmentTransaction.commit();
    }

    /**
     * Opens the mesh router detail page for the node named in a portStatus row, passing the text
     * between the parentheses as the subtitle, e.g. "Kitchen (node2)" gives "node2". The name must
     * contain "(" before ")", or substring throws. It commits with state loss allowed, so it does
     * not throw if the activity state has already been saved.
     */
    private void showRouterDetail(String node_name, View view) {
        // Use the text inside the last pair of parentheses.
        String subtitle = node_name.substring(node_name.lastIndexOf("(")+1, node_name.lastIndexOf(")"));
        ((FragmentActivity) context).getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_layout, RouterDetailAiMesh2Fragment.newInstance(subtitle), RouterDetailAiMesh2Fragment.class.getName())
                .addToBackStack(RouterDetailAiMesh2Fragment.class.getName())
                .commitAllowingStateLoss();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The engine's pendingCount selects the icon variant for every card: 2, 3 and 4 each have
        // their own image, 4 also tints it red, and any other value uses the fallback image.
        int pendingCount = AiHomeEngine.getInstance().pendingCount;
        // A position outside 0..size-1 gives null, and the holder is then left with whatever it
        // showed before.
        NotificationInfo itemInfo = ((position >= 0) && (position <= items.size() - 1))
                ? (NotificationInfo) items.get(position)
                : null;

        // Any exception while binding, such as a bad cast or a missing view, is caught and logged
        // with a fixed message, so the card may be only partly filled.
        try {
            if (itemInfo != null) {
                // The action chooses one of three icon families: the AiProtection report, the
                // remote-connection and in-app-update actions (gear icons), and all other actions
                // (home and device-list icons).
                if (itemInfo.action.equals(NotificationAction.aiProtectionIpsReport)) {
                    if (pendingCount == 2) {
                        holder.icon.setImageResource(R.drawable.list_tab_icon_aiprotection_n);
                    }
                    else if (pendingCount == 3) {
                        holder.icon.setImageResource(R.drawable.list_tab_icon_aiprotection_on);
                    }
                    else if (pendingCount == 4) {
                        holder.icon.setImageResource(R.drawable.list_tab_icon_aiprotection_on);
                        holder.icon.setColorFilter(context.getResources().getColor(R.color.font_color_red));
                    }
                    else {
                        holder.icon.setImageResource(R.drawable.list_tab_icon_aiprotection_off);
                    }
                }
                else if (itemInfo.action.equals(NotificationAction.enableRemoteConnection) || itemInfo.action.equals(NotificationAction.remoteTunnelNotSupported) || itemInfo.action.equals(NotificationAction.remoteRebindAccount) || itemInfo.action.equals(NotificationAction.remoteLoginAccount) || itemInfo.action.equals(NotificationAction.remoteNeedBind) || itemInfo.action.equals(NotificationAction.remoteBindAndRegenDdns) || itemInfo.action.equals(NotificationAction.remoteHttpsProtocol) || itemInfo.action.equals(NotificationAction.remoteDdnsRegenerate) || itemInfo.action.equals(NotificationAction.inAppUpdate)) {
                    if (pendingCount == 2) {
                        holder.icon.setImageResource(R.drawable.list_tab_icon_gear_n);
                    }
                    else if (pendingCount == 3) {
                        holder.icon.setImageResource(R.drawable.list_tab_icon_gear_rtu);
                    }
                    else if (pendingCount == 4) {
                        holder.icon.setImageResource(R.drawable.list_tab_icon_gear_rtu);
                        holder.icon.setColorFilter(context.getResources().getColor(R.color.font_color_red));
                    }
                    else {
                        holder.icon.setImageResource(R.drawable.list_tab_icon_gear);
                    }
                }
                else {
                    if (pendingCount == 2) {
                        holder.icon.setImageResource(R.drawable.list_tab_icon_home);
                    }
                    else if (pendingCount == 3) {
                        holder.icon.setImageResource(R.drawable.list_tab_icon_home_n);
                    }
                    else if (pendingCount == 4) {
                        holder.icon.setImageResource(R.drawable.list_tab_icon_home_n);
                        holder.icon.setColorFilter(context.getResources().getColor(R.color.font_color_red));
                    }
                    else {
                        holder.icon.setImageResource(R.drawable.list_tab_icon_device_list);
                    }
                }

                holder.title.setText(itemInfo.title);
                holder.subtitle.setText(itemInfo.message);

                // Each flag controls one control: dismissible shows the overflow menu, visible
                // shows the primary button, actionable shows the secondary button, and sticky
                // shows the badge.
                holder.menuButton.setVisibility(itemInfo.dismissible ? View.VISIBLE : View.GONE);
                // The tags let the shared click handlers in ViewHolder find the item a recycled
                // view is currently bound to.
                holder.menuButton.setTag(itemInfo);

                holder.primaryButton.setText(itemInfo.buttonText);
                holder.primaryButton.setTag(itemInfo);
                holder.primaryButton.setVisibility(itemInfo.visible ? View.VISIBLE : View.GONE);

                holder.secondaryButton.setText(itemInfo.secondaryButtonText);
                holder.secondaryButton.setTag(itemInfo);
                holder.secondaryButton.setVisibility(itemInfo.actionable ? View.VISIBLE : View.GONE);

                holder.badge.setVisibility(itemInfo.sticky ? View.VISIBLE : View.GONE);

                // Recycled holders keep the rows added on earlier binds. Without clearing here,
                // rows from other notifications would pile up.
                holder.container.removeAllViews();
                // Flipper child 0 is the plain layout and child 1 is the card with row container.
                // A style that matches neither leaves the flipper on the child set by the holder's
                // previous bind.
                if (itemInfo.style == NotificationCardStyle.defaultStyle) {
                    holder.flipper.setDisplayedChild(0);
                }
                else if (itemInfo.style == NotificationCardStyle.cardStyle) {
                    holder.flipper.setDisplayedChild(1);

                    // Rows are inflated with a null parent, so each addView below supplies its own
                    // LinearLayout params: full width, wrap height, and a margin_10 bottom margin.
                    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                    // An AiProtection report with more than one item gets an extra heading row
                    // first. It has no divider and no arrow, and its child line asks to turn on
                    // AiProtection.
                    if (NotificationAction.aiProtectionIpsReport.equals(itemInfo.action) && itemInfo.items.size() > 1) {
                        View child_more = inflater.inflate(R.layout.card_item, null);
                        LinearLayout.LayoutParams params_child_more = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        params_child_more.setMargins(0, 0, 0, context.getResources().getDimensionPixelSize(R.dimen.margin_10));
                        child_more.findViewById(R.id.divider).setVisibility(View.GONE);
                        child_more.findViewById(R.id.router_list_item_r).setVisibility(View.GONE);
                        ((TextView) child_more.findViewById(R.id.child_msg)).setText(R.string.str_turn_on_aiprotection);
                        TextView parent_msg_more = child_more.findViewById(R.id.parent_msg);
                        parent_msg_more.setText(R.string.str_ips_to_secure);
                        parent_msg_more.setTextAppearance(R.style.blue_title_bar);
                        holder.container.addView(child_more, params_child_more);
                    }

                    // Each item has the form "parent>child>action".
                    for (Object item : itemInfo.items) {
                        // Splitting "Web threats>3>AiProtection_DPI_MALS" gives parent "Web
                        // threats", child "3" and action "AiProtection_DPI_MALS". Missing parts
                        // become "". A lone ">" splits into zero parts, because split drops
                        // trailing empty strings, and then the parent view keeps its layout text.
                        String[] array = ((String) item).split(">");
                        String parent_msg = (array.length > 0) ? array[0] : "";
                        String child_msg = (array.length > 1) ? array[1] : "";
                        String more_action = (array.length > 2) ? array[2] : "";

                        View child = inflater.inflate(R.layout.card_item, null);

                        // The guard covers that zero-part case; any other string yields at least
                        // one part.
                        if (array.length > 0) {
                            TextView parent_msg_view = child.findViewById(R.id.parent_msg);
                            parent_msg_view.setTextSize(16);
                            parent_msg_view.setText(parent_msg);
                        }

                        TextView child_msg_view = child.findViewById(R.id.child_msg);
                        child_msg_view.setTextSize(16);
                        // A blank child line holds the row's height when the item string has no
                        // child part.
                        child_msg_view.setText(" ");

                        ImageView more_button = child.findViewById(R.id.router_list_item_r);
                        // The arrow is hidden by default and shown only when a click target is
                        // attached below.
                        more_button.setVisibility(View.GONE);

                        if (array.length > 1) {
                            child_msg_view.setText(child_msg);

                            if (NotificationAction.aiProtectionIpsReport.equals(itemInfo.action)) {
                                // Action names are matched ignoring case. Each match shows the
                                // arrow and makes the whole row open a page; an unknown action
                                // leaves the row inert.
                                if (more_action.equalsIgnoreCase("awv_dpi_mals_support")) {
                                    more_button.setVisibility(View.VISIBLE);
                                    // The awv_* variants log the tap and open their page inline;
                                    // the other actions call the matching show*Page helper.
                                    child.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            ASLog.info("AiHome", "Click AiProtection Card");
                                            FragmentTransaction fragmentTransaction = ((MainActivity) context).getSupportFragmentManager().beginTransaction();
                                            fragmentTransaction.replace(R.id.main_layout, ASWebViewFragment.newInstance(1001, "awv_dpi_mals_support"), "ASWebViewFragment");
                                            fragmentTransaction.addToBackStack("awv_dpi_mals_support");
                                            fragmentTransaction.commit();
                                        }
                                    });
                                } else if (more_action.equalsIgnoreCase("AiProtection_DPI_MALS")) {
                                    more_button.setVisibility(View.VISIBLE);
                                    child.setOnClickListener(view -> showDpiMalsPage(view));
                                } else if (more_action.equalsIgnoreCase("awv_dpi_vp_support")) {
                                    more_button.setVisibility(View.VISIBLE);
                                    child.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            ASLog.info("AiHome", "Click AiProtection Card");
                                            FragmentTransaction fragmentTransaction = ((MainActivity) context).getSupportFragmentManager().beginTransaction();
                                            fragmentTransaction.replace(R.id.main_layout, ASWebViewFragment.newInstance(1002, "awv_dpi_vp_support"), "ASWebViewFragment");
                                            fragmentTransaction.addToBackStack("awv_dpi_vp_support");
                                            fragmentTransaction.commit();
                                        }
                                    });
                                } else if (more_action.equalsIgnoreCase("AiProtection_DPI_VP")) {
                                    more_button.setVisibility(View.VISIBLE);
                                    child.setOnClickListener(view -> showDpiVpPage(view));
                                } else if (more_action.equalsIgnoreCase("awv_dpi_cc_support")) {
                                    more_button.setVisibility(View.VISIBLE);
                                    child.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            ASLog.info("AiHome", "Click AiProtection Card");
                                            FragmentTransaction fragmentTransaction = ((MainActivity) context).getSupportFragmentManager().beginTransaction();
                                            fragmentTransaction.replace(R.id.main_layout, ASWebViewFragment.newInstance(1003, "awv_dpi_cc_support"), "ASWebViewFragment");
                                            fragmentTransaction.addToBackStack("awv_dpi_cc_support");
                                            fragmentTransaction.commit();
                                        }
                                    });
                                } else if (more_action.equalsIgnoreCase("AiProtection_DPI_CC")) {
                                    more_button.setVisibility(View.VISIBLE);
                                    child.setOnClickListener(view -> showDpiCcPage(view));
                                } else if (more_action.equalsIgnoreCase("AiProtection_ARK_MALS")) {
                                    more_button.setVisibility(View.VISIBLE);
                                    child.setOnClickListener(view -> showArkMalsPage(view));
                                } else if (more_action.equalsIgnoreCase("AiProtection_ARK_ADBLOCK")) {
                                    more_button.setVisibility(View.VISIBLE);
                                    child.setOnClickListener(view -> showArkAdblockPage(view));
                                } else if (more_action.equalsIgnoreCase("AiProtection_ARK_TRACKER")) {
                                    more_button.setVisibility(View.VISIBLE);
                                    child.setOnClickListener(view -> showArkTrackerPage(view));
                                } else if (more_action.equalsIgnoreCase("AiProtection_ARK_IDS")) {
                                    more_button.setVisibility(View.VISIBLE);
                                    child.setOnClickListener(view -> showArkIdsPage(view));
                                }

                                // With at least one mesh node, a row whose parent text equals the
                                // signed-item string gets the sign image on its left, except for
                                // the ARK_IDS row. currentDevice is read from the engine here, so
                                // a null device lands in the catch block.
                                if (AiHomeEngine.getInstance().currentDevice.nodeList.size() >= 1 && parent_msg.equalsIgnoreCase(holder.itemView.getContext().getString(R.string.str_aiprotection_signed_item)) && !more_action.equalsIgnoreCase("AiProtection_ARK_IDS")) {
                                    ImageView router_list_item_l = child.findViewById(R.id.router_list_item_l);
                                    router_list_item_l.setVisibility(View.VISIBLE);
                                    router_list_item_l.setImageResource(R.drawable.asus_sign);
                                }
                            }
                        }

                        // Rows in a card never show a divider.
                        child.findViewById(R.id.divider).setVisibility(View.GONE);

                        LinearLayout.LayoutParams params_child = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        params_child.setMargins(0, 0, 0, context.getResources().getDimensionPixelSize(R.dimen.margin_10));
                        holder.container.addView(child, params_child);

                        // For portStatus cards every row, whatever its action part, gets the arrow
                        // and opens router detail for its parent text.
                        if (itemInfo.action.equals(NotificationAction.portStatus)) {
                            more_button.setVisibility(View.VISIBLE);
                            String finalParent_msg = parent_msg;
                            child.setOnClickListener(view -> showRouterDetail(finalParent_msg, view));
                        }
                    }

                    // With no mesh nodes, the sign image is instead appended once, at the bottom
                    // right of the whole card.
                    if (NotificationAction.aiProtectionIpsReport.equals(itemInfo.action) && AiHomeEngine.getInstance().currentDevice.nodeList.size() == 0) {
                        ImageView aiprotection_powered_by_asus = new ImageView(context);

                        aiprotection_powered_by_asus.setImageResource(R.drawable.asus_sign);
                        // These are raw pixel sizes, 90 wide and 50 high, so they are not scaled
                        // for screen density.
                        LinearLayout.LayoutParams params_aiprotection_asus_sign = new LinearLayout.LayoutParams(90, 50);
                        params_aiprotection_asus_sign.gravity = Gravity.END;
                        aiprotection_powered_by_asus.setLayoutParams(params_aiprotection_asus_sign);
                        holder.container.addView(aiprotection_powered_by_asus);
                    }
                }
            }
        } catch (Exception e) {
            Log.i("AiHome", "InsightListAdapter onBindViewHolder exception");
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The card is inflated into the parent only for layout params (attach is false);
        // RecyclerView attaches it itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.notification_card, parent, false);

        // The holder gets a click listener that does nothing, so a tap on the card outside its
        // buttons and rows has no effect.
        return new ViewHolder(view, new ListItemHelper.OnClickListener() {
            public void onClick(View view, int position) {
            }
        });
    }

    /**
     * Callbacks the adapter's owner supplies. Each receives the tapped view and the
     * NotificationInfo taken from that view's tag.
     */
    interface NCardEventListener {
        void onPrimaryAction(View view, NotificationInfo item);
        void onSecondaryAction(View view, NotificationInfo item);
        void onRemove(View view, NotificationInfo item);
    }

    /**
     * Holds one card's views. Its click handlers are set once at creation and read the bound item
     * from view tags, so they stay correct after recycling.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView icon;
        public ImageView badge;
        public TextView title;
        public TextView subtitle;
        public ImageView menuButton;
        public Button primaryButton;
        public Button secondaryButton;
        public ViewFlipper flipper;
        public LinearLayout container;
        public ListItemHelper.OnClickListener clickListener;

        public ViewHolder(View view, ListItemHelper.OnClickListener clickListener) {
            super(view);
            icon = view.findViewById(R.id.icon);
            badge = view.findViewById(R.id.badge);
            title = view.findViewById(R.id.title);
            subtitle = (TextView) view.findViewById(R.id.subtitle);
            menuButton = view.findViewById(R.id.menu);
            // The popup is anchored to the menu button, whose tag carries the bound item to
            // onMenuItemClick.
            menuButton.setOnClickListener(v -> showPopupMenu(v));
            primaryButton = view.findViewById(R.id.button1);
            primaryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        // getTag returns the item set by the latest onBindViewHolder for this
                        // holder.
                        NotificationInfo item = (NotificationInfo) view.getTag();
                        listener.onPrimaryAction(view, item);
                    }
                }
            });
            secondaryButton = view.findViewById(R.id.button2);
            secondaryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        NotificationInfo item = (NotificationInfo) view.getTag();
                        listener.onSecondaryAction(view, item);
                    }
                }
            });
            flipper = view.findViewById(R.id.flipper);
            container = view.findViewById(R.id.card);
            this.clickListener = clickListener;
            // Taps on the card's root view go to onClick below and from there to clickListener.
            view.setOnClickListener(this);
        }

        private boolean onMenuItemClick(View view, MenuItem item) {
            // Only the dismiss entry has an effect. It removes the notification from the shared
            // card handler, then tells the listener. This adapter's own list is not changed here.
            if (item.getItemId() == R.id.action_dismiss) {
                NotificationInfo itemInfo = (NotificationInfo)view.getTag();
                AppNotificationCardHandler.getInstance().removeNotification(itemInfo);
                if (listener != null) {
                    listener.onRemove(view, itemInfo);
                }
            }
            // Returns false in every case, so the event is reported as not consumed.
            return false;
        }

        private void showPopupMenu(View view) {
            // Built with the adapter's Context each time the menu button is pressed.
            PopupMenu popup = new PopupMenu(context, view);
            popup.getMenuInflater().inflate(R.menu.notification_menu, popup.getMenu());
            popup.setOnMenuItemClickListener(item -> onMenuItemClick(view, item));
            popup.show();
        }

        @Override
        public void onClick(View view) {
            // Passes the holder's current layout position to the listener that onCreateViewHolder
            // supplied.
            clickListener.onClick(view, getLayoutPosition());
        }
    }
}
