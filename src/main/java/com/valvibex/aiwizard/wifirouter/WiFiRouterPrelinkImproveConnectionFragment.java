/*
 * Shows one page of a router pre-link guide. When its view is created it plays an animation chosen
 * by the current theme, fills in a description, and builds a title from four strings. Its action
 * button moves the host activity on to the next page. The binding is set in onCreateView, and
 * onViewCreated depends on that having run first.
 */
package com.valvibex.aiwizard.wifirouter;

import com.valvibex.aiwizard.R;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.teltario.aihome.databinding.FragmentWifiRouterPrelinkGuidePageBinding;

public class WiFiRouterPrelinkImproveConnectionFragment extends Fragment {
    /**
     * Set in onCreateView and null before it runs.
     */
    private FragmentWifiRouterPrelinkGuidePageBinding viewBinding;

    public static WiFiRouterPrelinkImproveConnectionFragment newInstance() {
        return new WiFiRouterPrelinkImproveConnectionFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned root view
        // itself.
        viewBinding = FragmentWifiRouterPrelinkGuidePageBinding.inflate(inflater, container,
                false);
        return this.viewBinding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TypedValue typedValue = new TypedValue();
        // Looks up the theme attribute to get a resource id, so each theme can supply its own
        // animation; passing true follows references through to the final resource.
        requireActivity().getTheme().resolveAttribute(R.attr.image_prelink_step5_drawable,
                typedValue, true);
        viewBinding.animationView.setAnimation(typedValue.resourceId);
        viewBinding.animationView.playAnimation();
        viewBinding.descriptionText.setText(R.string.improve_connection_description2);

        // Blank lines between the four strings give each one its own paragraph in the title view.
        String formattedTitle = getString(R.string.improve_connection_title)
                + "\n\n"
                + getString(R.string.improve_connection_title1)
                + "\n\n"
                + getString(R.string.improve_connection_title2)
                + "\n\n"
                + getString(R.string.improve_connection_title3);
        viewBinding.titleText.setText(formattedTitle);
        viewBinding.actionButton.setOnClickListener(v -> {
            FragmentActivity activity = requireActivity();

            // Only a WiFiRouterMainActivity host can advance the flow; under any other activity
            // the click does nothing.
            if (activity instanceof WiFiRouterMainActivity) {
                ((WiFiRouterMainActivity) activity).goNextFragment(
                        WiFiRouterFinalFragment2.newInstance(),
                        WiFiRouterFinalFragment2.class.getName()
                );
            }
        });
    }
}
