/*
 * First step of problem selection: lists six problem types and records the choice in
 * FeedbackFragment.summary. Picking a type clears every later answer, then either opens
 * FeedbackTimingFragment to ask when the problem occurred or returns. Once a time is recorded, a
 * summary row here shows it and reopens the timing screen when tapped.
 */
package com.teltario.aihome.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.teltario.aihome.ListOneLineAdapter;
import com.valvibex.aiwizardlibrary.R;

import java.util.ArrayList;

public class FeedbackProblemTypeFragment extends FeedbackMoreOptionFragment implements ListOneLineAdapter.OnItemClickListener, View.OnClickListener {

    /* set UI value*/
    private void bindTypeRow(View view) {
        // The heading is always set, but the value and click listener apply only when an
        // occurrence is recorded; otherwise the whole row is hidden.
        View titleView = view.findViewById(R.id.selected_summary);
        TextView titleText = titleView.findViewById(R.id.detail);
        titleText.setText(2132018779);
        FeedbackFragment.FeedbackSummary summary = FeedbackFragment.summary;
        if(summary != null && summary.occurrence != null){
            TextView valueText = titleView.findViewById(R.id.title);
            valueText.setText(FeedbackFragment.summary.occurrence.resId);
            titleView.setOnClickListener(this);

        } else {
            titleView.setVisibility(View.GONE);
        }

    }

    public static FeedbackProblemTypeFragment newInstance() {
        FeedbackProblemTypeFragment frag = new FeedbackProblemTypeFragment();
        return frag;
    }

    @Override
    int getLayoutId() {
        return 2131558831;
    }

    @Override
    void initItems() {
        // These labels must equal FeedbackProblemDescData's type constants.
        // FeedbackProblemDescFragment passes the chosen label to buildItems, which compares with
        // equals, and any mismatch gives an empty description list.
        items = new ArrayList();
        items.add(new FeedbackFragment.FeedbackItem(2132018769, "Configuration Issue"));
        items.add(new FeedbackFragment.FeedbackItem(2132018770, "Connection/Speed Problem"));
        items.add(new FeedbackFragment.FeedbackItem(2132018768, "Compatibility Problem"));
        items.add(new FeedbackFragment.FeedbackItem(2132018772, "Suggestion"));
        items.add(new FeedbackFragment.FeedbackItem(2132018773, "Technical Support"));
        items.add(new FeedbackFragment.FeedbackItem(2132018771, "Others"));
    }

    /* move to timing screen*/
    @Override
    public void onClick(View v) {
        // Only the summary row is handled here, since this listener is set on that row alone.
        if (v.getId() == R.id.selected_summary) {
            FeedbackTimingFragment fragment = FeedbackTimingFragment.newInstance();
            FragmentTransaction trans = getActivity().getSupportFragmentManager().beginTransaction();
            // With no occurrence recorded, the timing screen opens without arguments.
            if(FeedbackFragment.summary.occurrence != null){
                Bundle bundle = new Bundle();
                bundle.putString(selectedValueKey, FeedbackFragment.summary.occurrence.label);
                fragment.setArguments(bundle);
            }
            trans.replace(R.id.content_view, fragment, FeedbackTimingFragment.class.getName()).addToBackStack(null).commitAllowingStateLoss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        bindTypeRow(view);
        return view;
    }

    @Override
    public void onItemClick(int position) {
        if (getView() != null) {
            getView().setFocusableInTouchMode(false);
            getView().setOnKeyListener(null);
        }

        String inputVal = ((FeedbackFragment.FeedbackItem) items.get(position)).label;
        FeedbackFragment.summary.problemType = (FeedbackFragment.FeedbackItem) items.get(position);
        // Every later answer depends on the type, so all of them are cleared to keep a stale
        // description, time or follow-up value from surviving a type change.
        FeedbackFragment.summary.problemDesc = null;
        FeedbackFragment.summary.occurrence = null;
        FeedbackFragment.summary.band = null;
        FeedbackFragment.summary.wifiOrWan = null;
        /* move to next screen based on item chosen */
        if (inputVal.equals(FeedbackProblemDescData.configurationIssue) ||
                inputVal.equals(FeedbackProblemDescData.connectionSpeedProblem) ||
                inputVal.equals(FeedbackProblemDescData.compatibilityProblem)){
            // Only these three types ask for a timing answer. Suggestion, technical support and
            // others return at once with just the type recorded.
            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_view, FeedbackTimingFragment.newInstance(), FeedbackTimingFragment.class.getName()).addToBackStack(null).commitAllowingStateLoss();
            return;
        }
        navigateBack();
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        toolbar.setTitle(getString(2132018767));
    }
}
