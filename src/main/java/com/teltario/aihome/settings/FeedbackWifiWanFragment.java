/*
 * Lists eleven fixed options for where an unstable connection occurs, such as specific bands, WAN
 * or mesh nodes. A tap stores the choice as summary.wifiOrWan, then pops the back stack through
 * the entry named after FeedbackProblemDescFragment, that entry included.
 * FeedbackProblemDescFragment shows this value in its summary row and passes it back under
 * selectedValueKey when the row is tapped.
 */
package com.teltario.aihome.settings;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;

public class FeedbackWifiWanFragment extends FeedbackMoreOptionFragment{

    public static FeedbackWifiWanFragment newInstance() {
        FeedbackWifiWanFragment frag = new FeedbackWifiWanFragment();
        return frag;
    }

    @Override
    public int getLayoutId() {
        return 2131558611;
    }

    @Override
    public void initItems() {
        // The options are not filtered by the current device, so bands the router lacks are still
        // offered.
        items = new ArrayList();
        items.add(new FeedbackFragment.FeedbackItem(2132018787, "All WiFi"));
        items.add(new FeedbackFragment.FeedbackItem(2132021109, "2.4GHz"));
        items.add(new FeedbackFragment.FeedbackItem(2132021117, "5GHz"));
        items.add(new FeedbackFragment.FeedbackItem(2132021118, "5GHz-1"));
        items.add(new FeedbackFragment.FeedbackItem(2132021121, "5GHz-2"));
        items.add(new FeedbackFragment.FeedbackItem(2132021126, "6GHz"));
        items.add(new FeedbackFragment.FeedbackItem(2132021074, "WAN"));
        items.add(new FeedbackFragment.FeedbackItem(2132018789, "Both WiFi and WAN"));
        items.add(new FeedbackFragment.FeedbackItem(2132018699, "I am not sure"));
        items.add(new FeedbackFragment.FeedbackItem(2132018700, "Issue with CAP"));
        items.add(new FeedbackFragment.FeedbackItem(2132018775, "Issue with RE node(s)"));
    }

    @Override
    public void onItemClick(int position) {

        // Clears key handling on this view so key events stop reaching it after the choice.
        if (getView() != null) {
            getView().setFocusableInTouchMode(false);
            getView().setOnKeyListener(null);
        }

        // The stored item's resId is what FeedbackProblemDescFragment's summary row displays, and
        // its label is what that screen passes back in as selectedValueKey.
        FeedbackFragment.summary.wifiOrWan = (FeedbackFragment.FeedbackItem) items.get(position);

        FragmentActivity fra = getActivity();
        // With no activity attached, the choice is only stored and no navigation happens.
        if(fra != null){
            fra.getSupportFragmentManager().popBackStack(FeedbackProblemDescFragment.class.getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        /* set toolbar to this screen */
        toolbar.setTitle(getString(2132018788));
    }
}
