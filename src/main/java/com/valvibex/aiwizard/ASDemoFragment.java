/*
 * Shows a scrollable demo settings page built from one list adapter that mixes many row styles.
 * The adapter keeps three parallel string lists (title, subtitle, row type) that `updateData`
 * fills with a fixed set of rows. `getView` picks a row layout and fills its widgets from the
 * row's type string. `onItemClick` uses the same type strings to decide which dialog, if any, the
 * host activity opens. `onCreateView` ties these together: it creates the adapter, fills it, and
 * registers it as both the list's adapter and its click listener.
 */
package com.valvibex.aiwizard;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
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

import com.teltario.engine.AiWizardLog;

import java.util.ArrayList;

public class ASDemoFragment extends Fragment {

	/**
	 * The fragment argument representing the section number for a fragment.
	 */
	private static final String ARG_SECTION_NUMBER = "section_number";

	/**
	 * Returns a new instance of this fragment for the given section number.
	 */
	public static ASDemoFragment newInstance(int sectionNumber) {
		// The section number goes into the arguments bundle, which the fragment framework keeps
		// when it recreates the fragment.
		ASDemoFragment fragment = new ASDemoFragment();
		Bundle bundle = new Bundle();
		bundle.putInt(ARG_SECTION_NUMBER, sectionNumber);
		fragment.setArguments(bundle);
		return fragment;
	}

