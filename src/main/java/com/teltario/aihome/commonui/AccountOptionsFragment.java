/*
 * Shows the engine's current account: its social-network icon, a name line and an ID line, plus a
 * delete button. For the five providers listed below, the name line shows the login-type label and
 * the ID line shows the display name. For any other provider, the name line prefers the display
 * name and the ID line shows the email. Delete removes the account's devices through
 * AccountBindingFeature, then asks the parent fragment to go back.
 */
package com.teltario.aihome.commonui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.teltario.aihome.R;
import com.teltario.aihome.wizard.AccountBindingFeature;
import com.teltario.engine.ASAccount;
import com.teltario.engine.AiHomeEngine;
import com.teltario.natnl.NatnlConfig;
import com.valvibex.aiwizard.wifirouter.WiFiRouterUtils;

public class AccountOptionsFragment extends Fragment {

    public AccountOptionsFragment() {
    }

    public static AccountOptionsFragment newInstance(int sectionNumber) {
        AccountOptionsFragment fragment = new AccountOptionsFragment();
        Bundle args = new Bundle();
        args.putInt("section_number", sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(2131558748, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // authType is compared with equals and displayName is checked with isEmpty, so both must
        // be non-null for this method to finish.
        ASAccount account = AiHomeEngine.getInstance().account;

        ImageView socialIcon = view.findViewById(2131361871);
        socialIcon.setImageResource(WiFiRouterUtils.getSocialNetworkIcon(account.authType));

        TextView userNameText = view.findViewById(R.id.user_name);
        TextView userIdText = view.findViewById(R.id.user_id);

        // Example: an account whose authType equals providerTencentWeChat shows the login-type
        // label over the display name. An account from a provider outside this list with an empty
        // display name shows the label over the email.
        if(account.authType.equals(NatnlConfig.providerAsus)||
                account.authType.equals(NatnlConfig.providerAsusCn)||
                account.authType.equals(NatnlConfig.providerTencentWeChat)||
                account.authType.equals(NatnlConfig.providerTencentQq)||
                account.authType.equals(NatnlConfig.providerWeibo)){
            userNameText.setText(AccountBindingFeature.getLoginTypeStringRes(account.authType));
            userIdText.setText(account.displayName);
        }else{
            if(account.displayName.isEmpty()){
                userNameText.setText(AccountBindingFeature.getLoginTypeStringRes(account.authType));
            }else{
                userNameText.setText(account.displayName);
            }
            userIdText.setText(account.email);
        }



        Button delete = view.findViewById(R.id.delete);
        delete.setOnClickListener(v->{

            // The devices are removed before navigating back. The cast that follows requires this
            // fragment to be a child of AccountOptionBaseFragment, or it throws
            // ClassCastException.
            AccountBindingFeature.removeAccountDevices(requireContext().getApplicationContext(), AiHomeEngine.getInstance());

            ((AccountOptionBaseFragment)requireParentFragment()).goBack();
        });
    }
}
