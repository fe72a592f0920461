/*
 * Shows the current device's icon and model name next to the signed-in account's network icon and
 * name, then offers two ways forward: the transfer button pushes
 * WiFiRouterAccountBindingProcessing onto the back stack, and the skip button asks
 * WiFiRouterMainActivity to move on to WiFiRouterFinalFragment. Everything is read from the
 * AiHomeEngine singleton when the view is created, so its currentDevice and account must already
 * be set before this fragment is shown.
 */
package com.valvibex.aiwizard.wifirouter;

import android.os.Bundle;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.teltario.engine.ASDevice;
import com.teltario.engine.ASProductDatabase;
import com.teltario.engine.AiHomeEngine;
import com.valvibex.aiwizardlibrary.R;

public class WiFiRouterBindingFragment extends Fragment {
    public static final String FRAGMENT_TAG = "WiFiRouterBindingFragment";
    private static final String ARG_SECTION_NUMBER = "section_number";

    /**
     * The index is stored under ARG_SECTION_NUMBER in the arguments bundle; nothing in this class
     * reads it back.
     */
    public static WiFiRouterBindingFragment newInstance(int index) {
        WiFiRouterBindingFragment fragment = new WiFiRouterBindingFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(ARG_SECTION_NUMBER, index);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(2131558963, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The device is dereferenced below without a null check, so currentDevice must already be
        // set.
        ASDevice device = AiHomeEngine.getInstance().currentDevice;

        ImageView deviceImage = view.findViewById(R.id.device_image);
        deviceImage.setImageBitmap(ASProductDatabase.getInstance().loadIconFromAssets(requireActivity(), ASProductDatabase.getInstance().getIconFileName(device.modelName, "", device.productId)));

        TextView modelName = view.findViewById(R.id.model_name);
        modelName.setText(device.modelName);

        ImageView socialNetworkIcon = view.findViewById(R.id.social_network_icon);
        socialNetworkIcon.setImageResource(WiFiRouterUtils.getSocialNetworkIcon(AiHomeEngine.getInstance().account.authType));

        // prefer the display name when the account name is not an e-mail address
        String accountName = AiHomeEngine.getInstance().account.accountName;
        // An account name that matches the e-mail pattern is always kept; otherwise the display
        // name replaces it only when it is non-empty, so an empty display name falls back to the
        // raw account name.
        if(!(Patterns.EMAIL_ADDRESS.matcher(AiHomeEngine.getInstance().account.accountName).matches()) && !AiHomeEngine.getInstance().account.displayName.isEmpty())
        {
            accountName = AiHomeEngine.getInstance().account.displayName;
        }

        TextView bindingModel = view.findViewById(R.id.text_view);
        // The "%@" placeholder in the string resource is swapped for the model name by a plain
        // text replace, not through format arguments.
        bindingModel.setText(getString(2132017329).replace("%@", device.modelName));

        TextView account = view.findViewById(R.id.account_name);
        account.setText(accountName);

        Button transferButton = view.findViewById(R.id.btn_transfer);
        transferButton.setOnClickListener(v -> {
            // Uses replace plus addToBackStack, so pressing back after the transfer returns to
            // this screen.
            requireActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.main_container_layout, WiFiRouterAccountBindingProcessing.newInstance(2, AiHomeEngine.getInstance().account, ""))
                    .addToBackStack("RouterAccountBindingProcessing")
                    .commit();
        });

        TextView skipButton = view.findViewById(R.id.btn_maybe_later);
        // The hosting activity must be a WiFiRouterMainActivity, because the cast fails otherwise.
        skipButton.setOnClickListener(v -> ((WiFiRouterMainActivity)requireActivity()).goNextFragment(WiFiRouterFinalFragment.newInstance(1), WiFiRouterFinalFragment.class.getName()));

    }
}
