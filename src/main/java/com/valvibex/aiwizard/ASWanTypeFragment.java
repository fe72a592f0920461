/*
 * Presents the WAN connection types as a list. Picking one stores a type name in the
 * AiWizardEngine singleton and advances the wizard. An inner adapter keeps three parallel lists
 * (titles, subtitles and types) that share one index per row. The type string picks both the cell
 * layout in getView and the tap behaviour in onItemClick. updateData builds seven rows: a heading,
 * a divider and five Type1 options. onItemClick maps the fixed positions 2 to 6 to WAN type names,
 * so the order of rows in updateData and the switch cases must be changed together.
 */
package com.valvibex.aiwizard;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.teltario.engine.AiWizardEngine;
import com.teltario.engine.AiWizardLog;

import java.util.ArrayList;

/**
 * Hosts the list; the inner adapter does all row building and click handling.
 */
public class ASWanTypeFragment  extends Fragment {
    private static final String ARG_SECTION_NUMBER = "section_number";

    public ASWanTypeFragment() {
    }

    public static ASWanTypeFragment newInstance(int sectionNumber) {
        ASWanTypeFragment fragment = new ASWanTypeFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.as_fragment_wantype, container, false);
        // The loading label is set and hidden at once; the list is filled synchronously below, so
        // it is not shown on this path.
        TextView textView = rootView.findViewById(R.id.as_loadingtext);
        textView.setText("Loading");
        textView.setVisibility(View.GONE);

        // ListView Test Data and Click Event
        ASDemoAdapter adapter = new ASDemoAdapter(getActivity());
        // The rows are filled before the adapter is attached, so the first layout already has all
        // seven of them. The adapter also acts as the item click listener.
        adapter.updateData();
        ListView listView = rootView.findViewById(R.id.as_listview);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(adapter);

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /* Demo ListView Adapter */
    public class ASDemoAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
        /**
         * Activity context used only to obtain the LayoutInflater for the cells.
         */
        private Context mContext;
        private LayoutInflater inflater;
        /**
         * Parallel lists: index i in each describes row i. getCount reads only titles, while
         * getView and onItemClick read types and subtitles at the same index, so all three must
         * stay the same length.
         */
        public ArrayList<String> titles = new ArrayList<String>();
        public ArrayList<String> subtitles = new ArrayList<String>();
        public ArrayList<String> types = new ArrayList<String>();

        /**
         * Returns the row's title text rather than a data object.
         */
        public String getItem(int position) {
            return titles.get(position);
        }

        public ASDemoAdapter(Context c) {
            mContext = c;
            this.inflater = LayoutInflater.from(mContext);
        }

        @Override
        public int getCount() {
            return titles.size();
        }

