/*
 * Lets the user ask the router to fix an IP conflict through the activity-scoped BLEViewModel, and
 * shows the result. Tapping the action button disables it, animates the progress bar toward 95
 * over 30 seconds and calls fixIPConflict. The outcome arrives on the IP-conflict status LiveData.
 * Its observer then either posts a "fix_ip_conflict" fragment result and goes back, or shows a
 * network-error toast. In both cases it restores the bar and the button and resets the status
 * LiveData.
 */
package com.valvibex.aiwizard.newble;

import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.teltario.aihome.R;
import com.teltario.aihome.databinding.FragmentQisWifiRouterIpConflictBinding;
import com.teltario.engine.ASProductDatabase;
import com.valvibex.aiwizard.Common.EdgeToEdgeUtils;

public class WiredIPConflictFragment extends Fragment {

    private FragmentQisWifiRouterIpConflictBinding mViewBinding;
    private BLEViewModel mViewModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to the activity, so the router and the conflict status are shared with the other
        // wizard fragments.
        mViewModel = new ViewModelProvider(requireActivity()).get(BLEViewModel.class);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mViewBinding = FragmentQisWifiRouterIpConflictBinding.inflate(inflater, container, false);
        return mViewBinding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The observer is bound to the view lifecycle, and a null value means there is no result
        // to handle.
        mViewModel.getIpConflictDetailStatusLivedata().observe(getViewLifecycleOwner(), data -> {
            if (data != null) {
                // Any non-null status except "440" is treated as success; "440" only shows the
                // toast and keeps the user on this screen.
                if(!"440".equals(data)) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("FIX_SUCCESS", true);
                    // A listener registered on the activity's fragment manager for key
                    // "fix_ip_conflict" receives FIX_SUCCESS=true before this screen is popped.
                    requireActivity().getSupportFragmentManager().setFragmentResult("fix_ip_conflict", bundle);
                    requireActivity().onBackPressed();
                } else {
                    Toast.makeText(requireActivity(), R.string.error_message_fw_ota_network_error, Toast.LENGTH_SHORT).show();
                }
                mViewBinding.progressBar.setVisibility(View.INVISIBLE);
                mViewBinding.progressBar.setProgress(0);
                mViewBinding.actionButton.setEnabled(true);
                // The status is reset once it has been handled; a null emitted afterwards is
                // skipped by the null check above.
                mViewModel.resetIpConflictDetailStatusLivedata();
            }
        });

        Router router = mViewModel.getRouter().getValue();
        // A non-empty odmPID takes priority; for example, an empty odmPID falls back to productID
        // for the icon lookup.
        String productId = router.odmPID.isEmpty() ? router.productID : router.odmPID;
        Bitmap byProductCode = ASProductDatabase.getInstance()
                .loadIconWithEdition(requireActivity().getApplicationContext(), productId,
                        router.tCode, router.coBrand);
        // The lookup may return null, in which case the icon from the layout stays as it is.
        if (byProductCode != null) {
            mViewBinding.iconImage.setImageBitmap(byProductCode);
        }
        mViewBinding.progressBar.setProgress(0);
        mViewBinding.actionButton.setOnClickListener(v -> {
            v.setEnabled(false);
            mViewBinding.progressBar.setVisibility(View.VISIBLE);
            // Animates from the current progress to 95 over 30000 ms, stopping short of 100. When
            // a result arrives, the observer hides the bar and sets it back to 0.
            ObjectAnimator.ofInt(mViewBinding.progressBar, "progress", mViewBinding.progressBar.getProgress(), 95)
                    .setDuration(30000)
                    .start();

            mViewModel.fixIPConflict();
        });

        EdgeToEdgeUtils.applyBottomInsetMargin(mViewBinding.actionButton);
    }
}
