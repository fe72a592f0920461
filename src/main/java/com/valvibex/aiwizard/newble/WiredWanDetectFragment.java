/*
 * Drives the wired WAN detection screen: it asks the activity-scoped BLEViewModel to run a
 * detection and shows a 10-second progress animation meanwhile. It then waits for a WANStatus
 * through a LiveData observer registered in onViewCreated. When a status arrives, checkWANType
 * picks the next screen (IP conflict, PPPoE, manual setup, IPTV option or apply) or shows a retry
 * dialog. For some types it first stores a WANConfig in the view model. The router must be
 * available from the view model by onViewCreated, which reads it to decide IPTV support and to
 * show the product icon and name.
 */
package com.valvibex.aiwizard.newble;

import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import com.teltario.aihome.R;
import com.teltario.aihome.databinding.FragmentQisWanDetectBinding;
import com.teltario.engine.ASProductDatabase;
import com.valvibex.aiwizard.Common.EdgeToEdgeUtils;
import com.valvibex.aiwizard.Common.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class WiredWanDetectFragment extends Fragment {

    private FragmentQisWanDetectBinding mViewBinding;
    private BLEViewModel mViewModel;
    /**
     * Read from the view model in onViewCreated; its tCode also steers the type 8 and 9 branch in
     * checkWANType.
     */
    private Router mTargetRouter;
    /**
     * Set in onViewCreated from the router's capability JSON and read by checkWANType to choose
     * between the IPTV option screen and the apply screen; it stays false when parsing fails.
     */
    private boolean mIsIPTVSupported = false;

    /**
     * A wanLinkInternetDetail of "440" wins over any wanType and opens the IP-conflict flow;
     * otherwise wanType selects the branch. For example, wanType 2 with wanLinkInternet "2" stores
     * a type 0 config and goes to IPTV options or apply, while wanType 2 with any other value goes
     * to manual setup.
     */
    private void checkWANType(final WANStatus sessionWanStatus)
    {
        Log.i("AiWizard", "WiredWanDetectFragment: checkWANType wanType: " + sessionWanStatus.wanType);
        Log.i("AiWizard", "WiredWanDetectFragment: checkWANType wanLinkInternet: " + sessionWanStatus.wanLinkInternet);

        // Putting the literal first keeps a null wanLinkInternetDetail from throwing.
        if("440".equals(sessionWanStatus.wanLinkInternetDetail))
        {
            Log.d("AiWizard", "WiredWanDetectFragment: Detect IP Conflict!");
            navigationToIPConflictFragment();
        } else {
            switch (sessionWanStatus.wanType) {
                // Types 0 and 1 show a dialog whose positive button restarts detection and whose
                // neutral button only dismisses it, leaving the user on this screen.
                case 0: {
                    AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
                    builder.setTitle(2132020250);
                    builder.setMessage(2132020249);
                    builder.setPositiveButton(2132020408, (dialog, which) -> startWANDetect());
                    builder.setNeutralButton(2132017613, null);
                    builder.show();
                    break;
                }
                case 1: {
                    AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
                    builder.setTitle(2132020239);
                    builder.setMessage(2132020238);
                    builder.setPositiveButton(2132020408, (dialog, which) -> startWANDetect());
                    builder.setNeutralButton(2132017613, null);
                    builder.show();
                    break;
                }
                case 2:
                case 5:
                    // Only "2", compared ignoring case, counts as linked here; any other value
                    // sends the user to manual setup.
                    if (sessionWanStatus.wanLinkInternet.equalsIgnoreCase("2")) {
                        setWanConfig(0);
                        if(mIsIPTVSupported) {
                            navigationToIPTVOptionFragment();
                        } else {
                            navigationToWanApplyFragment();
                        }
                    } else {
                        navigationToManualSetupFragment();
                    }
                    break;
                // Types 3 and 6 go straight to PPPoE setup without storing a config or checking
                // the link.
                case 3:
                case 6:
                    navigationToPPPoEFragment();
                    break;
                case 8:
                case 9:
                    // For types 8 and 9, a linked router still goes to PPPoE when Utils.isJapan
                    // accepts its tCode, and otherwise behaves like types 2 and 5; an unlinked
                    // router goes to PPPoE.
                    if (sessionWanStatus.wanLinkInternet.equalsIgnoreCase("2")) {
                        if(Utils.isJapan(mTargetRouter.tCode)) {
                            navigationToPPPoEFragment();
                        } else {
                            setWanConfig(0);
                            if(mIsIPTVSupported) {
                                navigationToIPTVOptionFragment();
                            } else {
                                navigationToWanApplyFragment();
                            }
                        }
                    } else {
                        navigationToPPPoEFragment();
                    }
                    break;
                // Any other wanType offers retry or a button to manual setup; as the last branch
                // it needs no break.
                default:
                    AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
                    builder.setTitle(2132019653);
                    builder.setMessage(2132020005);
                    builder.setPositiveButton(2132020408, (dialog, which) -> startWANDetect());
                    builder.setNeutralButton(2132019813, (dialog, which) -> navigationToManualSetupFragment());
                    builder.show();

            }
        }
    }

    private void navigationToIPConflictFragment()
    {
        // after fixed ip conflict, perform wan connection detection
        FragmentManager fragmentManager = requireActivity().getSupportFragmentManager();
        // The listener is registered on the activity's fragment manager before navigating and is
        // tied to this fragment's lifecycle, so a result set under "fix_ip_conflict" reaches it. A
        // missing FIX_SUCCESS counts as false, and only true restarts detection.
        fragmentManager.setFragmentResultListener("fix_ip_conflict", this, (requestKey, result) -> {
            Log.d("k99","ip_conflict - result : " + result);
            if(result.getBoolean("FIX_SUCCESS",false))
            {
                Log.i("AiWizard", "WiredWanDetectFragment: ip_conflict - true");
                startWANDetect();
            }
        });

        NavController navController = NavHostFragment.findNavController(WiredWanDetectFragment.this);
        navController.navigate(R.id.action_WanDetectFragment_to_WiredIPConflictFragment);
    }

    private void navigationToIPTVOptionFragment()
    {
        NavController navController = NavHostFragment.findNavController(WiredWanDetectFragment.this);
        navController.navigate(R.id.action_WanDetectFragment_to_WiredIPTVOptionFragment);
    }

    private void navigationToManualSetupFragment()
    {
        NavController navController = NavHostFragment.findNavController(WiredWanDetectFragment.this);
        navController.navigate(R.id.action_WanDetectFragment_to_ManualSetupListFragment);
    }

    private void navigationToPPPoEFragment()
    {
        NavController navController = NavHostFragment.findNavController(WiredWanDetectFragment.this);
        navController.navigate(R.id.action_WanDetectFragment_to_WiredPPPoESetupFragment);
    }

    private void navigationToWanApplyFragment()
    {
        NavController navController = NavHostFragment.findNavController(WiredWanDetectFragment.this);
        navController.navigate(R.id.action_WanDetectFragment_to_WiredWanApplyFragment);
    }
    /**
     * Every caller in this class passes 0; the config also carries wanDNSEnableString "0" and is
     * handed to the shared view model.
     */
    private void setWanConfig(int wanType) {
        WANConfig config = new WANConfig();
        config.wanType = wanType;
        config.wanDNSEnableString = "0";
        mViewModel.setConfigWanLiveData(config);
    }

    /**
     * Runs from the detect button, the retry dialogs and a fixed IP conflict. Progress is reset to
     * 0 before the animator reads it, so each run animates 0 to 100 over 10000 ms regardless of
     * real progress. Both buttons stay disabled until the observer re-enables them on a non-null
     * status.
     */
    private void startWANDetect() {
        Log.d("k99","startWANDetect");
        mViewBinding.progressLayout.setVisibility(View.VISIBLE);
        mViewBinding.detectProgressBar.setProgress(0);

        ObjectAnimator animation = ObjectAnimator.ofInt(mViewBinding.detectProgressBar, "progress", mViewBinding.detectProgressBar.getProgress(), 100); // animate towards the max value
        animation.setDuration(10000); //in milliseconds
        animation.setInterpolator(new FastOutSlowInInterpolator());
        animation.start();

        mViewBinding.detectButton.setEnabled(false);
        mViewBinding.manualSetupButton.setEnabled(false);
        mViewModel.startWANDetect();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Scoping the provider to the activity gives fragments of the same activity the same
        // BLEViewModel instance.
        mViewModel =  new ViewModelProvider(requireActivity()).get(BLEViewModel.class);

    }


    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {

        mViewBinding = FragmentQisWanDetectBinding.inflate(inflater, container, false);
        return mViewBinding.getRoot();

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mTargetRouter = mViewModel.getRouter().getValue();
        try
        {
            // A missing "noiptv_support" reads as 0, leaving Utils.isIPTVSetupNeeded to decide;
            // with {"noiptv_support":1} the short-circuit yields false without calling Utils.
            JSONObject rcSupportJSONObject = new JSONObject(mTargetRouter.rcSupportJSONString);
            int noipvtSupport = rcSupportJSONObject.optInt("noiptv_support", 0);
            mIsIPTVSupported = (noipvtSupport==0) && (Utils.isIPTVSetupNeeded(mTargetRouter.tCode,String.valueOf(mTargetRouter.bleAPILevel),true));
        }
        catch (JSONException ex)
        {
            Log.d("AiWizard", "WiredWanDetectFragment - Parse RC JSON String exception.", ex);
            mIsIPTVSupported = false;
        }
        // An empty odmPID falls back to productID for both the icon lookup and the display name.
        String targetProductID = (mTargetRouter.odmPID.isEmpty())?mTargetRouter.productID:mTargetRouter.odmPID;
        ASProductDatabase productDatabase = ASProductDatabase.getInstance();
        Bitmap productIcon = productDatabase.loadIconWithEdition(
                requireActivity().getApplicationContext(),
                targetProductID,
                mTargetRouter.tCode,
                mTargetRouter.coBrand);

        // With no icon found, the image view keeps what the layout set.
        if(productIcon!=null)
        {
           mViewBinding.productImage.setImageBitmap(productIcon);
        }

        String displayName = ASProductDatabase.getDisplayName(targetProductID,mTargetRouter.tCode);

        mViewBinding.productName.setText(displayName);

        mViewBinding.detectButton.setOnClickListener(v -> startWANDetect());
        mViewBinding.manualSetupButton.setOnClickListener(v -> navigationToManualSetupFragment());

        // keep the button clear of the system navigation bar
        EdgeToEdgeUtils.applyBottomInsetMargin(mViewBinding.manualSetupButton);

        // The maximum of 100 matches the animator's end value in startWANDetect.
        mViewBinding.detectProgressBar.setProgress(0);
        mViewBinding.detectProgressBar.setMax(100);
        // Observing with the view lifecycle owner stops delivery once the view is destroyed. Null
        // values are skipped; a real status hides the progress, re-enables the buttons, chooses
        // the route, and then asks the view model to clear the status.
        mViewModel.getWANDetection().observe(getViewLifecycleOwner(), item -> {
            Log.d("k99","getWANDetection - Observer");
            if (item != null){
                mViewBinding.progressLayout.setVisibility(View.GONE);
                mViewBinding.detectButton.setEnabled(true);
                mViewBinding.manualSetupButton.setEnabled(true);
                checkWANType(item);
                mViewModel.clearWanStatusLiveData();
            }
        });
    }
}