        @Override
        public long getItemId(int position) {
            // Row ids are simply positions; nothing here relies on ids being stable.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a new cell on each call without using convertView. The layout is chosen by
            // the row's types entry, compared ignoring case.
            View view = null;
            View v = null;

            if(types.get(position).equalsIgnoreCase("Section")) {
                v = inflater.inflate(R.layout.as_cell_section, parent, false);
            } else if(types.get(position).equalsIgnoreCase("Type1")) {
                v = inflater.inflate(R.layout.as_cell_type1, parent, false);
            } else if(types.get(position).equalsIgnoreCase("Type2")) {
                v = inflater.inflate(R.layout.as_cell_type2, parent, false);
            } else if(types.get(position).equalsIgnoreCase("Switch")) {
                v = inflater.inflate(R.layout.as_cell_switch, parent, false);
            } else if(types.get(position).equalsIgnoreCase("Input1")) {
                v = inflater.inflate(R.layout.as_cell_input1, parent, false);
            } else if(types.get(position).equalsIgnoreCase("Input2")) {
                v = inflater.inflate(R.layout.as_cell_input2, parent, false);
            } else if(types.get(position).equalsIgnoreCase("Selection")) {
                v = inflater.inflate(R.layout.as_cell_selection, parent, false);
            } else if(types.get(position).equalsIgnoreCase("Image")) {
                v = inflater.inflate(R.layout.as_cell_image, parent, false);
            } else if(types.get(position).equalsIgnoreCase("Button1")) {
                v = inflater.inflate(R.layout.as_cell_button1, parent, false);
            } else if(types.get(position).equalsIgnoreCase("Button2")) {
                v = inflater.inflate(R.layout.as_cell_button2, parent, false);
            } else if(types.get(position).equalsIgnoreCase("Title1")) {
                v = inflater.inflate(R.layout.as_cell_title1, parent, false);
            } else if(types.get(position).equalsIgnoreCase("Title2")) {
                v = inflater.inflate(R.layout.as_cell_title2, parent, false);
            } else if(types.get(position).equalsIgnoreCase("Title3")) {
                v = inflater.inflate(R.layout.as_cell_title3, parent, false);
            }

            view = (View) v;
            // Every cell layout must contain as_title, because the title is set for every row
            // type.
            TextView titleView = v.findViewById(R.id.as_title);
            titleView.setText(titles.get(position));

            // A second dispatch on the same type fills in the extras for that type. Section and
            // Image rows get only the title; Switch reads its state from the subtitle, and the
            // Button types use the subtitle as the button label.
            if(types.get(position).equalsIgnoreCase("Section")) {

            } else if(types.get(position).equalsIgnoreCase("Type1")) {
                TextView subtitle = v.findViewById(R.id.as_subtitle);
                subtitle.setText(subtitles.get(position));
            } else if(types.get(position).equalsIgnoreCase("Type2")) {
                TextView subtitle = v.findViewById(R.id.as_subtitle);
                subtitle.setText(subtitles.get(position));
            } else if(types.get(position).equalsIgnoreCase("Switch")) {
                Switch switchView = v.findViewById(R.id.as_switch);
                // Only "ON", in any case, checks the switch; any other subtitle, including an
                // empty one, leaves it off.
                if(subtitles.get(position).equalsIgnoreCase("ON")) {
                    switchView.setChecked(true);
                } else {
                    switchView.setChecked(false);
                }
            } else if(types.get(position).equalsIgnoreCase("Input1")) {
                TextView subtitle = v.findViewById(R.id.as_subtitle);
                subtitle.setText(subtitles.get(position));
            } else if(types.get(position).equalsIgnoreCase("Input2")) {
                TextView subtitle = v.findViewById(R.id.as_subtitle);
                subtitle.setText(subtitles.get(position));
            } else if(types.get(position).equalsIgnoreCase("Selection")) {
                TextView subtitle = v.findViewById(R.id.as_subtitle);
                subtitle.setText(subtitles.get(position));
            } else if(types.get(position).equalsIgnoreCase("Image")) {

            } else if(types.get(position).equalsIgnoreCase("Button1")) {
                Button button = v.findViewById(R.id.as_button);
                button.setText(subtitles.get(position));
            } else if(types.get(position).equalsIgnoreCase("Button2")) {
                Button button = v.findViewById(R.id.as_button);
                button.setText(subtitles.get(position));
            } else if(types.get(position).equalsIgnoreCase("Title1")) {
                TextView subtitle = v.findViewById(R.id.as_subtitle);
                subtitle.setText(subtitles.get(position));
            } else if(types.get(position).equalsIgnoreCase("Title2")) {
                TextView subtitle = v.findViewById(R.id.as_subtitle);
                subtitle.setText(subtitles.get(position));
            } else if(types.get(position).equalsIgnoreCase("Title3")) {
                TextView subtitle = v.findViewById(R.id.as_subtitle);
                subtitle.setText(subtitles.get(position));
            }

            // Tags each cell 1000 + position, so row 4 gets 1004; onItemClick logs this tag.
            view.setTag(1000 + position);
            return view;
        }

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {
            // The position i indexes the same parallel lists that getView used to draw the tapped
            // row.
            AiWizardLog.debug("DemoAiWizard", "onItemClick " + view.getTag() + " " + i);
            if(types.get(i).equalsIgnoreCase("Section")) {

            } else if(types.get(i).equalsIgnoreCase("Type1")) {
                // Positions map to WAN types; for example, tapping row 4 stores "Static IP". A
                // Type1 row at any other position stores an empty string.
                switch (i) {
                    case 2:
                        AiWizardEngine.getInstance().selectedWanType = "DHCP";
                        break;
                    case 3:
                        AiWizardEngine.getInstance().selectedWanType = "PPPoE";
                        break;
                    case 4:
                        AiWizardEngine.getInstance().selectedWanType = "Static IP";
                        break;
                    case 5:
                        AiWizardEngine.getInstance().selectedWanType = "PPTP";
                        break;
                    case 6:
                        AiWizardEngine.getInstance().selectedWanType = "L2TP";
                        break;
                    default:
                        AiWizardEngine.getInstance().selectedWanType = "";
                        break;
                }

                // Every Type1 tap advances the wizard after the type is stored; the cast requires
                // AiWizardMainActivity as the host.
                AiWizardMainActivity activity = (AiWizardMainActivity) getActivity();
                activity.clickNextButton(null);
            } else if(types.get(i).equalsIgnoreCase("Type2")) {

            } else if(types.get(i).equalsIgnoreCase("Switch")) {

            } else if(types.get(i).equalsIgnoreCase("Input1")) {
               ((AiWizardMainActivity) getActivity()).showDemoDialog("Edit " + titles.get(i), subtitles.get(i));
            } else if(types.get(i).equalsIgnoreCase("Input2")) {
                ((AiWizardMainActivity) getActivity()).showDemoDialog("Edit", titles.get(i), subtitles.get(i));
            } else if(types.get(i).equalsIgnoreCase("Selection")) {
                ((AiWizardMainActivity) getActivity()).showDemoSelectionDialog(titles.get(i), subtitles.get(i));
            } else if(types.get(i).equalsIgnoreCase("Image")) {

            } else if(types.get(i).equalsIgnoreCase("Button1")) {

            } else if(types.get(i).equalsIgnoreCase("Button2")) {

            } else if(types.get(i).equalsIgnoreCase("Title1")) {

            } else if(types.get(i).equalsIgnoreCase("Title2")) {

            } else if(types.get(i).equalsIgnoreCase("Title3")) {

            } else {
                ((AiWizardMainActivity) getActivity()).showDemoDialog();
            }
        }

