package com.valvibex.aiwizard.newble;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import com.teltario.aihome.R;
import com.teltario.aihome.databinding.FragmentBLEConnectingBinding;
import com.teltario.engine.ASProductDatabase;

/**
 * Shows connection progress while the router is reached over BLE. The order is: device found,
 * connect, connected, router info requested, router info received, finishing animation, then
 * navigation. Each step is triggered by a LiveData value from the shared view model.
 */
public class BLEConnectingFragment2 extends Fragment {
    private BLEViewModel mViewModel;
    private FragmentBLEConnectingBinding mViewBinding;

    private ObjectAnimator loadingAnimation;

    /**
     * The "%@" placeholder in both strings is replaced with the model name. The image is left
     * unchanged when the product database returns no icon.
     */
    private void initProductInfo(String modelName) {
        Context context = requireActivity().getApplicationContext();
        ASProductDatabase productDatabase = ASProductDatabase.getInstance();

        Bitmap productImage = productDatabase.loadIcon(context, modelName);
        if (productImage != null) {
            mViewBinding.imageView.setImageBitmap(productImage);
        }

        String strProductFound = getString(R.string.ai_label_product_found_message).replace("%@", modelName);
        mViewBinding.textView2.setText(strProductFound);

        String strConnecting = getString(R.string.ai_label_connection_message).replace("%@", modelName);
        mViewBinding.textView1.setText(strConnecting);
    }

    /**
     * Animates to 90% over 20 s with an ease-out curve. The last 10% is filled only when router
     * info arrives, so the bar cannot show full before success.
     */
    private void initProgressBarView() {
        mViewBinding.progressBar.setProgress(0);
        mViewBinding.progressBar.setMax(100);
        loadingAnimation = ObjectAnimator.ofInt(mViewBinding.progressBar, "progress", mViewBinding.progressBar.getProgress(), 90);
        loadingAnimation.setDuration(20000);
        loadingAnimation.setInterpolator(new FastOutSlowInInterpolator());
        loadingAnimation.start();
    }

    private void navigateToErrorHandleFragment() {
        NavController controller = NavHostFragment.findNavController(BLEConnectingFragment2.this);
        controller.navigate(2131361965);
    }

    private void navigateToWanDetectFragment() {
        NavController controller = NavHostFragment.findNavController(BLEConnectingFragment2.this);
        controller.navigate(R.id.action_BLEConnectingFragment2_to_WanDetectFragment);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("k99", "BLEConnectingFragment2 - onCreate");
        // The view model is scoped to the activity, so its state is shared with the other
        // fragments of this flow and outlives this fragment.
        mViewModel = new ViewModelProvider(requireActivity()).get(BLEViewModel.class);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mViewBinding = FragmentBLEConnectingBinding.inflate(inflater, container, false);

        return mViewBinding.getRoot();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("k99", "BLEConnectingFragment2 - onDestroy");
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d("k99", "BLEConnectingFragment2 - onViewCreated");

        BLEConnectingFragment2Args args = BLEConnectingFragment2Args.fromBundle(getArguments());
        String modelName = args.getModelName();

        // The progress animation and texts are set up only on first creation, not when the view is
        // restored from saved state.
        if(savedInstanceState == null) {
            initProgressBarView();
            initProductInfo(modelName);
        }

        mViewModel.getBLEDevice().observe(getViewLifecycleOwner(), bleDevice -> {
            Log.d("k99", "mViewModel getDevice observe");
            if(bleDevice != null) {
                Log.d("k99", "Found target device : " + bleDevice.getName());
                // Connects 1 s after the device is reported. A no-argument Handler posts to the
                // looper of the current thread, which is the main thread here.
                new Handler().postDelayed(() -> mViewModel.connect(bleDevice), 1000);
            }
        });

        mViewModel.getBLEConnectError().observe(getViewLifecycleOwner(), error -> {
            Log.d("k99", "mViewModel getBLEConnectError observe : " + error);
            if(error != null) {
                // Any non-null error leaves this screen.
                navigateToErrorHandleFragment();
            }
        });

        mViewModel.getBLEConnectSuccessState().observe(getViewLifecycleOwner(), bleServiceState -> {
            Log.d("k99", "mViewModel getBLEServiceState observe : " + bleServiceState);
            // Null or false is ignored. Only true triggers the router-info request, 1 s later.
            if(bleServiceState != null && bleServiceState == true) {
                new Handler().postDelayed(() -> mViewModel.getRouterInfo(), 1000);
            }
        });

        mViewModel.getRouter().observe(getViewLifecycleOwner(), router -> {
            Log.d("k99", "mViewModel getRouter observe");
            if(router != null) {
                Log.d("k99", "mViewModel getRouter observe : " + router.macAddress);

                // Stops the 20 s animation, then runs a 1 s animation from the current progress to
                // 100, so the bar never jumps backwards.
                if (loadingAnimation != null) loadingAnimation.cancel();
                ObjectAnimator loadingFinishAnimation = ObjectAnimator.ofInt(mViewBinding.progressBar, "progress", mViewBinding.progressBar.getProgress(), 100);
                loadingFinishAnimation.setDuration(1000).start();
                loadingFinishAnimation.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Navigates only while the page and its activity are alive, because the
                        // animation can end after the user has left or the page was made anew.
                        Activity activity = getActivity();
                        if(isAdded() && !activity.isDestroyed() && !activity.isFinishing()) {
                            navigateToWanDetectFragment();
                        } else {
                            Log.d("AiHome", "APSetupBaseFragment - onAnimationEnd - Activity not exist!");
                        }
                    }
                });
            }
        });
    }
}
