/*
 * Shows two tappable rows: one backs up the router configuration to a timestamped file in the
 * engine's config directory, the other restores a chosen backup while a time-based progress dialog
 * runs. getListConfigFile reads the directory into mFileList, newest first, and refreshFileList
 * derives numOfConfig from it, trimming the oldest files so at most ten stay. Both rows share
 * showConfirmDialog, which tells them apart by comparing the clicked view. mHandler runs a delayed
 * refresh after a backup, RestoreTask tracks a running restore, and onDestroy cancels both. The
 * back key replaces this screen with ASRouterMoreFragment.
 */
package com.teltario.aihome;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;

public class ASRouterBackupFragment extends FeatureBaseFragment {

    private static final String TAG = "Backup.Restore";
    /**
     * Cap on kept backup files; refreshFileList trims to it, a new backup at this count first
     * removes one file, and the backup row shows it as the denominator.
     */
    private static final int MAX_COUNT_SETTING = 10;

    private static final String ARG_SECTION_NUMBER = "section_number";
    /**
     * Backup names follow Settings_<ProductID>_<yyyyMMddHHmmss>.CFG; the prefix and extension are
     * also stripped to build the restore list labels.
     */
    private static final String FILE_PREFIX = "Settings_";
    private static final String FILE_EXTENSION = ".CFG";

