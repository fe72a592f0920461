package com.teltario.aihome;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.teltario.aihome.util.SystemBarsUtils;
import com.teltario.engine.ASCommit;

/**
 * A page shown in MainActivity with its own toolbar, whose back arrow pops the page.
 */
public class MainActivityBaseFragment extends Fragment {
    protected Toolbar toolbar;
    /** The host, set while attached. */
    public MainActivity activity;
    /** Told of the request a page sends on the router, when the page that opened it wants to follow it. */
    public ActionCallback actionCallback;

    public interface ActionCallback {
        void onAction(ASCommit commit);
    }

    /**
     * The host must be a MainActivity, or the cast throws.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.activity = (MainActivity) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Layouts without R.id.toolbar get no back navigation.
        toolbar = view.findViewById(R.id.toolbar);

        if (toolbar != null) {
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24px);
            toolbar.setNavigationContentDescription(R.string.cancel);
            toolbar.setNavigationOnClickListener(v -> popBackStack());
            SystemBarsUtils.applyTopInsetsMargin(toolbar);
        }
    }

    /** Back to the page below, as the toolbar's arrow does. */
    public void popBackStack() {
        if (activity != null) {
            activity.getSupportFragmentManager().popBackStack();
        }
    }

    /** Back as the back key does (the drawer, the pages, then the tabs). */
    public void goBack() {
        if (activity != null) {
            activity.onBackPressed();
        }
    }

    /** Closes this page at once, before the code after the call goes on. */
    public void closeFragment() {
        if (isAdded()) {
            getParentFragmentManager().popBackStackImmediate();
        }
    }
}