        /**
         * Rebuilds all three lists from scratch. The three add sequences below must line up index
         * by index, because each index is one row.
         */
        public void updateData() {
            AiWizardLog.debug("DemoAiWizard", "ASDemoAdapter updateData");

            titles.clear();
            subtitles.clear();
            types.clear();

            // Row 0 is the heading, row 1 is the divider with an empty title, and rows 2 to 6 are
            // DHCP, PPPoE, Static IP, PPTP and L2TP, in the order the click switch expects.
            titles.add(getString(R.string.c257_qis_wantype_title));
            titles.add("");
            titles.add(getString(R.string.c254_wan_dhcp));
            titles.add(getString(R.string.c258_wan_pppoe));
            titles.add(getString(R.string.c207_staticip_title));
            titles.add(getString(R.string.c207_pptp_title));
            titles.add(getString(R.string.c207_l2tp_title));

            subtitles.add(getString(R.string.c256_qis_wantype_desc));
            // The divider's subtitle is never drawn, because getView sets nothing beyond the title
            // for Section rows.
            subtitles.add("Section");
            subtitles.add("");
            subtitles.add("");
            subtitles.add("");
            subtitles.add("");
            subtitles.add("");

            // These entries decide each row's cell layout and click handling: Title2 for the
            // heading, Section for the divider and Type1 for the selectable options.
            types.add("Title2");
            types.add("Section");
            types.add("Type1");
            types.add("Type1");
            types.add("Type1");
            types.add("Type1");
            types.add("Type1");

            // Tells an attached ListView to redraw. On the first call from onCreateView the
            // adapter is not attached yet, so the list simply reads the filled data when it is
            // set.
            notifyDataSetChanged();
        }
    }
}
