/*
 * Base for settings menus that list SettingItem rows in a RecyclerView and open the fragment named
 * by the tapped row. Subclasses supply the rows and the toolbar title. onCreateView fetches the
 * rows and hands that same list to the adapter, so click positions index straight into items. A
 * tap waits AppUtil.defaultLimit before the target fragment is created and shown.
 */
package com.teltario.aihome.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.aihome.R;
import com.teltario.aihome.ToolbarFragment;
import com.teltario.aihome.util.AppUtil;

import java.util.List;

public abstract class SettingMenuBaseFragment extends ToolbarFragment
		implements ItemListAdapter.OnItemClickListener {

	ItemListAdapter adapter;
	List items;
	View rootView;

	/**
	 * Called once per view creation. Each element must be a SettingItem, because clicks cast it.
	 */
	protected abstract List getItems();

	protected abstract int getTitleResId();

	/**
	 * The delayed call can run after the fragment has been detached. In that case requireActivity
	 * would throw, so the method returns early.
	 */
	private void openSettingFragment(int position) {
		if (!isAdded()) {
			return;
		}
		// The raw List needs a cast. The position comes from the adapter, which was built on this
		// same list.
		SettingItem item = (SettingItem)items.get(position);
		Fragment fragment = SettingUtil.createFragmentByName(item.getFragmentName());
		// A row whose name yields no fragment does nothing when tapped.
		if (fragment != null) {
			AppUtil.showFragment(requireActivity(), fragment);
		}
	}

	@Override
	public void onItemClick(View view, int position) {
		// Uses the clicked view's handler, so the open step happens on the UI thread after the
		// delay.
		view.postDelayed(() -> openSettingFragment(position),
						 AppUtil.defaultLimit);
	}

	public ItemListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
	                         ViewGroup container,
	                         Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.setting_dashboard_fragment,
									container,
									false);

		// Replaced each time the view is recreated, and the new adapter wraps the new list.
		items = getItems();

		RecyclerView rvItem = rootView.findViewById(R.id.container_item_list);
		rvItem.setLayoutManager(new LinearLayoutManager(getActivity()));

		adapter = new ItemListAdapter(items);
		adapter.setClickListener(this);
		rvItem.setAdapter(adapter);

		return rootView;
	}

	@Override
	public void onViewCreated(@NonNull View view,
							  Bundle bundle) {
		super.onViewCreated(view, bundle);
		// toolbar comes from ToolbarFragment and must be ready by the time super.onViewCreated
		// returns.
		toolbar.setTitle(getTitleResId());
	}
}
