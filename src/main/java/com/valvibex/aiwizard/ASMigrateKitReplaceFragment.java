/*
 * Builds a list of choices for the old router and passes the chosen one to the wizard engine.
 * onCreateView stores the shared AiWizardEngine singleton in the aiwizard field before it creates
 * the adapter, because the adapter's updateData reads aiwizard.connectStarted to decide whether
 * the repeater row appears. The inner adapter keeps three parallel lists (titles, subtitles,
 * types) that getView and onItemClick both index by row position. getView stores each row's
 * subtitle as the view tag; for a Type1 row, onItemClick reads that tag back, writes it to the
 * engine and asks the host AiWizardMainActivity to advance.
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
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.teltario.engine.AiWizardEngine;
import com.teltario.engine.AiWizardLog;

import java.util.ArrayList;

/**
 * Lists what to do with the old router as rows. Choosing a "Type1" row stores that row's subtitle
 * in the engine's operationMode and moves the wizard on.
 */
public class ASMigrateKitReplaceFragment extends Fragment {
    /**
     * Shared wizard engine, set in onCreateView. It must be non-null before
     * ASDemoAdapter.updateData runs, since that method reads connectStarted from it.
     */
    AiWizardEngine aiwizard = null;
    /**
     * Supplies the rows and also handles their taps, because it is set as both the ListView's
     * adapter and its item click listener.
     */
    ASDemoAdapter adapter = null;

    ListView    listView = null;

    /**
     * Bundle key under which newInstance stores the section number.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";

    /**
     * Puts the section number in the arguments Bundle, where the framework keeps it if it
     * re-creates the fragment.
     */
    public static ASMigrateKitReplaceFragment newInstance(int sectionNumber) {
        ASMigrateKitReplaceFragment fragment = new ASMigrateKitReplaceFragment();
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
        // Registers the fragment for options-menu callbacks; onCreateOptionsMenu and
        // onOptionsItemSelected below only defer to the superclass.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.ai_content_as_migrate_kit_replace, container, false);

        ViewGroup layout_title = rootView.findViewById(R.id.layout_title);
        TextView title = layout_title.findViewById(R.id.title);
        TextView subtitle = layout_title.findViewById(R.id.subtitle);

        title.setText("Please choose setting backup to setup your new router.");
        subtitle.setText("");

        // Must be fetched before the adapter is built, because updateData a few lines down reads
        // aiwizard.
        aiwizard = AiWizardEngine.getInstance();

        adapter = new ASDemoAdapter(getActivity());
        // Fills the lists now so the ListView has rows as soon as the adapter is attached.
        adapter.updateData();

        listView = rootView.findViewById(R.id.list);
        listView.setAdapter(adapter);
        // The same object serves rows and handles clicks, so the tags set in getView and the index
        // lookups in onItemClick use the same lists.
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
        // Clears the action bar title as the fragment stops. getActivity returns null once the
        // fragment is detached, hence the early return.
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        if (activity == null) return;
        ActionBar actionBar = activity.getSupportActionBar();
        actionBar.setTitle("");
    }

