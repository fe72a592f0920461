/*
 * Shows a list of router operation modes, and when one is tapped, stores it in the shared engine
 * singleton and calls the host activity's clickNextButton. onCreateView fetches the engine, builds
 * the inner adapter, fills it with updateData, and attaches the adapter to the list both as data
 * source and as click listener. The adapter keeps three parallel lists (titles, subtitles, types)
 * indexed by row position. The type picks the row layout, and the subtitle becomes the row view's
 * tag, which is the value a Type1 tap copies into the engine's operationMode. onStop clears the
 * action bar title.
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
 * The host must be an AppCompatActivity, which onStop casts to, and an AiWizardMainActivity, which
 * the click handler casts to.
 */
public class ASMigrateKitExtendFragment extends Fragment {
    /**
     * Key under which newInstance stores the section number in the fragment's arguments bundle.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";

    /**
     * Engine singleton, assigned in onCreateView before adapter.updateData reads repeaterSupport
     * and backupFilePrefix from it, so that assignment has to stay ahead of the updateData call.
     */
    AiWizardEngine aiwizard = null;

    /**
     * A new adapter is created on each onCreateView; the same object serves as the list's adapter
     * and its item-click listener.
     */
    ASDemoAdapter adapter = null;
    ListView listView = null;

    /**
     * Builds the fragment with the section number in its arguments bundle, which the framework
     * keeps when it re-creates the fragment.
     */
    public static ASMigrateKitExtendFragment newInstance(int sectionNumber) {
        ASMigrateKitExtendFragment fragment = new ASMigrateKitExtendFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Kept empty and public because the framework re-creates fragments through the no-argument
     * constructor; pass data through newInstance arguments instead.
     */
    public ASMigrateKitExtendFragment() {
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
        // Opts into options-menu callbacks so onCreateOptionsMenu and onOptionsItemSelected are
        // called; both only delegate to the superclass here.
        this.setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        View rootView = inflater.inflate(R.layout.fragment_demo_list, container, false);

        // Header block inside the list layout: the title gets the prompt and the subtitle is
        // blanked.
        ViewGroup listTitle = rootView.findViewById(R.id.llListTitle);
        TextView title = listTitle.findViewById(R.id.tvTitle);
        TextView subtitle = listTitle.findViewById(R.id.tvSubtitle);
        title.setText("Please choose a mode to setup your new router.");
        subtitle.setText("");

        // Must run before adapter.updateData below, which dereferences this field.
        aiwizard = AiWizardEngine.getInstance();

        // The activity is the context used to obtain the adapter's LayoutInflater.
        adapter = new ASDemoAdapter(getActivity());
        // Rows are filled before setAdapter, so the list's first layout already has them.
        adapter.updateData();
        listView = rootView.findViewById(R.id.lvList);
        listView.setAdapter(adapter);
        // The adapter handles its own clicks so it can look up the tapped row's type in its own
        // lists.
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
        // getActivity returns null once the fragment is detached, so the early return skips the
        // title reset in that case.
        AppCompatActivity appCompatActivity = (AppCompatActivity)getActivity();
        if (null == appCompatActivity) {
            return;
        }

        ActionBar supportActionBar = appCompatActivity.getSupportActionBar();
        // Blanks the action bar title when this fragment stops.
        supportActionBar.setTitle("");

    }

    /**
     * Inner (non-static) class, so it reads the fragment's aiwizard field and calls getActivity
     * directly. Each row is described by the same index in titles, subtitles and types; updateData
     * adds to all three together to keep them the same length.
     */
    public class ASDemoAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

        private Context mContext;
        private LayoutInflater inflater;

        public ArrayList<String> titles = new ArrayList<String>();
        public ArrayList<String> subtitles = new ArrayList<String>();
        /**
         * Compared case-insensitively against the names in getView; updateData only adds "Type1".
         */
        public ArrayList<String> types = new ArrayList<String>(); //Section, Type, Switch, Input, Selection, Button

        /**
         * Returns the row's title string, not a row object.
         */
        public String getItem(int i)
        {
            return titles.get(i);
        }

        public ASDemoAdapter(Context context)
        {
            mContext = context;
            inflater = LayoutInflater.from(mContext);
        }

        /**
         * The row count comes from titles, so subtitles and types need at least as many entries or
         * getView and onItemClick will index past their end.
         */
        public int getCount()
        {
            return titles.size();
        }

        /**
         * The id equals the position; onItemClick relies on this when it casts id back to an
         * index.
         */
        public long getItemId(int position)
        {
            return position;
        }

        /**
         * Inflates a fresh layout on every call, chosen by the row's type string, without reusing
         * convertView. It then sets the title and, in a second type chain, fills the type-specific
         * parts. Finally it tags the view with the subtitle.
         */
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            View v = null;
            if (types.get(position).equalsIgnoreCase("Section")) {
                v = inflater.inflate(R.layout.listitem_section, parent, false);
            }
            else if (types.get(position).equalsIgnoreCase("Type1")) {
                v = inflater.inflate(R.layout.listitem_type1, parent, false);
            }
            else if (types.get(position).equalsIgnoreCase("Type2")) {
                v = inflater.inflate(R.layout.listitem_type2, parent, false);
            }
            else if (types.get(position).equalsIgnoreCase("Type3")) {
                v = inflater.inflate(R.layout.listitem_type3, parent, false);
            }
            else if (types.get(position).equalsIgnoreCase("Switch")) {
                v = inflater.inflate(R.layout.listitem_switch, parent, false);
            }
            else if (types.get(position).equalsIgnoreCase("Input1")) {
                v = inflater.inflate(R.layout.listitem_input1, parent, false);
            }
            else if (types.get(position).equalsIgnoreCase("Input2")) {
                v = inflater.inflate(R.layout.listitem_input2, parent, false);
            }
            else if (types.get(position).equalsIgnoreCase("Selection")) {
                v = inflater.inflate(R.layout.listitem_selection, parent, false);
            }
            else if (types.get(position).equalsIgnoreCase("Image")) {
                v = inflater.inflate(R.layout.listitem_image, parent, false);
            }
            else if (types.get(position).equalsIgnoreCase("Progress1")) {
                v = inflater.inflate(R.layout.listitem_progress1, parent, false);
            }
            else if (types.get(position).equalsIgnoreCase("Progress2")) {
                v = inflater.inflate(R.layout.listitem_progress2, parent, false);
            }
            else if (types.get(position).equalsIgnoreCase("Button1")) {
                v = inflater.inflate(R.layout.listitem_button1, parent, false);
            }
            else if (types.get(position).equalsIgnoreCase("Button2")) {
                v = inflater.inflate(R.layout.listitem_button2, parent, false);
            }
            else if (types.get(position).equalsIgnoreCase("Title1")) {
                v = inflater.inflate(R.layout.listitem_list_title, parent, false);
            }
            else if (types.get(position).equalsIgnoreCase("Title2")) {
                v = inflater.inflate(R.layout.listitem_list_title_blue, parent, false);
            }
            else if (types.get(position).equalsIgnoreCase("Title3")) {
                v = inflater.inflate(R.layout.listitem_list_title_black, parent, false);
            }
            else if (types.get(position).equalsIgnoreCase("Step")) {
                v = inflater.inflate(R.layout.listitem_step, parent, false);
            }

            // Every layout reachable above needs a tvTitle view, since it is looked up
            // unconditionally.
            TextView tv = v.findViewById(R.id.tvTitle);
            tv.setText(titles.get(position));

            if (types.get(position).equalsIgnoreCase("Section")){
            } else if (types.get(position).equalsIgnoreCase("Type1")) {
                // Type1 sets the subtitle and then hides it (next lines). For example, the "AP
                // Mode" row shows only its title, yet its subtitle still reaches the tag below.
                tv = v.findViewById(R.id.tvSubtitle);
                tv.setText(subtitles.get(position));
                tv.setVisibility(View.GONE);
            } else if (types.get(position).equalsIgnoreCase("Type2")) {
                tv = v.findViewById(R.id.tvSubtitle);
                tv.setText(subtitles.get(position));
            } else if (types.get(position).equalsIgnoreCase("Type3")) {
                tv = v.findViewById(R.id.tvSubtitle);
                tv.setText(subtitles.get(position));
            } else if (types.get(position).equalsIgnoreCase("Switch")) {
                Switch swSwitch = v.findViewById(R.id.swSwitch);
                // Matches case-insensitively: "on" or "ON" checks the switch, and anything else,
                // such as "OFF", unchecks it.
                if (subtitles.get(position).equalsIgnoreCase("ON")) {
                    swSwitch.setChecked(true);
                } else {
                    swSwitch.setChecked(false);
                }

            } else if (types.get(position).equalsIgnoreCase("Input1")) {
                tv = v.findViewById(R.id.tvSubtitle);
                tv.setText(subtitles.get(position));
            } else if (types.get(position).equalsIgnoreCase("Input2")) {
                tv = v.findViewById(R.id.tvSubtitle);
                tv.setText(subtitles.get(position));
            } else if (types.get(position).equalsIgnoreCase("Selection")) {
                tv = v.findViewById(R.id.tvSubtitle);
                tv.setText(subtitles.get(position));
            } else if (types.get(position).equalsIgnoreCase("Image")) {
            } else if (types.get(position).equalsIgnoreCase("Progress1")) {
            } else if (types.get(position).equalsIgnoreCase("Progress2")) {
            } else if (types.get(position).equalsIgnoreCase("Button1")) {
                // Button1 sets the button label and then hides the button; Button2 leaves it
                // visible.
                Button btnButton = v.findViewById(R.id.btnButton);
                btnButton.setText(subtitles.get(position));
                btnButton.setVisibility(View.GONE);
            } else if (types.get(position).equalsIgnoreCase("Button2")) {
                Button btnButton = v.findViewById(R.id.btnButton);
                btnButton.setText(subtitles.get(position));
            } else if (types.get(position).equalsIgnoreCase("Title1")) {
                tv = v.findViewById(R.id.tvSubtitle);
                tv.setText(subtitles.get(position));
            } else if (types.get(position).equalsIgnoreCase("Title2")) {
                tv = v.findViewById(R.id.tvSubtitle);
                tv.setText(subtitles.get(position));
            } else if (types.get(position).equalsIgnoreCase("Title3")) {
                tv = v.findViewById(R.id.tvSubtitle);
                tv.setText(subtitles.get(position));
            } else if (types.get(position).equalsIgnoreCase("Step")) {
                tv = v.findViewById(R.id.tvSubtitle);
                tv.setText(subtitles.get(position));
            }

            // The tag carries the subtitle; onItemClick reads it back from the tapped view as the
            // chosen mode.
            v.setTag(subtitles.get(position));

            return v;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Logs the tag, position and id of the tapped row for debugging.
            AiWizardLog.debug("DemoAiWizard", "onItemClick " + view.getTag() + " " + position + " " + id);

            // Because getItemId returns the position, this cast gives the row index used for the
            // parallel lists.
            int i = (int)id;
            if (types.get(i).equalsIgnoreCase("Section")) {

            } else if (types.get(i).equalsIgnoreCase("Type1")) {
                // Converts the tag to text. For example, tapping the second row when two rows
                // exist yields "AP Mode".
                String currentOperationMode = String.valueOf(view.getTag());
                // The mode is stored in the shared engine before the host's clickNextButton runs,
                // so code after that call can read it.
                AiWizardEngine.getInstance().operationMode = currentOperationMode;
                ((AiWizardMainActivity)getActivity()).clickNextButton(null);
            } else if (types.get(i).equalsIgnoreCase("Type2")) {
            } else if (types.get(i).equalsIgnoreCase("Type3")) {
            } else if (types.get(i).equalsIgnoreCase("Switch")) {
            } else if (types.get(i).equalsIgnoreCase("Input1")) {
                ((AiWizardMainActivity)getActivity()).showDemoDialog("Edit " + titles.get(i), subtitles.get(i));
            } else if (types.get(i).equalsIgnoreCase("Input2")) {
                ((AiWizardMainActivity)getActivity()).showDemoDialog("Edit", titles.get(i), subtitles.get(i));
            } else if (types.get(i).equalsIgnoreCase("Selection")) {
                ((AiWizardMainActivity)getActivity()).showDemoSelectionDialog(titles.get(i), subtitles.get(i));
            } else if (types.get(i).equalsIgnoreCase("Image")) {
            } else if (types.get(i).equalsIgnoreCase("Progress1")) {
            } else if (types.get(i).equalsIgnoreCase("Progress2")) {
            } else if (types.get(i).equalsIgnoreCase("Button1")) {
            } else if (types.get(i).equalsIgnoreCase("Button2")) {
            } else if (types.get(i).equalsIgnoreCase("Title1")) {
            } else if (types.get(i).equalsIgnoreCase("Title2")) {
            } else if (types.get(i).equalsIgnoreCase("Title3")) {
            } else if (types.get(i).equalsIgnoreCase("Step")) {
            } else {
                ((AiWizardMainActivity)getActivity()).showDemoDialog();
            }
        }

        public void updateData()
        {
            // Clearing all three lists first rebuilds the rows from scratch, so repeated calls do
            // not duplicate them.
            titles.clear();
            subtitles.clear();
            types.clear();

            // The repeater row needs both a true repeaterSupport and a non-empty backupFilePrefix.
            // For example, with support on and a prefix of length 3, there are two rows: "Repeater
            // Mode" at 0 and "AP Mode" at 1. Otherwise "AP Mode" is the only row, at 0.
            // backupFilePrefix must be non-null, because length() is called on it whenever
            // repeaterSupport is true.
            if (aiwizard.repeaterSupport && aiwizard.backupFilePrefix.length() > 0) {
                titles.add("Repeater Mode");
                subtitles.add("Repeater Mode");
                types.add("Type1");
            }

            // The AP Mode row is added unconditionally and always comes last.
            titles.add("AP Mode");
            subtitles.add("AP Mode");
            types.add("Type1");

            // Tells the attached list that the rows changed so it redraws them.
            notifyDataSetChanged();
        }
    }
}
