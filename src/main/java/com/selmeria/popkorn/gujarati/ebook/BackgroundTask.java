/*
 * Runs a PDF decryption call off the UI thread behind a progress dialog the user cannot dismiss,
 * then passes the resulting cache-file path to a DecryptionListener. The constructor builds the
 * dialog and records the asset path and the listener. execute() then runs onPreExecute to show the
 * dialog, doInBackground to call Pdfdecrypt.main with the asset path and a matching path under the
 * app cache directory, and onPostExecute to close the dialog and notify the listener. Exceptions
 * are reported as a custom analytics event and produce null, which still reaches the listener.
 */
package com.selmeria.popkorn.gujarati.ebook;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.selmeria.popkorn.gujarati.AppConstant;

import java.io.File;

public class BackgroundTask extends AsyncTask<String, Void, String> {

    private ProgressDialog dialog;
    private String assetFilePath;
    private File  file;

    private DecryptionListener postExecuteListener;
   private Context activity;

    private Pdfdecrypt pdfDecrypt;

    public BackgroundTask(Activity activity, String assetFilePath, DecryptionListener postExecuteListener) {
        dialog = new ProgressDialog(activity);
        this.activity=activity;
        File mediaRoot = new File(Environment.getExternalStorageDirectory() + File.separator + "PkGujarati");
        mediaRoot.mkdirs();
        this.assetFilePath=assetFilePath;
        // assetFilePath may contain folders, so this can point into a subfolder of the cache
        // directory; doInBackground builds the same path again.
        file = new File(activity.getCacheDir(), assetFilePath);
        this.postExecuteListener = postExecuteListener;
    }

    @Override
    protected void onCancelled() {
        // The user cannot close the dialog, so cancellation must dismiss it here or it would stay
        // on screen.
        dismissProgress();
        super.onCancelled();
    }

    @Override
    protected void onCancelled(String destFilePath) {
        dismissProgress();
        super.onCancelled(destFilePath);
    }

    @Override
    protected void onPreExecute() {
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setMessage("Please wait content is being loaded...");
        dialog.show();
    }

    @Override
    protected void onPostExecute(String destFilePath) {
        dismissProgress();

        // The listener gets null when doInBackground failed and has to handle that.
        if (postExecuteListener != null) {
            postExecuteListener.onDecryption(destFilePath);
        }
        super.onPostExecute(destFilePath);
    }

    @Override
    protected String doInBackground(String... params) {
        // The substring result is discarded, so filePath stays equal to assetFilePath and the input and
        // output arguments below are the full path.
        pdfDecrypt = new Pdfdecrypt();
        String filePath = assetFilePath;
        File f = null;
        // execute() with no arguments passes an empty array, not null, so this branch runs for the
        // activity's call.
        if (params != null) {
            if (filePath.length() > 0)

            {
                int lastSlashIndex=filePath.lastIndexOf("/");
                if(lastSlashIndex != -1)
                {
                    filePath.substring(0, lastSlashIndex);
                }

            }

        }
        try {
            String strInputFile = filePath;
            Log.d("File Path :", strInputFile);
            String strOutputFile = filePath;
            Log.d("File Path :", strOutputFile);
            f = new File(activity.getCacheDir(), assetFilePath);
            if (!f.exists()) {
                // Creates the folders named in assetFilePath before the decrypter writes there;
                // for example "books/a.pdf" needs cache/books.
                f.getParentFile().mkdirs();
            }
            String strOutputFile1 = f.getAbsolutePath();
            Log.d("File Path :", strOutputFile1);
            // the decrypter takes four arguments; the last one is left empty
            pdfDecrypt.main(new String[]{strInputFile, strOutputFile, strOutputFile1, null});
            Log.e("" + getClass().getSimpleName(), "Decrypted File ::" + (f == null));
            // f is assigned above, so a run that reaches here returns the cache file's absolute
            // path whether or not the decrypter wrote it; the caller checks that the file exists.
            return (f == null) ? "" : f.getAbsolutePath();
        } catch (Exception e1) {
            e1.printStackTrace();
            // The message goes to analytics, and falling through to return null tells the listener
            // the step failed.
            PDFPKGujErrorEvent("" + e1.getMessage());
        }
        return null;
    }

    private void dismissProgress() {
        // Any exception from dismissing is caught and printed, so cleanup in the cancel and
        // post-execute paths does not throw.
        try {
            if (dialog != null) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void PDFPKGujErrorEvent(String message) {
        Crashlytics.setInt("SUBJECT_STANDARD_ID", AppConstant.SubjectStandardID);
        Answers.getInstance().logCustom(new CustomEvent("PDFPKGujErrorEvent")
                .putCustomAttribute("SUBJECT_STANDARD_ID", AppConstant.SubjectStandardID)
                .putCustomAttribute("message", message));
    }

}
