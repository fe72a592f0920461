/*
 * Shows a confirmation screen about disabling MLO and reports the user's choice through the
 * activity's fragment manager. The confirm button sends result key "mlo_disable_action" with
 * action 1, tapping the title sends action 0, and both then go back with onBackPressed. A listener
 * registered for that key on the same fragment manager receives the bundle.
 */
package com.teltario.aihome.settings;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.teltario.aihome.MainActivity;
import com.teltario.aihome.databinding.FragmentMloDisableAlertBinding;

public class MLODisableAlertFragment extends Fragment {
    private FragmentMloDisableAlertBinding binding;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentMloDisableAlertBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onStart() {
        super.onStart();
        Activity activity = requireActivity();
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).setPageTitle("Disable MLO");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Joins four string resources: the first, a newline, the second and third separated by a
        // space, a newline, then the fourth.
        String message = getString(2132021105)+"\n"+getString(2132019434)+" "+getString(2132019436)+"\n"+getString(2132018343);

        binding.messageText.setText(message);

        binding.confirmButton.setOnClickListener(v -> {
            Bundle bundle = new Bundle();
            bundle.putInt("action", 1);

            // The result is set before going back, so it is pending for the listener once that
            // screen is active again.
            requireActivity().getSupportFragmentManager().setFragmentResult("mlo_disable_action", bundle);
            requireActivity().onBackPressed();
        });

        // Tapping the title acts as the cancel path: same key, action 0.
        binding.titleText.setOnClickListener(v -> {
            Bundle bundle = new Bundle();
            bundle.putInt("action", 0);

            requireActivity().getSupportFragmentManager().setFragmentResult("mlo_disable_action", bundle);
            requireActivity().onBackPressed();
        });
    }
}
