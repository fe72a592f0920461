/*
 * Shows a guide screen that asks for one of three permissions (location, camera or Bluetooth),
 * picked by the section number given to newInstance, and sends the user to this app's system
 * settings page. When the view is created it chooses a back-action flag for the host activity type
 * and registers it with setFlag. The host reports the settings outcome through the
 * ActivityResultCallback methods. On success the same flag is cleared with disableFlag and the
 * screen is popped. The fragment becomes the host's result callback only when the settings button
 * is tapped, and it unregisters on success or on toolbar cancel.
 */
package com.valvibex.aiwizard;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.teltario.aihome.util.AppUtil;
import com.valvibex.aiwizard.Common.EdgeToEdgeUtils;
import com.valvibex.aiwizard.prelink.PrelinkMainActivity;
import com.valvibex.aiwizard.wifirouter.ManualConnectionFragment2;
import com.valvibex.aiwizard.wifirouter.WiFiRouterMainActivity;
import com.valvibex.aiwizardlibrary.R;

public class GuidePermissionFragment extends Fragment implements QISBaseActivity.ActivityResultCallback {

    /**
     * Key under which newInstance stores the section and onCreate reads it back.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";
    /**
     * Section values; each picks a title, icon, message and settings request code: 1 uses 6002, 2
     * uses 5002 and 3 uses 7001.
     */
    public static final int ARG_LOCATION_PERMISSION = 1;
    public static final int ARG_CAMERA_PERMISSION = 2;
    public static final int ARG_BLUETOOTH_PERMISSION = 3;

    /**
     * Set in onViewCreated and passed to setFlag, then passed unchanged to disableFlag in
     * activityResultOK, so both calls use the same value.
     */
    private int mFlagBackAction;

    /**
     * Set from the attach context and cleared in onDetach, so the lifecycle methods and click
     * listeners here expect the fragment to be attached.
     */
    private QISBaseActivity mActivity;
    private int mSectionNumber;

