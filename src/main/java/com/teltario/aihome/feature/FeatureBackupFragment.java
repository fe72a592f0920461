/*
 * Offers backup and restore entries, and each asks for confirmation first. Backup asks the device
 * to write its configuration to a new timestamped file in the app's router_config folder. Restore
 * lists the matching files there, newest first, and sends the chosen one to the device. Both run
 * as ASCommits, and onEngineUpdate reports each one with a toast chosen by its result once it
 * reaches state 2.
 */
package com.teltario.aihome.feature;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.teltario.aihome.R;
import com.teltario.engine.ASCommit;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

/**
 * The router's settings backed up to the phone and restored from a backup. Backups are kept in the
 * app's files ("router_config/Settings_<product id>_<yyyyMMddHHmmss>.CFG"); a restore picks one of
 * them, newest first. Both ask first.
 */
public class FeatureBackupFragment extends FeatureBasedFragment {
    private static final String FILE_PREFIX = "Settings_";
    private static final String FILE_EXTENSION = ".CFG";
    private ASCommit backupCommit;
    private ASCommit restoreCommit;

    public static FeatureBackupFragment newInstance(int sectionNumber) {
        return withSection(new FeatureBackupFragment(), sectionNumber);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        LinearLayout content = rootView.findViewById(2131362583);
        addEntry(inflater, content, R.string.backup_button_text, v -> confirm(R.string.backup_confirm_dialog_message, this::backup));
        addEntry(inflater, content, R.string.restore_button_text, v -> confirm(R.string.restore_confirm_dialog_message, this::chooseBackup));
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setHeaderText(R.string.backup_restore_page_title);
        toolbar.setTitle(R.string.setting_backup_title);
    }

    private File backupDir() {
        File dir = new File(requireContext().getFilesDir(), "router_config");
        // Creates the folder on first use; when it already exists, mkdirs does nothing and the
        // folder is returned as is.
        dir.mkdirs();
        return dir;
    }

    private void confirm(int messageId, Runnable action) {
        new AlertDialog.Builder(getActivity())
                .setMessage(messageId)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> action.run())
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private void backup() {
        // The timestamp uses fixed-width fields in a fixed locale, so for one product id the names
        // order by time as plain strings.
        String name = FILE_PREFIX + device.productId + "_" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.ROOT).format(new Date()) + FILE_EXTENSION;
        showProgressDialog();
        backupCommit = device.backupConfig(new File(backupDir(), name).getPath());
    }

    private void chooseBackup() {
        // Only files with the prefix and extension are offered; a null from listFiles is handled
        // like an empty folder.
        File[] files = backupDir().listFiles((dir, name) -> name.startsWith(FILE_PREFIX) && name.endsWith(FILE_EXTENSION));
        if (files == null || files.length == 0) {
            Toast.makeText(getActivity(), R.string.restore_choose_dialog_title, Toast.LENGTH_SHORT).show();
            return;
        }
        // Reverse name order; given the fixed-width timestamp, this puts the newest backup of a
        // product first.
        Arrays.sort(files, (a, b) -> b.getName().compareTo(a.getName()));
        String[] names = new String[files.length];
        for (int i = 0; i < files.length; i++) {
            // Labels drop the prefix and extension, leaving "<product id>_<timestamp>"; the picked
            // index maps back into files, which is in the same order.
            names[i] = files[i].getName().replace(FILE_PREFIX, "").replace(FILE_EXTENSION, "");
        }
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.restore_choose_dialog_title)
                .setItems(names, (dialog, which) -> {
                    showProgressDialog();
                    restoreCommit = device.restoreConfig(files[which].getPath());
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    @Override
    protected void onEngineUpdate() {
        // Both commits are checked on every tick. Each is marked 3 once handled, so its toast
        // shows only once and a finished commit does not block the other.
        for (ASCommit commit : new ASCommit[]{backupCommit, restoreCommit}) {
            if (commit != null && commit.state == 2) {
                commit.state = 3;
                dismissProgressDialog();
                Toast.makeText(getContext(), commit.result == 1 ? R.string.saving : R.string.failed_to_connect, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