    private View mBackupZone;
    private View mRestoreZone;
    private TextView mBackupTextView;
    private AiHomeEngine dataEngine = null;
    private RestoreTask mRestoreTask;
    /**
     * Filled and sorted newest-first by getListConfigFile; it is only reassigned when the
     * directory holds at least one file.
     */
    private File[] mFileList;
    /**
     * Number of listed backups after trimming, or 0 when the directory is missing or empty.
     */
    private int numOfConfig;
    /**
     * Posts the refresh that runs three seconds after a backup; its pending callbacks are cleared
     * in onDestroy.
     */
    private Handler mHandler;
    public static ASRouterBackupFragment newInstance(int sectionNumber) {
        ASRouterBackupFragment fragment = new ASRouterBackupFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    public ASRouterBackupFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
        dataEngine = AiHomeEngine.getInstance();
        // Runs before onCreateView so numOfConfig is already set when refreshBackupTextView first
        // builds the label.
        refreshFileList();
        mHandler = new Handler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        initAppbar(R.drawable.bg_time_machine, R.string.setting_backup_title, R.drawable.ic_backup);
        initFAB(getString(R.string.backup_restore_page_title));
        LinearLayout content = (LinearLayout) rootView.findViewById(R.id.content_container);

        // Both rows use the same template, so later code tells them apart only by object identity
        // against mBackupZone and mRestoreZone.
        mBackupZone = inflater.inflate(R.layout.listitem_textview_template, content, false);
        mBackupZone.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showConfirmDialog(v);
            }
        });
        mBackupTextView = (TextView) mBackupZone.findViewById(R.id.text_title);

        refreshBackupTextView();
        content.addView(mBackupZone);

        mRestoreZone = inflater.inflate(R.layout.listitem_textview_template, content, false);
        mRestoreZone.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showConfirmDialog(v);
            }
        });
        TextView textTitle = (TextView) mRestoreZone.findViewById(R.id.text_title);
        textTitle.setText(R.string.restore_button_text);
        content.addView(mRestoreZone);

        // The root view must hold focus for onKeyListener to receive the back key.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener( onKeyListener );

        return rootView;
    }

    /**
     * Builds the backup row label from the current count, for example "<backup text> ( 3 / 10 )"
     * when three files are listed.
     */
    private void refreshBackupTextView() {
        StringBuilder data = new StringBuilder(getString(R.string.backup_button_text));

        data.append(" ( ");
        data.append(numOfConfig);
        data.append(" / ");
        data.append(MAX_COUNT_SETTING);
        data.append(" )");
        mBackupTextView.setText(data.toString());
    }

    /**
     * Reloads the sorted list and, when it holds more than ten files, deletes the trailing
     * (oldest) ones and calls itself again to recount. Example: 13 files gives count 3, deleting
     * indices 12, 11 and 10, and the second pass sees 10.
     */
    private void refreshFileList() {
        if(getListConfigFile() != -1) {
            numOfConfig = mFileList.length;
            if (numOfConfig > MAX_COUNT_SETTING) {
                int count = numOfConfig - MAX_COUNT_SETTING;
                for (int i = 1; i <= count; i++) {
                    // For i from 1 to count this walks indices length-1 down to length-count, the
                    // oldest end of the newest-first array.
                    File f = mFileList[mFileList.length - i];
                    f.delete();
                }
                refreshFileList();
            }
        } else {
            numOfConfig = 0;
        }
    }

    /**
     * Deletes the last array entry, which in the newest-first order is the oldest backup.
     */
    private void deleteFirstConfigFile() {
        if(mFileList != null) {
            File f = mFileList[mFileList.length - 1];
            f.delete();
        }
    }

    private void showConfirmDialog(final View v)
    {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());

        // The message, and later the positive action, is chosen by which row view was clicked.
        if (v == mBackupZone)
        {
            alertDialog.setMessage(getString(R.string.backup_confirm_dialog_message));
        }
        else if (v == mRestoreZone)
        {
            alertDialog.setMessage(getString(R.string.restore_confirm_dialog_message));
        }

        alertDialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (v == mBackupZone) {
                    // At the cap, one file is removed before writing, so the total returns to ten
                    // once the new file appears. Example: 10 files, delete one to get 9, back up
                    // to get 10.
                    if(numOfConfig >= MAX_COUNT_SETTING)
                        deleteFirstConfigFile();
                    // The row is greyed out and disabled while the engine writes in its own
                    // thread; after a fixed three-second delay the list is re-read, the label
                    // updated and the row re-enabled.
                    mBackupZone.setEnabled(false);
                    mBackupZone.setAlpha(0.5f);
                    dataEngine.backupConfigInThread(getConfigFileName());
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshFileList();
                            refreshBackupTextView();
                            mBackupZone.setEnabled(true);
                            mBackupZone.setAlpha(1.0f);
                        }
                    }, 3 * 1000);
                    Toast.makeText(getActivity(), R.string.saving, Toast.LENGTH_SHORT).show();
                }
                else if (v == mRestoreZone) {
                    showChooseFileDialog();
                }
            }
        });
        alertDialog.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.show();
    }

    /**
     * Creates the config directory if needed and returns the full path of a new backup file. The
     * timestamp has one-second precision, so two backups within the same second get the same name.
     */
    private String getConfigFileName()
    {
        String path = dataEngine.appRouterConfigDir;
        File dir = new File(path);
        if(!dir.exists()) {
            dir.mkdirs();
        }

        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        Date date = new java.util.Date(System.currentTimeMillis());
        String fileName = FILE_PREFIX + dataEngine.router.ProductID + "_" + format.format(date) + FILE_EXTENSION;
        String file = path + "/" + fileName;
        return file;
    }

    private void showChooseFileDialog()
    {
        // getListConfigFile returns -1 when the directory is missing or empty.
        if(getListConfigFile() == -1) {
            Toast.makeText(getActivity(), "No config file exist!", Toast.LENGTH_SHORT).show();
        } else {
            String[] fileName = new String[mFileList.length];
            for(int i=0; i < mFileList.length; i++) {
                // Removes every occurrence of the prefix and extension, leaving
                // "<ProductID>_<timestamp>" for files named by getConfigFileName.
                fileName[i] = mFileList[i].getName().replace(FILE_PREFIX, "").replace(FILE_EXTENSION, "");
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setItems(fileName, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Labels were built in mFileList order, so the clicked index selects the
                    // matching file. The engine restores in its own thread while RestoreTask only
                    // shows progress.
                    dataEngine.restoreConfigInThread(mFileList[which].getPath());
                    mRestoreTask = new RestoreTask();
                    mRestoreTask.execute();
                }
            });

            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            AlertDialog dialog = builder.create();
            dialog.setTitle(R.string.restore_choose_dialog_title);
            dialog.show();
            // Layout changes are applied after show(). The width is 90% of the display width (1080
            // px gives 972 px), and the height comes from a dimension resource.
            Window window = dialog.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.gravity = Gravity.CENTER;

            Display display = getActivity().getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            lp.width = (int) (size.x * 0.9);
            lp.height = getResources().getDimensionPixelSize(R.dimen.restore_file_dialog);
            dialog.getWindow().setAttributes(lp);
        }
    }

    /**
     * Returns 0 after filling mFileList with every entry in the config directory, whatever its
     * name, sorted by last-modified time, newest first; returns -1 and leaves mFileList untouched
     * when the directory is missing or empty.
     */
    private int getListConfigFile()
    {
        int result = -1;
        String path = dataEngine.appRouterConfigDir;
        File dir = new File(path);

        if(dir.exists()) {
            File[] files = dir.listFiles();
            if(files.length != 0) {
                mFileList = dir.listFiles();
                // newest first
                Arrays.sort(mFileList, new Comparator<File>(){
                    public int compare(File f1, File f2) {
                        // The long difference is mapped to -1, 0 or 1 rather than cast to int, so
                        // large time gaps cannot overflow and flip the sign; a newer file compares
                        // as smaller and sorts first.
                        long diff = f1.lastModified() - f2.lastModified();
                        return diff > 0 ? -1 : (diff == 0 ? 0 : 1);
                    }
                });

                for(File f : mFileList) {
                    Log.d(TAG, "File name: " + f.getName());
                }
                Log.d(TAG, "Config file count : " + mFileList.length);
                result = 0;
            }
        }

        return result;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the directory so the count reflects files added or removed while the screen was
        // away.
        refreshFileList();
        refreshBackupTextView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the pending post-backup refresh so it cannot touch views after destruction, then
        // cancels any running restore progress and closes its dialog.
        mHandler.removeCallbacksAndMessages(null);
        if(mRestoreTask != null) {
            mRestoreTask.cancel(true);
            mRestoreTask.mDialog.dismiss();
            mRestoreTask = null;
        }
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu,inflater);
        AppCompatActivity activity = (AppCompatActivity)getActivity();
        if(activity != null){
            activity.getSupportActionBar().setTitle(R.string.setting_backup_title);
        }
    }

    /**
     * Progress is purely time-based: 90 one-second steps, with no query to the engine about the
     * restore's actual state.
     */
    private class RestoreTask extends AsyncTask<Void, Integer, Void> {
        private ProgressDialog mDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mDialog = new ProgressDialog(getActivity());
            mDialog.setMessage(getString(R.string.applying_settings) + "...");
            mDialog.setCancelable(false);
            mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            final int count = 90;
            for(int i=0; i < count; i++)
            {
                try {
                    Thread.sleep(1000); //1000 ms
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Example: at i = 45 this publishes 50; the last step, i = 89, gives 98 after int
                // truncation, so 100 is published separately after the loop.
                publishProgress((int)(((float)i / (float)count) * 100));
            }
            publishProgress(100);
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            mDialog.setProgress(values[0]);
        }

        @Override
        protected void onPostExecute(Void v) {
            super.onPostExecute(v);
            mDialog.dismiss();
            // Clearing the field lets onDestroy skip cancelling a task that has already finished.
            mRestoreTask = null;
        }
    }

    /**
     * Removes the key listener and focus so the back key is not handled again, then swaps in
     * ASRouterMoreFragment. commitAllowingStateLoss lets the swap commit even after the activity
     * has saved its state.
     */
    public boolean goBack() {
        Log.i("AiHome","goBack");

        getView().setFocusableInTouchMode(false);
        getView().setOnKeyListener(null);

        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        fragmentTransaction.replace(R.id.container, ASRouterMoreFragment.newInstance(1), "ASRouterMoreFragment");
        fragmentTransaction.commitAllowingStateLoss();
        return true;
    }

    /**
     * ACTION_DOWN of back is consumed with no action; the following up event calls goBack and is
     * then reported as not handled.
     */
    private View.OnKeyListener onKeyListener = new View.OnKeyListener(){
        @Override
        public boolean onKey( View v, int keyCode, KeyEvent event ){
            if( keyCode == KeyEvent.KEYCODE_BACK ){
                if(event.getAction()== KeyEvent.ACTION_DOWN) {
                    return true;
                }
                goBack();
            }
            return false;
        }
    };
}
