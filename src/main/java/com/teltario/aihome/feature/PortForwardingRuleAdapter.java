package com.teltario.aihome.feature;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.aihome.util.GameProfileUtils;
import com.teltario.aihome.util.ImageUtils;
import com.teltario.engine.ASClient;
import com.teltario.engine.ASLog;
import com.teltario.engine.ASPortForwarding;
import com.teltario.engine.AiHomeEngine;
import com.valvibex.aiwizardlibrary.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Objects;

public class PortForwardingRuleAdapter extends RecyclerView.Adapter<PortForwardingRuleAdapter.ViewHolder> {
    private ArrayList items;
    private int iconStyle;
    private boolean splitAtSign;
    private OnItemClickListener itemClickListener;
    private String ipLabel;
    private String portLabel;
    private String protocolLabel;
    private float letterIconSize;
    private int highlightColor;

    public static class ListItem {
        public ASPortForwarding rule;
        boolean isConnected, isSelected, isFavorite;
    }

    public PortForwardingRuleAdapter(ArrayList items, int iconStyle, boolean splitAtSign) {
        this.items = items;
        this.iconStyle = iconStyle;
        this.splitAtSign = splitAtSign;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView iconView, toggleView;
        private TextView titleView, detailView, clientView, protocolView;
        private View expandView;

        public ViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.icon);
            titleView = itemView.findViewById(R.id.title);
            detailView = itemView.findViewById(R.id.detail);
            clientView = itemView.findViewById(R.id.client);
            protocolView = itemView.findViewById(R.id.protocol);
            expandView = itemView.findViewById(R.id.expand);
            toggleView = itemView.findViewById(R.id.toggle);
            itemView.setOnClickListener(view -> {
                if(itemClickListener != null) {
                    itemClickListener.onItemClick(getLayoutPosition());
                }
            });
        }

        View getExpandView() {
            return expandView;
        }

        ImageView getToggleView() {
            return toggleView;
        }

        ImageView getIconView() {
            return iconView;
        }

        TextView getClientView() {
            return clientView;
        }

        TextView getTitleView() {
            return titleView;
        }

        TextView getDetailView() {
            return detailView;
        }

        TextView getProtocolView() {
            return protocolView;
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(2131559364, parent, false);
        // Labels and colours are cached here and read in onBindViewHolder; a holder is always
        // created before any bind.
        portLabel = parent.getContext().getString(2132019943);
        ipLabel = parent.getContext().getString(2132019940);
        protocolLabel = parent.getContext().getString(2132019944);
        Drawable icon = ContextCompat.getDrawable(parent.getContext(), 2131232203);
        // A missing drawable throws NullPointerException with this message.
        Objects.requireNonNull(icon, "Get icon size exception.");
        // Letter icons are 80% of this icon's width, e.g. 48 px gives 38.4 px.
        letterIconSize = icon.getIntrinsicWidth() * 0.80f;
        highlightColor = parent.getResources().getColor(2131100576);
        return new ViewHolder(view);
    }

    /**
     * Returns the first client with this IP (case-insensitive) that has a non-empty name. Unnamed
     * matches are skipped, and null is returned if none is found.
     */
    private String findClientName(String ipAddress) {
        AiHomeEngine aiHomeEngine = AiHomeEngine.getInstance();
        ArrayList clients = aiHomeEngine.currentDevice.clientList;
        for(int i = 0, max = clients.size();i < max;++i) {
            ASClient client = (ASClient)clients.get(i);
            if(client.ip.equalsIgnoreCase(ipAddress)) {
                if(client.deviceName.length() > 0) {
                    return client.deviceName;
                }
            }
        }
        return null;
    }

    /**
     * Title and port must both match, ignoring case; the first matching profile's platform is
     * returned, else null.
     */
    private String findGameIconName(String title, String port) {
        GameProfileUtils gpu = GameProfileUtils.getInstance();
        LinkedList<GameProfileUtils.GameProfile> gps = gpu.getProfiles();
        for(GameProfileUtils.GameProfile gp : gps) {
            if(gp.title.equalsIgnoreCase(title) && gp.port.equalsIgnoreCase(port)) {
                return gp.platform;
            }
        }
        return null;
    }

    /**
     * Flips selection and rebinds only this row, so the expand view and toggle image follow.
     */
    private void toggleSelection(ListItem item, int position, View v) {
        item.isSelected = !item.isSelected;
        notifyItemChanged(position);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Every entry must be a ListItem or this cast throws.
        ListItem item = (ListItem)items.get(position);
        String triggerPort = item.rule.serviceName;
        String deviceName = "";
        Drawable icon;
        // An empty title falls back to the port.
        if(triggerPort.length() == 0) {
            triggerPort = item.rule.portRange;
        }
        // The title may carry a device name after '@'
        else if(splitAtSign && triggerPort.contains("@")) {
            // Splits only when there are exactly two parts, so "8080@Switch" gives title "8080"
            // and device "Switch". "a@b@c" and "abc@" (split drops the trailing empty part) keep
            // the whole title.
            String[] ss = triggerPort.split("@");
            if(ss.length == 2) {
                deviceName = ss[1];
                triggerPort = ss[0];
            }
        }
        String port = portLabel + " : " + item.rule.portRange;
        // Set favorite mark
        if(item.isFavorite) {
            // Two spaces are prepended: the ImageSpan replaces only the first one (0..1) with the
            // mark, and the second keeps the mark apart from the text. Line 236 trims them back
            // off.
            triggerPort = "  " + triggerPort;
            SpannableString ss = new SpannableString(triggerPort);
            Drawable markIcon = ContextCompat.getDrawable(holder.itemView.getContext(), 2131232457);
            // ImageSpan draws within the drawable's bounds, so without this the mark would have no
            // size.
            markIcon.setBounds(0, 0, markIcon.getIntrinsicWidth(), markIcon.getIntrinsicHeight());
            DrawableCompat.setTint(markIcon, highlightColor);
            ss.setSpan(new ImageSpan(markIcon, ImageSpan.ALIGN_BOTTOM), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.getTitleView().setText(ss);
            SpannableString portSS = new SpannableString(port);
            portSS.setSpan(new ForegroundColorSpan(highlightColor), 0, portSS.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.getDetailView().setText(portSS);
        }
        else {
            holder.getTitleView().setText(triggerPort);
            holder.getDetailView().setText(port);
        }

        // The client name, if found, is appended in parentheses after the IP.
        String ClientIpView = ipLabel + " : " + item.rule.localIp;
        String deviceName2 = findClientName(item.rule.localIp);
        if(deviceName2 != null) {
            ClientIpView += " (" + deviceName2 + ")";
        }
        holder.getClientView().setText(ClientIpView);

        String protocol = protocolLabel;
        if(!item.rule.protocolIndex.isEmpty()) {
            try {
                String[] strings = holder.itemView.getResources().getStringArray(2130903048);
                // protocolIndex indexes the string array. A non-numeric or out-of-range value is
                // caught and logged, leaving the bare label.
                protocol += " : " + strings[Integer.parseInt(item.rule.protocolIndex)];
            } catch(Exception ex) {
                ASLog.debugWithThrowable("AiHome", PortForwardingRuleAdapter.class.getName() + " - " + "onBindViewHolder - exception", ex);
            }
        }
        else {
            if(item.rule.protocol.equalsIgnoreCase("BOTH")) {
                protocol += " : " + item.rule.protocol + " (TCP & UDP)";
            }
            else {
                protocol += " : " + item.rule.protocol;
            }
        }
        holder.getProtocolView().setText(protocol);

        // Connected rows always get the badged icon; the device name and game profile are not
        // used.
        if(item.isConnected) {
            int fgIcon = (iconStyle == 2) ? 2131232203 : 2131232201;
            Resources resources = holder.itemView.getResources();
            int badgeSize = resources.getDimensionPixelSize(2131165321);
            icon = ImageUtils.buildBadgedIcon(holder.itemView.getContext(), fgIcon, 2131232172, badgeSize);
        }
        else {
            if(deviceName.isEmpty()) {
                // A device name taken from the title wins over a game profile match. The lookup
                // may return null, which falls through to the letter icon.
                deviceName = findGameIconName(item.rule.serviceName, item.rule.portRange);
            }
            int fgIcon, fgColor;
            if(iconStyle == 2) {
                fgIcon = 2131232203;
                fgColor = holder.itemView.getResources().getColor(2131100675);
            }
            else {
                fgIcon = 2131232201;
                fgColor = holder.itemView.getResources().getColor(2131100668);
            }
            if(deviceName != null) {
                icon = ImageUtils.buildIconFromName(holder.itemView.getContext(), fgIcon, deviceName, fgColor, letterIconSize);
            }
            else {
                // Trim drops the favorite padding so the letter comes from the title itself; an
                // empty title gives an empty letter.
                CharSequence c = (triggerPort.length() > 0) ? triggerPort.trim().subSequence(0, 1) : "";
                icon = ImageUtils.buildLetterIcon(holder.itemView.getContext(), fgIcon, c, fgColor);
            }
        }
        holder.getIconView().setImageDrawable(icon);

        holder.getExpandView().setVisibility(item.isSelected ? View.VISIBLE : View.GONE);
        holder.getToggleView().setImageResource(item.isSelected ? 2131232235 : 2131232234);
        // Set on every bind because holders are reused for other rows.
        holder.getToggleView().setOnClickListener(v -> toggleSelection(item, position, v));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }
}
