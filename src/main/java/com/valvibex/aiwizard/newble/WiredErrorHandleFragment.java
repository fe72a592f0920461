/*
 * Shows a troubleshooting screen for a failed wired setup. onViewCreated fills a message header
 * and three guide items from resource ids (each an icon, a title and a description), then wires a
 * retry button that steps back and a feedback link. The feedback link first shows an EULA dialog.
 * Only when that dialog's callback fires does it replace the activity's anchor layout with the
 * feedback screen and add the change to the back stack.
 */
package com.valvibex.aiwizard.newble;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import com.teltario.aihome.R;
import com.teltario.aihome.databinding.FragmentQisWiredErrorHandleBinding;
import com.teltario.aihome.dialog.FeedbackEULADialog;
import com.teltario.aihome.settings.FeedbackFragment;
import com.teltario.aihome.util.AppUtil;
import com.valvibex.aiwizard.Common.EdgeToEdgeUtils;

public class WiredErrorHandleFragment extends Fragment {
    private BLEViewModel mViewModel;
    private FragmentQisWiredErrorHandleBinding mViewBinding;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Scoping the provider to requireActivity returns the same BLEViewModel instance that
        // other fragments in this activity receive.
        mViewModel = new ViewModelProvider(requireActivity()).get(BLEViewModel.class);
    }

    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        mViewBinding = FragmentQisWiredErrorHandleBinding.inflate(inflater, container, false);
        return mViewBinding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initMsgView();
        initBLEGuide();
        initRouterGuide();
        initRetryGuide();
        initRetryBtn();
        initFeedbackBtn();
    }

    private void initMsgView() {
        String title = getString(2132019999);
        String tip = getString(2132020060);
        // Produces the title, a blank line, then the tip followed by a colon and a newline, so the
        // guide items below read as the list the tip introduces.
        mViewBinding.firstText.setText(title + "\n\n" + tip + ":\n");
    }

    private void initBLEGuide() {
        mViewBinding.itemFirst.icon.setImageResource(2131232147);
        mViewBinding.itemFirst.title.setText(2132020024);
        mViewBinding.itemFirst.description.setText(2132018147);
    }

    private void initRouterGuide() {
        mViewBinding.itemThird.icon.setImageResource(2131232401);
        mViewBinding.itemThird.title.setText(2132020025);
        mViewBinding.itemThird.description.setText(2132020028);
    }

    /**
     * The retry guide fills itemSecond while the router guide fills itemThird. The on-screen order
     * comes from the layout, not from the order of these init calls.
     */
    private void initRetryGuide() {
        mViewBinding.itemSecond.icon.setImageResource(2131232405);
        mViewBinding.itemSecond.title.setText(2132020026);
        // Puts the second string in place of the "%@" placeholder of the first by plain text
        // replacement.
        String description = getString(2132020304).replace("%@", getString(2132020408));
        mViewBinding.itemSecond.description.setText(description);
    }

    private void initRetryBtn() {
        mViewBinding.button.setOnClickListener(v -> {
            requireActivity().onBackPressed();
        });
    }

    private void initFeedbackBtn() {
        mViewBinding.fourthText.setOnClickListener(view -> {
            FeedbackEULADialog dialog = FeedbackEULADialog.newInstance();
            // The callback is attached right after showing, within the same click handling on the
            // main thread, so it is set before the user can respond to the dialog.
            AppUtil.showDialogOnce(requireActivity(), dialog);
            dialog.setCallback(() -> {
                Fragment feedbackFragment = FeedbackFragment.newInstance();
                Bundle bundleData = new Bundle();
                bundleData.putBoolean("FB_FROM_QIS", true);
                bundleData.putBoolean("FB_CALL_BLE_API",true);
                // Arguments are attached before the transaction adds the fragment, since
                // setArguments can't be called once the fragment's state has been saved.
                feedbackFragment.setArguments(bundleData);
                // jump to Feedback
                FragmentTransaction tx = requireActivity().getSupportFragmentManager().beginTransaction();
                // replace removes whatever fragment currently occupies anchorLayout. Adding to the
                // back stack lets Back undo the replace and bring this screen back.
                tx.replace(R.id.anchorLayout, feedbackFragment, "FeedbackFragment");
                tx.addToBackStack("FeedbackFragment");
                tx.commit();
            });
        });
        EdgeToEdgeUtils.applyBottomInsetMargin(mViewBinding.fourthText);
    }
}
