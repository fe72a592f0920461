/*
 * Shows a grid of router feature tiles whose order comes from the shared engine's saved list, lets
 * the user reorder tiles by dragging one onto another, and opens the matching feature fragment
 * when a tile is tapped. onCreate merges the saved order with a built-in default list, and
 * onCreateView builds one tile per name, tagging each with its name so click, drag and reorder
 * logic can identify it. While dragging, a handler delays each reorder by 200 ms, and each move is
 * mirrored in the name list, the view list, the grid children and the engine's list. onDestroyView
 * stores the scroll offset in the engine, and onDestroy saves the order only when it changed. The
 * back key sends the activity to drawer item 0.
 */
package com.teltario.aihome;

import android.content.ClipData;
import android.content.ClipDescription;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayout;
import android.util.Log;
import android.view.DragEvent;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class ASRouterMoreFragment extends Fragment {
    /**
     * Bundle key under which newInstance stores the section number.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";
    /**
     * Process-wide engine from getInstance; holds the saved tile order, the changed flag and the
     * last scroll offset, so they survive this fragment being recreated.
     */
    public AiHomeEngine dataEngine = null;
    private ScrollView scrollView = null;
    private GridLayout gridLayout = null;
    /**
     * Starts as the full feature list; onCreate removes each name found in the saved order, so
     * what remains is appended after the saved names.
     */
    public ArrayList<String> defaultNames = new ArrayList<String>();
    /**
     * Display order of real tiles; index i here matches index i in views and child i of
     * gridLayout, because filler cells are only added after all real tiles.
     */
    public ArrayList<String> names = new ArrayList<String>();
    public ArrayList<View> views = new ArrayList<View>();
    /**
     * Created in onCreateView and cleared in onDestroyView; it debounces drag reordering so only
     * the last tile entered within 200 ms triggers a move.
     */
    public Handler gridHandler = null;

    public static ASRouterMoreFragment newInstance(int sectionNumber) {
        ASRouterMoreFragment fragment = new ASRouterMoreFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }
    
    public ASRouterMoreFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu to be called, which is where the action bar title is set.
        setHasOptionsMenu(true);

        dataEngine = AiHomeEngine.getInstance();

        // Fifteen built-in entries; their order here is the fallback order for any feature missing
        // from the saved list.
        defaultNames.add("ASRouterBandwidthLimiterFragment");
        defaultNames.add("ASRouterCPUFragment");
        defaultNames.add("ASRouterDiagnosticFragment");
        defaultNames.add("ASRouterDNSFragment");
        defaultNames.add("ASRouterFirmwareUpdateFragment");
        defaultNames.add("ASRouterFTPFragment");
        defaultNames.add("ASRouterGameBoostFragment");
        defaultNames.add("ASRouterParentalControlFragment");
        defaultNames.add("ASRouterQISFragment");
        defaultNames.add("ASRouterSambaFragment");
        defaultNames.add("ASRouterSecurityScanFragment");
        defaultNames.add("ASRouterBackupFragment");
        defaultNames.add("ASRouterShareWifiFragment");
        defaultNames.add("ASRouterTrafficDataFragment");
        defaultNames.add("ASRouterWifiEcoModeFragment");

        // Saved names keep their saved order but are kept only if they are in the default list, so
        // unknown names are dropped and a repeated name is kept once, because its first match
        // removes it. Example: saved [ASRouterFTPFragment, Foo, ASRouterCPUFragment] gives FTP,
        // CPU, then the other thirteen defaults in their listed order.
        for(int i=0; i<dataEngine.moreItemNames.size(); i++){
            String name = dataEngine.moreItemNames.get(i);
            if(defaultNames.contains(name)){
                names.add(name);
                defaultNames.remove(name);
            }
        }
        names.addAll(defaultNames);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout must provide scrollView and gridLayout; both are used later without null
        // checks.
        View rootView = inflater.inflate(R.layout.fragment_more, container, false);
        scrollView = (ScrollView) rootView.findViewById(R.id.scrollView);
        gridLayout = (GridLayout) rootView.findViewById(R.id.gridLayout);

        int nameCount = names.size();
        // Each tile gets a title and icon looked up by name, and its name is stored as the view
        // tag, which click, drag and reorder all read back.
        for(int i=0; i<nameCount; ++i) {
            final View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_more_item, gridLayout, false);

            TextView textView = (TextView)view.findViewById(R.id.textView);
            textView.setText(getGridItemTitleByName(names.get(i)));
            ImageView imageView = (ImageView)view.findViewById(R.id.imageView);
            imageView.setImageResource(getGridItemImageIdByName(names.get(i)));
            view.setTag(names.get(i));

            view.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    clickGridItem(v);
                }
            });
            // A long press starts a drag whose clip label is the tile's name; the tile it enters
            // reads that label to learn which tile is moving.
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    ClipData.Item item = new ClipData.Item((String)v.getTag());
                    String[] clipDescription = {ClipDescription.MIMETYPE_TEXT_PLAIN};
                    ClipData dragData = new ClipData((String) v.getTag(),
                            clipDescription,
                            item);

                    // Enlarges the drag shadow by 1.2; for a 100x80 tile the shadow is 120x96 and
                    // the finger sits at (60, 72), centred across and three quarters down.
                    View.DragShadowBuilder myShadow = new View.DragShadowBuilder(v) {
                        @Override
                        public void onProvideShadowMetrics (Point shadowSize, Point shadowTouchPoint){
                            super.onProvideShadowMetrics(shadowSize, shadowTouchPoint);

                            float scale = 1.2f;
                            View view = this.getView();
                            int scaleWidth = (int) (view.getWidth() * scale);
                            int scaleHeight = (int) (view.getHeight() * scale);
                            shadowSize.set(scaleWidth, scaleHeight);

                            shadowTouchPoint.set(scaleWidth/2, scaleHeight*3/4);
                        }
                        @Override
                        public void onDrawShadow (Canvas canvas) {
                            float scale = 1.2f;
                            // The canvas is scaled before the default drawing so the view fills
                            // the enlarged shadow size set above.
                            canvas.scale(scale, scale);
                            super.onDrawShadow(canvas);
                        }
                    };
                    v.startDrag(dragData, myShadow, v, 0);
                    // Hides the original tile's text and icon while it is dragged;
                    // ACTION_DRAG_ENDED sets them back to 1.
                    setGridItemAlpha(v, 0);
                    return true;
                }
            });

            view.setOnDragListener(new View.OnDragListener() {
                @Override
                public boolean onDrag(View v, DragEvent event) {
                    String currentPosition = "";
                    if(v.getTag() != null)
                        currentPosition = v.getTag().toString();
                    switch (event.getAction()){
                        case DragEvent.ACTION_DRAG_STARTED:
                            break;
                        // Entering a tile schedules moving the dragged item to this tile's index
                        // after 200 ms; entering the dragged tile itself schedules a no-op because
                        // both names match.
                        case DragEvent.ACTION_DRAG_ENTERED:
                            currentPosition += " <- " + event.getClipDescription().getLabel();
                            final String name1 = String.valueOf(event.getClipDescription().getLabel());;
                            final String name2 = v.getTag().toString();
                            // Cancels any move still pending, so quickly passing over several
                            // tiles only moves the item once, to the last tile entered.
                            gridHandler.removeCallbacksAndMessages(null);
                            gridHandler.postDelayed(new Runnable() {
                                public void run() {
                                    updateCurrentDragItemPosition(name1, name2);
                                }
                            }, 200);

                            break;
                        case DragEvent.ACTION_DRAG_EXITED:
                            break;
                        case DragEvent.ACTION_DROP:
                            break;
                        // Every tile that returned true for ACTION_DRAG_STARTED gets this event,
                        // so every tile's alpha is reset to 1, including the dragged one.
                        case DragEvent.ACTION_DRAG_ENDED:
                            setGridItemAlpha(v, 1);
                            break;
                        default:
                            break;
                    }
                    // Returning true, above all for ACTION_DRAG_STARTED, keeps this tile
                    // registered for the later events of the same drag.
                    return true;
                }
            });

            views.add(view);
            gridLayout.addView(view);
        }
        // Pads the last row with filler cells; for example 14 names give 14 % 3 = 2 and one
        // filler, 13 give two fillers, and 15 give none.
        int countModulus = nameCount%3;
        int emptyCount = (countModulus==0)?0:3-countModulus;
        for(int i=0; i<emptyCount; ++i) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_more_item, gridLayout, false);
            // Filler cells take up space but stay invisible, have no tag or listeners and are not
            // added to views, so they never take part in clicks or reordering.
            view.setVisibility(View.INVISIBLE);
            gridLayout.addView(view);
        }

        // Created with no arguments, so it posts to the looper of the thread running onCreateView;
        // the drag listeners read this field only when events arrive, after it is set.
        gridHandler = new Handler();

        // The root view must hold focus to receive the back key through onKeyListener.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener(onKeyListener);

        // The grid is hidden until the posted runnable runs after layout, so the saved offset is
        // applied to measured content and the jump to it is not seen.
        if(dataEngine.morePageScrollY!=0) {
            scrollView.setVisibility(View.INVISIBLE);
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    Log.i("AiHome", "morePageScrollY = " + dataEngine.morePageScrollY);
                    scrollView.scrollTo(0, dataEngine.morePageScrollY);
                    scrollView.setVisibility(View.VISIBLE);
                }
            });
        }

        return rootView;
    }

    @Override
    public void onDestroyView () {
        super.onDestroyView();

        // Read before scrollView is cleared below; the next onCreateView restores this value.
        dataEngine.morePageScrollY = scrollView.getScrollY();
        Log.i("AiHome", "morePageScrollY = " + dataEngine.morePageScrollY);

        // Cancels a pending delayed reorder, which would otherwise run after gridLayout is set to
        // null.
        gridHandler.removeCallbacksAndMessages(null);
        gridHandler = null;

        gridLayout.removeAllViews();
        views.clear();
        gridLayout = null;
        scrollView = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Both lists are rebuilt from scratch in the next onCreate, so they must start empty.
        defaultNames.clear();
        names.clear();

        // Writes the order only when updateCurrentDragItemPosition has moved a tile.
        if (dataEngine.moreItemNamesChanged == true) {
            dataEngine.morelistSave();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // getActivity can be null when the fragment is detached, hence the check; the title is
        // then not set.
        AppCompatActivity actionBarActivity = ((AppCompatActivity) getActivity());
        if (null != actionBarActivity) {
            ActionBar actionBar = actionBarActivity.getSupportActionBar();
            actionBar.setTitle(R.string.tab_text_more);
        }
    }

    /**
     * Consumes the back key's ACTION_DOWN, and on any other action, such as the key going up,
     * calls goBack and returns false.
     */
    private View.OnKeyListener onKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if(keyCode == KeyEvent.KEYCODE_BACK)
            {
                if(event.getAction() == KeyEvent.ACTION_DOWN) {
                    return true;
                }
                else{
                    goBack();
                }
            }
            return false;
        }
    };

    /**
     * Removes the key listener and touch focus first so later back events no longer reach this
     * view, then asks MainActivity to show drawer item 0; always returns true.
     */
    public boolean goBack(){
        View view = (View)getView();
        view.setFocusableInTouchMode(false);
        view.setOnKeyListener(null);

        MainActivity mainActivity=(MainActivity)getActivity();
        mainActivity.onNavigationDrawerItemSelected(0);
        return true;
    }

    /**
     * Moves the tile named name1 to the index held by name2, keeping names, views and gridLayout
     * in step. Example: [A, B, C, D] with A dropped on C gives pos1 0 and pos2 2, then removing A
     * and inserting at 2 yields [B, C, A, D]; D dropped on B yields [A, D, B, C].
     */
    public void updateCurrentDragItemPosition(String name1, String name2){
        Log.i("AiHome", "updateCurrentDragItemPosition");
        if(name1.equals(name2)){
            return;
        }

        // A name not found in the list leaves its index at 0.
        int pos1=0;
        int pos2=0;
        for(int i=0; i<names.size(); i++){
            String name=names.get(i);
            if(name1.equals(name)){
                pos1=i;
            }

            if(name2.equals(name)){
                pos2=i;
            }
        }

        // The view is removed from the grid and added back at the new index, which matches its
        // list index because filler cells all come after the real tiles.
        if(pos1!=pos2){
            String theName=names.remove(pos1);
            View theView=views.remove(pos1);
            gridLayout.removeView(theView);
            names.add(pos2,theName);
            views.add(pos2, theView);
            gridLayout.addView(theView, pos2);

            // Replaces the engine's list with the full current order and sets the flag that
            // onDestroy checks before saving.
            dataEngine.moreItemNames.clear();
            dataEngine.moreItemNames.addAll(names);
            dataEngine.moreItemNamesChanged = true;
        }
    }

    /**
     * Sets the alpha of the tile's text and icon only, not of the tile view itself; returns false
     * for a null view or one lacking either child, as with views not built from the tile layout.
     */
    public boolean setGridItemAlpha(View view, float value){
        if(view==null){
            return false;
        }

        TextView textView=(TextView)view.findViewById(R.id.textView);
        ImageView imageView=(ImageView)view.findViewById(R.id.imageView);
        if(textView==null || imageView==null){
            return false;
        }

        textView.setAlpha(value);
        imageView.setAlpha(value);
        return true;
    }

    /**
     * Reads the tile's name from its tag and ignores a missing or empty tag; names are matched
     * ignoring case, and a name with no branch does nothing.
     */
    public void clickGridItem(View view){
        if(view==null){
            return;
        }

        String gridItemName=(view.getTag()!=null)?view.getTag().toString():"";
        Log.i("AiHome", "clickGridItem " + gridItemName);

        if(gridItemName.length()==0){
            return;
        }

        // These named features only show a toast instead of opening a screen.
        if(gridItemName.equalsIgnoreCase("ASRouterAppSecurityCodeFragment")){
            Toast.makeText(getActivity(), "Coming soon ~", Toast.LENGTH_SHORT).show();
        }
        else if(gridItemName.equalsIgnoreCase("ASRouterBackupFragment")){
            // Clearing any layout transition means the grid changes that follow the replace, such
            // as removeAllViews in onDestroyView, are not animated.
            gridLayout.setLayoutTransition(null);
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction fragmentTransaction=fragmentManager.beginTransaction();
            // Replaces the shared container with the feature screen, using the item's name as the
            // fragment tag.
            fragmentTransaction.replace(R.id.container, ASRouterBackupFragment.newInstance(1), "ASRouterBackupFragment");
            // Commits even if the activity state was already saved, at the cost that this change
            // can be lost if that state is later restored.
            fragmentTransaction.commitAllowingStateLoss();
        }
        else if(gridItemName.equalsIgnoreCase("ASRouterBandwidthLimiterFragment")){
            gridLayout.setLayoutTransition(null);
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction fragmentTransaction=fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.container, ASRouterBandwidthLimiterFragment.newInstance(1), "ASRouterBandwidthLimiterFragment");
            fragmentTransaction.commitAllowingStateLoss();
        }
        else if(gridItemName.equalsIgnoreCase("ASRouterCPUFragment")){
            gridLayout.setLayoutTransition(null);
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction fragmentTransaction=fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.container, ASRouterCPUFragment.newInstance(1), "ASRouterCPUFragment");
            fragmentTransaction.commitAllowingStateLoss();
        }
        else if(gridItemName.equalsIgnoreCase("ASRouterDiagnosticFragment")){
            gridLayout.setLayoutTransition(null);
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction fragmentTransaction=fragmentManager.beginTransaction();
            // Built with its constructor rather than newInstance, so it gets no section number
            // argument.
            fragmentTransaction.replace(R.id.container, new ASRouterDiagnosticFragment(), "ASRouterDiagnosticFragment");
            fragmentTransaction.commitAllowingStateLoss();
        }
        else if(gridItemName.equalsIgnoreCase("ASRouterDNSFragment")){
            gridLayout.setLayoutTransition(null);
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction fragmentTransaction=fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.container, ASRouterDNSFragment.newInstance(1), "ASRouterDNSFragment");
            fragmentTransaction.commitAllowingStateLoss();
        }
        else if(gridItemName.equalsIgnoreCase("ASRouterFirmwareUpdateFragment")){
            gridLayout.setLayoutTransition(null);
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction fragmentTransaction=fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.container, ASRouterFirmwareUpdateFragment.newInstance(1), "ASRouterFirmwareUpdateFragment");
            fragmentTransaction.commitAllowingStateLoss();
        }
        else if(gridItemName.equalsIgnoreCase("ASRouterFTPFragment")){
            gridLayout.setLayoutTransition(null);
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction fragmentTransaction=fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.container, ASRouterFTPFragment.newInstance(1), "ASRouterFTPFragment");
            fragmentTransaction.commitAllowingStateLoss();
        }
        else if(gridItemName.equalsIgnoreCase("ASRouterGameBoostFragment")){
            gridLayout.setLayoutTransition(null);
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction fragmentTransaction=fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.container, ASRouterGameBoostFragment.newInstance(1), "ASRouterGameBoostFragment");
            fragmentTransaction.commitAllowingStateLoss();
        }
        else if(gridItemName.equalsIgnoreCase("ASRouteriTunesServerFragment")){
            Toast.makeText(getActivity(), "Coming soon ~", Toast.LENGTH_SHORT).show();
        }
        else if(gridItemName.equalsIgnoreCase("ASRouterMediaServerFragment")){
            Toast.makeText(getActivity(), "Coming soon ~", Toast.LENGTH_SHORT).show();
        }
        else if(gridItemName.equalsIgnoreCase("ASRouterParentalControlFragment")){
            gridLayout.setLayoutTransition(null);
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction fragmentTransaction=fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.container, ASRouterParentalControlFragment.newInstance(1), "ASRouterParentalControlFragment");
            fragmentTransaction.commitAllowingStateLoss();
        }
        else if(gridItemName.equalsIgnoreCase("ASRouterQISFragment")){
            gridLayout.setLayoutTransition(null);
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction fragmentTransaction=fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.container, ASRouterQISFragment.newInstance(1), "ASRouterQISFragment");
            fragmentTransaction.commitAllowingStateLoss();
        }
        else if(gridItemName.equalsIgnoreCase("ASRouterReportFragment")){
            Toast.makeText(getActivity(), "Coming soon ~", Toast.LENGTH_SHORT).show();
        }
        else if(gridItemName.equalsIgnoreCase("ASRouterSambaFragment")){
            gridLayout.setLayoutTransition(null);
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction fragmentTransaction=fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.container, ASRouterSambaFragment.newInstance(1), "ASRouterSambaFragment");
            fragmentTransaction.commitAllowingStateLoss();
        }
        else if(gridItemName.equalsIgnoreCase("ASRouterSecurityScanFragment")){
            gridLayout.setLayoutTransition(null);
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction fragmentTransaction=fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.container, ASRouterSecurityScanFragment.newInstance(1), "ASRouterSecurityScanFragment");
            fragmentTransaction.commitAllowingStateLoss();
        }
        else if(gridItemName.equalsIgnoreCase("ASRouterShareWifiFragment")){
            gridLayout.setLayoutTransition(null);
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction fragmentTransaction=fragmentManager.beginTransaction();
            // Passes section number 4, where the other feature screens here get 1.
            fragmentTransaction.replace(R.id.container, ASRouterShareWifiFragment.newInstance(4), "ASRouterShareWifiFragment");
            fragmentTransaction.commitAllowingStateLoss();
        }
        else if(gridItemName.equalsIgnoreCase("ASRouterTrafficDataFragment")){
            gridLayout.setLayoutTransition(null);
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction fragmentTransaction=fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.container, ASRouterTrafficDataFragment.newInstance(1), "ASRouterTrafficDataFragment");
            fragmentTransaction.commitAllowingStateLoss();
        }
        else if(gridItemName.equalsIgnoreCase("ASRouterUSBFragment")){
            Toast.makeText(getActivity(), "Coming soon ~", Toast.LENGTH_SHORT).show();
        }
        else if(gridItemName.equalsIgnoreCase("ASRouterWifiBlockListFragment")){
            Toast.makeText(getActivity(), "Coming soon ~", Toast.LENGTH_SHORT).show();
        }
        else if(gridItemName.equalsIgnoreCase("ASRouterWifiEcoModeFragment")){
            gridLayout.setLayoutTransition(null);
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction fragmentTransaction=fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.container, ASRouterWifiEcoModeFragment.newInstance(1), "ASRouterWifiEcoModeFragment");
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    /**
     * Maps an item name, ignoring case, to its tile title; some titles come from string resources,
     * others are fixed English text, and any other name gets "Unknown".
     */
    public String getGridItemTitleByName(String name){
        if(name.equalsIgnoreCase("ASRouterAppSecurityCodeFragment")){
            return "App Security Code";
        }
        else if(name.equalsIgnoreCase("ASRouterBackupFragment")){
            return getString(R.string.setting_backup_title);
        }
        else if(name.equalsIgnoreCase("ASRouterBandwidthLimiterFragment")){
            return getString(R.string.bandwidth_limiter_title);
        }
        else if(name.equalsIgnoreCase("ASRouterCPUFragment")){
            return getString(R.string.cpu_ram_title);
        }
        else if(name.equalsIgnoreCase("ASRouterDiagnosticFragment")){
            return getString(R.string.network_diagnostic_title);
        }
        else if(name.equalsIgnoreCase("ASRouterDNSFragment")){
            return getString(R.string.dns_title);
        }
        else if(name.equalsIgnoreCase("ASRouterFirmwareUpdateFragment")){
            return getString(R.string.firmware_upgrade_title);
        }
        else if(name.equalsIgnoreCase("ASRouterFTPFragment")){
            return getString(R.string.ftp_title);
        }
        else if(name.equalsIgnoreCase("ASRouterGameBoostFragment")){
            return getString(R.string.game_boost_title);
        }
        else if(name.equalsIgnoreCase("ASRouteriTunesServerFragment")){
            return "iTunes Server";
        }
        else if(name.equalsIgnoreCase("ASRouterMediaServerFragment")){
            return "Media Server";
        }
        else if(name.equalsIgnoreCase("ASRouterParentalControlFragment")){
            return getString(R.string.parental_controls_title);
        }
        else if(name.equalsIgnoreCase("ASRouterQISFragment")){
            return getString(R.string.quick_internet_setup_title);
        }
        else if(name.equalsIgnoreCase("ASRouterReportFragment")){
            return "Router Report";
        }
        else if(name.equalsIgnoreCase("ASRouterSambaFragment")){
            return getString(R.string.samba_title);
        }
        else if(name.equalsIgnoreCase("ASRouterSecurityScanFragment")){
            return getString(R.string.network_security_title);
        }
        else if(name.equalsIgnoreCase("ASRouterShareWifiFragment")){
            return getString(R.string.share_wifi_title);
        }
        else if(name.equalsIgnoreCase("ASRouterTrafficDataFragment")){
            return getString(R.string.traffic_data_title);
        }
        else if(name.equalsIgnoreCase("ASRouterUSBFragment")){
            return "USB";
        }
        else if(name.equalsIgnoreCase("ASRouterWifiBlockListFragment")){
            return "WiFi Block List";
        }
        else if(name.equalsIgnoreCase("ASRouterWifiEcoModeFragment")){
            return getString(R.string.eco_mode_title);
        }

        return "Unknown";
    }

    /**
     * Maps an item name, ignoring case, to its tile icon resource, using the same names as
     * getGridItemTitleByName; any other name gets the launcher icon.
     */
    public int getGridItemImageIdByName(String name){
        if(name.equalsIgnoreCase("ASRouterAppSecurityCodeFragment")){
            return R.drawable.icon_app_security_code;
        }
        else if(name.equalsIgnoreCase("ASRouterBackupFragment")){
            return R.drawable.icon_backup;
        }
        else if(name.equalsIgnoreCase("ASRouterBandwidthLimiterFragment")){
            return R.drawable.icon_band_width;
        }
        else if(name.equalsIgnoreCase("ASRouterCPUFragment")){
            return R.drawable.icon_cpu;
        }
        else if(name.equalsIgnoreCase("ASRouterDiagnosticFragment")){
            return R.drawable.icon_diagnostic;
        }
        else if(name.equalsIgnoreCase("ASRouterDNSFragment")){
            return R.drawable.icon_dns;
        }
        else if(name.equalsIgnoreCase("ASRouterFirmwareUpdateFragment")){
            return R.drawable.icon_firmware_update;
        }
        else if(name.equalsIgnoreCase("ASRouterFTPFragment")){
            return R.drawable.icon_ftp;
        }
        else if(name.equalsIgnoreCase("ASRouterGameBoostFragment")){
            return R.drawable.icon_game_boost;
        }
        else if(name.equalsIgnoreCase("ASRouteriTunesServerFragment")){
            return R.drawable.icon_itunes;
        }
        else if(name.equalsIgnoreCase("ASRouterMediaServerFragment")){
            return R.drawable.icon_media_server;
        }
        else if(name.equalsIgnoreCase("ASRouterParentalControlFragment")){
            return R.drawable.icon_parents_control;
        }
        else if(name.equalsIgnoreCase("ASRouterQISFragment")){
            return R.drawable.icon_qis;
        }
        else if(name.equalsIgnoreCase("ASRouterReportFragment")){
            return R.drawable.icon_report;
        }
        else if(name.equalsIgnoreCase("ASRouterSambaFragment")){
            return R.drawable.icon_samba;
        }
        else if(name.equalsIgnoreCase("ASRouterSecurityScanFragment")){
            return R.drawable.icon_security;
        }
        else if(name.equalsIgnoreCase("ASRouterShareWifiFragment")){
            return R.drawable.icon_share_wifi_m;
        }
        else if(name.equalsIgnoreCase("ASRouterTrafficDataFragment")){
            return R.drawable.icon_traffic_data;
        }
        else if(name.equalsIgnoreCase("ASRouterUSBFragment")){
            return R.drawable.icon_usb;
        }
        else if(name.equalsIgnoreCase("ASRouterWifiBlockListFragment")){
            return R.drawable.icon_mac_filter_block;
        }
        else if(name.equalsIgnoreCase("ASRouterWifiEcoModeFragment")){
            return R.drawable.icon_eco_wifi;
        }

        return R.drawable.ic_launcher;
    }
}
