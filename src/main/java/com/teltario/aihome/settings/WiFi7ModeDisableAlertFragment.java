/*
 * Shows a confirmation page for disabling WiFi7 mode and reports the choice as the
 * "wifi7_disable_action" fragment result. Confirm sends action 1, tapping the title sends action
 * 0, and both then go back.
 */
package com.teltario.aihome.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.teltario.aihome.MainActivity;
import com.teltario.aihome.databinding.FragmentWifi7DisableAlertBinding;

public class WiFi7ModeDisableAlertFragment extends Fragment {
    private FragmentWifi7DisableAlertBinding binding;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        binding = FragmentWifi7DisableAlertBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The page title is set only when the host is MainActivity; other hosts keep their own
        // title.
        if (requireActivity() instanceof MainActivity) {
            ((MainActivity) requireActivity()).setPageTitle("Disable WiFi7 Mode");
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Set content text
        String message = getString(2132021105) + "\n" +
                getString(2132019434) + " " + getString(2132019435) + "\n" +
                getString(2132018343);
        // The message joins four resource strings: the first on its own line, the second and third
        // joined by a space, and the fourth on its own line.
        binding.messageText.setText(message);

        // Set confirm button action
        binding.confirmButton.setOnClickListener(v -> {
            Bundle result = new Bundle();
            result.putInt("action", 1);
            // The result is set on the activity's fragment manager, so only a listener registered
            // there under the same key receives it.
            requireActivity().getSupportFragmentManager().setFragmentResult("wifi7_disable_action", result);
            requireActivity().onBackPressed();
        });

        binding.titleText.setOnClickListener(v -> {
            Bundle result = new Bundle();
            result.putInt("action", 0);
            requireActivity().getSupportFragmentManager().setFragmentResult("wifi7_disable_action", result);
            requireActivity().onBackPressed();
        });
    }
}
