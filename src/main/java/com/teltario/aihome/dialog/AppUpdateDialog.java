package com.teltario.aihome.dialog;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.teltario.aihome.R;
import com.teltario.engine.AiHomeEngine;

import java.io.File;

/**
 * Offers a newer app build. OK opens the APK link and skip cancels any tracked download. A
 * download-complete broadcast, or a resume after the download finished, leads to
 * verifyAndProceedToInstall.
 */
public class AppUpdateDialog extends ThemeBaseDialog {
    private int sectionNumber = 0;
    private FragmentActivity activity;
    private DownloadManager downloadManager;
    private AiHomeEngine engine;
    private File apkFile = null;
    private Button okButton;
    private ProgressBar progressBar;
    private TextView progressText;
    private TextView statusText;
    private ViewFlipper flipper;
    private CountDownTimer timer;
    private BReceiver mBReceiver;
    private ActionCallback callback;
    private int updateStep = 0;
    /**
     * -1 means no download is tracked; the skip button and onResume act only on values >= 0.
     */
    private long downloadId = -1;
    /**
     * Set when a dismissal is requested while the fragment is not resumed; onResume carries it
     * out.
     */
    private boolean dismissPending = false;

    public interface ActionCallback {
        void onAction();
    }

    public AppUpdateDialog() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        onAttachToContext(context);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * Dismisses and fires the callback only while resumed; otherwise it records the request so
     * onResume does both later. The callback is cleared after use so it fires at most once.
     */
    private void dismissOrDefer() {
        if (isResumed()) {
            dismiss();
            if (callback != null) {
                callback.onAction();
                callback = null;
            }
        } else {
            dismissPending = true;
        }
    }

