/*
 * Shows a list of login-type strings as rows with an icon and a title. getItemViewType returns 1
 * for every row when compact is true and 0 otherwise. onCreateViewHolder inflates
 * account_short_list_item for type 0 and account_list_item for any other type. onBindViewHolder
 * maps each string to an icon and title, and each holder's click forwards its layout position to
 * the optional listener.
 */
package com.teltario.aihome.commonui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.teltario.natnl.NatnlConfig;
import com.valvibex.aiwizardlibrary.R;

import java.util.List;

public class SocialMediaListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Fixes a single view type for the whole adapter.
     */
    private final boolean compact;
    private OnItemClickListener itemClickListener;
    /**
     * Stored as the caller's list itself, so size and binding read whatever that list holds.
     */
    private final List items;

    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView icon;
        private TextView title;

        public ViewHolder(View view) {
            super(view);
            this.title = view.findViewById(R.id.title);
            this.icon = view.findViewById(R.id.icon);
            // The listener is read at click time, so one set after the holders are built still
            // receives clicks. With no listener set, taps are ignored.
            view.setOnClickListener(view2 -> {
                if (itemClickListener != null) {
                    // getLayoutPosition is the position as currently laid out, and the listener
                    // uses it as an index into the list.
                    itemClickListener.onItemClick(getLayoutPosition());
                }
            });
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int i);
    }

    public SocialMediaListAdapter(List list, boolean compact) {
        this.items = list;
        this.compact = compact;
    }

    public void setItemClickListener(OnItemClickListener onItemClickListener) {
        this.itemClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public int getItemViewType(int i) {
        return this.compact ? 1 : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // Items must be Strings, because any other type fails this cast with a ClassCastException.
        String str = (String) this.items.get(i);
        if (viewHolder instanceof ViewHolder) {
            ViewHolder viewHolder2 = (ViewHolder) viewHolder;
            // This is a substring test, unlike the equality tests below. Any item containing this
            // text takes this row, even if it also equals a provider constant.
            if (str.contains("ASUS")) {
                viewHolder2.icon.setImageResource(R.drawable.common_asus_32);
                viewHolder2.title.setText(R.string.login_type_asus_account);
                return;
            }
            if (str.equals(NatnlConfig.providerGoogle)) {
                viewHolder2.icon.setImageResource(R.drawable.google_g_logo);
                viewHolder2.title.setText(R.string.login_type_google_account);
                return;
            }
            if (str.equals(NatnlConfig.providerFacebook)) {
                viewHolder2.icon.setImageResource(R.drawable.com_facebook_favicon_blue);
                viewHolder2.title.setText(R.string.login_type_facebook_account);
                return;
            }
            if (str.equals(NatnlConfig.providerTencentWeChat)) {
                viewHolder2.icon.setImageResource(R.drawable.icon_wechat);
                viewHolder2.title.setText(R.string.login_type_wechat_account);
                return;
            }
            if (str.equals(NatnlConfig.providerTencentQq)) {
                viewHolder2.icon.setImageResource(R.drawable.icon_qq_c);
                viewHolder2.title.setText(R.string.login_type_tencent_account);
                return;
            } else if (str.equals(NatnlConfig.providerWeibo)) {
                viewHolder2.icon.setImageResource(R.drawable.sina_weibo_s);
                viewHolder2.title.setText(R.string.login_type_Sina_account);
                return;
            } else {
                viewHolder2.icon.setImageResource(R.drawable.ic_smartphone_black_24dp);
                viewHolder2.title.setText(R.string.login_type_legacy_account);
                return;
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View inflate;
        // Type 0 comes from compact being false.
        if (i == 0) {
            inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.account_short_list_item, viewGroup, false);
        } else {
            inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.account_list_item, viewGroup, false);
        }
        return new ViewHolder(inflate);
    }
}
