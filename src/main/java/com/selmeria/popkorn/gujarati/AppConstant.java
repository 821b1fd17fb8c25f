/*
 * Holds the app's shared constants and a few mutable statics that screens use to pass state to
 * each other. Storage paths are built once, when the class loads, by joining the device storage
 * root, the PkGujarati folder and subfolders. Content names come in demo and full pairs, and
 * BalBhavanActivity picks one of each pair and adds the .pdf extension. The nested classes hold
 * Intent extra keys, and the two product id lists feed licence setup.
 */
package com.selmeria.popkorn.gujarati;

import android.content.Context;
import android.os.Environment;

import com.selmeria.popkorn.gujarati.storage.StorageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class AppConstant {
    /**
     * Evaluated once when the class loads; the trailing separator lets later paths append a folder
     * name directly, as TEMP_DOWNLOAD_PATH does.
     */
    public final static String INTERNAL = Environment.getExternalStorageDirectory() + File.separator;
    public static final int PRODUCT_ID = 33;
    public static final int PURPOSE_REGISTRATION = 100;
    public final static String DB_PATH_LICENCED = "";
    public static final String FOLDER_PATH = "PkGujarati";
    public static final String FOLDER_PATH_DOWNLOAD = "PkGujarati_1";
    public final static String APK_PATH = "Ideal/temp_apk_download.apk";
    public final static String APK_NAME = "PopkornGujaratiApp.apk";
    public static final String FILE_LOGO_NAME = "school_logo_1.png";
    public static final String FILE_CENTRE_NAME = "school_name";
    public static final String FILE_IMAGE1_NAME = "Image_1.png";
    public static final String FILE_IMAGE2_NAME = "Image_2.png";
    public static final String TEMP_DOWNLOAD_FOLDER = ".Temp";
    public final static String DOWNLOAD_TEMP_FOLDER = "temp" + File.separator;
    /**
     * Resolves to root + PkGujarati + separator + temp + separator, so a file name can be appended
     * to it without adding another separator.
     */
    public final static String TEMP_DOWNLOAD_PATH = INTERNAL + FOLDER_PATH + File.separator + DOWNLOAD_TEMP_FOLDER;
    public final static String IDEAL = ".Ideal";
    public static final String EXTENTION_MP4 = ".mp4";
    public static final String EXTENTION_PDF = ".pdf";
    /**
     * These mutable statics are shared state between screens: BalBhavanActivity sets
     * SubjectStandardID, CHAPTERID and IsGame before it opens a PDF or starts TopicActivity, and
     * openPDF reads SubjectStandardID back for its licence checks.
     */
    public static int TopicNumber;
    public static int CHAPTERID;
    public static int SubjectStandardID;
    public static boolean IsGame;
    public static int Topic_ID;
    public static int BMSID;
    // initialize branding folder:
    public static String BRANDING_ROOT_FOLDER = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator+
            AppConstant.FOLDER_PATH + File.separator + ".Branding" + File.separator;
    /**
     * Same root as BRANDING_ROOT_FOLDER with an Images subfolder added; both paths end with a
     * separator.
     */
    public static String BRANDING_ROOT_FOLDER_IMAGE =Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator+
            AppConstant.FOLDER_PATH + File.separator + ".Branding/Images" + File.separator;

    /**
     * Demo base names, used when there is no licence for the standard; BalBhavanActivity appends
     * .pdf to form the file name.
     */
    public static final String ENGLISH_JR_KG_DEMO = "english_jr_kg_demo";
    public static final String ENGLISH_SR_KG_DEMO = "english_sr_kg_demo";
    public static final String MATHS_JR_KG_DEMO = "maths_jr_kg_demo";
    public static final String MATHS_SR_KG_DEMO = "maths_sr_kg_demo";
    public static final String GUJARATI_JR_KG_DEMO = "gujarati_jr_kg_demo";
    public static final String GUJARATI_SR_KG_DEMO = "gujarati_sr_kg_demo";
	public static final String APNI_AAS_PASS_JR_KG_DEMO = "apni_asspass_jr_kg_demo";
	public static final String APNI_ASSPASS_SR_KG_DEMO = "apni_asspass_sr_kg_demo";
	public static final String CHALO_SARJAN_KARIYE_JR_KG_DEMO = "chalo_sarjan_jr_kg_demo";
    public static final String CHALO_SARJAN_SR_KG_DEMO = "chalo_sarjan_sr_kg_demo";
    public static final String CHALO_SARJAN_BALBHAVAN_DEMO = "chalo_sarjan_balbhavan_demo";
    public static final String PA_PA_PAGALI_BALBHAVAN_DEMO = "pa_pa_pagali_balbhavan_demo";

    /**
     * Full-content base names, chosen only when the licence list is non-empty and the registered
     * standards contain the current standard id.
     */
    public static final String ENGLISH_JR_KG = "english_jr_kg";
    public static final String ENGLISH_SR_KG = "english_sr_kg";
    public static final String MATHS_JR_KG = "maths_jr_kg";
    public static final String MATHS_SR_KG = "maths_sr_kg";
    public static final String GUJARATI_JR_KG = "gujarati_jr_kg";
    public static final String GUJARATI_SR_KG = "gujarati_sr_kg";
    public static final String CHALO_SARJAN_KARIYE_JR_KG = "chalo_sarjan_jr_kg";
    public static final String APNI_AAS_PASS_JR_KG = "apni_asspass_jr_kg";
    public static final String CHALO_SARJAN_SR_KG = "chalo_sarjan_sr_kg";
    public static final String PA_PA_PAGALI_BALBHAVAN = "pa_pa_pagali_balbhavan";
    public static final String CHALO_SARJAN_BALBHAVAN = "chalo_sarjan_balbhavan";
    public static final String APNI_ASSPASS_SR_KG = "apni_asspass_sr_kg";
    /**
     * Adds no separator between the storage path and the folder name, the same way
     * BalBhavanActivity builds its local PDF paths.
     */
    public static final String LOCAL_PATH = StorageUtil.getInternalStoragePath()+FOLDER_PATH;



    // intent string extra
    public class AppExtra {

        /**
         * Key under which openPDF passes the absolute PDF path to FullScreenViewActivity.
         */
        public static final String MEDIA_PATH = "media_path";

    }

    // intent string extra
    public static class Extra {

        public final static String NAME = "apk_name_path";
        public final static String SERVER_PATH = "SERVER_PATH";
        public final static String LOCAL_PATH = "LOCAL_PATH";
        public final static String LOCAL_ACTUAL_PATH = "local_main_path";
        public final static String UPDATE_DATA_DOWNLOAD = "download_done_update_ui";
        /**
         * Key for the subject title that BalBhavanActivity reads in init and shows in its header.
         */
        public final static String LEVELSELECTION = "LEVELSELECTION";

    }

    public static String PLAYER_PACKAGE_NAME = "air.com.ideal.zplayergame";
    public static String PLAYER_APK_NAME = "z-player_game.apk";
    /**
     * Places the APK in the app's private files directory, for example
     * filesDir/PopkornGujaratiApp.apk.
     */
    public static final String getAPKPath(Context context) {
        return context.getFilesDir() + File.separator + AppConstant.APK_NAME;
    }

    /**
     * Passed together with PRODUCT_ID_TEACHER to initLicences in BalBhavanActivity; the teacher
     * list holds the same id as PRODUCT_ID.
     */
    public static final ArrayList< Integer > PRODUCT_ID_STUDENT = new ArrayList< >( Arrays.asList( 34 ) );
    public static final ArrayList< Integer > PRODUCT_ID_TEACHER = new ArrayList< >( Arrays.asList( 33 ) );
}
