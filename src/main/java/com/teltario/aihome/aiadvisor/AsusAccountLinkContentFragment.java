package com.teltario.aihome.aiadvisor;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.teltario.aihome.R;
import com.teltario.engine.AiHomeEngine;

/**
 * Links the signed-in cloud account to its membership for the AI advisor (AsusBindingFeature);
 * once linked it tells the fragment that holds it (OnAccountLinkedListener).
 */
public class AsusAccountLinkContentFragment extends Fragment {

    public interface OnAccountLinkedListener {
        void onAccountLinked();
    }

    public static AsusAccountLinkContentFragment newInstance() {
        return new AsusAccountLinkContentFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ai_advisor_intro, container, false);
        Button button = view.findViewById(R.id.button);
        button.setText(R.string.device_link);
        button.setOnClickListener(v -> link(button));
        return view;
    }

    private void link(Button button) {
        AiHomeEngine engine = AiHomeEngine.getInstance();
        FragmentActivity activity = requireActivity();
        button.setEnabled(false);
        AsusBindingFeature.bindAsusVip(engine.account, "", engine.account.accessToken)
                .whenComplete((linked, error) -> activity.runOnUiThread(() -> onLinkResult(button, Boolean.TRUE.equals(linked), error)));
    }

    private void onLinkResult(Button button, boolean linked, Throwable error) {
        if (!isAdded()) {
            return;
        }
        button.setEnabled(true);
        if (error != null || !linked) {
            Log.e("AiHome", "AsusAccountLinkContentFragment link failed", error);
            Toast.makeText(requireContext(), R.string.failed, Toast.LENGTH_SHORT).show();
            return;
        }
        Fragment parent = getParentFragment();
        if (parent instanceof OnAccountLinkedListener) {
            ((OnAccountLinkedListener) parent).onAccountLinked();
        } else if (getActivity() instanceof OnAccountLinkedListener) {
            ((OnAccountLinkedListener) getActivity()).onAccountLinked();
        }
    }
}
