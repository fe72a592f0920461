/*
 * Shows a guide screen asking the user to grant location (section 1) or camera (section 2)
 * permission in the system settings. The host is cast to QISBaseActivity on attach; when it is a
 * WiFiRouterMainActivity, onViewCreated swaps its main toolbar for the fragment's own and
 * registers this fragment as the activity-result callback, and onDestroyView undoes both. The go
 * button opens this app's details settings page. When that page returns, activityResultOK or
 * activityResultFailed picks an action from the request code.
 */
package com.valvibex.aiwizard.wifirouter;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.teltario.aihome.R;
import com.valvibex.aiwizard.QISBaseActivity;

public class GuidePermissionFragment extends Fragment implements QISBaseActivity.ActivityResultCallback{
    /**
     * The fragment argument representing the section number for a
     * fragment.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";
    /**
     * Section numbers passed to newInstance; they choose the title, message, icon and request
     * code.
     */
    public static final int ARG_LOCATION_PERMISSION = 1;
    public static final int ARG_CAMERA_PERMISSION = 2;

    /**
     * Set in onAttachToContext and cleared in onDetach, so it is null outside the attached
     * lifetime.
     */
    private QISBaseActivity mActivity;
    private int mSectionNumber;

    public static GuidePermissionFragment newInstance(int sectionNumber) {
        GuidePermissionFragment fragment = new GuidePermissionFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity){
        super.onAttach(activity);
        // From API 23 the cast is left to the Context overload, so this overload only calls
        // onAttachToContext on older platforms.
        if(Build.VERSION.SDK_INT < 23)
            onAttachToContext(activity);
    }
    @TargetApi(23)
    public void onAttach(Context context){
        super.onAttach(context);
        onAttachToContext(context);
    }

    protected void onAttachToContext(Context context){
        // Throws ClassCastException if the host activity is not a QISBaseActivity.
        mActivity = (QISBaseActivity) context;
    }

    // 5002: camera permission settings, 6002: location permission settings
    @Override
    public void activityResultFailed(int request_code) {
        // These codes are the ones the go button passes to startActivityForResult, so a failure
        // only shows a toast and keeps the guide open.
        if(5002 == request_code){
            Toast.makeText(mActivity, R.string.request_permission_camera_denied_for_qrcode_msg,
                    Toast.LENGTH_SHORT).show();
        }
        else if(6002 == request_code){
            Toast.makeText(mActivity, R.string.request_location_permission_dialog_title,
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void activityResultOK(int request_code) {
        // A camera result closes the guide only inside WiFiRouterMainActivity, while a location
        // result closes it in any host.
        if (5002 == request_code) {
            if(mActivity instanceof WiFiRouterMainActivity){
                mActivity.onBackPressed();
            }
        }
        else if(6002 == request_code) {
            mActivity.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expects arguments set by newInstance; without them getArguments returns null and this
        // line throws.
        mSectionNumber = getArguments().getInt(ARG_SECTION_NUMBER);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_qis_guide_permission, container, false);

        return rootView;
    }

    @Override
    public void onDestroyView(){
        super.onDestroyView();
        // Restores the main toolbar and drops the callback so the activity no longer routes
        // results to a destroyed view.
        if(mActivity instanceof WiFiRouterMainActivity) {
            mActivity.setMainToolbarVisibled(true);
            ((WiFiRouterMainActivity) mActivity).setActivityResultCallback(null);
        }
    }

    @Override
    public void onDetach(){
        super.onDetach();
        mActivity = null;
    }

    @Override
    public void onPause(){
        super.onPause();
    }

    @Override
    public void onResume(){
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);

        // Only WiFiRouterMainActivity gets the nested toolbar and the result callback; other hosts
        // see just the message, icon and button.
        if(mActivity instanceof WiFiRouterMainActivity) {
            Toolbar toolbar = view.findViewById(R.id.nested_toolbar);
            if (mSectionNumber == ARG_LOCATION_PERMISSION) {
                toolbar.setTitle(R.string.location_permission_guide_title);
            } else if (mSectionNumber == ARG_CAMERA_PERMISSION) {
                toolbar.setTitle(R.string.camera_permission_guide_title);
            }

            toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
            toolbar.setNavigationOnClickListener(new Toolbar.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Back from the location guide cancels the whole setup process, while back
                    // from the camera guide only pops this screen; any other section number does
                    // nothing.
                    if (mSectionNumber == ARG_LOCATION_PERMISSION) {
                        ((WiFiRouterMainActivity) mActivity).cancelSetupProcess();
                    }
                    else if(mSectionNumber == ARG_CAMERA_PERMISSION) {
                        mActivity.onBackPressed();
                    }
                }
            });
            toolbar.setVisibility(View.VISIBLE);
            mActivity.setMainToolbarVisibled(false);

            ((WiFiRouterMainActivity) mActivity).setActivityResultCallback(this);
        }

        TextView textView = view.findViewById(R.id.main_msg);
        ImageView imageView = view.findViewById(R.id.icon);
        // A section number other than 1 or 2 leaves the text and icon as the layout defines them.
        if(mSectionNumber == ARG_LOCATION_PERMISSION){
            textView.setText(R.string.location_permission_guide_msg);
            imageView.setImageResource(R.drawable.ic_vector_location_permission);
        }
        else if(mSectionNumber == ARG_CAMERA_PERMISSION){
            textView.setText(getString(R.string.camera_permission_guide_msg)
                        + "\n" + getString(R.string.camera_permission_guide_msg2));
            imageView.setImageResource(R.drawable.ic_photo_camera);
        }

        Button button = view.findViewById(R.id.go_btn);
        button.setOnClickListener(new Button.OnClickListener(){
            @Override
            public void onClick(View v) {
                // open this app's details page in the system settings
                Intent intent = new Intent();
                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                Uri uri = Uri.parse("package:" + mActivity.getPackageName());
                intent.setData(uri);
                // Every section but camera uses 6002. For example, section 1 sends 6002, and an OK
                // result then calls onBackPressed.
                if(mSectionNumber == ARG_CAMERA_PERMISSION)
                    mActivity.startActivityForResult(intent, 5002);
                else mActivity.startActivityForResult(intent, 6002);
            }
        });

    }
}
