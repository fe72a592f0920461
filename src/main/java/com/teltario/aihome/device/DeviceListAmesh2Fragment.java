/*
 * Shows the current device followed by its mesh nodes in a pull-to-refresh list. The items list is
 * shared with the adapter and rebuilt by updateItems in four cases: on resume, after a
 * pull-to-refresh delay, and whenever the engine callback finds the GetClientList commit in state
 * 2. The engine callback is registered only between onResume and onPause, and onStop drops any
 * pending delayed refresh.
 */
package com.teltario.aihome.device;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.teltario.aihome.R;
import com.teltario.engine.ASCommit;
import com.teltario.engine.ASDevice;
import com.teltario.engine.AiHomeEngine;

import java.util.ArrayList;

public class DeviceListAmesh2Fragment extends Fragment {

    private Context context;
    private AiHomeEngine engine;
    private ASDevice device;
    private RecyclerView recyclerView;
    private DeviceListAdapterAiMesh2 adapter;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Shared by reference with the adapter; each updateItems call is followed by
     * notifyDataSetChanged.
     */
    private ArrayList items;
    private SwipeRefreshLayout swipeRefresh;
    private Handler handler;
    /**
     * Read by BottomOffsetDecoration to decide whether the last row gets extra bottom space.
     */
    private boolean showFooter;


    /**
     * Returns a new instance of this fragment for the given section
     * number.
     */
    public static DeviceListAmesh2Fragment newInstanceForSection(int section) {
        DeviceListAmesh2Fragment fragment = new DeviceListAmesh2Fragment();
        Bundle args = new Bundle();
        args.putInt("section_number", section);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        engine = AiHomeEngine.getInstance();
        device = engine.currentDevice;

        context = getActivity();
        items = new ArrayList();
        // Created in onCreate, which runs on the main thread, so the delayed refresh work also
        // runs there and can touch views.
        handler = new Handler();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_devicelist_page_amesh2, container, false);

        recyclerView = rootView.findViewById(R.id.devicelist_recyclerview);
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Pull-to-refresh stays enabled only while the first attached row's top is at or
                // below the list's top edge; once that row has scrolled up, a downward drag
                // scrolls the list instead.
                int top = 0;
                if (recyclerView != null && recyclerView.getChildCount() != 0) {
                    top = recyclerView.getChildAt(0).getTop();
                }
                swipeRefresh.setEnabled((top < 0 ? false : true));
            }
        });

        adapter = new DeviceListAdapterAiMesh2(context, items, true);
        recyclerView.setAdapter(adapter);

        swipeRefresh = rootView.findViewById(R.id.swipe_container);

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            public void onRefresh() {

                // Sends four update requests, then rebuilds after a fixed 2000 ms delay instead of
                // waiting for replies.
                device.requestClientList();
                device.requestStatusUpdate();
                device.requestTroubleshootingState();
                device.requestMeshNodeList();

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The rebuild is skipped when swipeRefresh.isRefreshing() returns false.
                        if (swipeRefresh.isRefreshing()) {
                            swipeRefresh.setRefreshing(false);

                            updateItems();
                            adapter.notifyDataSetChanged();
                        }
                    }
                }, 2 * 1000);
            }
        });

        swipeRefresh.setColorSchemeResources(R.color.colorPrimary);
        float height = getResources().getDimension(R.dimen.tabbar_height);
        BottomOffsetDecoration bottomOffsetDecoration = new BottomOffsetDecoration((int) height);
        recyclerView.addItemDecoration(bottomOffsetDecoration);

        // Mesh nodes are requested here unless the device is a main router without AiMesh support.
        if (device.aimeshSupported) {
            device.requestMeshNodeList();
        } else if (!device.isMainRouter) {
            device.requestMeshNodeList();
        }
        
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with addCallback in onResume, so the engine does not call updateUI while the
        // fragment is paused.
        engine.removeCallback(engineCallback);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Clears a spinner left from before the pause; any still-pending delayed refresh then
        // skips its rebuild, and this method rebuilds instead.
        if (swipeRefresh.isRefreshing()) {
            swipeRefresh.setRefreshing(false);
        }
        updateItems();
        adapter.notifyDataSetChanged();
        engine.addCallback(engineCallback);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Drops any pending delayed refresh, so it cannot run after the fragment stops.
        handler.removeCallbacksAndMessages(null);
    }

    AiHomeEngine.Callback engineCallback = new AiHomeEngine.Callback() {
        public boolean updateUI(long flags) {
            ASCommit getClientListCommit = (ASCommit) engine.currentDevice.actionCommits.get(ASDevice.Action.GetClientList);
            boolean getClientListDone =
                    (getClientListCommit != null) && (getClientListCommit.state == 2);

            if (getClientListDone) {
                // The adapter is null before onCreateView, so engine updates that arrive earlier
                // are ignored.
                if (adapter != null) {
                    updateItems();
                    adapter.notifyDataSetChanged();
                }
            }
            return true;
        }
    };

    private void updateItems() {
        items.clear();
        // The device itself is row 0, followed by the nodes in nodeList order.
        items.add(device);
        items.addAll(device.nodeList);
    }

    // Adds bottom space below the last item when the footer is shown.
    class BottomOffsetDecoration extends RecyclerView.ItemDecoration {
        /**
         * Bottom padding in pixels, taken from the tabbar_height dimension.
         */
        private int mBottomOffset = 0;

        public BottomOffsetDecoration(int bottomOffset) {
            mBottomOffset = bottomOffset;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            int dataSize = state.getItemCount();

            // Uses the adapter position rather than the child index. Example: with 5 items, only
            // position 4 gets mBottomOffset, and only while showFooter is true; every other case
            // resets the offset to zero.
            int position = parent.getChildAdapterPosition(view);

            if (dataSize > 0 && position == dataSize - 1) {
                if (showFooter) {
                    outRect.set(0, 0, 0, mBottomOffset);
                } else {
                    outRect.set(0, 0, 0, 0);
                }
            } else {
                outRect.set(0, 0, 0, 0);
            }
        }
    }

}
