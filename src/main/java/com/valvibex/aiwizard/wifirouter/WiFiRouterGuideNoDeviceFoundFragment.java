/*
 * Shows the help page displayed when setup finds no router: three numbered step rows, a close
 * button, and, when the device has a camera and the engine account is ready, a menu entry that
 * opens the QR code scanner. The fragment registers itself with the host activity as the
 * permission callback in onViewCreated and unregisters in onDestroyView, so a camera permission
 * result arriving while the view exists leads to the scanner, a toast, or the permission guide.
 * onStart hides the activity's main toolbar and onStop shows it again, because the page brings its
 * own toolbar.
 */
package com.valvibex.aiwizard.wifirouter;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.teltario.engine.ASStringTool;
import com.teltario.engine.AiHomeEngine;
import com.valvibex.aiwizard.GuidePermissionFragment;
import com.valvibex.aiwizard.QISBaseActivity;
import com.valvibex.aiwizardlibrary.R;

public class WiFiRouterGuideNoDeviceFoundFragment extends Fragment implements QISBaseActivity.PermissionCallback {
    /**
     * The fragment argument representing the section number for a
     * fragment.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";
    /**
     * Set by onAttachToContext and cleared in onDetach; the toolbar listeners, lifecycle methods
     * and permission callbacks all dereference it.
     */
    private WiFiRouterMainActivity mActivity;
    /**
     * Read from the arguments in onCreate.
     */
    private int mSectionNumber;

    public WiFiRouterGuideNoDeviceFoundFragment() {
    }

    /**
     * Returns a new instance of this fragment for the given section
     * number.
     */
    public static WiFiRouterGuideNoDeviceFoundFragment newInstance(int sectionNumber) {
        WiFiRouterGuideNoDeviceFoundFragment fragment = new WiFiRouterGuideNoDeviceFoundFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns the field's value at call time, so the anonymous listeners below get null if they
     * fire after detach.
     */
    static WiFiRouterMainActivity getMainActivity(WiFiRouterGuideNoDeviceFoundFragment fragment) {
        return fragment.mActivity;
    }

    protected void onAttachToContext(Context context) {
        // Throws ClassCastException unless the host is a WiFiRouterMainActivity.
        mActivity = (WiFiRouterMainActivity) context;
    }


    @TargetApi(23)
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        onAttachToContext(context);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read the section number from the arguments
        mSectionNumber = getArguments().getInt(ARG_SECTION_NUMBER);
    }

    /**
     * Each step row is an included layout with title, icon and description children, looked up
     * inside that row so the shared ids don't clash.
     */
    private void initMsgView(View view) {
        View msgItemView = view.findViewById(R.id.msg_item_step1);
        ((TextView) msgItemView.findViewById(R.id.title)).setText(R.string.guide_qis_no_device_found_msg_step1_title);
        ((ImageView) msgItemView.findViewById(R.id.icon)).setImageResource(R.drawable.aiwizard_power_led_number_01_up);
        ((TextView) msgItemView.findViewById(R.id.description)).setText(R.string.guide_qis_no_device_found_msg_step1);

        View msgItemView2 = view.findViewById(R.id.msg_item_step2);
        ((TextView) msgItemView2.findViewById(R.id.title)).setText(R.string.guide_qis_no_device_found_msg_step2_title);
        ((ImageView) msgItemView2.findViewById(R.id.icon)).setImageResource(R.drawable.aiwizard_ic_wifi);
        ((TextView) msgItemView2.findViewById(R.id.description)).setText(R.string.guide_qis_no_device_found_msg_step2);

        View msgItemView3 = view.findViewById(R.id.msg_item_step3);
        ((TextView) msgItemView3.findViewById(R.id.title)).setText(R.string.guide_qis_no_device_found_msg_step3_title);
        ((ImageView) msgItemView3.findViewById(R.id.icon)).setImageResource(R.drawable.aiwizard_power_led_number_02_up);

        TextView msg3Description = msgItemView3.findViewById(R.id.description);
        String led_str = getString(R.string.guide_qis_no_device_found_msg_step3_led);
        // The step 3 text is a format string, with the LED wording inserted by
        // ASStringTool.replacePlaceholder.
        msg3Description.setText(ASStringTool.replacePlaceholder(getString(R.string.guide_qis_no_device_found_msg_step3), led_str));
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_wifi_no_device_found, container, false);
    }

    public void onDestroy() {

        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters the callback so the activity stops delivering permission results to a
        // destroyed view; onDestroyView runs before onDetach, so mActivity is still set here.
        mActivity.setPermissionCallback( null);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void onStart() {
        super.onStart();
        // The page's own toolbar replaces the activity's toolbar while the fragment is started;
        // onStop restores it.
        mActivity.setMainToolbarVisibled( false);
    }

    public void onStop() {
        super.onStop();
        mActivity.setMainToolbarVisibled(true);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.guide_qis_no_device_found_title);
        toolbar.setNavigationIcon(R.drawable.aiwizard_ic_cancel);
        toolbar.setNavigationContentDescription(R.string.msg_toolbar_close);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing goes through the activity's back-stack clearing call with no next
                // fragment.
                getMainActivity(WiFiRouterGuideNoDeviceFoundFragment.this).goNextFragmentWithClearBackStack(null, 1);
            }
        });
        boolean hasCamera = mActivity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
        Log.d("AiWizard", "WiFI QIS no device guide page. Has camera : " + hasCamera);
        // The QR menu is added only when both conditions hold; otherwise the toolbar shows just
        // the close icon.
        if (hasCamera &&  AiHomeEngine.getInstance().accountReady ) {
            toolbar.inflateMenu(R.menu.menu_wifi_router_qr_code);
            toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    // Any item other than the auto discovery action is ignored; both branches
                    // return false.
                    if (menuItem.getItemId() != R.id.action_auto_discovery) {
                        return false;
                    }
                    Fragment fragment = WiFiRouterQRCodeScanFragment.newInstance(1);
                    getMainActivity(WiFiRouterGuideNoDeviceFoundFragment.this).goNextFragment(fragment, WiFiRouterQRCodeScanFragment.class.getName());
                    return false;
                }
            });
        }
        toolbar.setVisibility(View.VISIBLE);
        // Registered only after the view exists, matching the removal in onDestroyView.
        mActivity.setPermissionCallback(this);
        initMsgView(view);
    }

    @Override
    public void permissionChecked(int requestCode) {
        Fragment fragment = WiFiRouterQRCodeScanFragment.newInstance(1);
        mActivity.goNextFragment(fragment, WiFiRouterQRCodeScanFragment.class.getName());
    }

    @Override
    public void permissionDenied(int requestCode) {
        // On a plain denial the user stays on this page and sees a short toast.
        Toast.makeText( mActivity, R.string.msg_cant_use_qr_code_reader_without_camera_permission, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void permissionDeniedDoNoAskAgain(int requestCode) {
        // When the user has chosen not to be asked again, the app moves to GuidePermissionFragment
        // (argument 2) instead of asking again.
        mActivity.goNextFragment(GuidePermissionFragment.newInstance( 2 ), GuidePermissionFragment.class.getName());
    }
}
