/*
 * Offers nine fixed feedback options, from frequency bands to location choices, on top of
 * FeedbackMoreOptionFragment. That base class builds the list and marks the entry whose label
 * equals the selected_value argument. Choosing an entry stores it on FeedbackFragment.summary and
 * pops the back stack through the problem-description screen's entry.
 */
package com.teltario.aihome.settings;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.teltario.aihome.ListOneLineAdapter;

import java.util.ArrayList;

public class FeedbackBandFragment extends FeedbackMoreOptionFragment implements ListOneLineAdapter.OnItemClickListener{

    public static @NonNull FeedbackBandFragment newInstance() {
        return new FeedbackBandFragment();
    }

    @Override
    public int getLayoutId() {
        // The layout must contain a recycler_view view, which the base class looks up.
        return 2131558611;
    }

    @Override
    public void initItems() {
        // The labels are the values matched against selected_value; the resource ids give the
        // displayed text.
        items = new ArrayList();

        items.add(new FeedbackFragment.FeedbackItem(2132021109, "2.4GHz"));
        items.add(new FeedbackFragment.FeedbackItem(2132021117, "5GHz"));
        items.add(new FeedbackFragment.FeedbackItem(2132021118, "5GHz-1"));
        items.add(new FeedbackFragment.FeedbackItem(2132021121, "5GHz-2"));
        items.add(new FeedbackFragment.FeedbackItem(2132021126, "6GHz"));
        items.add(new FeedbackFragment.FeedbackItem(2132018380, "All"));
        items.add(new FeedbackFragment.FeedbackItem(2132018699, "I am not sure"));
        items.add(new FeedbackFragment.FeedbackItem(2132018700, "Issue with the main router"));
        items.add(new FeedbackFragment.FeedbackItem(2132018775, "Issue with node(s)"));
    }

    @Override
    @CallSuper
    public void onItemClick(int position) {
        // Detaches any key listener and touch-mode focusability from the root view before the
        // screen is left.
        if (getView() != null) {
            getView().setFocusableInTouchMode(false);
            getView().setOnKeyListener(null); // Clear the key listener
        }

        FeedbackFragment.FeedbackItem item = (FeedbackFragment.FeedbackItem) items.get(position);
        ((FeedbackFragment.summary)).band = item;

        FragmentActivity activity = getActivity();

        if (activity != null) {
            // An inclusive pop removes the entry named after FeedbackProblemDescFragment and
            // everything above it, this screen included; if no entry has that name, nothing is
            // popped.
            activity.getSupportFragmentManager().popBackStack(
                FeedbackProblemDescFragment.class.getName(),
                FragmentManager.POP_BACK_STACK_INCLUSIVE);

        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        toolbar.setTitle(getString(2132018698));
    }


}
