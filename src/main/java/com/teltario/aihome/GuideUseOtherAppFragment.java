/*
 * Shows a screen that points the user to another app for a given router model. The model name
 * comes from the arguments set by newInstanceForModel. onViewCreated turns it into a display name
 * and an icon through ASProductDatabase, and fills the description and button text by plain string
 * replacement. The download button opens a fixed package and then pops the whole back stack, as
 * the toolbar arrow does. While this fragment is resumed the host's own toolbar is hidden; onStop
 * restores it only when the host is MainActivity.
 */
package com.teltario.aihome;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.teltario.aihome.launch.LaunchMainActivity;
import com.teltario.aihome.util.SystemBarsUtils;
import com.teltario.engine.ASProductDatabase;
import com.teltario.engine.CategorizeAppFeature;

public class GuideUseOtherAppFragment extends Fragment {
    /**
     * Argument key under which newInstanceForModel stores the model name.
     */
    private static final String MODEL_NAME = "MODEL_NAME";
    /**
     * Stays null if the fragment was created without arguments; onViewCreated passes it on as it
     * is.
     */
    private String modelName;

    /**
     * Storing the name in arguments, rather than a field set from outside, lets onCreate read it
     * again when the fragment is recreated.
     */
    public static GuideUseOtherAppFragment newInstanceForModel(String modelName) {
        GuideUseOtherAppFragment fragment = new GuideUseOtherAppFragment();
        Bundle args = new Bundle();
        args.putString(MODEL_NAME, modelName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // getString with a default returns "Sample Router" when the key is missing or maps to
            // null.
            modelName = getArguments().getString(MODEL_NAME, "Sample Router");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_guide_use_other_app_new, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // LaunchMainActivity hides its toolbar through its own method. MainActivity's toolbar is
        // found by id and set to GONE, and is skipped if the id isn't found.
        if (requireActivity() instanceof LaunchMainActivity) {
            ((LaunchMainActivity) requireActivity()).setToolbarHidden(true);
        } else if (requireActivity() instanceof MainActivity) {
            Toolbar toolbar = requireActivity().findViewById(R.id.toolbar);
            if (toolbar != null) {
                toolbar.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Only MainActivity's toolbar is made visible again here; a LaunchMainActivity host is
        // left as onResume set it.
        if (requireActivity() instanceof MainActivity) {
            Toolbar toolbar = requireActivity().findViewById(R.id.toolbar);
            if (toolbar != null) {
                toolbar.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Toolbar toolbar = view.findViewById(R.id.guide_toolbar);
        toolbar.setTitle(R.string.txt_Discover_and_configure);
        toolbar.setNavigationIcon(R.drawable.ic_toolbar_back);
        // Flag 1 is FragmentManager.POP_BACK_STACK_INCLUSIVE. With a null name it pops every entry
        // on the back stack, not just this fragment.
        toolbar.setNavigationOnClickListener(v -> requireActivity().getSupportFragmentManager().popBackStack(null, 1));

        String const_modelName = ASProductDatabase.getDisplayName(modelName, "");
        // The guide strings carry "%1$@", "%2$@" and "%@" placeholders, which are not Java format
        // specifiers, so they are swapped with replace. For example "Use %1$@ for %2$@" becomes
        // "Use <app name> for <display name>".
        String const_appName = getString(R.string.app_expert_router);
        ((TextView) view.findViewById(R.id.textModelName)).setText(const_modelName);
        ((TextView) view.findViewById(R.id.tv_guide_description)).setText(getString(R.string.txt_GuideUses).replace("%1$@", const_appName).replace("%2$@", const_modelName));
        Button downloadButton = view.findViewById(R.id.btn_routeradmin);
        downloadButton.setText(getString(R.string.btn_DownLoadRouterAdmin).replace("%@", const_appName));
        downloadButton.setOnClickListener(v -> {
            // The other app is opened first, then the back stack is cleared the same way as the
            // toolbar arrow does.
            CategorizeAppFeature.openApp(requireActivity(), "com.teltario.expertrouter");
            requireActivity().getSupportFragmentManager().popBackStack(null, 1);
        });
        ((ImageView) view.findViewById(R.id.imageModel)).setImageBitmap(ASProductDatabase.getInstance().loadIcon(requireActivity().getApplicationContext(), modelName));
        SystemBarsUtils.applyVerticalInsetsMargin(view.findViewById(R.id.scrollView));
    }

}
