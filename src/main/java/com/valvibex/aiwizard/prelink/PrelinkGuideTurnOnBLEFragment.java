/*
 * Shows a prompt to turn Bluetooth on, with two ways out. Go-setting starts the system
 * enable-Bluetooth request, and a RESULT_OK coming back replaces this screen with the prelink
 * device list. Skip launches WiFiRouterMainActivity through the host's result launcher.
 */
package com.valvibex.aiwizard.prelink;

import android.annotation.TargetApi;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.valvibex.aiwizard.Common.EdgeToEdgeUtils;
import com.valvibex.aiwizard.QISBaseActivity;
import com.valvibex.aiwizard.wifirouter.WiFiRouterMainActivity;
import com.valvibex.aiwizardlibrary.R;

public class PrelinkGuideTurnOnBLEFragment extends Fragment {
    private static final String ARG_SECTION_NUMBER = "section_number";
    /**
     * Typed as QISBaseActivity, but the skip handler casts it to PrelinkMainActivity, so the host
     * must actually be one.
     */
    private QISBaseActivity mActivity;
    private int mSectionNumber;

    public PrelinkGuideTurnOnBLEFragment() {

    }

    @TargetApi(android.os.Build.VERSION_CODES.M)
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.onAttachToContext(context);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {

        super.onAttach(activity);
    }

    public static PrelinkGuideTurnOnBLEFragment newInstance(int sectionNumber) {
        PrelinkGuideTurnOnBLEFragment fragment = new PrelinkGuideTurnOnBLEFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        Log.d("AiWizard", "PrelinkGuideTurnOnBLEFragment - onActivityResult - requestCode : " + requestCode);

        // Only the result code is checked, not the request code. The only request this fragment
        // starts is the enable request with code 3001.
        switch (resultCode) {
            case Activity.RESULT_OK:
                // The fragment is replaced without a back-stack entry, so Back does not return to
                // this prompt once Bluetooth is on.
                PrelinkDeviceListFragment deviceListFragment = PrelinkDeviceListFragment.newInstance(1);
                String tag = PrelinkDeviceListFragment.class.getName();
                mActivity.getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.prelinkQISContainer, deviceListFragment, tag)
                        .commit();

                break;
            // On RESULT_CANCELED or any other code, the prompt stays on screen so the user can try
            // again or skip.
            default:
                break;
        }
    }

    protected void onAttachToContext(Context context) {
        mActivity = (QISBaseActivity) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_guide_turn_on_ble, container, false);
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach; a click handled after this point would hit a null host.
        mActivity = null;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ImageView imageView = view.findViewById(R.id.icon);
        imageView.setImageResource(R.drawable.ic_ble);

        TextView textTipGoSetting = view.findViewById(R.id.text_tip_go_to_setting);
        textTipGoSetting.setText(R.string.ble_off_tip_go_to_setting);

        Button buttonGoSetting = view.findViewById(R.id.button_go_setting);
        buttonGoSetting.setText(R.string.common_go_setting_label);
        buttonGoSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("AiWizard", "PrelinkGuideTurnOnBLEFragment - BLE Off, try to enable it.");
                // BluetoothAdapter.ACTION_REQUEST_ENABLE shows the system dialog asking to turn
                // Bluetooth on, and it returns RESULT_OK if Bluetooth was enabled.
                Intent enameBLEIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enameBLEIntent, 3001);
            }
        });

        Button buttonSkip = view.findViewById(R.id.button_skip_scan);
        buttonSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentToWiFiRouter = new Intent(mActivity, WiFiRouterMainActivity.class);
                Bundle bundle = new Bundle();
                bundle.putBoolean("ZENWIFI_BLE_GO_WIFI_MANUAL",true);
                bundle.putBoolean("IS_ZENWIFI_WITHOUT_BLE",true);
                // These are the same two extras the guide fragments set for manual connect, and
                // the launch goes through the host's result launcher rather than this fragment.
                intentToWiFiRouter.putExtras(bundle);
                ((PrelinkMainActivity) mActivity).mStartActivityForResult.launch(intentToWiFiRouter);
            }
        });
        EdgeToEdgeUtils.applyBottomInsetMargin(buttonSkip);
    }

}
