/*
 * Base screen that asks for storage permissions when created, shows a school logo and name in the
 * layout's logo and name views, and can put a launcher shortcut on the home screen. loadLogos uses
 * the static schoolModle cache when it holds a bitmap, and otherwise starts LoadingLogos, which
 * reads the branding files off the main thread, fills the cache and then sets the views. IconTask
 * reads the name and logo from the branding folder, scales the logo, and hands both to
 * addShortcut, which sends the install-shortcut broadcast. Views are looked up by id in the
 * current layout, and any that are missing are skipped.
 */
package com.selmeria.popkorn.gujarati;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;
import android.widget.TextView;

import com.selmeria.popkorn.gujarati.model.SchoolModle;
import com.selmeria.popkorn.gujarati.util.AppUtilPermission;
import com.selmeria.popkorn.gujarati.util.Util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class BaseActivity extends FragmentActivity {
    /**
     * Used only when the school app is installed; the name comes from a hidden .Ideal/Brand folder
     * on external storage.
     */
    private static final String SCHOOL_NAME = Environment.getExternalStorageDirectory() + File.separator + ".Ideal/Brand/school_name.txt";
    private static final String SCHOOL_LOGO = Environment.getExternalStorageDirectory() + File.separator + ".Ideal/Brand/school_logo_1.png";

    /**
     * On JELLY_BEAN and later both read and write are requested; earlier releases get only the
     * write permission.
     */
    public static final String[] PERMISSIONS_STORAGE = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ? new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    } : new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };


    /**
     * Assigned only in onCreate; stays false when canMakeSmores returns false.
     */
    protected boolean isAllPermission = false;
    /**
     * Shared by every BaseActivity instance. LoadingLogos writes it on a background thread, and
     * loadLogos reads it on the main thread, hence volatile.
     */
    private static volatile SchoolModle schoolModle;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        boolean check = AppUtilPermission.canMakeSmores();


        if (check) {
            isAllPermission = AppUtilPermission.verifyStoragePermissions(this);
        }
    }


    /**
     * Sends an implicit broadcast with this fixed action and no extras.
     */
    protected void sendTimeCheckBrodCast() {
        Intent intent = new Intent();
        intent.setAction("com.selmeria.popkorn.datecheck.manually_2017");
        sendBroadcast(intent);
    }

    protected void loadLogos() {
        // The cache counts as loaded only when it holds a bitmap. A cached model with a name but
        // no logo starts a new LoadingLogos on every call.
        if (schoolModle != null && schoolModle.bitmap != null) {
            ImageView ivLeft = (ImageView) findViewById(R.id.img_school_logo);
            TextView tvSchoolName = (TextView) findViewById(R.id.txt_school_name);
            if (ivLeft != null && schoolModle.bitmap != null) {
                ivLeft.setImageBitmap(schoolModle.bitmap);
            }
            // An empty or null name leaves the view's existing text in place.
            if (tvSchoolName != null && (schoolModle.name != null && !schoolModle.name.equals(""))) {
                tvSchoolName.setText(schoolModle.name);
            }
        } else {
            // Calls made before the first task finishes each start their own task.
            new LoadingLogos().execute();
        }
    }

    /**
     * Builds the home-screen shortcut: the file work runs in doInBackground, and addShortcut runs
     * in onPostExecute on the main thread.
     */
    protected class IconTask extends AsyncTask<Void, Void, Bitmap> {

        /**
         * Carries the name from doInBackground to onPostExecute.
         */
        String schoolName = null;

        @Override
        protected Bitmap doInBackground(Void... params) {
            schoolName = getSchoolName();

            String path = AppConstant.BRANDING_ROOT_FOLDER + "school_logo_1.png";
            File file = new File(path);
            // decodeFile also yields null for a file it cannot decode.
            Bitmap logo = file.exists() ? BitmapFactory.decodeFile(path) : null;
            if (logo != null) {
                // Stretched to a fixed 100x100 without filtering, whatever the aspect ratio; a
                // 400x200 logo becomes 100x100.
                return Bitmap.createScaledBitmap(logo, 100, 100, false);
            }

            // addShortcut still runs with a null icon, so the shortcut gets only the name.
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            addShortcut(bitmap, schoolName);
        }

        private String getSchoolName() {
            // Kept when the file is missing or a read fails, because schoolName is assigned only
            // after the whole loop completes.
            String schoolName = "Popkorn";
            String path = AppConstant.BRANDING_ROOT_FOLDER + "school_name";
            File file = new File(path);
            if (file.exists()) {
                //read text from file
                StringBuilder text = new StringBuilder();

                try {
                    BufferedReader br = new BufferedReader(new FileReader(file));
                    String line;

                    while ((line = br.readLine()) != null) {
                        // Every line gets a trailing '\n'. A one-line file holding "ABC School"
                        // yields "ABC School\n".
                        text.append(line);
                        text.append('\n');
                    }
                    br.close();

                    schoolName = text.toString();
                } catch (FileNotFoundException e1) {
                    e1.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return schoolName;
        }


    }

    private class LoadingLogos extends AsyncTask<Void, Void, SchoolModle> {
        private ImageView ivLeft;
        private TextView tvSchoolName;

        @Override
        protected void onPreExecute() {
            // Views are fetched here on the main thread, since doInBackground must not touch them.
            ivLeft = (ImageView) findViewById(R.id.img_school_logo);
            tvSchoolName = (TextView) findViewById(R.id.txt_school_name);
            super.onPreExecute();
        }

        @Override
        protected SchoolModle doInBackground(Void... params) {
            // Picks the source: the external .Ideal/Brand files when the school app is installed,
            // otherwise files under AppConstant.BRANDING_ROOT_FOLDER.
            boolean isSchoolAppInstalled = Util.schoolAppInstalledOrNot(BaseActivity.this);
            File fileLeft = getFile(isSchoolAppInstalled ? SCHOOL_LOGO : AppConstant.BRANDING_ROOT_FOLDER + "school_logo_1.png");
            // The static cache is written here on the background thread, before onPostExecute
            // runs, and only once the model is filled, so a loadLogos call made meanwhile never
            // sees it partly filled.
            SchoolModle model = new SchoolModle();
            model.bitmap = getBitmapFromFile(fileLeft);
            model.name = getSchoolName(isSchoolAppInstalled);
            schoolModle = model;

            return schoolModle;
        }

        private File getFile(String path) {
            return new File(path);
        }

        private String getSchoolName(boolean isSchoolAppInstalled) {
            String schoolName = "Popkorn";
            // The branding-folder name file has no extension, unlike SCHOOL_NAME.
            String path = isSchoolAppInstalled ? SCHOOL_NAME : AppConstant.BRANDING_ROOT_FOLDER + "school_name";
            File file = new File(path);
            if (file.exists()) {
                //read text from file
                StringBuilder text = new StringBuilder();

                try {
                    BufferedReader br = new BufferedReader(new FileReader(file));
                    String line;

                    while ((line = br.readLine()) != null) {
                        text.append(line);
                        text.append('\n');
                    }
                    br.close();

                    schoolName = text.toString();
                } catch (FileNotFoundException e1) {
                    e1.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return schoolName;
        }

        /**
         * Returns null when the file is absent or decoding fails; exceptions are caught and
         * printed.
         */
        private Bitmap getBitmapFromFile(File file) {
            Bitmap bitmap = null;
            if (file.exists()) {
                try {
                    bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(SchoolModle result) {

            if (result != null) {
                // Uses the views captured in onPreExecute, so a layout change after the task
                // starts is not seen.
                if (ivLeft != null && result.bitmap != null) {
                    ivLeft.setImageBitmap(result.bitmap);
                }

                if (tvSchoolName != null && (result.name != null || result.name.equals(""))) {
                    tvSchoolName.setText(result.name);
                }
            }


            super.onPostExecute(result);
        }
    }

    /**
     * The shortcut opens a fixed activity class in this package with NEW_TASK and CLEAR_TOP. The
     * broadcast is sent from the application context, so it does not depend on this activity
     * staying alive.
     */
    private void addShortcut(Bitmap thumb, String schoolName) {
        Intent shortcutIntent = new Intent(Intent.ACTION_MAIN);

        ComponentName componentName = new ComponentName(getPackageName(),
                "com.selmeria.popkorn.gujarati.slider.SampleLinesStyledMethods");

        shortcutIntent.setComponent(componentName);
        shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        shortcutIntent.setAction(Intent.ACTION_MAIN);
        Intent addIntent = new Intent();
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, schoolName);
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, thumb);
        // Asks launchers that honour this extra not to add a second copy of an existing shortcut.
        addIntent.putExtra("duplicate", false);

        // The launcher's install-shortcut action carries the target intent, the label and the icon
        // bitmap as extras.
        addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
        getApplicationContext().sendBroadcast(addIntent);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