    /**
     * Describes each row by its position across three parallel lists, which must stay the same
     * length. types picks the layout and the tap behaviour, titles fills R.id.title, and subtitles
     * fills the type's secondary widget and becomes the row tag.
     */
    public class ASDemoAdapter
            extends BaseAdapter
            implements AdapterView.OnItemClickListener {
        private Context mContext;
        private LayoutInflater inflater;

        public ArrayList<String> titles;
        public ArrayList<String> subtitles;
        public ArrayList<String> types;

        @Override
        public String getItem(int arg0) {
            // Returns the row's title, not its subtitle; onItemClick gets the subtitle from the
            // view tag instead.
            return titles.get(arg0);
        }

        public ASDemoAdapter(Context context) {
            mContext = context;
            inflater = LayoutInflater.from(context);

            titles = new ArrayList<String>();
            subtitles = new ArrayList<String>();
            types = new ArrayList<String>();
        }

        @Override
        public int getCount() {
            // The row count comes from titles alone, which is why updateData must grow all three
            // lists together.
            return titles.size();
        }

        @Override
        public long getItemId(int arg0) {
            // The id is the position itself, so onItemClick can use id as an index into the lists.
            return arg0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is not reused, so the layout
            // always matches this position's type. Type names are compared ignoring case, and each
            // one maps to its own ai_item_ layout.
            View rowView = null;
            if (types.get(position).equalsIgnoreCase("Section"))
                rowView = inflater.inflate(R.layout.ai_item_section, parent, false);
            else if (types.get(position).equalsIgnoreCase("Type1"))
                rowView = inflater.inflate(R.layout.ai_item_type1, parent, false);
            else if (types.get(position).equalsIgnoreCase("Type2"))
                rowView = inflater.inflate(R.layout.ai_item_type2, parent, false);
            else if (types.get(position).equalsIgnoreCase("Type3"))
                rowView = inflater.inflate(R.layout.ai_item_type3, parent, false);
            else if (types.get(position).equalsIgnoreCase("Switch"))
                rowView = inflater.inflate(R.layout.ai_item_switch, parent, false);
            else if (types.get(position).equalsIgnoreCase("Input1"))
                rowView = inflater.inflate(R.layout.ai_item_input1, parent, false);
            else if (types.get(position).equalsIgnoreCase("Input2"))
                rowView = inflater.inflate(R.layout.ai_item_input2, parent, false);
            else if (types.get(position).equalsIgnoreCase("Selection"))
                rowView = inflater.inflate(R.layout.ai_item_selection, parent, false);
            else if (types.get(position).equalsIgnoreCase("Image"))
                rowView = inflater.inflate(R.layout.ai_item_image, parent, false);
            else if (types.get(position).equalsIgnoreCase("Progress1"))
                rowView = inflater.inflate(R.layout.ai_item_progress1, parent, false);
            else if (types.get(position).equalsIgnoreCase("Progress2"))
                rowView = inflater.inflate(R.layout.ai_item_progress2, parent, false);
            else if (types.get(position).equalsIgnoreCase("Button1"))
                rowView = inflater.inflate(R.layout.ai_item_button1, parent, false);
            else if (types.get(position).equalsIgnoreCase("Button2"))
                rowView = inflater.inflate(R.layout.ai_item_button2, parent, false);
            else if (types.get(position).equalsIgnoreCase("Title1"))
                rowView = inflater.inflate(R.layout.ai_item_title1, parent, false);
            else if (types.get(position).equalsIgnoreCase("Title2"))
                rowView = inflater.inflate(R.layout.ai_item_title2, parent, false);
            else if (types.get(position).equalsIgnoreCase("Title3"))
                rowView = inflater.inflate(R.layout.ai_item_title3, parent, false);
            else if (types.get(position).equalsIgnoreCase("Step"))
                rowView = inflater.inflate(R.layout.ai_item_step, parent, false);

            // Every layout chosen above needs an R.id.title view, because the title is set before
            // any type-specific branch.
            TextView title = rowView.findViewById(R.id.title);
            title.setText(titles.get(position));

            if (types.get(position).equalsIgnoreCase("Section")) {
            }
            else if (types.get(position).equalsIgnoreCase("Type1")) {
                // Type1 rows keep the subtitle text but hide it, so only the title is shown while
                // the value still travels through the tag set below.
                TextView subtitle = rowView.findViewById(R.id.subtitle);
                subtitle.setText(subtitles.get(position));
                subtitle.setVisibility(View.GONE);
            }
            else if (types.get(position).equalsIgnoreCase("Type2")) {
                TextView subtitle = rowView.findViewById(R.id.subtitle);
                subtitle.setText(subtitles.get(position));
            }
            else if (types.get(position).equalsIgnoreCase("Type3")) {
                TextView subtitle = rowView.findViewById(R.id.subtitle);
                subtitle.setText(subtitles.get(position));
            }
            else if (types.get(position).equalsIgnoreCase("Switch")) {
                // A Switch row is on only when its subtitle equals "ON" ignoring case; any other
                // text, including empty, leaves it off.
                Switch switchState = rowView.findViewById(R.id.switch_state);
                if (subtitles.get(position).equalsIgnoreCase("ON"))
                    switchState.setChecked(true);
                else
                    switchState.setChecked(false);
            }
            else if (types.get(position).equalsIgnoreCase("Input1")) {
                TextView subtitle = rowView.findViewById(R.id.subtitle);
                subtitle.setText(subtitles.get(position));
            }
            else if (types.get(position).equalsIgnoreCase("Input2")) {
                TextView subtitle = rowView.findViewById(R.id.subtitle);
                subtitle.setText(subtitles.get(position));
            }
            else if (types.get(position).equalsIgnoreCase("Selection")) {
                TextView subtitle = rowView.findViewById(R.id.subtitle);
                subtitle.setText(subtitles.get(position));
            }
            else if (types.get(position).equalsIgnoreCase("Image")) {
            }
            else if (types.get(position).equalsIgnoreCase("Progress1")) {
            }
            else if (types.get(position).equalsIgnoreCase("Progress2")) {
            }
            else if (types.get(position).equalsIgnoreCase("Button1")) {
                // Button1 hides its button after setting the text, while Button2 below keeps it
                // visible.
                Button action = rowView.findViewById(R.id.action);
                action.setText(subtitles.get(position));
                action.setVisibility(View.GONE);
            }
            else if (types.get(position).equalsIgnoreCase("Button2")) {
                Button action = rowView.findViewById(R.id.action);
                action.setText(subtitles.get(position));
            }
            else if (types.get(position).equalsIgnoreCase("Title1")) {
                TextView subtitle = rowView.findViewById(R.id.subtitle);
                subtitle.setText(subtitles.get(position));
            }
            else if (types.get(position).equalsIgnoreCase("Title2")) {
                TextView subtitle = rowView.findViewById(R.id.subtitle);
                subtitle.setText(subtitles.get(position));
            }
            else if (types.get(position).equalsIgnoreCase("Title3")) {
                TextView subtitle = rowView.findViewById(R.id.subtitle);
                subtitle.setText(subtitles.get(position));
            }
            else if (types.get(position).equalsIgnoreCase("Step")) {
                TextView subtitle = rowView.findViewById(R.id.subtitle);
                subtitle.setText(subtitles.get(position));
            }

            // The tag carries the subtitle to onItemClick. For example, tapping the "Change it
            // into an AP" row sets operationMode to "AP Mode".
            rowView.setTag(subtitles.get(position));

            return rowView;
        }

        /**
         * Dispatches on the tapped row's type, using id as the index (it equals position through
         * getItemId). Only Type1 changes engine state. Input1, Input2 and Selection open dialogs
         * on the host with the row's title and subtitle, a type not listed opens the plain demo
         * dialog, and every other listed type does nothing. The host must be an
         * AiWizardMainActivity for the casts to succeed.
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            AiWizardLog.debug("DemoAiWizard", "onItemClick " + view.getTag() + " " + position + " " + id);

            if (types.get((int)id).equalsIgnoreCase("Section"))
                ;
            else if (types.get((int)id).equalsIgnoreCase("Type1")) {
                // The row tag holds the chosen mode's subtitle
                AiWizardEngine aiwizard = AiWizardEngine.getInstance();
                // With connectStarted true, tapping the first row sets operationMode to "Repeater
                // Mode". String.valueOf turns a null tag into the text "null" instead of throwing.
                aiwizard.operationMode = String.valueOf(view.getTag());
                // Both engine fields are written before clickNextButton is called, and any earlier
                // replace note is reset to empty.
                aiwizard.replaceModeNote = "";

                ((AiWizardMainActivity)getActivity()).clickNextButton(null);
            }
            else if (types.get((int)id).equalsIgnoreCase("Type2"))
                ;
            else if (types.get((int)id).equalsIgnoreCase("Type3"))
                ;
            else if (types.get((int)id).equalsIgnoreCase("Switch"))
                ;
            else if (types.get((int)id).equalsIgnoreCase("Input1"))
                ((AiWizardMainActivity)getActivity()).showDemoDialog("Edit " + titles.get((int) id), subtitles.get((int) id));
            else if (types.get((int)id).equalsIgnoreCase("Input2"))
                ((AiWizardMainActivity)getActivity()).showDemoDialog("Edit", titles.get((int) id), subtitles.get((int) id));
            else if (types.get((int)id).equalsIgnoreCase("Selection"))
                ((AiWizardMainActivity)getActivity()).showDemoSelectionDialog(titles.get((int) id), subtitles.get((int) id));
            else if (types.get((int)id).equalsIgnoreCase("Image"))
                ;
            else if (types.get((int)id).equalsIgnoreCase("Progress1"))
                ;
            else if (types.get((int)id).equalsIgnoreCase("Progress2"))
                ;
            else if (types.get((int)id).equalsIgnoreCase("Button1"))
                ;
            else if (types.get((int)id).equalsIgnoreCase("Button2"))
                ;
            else if (types.get((int)id).equalsIgnoreCase("Title1"))
                ;
            else if (types.get((int)id).equalsIgnoreCase("Title2"))
                ;
            else if (types.get((int)id).equalsIgnoreCase("Title3"))
                ;
            else if (types.get((int)id).equalsIgnoreCase("Step"))
                ;
            else
                ((AiWizardMainActivity)getActivity()).showDemoDialog();
        }

        /**
         * Rebuilds the three lists from scratch, then notifies the list. With connectStarted true
         * the rows are Repeater Mode, AP Mode and Do nothing (3 rows). With it false there are 2
         * rows: AP Mode at position 0 and Do nothing at 1.
         */
        public void updateData() {
            // All three lists are cleared together so they stay the same length, and calling
            // updateData again never duplicates rows.
            titles.clear();
            subtitles.clear();
            types.clear();

            if (aiwizard.connectStarted) {
                titles.add("Change it into a repeater");
                subtitles.add("Repeater Mode");
                types.add("Type1");
            }

            titles.add("Change it into an AP");
            subtitles.add("AP Mode");
            types.add("Type1");

            titles.add("Do nothing");
            subtitles.add("Do nothing");
            types.add("Type1");


            // Makes the attached ListView ask getCount and getView again.
            notifyDataSetChanged();
        }
    }
}
