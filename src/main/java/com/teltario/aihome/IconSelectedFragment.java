/*
 * Lets the user pick a new icon for one network client, named by the "MAC" argument, from seven
 * five-column grids, and pushes that choice to the engine's current device. Tapping a cell stores
 * the selected icon, highlights it, clears any earlier highlight and enables the toolbar action.
 * That action sends an icon-type commit and shows a progress dialog. The engine callback,
 * registered only while the fragment is resumed, checks that commit and, when it succeeds, uploads
 * the icon and applies client settings as a second commit. Success of the second commit navigates
 * back.
 */
package com.teltario.aihome;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.aihome.util.ThemeUtil;
import com.teltario.engine.ASClient;
import com.teltario.engine.ASCommit;
import com.teltario.engine.ASDevice;
import com.teltario.engine.AiHomeEngine;

import java.io.File;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class IconSelectedFragment extends ToolbarFragment {
    private Button selectButton;
	/**
	 * Client identifier from the arguments, used both to find the client and as the key of the
	 * icon request.
	 */
	private String mac;
	/**
	 * Resolved in onCreateView, either from the device's client list or newly created, so it is
	 * non-null after the view exists.
	 */
	private ASClient client;
	private String deviceName;
	/**
	 * Second commit, started only after iconCommit reports result 1.
	 */
	private ASCommit pendingCommit;
	/**
	 * Stays null until a grid cell is tapped, and the toolbar action stays disabled until then.
	 */
	private IconListDataGetter.Icon selectedIcon;
	/**
	 * Adapter holding the highlighted icon; lets a tap in one grid clear a highlight left in any
	 * of the other six.
	 */
	private IconListAdapter selectedAdapter;
	private ASCommit iconCommit;

	AiHomeEngine.Callback engineCallback = new AiHomeEngine.Callback(){
		@Override
		public boolean updateUI(long l) {
			// Only state 2 is acted on, and setting it to 3 right away keeps later updateUI calls
			// from handling the same result again.
			if(iconCommit!=null&&iconCommit.state==2){
				iconCommit.state = 3;
				if( iconCommit.result== 1) {
					ASDevice device = AiHomeEngine.getInstance().currentDevice;
					device.clearClientIcon(mac);
					Uri iconUri = Uri.parse("android.resource://" + getResources().getResourcePackageName(selectedIcon.iconResId)
							+ '/' + getResources().getResourceTypeName(selectedIcon.iconResId)
							+ '/' + getResources().getResourceEntryName(selectedIcon.iconResId));
					device.uploadClientIcon(mac, selectedIcon.code, 3, iconUri);
					// The old icon file is read from client.userIcon before the branches below
					// overwrite that field, so the earlier local file is removed first.
					Uri oldIconUri = Uri.parse(client.userIcon);
					File file = new File(oldIconUri.getPath());
					if(file.exists()){
						boolean success = file.delete();
						Log.d("ASDevice", "Delete old icon : " + success);
					}
					// With router icons the client falls back to an empty userIcon and the cache
					// is re-synced; otherwise the local resource URI is stored and saved as a
					// managed icon.
					if(device.customIconSupport) {
						if (device.useRouterIcons) {
							client.isManaged = false;
							client.userIcon = "";
							device.clearCustomIconCache();
							device.syncCustomIcons();
						} else{
							client.isManaged = true;
							client.userIcon = iconUri.toString();
							device.saveCustomIcons();
						}
					}
					// Chains the settings commit; the progress dialog stays up until this commit
					// is handled below.
					pendingCommit = AiHomeEngine.getInstance().currentDevice.applyClientSettings();
				}else{
					dismissProgressDialog();
					Toast.makeText(getContext(), R.string.aicam_failed_device_list,Toast.LENGTH_SHORT).show();
				}
			}

			// Handled the same way as iconCommit: state 2 is marked 3, the dialog closes, and only
			// result 1 leaves the screen.
			if(pendingCommit!=null&&pendingCommit.state==2){
				pendingCommit.state = 3;
				dismissProgressDialog();
				if(pendingCommit.result== 1){
					navigateBack();
				}else{
					Toast.makeText(getContext(), R.string.aicam_failed_device_list,Toast.LENGTH_SHORT).show();
				}

			}
			return true;
		}
	};

	/**
	 * Sends a JSON body of the form {"<mac>": {"type": <icon code>}} and keeps the returned commit
	 * for the callback to check. If building the JSON throws, iconCommit is not replaced.
	 */
	private void sendIconRequest(){
		ASDevice device = AiHomeEngine.getInstance().currentDevice;
		JSONObject jObject = new JSONObject();
		try {
			JSONObject msg = new JSONObject();
			msg.put("type", selectedIcon.code);
			jObject.put(mac, msg);
			iconCommit = device.setClientIconTypes(jObject);
		} catch (Exception error) {
			error.printStackTrace();
		}
		showProgressDialog();
	}

	public static IconSelectedFragment newInstance() {
        IconSelectedFragment fragment = new IconSelectedFragment();
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_iconselected, container, false);

        selectButton = view.findViewById(R.id.select_button);

        RecyclerView recyclerView = view.findViewById(R.id.group_1);
        // Each of the seven groups gets its own adapter over its own icon list, which is why
        // selection state is tracked across adapters.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 5));
        IconListAdapter adapter = new IconListAdapter(new IconListDataGetter(IconListDataGetter.groupOne).getIcons());
        recyclerView.setAdapter(adapter);

		RecyclerView recyclerView2 = view.findViewById(R.id.group_2);
		recyclerView2.setLayoutManager(new GridLayoutManager(getContext(), 5));
		IconListAdapter adapter2 = new IconListAdapter(new IconListDataGetter(IconListDataGetter.groupTwo).getIcons());
		recyclerView2.setAdapter(adapter2);

		RecyclerView recyclerView3 = view.findViewById(R.id.group_3);
		recyclerView3.setLayoutManager(new GridLayoutManager(getContext(), 5));
		IconListAdapter adapter3 = new IconListAdapter(new IconListDataGetter(IconListDataGetter.groupThree).getIcons());
		recyclerView3.setAdapter(adapter3);

		RecyclerView recyclerView4 = view.findViewById(R.id.group_4);
		recyclerView4.setLayoutManager(new GridLayoutManager(getContext(), 5));
		IconListAdapter adapter4 = new IconListAdapter(new IconListDataGetter(IconListDataGetter.groupFour).getIcons());
		recyclerView4.setAdapter(adapter4);

		RecyclerView recyclerView5 = view.findViewById(R.id.group_5);
		recyclerView5.setLayoutManager(new GridLayoutManager(getContext(), 5));
		IconListAdapter adapter5 = new IconListAdapter(new IconListDataGetter(IconListDataGetter.groupFive).getIcons());
		recyclerView5.setAdapter(adapter5);

		RecyclerView recyclerView6 = view.findViewById(R.id.group_6);
		recyclerView6.setLayoutManager(new GridLayoutManager(getContext(), 5));
		IconListAdapter adapter6 = new IconListAdapter(new IconListDataGetter(IconListDataGetter.groupSix).getIcons());
		recyclerView6.setAdapter(adapter6);

		RecyclerView recyclerView7 = view.findViewById(R.id.group_7);
		recyclerView7.setLayoutManager(new GridLayoutManager(getContext(), 5));
		IconListAdapter adapter7 = new IconListAdapter(new IconListDataGetter(IconListDataGetter.groupSeven).getIcons());
		recyclerView7.setAdapter(adapter7);

		// Requires arguments with "MAC" and "device_name"; getArguments returning null would throw
		// here.
		Bundle bundle = getArguments();
		mac = bundle.getString("MAC");
		deviceName = bundle.getString("device_name");
		ASDevice device = AiHomeEngine.getInstance().currentDevice;
		// Client uuids are matched to the MAC ignoring case, so "AA:BB" and "aa:bb" find the same
		// client.
		for (int i = 0; i < device.clientList.size(); i++) {
			ASClient c = (ASClient) device.clientList.get(i);
			if (c.uuid.equalsIgnoreCase(mac)) {
				client = c;
				break;
			}
		}
		// Without a match, a new client object is created so the later commit handling always has
		// a client to update.
		if (client == null) {
			client = device.createClient(mac);
			Log.d("AiHome", "Client data is null in change icon dialog. Create an empty client object");
		}
        return view;
    }

	@Override
	public void onPause() {
		super.onPause();
		// Removing the callback while paused means commit results are only checked while resumed,
		// so none are acted on until onResume adds the callback again.
		AiHomeEngine.getInstance().removeCallback(engineCallback);
	}

	@Override
	public void onResume() {
		super.onResume();
		AiHomeEngine.getInstance().addCallback(engineCallback);
	}

	@Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        toolbar.setTitle(R.string.btn_auto_care_icon_select);
        toolbar.inflateMenu(R.menu.select_device);
        // Disabled until onClick in a view holder enables it, so sendIconRequest never runs with
        // selectedIcon null.
        toolbar.getMenu().findItem(R.id.action_select_device).setEnabled(false);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    case R.id.action_select_device:
                        // The only menu item acted on; any other id falls through without effect.
                        sendIconRequest();
                        break;
                    default: break;
                }
                return false;
            }
        });
    }

    /**
     * Binds a list of icons to grid cells, showing each icon's drawable and painting its
     * background by its selected flag.
     */
    public class IconListAdapter extends RecyclerView.Adapter<IconListAdapter.IconViewHolder> {
        private List items;

        public IconListAdapter(List items) {
            this.items = items;
        }

        public List getItems() {
            return this.items;
        }

        @Override
        public void onBindViewHolder(@NonNull IconViewHolder holder, int position) {
            holder.iconView.setImageResource(((IconListDataGetter.Icon) this.items.get(position)).iconResId);
            // Selected icons get the theme's primary color; all others get the theme's transparent
            // value, which also resets recycled cells.
            if (((IconListDataGetter.Icon) this.items.get(position)).selected) {
                int background = ThemeUtil.getThemeColor(getContext(), R.attr.colorPrimary);
                holder.backgroundView.setBackgroundColor(background);
            } else {
                int transparent = ThemeUtil.getThemeAttributeValue(getContext(), R.attr.android_transparent);
                holder.backgroundView.setBackgroundColor(transparent);
            }
        }

        @NonNull
        @Override
        public IconViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Each cell uses the same item layout, whichever of the seven grids it belongs to.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_icon, parent, false);
            return new IconViewHolder(v);
        }

        @Override
        public int getItemCount() {
            return this.items.size();
        }

        public class IconViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            private ImageView iconView;
            private View backgroundView;

            public IconViewHolder(@NonNull View itemView) {
                super(itemView);

                // The icon view id comes from a library R class, while the background view id
                // comes from this app's R.
                iconView = itemView.findViewById(com.valvibex.aiwizardlibrary.R.id.icon);
                backgroundView = itemView.findViewById(R.id.background_view);

                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                toolbar.getMenu().findItem(R.id.action_select_device).setEnabled(true);
                // The clicked item is looked up by its current adapter position, so the selection
                // matches the row as now bound.
                selectedIcon = (IconListDataGetter.Icon) IconListAdapter.this.items.get(this.getAdapterPosition());
                IconSelectedFragment.this.selectButton.setText(IconSelectedFragment.this.selectedIcon.nameResId);
                IconSelectedFragment.this.selectButton.setVisibility(View.VISIBLE);
                // Clears every flag in the previously active adapter, not just one item, since the
                // old selection may be in any of its rows.
                if (selectedAdapter != null) {
                    for (Iterator<IconListDataGetter.Icon> iterator = selectedAdapter.getItems().iterator(); iterator.hasNext(); ) {
                        (iterator.next()).selected = false;
                    }
                    selectedAdapter.notifyDataSetChanged();
                }
                // Flag set after the clearing loop, so tapping a cell in the same grid ends with
                // exactly that cell selected.
                selectedIcon.selected = true;
                selectedAdapter = IconListAdapter.this;
                // Only the tapped row is rebound here; a full refresh was already requested for
                // the previous adapter.
                IconListAdapter.this.notifyItemChanged(this.getAdapterPosition());
            }
        }
    }
}
