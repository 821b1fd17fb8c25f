/*
 * Copies a bundled player APK from the app's assets to the app's own files (before API 24, a fixed
 * folder on external storage), then starts the system installer for it. installZPlayer starts a
 * CopyZPlayerTask, which shows a progress dialog and copies the asset on a background thread.
 * Back on the main thread, the task either launches the install intent or shows an error toast. installAPK starts the installer for
 * any given file. From API 24 both paths use a FileProvider content Uri with read access granted,
 * and earlier versions pass a plain file Uri.
 */
package com.selmeria.popkorn.gujarati.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.selmeria.popkorn.gujarati.AppConstant;
import com.selmeria.popkorn.gujarati.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class ZPlayerUtils {
    /**
     * Computed once at class load from the external storage root; used before API 24, where the
     * installer reads the copy through a plain file Uri.
     */
    private static final String PATH = Environment.getExternalStorageDirectory() + File.separator + "PkGujarati" + File.separator + AppConstant.PLAYER_APK_NAME;
    private static final String APK_MIME_TYPE = "application/vnd.android.package-archive";

    /** From API 24 the copy is kept in the app's own files, where no other app can change it. */
    private static String path(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? new File(context.getFilesDir(), AppConstant.PLAYER_APK_NAME).getPath() : PATH;
    }

    /**
     * method for copy Zplayer apk from assets to Dcard and install it.
     */
    public static final void installZPlayer(Context context) {
        // Returns at once; the copy and the install prompt happen later through the task. The
        // context must be able to show a dialog, because onPreExecute opens one on it.
        new CopyZPlayerTask(context).execute();
    }


    /**
     * Install specified apk file
     */
    public static final void installAPK(Context context, File apkFile) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

            // The authority is a fixed string here, while CopyZPlayerTask builds it from the
            // package name plus ".provider". Either one must match a FileProvider declared for the
            // app.
            Uri apkUri = FileProvider.getUriForFile(context, "com.selmeria.popkorn.gujarati.provider", apkFile);
            Intent intent = new Intent(Intent.ACTION_VIEW);

            intent.setDataAndType(apkUri, APK_MIME_TYPE);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(Intent.createChooser(intent, "Install Application ").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } else {

            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri apkUri = Uri.fromFile(apkFile);

            intent.setDataAndType(apkUri, APK_MIME_TYPE);

            // NEW_TASK lets the intent start from a context that is not an activity; a failure to
            // start is only printed.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    private static class CopyZPlayerTask extends AsyncTask<Void, Void, Boolean> {
        private ProgressDialog pd;
        private Context mContext;

        public CopyZPlayerTask(Context context) {
            mContext = context;
        }

        @Override
        protected void onPreExecute() {
            pd = ProgressDialog.show(mContext, mContext.getString(R.string.progress_z_player_title), mContext.getString(R.string.progress_z_player_description));
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            AssetManager assetManager = mContext.getAssets();
            // Creates the parent folders when the APK is not yet present; an existing file is
            // overwritten by the FileOutputStream below.
            if (!new File(path(mContext)).exists()) {
                new File(path(mContext)).getParentFile().mkdirs();
            }
            try {
                InputStream in = assetManager.open(AppConstant.PLAYER_APK_NAME);
                OutputStream out = new FileOutputStream(path(mContext));

                // Copies in 1024-byte chunks until read returns -1 at the end of the stream.
                byte[] buffer = new byte[1024];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                in.close();
                out.flush();
                out.close();
                return true;
            } catch (Exception e) {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean isCopiedSuccess) {
            // Closes the dialog before any result handling, so it does not stay over the installer
            // or the toast.
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }
            super.onPostExecute(isCopiedSuccess);
            if (isCopiedSuccess) {

                Intent intent = new Intent(Intent.ACTION_VIEW);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                    // A content Uri is used here because, from API 24, passing a file Uri to
                    // another app can fail with FileUriExposedException.
                    Uri apkURI = FileProvider.getUriForFile(mContext, mContext.getApplicationContext().getPackageName() + ".provider", new File(path(mContext)));
                    intent.setDataAndType(apkURI, APK_MIME_TYPE);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    mContext.startActivity(intent);
                } else {
                    Uri uri = Uri.fromFile(new File(PATH));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_TASK_ON_HOME | Intent.FLAG_ACTIVITY_RETAIN_IN_RECENTS);
                    intent.setDataAndType(uri, APK_MIME_TYPE);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    mContext.startActivity(Intent.createChooser(intent, "Install Application "));
                }
            } else {
                Toast.makeText(mContext, R.string.error_z_play_installtion, Toast.LENGTH_LONG).show();
            }
        }
    }
}
