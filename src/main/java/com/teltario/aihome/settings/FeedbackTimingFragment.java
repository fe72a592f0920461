/*
 * Lists seven options for when the problem happened. A tap stores the choice as
 * summary.occurrence, then pops the back stack through the entry named after
 * FeedbackProblemTypeFragment, that entry included. It shares its layout id with
 * FeedbackWifiWanFragment.
 */
package com.teltario.aihome.settings;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.teltario.aihome.ListOneLineAdapter;

import java.util.ArrayList;

public class FeedbackTimingFragment extends FeedbackMoreOptionFragment implements ListOneLineAdapter.OnItemClickListener{


    public static FeedbackTimingFragment newInstance() {
        FeedbackTimingFragment frag = new FeedbackTimingFragment();
        return frag;
    }

    @Override
    public int getLayoutId() {
        return 2131558611;
    }

    @Override
    public void initItems() {
        items = new ArrayList();
        items.add(new FeedbackFragment.FeedbackItem(2132018784,"Just Now"));
        items.add(new FeedbackFragment.FeedbackItem(2132018781,"Within 1 hour"));
        items.add(new FeedbackFragment.FeedbackItem(2132018782,"1-3 hour(s) ago"));
        items.add(new FeedbackFragment.FeedbackItem(2132018780,"3-12 hour(s) ago"));
        items.add(new FeedbackFragment.FeedbackItem(2132018786,"Today"));
        items.add(new FeedbackFragment.FeedbackItem(2132018785,"Recently"));
        items.add(new FeedbackFragment.FeedbackItem(2132018783,"I don’t recall"));
    }

    @Override
    public void onItemClick(int position) {

        // Clears key handling on this view so key events stop reaching it after the choice.
        if (getView() != null) {
            getView().setFocusableInTouchMode(false);
            getView().setOnKeyListener(null);
        }
        // The value is stored before popping, so any screen that reads summary.occurrence when its
        // view is rebuilt sees the new choice.
        FeedbackFragment.summary.occurrence = (FeedbackFragment.FeedbackItem) items.get(position);

        FragmentActivity fra = getActivity();
        // getActivity returns null once the fragment is detached; in that case the choice is only
        // stored and no navigation happens.
        if(fra != null){
            // POP_BACK_STACK_INCLUSIVE removes the named entry as well as every entry above it.
            fra.getSupportFragmentManager().popBackStack(FeedbackProblemTypeFragment.class.getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        /* set toolbar to this screen */
        toolbar.setTitle(getString(2132018779));
    }
}
