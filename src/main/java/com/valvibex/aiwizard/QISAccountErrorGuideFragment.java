/*
 * An error-guide subclass whose factory stores the authentication platform under "auth_type". Its
 * later action clears the entire back stack.
 */
package com.valvibex.aiwizard;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

import com.teltario.aihome.commonui.AccountLoginErrorGuideFragment;

public class QISAccountErrorGuideFragment extends AccountLoginErrorGuideFragment {

    public static QISAccountErrorGuideFragment newInstance(@NonNull String authPlatform) {
        QISAccountErrorGuideFragment fragmentObj = new QISAccountErrorGuideFragment();
        Bundle bundle = new Bundle();
        bundle.putString("auth_type", authPlatform);
        fragmentObj.setArguments(bundle);

        return fragmentObj;
    }

    @Override
    public void later() {
        // Popping with a null name and POP_BACK_STACK_INCLUSIVE removes every back-stack entry,
        // returning to the state before the first added transaction.
        requireActivity().getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }
}
