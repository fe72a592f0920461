/*
 * Shows a fixed list of room names and stores the one the user picks as the place name on the
 * shared AiWizardEngine singleton, then moves the wizard on. onCreateView fills a header block,
 * builds an ASDemoAdapter, fills it with updateData, and sets that adapter as both the data source
 * and the item-click listener of the list. Tapping a Type1 row copies the row's tag into placeName
 * and calls clickNextButton on the hosting AiWizardLightMainActivity. The "Other" row opens
 * showEditPlaceDialog instead, where a typed name takes the same path. The adapter keeps three
 * parallel lists indexed by row position, and onStop blanks the action bar title.
 */
package com.valvibex.aiwizard;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.teltario.aihome.R;
import com.teltario.engine.AiWizardEngine;
import com.teltario.engine.AiWizardLog;

import java.util.ArrayList;

/**
 * A page of the light-themed wizard; the adapter below is an inner class so it can reach this
 * fragment's getString, getActivity and showEditPlaceDialog.
 */
public class ASLightPlaceSettingFragment extends Fragment {
    /**
     * The fragment argument representing the section number for a fragment.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";

    /**
     * Set to the engine singleton in onCreateView; the click paths below fetch the singleton again
     * into locals rather than reading this field.
     */
    AiWizardEngine aiwizard = null;

    /**
     * Returns a new instance of this fragment for the given section
     * number.
     */
    public static ASLightPlaceSettingFragment newInstance(int sectionNumber) {
        // The section number goes into the arguments bundle because the framework keeps arguments
        // when it re-creates a fragment, while plain fields would be lost.
        ASLightPlaceSettingFragment fragment = new ASLightPlaceSettingFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The framework needs a public no-argument constructor to re-create the fragment from saved
     * state, so setup happens through newInstance and the arguments.
     */
    public ASLightPlaceSettingFragment() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this flag the framework does not call onCreateOptionsMenu or
        // onOptionsItemSelected for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself; attaching here would add it twice.
        View rootView = inflater.inflate(R.layout.aiwizard_fragment_placesetting_light, container, false);

        // The header block reuses a two-line layout; only the first line carries the question and
        // the second is blanked.
        ViewGroup block1 = (ViewGroup) rootView.findViewById(R.id.block1);

        TextView textView1 = (TextView) block1.findViewById(R.id.textView1);
        TextView textView2 = (TextView) block1.findViewById(R.id.textView2);

        textView1.setText("Where you want to place this extender?");
        textView2.setText("");

        aiwizard = AiWizardEngine.getInstance();

        // The activity is passed as the context from which the adapter builds its LayoutInflater.
        // updateData fills the lists before the adapter is attached, so the first layout pass
        // already sees all rows.
        adapter = new ASDemoAdapter(getActivity());
        adapter.updateData();

        listView = (ListView) rootView.findViewById(R.id.listView);
        listView.setAdapter(adapter);

        // Using the adapter as the listener lets the click handler read the same titles, subtitles
        // and types lists that getView drew from, by the same index.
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

        // getActivity returns null once the fragment is detached, so the title reset is skipped in
        // that case.
        AppCompatActivity activity = (AppCompatActivity) this.getActivity();
        if (activity == null) return;

        activity.getSupportActionBar().setTitle( "" );
    }

    /**
     * Both are assigned in onCreateView and stay null until the view has been created.
     */
    ASDemoAdapter adapter = null;
    ListView listView = null;

    /**
     * Opens a text-entry dialog prefilled with name; a non-blank entry becomes the place name and
     * advances the wizard. The row click passes an empty string, so the field starts empty.
     */
    public void showEditPlaceDialog(final String name)
    {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
        builder.setTitle( "Input place name");
        builder.setCancelable(true);

        // The parent is null because the dialog, not a view hierarchy, owns this layout.
        final View alertView = (View)View.inflate(this.getActivity(), R.layout.aiwizard_dialog_edit_light, null);
        builder.setView(alertView);
        final EditText editText1 = (EditText) alertView.findViewById(R.id.editText1);
        editText1.setText(name);
        editText1.requestFocus();

        // Both button listeners are empty; they exist so the buttons are created. The positive one
        // is replaced after show, and the neutral one simply closes the dialog through
        // AlertDialog's default dismiss-on-click.
        builder.setPositiveButton(R.string.aiwizard_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {

            }
        });