	/**
	 * Fragments need a public no-argument constructor because the framework calls it when
	 * restoring them; the arguments are attached afterwards via `setArguments`.
	 */
	public ASDemoFragment() {
		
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
		// Without this flag the menu callbacks below would not be called; both of them only defer
		// to super, so this class adds no menu items of its own.
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Passing false for attachToRoot is needed because the fragment manager attaches the
		// returned view to the container itself.
		View rootView = inflater.inflate(
				R.layout.aiwizard_android_setup_fragment, container, false);
		TextView dummyTextView = (TextView) rootView
				.findViewById(R.id.section_label);
		// The label is given text and then hidden with GONE, so it takes no space and the list
		// fills the page.
		dummyTextView.setText("Loading");
		dummyTextView.setVisibility(View.GONE);
		
		// `updateData` runs before the adapter is set, so the list already holds all 22 rows on
		// its first layout pass.
		ASDemoAdapter demoAdapter = new ASDemoAdapter(getActivity());
		demoAdapter.updateData();
		ListView listView = rootView.findViewById(R.id.listview);
		listView.setAdapter(demoAdapter);
		// The same object serves as adapter and click listener, so a click position indexes the
		// very lists that drew the row.
		listView.setOnItemClickListener(demoAdapter);
		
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

	/**
	 * The class is declared as an inner (non-static) class so it can call the enclosing fragment's
	 * `getActivity()`, which it needs for font assets and for opening dialogs.
	 */
	public class ASDemoAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
		private Context mContext;
		private LayoutInflater inflater;
		
		/**
		 * Index i in titles, subtitles and types together describes row i. `getCount` only checks
		 * titles, but `getView` and `onItemClick` read all three lists at the same position, so
		 * all three must always be the same length.
		 */
		public ArrayList<String> titles = new ArrayList<String>();
		public ArrayList<String> subtitles = new ArrayList<String>();
		public ArrayList<String> types = new ArrayList<String>();
		
		@Override
		public String getItem(int position) {
			// The item for a row is its title string alone; the subtitle and type are not
			// included.
			return titles.get(position);
		}

		public ASDemoAdapter(Context context) {
			super();
			mContext = context;
			inflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {
			return titles.size();
		}

		@Override
		public long getItemId(int id) {
			// A row's id is simply its position.
			return id;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup viewgroup) {
			
			View contentView;
			
			// Type strings are compared case-insensitively, so "switch" and "SWITCH" both pick the
			// switch layout. Every layout chosen here must contain a view with the id
			// `aiwizard_listview_title`, because that view is filled for every row below.
			if 		(types.get(position).equalsIgnoreCase("Section"))		contentView = inflater.inflate(R.layout.aiwizard_listview_section, viewgroup, false);
			else if (types.get(position).equalsIgnoreCase("Type1"))			contentView = inflater.inflate(R.layout.aiwizard_listview_type1, viewgroup, false);
			else if (types.get(position).equalsIgnoreCase("Type2"))			contentView = inflater.inflate(R.layout.aiwizard_listview_type2, viewgroup, false);
			else if (types.get(position).equalsIgnoreCase("Type3"))			contentView = inflater.inflate(R.layout.aiwizard_listview_type3, viewgroup, false);
			else if (types.get(position).equalsIgnoreCase("Switch"))		contentView = inflater.inflate(R.layout.aiwizard_listview_switch, viewgroup, false);
			else if (types.get(position).equalsIgnoreCase("Input1"))		contentView = inflater.inflate(R.layout.aiwizard_listview_input1, viewgroup, false);
			else if (types.get(position).equalsIgnoreCase("Input2"))		contentView = inflater.inflate(R.layout.aiwizard_listview_input2, viewgroup, false);
			else if (types.get(position).equalsIgnoreCase("Selection"))		contentView = inflater.inflate(R.layout.aiwizard_listview_selection, viewgroup, false);
			else if (types.get(position).equalsIgnoreCase("Image"))			contentView = inflater.inflate(R.layout.aiwizard_listview_image, viewgroup, false);
			else if (types.get(position).equalsIgnoreCase("Progress1"))		contentView = inflater.inflate(R.layout.aiwizard_listview_progress1, viewgroup, false);
			else if (types.get(position).equalsIgnoreCase("Progress2"))		contentView = inflater.inflate(R.layout.aiwizard_listview_progress2, viewgroup, false);
			else if (types.get(position).equalsIgnoreCase("Button1"))		contentView = inflater.inflate(R.layout.aiwizard_listview_button1, viewgroup, false);
			else if (types.get(position).equalsIgnoreCase("Button2"))		contentView = inflater.inflate(R.layout.aiwizard_listview_button2, viewgroup, false);
			else if (types.get(position).equalsIgnoreCase("Title1"))		contentView = inflater.inflate(R.layout.aiwizard_listview_title1, viewgroup, false);
			else if (types.get(position).equalsIgnoreCase("Title2"))		contentView = inflater.inflate(R.layout.aiwizard_listview_title2, viewgroup, false);
			else if (types.get(position).equalsIgnoreCase("Title3"))		contentView = inflater.inflate(R.layout.aiwizard_listview_title3, viewgroup, false);
			else if (types.get(position).equalsIgnoreCase("Step"))			contentView = inflater.inflate(R.layout.aiwizard_listview_step, viewgroup, false);
			else															contentView = null;
			
			// Every row type gets its title set here, Section rows included; the untitled section
			// row therefore shows empty text.
			TextView titleView = contentView.findViewById(R.id.aiwizard_listview_title);
			titleView.setText(titles.get(position));
			
			// This second chain fills the parts that belong to each type. Type1–3, Input1/2,
			// Selection, Title1–3 and Step rows show the subtitle text. Section, Image and
			// Progress rows use only the title. Switch and Button rows use the subtitle in other
			// ways.
			if (types.get(position).equalsIgnoreCase("Section")) {
				
			} else if (types.get(position).equalsIgnoreCase("Type1")) {
				TextView subtitleView = contentView.findViewById(R.id.aiwizard_listview_subtitle);
				subtitleView.setText(subtitles.get(position));
			} else if (types.get(position).equalsIgnoreCase("Type2")) {
				TextView subtitleView = contentView.findViewById(R.id.aiwizard_listview_subtitle);
				subtitleView.setText(subtitles.get(position));
			} else if (types.get(position).equalsIgnoreCase("Type3")) {
				TextView subtitleView = contentView.findViewById(R.id.aiwizard_listview_subtitle);
				subtitleView.setText(subtitles.get(position));
			} else if (types.get(position).equalsIgnoreCase("Switch")) {
				Switch switcherView = contentView.findViewById(R.id.aiwizard_listview_switcher);
				// For a Switch row the subtitle holds its state. Only "ON", in any letter case,
				// checks the switch. For example, "Push notifications" (ON) shows checked, while
				// "Email notifications" (OFF), or any other text, shows unchecked.
				if (subtitles.get(position).equalsIgnoreCase("ON"))		switcherView.setChecked(true);
				else													switcherView.setChecked(false);
			} else if (types.get(position).equalsIgnoreCase("Input1")) {
				TextView subtitleView = contentView.findViewById(R.id.aiwizard_listview_subtitle);
				subtitleView.setText(subtitles.get(position));
			} else if (types.get(position).equalsIgnoreCase("Input2")) {
				TextView subtitleView = contentView.findViewById(R.id.aiwizard_listview_subtitle);
				subtitleView.setText(subtitles.get(position));
			} else if (types.get(position).equalsIgnoreCase("Selection")) {
				TextView subtitleView = contentView.findViewById(R.id.aiwizard_listview_subtitle);
				subtitleView.setText(subtitles.get(position));
			} else if (types.get(position).equalsIgnoreCase("Image")) {
				
			} else if (types.get(position).equalsIgnoreCase("Progress1")) {
				
			} else if (types.get(position).equalsIgnoreCase("Progress2")) {
				
			} else if (types.get(position).equalsIgnoreCase("Button1")) {
				Button button = contentView.findViewById(R.id.aiwizard_listview_button);
				// For Button rows the subtitle becomes the button label; the Button2 row, for
				// example, reads "Need help?".
				button.setText(subtitles.get(position));
			} else if (types.get(position).equalsIgnoreCase("Button2")) {
				Button button = contentView.findViewById(R.id.aiwizard_listview_button);
				button.setText(subtitles.get(position));
			} else if (types.get(position).equalsIgnoreCase("Title1")) {
				TextView subtitleView = contentView.findViewById(R.id.aiwizard_listview_subtitle);
				subtitleView.setText(subtitles.get(position));		
				// Title1–3 and Step rows load the thin font from the app's assets and apply it to
				// both title and subtitle. The file name must match an asset in the app's assets
				// folder.
				Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "aiwizard_Roboto-Thin.ttf");
				titleView.setTypeface(tf);
				subtitleView.setTypeface(tf);
			} else if (types.get(position).equalsIgnoreCase("Title2")) {
				TextView subtitleView = contentView.findViewById(R.id.aiwizard_listview_subtitle);
				subtitleView.setText(subtitles.get(position));
				Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "aiwizard_Roboto-Thin.ttf");
				titleView.setTypeface(tf);
				subtitleView.setTypeface(tf);
			} else if (types.get(position).equalsIgnoreCase("Title3")) {
				TextView subtitleView = contentView.findViewById(R.id.aiwizard_listview_subtitle);
				subtitleView.setText(subtitles.get(position));
				Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "aiwizard_Roboto-Thin.ttf");
				titleView.setTypeface(tf);
				subtitleView.setTypeface(tf);
			} else if (types.get(position).equalsIgnoreCase("Step")) {
				TextView subtitleView = contentView.findViewById(R.id.aiwizard_listview_subtitle);
				subtitleView.setText(subtitles.get(position));
				Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "aiwizard_Roboto-Thin.ttf");
				titleView.setTypeface(tf);
				subtitleView.setTypeface(tf);
			} else {
				
			}
			
			// The tag is the position offset by 1000; row 5, for example, gets tag 1005.
			// `onItemClick` logs this tag next to the position.
			contentView.setTag(position+1000);
			return contentView;

		}

		@Override
		public void onItemClick(AdapterView<?> arg0, View v, int position,
				long arg3) {
			// Click handling reads the row type at the clicked position. Each branch either opens
			// a dialog on the host activity or returns without doing anything. The cast needs the
			// host to be an `AiWizardMainActivity`; any other host would throw
			// `ClassCastException`.
			AiWizardLog.debug("DemoAiWizard", "onItemClick " + v.getTag() + " " + position);
			// Section, Type1–3 and Switch rows ignore clicks; toggling a switch row's widget is
			// left to the switch itself.
			if      (types.get(position).equalsIgnoreCase("Section"))		return;
			else if (types.get(position).equalsIgnoreCase("Type1"))			return;
			else if (types.get(position).equalsIgnoreCase("Type2"))			return;
			else if (types.get(position).equalsIgnoreCase("Type3"))			return;
			else if (types.get(position).equalsIgnoreCase("Switch"))		return;
			else if (types.get(position).equalsIgnoreCase("Input1"))		{
				((AiWizardMainActivity)getActivity()).showDemoDialog("Edit " + titles.get(position)  , subtitles.get(position));
				// An Input1 row opens a dialog titled "Edit " plus the row title, prefilled with
				// the row's value. For example, clicking the Email row gives "Edit Email".
				return;
			}
			else if (types.get(position).equalsIgnoreCase("Input2"))		{
				((AiWizardMainActivity)getActivity()).showDemoDialog("Edit" , titles.get(position)  , subtitles.get(position));
				// Input2 passes "Edit" as a separate heading, with the row title and value as
				// their own arguments, so it uses a different `showDemoDialog` overload from
				// Input1.
				return;
			} else if (types.get(position).equalsIgnoreCase("Selection"))	{
				((AiWizardMainActivity)getActivity()).showDemoSelectionDialog(titles.get(position), subtitles.get(position));
				// A Selection row hands its title and current choice to the selection dialog; the
				// "Region" row, for example, passes its stored region name.
				return;
			} else if (types.get(position).equalsIgnoreCase("Image"))		{
				return;
			} else if (types.get(position).equalsIgnoreCase("Progress1"))	{
				((AiWizardMainActivity)getActivity()).showProgressDialog();
				// Both progress row styles open the same progress dialog; their subtitles are not
				// read here.
				return;
			} else if (types.get(position).equalsIgnoreCase("Progress2"))	{
				((AiWizardMainActivity)getActivity()).showProgressDialog();
				return;
			} else if (types.get(position).equalsIgnoreCase("Button1"))		{
				return;
			} else if (types.get(position).equalsIgnoreCase("Button2"))		{
				return;
			} else if (types.get(position).equalsIgnoreCase("Title1")){
				return;
			} else if (types.get(position).equalsIgnoreCase("Title2")){
				return;
			} else if (types.get(position).equalsIgnoreCase("Title3")){
				return;
			} else if (types.get(position).equalsIgnoreCase("Step")){
				return;
			} else		{
				// Others
				((AiWizardMainActivity)getActivity()).showDemoDialog();
				// Types that none of the branches above match fall back to the no-argument demo
				// dialog.
				return;
			}
		}

		/**
		 * The three lists are cleared first so that repeated calls replace the rows rather than
		 * append to them. Every row then adds one entry to each list in display order, which keeps
		 * the indices aligned. Section rows store "Section" as their subtitle, and Progress and
		 * Image rows store their type name; `getView` never reads the subtitle for those types.
		 */
		public void updateData() {
			AiWizardLog.debug("DemoAiWizard", "ASDemoAdapter updateData");
			titles.clear();
			subtitles.clear();
			types.clear();
			
			String str;
			
			// The header row at position 0 uses the Title1 style, so it gets the thin font and its
			// subtitle is shown as text.
			str = "Demo Page";				titles.add(str);		subtitles.add("Select a target WiFi network to devices connect to internet.");	types.add("Title1");
			
			// Section rows sit at positions 1, 8, 13 and 17 and break the list into groups.
			str = "Profile";				titles.add(str);		subtitles.add("Section");				types.add("Section");
			str = "Name";					titles.add(str);		subtitles.add("Jordan Lee");			types.add("Input1");
			str = "Username";				titles.add(str);		subtitles.add("JordanL");				types.add("Input1");
			str = "Email";					titles.add(str);		subtitles.add("jordan_lee@mail.example");	types.add("Input1");
			str = "Region";					titles.add(str);		subtitles.add("Taiwan");				types.add("Selection");
			str = "Gender";					titles.add(str);		subtitles.add("Male");					types.add("Selection");
			str = "Language";				titles.add(str);		subtitles.add("Use your device's language.");	types.add("Selection");
			
			str = "ADVANCED SETTING";		titles.add(str);		subtitles.add("Section");				types.add("Section");
			// The subtitles "ON" and "OFF" are the initial switch states that `getView` reads.
			str = "Push notifications";		titles.add(str);		subtitles.add("ON");					types.add("Switch");
			str = "Email notifications";	titles.add(str);		subtitles.add("OFF");					types.add("Switch");
			// For Input2 rows, the subtitle value is what the edit dialog receives when the row is
			// clicked.
			str = "Zenfone";				titles.add(str);		subtitles.add("54:A0:50:11:00:1A");		types.add("Input2");	
			str = "Zenfone2";				titles.add(str);		subtitles.add("54:A0:50:11:00:1B");		types.add("Input2");
			
			// The empty title makes this a divider row with no visible heading text.
			str = "";						titles.add(str);		subtitles.add("Section");				types.add("Section");
			str = "Image";					titles.add(str);		subtitles.add("Image");					types.add("Image");
			str = "Button";					titles.add(str);		subtitles.add("Button");				types.add("Button1");
			str = "Need help?";				titles.add(str);		subtitles.add("Need help?");			types.add("Button2");
			
			str = "PROGRESS";				titles.add(str);		subtitles.add("Section");				types.add("Section");
			// The two progress rows share a title but use different layouts; clicking either opens
			// the progress dialog.
			str = "Applying your Setting...";titles.add(str);		subtitles.add("Progress1");				types.add("Progress1");
			str = "Type3 title";			titles.add(str);		subtitles.add("Type3 subtitle");		types.add("Type3");
			str = "Applying your Setting...";titles.add(str);		subtitles.add("Progress2");				types.add("Progress2");
			str = "Step 1";					titles.add(str);		subtitles.add("Open Wireless Setting on your phone");	types.add("Step");
			
			// Calling this makes an attached ListView call `getCount` and `getView` again, so
			// later calls after the first update the list on screen.
			notifyDataSetChanged();
		}

	}

}
