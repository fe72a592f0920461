/*
 * Shows a looping slideshow of cable-plugging guide images for bridge mode, plus a button whose
 * action depends on the current device's territory. onViewCreated builds the image list, using
 * themed images where the active theme supplies them, and creates the Handler. onResume then
 * starts slideRunnable, which swaps the image every second and reposts itself until onPause
 * removes it, so the handler must exist before onResume runs.
 */
package com.teltario.aihome;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.teltario.engine.ASDevice;
import com.teltario.engine.AiHomeEngine;
import com.valvibex.aiwizard.Common.Utils;

public class RouterCablePlugGuideFragment extends MainActivityBaseFragment {
    private Handler handler;
    /**
     * Theme arrays are looked up by index, and position i pairs with defaultImages[i], so both
     * arrays must keep the same length and order.
     */
    private final int[] themeResIds = {
            R.array.eula_step_image_ids, // 2130969701
            R.array.eula_step_image_ids_pink, // 2130969702
            R.array.eula_step_image_ids_sakura // 2130969703
    };
    private final int[] defaultImages = {
            R.drawable.guide_router_cable_plug_1,  //2131232698
            R.drawable.guide_router_cable_plug_2, //2131232701
            R.drawable.guide_router_cable_plug_3  //2131232704
    };

    /**
     * Images actually shown, one entry per guide step, built in onViewCreated.
     */
    private int[] themeImages;
    private ImageView imageView;
    private int currentIndex = 0;
    private final Runnable slideRunnable = new Runnable() {
        public void run () {
            // Advances the index and wraps past the end, so with three images the order runs 1, 2,
            // 0, 1 and so on; reposting at the end keeps the loop running every 1000 ms until
            // onPause removes it.
            if ((++currentIndex) > themeImages.length - 1) {
                currentIndex = 0;
            }
            imageView.setImageResource(themeImages[currentIndex]);
            handler.postDelayed(this, 1000);
        }
    };

    /**
     * The section number is stored in the arguments under "section_number"; nothing in this class
     * reads it back.
     */
    public static RouterCablePlugGuideFragment newInstance(int sectionNumber) {
        RouterCablePlugGuideFragment fragment = new RouterCablePlugGuideFragment();

        Bundle arguments = new Bundle();
        arguments.putInt("section_number", sectionNumber);
        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.router_cable_plug_guide_fragment, container, false);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Stops the slideshow so no callback updates the image while the fragment is paused;
        // onResume restarts it.
        handler.removeCallbacks(this.slideRunnable);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The next image change comes one second after resuming, and the current image stays until
        // then.
        handler.postDelayed(this.slideRunnable, 1000);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The title goes into the layout's custom title view when one exists, otherwise onto the
        // toolbar itself; with no toolbar, neither is set.
        if (toolbar != null) {
            TextView customTitle = view.findViewById(R.id.custom_title);
            if (customTitle != null) {
                customTitle.setText(R.string.Bridge_Mode);
            } else {
                toolbar.setTitle(R.string.Bridge_Mode);
            }
        }

        // Created here, before onResume posts to it, and bound to the thread that runs
        // onViewCreated.
        handler = new Handler();

        this.themeImages = new int[defaultImages.length];
        FragmentActivity activity = getActivity();
        if (activity != null) {
            int currentThemeID = Utils.getCurrentThemeID(activity);
            // A -1 from the theme lookup means the theme has no entry for that step, so the
            // default drawable at the same index is used; for example, a theme that supplies only
            // the first array gets its own image 0 with default images 1 and 2.
            for (int i = 0; i < themeResIds.length; i++) {
                int resId = Utils.getThemeResID(activity, currentThemeID, themeResIds[i]);
                if (resId != -1) {
                    this.themeImages[i] = resId;
                } else {
                    this.themeImages[i] = this.defaultImages[i];
                }
            }
        } else {
            // Without an activity no theme can be read, so the default array is used as is.
            this.themeImages = this.defaultImages;
        }

        imageView = view.findViewById(R.id.image_view);
        // Reset so that each recreated view starts from the first image.
        currentIndex = 0;
        imageView.setImageResource(themeImages[currentIndex]);
        imageView.setContentDescription(getString(R.string.bridge_mode_cableplugguide_image_content_description));

        AiHomeEngine engine = AiHomeEngine.getInstance();
        ASDevice device = engine.currentDevice;
        // Territory codes containing US, CA or C2 continue to the reboot-modem guide, and any
        // other code ends the flow on this screen.
        boolean isUSModel = (device.territoryCode.contains("US") || device.territoryCode.contains("CA") || device.territoryCode.contains("C2"));
        Button apply = view.findViewById(R.id.apply);
        if (isUSModel) {
            apply.setText(R.string.setting_result_next);
        } else {
            apply.setText(R.string.finish);
        }
        apply.setOnClickListener(v -> {
            if (isUSModel) {
                FragmentTransaction ft = this.activity.getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.main_fragment_content, RouterRebootModemGuideFragment.newInstance(2), "RouterRebootModemGuideFragment");
                ft.addToBackStack("RouterRebootModemGuideFragment");
                ft.commit();
            } else {
                // Popping with a null name and the inclusive flag clears the whole back stack.
                this.activity.getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        });
    }
}
