/*
 * Non-cancelable dialog that lists account-binding providers and reports either the chosen
 * provider id or a cancel to an optional Callback before dismissing. The isCN argument decides
 * which provider entry is shown. SpinnerItem objects hold each title, provider value and icon.
 * buildListData() copies titles and icons into the adapter in the same order, so onItemClick can
 * map an adapter position back to a provider value. Use newInstance() so onCreate finds the flag;
 * without arguments isCn stays false.
 */
package com.teltario.aihome.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.aihome.R;
import com.teltario.aihome.settings.IconListAdapter;
import com.teltario.natnl.NatnlConfig;

import java.util.ArrayList;
import java.util.List;

public class AccountBindingListDialog extends ThemeBaseDialog implements IconListAdapter.OnItemClickListener {
    private boolean isCn;
    private Callback callback = null;
    /**
     * Raw list of SpinnerItem objects, rebuilt on every onCreateView; its order defines the
     * adapter positions.
     */
    private List items;

    public static AccountBindingListDialog newInstance(boolean isCn) {
        AccountBindingListDialog fragment = new AccountBindingListDialog();
        Bundle args = new Bundle();
        args.putBoolean("isCN", isCn);
        fragment.setArguments(args);
        return fragment;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public interface Callback {
        void onSelect(String selectedServiceId);
        void onCancel();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            isCn = getArguments().getBoolean("isCN");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(2131558622, container, false);
        // Back presses and outside touches do not close the dialog, so the user leaves only by
        // picking an item or pressing Cancel, and both notify the callback.
        setCancelable(false);

        items = new ArrayList<SpinnerItem>();
        // Must run before buildListData(), which reads items.
        loadItems();

        RecyclerView recyclerView = v.findViewById(R.id.rv_account);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        IconListAdapter adapter = new IconListAdapter();
        adapter.setItems(buildListData());
        adapter.setOnItemClickListener(this);

        recyclerView.setAdapter(adapter);

        Button cancelButton = v.findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(callback != null) callback.onCancel();
                dismiss();
            }
        });

        return v;
    }

    @Override
    public void onItemClick(int position) {
        // The adapter was built from items in the same order, so position 0 maps to the single
        // provider that loadItems() added.
        String value = ((SpinnerItem)items.get(position)).value;
        if(callback != null)
            callback.onSelect(value);
        dismiss();
    }

    class SpinnerItem {
        public String title;
        public String value;
        public int iconResId;

        SpinnerItem(String title, String value, int iconResId) {
            this.title = title;
            this.value = value;
            this.iconResId = iconResId;
        }

        @Override
        public String toString() {
            return this.title;
        }
    }

    private void loadItems() {
        items.clear();
        // The list is cleared first and each branch adds exactly one entry, so the list always
        // holds a single item.
        if(isCn){
            items.add(new AccountBindingListDialog.SpinnerItem(getString(2132017377), NatnlConfig.providerAsusCn, 2131232131));
        }
        else{
            items.add(new AccountBindingListDialog.SpinnerItem(getString(2132017383), NatnlConfig.providerTencentWeChat, 2131232486));
        }
    }

    private List<IconListAdapter.ListData> buildListData() {
        List<IconListAdapter.ListData> data = new ArrayList<>();
        // The cast holds because loadItems() only adds SpinnerItem; toString() supplies the title
        // shown in the row.
        for (SpinnerItem i : (List<SpinnerItem>)items) {
            data.add(new IconListAdapter.ListData(i.toString(), i.iconResId));
        }
        return data;
    }
}