        builder.setNeutralButton(R.string.aiwizard_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {

            }
        });

        // show must come before getButton, because AlertDialog.getButton returns null until the
        // dialog has been created.
        final AlertDialog dialog = builder.create();
        dialog.show();

        // Both button texts are tinted grey; this too only works after show, for the same reason.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.GRAY);
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(Color.GRAY);

        // Replace the default positive handler so an empty name only closes the dialog
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                AiWizardEngine aiwizard = AiWizardEngine.getInstance();
                // Every space is removed, not only the outer ones: " Guest Room " becomes
                // "GuestRoom". Input made only of spaces ends up empty and closes the dialog
                // without changing placeName.
                String roomName = editText1.getText().toString().replace(" ", "");
                if ( roomName.length() == 0 ) {
                    dialog.dismiss();

                    return;
                }

                // The name is stored before the wizard advances, so the next step reads the new
                // value.
                aiwizard.placeName = roomName;

                dialog.dismiss();

                // The host must be an AiWizardLightMainActivity; any other activity makes this
                // cast throw ClassCastException.
                AiWizardLightMainActivity mainActivity = (AiWizardLightMainActivity) getActivity();
                mainActivity.clickNextButton(null);
            }
        });
    }

    /**
     * Feeds the list from three parallel lists and handles taps; each row's type picks both its
     * layout in getView and its action in onItemClick.
     */
    public class ASDemoAdapter extends BaseAdapter implements AdapterView.OnItemClickListener{

        private Context mContext;
        private LayoutInflater inflater;

        public ASDemoAdapter(Context context){
            mContext = context;
            inflater = LayoutInflater.from(mContext);
        }

        /**
         * Row i is described by titles[i], subtitles[i] and types[i], so all three lists must grow
         * and shrink together. getCount uses only titles, and a shorter list would throw
         * IndexOutOfBoundsException in getView.
         */
        public ArrayList<String> titles = new ArrayList<String>();
        public ArrayList<String> subtitles = new ArrayList<String>();
        public ArrayList<String> types = new ArrayList<String>();

        @Override
        public int getCount() {
            return titles.size();
        }

        @Override
        public String getItem(int i) {
            return titles.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The id is the position itself; onItemClick relies on this when it casts id back to a
            // list index.
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {

            // convertView is ignored and a new row is inflated on every call. The layout is chosen
            // by a case-insensitive match on the row's type, and every row in this fragment is
            // Type1.
            View view;

            if ( types.get(position).equalsIgnoreCase("Section")){

                view = inflater.inflate(R.layout.aiwizard_fragment_listitem_section, viewGroup, false);

            }
            else if ( types.get(position).equalsIgnoreCase("Type1")){

                view = inflater.inflate(R.layout.aiwizard_fragment_listitem1_light, viewGroup, false);

            }
            else if ( types.get(position).equalsIgnoreCase("Type2")){

                view = inflater.inflate(R.layout.aiwizard_fragment_listitem2_light, viewGroup, false);

            }
            else if ( types.get(position).equalsIgnoreCase("Type3")){

                view = inflater.inflate(R.layout.aiwizard_fragment_listitem3, viewGroup, false);

            }
            else if ( types.get(position).equalsIgnoreCase("Switch")){

                view = inflater.inflate(R.layout.aiwizard_fragment_listitem_switch, viewGroup, false);

            }
            else if ( types.get(position).equalsIgnoreCase("Input1")){

                view = inflater.inflate(R.layout.aiwizard_fragment_listitem_input1, viewGroup, false);

            }
            else if ( types.get(position).equalsIgnoreCase("Input2")){

                view = inflater.inflate(R.layout.aiwizard_fragment_listitem_input2, viewGroup, false);

            }
            else if ( types.get(position).equalsIgnoreCase("Selection")){

                view = inflater.inflate(R.layout.aiwizard_fragment_listitem_selection, viewGroup, false);

            }
            else if ( types.get(position).equalsIgnoreCase("Image")){

                view = inflater.inflate(R.layout.aiwizard_fragment_listitem_image, viewGroup, false);

            }
            else if ( types.get(position).equalsIgnoreCase("Progress1")){

                view = inflater.inflate(R.layout.aiwizard_fragment_listitem_progress1, viewGroup, false);

            }
            else if ( types.get(position).equalsIgnoreCase("Progress2")){

                view = inflater.inflate(R.layout.aiwizard_fragment_listitem_progress2, viewGroup, false);

            }
            else if ( types.get(position).equalsIgnoreCase("Button1")){

                view = inflater.inflate(R.layout.aiwizard_fragment_listitem_button1, viewGroup, false);

            }
            else if ( types.get(position).equalsIgnoreCase("Button2")){

                view = inflater.inflate(R.layout.aiwizard_fragment_listitem_button2, viewGroup, false);

            }
            else if ( types.get(position).equalsIgnoreCase("Title1")){

                view = inflater.inflate(R.layout.aiwizard_fragment_listitem_title1_light, viewGroup, false);

            }
            else if ( types.get(position).equalsIgnoreCase("Title2")){

                view = inflater.inflate(R.layout.aiwizard_fragment_listitem_title2, viewGroup, false);

            }
            else if ( types.get(position).equalsIgnoreCase("Title3")){

                view = inflater.inflate(R.layout.aiwizard_fragment_listitem_title3, viewGroup, false);

            }
            else if ( types.get(position).equalsIgnoreCase("Step")){

                view = inflater.inflate(R.layout.aiwizard_fragment_listitem_step_light, viewGroup, false);

            }
            else{
                // Each entry in types must match one of the names above, because the lines that
                // follow use view without a null check.
                view = null;
            }

            // Every layout above must contain textView1, since the title is set for every row
            // type.
            TextView textView1 = (TextView)view.findViewById(R.id.textView1);
            textView1.setText(titles.get(position));

            if( types.get(position).equalsIgnoreCase("Section")){

            }
            else if( types.get(position).equalsIgnoreCase("Type1")){

                // A Type1 row shows only its title: the subtitle is filled in and then hidden, and
                // it reaches the click handler through the view's tag instead.
                TextView textView2 = (TextView)view.findViewById(R.id.textView2);
                textView2.setText((subtitles.get(position)));
                textView2.setVisibility(View.GONE);

            }
            else if( types.get(position).equalsIgnoreCase("Type2")){

                TextView textView2 = (TextView)view.findViewById(R.id.textView2);
                textView2.setText((subtitles.get(position)));

            }
            else if( types.get(position).equalsIgnoreCase("Type3")){

                TextView textView2 = (TextView)view.findViewById(R.id.textView2);
                textView2.setText((subtitles.get(position)));

            }
            else if( types.get(position).equalsIgnoreCase("Switch")){

                Switch switch1 = (Switch)view.findViewById(R.id.switch1);

                // The switch is on only when the subtitle equals "ON" in any letter case; every
                // other value leaves it off.
                if ( subtitles.get(position).equalsIgnoreCase("ON"))
                    switch1.setChecked(true);
                else
                    switch1.setChecked(false);

            }
            else if( types.get(position).equalsIgnoreCase("Input1")){

                TextView textView2 = (TextView)view.findViewById(R.id.textView2);
                textView2.setText((subtitles.get(position)));

            }
            else if( types.get(position).equalsIgnoreCase("Input2")){

                TextView textView2 = (TextView)view.findViewById(R.id.textView2);
                textView2.setText((subtitles.get(position)));

            }
            else if( types.get(position).equalsIgnoreCase("Selection")){

                TextView textView2 = (TextView)view.findViewById(R.id.textView2);
                textView2.setText((subtitles.get(position)));

            }
            else if( types.get(position).equalsIgnoreCase("Image")){


            }
            else if( types.get(position).equalsIgnoreCase("Progress1")){


            }
            else if( types.get(position).equalsIgnoreCase("Progress2")){


            }
            else if( types.get(position).equalsIgnoreCase("Button1")){
                Button button1 = (Button)view.findViewById(R.id.button1);
                button1.setText(subtitles.get(position));
                button1.setVisibility(View.GONE);

            }
            else if( types.get(position).equalsIgnoreCase("Button2")){
                Button button1 = (Button)view.findViewById(R.id.button1);
                button1.setText(subtitles.get(position));
            }
            else if( types.get(position).equalsIgnoreCase("Title1")){

                TextView textView2 = (TextView)view.findViewById(R.id.textView2);
                textView2.setText(subtitles.get(position));

            }
            else if( types.get(position).equalsIgnoreCase("Title2")){

                TextView textView2 = (TextView)view.findViewById(R.id.textView2);
                textView2.setText(subtitles.get(position));

            }
            else if( types.get(position).equalsIgnoreCase("Title3")){

                TextView textView2 = (TextView)view.findViewById(R.id.textView2);
                textView2.setText(subtitles.get(position));

            }
            else if( types.get(position).equalsIgnoreCase("Step")){

                TextView textView2 = (TextView)view.findViewById(R.id.textView2);
                textView2.setText(subtitles.get(position));

                ImageView imageView = (ImageView)view.findViewById(R.id.imageView1);

                // A Step row picks its picture by comparing its title with the localized step
                // strings; a title matching none of them keeps the layout's default image.
                if ( titles.get(position).equalsIgnoreCase(getString(R.string.aiwizard_qis_intro_step_1))) {
                    imageView.setImageResource(R.drawable.aiwizard_image_step1_phone_setting_light);
                }
                else if ( titles.get(position).equalsIgnoreCase(getString(R.string.aiwizard_qis_intro_step_2))) {
                    imageView.setImageResource(R.drawable.aiwizard_image_step2_wifi_setting_light);
                }
                else if ( titles.get(position).equalsIgnoreCase(getString(R.string.aiwizard_qis_intro_step_3))) {
                    imageView.setImageResource(R.drawable.aiwizard_image_step3_network_key_light);
                }

            }

            // The tag carries the subtitle rather than the title, so tapping "Living Room" stores
            // "LivingRoom" as the place name.
            view.setTag(subtitles.get(position));

            return view;
        }

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

            AiWizardLog.log("DemoAiWizard", "onItemClick " + view.getTag() + " " + position + " " + id );

            // Casting id back to an index is valid because getItemId returns the position.
            final int i = (int)id;

            if ( types.get(i).equalsIgnoreCase("Section")){
                return;
            }
            else if ( types.get(i).equalsIgnoreCase("Type1")){


                // String.valueOf turns a missing tag into "null" instead of throwing. The "Other"
                // row, matched in any letter case, asks for a typed name instead of storing the
                // literal word.
                String placeName = String.valueOf(view.getTag());
                if ( placeName.equalsIgnoreCase("Other") ) {
                    showEditPlaceDialog("");
                }
                else {
                    // Any other Type1 row stores its tag as the place name directly and advances,
                    // skipping the dialog.
                    AiWizardEngine aiwizard = AiWizardEngine.getInstance();
                    aiwizard.placeName = placeName;

                    AiWizardLightMainActivity mainActivity = (AiWizardLightMainActivity) getActivity();
                    mainActivity.clickNextButton(null);
                }

                return;
            }
            else if ( types.get(i).equalsIgnoreCase("Type2")){

                return;
            }
            else if ( types.get(i).equalsIgnoreCase("Type3")){


                return;
            }
            else if ( types.get(i).equalsIgnoreCase("Switch")){


                return;
            }
            else if ( types.get(i).equalsIgnoreCase("Input1")){

                // These branches cast the host to AiWizardMainActivity, a different type from the
                // one the Type1 branch uses; updateData adds no rows of these types.
                AiWizardMainActivity mainActivity = (AiWizardMainActivity) getActivity();
                mainActivity.showDemoDialog("Edit "+ titles.get(i), subtitles.get(i));

                return;
            }
            else if ( types.get(i).equalsIgnoreCase("Input2")){

                AiWizardMainActivity mainActivity = (AiWizardMainActivity) getActivity();
                mainActivity.showDemoDialog("Edit", titles.get(i), subtitles.get(i));

                return;
            }
            else if ( types.get(i).equalsIgnoreCase("Selection")){

                AiWizardMainActivity mainActivity = (AiWizardMainActivity) getActivity();
                mainActivity.showDemoSelectionDialog(titles.get(i), subtitles.get(i));

                return;
            }
            else if ( types.get(i).equalsIgnoreCase("Image")){

                return;
            }
            else if ( types.get(i).equalsIgnoreCase("Progress1")){

                return;
            }
            else if ( types.get(i).equalsIgnoreCase("Progress2")){

                return;
            }
            else if ( types.get(i).equalsIgnoreCase("Button1")){

                return;
            }
            else if ( types.get(i).equalsIgnoreCase("Button2")){

                return;
            }
            else if ( types.get(i).equalsIgnoreCase("Title1")){

                return;
            }
            else if ( types.get(i).equalsIgnoreCase("Title2")){

                return;
            }
            else if ( types.get(i).equalsIgnoreCase("Title3")){

                return;
            }
            else if ( types.get(i).equalsIgnoreCase("Step")){

                return;
            }

            // Reached only when the type matches none of the names above, because every matched
            // branch returns first.
            AiWizardMainActivity mainActivity = (AiWizardMainActivity) getActivity();
            mainActivity.showDemoDialog();
        }

        /**
         * Clears and rebuilds all three lists, so repeated calls do not duplicate rows. It adds 13
         * Type1 rows, each with the title as shown text and the same name without spaces as the
         * stored value, with "Other" last so the free-text choice sits below the fixed names.
         */
        public void updateData(){

            titles.clear();
            subtitles.clear();
            types.clear();

            titles.add("Living Room");
            subtitles.add("LivingRoom");
            types.add("Type1");

            titles.add("Dining Room");
            subtitles.add("DiningRoom");
            types.add("Type1");

            titles.add("Bedroom");
            subtitles.add("Bedroom");
            types.add("Type1");

            titles.add("Office");
            subtitles.add("Office");
            types.add("Type1");

            titles.add("Aisle");
            subtitles.add("Aisle");
            types.add("Type1");

            titles.add("Stairwell");
            subtitles.add("Stairwell");
            types.add("Type1");

            titles.add("Hall");
            subtitles.add("Hall");
            types.add("Type1");

            titles.add("Kitchen");
            subtitles.add("Kitchen");
            types.add("Type1");

            titles.add("Attic");
            subtitles.add("Attic");
            types.add("Type1");

            titles.add("Basement");
            subtitles.add("Basement");
            types.add("Type1");

            titles.add("Yard");
            subtitles.add("Yard");
            types.add("Type1");

            titles.add("Garage");
            subtitles.add("Garage");
            types.add("Type1");

            titles.add("Other");
            subtitles.add("Other");
            types.add("Type1");

            // Tells the attached list to redraw from the new lists; before setAdapter no observer
            // exists and the call has no visible effect.
            this.notifyDataSetChanged();
        }
    }
}
