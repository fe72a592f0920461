/*
 * Shows a static guide screen: a title, two message strings joined by a blank line, and a Next
 * button that clears the fragment back stack.
 */
package com.teltario.aihome;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

public class RouterRebootModemGuideFragment extends MainActivityBaseFragment
{
    /**
     * Stores sectionNumber in the arguments under "section_number".
     */
    public static RouterRebootModemGuideFragment newInstance(int sectionNumber)
    {
        RouterRebootModemGuideFragment fragment = new RouterRebootModemGuideFragment();
        Bundle args = new Bundle();
        args.putInt("section_number", sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_router_reboot_modem_guide, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // The title is only set when the base class provides a toolbar. The custom title view is
        // looked up in this fragment's own layout, with the toolbar title as the fallback.
        if (toolbar != null)
        {
            TextView titleTxt = view.findViewById(R.id.toolbar_title);
            if (titleTxt != null)
            {
                titleTxt.setText(R.string.reboot_pocket_ap);
            }
            else
            {
                toolbar.setTitle(R.string.reboot_pocket_ap);
            }
        }

        TextView textView = view.findViewById(R.id.textView);
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(getString(R.string.reboot_modem_message)).append("\n\n").append(getString(R.string.reboot_modem_suggestion));
        textView.setText(stringBuilder.toString());

        Button next = view.findViewById(R.id.next);
        // With a null name and POP_BACK_STACK_INCLUSIVE, every back stack entry is popped, so Next
        // leaves the whole stacked flow rather than just this screen.
        next.setOnClickListener(v -> activity.getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE));
    }
}
