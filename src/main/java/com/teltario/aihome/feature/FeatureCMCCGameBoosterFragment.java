/*
 * Runs the game booster's entry step. If the terms are stored as agreed, onViewCreated goes
 * straight to readKey. Otherwise it shows the terms dialog: agreeing stores the agreement and
 * reads the key, and cancelling pops this page. readKey starts the key request and registers
 * engineCallback, which reacts once the request reaches state 2. A result other than 1 shows a
 * toast and pops the page; any other result replaces this fragment with the booster web page built
 * for the current device. The callback stays registered until the view is destroyed.
 */
package com.teltario.aihome.feature;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.teltario.aihome.R;
import com.teltario.aihome.databinding.FragmentCmccGameBoosterDispatcherBinding;
import com.teltario.engine.ASCommit;
import com.teltario.engine.ASDevice;
import com.teltario.engine.AiHomeEngine;

/**
 * The operator's game booster: once its terms are agreed (asked here the first time), the
 * router's booster key is read and the booster's page opens, signed for this router, in place of
 * this page. Declining goes back, and so does a key the router didn't give, after saying so.
 */
public class FeatureCMCCGameBoosterFragment extends Fragment {
    /**
     * The key request stays null until readKey runs, and the callback checks for that before using
     * it.
     */
    private ASCommit keyCommit;

    public static FeatureCMCCGameBoosterFragment newInstance(int sectionNumber) {
        FeatureCMCCGameBoosterFragment fragment = new FeatureCMCCGameBoosterFragment();
        Bundle args = new Bundle();
        args.putInt("section_number", sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return FragmentCmccGameBoosterDispatcherBinding.inflate(inflater, container, false).getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (CmccTermsPreferences.isTermsAgreed(requireContext())) {
            readKey();
            return;
        }
        CMCCTermsAgreementDialog dialog = CMCCTermsAgreementDialog.newInstance();
        dialog.setCallback(new CMCCTermsAgreementDialog.Callback() {
            @Override
            public void onAgree() {
                // The agreement is stored before the key is read, so a later visit skips the
                // dialog.
                CmccTermsPreferences.setTermsAgreed(requireContext(), true);
                readKey();
            }

            @Override
            public void onCancel() {
                getParentFragmentManager().popBackStack();
            }
        });
        dialog.show(getParentFragmentManager(), "CMCCTermsAgreementDialog");
    }

    private void readKey() {
        keyCommit = AiHomeEngine.getInstance().currentDevice.requestBoosterKey();
        // The callback is registered here rather than on resume, so updates are watched only once
        // a request exists.
        AiHomeEngine.getInstance().addCallback(engineCallback);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        AiHomeEngine.getInstance().removeCallback(engineCallback);
    }

    private final AiHomeEngine.Callback engineCallback = new AiHomeEngine.Callback() {
        @Override
        public boolean updateUI(long timestamp) {
            // isAdded guards the getContext and fragment manager calls that the steps below need.
            // The state is set to 3 so the same result is not handled again on a later update.
            if (keyCommit != null && keyCommit.state == 2 && isAdded()) {
                keyCommit.state = 3;
                if (keyCommit.result != 1) {
                    Toast.makeText(getContext(), R.string.failed_to_connect, Toast.LENGTH_SHORT).show();
                    getParentFragmentManager().popBackStack();
                    return true;
                }
                ASDevice device = AiHomeEngine.getInstance().currentDevice;
                // Replacing on getId() swaps this fragment, in whichever container holds it, for
                // the web view, without adding a back stack entry.
                getParentFragmentManager().beginTransaction()
                        .replace(getId(), ExternalUrlWebViewFragment.newInstance(
                                CMCCBoosterUrlBuilder.buildBoosterUrl(requireContext(), device), ""))
                        .commit();
            }
            return true;
        }
    };
}
