/*
 * Keeps app log files under cacheDir/log: saveLogcat dumps filtered logcat output there and clears
 * the log buffer, while compressLogs deletes the files not on a given list and zips the rest into
 * one archive. Both report the outcome as a boolean, logging exceptions from the zip and logcat
 * work instead of throwing them.
 */
package com.teltario.engine;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class LogUtils {

    /**
     * Deletes every .zip-named file in cacheDir and every file in cacheDir/log not named in
     * fileList, then zips the kept files into outputFilePath; returns false when the log folder is
     * missing, nothing is kept, or writing fails.
     */
    public static boolean compressLogs(String cacheDir, String outputFilePath, ArrayList fileList) {
        List<String> logs;
        BufferedInputStream in;
        int len;
        byte[] buf;
        File cache = new File(cacheDir);
        File[] files = cache.listFiles();
        // Old archives are deleted even when the method then returns false.
        for (int i = 0; i < files.length; i++) {
            if (files[i].getName().contains(".zip")) {
                File deleteFile = new File(files[i].getAbsolutePath());
                deleteFile.delete();
            }
        }
        File dir = new File(cacheDir + "/log");
        if (!dir.exists()) {
            return false;
        }

        logs = new ArrayList();
        File[] logFiles = dir.listFiles();
        for (int i = 0; i < logFiles.length; i++) {
            // fileList is matched against bare file names such as "app.log", not full paths;
            // unlisted files are deleted, not just skipped.
            if (!fileList.contains(logFiles[i].getName())) {
                File deleteLog = new File(logFiles[i].getAbsolutePath());
                deleteLog.delete();
            } else {
                logs.add(logFiles[i].getAbsolutePath());
            }
        }

        if (logs.size() <= 0) {
            return false;
        }

            ZipOutputStream out;
            try {
                // If the output file can't be opened, the kept logs stay on disk unzipped and
                // false is returned.
                out = new ZipOutputStream(
                        new BufferedOutputStream(
                                new FileOutputStream(outputFilePath)));
            } catch (Exception e) {
                Log.e("AiHome", "compressLog exception : ", e);
                return false;
            }
            try {
                try {
                    final int BUFFER = 1024;

                    int offset;

                    for (int i = 0; i < logs.size(); i++) {
                        FileInputStream fi = new FileInputStream(logs.get(i));
                        in = new BufferedInputStream(fi, BUFFER);
                        try {
                            // Entries are named by the part after the last slash, so the archive
                            // holds no folders.
                            offset = logs.get(i).lastIndexOf("/");
                            ZipEntry ze = new ZipEntry(logs.get(i).substring(offset + 1));
                            out.putNextEntry(ze);
                            buf = new byte[BUFFER];
                            while ((len = in.read(buf, 0, BUFFER)) != -1) {
                                out.write(buf, 0, len);
                            }
                        } finally {
                            in.close();
                        }
                    }
                } catch (Throwable t) {
                    out.close();
                    throw t;
                }
                out.close();
                return true;
            } catch (Exception e) {
                Log.e("AiHome", "compressLog exception : ", e);
            }
            return false;
    }

    /**
     * Writes logcat output filtered by command into cacheDir/log/fileName, then clears the log
     * buffer. With sync, it waits for both processes to finish. Without it, it waits for the dump
     * only, so the clear can't empty the buffer before it is saved, and returns true as soon as
     * the clear has started.
     */
    public static boolean saveLogcat(String command, String cacheDir, String fileName, boolean sync) {
        File fileDir = new File(cacheDir);
        if (!fileDir.exists()) {
            fileDir.mkdir();
        }
        try {
            // The log folder is made on demand, after cacheDir itself; mkdir creates one level
            // only, not missing parents.
            File logDir = new File(fileDir + "/log");
            File log = new File(logDir, fileName);
            if (!logDir.exists()) {
                logDir.mkdir();
            }
            Process exeLogcat;
            Process clearLogcat;
            if (sync) {
                // -d dumps the buffer and exits, so waitFor returns; *:S silences every tag not
                // enabled by command.
                exeLogcat = Runtime.getRuntime().exec("logcat -d -f " + log.toString() + " -v time -r 1024 -n 2 " + command + " *:S");
                exeLogcat.waitFor();
                clearLogcat = Runtime.getRuntime().exec("logcat -c");
                clearLogcat.waitFor();
            } else {
                Runtime.getRuntime().exec("logcat -d -f " + log.toString() + " -v time -r 1024 -n 2 " + command + " *:S").waitFor();
                Runtime.getRuntime().exec("logcat -c");
            }
            return true;
        } catch (Exception e) {
            Log.e("AiHome", "saveLog exception : " + fileName, e );
        }
        return false;
    }
}