    /**
     * Hands the context to onAttachToContext, where a host that is not a QISBaseActivity fails
     * with ClassCastException.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onAttach(Context context) {
        super.onAttach(context);
        onAttachToContext(context);
    }

    /**
     * Only forwards to the superclass; the Context overload sets the host reference.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * Returns a new instance of this fragment for the given section
     * number.
     */
    public static GuidePermissionFragment newInstance(int sectionNumber) {
        GuidePermissionFragment fragment = new GuidePermissionFragment();
        Bundle args = new Bundle();
        // The section travels in the arguments bundle, which the fragment framework keeps when it
        // recreates the fragment.
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Shows the toast that matches the request code the settings button launched. An unknown code
     * shows nothing, and the callback is left registered.
     */
    @Override
    public void activityResultFailed(int requestCode) {
        if (6002 == requestCode) {
            Toast.makeText(mActivity, R.string.location_request_update, Toast.LENGTH_SHORT).show();
        }
        else if (7001 == requestCode) {
            Toast.makeText(mActivity, R.string.bluetooth_and_location, Toast.LENGTH_SHORT).show();
        }
        else if (5002 == requestCode) {
            Toast.makeText(mActivity, R.string.android_open_camera_permission, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Success path: clears the back-action flag, unregisters this callback so later results are
     * not routed to a popped fragment, and only then pops the screen.
     */
    @Override
    public void activityResultOK(int requestCode) {
        Log.d("k99", "GuidePermissionFragment - activityResultOK - requestCode : " + requestCode);

        // The host type test matches the one in onViewCreated, so the flag cleared here is the one
        // set there; other hosts get no flag call.
        if (mActivity instanceof WiFiRouterMainActivity) {
            ((WiFiRouterMainActivity) mActivity).disableFlag(mFlagBackAction);
        }
        else if (mActivity instanceof PrelinkMainActivity) {
            ((PrelinkMainActivity) mActivity).disableFlag(mFlagBackAction);
        }

        mActivity.setActivityResultCallback(null);
        mActivity.onBackPressed();
    }

    /**
     * Precondition: the host must be a QISBaseActivity; subclasses may override how the host is
     * taken.
     */
    protected void onAttachToContext(Context context) {
        mActivity = (QISBaseActivity) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null here, so the fragment is expected to be built through
        // newInstance.
        mSectionNumber = getArguments().getInt(ARG_SECTION_NUMBER);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_permission_guide, container, false);
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the host reference so the detached fragment no longer points at the activity.
        mActivity = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The layout has its own toolbar, so the host's toolbar is hidden while this screen is
        // started; onStop shows it again, so the two calls stay paired.
        mActivity.setMainToolbarVisibled(false);
    }

    @Override
    public void onStop() {
        super.onStop();
        mActivity.setMainToolbarVisibled(true);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Flag choice, for example: a WiFiRouterMainActivity host with section 1 gives 32, and
        // with section 2 or 3 gives 32 if the host's isZenWiFiQRCode field is true, else 8. A
        // PrelinkMainActivity host gives 4 for section 1 or 3 and 1 for section 2. Any other host
        // sets no flag.
        if (mActivity instanceof WiFiRouterMainActivity) {
            if (mSectionNumber == ARG_LOCATION_PERMISSION) {
                mFlagBackAction = 32;
            }
            else {
                if (((WiFiRouterMainActivity) mActivity).isZenWiFiQRCode) {
                    mFlagBackAction = 32;
                }
                else {
                    mFlagBackAction = 8;
                }
            }

            ((WiFiRouterMainActivity) mActivity).setFlag(mFlagBackAction);
        }
        else if (mActivity instanceof PrelinkMainActivity) {
            if (mSectionNumber == ARG_LOCATION_PERMISSION || mSectionNumber == ARG_BLUETOOTH_PERMISSION) {
                mFlagBackAction = 4;
            }
            else {
                mFlagBackAction = 1;
            }

            ((PrelinkMainActivity) mActivity).setFlag(mFlagBackAction);
        }

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        // A section outside the three values leaves the layout's own title.
        if (mSectionNumber == ARG_LOCATION_PERMISSION) {
            toolbar.setTitle(R.string.guide_setup_title);
        }
        else if (mSectionNumber == ARG_CAMERA_PERMISSION) {
            toolbar.setTitle(R.string.qrcode_scan_title);
        }
        else if (mSectionNumber == ARG_BLUETOOTH_PERMISSION) {
            toolbar.setTitle(R.string.asus_bluetooth);
        }

        toolbar.setNavigationIcon(R.drawable.navigation_bar_cancel_btn);
        toolbar.setNavigationContentDescription(R.string.accessibility_navigation_bar_cancel_btn);
        // Cancel unregisters the callback first so a pending settings result is not delivered.
        // Location and Bluetooth sections cancel the whole setup, while the camera section only
        // goes back.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getHostActivity(GuidePermissionFragment.this).setActivityResultCallback(null);

                if (getSectionNumber(GuidePermissionFragment.this) == ARG_LOCATION_PERMISSION) {
                    getHostActivity(GuidePermissionFragment.this).cancelSetupProcess();
                }
                else if (getSectionNumber(GuidePermissionFragment.this) == ARG_CAMERA_PERMISSION) {
                    getHostActivity(GuidePermissionFragment.this).onBackPressed();
                }
                else if (getSectionNumber(GuidePermissionFragment.this) == ARG_BLUETOOTH_PERMISSION) {
                    getHostActivity(GuidePermissionFragment.this).cancelSetupProcess();
                }
            }
        });

        toolbar.setVisibility(View.VISIBLE);
        // Pads the toolbar by the top system inset so it is not drawn under the status bar.
        EdgeToEdgeUtils.applyTopInsetPadding(toolbar);

        TextView message = view.findViewById(R.id.content_message);
        ImageView icon = view.findViewById(R.id.icon);
        if (mSectionNumber == ARG_LOCATION_PERMISSION) {
            icon.setImageResource(R.drawable.permission_location);

            // From Android 12 (S) up, a "decide later" line in grey is appended under the notes;
            // older versions show the notes alone. Both paths put the app name into the %1$@ and
            // %2$@ placeholders with plain String.replace, not with format.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                SpannableStringBuilder builder = new SpannableStringBuilder();
                builder.append(getString(R.string.wizard_location_notes).replace("%1$@", AppUtil.getAppName(mActivity)).replace("%2$@", AppUtil.getAppName(mActivity)));
                builder.append("\n");

                SpannableString spannable = new SpannableString(new StringBuilder(getString(R.string.decide_later_suggestion)));
                // The color span covers the whole appended line, from 0 to its length.
                spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.asus_color_dark_grey_3)), 0, spannable.length(), 0);
                builder.append(spannable);

                message.setText(builder);
            }
            else {
                message.setText(getString(R.string.wizard_location_notes).replace("%1$@", AppUtil.getAppName(mActivity)).replace("%2$@", AppUtil.getAppName(mActivity)));
            }
        }
        else if (mSectionNumber == ARG_CAMERA_PERMISSION) {
            // Puts the app name into %@, then adds the photo note on a new line.
            message.setText(getString(R.string.camera_access_photo_video).replace("%@", AppUtil.getAppName(mActivity)) + "\n" + getString(R.string.qrcode_scan_photo_note));
            icon.setImageResource(R.drawable.camera_permission);
        }
        else if (mSectionNumber == ARG_BLUETOOTH_PERMISSION) {
            message.setText(getString(R.string.wizard_bluetooth_notes) + "\n" + getString(R.string.wizard_bluetooth_notes_security));
            icon.setImageResource(R.drawable.ic_bluetooth_scan);
        }

        Button goSetting = view.findViewById(R.id.go_permission_control);
        // Registers this fragment as the host's result callback before launching the settings
        // page. The request code chosen by section later decides which toast activityResultFailed
        // shows.
        goSetting.setOnClickListener(v -> {
            mActivity.setActivityResultCallback(GuidePermissionFragment.this);
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            // A "package:" URI with this app's package name opens this app's own details page.
            Uri uri = Uri.parse("package:" + mActivity.getPackageName());
            intent.setData(uri);

            if (mSectionNumber == ARG_CAMERA_PERMISSION) {
                mActivity.startActivityForResult(intent, 5002);
            }
            else if (mSectionNumber == ARG_LOCATION_PERMISSION) {
                mActivity.startActivityForResult(intent, 6002);
            }
            else if (mSectionNumber == ARG_BLUETOOTH_PERMISSION) {
                mActivity.startActivityForResult(intent, 7001);
            }
        });

        Button next = view.findViewById(R.id.goNext);
        // Keeps the button above the bottom system inset.
        EdgeToEdgeUtils.applyBottomInsetMargin(next);
        // Skips the permission. A WiFiRouterMainActivity host moves to the manual connection
        // fragment in place. A PrelinkMainActivity host starts WiFiRouterMainActivity with two
        // boolean extras through its own launcher, so the result returns to that host.
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getHostActivity(GuidePermissionFragment.this) instanceof WiFiRouterMainActivity) {
                    getHostActivity(GuidePermissionFragment.this).goNextFragment(ManualConnectionFragment2.newInstance(), ManualConnectionFragment2.class.getName());
                }
                else if (getHostActivity(GuidePermissionFragment.this) instanceof PrelinkMainActivity) {
                    Intent intent = new Intent(getHostActivity(GuidePermissionFragment.this), WiFiRouterMainActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("ZENWIFI_BLE_GO_WIFI_MANUAL", true);
                    bundle.putBoolean("IS_ZENWIFI_WITHOUT_BLE", true);
                    intent.putExtras(bundle);
                    ((PrelinkMainActivity) getHostActivity(GuidePermissionFragment.this)).mStartActivityForResult.launch(intent);
                }
            }
        });
    }

    /**
     * Static accessors used by the anonymous listeners; they read the fields at click time, not
     * when the listener was built.
     */
    static QISBaseActivity getHostActivity(GuidePermissionFragment instance) {
        return instance.mActivity;
    }

    static int getSectionNumber(GuidePermissionFragment instance) {
        return instance.mSectionNumber;
    }
}
