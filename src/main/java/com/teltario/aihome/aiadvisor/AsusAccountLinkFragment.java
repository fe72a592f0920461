package com.teltario.aihome.aiadvisor;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

/**
 * The account link page opened from the account binding settings: it holds
 * AsusAccountLinkContentFragment and, once the account is linked, opens the AI advisor.
 */
public class AsusAccountLinkFragment extends Fragment implements AsusAccountLinkContentFragment.OnAccountLinkedListener {

    public static AsusAccountLinkFragment newInstance() {
        return new AsusAccountLinkFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout content = new FrameLayout(requireContext());
        content.setId(View.generateViewId());
        if (savedInstanceState == null) {
            getChildFragmentManager().beginTransaction()
                    .replace(content.getId(), AsusAccountLinkContentFragment.newInstance())
                    .commit();
        }
        return content;
    }

    @Override
    public void onAccountLinked() {
        AiAdvisorActivity.start(requireActivity(), 1);
        getParentFragmentManager().popBackStack();
    }
}
