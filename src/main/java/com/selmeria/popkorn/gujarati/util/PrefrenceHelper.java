/*
 * Keeps the app's persistent settings and small pieces of user state in the default
 * SharedPreferences for the given Context, using one key constant per setting. Each setter opens
 * an editor and writes one value. Every setter except setRegisterPromo then calls commit, so the
 * value is on disk before the call returns. Each getter reads the same key with its own default,
 * which is what callers see before the first write. The class holds no state of its own, so every
 * call goes back to the shared preferences file and the methods can be called in any order.
 */
package com.selmeria.popkorn.gujarati.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.TextUtils;

public class PrefrenceHelper {

	/**
	 * Holds the whole list of download ids as one string, which saveDownloadIDs writes and
	 * getDownloadIDs returns unchanged.
	 */
	private static final String DOWNLOAD_IDS = "DOWNLOAD_IDS";
	/**
	 * Shared by addContact, getContact, getUserContactNo and setUserContactNo, so all four read
	 * and write the same stored number.
	 */
	public static final String CONTACTNO = "CONTACTNO";
	public static final String NAME = "NAME";

	public static final String ISCHECKED_INTRANET = "ISCHECKED";
	public static final String POSITION = "POSITION";
	public static final String COUNT = "COUNT_NEW_PREF";
	public static final String ISCOPIED = "ISCOPIED";
	/**
	 * A different key from IS_FRIST_TIME below, so the two first-time flags are stored and changed
	 * separately.
	 */
	public static final String IS_FIRST_TIME = "is_first_time";
	public static final String IS_OPT_SENT = "is_otp_send";
	public static final String IS_SET_MEMORY = "is_set_memory";
	public static final String FROM_DEMO = "from_demo";
	public static final String URL = "base_url";
	public static final String TERMS_AND_CONDITION = "terms_and_condition";
	public static final String ISUPDATE = "ISUPDATE";
	/**
	 * This key stores the long id passed to addDownloadId, not a boolean.
	 */
	public static final String ISUPDATE_TEMP = "ISUPDATE_TEMP";
	/**
	 * Stored as an int by setVersion and read back as an int by getVersion before it is widened.
	 */
	public static final String FROM_VERSION = "version";
	private static final String URI = "URI";
	public static final String IS_USER_INFO_UPDATED = "IS_USER_INFO_UPDATED";
	public static final String ISVERIFIED = "ISVERIFIED";

	public static final String SCHOOLNAME = "SCHOOLNAME";
	public static final String EMAIL = "EMAIL";
	/**
	 * Not final, so both branding methods use whatever string this field holds at the moment of
	 * the call.
	 */
	public static String ISBRANDINGDOWNLOADED = "ISBRANDINGDOWNLOADED";
	public static final String IS_FRIST_TIME = "is_app_first_time";

	private static final String ISCOMPLETEDFEEDBACK = "ISCOMPLETEDFEEDBACK";

	/**
	 * Read by getAddCount, which falls back to 20 when nothing has been saved yet.
	 */
	private static final String ADD_COUNT = "ADD_COUNT";
	public static final String PREF_CITY = "city";
	public static final String PREF_TALIUKA = "taluka";
	public static final String PREF_AREA = "area";
	public static final String IsSdcardBIND = "ISSDCARDBIND";
	private static final String IS_SDCARD_SELECTED = "IS_SDCARD_SELECTED";
	private static final String IS_IDEAL_DOWNLOAD_MANAGER = "is_ideal_download_manager";

	public static final String REGISTER_PROMO_CODE = "is_registerd_promocode";
	public static final String MOBILE_NUMBER_COUNT = "mobile_number_count";
	public static final String TIMER_COUNTER = "timer_counter_values";
	public static final String PREF_SCHOOL_NAME = "school_name";


	public static final String CUSTOM_PATH = "custome_path";
	private static final String DATA_ACCCESS_PATH = "DATA_ACCCESS_PATH";
	private static final String HIDE_LANCHER_APP_ICON ="hide_launcher_app_icon";


