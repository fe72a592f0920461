/*
 * Processing step of the login flow, built with a section number, an account and a token in its
 * arguments. On success it posts an empty "go_wired_qis" fragment result and pops back through the
 * welcome entry. On error it shows a short toast and clears the whole back stack.
 */
package com.valvibex.aiwizard;

import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import com.teltario.aihome.commonui.AccountLoginProcessingFragment;
import com.teltario.engine.ASAccount;

public class QISAccountLoginProcessingFragment extends AccountLoginProcessingFragment {

    public static QISAccountLoginProcessingFragment newInstance(int sectionNumber, ASAccount userAccount, String token) {
        QISAccountLoginProcessingFragment fragmentObj = new QISAccountLoginProcessingFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("section_number", sectionNumber);
        // putSerializable stores the account under "account", so ASAccount must be Serializable.
        bundle.putSerializable("account", userAccount);
        bundle.putString("token", token);
        fragmentObj.setArguments(bundle);

        return fragmentObj;
    }

    @Override
    public void goNext() {
        Bundle bundle = new Bundle();
        // The result is set before popping, so a listener registered on this FragmentManager under
        // "go_wired_qis" receives it once it is started.
        requireActivity().getSupportFragmentManager().setFragmentResult("go_wired_qis", bundle);
        // Popping inclusively by the welcome fragment's class name removes that named entry and
        // every entry above it, including this processing page.
        requireActivity().getSupportFragmentManager().popBackStack(QISAccountLoginWelcomeFragment.class.getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    @Override
    public void goError() {
        Toast.makeText(requireActivity(), 2132020641, Toast.LENGTH_SHORT).show();
        requireActivity().getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }
}