    private void openDownloadPage() {
        Log.d("AiHome", "AppUpdateDialog downloadAndInstallByUser");
        // The engine's beta flag picks which APK link is opened. Any exception while starting the
        // view intent, such as no app able to handle it, shows a failure toast; the dialog is
        // dismissed either way.
        try {
            String apkURL;
            if (engine.getBetaApp) {
                apkURL = "https://dl.example/pub/LiveUpdate/Release/Wireless/Router_Android_Beta.apk";
            } else {
                apkURL = "https://dl.example/pub/LiveUpdate/Release/Wireless/Router_Android_Release.apk";
            }
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(apkURL));
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(activity, R.string.s_status_fail, Toast.LENGTH_SHORT).show();
        }
        dismiss();
    }

    private void verifyAndProceedToInstall() {
        // With no APK file, or an archive that yields no package info, the version check is
        // skipped and the flow goes straight to the install step.
        if (apkFile != null) {

            PackageManager mPackageManager = activity.getPackageManager();
            PackageInfo mPackageInfo = mPackageManager.getPackageArchiveInfo(apkFile.getPath(), 0);
            if (mPackageInfo != null) {
                Log.d("AiHome", "CN App server version Code : " + mPackageInfo.versionCode);
                Log.d("AiHome", "CN App server version name : " + mPackageInfo.versionName);
                Log.d("AiHome", "CN App local version Code : 539");
                Log.d("AiHome", "CN App local version name : 2.0.0.9.80");
                // A versionCode of 539, the same value logged as the local code, shows a notice
                // instead and returns without advancing the step. Its button closes through
                // dismissOrDefer.
                if (mPackageInfo.versionCode == 539) {
                    Log.d("AiHome", "CN App version exception!");

                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle(R.string.s_new_version_available);
                    builder.setMessage(R.string.ark_updating_wording);
                    builder.setPositiveButton(R.string.s_gotit, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dismissOrDefer();
                        }
                    });
                    builder.setCancelable(false);
                    builder.show();
                    return;
                }
            }

        }

        // Install step: updateStep becomes 2, the flipper moves to the next page, and the OK
        // button's current click listener is triggered programmatically.
        updateStep = 2;
        flipper.showNext();
        statusText.setText(R.string.s_update_start);
        okButton.setEnabled(true);
        okButton.setText(R.string.s_install);
        okButton.performClick();
    }

    /**
     * True only when a row exists for downloadId with STATUS_SUCCESSFUL; a null cursor, no row or
     * any other status gives false.
     */
    private boolean isDownloadComplete() {
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);
        Cursor cursor = downloadManager.query(query);
        if (cursor != null && cursor.moveToFirst()) {
            int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
            Log.d("k99", "Download status : " + status);
            if (status == DownloadManager.STATUS_SUCCESSFUL) {
                return true;
            }
        }
        return false;
    }

    /**
     * The number goes into the arguments bundle, which the framework restores when the fragment is
     * recreated; onCreate reads it back.
     */
    public static AppUpdateDialog newInstance(int number) {
        AppUpdateDialog fragment = new AppUpdateDialog();
        Bundle args = new Bundle();
        args.putInt("section_number", number);
        fragment.setArguments(args);
        return fragment;
    }

    public void setActionCallback(ActionCallback cb) {
        callback = cb;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("k99", "onActivityResult requestCode: " + requestCode);
        Log.d("k99", "onActivityResult resultCode: " + resultCode);
        // 101 is the request sent from onRequestPermissionsResult when the unknown-app-sources
        // settings screen is opened.
        if (requestCode == 101) {
            boolean canRequestPKGInstall = activity.getPackageManager().canRequestPackageInstalls();
            Log.d("k99", "onActivityResult canRequestPKGInstall : " + canRequestPKGInstall);
            if (canRequestPKGInstall == true) {
                // With install permission now granted, the OK action is retried after 500 ms.
                okButton.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("k99", "mOKButton.performClick()");
                        okButton.performClick();
                    }
                }, 500);
            } else {
                Toast.makeText(getActivity(), "Permission denied", Toast.LENGTH_SHORT).show();
                // This result may arrive before the fragment is resumed, so the dismissal goes
                // through dismissOrDefer.
                dismissOrDefer();
            }
        }
    }

    protected void onAttachToContext(Context context) {
        // The host must be a FragmentActivity; any other context throws ClassCastException here.
        activity = (FragmentActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d("k99", "D oncreate");
        if (getArguments() != null) {
            sectionNumber = getArguments().getInt("section_number");
        }
        // engine must be set here, before onCreateView reads engine.currentDevice.
        engine = AiHomeEngine.getInstance();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.layout_dialog_update, container, false);
        String message;

        Log.d("k99", "D onCreateView");

        downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);

        statusText = rootView.findViewById(R.id.s_text);
        message = String.format(getString(R.string.new_version_progress), engine.currentDevice.appUpdateVersion);
        statusText.setText("" + message);
        ((TextView) rootView.findViewById(R.id.title)).setText(R.string.new_version_available);
        ((TextView) rootView.findViewById(R.id.desc)).setText("" + engine.currentDevice.appUpdateDescription);
        ((TextView) rootView.findViewById(R.id.progress_desc)).setText(getString(R.string.s_update_warning) + ":\n" + getString(R.string.s_update_warning_detail));
        progressBar = rootView.findViewById(R.id.progress);
        // Progress is kept as a percentage, 0 to 100.
        progressBar.setMax(100);
        progressText = rootView.findViewById(R.id.s_text2);
        progressText.setText("0");

        flipper = rootView.findViewById(R.id.flipper);
        flipper.setInAnimation(getActivity(), R.anim.slide_in_right);
        flipper.setOutAnimation(getActivity(), R.anim.slide_out_left);

        Button skip_btn = rootView.findViewById(R.id.skip_button);
        skip_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // DownloadManager.remove cancels the download and deletes any partial file; there
                // is nothing to remove while downloadId is still -1.
                if (downloadId >= 0) {
                    int ret_val = downloadManager.remove(downloadId);
                    Log.d("k99", "ID : " + downloadId);
                    Log.d("k99", "Remove number : " + ret_val);
                }
                dismiss();
            }
        });
        // okButton starts out opening the download page. verifyAndProceedToInstall and the
        // permission handlers trigger it again through performClick.
        okButton = rootView.findViewById(R.id.ok_button);
        okButton.setText(R.string.s_download);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openDownloadPage();
            }
        });

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("k99", "D onDestroy");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d("k99", "D onDestroyView");

        Log.d("k99", "APK null:" + (apkFile == null));
        if (apkFile != null)
            Log.d("k99", "APK exist:" + apkFile.exists());
        // The downloaded APK is deleted whenever the view is destroyed. Any running timer is
        // cancelled so it cannot fire afterwards.
        if ((apkFile != null) && apkFile.exists()) {

            boolean ret_val = apkFile.delete();
            Log.d("k99", "Remove APK :" + ret_val);
        }

        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // activity is only valid between onAttach and onDetach.
        activity = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d("k99", "D onPause");
        // Pairs with the registration in onResume, so the receiver is active only while resumed.
        unregisterBroadcastReceiver();
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // For 1010 every result must be granted; the first denial shows a failure toast and stops.
        // An empty result array, as when the request is interrupted, also counts as failure.
        if (requestCode == 1010) {
            if (grantResults.length > 0) {
                int i = 0;

                for (i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        Log.d("ASDevice", "Permission denied :" + permissions[i]);
                        Toast.makeText(activity, R.string.s_status_fail, Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                // Permission granted, continue with the update
                Toast.makeText(activity, "Permission granted!", Toast.LENGTH_SHORT).show();
                okButton.performClick();
            } else {
                Toast.makeText(activity, R.string.s_status_fail, Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == 1020) {
            // For 1020 only the first result is checked. A denial opens the unknown-app-sources
            // settings screen, whose result returns to onActivityResult as 101.
            if (grantResults.length > 0) {
                Log.d("k99", "Permission : " + permissions[0]);
                Log.d("k99", "grantResults : " + grantResults[0]);
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(activity, "Permission granted!", Toast.LENGTH_SHORT).show();
                } else {
                    startActivityForResult(new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES), 101);
                }
            } else {
                Log.d("k99", "grantResults error");
                Toast.makeText(activity, R.string.s_status_fail, Toast.LENGTH_SHORT).show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("k99", "D onResume");

        // A dismissal deferred while paused is carried out first, and the method returns before
        // the receiver is registered again.
        if (dismissPending) {
            dismiss();
            if (callback != null) {
                callback.onAction();
                callback = null;
            }
            return;
        }

        registerBroadcastReceiver();

        // The completion broadcast is missed while paused because the receiver is unregistered, so
        // a download that finished in the meantime is detected here.
        if (downloadId >= 0 && isDownloadComplete()) {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            verifyAndProceedToInstall();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.d("k99", "D onSaveInstanceState");

        // The APK path is saved only when a file is set; onViewStateRestored treats a missing path
        // as no download.
        outState.putInt("update_step", updateStep);
        if (apkFile != null) {
            String apkPath = apkFile.getPath();
            Log.d("k99", "D APK file : " + apkPath);
            outState.putString("apk_path", apkPath);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            Log.d("AiHome", "AppUpdateDialog - onViewStateRestored ");
            updateStep = savedInstanceState.getInt("update_step");
            // The empty default stands for no saved path, and an apkFile already set is kept.
            String apkPath = savedInstanceState.getString("apk_path", "");
            Log.d("k99", "apkPath : " + apkPath);
            if (!apkPath.isEmpty() && apkFile == null) {
                apkFile = new File(apkPath);
                if (apkFile.exists()) {
                    Log.d("k99", "APK file exist");
                }
            }
            // Without an APK file the saved step cannot continue, so the flow restarts from step
            // 0.
            if (apkFile == null) {
                Log.d("AiHome", "APK file not exist");
                // Reset status
                updateStep = 0;
            }
        }
    }

    /**
     * Handles ACTION_DOWNLOAD_COMPLETE. The id comes from the broadcast, defaulting to 0 when
     * absent, and is queried as is. Success leads to the install step; any other status shows a
     * failure toast and dismisses; no matching row does nothing.
     */
    private class BReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("k99", "OnReceive : " + intent.getAction());
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
            Log.d("k99", "Intent download Id : " + id);
            Log.d("k99", "mDownloadID : " + downloadId);

            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(id);
            Cursor cursor = downloadManager.query(query);
            if (cursor != null && cursor.moveToFirst()) {
                int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                Log.d("k99", "Download status : " + status);
                if (status == DownloadManager.STATUS_SUCCESSFUL) {
                    verifyAndProceedToInstall();
                } else {
                    Log.d("k99", "Download failed");
                    Toast.makeText(activity, R.string.s_status_fail, Toast.LENGTH_LONG).show();
                    dismissOrDefer();
                }
            }
        }
    }
    public void registerBroadcastReceiver() {
        // Any earlier receiver is unregistered first, so at most one instance is registered.
        if (mBReceiver != null)
            unregisterBroadcastReceiver();
        mBReceiver = new BReceiver();
        IntentFilter logout_intent = new IntentFilter();
        logout_intent.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // From API 34 a runtime registration must state whether the receiver is exported; earlier
        // versions take no flag.
        if (Build.VERSION.SDK_INT >= 34) {
            activity.registerReceiver(mBReceiver, logout_intent, Context.RECEIVER_NOT_EXPORTED);
        } else {
            activity.registerReceiver(mBReceiver, logout_intent);
        }
    }

    public void unregisterBroadcastReceiver() {
        if (mBReceiver != null) {
            try {
                // Exceptions, such as unregistering a receiver that is no longer registered, are
                // ignored, and the field is cleared either way.
                activity.unregisterReceiver(mBReceiver);
            } catch (Exception e) {
            }
            mBReceiver = null;
        }
    }
}
