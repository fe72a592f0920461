/*
 * Runs a three-step recovery screen driven by OBErrorHandleViewModel LiveData. Step 1 completes on
 * a true power-on result and triggers the Ethernet-cable check. Step 2 completes when that check
 * succeeds and starts a firmware re-upgrade with a 340-second countdown. Step 3 completes when the
 * upgrade reports success, and finish is called two seconds later. The primary button offers a
 * skip through a confirmation dialog; it is disabled from the start of the upgrade until the
 * countdown ends. Subclasses define what finish does.
 */
package com.teltario.aihome.commonui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.teltario.aihome.databinding.FragmentObBt8ErrorHandleBinding;
import com.teltario.aihome.ncard.AppNotificationCardHandler;
import com.teltario.aihome.ncard.NotificationAction;
import com.teltario.aihome.onboarding.OBErrorHandleViewModel;
import com.teltario.engine.AiHomeEngine;

public abstract class OBBT8ErrorHandleBaseFragment extends Fragment {

    protected OBErrorHandleViewModel viewModel;
    protected FragmentObBt8ErrorHandleBinding binding;

    /**
     * Created in startCountdown; cancelled and cleared in onDestroyView.
     */
    protected CountDownTimer countDownTimer;

    /**
     * Called after a confirmed skip, and two seconds after a successful firmware upgrade.
     */
    public abstract void finish();

    private void showSkipDialog() {
        String message = getString(2132020166) + "\n" +
                getString(2132020113);

        // The negative button has no listener, so it only closes the dialog; only the positive
        // button reaches onSkipConfirmed.
        new AlertDialog.Builder(requireActivity())
                .setTitle(2132019653)
                .setMessage(message)
                .setPositiveButton(2132017620,
                (dialog, which) -> onSkipConfirmed(dialog, which))
                .setNegativeButton(2132017613, null)
                .show();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Scoped to this fragment and given the engine's current device before any observer is
        // attached in onViewCreated.
        viewModel = new ViewModelProvider(this).get(OBErrorHandleViewModel.class);
        viewModel.setASDevice(AiHomeEngine.getInstance().currentDevice);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = FragmentObBt8ErrorHandleBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Prevents onTick and onFinish from writing into the binding after its view is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Title Section
        String title = getString(2132020166) + "\n" +
                getString(2132020167);

        binding.headerTitle.setText(title);

        // Step Bar
        bindStep1();
        bindStep2();
        bindStep3();

        // Handle Skip/Close BTN
        binding.btnPrimary.setOnClickListener(v -> {
            showSkipDialog();
        });

        // Each observer reacts only to a non-null true value; false or null leaves that step's
        // spinner running. Step 1's success is what starts step 2's check.
        viewModel.getPowerOnResultLiveData().observe(getViewLifecycleOwner(), isPowerOn -> {
            if (isPowerOn != null && isPowerOn) {
                binding.step1.progressBar.setVisibility(View.GONE);
                binding.step1.iconImage.setVisibility(View.VISIBLE);

                viewModel.checkReUsingEthernetCable();
            }
        });

        viewModel.getEthernetCableResultLiveData().observe(getViewLifecycleOwner(), isReUsing -> {
            if (isReUsing != null && isReUsing) {
                binding.step2.progressBar.setVisibility(View.GONE);
                binding.step2.iconImage.setVisibility(View.VISIBLE);

                // Detection stops before the re-upgrade starts. The skip button stays disabled
                // until the countdown's onFinish re-enables it.
                viewModel.stopDetecting();
                // Start to upgrade BT8 FW
                viewModel.startReFwUpgrade();

                binding.btnPrimary.setEnabled(false);
                binding.step3.getRoot().setVisibility(View.VISIBLE);

                // The countdown drives only the shown percentage. Step 3 completes when the
                // upgrade result arrives, not when the timer runs out.
                int maxTime = 340 * 1000; // ms
                startCountdown(maxTime, 3 * 1000);
            }
        });

        viewModel.getFwUpgradeStartedLiveData().observe(getViewLifecycleOwner(), newFW -> {
            if (newFW != null && newFW) {
                Log.i("AiHome", "OBBT8ErrorHandleFragment: hasNewFW");
            }
        });

        viewModel.getFwUpgradeResultLiveData().observe(getViewLifecycleOwner(), isFwUpgrade -> {
            if (isFwUpgrade != null && isFwUpgrade) {
                Log.i("AiHome", "OBBT8ErrorHandleFragment: FW upgrade success!");

                binding.step3.progressBar.setVisibility(View.GONE);
                binding.step3.iconImage.setVisibility(View.VISIBLE);

                // After success, the device's firmware notify state is reset to 0 and any
                // firmwareUpgrade notification cards are removed.
                AiHomeEngine.getInstance().currentDevice.firmwareNotifyState = 0;
                AppNotificationCardHandler.getInstance().removeNotificationsByAction(
                        NotificationAction.firmwareUpgrade);

                String message = "3. " + getString(2132020104) + " " +
                        getString(2132020106) +
                        " ( " + 100 + "% )";
                binding.step3.titleText.setText(message);

                // The no-argument Handler binds to the calling thread's looper. LiveData observers
                // run on the main thread, so finish runs there two seconds later.
                new Handler().postDelayed(this::finish, 2000);
            }
        });
    }

    private void bindStep1() {
        String message = "1. " + getString(2132020115);

        binding.step1.titleText.setText(message);
    }

    private void bindStep2() {
        String message = "2. " + getString(2132020116);

        binding.step2.titleText.setText(message);
    }

    private void bindStep3() {
        String message = "3.  " + getString(2132020073);

        binding.step3.titleText.setText(message);

        // Progress bar
        binding.step3.progressBar.setIndeterminate(false);
        binding.step3.progressBar.setMax(100);
        binding.step3.progressBar.setProgress(0);

        // INVISIBLE rather than GONE keeps step 3's space reserved, so the layout does not shift
        // when the step appears.
        binding.step3.getRoot().setVisibility(View.INVISIBLE);
    }

    /**
     * Stops the view model's detection, then hands over to the subclass's finish.
     */
    private void onSkipConfirmed(DialogInterface dialog, int id) {
        Log.i("AiHome", "OBBT8ErrorHandleFragment: Skip Error Handle");

        viewModel.stopDetecting();
        finish();
    }

    private void startCountdown(int millisInFuture, int countDownInterval) {
        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Example: with 340000 ms total and 323000 ms left, elapsed time is 17000 ms, and
                // 17000 * 100 / 340000 = 5, so the text shows 5% and this tick is logged.
                int processedTIme = (int)((double)(millisInFuture - (int)millisUntilFinished) * 100.0 / millisInFuture);
                int progress = Math.min(100, processedTIme);
                String message = "3. " + getString(2132020104) + " " +
                        getString(2132020106) +
                        " ( " + progress + "% )";
                binding.step3.titleText.setText(message);

                // Each 3-second tick adds about 0.88 percent, so the same multiple of 5 can be
                // logged on two consecutive ticks.
                if (progress % 5 == 0) {
                    Log.i("AiWizard", "OBBT8ErrorHandleFragment: onTick - progress: " + progress);
                }
            }

            @Override
            public void onFinish() {
                // The end of the countdown forces the text to 100% and re-enables the primary
                // button, even if no upgrade result has arrived.
                String message = "3. " + getString(2132020104) + " " +
                        getString(2132020106) +
                        " ( " + 100 + "% )";
                binding.step3.titleText.setText(message);

                binding.btnPrimary.setEnabled(true);
            }
        }.start();
    }
}
