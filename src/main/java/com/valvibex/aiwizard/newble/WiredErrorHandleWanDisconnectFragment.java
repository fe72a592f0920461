/*
 * Shows a troubleshooting screen for a lost WAN connection. onViewCreated fills three numbered
 * guide items from resource ids, wires the action button to pop the navigation back stack, and
 * hides the footer text. The numbers are prefixed in code, so the item titled "2." is bound to
 * errorItemThree and the one titled "3." to errorItemTwo.
 */
package com.valvibex.aiwizard.newble;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import com.teltario.aihome.databinding.FragmentQisWanDisconnectErrorHandleBinding;
import com.valvibex.aiwizard.Common.EdgeToEdgeUtils;

public class WiredErrorHandleWanDisconnectFragment extends Fragment {
    private FragmentQisWanDisconnectErrorHandleBinding mViewBinding;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mViewBinding = FragmentQisWanDisconnectErrorHandleBinding.inflate(inflater, container, false);
        return mViewBinding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initModemGuide();
        initWanSettingGuide();
        initRetryGuide();
        initRetryBtn();
        initFeedbackToggle();
    }

    private void initModemGuide() {
        mViewBinding.errorItemOne.icon.setImageResource(2131232293);
        // String concatenation turns the int into text first, giving "1. " followed by the
        // resource string.
        String title1=1 + ". " + getString(2132019555);
        mViewBinding.errorItemOne.title.setText(title1);
        mViewBinding.errorItemOne.description.setText(2132020302);
    }

    private void initWanSettingGuide() {
        mViewBinding.errorItemThree.icon.setImageResource(2131232485);
        String title2=2 + ". " + getString(2132021070);
        mViewBinding.errorItemThree.title.setText(title2);
        mViewBinding.errorItemThree.description.setText(2132020303);
    }

    private void initRetryGuide() {
        mViewBinding.errorItemTwo.icon.setImageResource(2131232405);
        String title3=3 + ". " + getString(2132020408);
        mViewBinding.errorItemTwo.title.setText(title3);
        // The same string used as this item's title is put literally wherever "%@" appears in the
        // description resource.
        String description = getString(2132020304).replace("%@", getString(2132020408));
        mViewBinding.errorItemTwo.description.setText(description);
    }

    private void initRetryBtn() {
        mViewBinding.actionButton.setOnClickListener(v -> {
            final NavController navController = NavHostFragment.findNavController(this);
            // popBackStack returns to the previous destination in the nav graph, going through
            // NavController rather than the activity's back handling as the other error screen
            // does.
            navController.popBackStack();
        });

        EdgeToEdgeUtils.applyBottomInsetMargin(mViewBinding.actionButton);
    }

    private void initFeedbackToggle() {
        // GONE removes the footer from layout, so it also takes up no space, unlike INVISIBLE.
        mViewBinding.footerText.setVisibility(View.GONE);
    }
}
