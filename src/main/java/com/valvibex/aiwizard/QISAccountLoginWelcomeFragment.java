package com.valvibex.aiwizard;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.teltario.aihome.commonui.AccountLoginWelcomeFragment;
import com.teltario.aihome.commonui.SocialMediaAccountListFragment;
import com.teltario.engine.ASAccount;

/**
 * Welcome screen for the login flow. Each navigation hook replaces the content of container_frame
 * with the next fragment and uses its class name both as the tag and as the back-stack name, so
 * entries can be popped by name. The section number in mSectionNum picks between two entry modes:
 * 0 hides the later view and shows a back icon, and any other value keeps the later view, which
 * pops the back stack. Under AiWizardMainActivity, onStart hides the host toolbar and onStop shows
 * it again.
 */
public class QISAccountLoginWelcomeFragment extends AccountLoginWelcomeFragment {

    private ImageView mBackIcon;

    public static QISAccountLoginWelcomeFragment newInstance(int sectionNumber) {
        QISAccountLoginWelcomeFragment fragmentObj = new QISAccountLoginWelcomeFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("section_number", sectionNumber);
        fragmentObj.setArguments(bundle);

        return fragmentObj;
    }

    @Override
    public void initLaterView(View rootView) {
        TextView laterView = rootView.findViewById(R.id.later_view);
        // INVISIBLE keeps the view's space in the layout, so the surrounding views do not shift
        // when it is hidden.
        if (mSectionNum == 0) {
            laterView.setVisibility(View.INVISIBLE);
        } else {
            laterView.setOnClickListener(view -> {
                FragmentManager fragmentManager = requireActivity().getSupportFragmentManager();
                // popBackStack with no arguments removes only the top entry.
                fragmentManager.popBackStack();
            });
        }
    }

    @Override
    public void goASUSAccountLoginFragment(int sectionNumber) {
        requireActivity().getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container_frame, QISASUSAccountLoginFragment.newInstance(sectionNumber), QISASUSAccountLoginFragment.class.getName())
                .addToBackStack(QISASUSAccountLoginFragment.class.getName())
                .commit();
    }

    @Override
    public void goErrorGuideFragment(String argPlatformType) {
        requireActivity().getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container_frame, QISAccountErrorGuideFragment.newInstance(argPlatformType), QISAccountErrorGuideFragment.class.getName())
                .addToBackStack(QISAccountErrorGuideFragment.class.getName())
                .commit();
    }

    @Override
    public void goListFragment() {
        requireActivity().getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container_frame, SocialMediaAccountListFragment.newInstance(1), SocialMediaAccountListFragment.class.getName())
                .addToBackStack(SocialMediaAccountListFragment.class.getName())
                .commit();
    }

    @Override
    public void goProcessingPage(ASAccount userAccount, String signinToken) {
        // userAccount is dereferenced here, so it must be non-null when this hook is called.
        Log.d("ASUSExpertWiFi", "QISAccountLoginWelcomeFragment - goProcessingPage -  account : "+userAccount.accountName);

        // The processing page is always created with section number 1.
        requireActivity().getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container_frame, QISAccountLoginProcessingFragment.newInstance(1, userAccount, signinToken), QISAccountLoginProcessingFragment.class.getName())
                .addToBackStack(QISAccountLoginProcessingFragment.class.getName())
                .commit();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Hiding the toolbar here is undone in onStop, so the host toolbar is hidden only while
        // this screen is started.
        if (requireActivity() instanceof AiWizardMainActivity) {
            ((AiWizardMainActivity) requireActivity()).setToolbarVisibility(View.GONE);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (requireActivity() instanceof AiWizardMainActivity) {
            ((AiWizardMainActivity) requireActivity()).setToolbarVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The back icon is wired only on a fresh creation in section 0; when the view is restored
        // from saved state, this method leaves it as inflated.
        if (savedInstanceState == null && mSectionNum == 0) {
            mBackIcon = view.findViewById(R.id.back_icon);
            mBackIcon.setVisibility(View.VISIBLE);
            mBackIcon.setOnClickListener(view1 -> {
                FragmentManager fragmentManager = requireActivity().getSupportFragmentManager();
                fragmentManager.popBackStack();
            });
        }
    }
}