	/**
	 * Returns false until setIntranet has stored a value.
	 */
	public static final boolean isIntranet(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean(ISCHECKED_INTRANET, false);
	}

	public static final void setIntranet(Context context, boolean isIntranet) {
		// commit writes synchronously on the calling thread, and its boolean result is dropped
		// here; most setters below follow the same pattern.
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putBoolean(ISCHECKED_INTRANET, isIntranet).commit();
	}
	public static final void setOTPSent(Context context, boolean otpSend) {
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putBoolean(IS_OPT_SENT, otpSend).commit();
	}
	public static final boolean isOTPSent(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean(IS_OPT_SENT, false);
	}

	public static void saveDownloadIDs(Context context, String downloadIds) {
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString(DOWNLOAD_IDS, downloadIds).commit();
	}

	public static String getDownloadIDs(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getString(DOWNLOAD_IDS, "");
	}

	public static void addContact(Context context, String contactNo) {
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString(CONTACTNO, contactNo).commit();
	}

	/**
	 * The int parameter is stored under COUNT as given, and getCount returns it or 0 when unset.
	 */
	public static void addCount(Context context, int count) {
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putInt(COUNT, count).commit();
	}

	public static int getCount(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getInt(
				COUNT, 0);
	}

	public static void addVerifySuccessFul(Context context, boolean isVerified) {
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putBoolean(ISVERIFIED, isVerified).commit();
	}

	public static void addUpdateApk(Context context, boolean isUpdate) {
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putBoolean(ISUPDATE, isUpdate).commit();

	}

	public static void addDownloadId(Context context, long downloadId) {
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putLong(ISUPDATE_TEMP, downloadId).commit();

	}

	/**
	 * Returns -1 when no id has been stored, so callers can tell "no id" apart from a real id.
	 */
	public static long getDownloadId(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getLong(
				ISUPDATE_TEMP, -1);
		
	}

	
	public static boolean isVerified(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean(ISVERIFIED, false);
	}

	public static boolean isUpdateApkAvailable(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean(ISUPDATE, false);
	}

	/**
	 * Returns an empty string, never null, when no contact has been stored; it reads the same
	 * entry as getUserContactNo.
	 */
	public static String getContact(Context context) {
		String contactno = PreferenceManager.getDefaultSharedPreferences(
				context).getString(CONTACTNO, "");
		return contactno;
	}

	public static void setCopySuccessFul(Context context, boolean isCopied) {
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putBoolean(ISCOPIED, isCopied).commit();
	}

	public static boolean isCopied(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean(ISCOPIED, false);
	}

