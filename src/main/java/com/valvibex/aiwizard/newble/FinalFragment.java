/*
 * Shows the last wizard screen: the router's product icon, an account card for the engine's
 * signed-in account, and a finish button. The router comes from the BLE view model shared through
 * the activity, so an earlier step must have stored it before onViewCreated reads it. Pressing the
 * button sets the engine's finished, scanning and running flags, then closes the activity with
 * RESULT_OK.
 */
package com.valvibex.aiwizard.newble;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.teltario.aihome.databinding.FragmentQisRestoreFinalBinding;
import com.teltario.aihome.wizard.AccountBindingFeature;
import com.teltario.engine.ASProductDatabase;
import com.teltario.engine.AiHomeEngine;
import com.teltario.natnl.NatnlConfig;
import com.valvibex.aiwizard.Common.EdgeToEdgeUtils;
import com.valvibex.aiwizard.wifirouter.WiFiRouterUtils;
import com.valvibex.aiwizardlibrary.R;

public class FinalFragment extends Fragment {

    private BLEViewModel mViewModel;
    private FragmentQisRestoreFinalBinding mViewBinding;

    /**
     * Builds one card from the links_back_btn_icon layout and appends it to parentLayout. The
     * title and message depend on the account's authType.
     */
    private void initAccountInfoView(ViewGroup parentLayout) {
        Log.d("AiWizard", "New BLE FinalFragment - initAccountInfoView");
        LayoutInflater inflater = getLayoutInflater();

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The top margin separates this card from whatever is already in the container.
        int margin = getResources().getDimensionPixelOffset(com.teltario.aihome.R.dimen.qis_card_item_top_margin);
        layoutParams.setMargins(0, margin, 0, 0);

        // attachToRoot is false so that the card can be added later with the custom layout params.
        // Inflating with attachToRoot true would attach it at once with default params.
        View addedCard = inflater.inflate(com.teltario.aihome.R.layout.links_back_btn_icon, parentLayout, false);

        ImageView imgIcon = addedCard.findViewById(R.id.icon);
        imgIcon.setImageResource(WiFiRouterUtils.getSocialNetworkIcon(AiHomeEngine.getInstance().account.authType));

        TextView txtTitle = addedCard.findViewById(com.teltario.aihome.R.id.title);
        TextView txtMessage = addedCard.findViewById(com.teltario.aihome.R.id.message);
        String loginType = AiHomeEngine.getInstance().account.authType;
        // The two Asus providers and the three Tencent/Weibo providers are handled the same way:
        // the provider's label is the title and the display name is the message.
        if (loginType.equals(NatnlConfig.providerAsus) || loginType.equals(NatnlConfig.providerAsusCn)) {
            txtTitle.setText(AccountBindingFeature.getLoginTypeStringRes(loginType));
            txtMessage.setText(AiHomeEngine.getInstance().account.displayName);
        }
        else if (loginType.equals(NatnlConfig.providerTencentWeChat) ||
                loginType.equals(NatnlConfig.providerTencentQq) ||
                loginType.equals(NatnlConfig.providerWeibo)) {
            txtTitle.setText(AccountBindingFeature.getLoginTypeStringRes(loginType));
            txtMessage.setText(AiHomeEngine.getInstance().account.displayName);
        }
        else {
            // For any other provider, an empty display name falls back to the provider label as
            // title, and the message always shows the account ID.
            if (AiHomeEngine.getInstance().account.displayName.isEmpty()) {
                txtTitle.setText(AccountBindingFeature.getLoginTypeStringRes(loginType));
            }
            else {
                txtTitle.setText(AiHomeEngine.getInstance().account.displayName);
            }
            txtMessage.setText(AiHomeEngine.getInstance().account.accountId);
        }

        // Add the account info card
        parentLayout.addView(addedCard, layoutParams);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scope ViewModel to activity
        mViewModel = new ViewModelProvider(requireActivity()).get(BLEViewModel.class);
    }

    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {

        mViewBinding = FragmentQisRestoreFinalBinding.inflate(inflater, container, false);

        return mViewBinding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The value is read once here and not observed, so later changes to the router are not
        // reflected on this screen.
        Router router = mViewModel.getRouter().getValue();
        // A non-empty ODM product ID takes priority. For example, with odmPID "" and productID "X"
        // the icon lookup uses "X".
        String productID = router.odmPID.isEmpty() ? router.productID : router.odmPID;

        Bitmap bitmap = ASProductDatabase.getInstance().loadIconWithEdition(
                requireActivity().getApplicationContext(),
                productID,
                router.tCode,
                router.coBrand);
        // When no icon is found, the layout's own image stays in place.
        if (bitmap != null) {
            mViewBinding.statusImage.setImageBitmap(bitmap);
        }

        // The engine flags are set before finish() so that whatever reads them after the activity
        // closes sees setup as complete.
        mViewBinding.actionButton.setOnClickListener(view1 -> {
            AiHomeEngine.getInstance().currentDevice.qisFinished = true;
            // The scanning flag is set only when the current device reports BLE scan support.
            // Otherwise it is left unchanged.
            if (AiHomeEngine.getInstance().currentDevice.bleScanSupported) {
                AiHomeEngine.getInstance().isBleScanning = true;
            }

            AiHomeEngine.getInstance().qisRunning = false;

            requireActivity().setResult(Activity.RESULT_OK);
            requireActivity().finish();
        });

        // Keeps the button clear of the system navigation bar when the layout draws edge to edge.
        EdgeToEdgeUtils.applyBottomInsetMargin(mViewBinding.actionButton);

        initAccountInfoView(mViewBinding.buttonContainer);
    }
}
