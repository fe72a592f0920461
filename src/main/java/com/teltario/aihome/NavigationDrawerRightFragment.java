/*
 * Supplies the right-hand drawer that lists notifications from the shared NotificationData. An
 * inner BaseAdapter reads that data live for each row. When there are no notifications, an "all
 * caught up" icon and text replace the list. The host activity must implement
 * NavigationDrawerRightCallbacks and call setUp with its DrawerLayout. A tap on a row checks it,
 * closes the drawer and reports the position. After the data changes, updateNotificationView
 * refreshes the list and the empty-state views.
 */
package com.teltario.aihome;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.teltario.aihome.notification.NotificationData;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class NavigationDrawerRightFragment extends Fragment {

    /**
     * selectItem sets the value saved under this key, and onSaveInstanceState writes it out.
     */
    private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";
    private static final String PREF_USER_LEARNED_DRAWER = "navigation_drawer_learned";

    private NavigationDrawerRightCallbacks mCallbacks;
    private ActionBarDrawerToggle mDrawerToggle;

    private DrawerLayout mDrawerLayout;
    private ListView mDrawerListView;
    private View mFragmentContainerView;

    private int mCurrentSelectedPosition = 0;
    private boolean mUserLearnedDrawer;
    private boolean mFromSavedInstanceState;

    private NotificationData mNotificationData;

    private NotificationListViewAdapter mAdapter;
    private ImageView mAllCaughtUpIcon;
    private TextView mAllCaughtUpText;

    public NavigationDrawerRightFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mFromSavedInstanceState = true;
        mUserLearnedDrawer = true;
        // The data must exist before onCreateView, because both the adapter and the empty-state
        // checks read it.
        mNotificationData = NotificationData.getInstance(getActivity());

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_navigation_drawer_right, container, false);

        mDrawerListView = (ListView) rootView.findViewById(R.id.notification_container);
        mDrawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectItem(position);
            }
        });
        mAdapter = new NotificationListViewAdapter(getActivity());
        mDrawerListView.setAdapter(mAdapter);


        mAllCaughtUpIcon = (ImageView) rootView.findViewById(R.id.notification_all_caught_up_icon);
        mAllCaughtUpText = (TextView) rootView.findViewById(R.id.notification_all_caught_up_text);
        // When empty, the icon and text are VISIBLE and the list is GONE; otherwise it is the
        // reverse. updateNotificationView applies the same rule after changes.
        mAllCaughtUpIcon.setVisibility(mNotificationData.isEmpty() ? View.VISIBLE : View.GONE);
        mAllCaughtUpText.setVisibility(mNotificationData.isEmpty() ? View.VISIBLE : View.GONE);
        mDrawerListView.setVisibility(mNotificationData.isEmpty() ? View.GONE : View.VISIBLE);

        return rootView;
    }

    public boolean isDrawerOpen() {
        // Returns false until setUp has stored the drawer layout.
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
    }

    /**
     * Users of this fragment must call this method to set up the navigation drawer interactions.
     *
     * @param fragmentId   The android:id of this fragment in its activity's layout.
     * @param drawerLayout The DrawerLayout containing this fragment's UI.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        // Must be called after the activity's layout holds a view with fragmentId. Until it runs,
        // isDrawerOpen returns false and selectItem skips closing the drawer.
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;

        // set a custom shadow that overlays the main content when the drawer opens
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.END);

    }

    /**
     * Steps run in this order: record the position, check the row, close the drawer, notify the
     * host. Each one is null-guarded, so a tap before setUp or after onDetach only does the steps
     * whose objects exist.
     */
    private void selectItem(int position) {
        mCurrentSelectedPosition = position;
        if (mDrawerListView != null) {
            mDrawerListView.setItemChecked(position, true);
        }
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawer(mFragmentContainerView);
        }
        if (mCallbacks != null) {
            mCallbacks.onNavigationDrawerRightItemSelected(position);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The exception is rethrown with a message naming the interface the host activity lacks.
        try {
            mCallbacks = (NavigationDrawerRightCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerRightCallbacks.");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach so that selectItem no longer calls into an activity the fragment has
        // left.
        mCallbacks = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_SELECTED_POSITION, mCurrentSelectedPosition);
    }

    private void showGlobalContextActionBar() {
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setTitle(R.string.app_name);
    }

    private ActionBar getActionBar() {
        return ((AppCompatActivity) getActivity()).getSupportActionBar();
    }

    String getTimeFormatString(long when) {
        // The time format follows the user's 12- or 24-hour setting for this activity.
        DateFormat fmt = android.text.format.DateFormat.getTimeFormat(getActivity());
        return fmt.format(when);
    }

    String getDateFormatString(long when) {
        Locale l = Locale.getDefault();
        Date dt = new Date(when);

        // The pattern is fixed, with a four-digit year, two-digit month and two-digit day split by
        // slashes, whatever the locale's usual order.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd", l);
        String time = sdf.format(dt);
        return time;
    }

    /**
     * Each row view keeps one of these in its tag. Reused rows then skip the findViewById lookups.
     */
    static class ViewHolder {
        TextView title;
        TextView subtitle;
        TextView when;
        ImageView icon;
    }

    private class NotificationListViewAdapter extends BaseAdapter {
        private Context mContext;
        private LayoutInflater mInflater;

        public NotificationListViewAdapter(Context context) {
            mContext = context;
            mInflater = LayoutInflater.from(mContext);
        }

        @Override
        public int getCount() {
            // Count and items are read from mNotificationData on each call, not copied. An item's
            // id is just its position.
            return mNotificationData.size();
        }

        @Override
        public Object getItem(int position) {
            return mNotificationData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Only new rows are inflated; a recycled convertView already carries its ViewHolder
            // tag.
            if (convertView == null)
                convertView = createView(parent);

            ViewHolder holder = (ViewHolder) convertView.getTag();
            NotificationData.Entry item = (NotificationData.Entry) getItem(position);

            holder.title.setText(item.mainTitle);
            holder.subtitle.setText(item.subTitle);
            // Entries from today show only the time, and older ones show only the date.
            holder.when.setText(
                    DateUtils.isToday(item.when) ? getTimeFormatString(item.when) : getDateFormatString(item.when));

            return convertView;
        }

        public View createView(ViewGroup parent) {
            View convertView = mInflater.inflate(R.layout.notification_list_item, parent, false);
            ViewHolder holder = new ViewHolder();

            holder.title = (TextView) convertView.findViewById(R.id.notification_title);
            holder.subtitle = (TextView) convertView.findViewById(R.id.notification_sub_title);
            holder.when = (TextView) convertView.findViewById(R.id.notification_time);
            holder.icon = (ImageView) convertView.findViewById(R.id.notification_icon);
            convertView.setTag(holder);

            return convertView;
        }
    }

    /**
     * Needs onCreateView to have run, since mAdapter and the three views are set there.
     * notifyDataSetChanged makes the list query getCount and getView again.
     */
    void updateNotificationView() {
        mAdapter.notifyDataSetChanged();
        mAllCaughtUpIcon.setVisibility(mNotificationData.isEmpty() ? View.VISIBLE : View.GONE);
        mAllCaughtUpText.setVisibility(mNotificationData.isEmpty() ? View.VISIBLE : View.GONE);
        mDrawerListView.setVisibility(mNotificationData.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /**
     * position is the list row that was tapped, counted from 0.
     */
    public interface NavigationDrawerRightCallbacks {
        void onNavigationDrawerRightItemSelected(int position);
    }
}