	/**
	 * The caller's localPath string is itself the preference key, so these entries share one
	 * namespace with the fixed keys above. A localPath equal to one of those constants would read
	 * or replace that setting.
	 */
	public static final void setActualPath(Context context, String localPath, String actualPath) {
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString(localPath, actualPath).commit();
	}
	/**
	 * Returns null when nothing has been saved for that localPath.
	 */
	public static final String getActualPath(Context context, String localPath) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getString(localPath, null);
	}


	public static final void setCustomPath(Context context, String actualPath) {
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString(CUSTOM_PATH, actualPath).commit();
	}
	/**
	 * Returns null when unset, unlike getStoreDataPath, which returns an empty string.
	 */
	public static final String getCustomPath(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getString(CUSTOM_PATH, null);
	}


	public static final void setStoreDataPath(Context context, String path) {
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString(DATA_ACCCESS_PATH, path).commit();
	}
	public static final String getStoreDataPath(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getString(DATA_ACCCESS_PATH, "");
	}

	/**
	 * Defaults to true, so a fresh install reports a first launch until
	 * setAppOpensFirstTime(false) is written.
	 */
	public static final boolean isAppOpensFirstTime(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
				IS_FIRST_TIME, true);
	}

	public static final void setAppOpensFirstTime(Context context, boolean isOpenFirstTime) {
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putBoolean(IS_FIRST_TIME, isOpenFirstTime).commit();
	}



	/**
	 * Defaults to false, the opposite default from isAppOpensFirstTime.
	 */
	public static final boolean isSetMemoryFirstTime(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
				IS_SET_MEMORY, false);
	}

	public static final void SetMemoryFirstTime(Context context, boolean isSetMemoryFirstTime) {
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putBoolean(IS_SET_MEMORY, isSetMemoryFirstTime).commit();
	}



	public static void add_from_demo(Context context, boolean isCompleted) {
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putBoolean(FROM_DEMO, isCompleted).commit();
	}

	public static boolean check_from_demo(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean(FROM_DEMO, false);
	}

	public static void setVersion(Context context, int version) {
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putInt(FROM_VERSION, version).commit();
	}

	/**
	 * The stored int is widened to float on return. With nothing stored the result is 0.0f, and
	 * after setVersion(7) it reads back as 7.0f.
	 */
	public static float getVersion(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getInt(
				FROM_VERSION, 0);
	}

	public static void setUserInfoUpdated(Context context, boolean isCompleted) {
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putBoolean(IS_USER_INFO_UPDATED, isCompleted).commit();
	}


	public static boolean isUserInfoUpdated(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean(IS_USER_INFO_UPDATED, false);
	}

	public static boolean checkIsCompletedFeedback(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean(ISCOMPLETEDFEEDBACK, false);
	}

	public static void addIsCompleteFeedback(Context context,
			boolean isCompleted) {
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putBoolean(ISCOMPLETEDFEEDBACK, isCompleted).commit();
	}

	/**
	 * Falls back to 20 when no value has been saved; setAddCount replaces the value outright.
	 */
	public static final int getAddCount(Context ctx) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(ctx);
		return sharedPreferences.getInt(ADD_COUNT, 20);
	}

	public static final void setAddCount(Context ctx, int addCount) {

		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(ctx);
		sharedPreferences.edit().putInt(ADD_COUNT, addCount).commit();
	}

	public static void setSharedPrefrenceUri(Context context, String uri) {
		PreferenceManager.getDefaultSharedPreferences(context).edit()
		.putString(URI, uri).commit();

	}

	/**
	 * An unset or empty stored string gives null rather than a parsed empty Uri. Any other string
	 * is handed to Uri.parse without checking its form.
	 */
	public static Uri getSharedPrefrenceUri(Context context) {
		String uri = PreferenceManager.getDefaultSharedPreferences(context)
				.getString(URI, "");
		if (TextUtils.isEmpty(uri)) {
			return null;
		} else {
			return Uri.parse(uri);
		}
	}

	public static void setBindSdcardStatus(Context context, boolean isBound) {
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putBoolean(IsSdcardBIND, isBound).commit();
	}

	public static boolean isBindSdcardStatus(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean(IsSdcardBIND, false);
		
	}

	public static boolean isBrandingDownloaded(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean(ISBRANDINGDOWNLOADED, false);
	}

	/**
	 * Only ever writes true; nothing in this class sets the flag back to false.
	 */
	public static void setBrandingDownloaded(Context context) {
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putBoolean(ISBRANDINGDOWNLOADED, true).commit();
	}

	public static boolean isMemoryCardSelected(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean(IS_SDCARD_SELECTED, false);		
	}

	public static void setMemoryCardSelected(Context context, boolean isSelectes) {
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putBoolean(IS_SDCARD_SELECTED, isSelectes).commit();
	}

	/**
	 * Returns null when no name has been saved, while the other user getters below default to an
	 * empty string.
	 */
	public static  final String getUserName(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getString(NAME, null);
		
	}

	/**
	 * Returns the result of commit, which is true when the write reached storage, so callers can
	 * check it.
	 */
	public static boolean setUserName(Context context,String name) {
		return PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString(NAME, name).commit();
	}
	
	public static  final String getUserCity(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getString(PREF_CITY, "");
		
	}
	
	public static boolean setUserCity(Context context,String city) {
		return PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString(PREF_CITY, city).commit();
	}
	
	public static  final String getUserContactNo(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getString(CONTACTNO, "");		
	}

	/**
	 * Writes the same CONTACTNO entry as addContact, so whichever call runs last wins.
	 */
	public static boolean setUserContactNo(Context context,String contactNo) {
		return PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString(CONTACTNO, contactNo).commit();
	}

	public static  final String getUserEmail(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getString(PREF_SCHOOL_NAME, "");
		
	}

	public static boolean setUserEmail(Context context,String email) {
		return PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString(PREF_SCHOOL_NAME, email).commit();
	}
	
	public static boolean isRegisterPromo(Context context)
	{
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(REGISTER_PROMO_CODE, false);
	}
	
	public static final void setRegisterPromo(Context context, boolean isRegistered)
	{
		// Uses apply, which updates the in-memory value at once and writes to disk in the
		// background with no success result, unlike the commit used elsewhere.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(REGISTER_PROMO_CODE, isRegistered).apply();
	}

	public static final void addMobilNumberCount(Context context)
	{
		// Reads the current count through getMobileNumberCount, which gives 0 when unset, and
		// stores one more. The first call stores 1, and a stored 4 becomes 5.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(MOBILE_NUMBER_COUNT,getMobileNumberCount(context)+1).commit();
	}
	
	public static final int getMobileNumberCount(Context context)
	{
		return PreferenceManager.getDefaultSharedPreferences(context).getInt(MOBILE_NUMBER_COUNT,0);
	}
	
	public static final long getUserStartTime(Context context)
	{
		// When no start time has been stored, returns the current clock time, so each such call
		// gives a different value rather than a fixed start.
		return PreferenceManager.getDefaultSharedPreferences(context).getLong(TIMER_COUNTER, System.currentTimeMillis());
	}


	/**
	 * Gets the is first time.
	 *
	 * @param context the context
	 * @return the is first time
	 */
	public static boolean getIsFirstTime(Context context) {
		// Defaults to true and reads IS_FRIST_TIME, an entry separate from the one behind
		// isAppOpensFirstTime.
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean(IS_FRIST_TIME, true);
	}

	/**
	 * Sets the is first time.
	 *
	 * @param context the context
	 * @param isFirstTime the is first time
	 */
	public static void setIsFirstTime(Context context, boolean isFirstTime) {
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putBoolean(IS_FRIST_TIME, isFirstTime).commit();
	}



	/**
	 * False until setTermsAccept(true) has been stored.
	 */
	public static boolean isTermsAccept(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(TERMS_AND_CONDITION, false);
	}

	public static final void setTermsAccept(Context context, boolean isAccepted) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(TERMS_AND_CONDITION, isAccepted).commit();
	}

	public  static final boolean isLauncherHide(Context mContext) {
		return PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean(HIDE_LANCHER_APP_ICON,false);
	}
	public static final void setLauncherHide(Context mContext, boolean isLaucherHide) {
		PreferenceManager.getDefaultSharedPreferences(mContext).edit().putBoolean(HIDE_LANCHER_APP_ICON,isLaucherHide).commit();
	}


	public static final void setBaseUrl(Context context, String baseUrl) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(URL, baseUrl).commit();
	}
	public static final String getBaseUrl(Context context) {
		// Returns a built-in default host string until setBaseUrl stores another value; a stored
		// string is returned as is, with no check of its format.
		return PreferenceManager.getDefaultSharedPreferences(context).getString(URL, "203.0.113.10");
	}


	/**
	 * False until setDownloadManager stores true.
	 */
	public static boolean isDownloadManager(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean(IS_IDEAL_DOWNLOAD_MANAGER, false);
	}

	public static void setDownloadManager(Context context, boolean isDownloadManager) {
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putBoolean(IS_IDEAL_DOWNLOAD_MANAGER, isDownloadManager).commit();
	}

}
