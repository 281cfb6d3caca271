/*
 * Starts Android print jobs from a PrintJobData and provides file helpers that check for, rename
 * and recursively delete files.
 */
package com.hp.mss.hpprint.util;

import android.app.Activity;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.util.Log;
import android.widget.Toast;

import com.hp.mss.hpprint.R;
import com.hp.mss.hpprint.adapter.HPPrintDocumentAdapter;
import com.hp.mss.hpprint.model.PrintJobData;

import java.io.File;

public class PrintUtil {

    private final static String TAG = "PrintUtil";

    // Starts a system print job for the given job data.
    public static void printJob(Activity activity, PrintJobData printJobData) {
        // With no job data, it logs an error, shows a long toast and returns without touching the
        // print service.
        if (printJobData == null) {
            Log.e(TAG, "Please set PrintJobData first");
            Toast.makeText(activity.getApplicationContext(), TAG + ": " + activity.getString(R.string.printer_set_print_job_data), Toast.LENGTH_LONG).show();
            return;
        }
        PrintManager printManager = (PrintManager) activity.getSystemService(Activity.PRINT_SERVICE);
        PrintDocumentAdapter printDocumentAdapter = new HPPrintDocumentAdapter(activity, printJobData, false);

        // The job name and the print attributes come from the same PrintJobData that the adapter
        // receives.
        printManager.print(printJobData.getJobName(), printDocumentAdapter, printJobData.getPrintAttributes());
    }


    // utils
    public static boolean fileExists(String fileName) {
        File file = new File(fileName);
        // isFile is already false for a missing path, so this is true only for an existing regular
        // file.
        return file.isFile() && file.exists();
    }

    public static void deleteFile(String fileName) {
        File fileToDelete = new File(fileName);
        renameAndDelete(fileToDelete);
    }

    public static void renameAndDelete(final File fileToDelete) {
        if (fileToDelete.exists()) {
            // The current time in milliseconds is appended to the full path, so /a/b.jpg becomes
            // something like /a/b.jpg12345, which frees the original name before deletion starts.
            // If the rename fails, nothing is deleted.
            final File to = new File(fileToDelete.getAbsolutePath() + System.currentTimeMillis());
            if (fileToDelete.renameTo(to)) {
                deleteRecursively(to);
            }
        }
    }

    public static void deleteRecursively(final File fileOrDirectory) {
        boolean result = false;

        if (fileOrDirectory.isFile()) {
            result = fileOrDirectory.delete();
        } else if (fileOrDirectory.isDirectory()) {
            File[] files = fileOrDirectory.listFiles();
            // listFiles returns null on an I/O error; the directory delete is then tried directly.
            if (files == null || files.length == 0) {
                result = fileOrDirectory.delete();
            } else {
                // Children go first because File.delete fails on a non-empty directory.
                for (File child : files) {
                    deleteRecursively(child);
                }

                result = fileOrDirectory.delete();
            }
        }

        // result stays false for a path that is neither a file nor a directory, such as one that
        // no longer exists.
        System.out.println(fileOrDirectory.getAbsoluteFile() + " deleted " + result);
    }

}
