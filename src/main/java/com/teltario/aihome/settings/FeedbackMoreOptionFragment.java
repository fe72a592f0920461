/*
 * Base for single-choice feedback option screens. A subclass supplies the layout and fills items
 * with FeedbackFragment.FeedbackItem entries. onCreateView turns these into a one-line list whose
 * clicks come back to onItemClick, and the entry whose label equals the selected_value argument
 * shows its icon.
 */
package com.teltario.aihome.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.aihome.ListOneLineAdapter;
import com.teltario.aihome.R;
import com.teltario.aihome.ToolbarFragment;

import java.util.ArrayList;
import java.util.List;

public abstract class FeedbackMoreOptionFragment extends ToolbarFragment implements ListOneLineAdapter.OnItemClickListener {

    /**
     * The argument key under which the current label is passed.
     */
    protected static String selectedValueKey = "selected_value";

    public List items;
    private String selectedValue = "";

    abstract int getLayoutId();

    abstract void initItems();

    /**
     * No-op default; subclasses override it to act on a choice.
     */
    @Override
    public void onItemClick(int position) {

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null && getArguments().containsKey(selectedValueKey)) {
            // The default keeps selectedValue non-null, so the label comparison never sees null.
            selectedValue = getArguments().getString(selectedValueKey, "");
        }

        View rootView = inflater.inflate(getLayoutId(), container, false);
        // initItems must run before setupRecycler, because buildItemData reads items.
        initItems();
        setupRecycler(rootView);

        return rootView;
    }

    private List buildItemData() {
        List dataList = new ArrayList();
        for (int i = 0 ;i < items.size();  i++) {
            ListOneLineAdapter.ListData data = new ListOneLineAdapter.ListData(getContext(), ((FeedbackFragment.FeedbackItem)items.get(i)).resId);
            dataList.add(data);
            // With selected_value "5GHz", only the item labelled "5GHz" gets showIcon; an empty
            // value marks none unless some label is empty.
            if (selectedValue.equals(((FeedbackFragment.FeedbackItem)items.get(i)).label)) {
                data.showIcon = true;
            }
        }
        return dataList;
    }

    private void setupRecycler(View rootView) {
        RecyclerView recyclerView = rootView.findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        ListOneLineAdapter adapter = new ListOneLineAdapter();
        adapter.setItems(buildItemData());
        adapter.setOnItemClickListener(this);

        recyclerView.setAdapter(adapter);
    }

}
