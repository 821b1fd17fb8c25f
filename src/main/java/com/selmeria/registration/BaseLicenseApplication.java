/*
 * Holds the app's in-memory licence state (active licences, the latest expiry date and a
 * subject-to-casting map) and loads it at start-up. initLicences clears that state, initialises
 * IdealLicense, takes licences, expiry and casting data from a StartupTask, then stores the
 * current time in default shared preferences. When a loaded licence belongs to the teacher product
 * and the clock is not later than the stored open time, it deletes the licence database and
 * throws. refreshLicenceData clears and then reloads.
 */
package com.selmeria.registration;

import android.app.Application;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BaseLicenseApplication extends Application {

	public String maxExpiryDate;

	public List<LicenceInformation> licences;

	private static final String PREF_LAST_TIME_OPEN = "app_last_time_open";
	public Map<String, Boolean> subjectToAllowCasting;

	/**
	 * This function will be used to initialize all licences.
	 * 
	 * @throws ElearningExceptions
	 */
	public void initLicences(int studenProdcutId, int teacherProdcutId)
			throws ElearningExceptions {
		String appDirectoryPath = "";
		// Read once so the same instant is used both for the clock check and as the newly stored
		// open time.
		long currentTime = System.currentTimeMillis();
		// check if system time changed
		long lastTimeOpen = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext()).getLong(
						PREF_LAST_TIME_OPEN, 0);

		clearLicenseData();

		IdealLicense.initialization(getApplicationContext(), appDirectoryPath);

		StartupTask startupTask = new StartupTask(getApplicationContext(),
				appDirectoryPath);

		licences = startupTask.getActiveLicenses(studenProdcutId,
				teacherProdcutId);
		maxExpiryDate = startupTask.getExpireDate();
		subjectToAllowCasting = startupTask.getSubjectWiseCasting();

		// With no licences loaded the clock check is skipped, but the open time is still saved.
		if(licences!=null && licences.size()>0){
			
		
		boolean isTeacherApplication = false;
		
		
		// A single licence with the teacher product id is enough to treat the app as a teacher
		// application.
		for (LicenceInformation licenceInformation : licences) {
			if(licenceInformation.getProduct_id() == teacherProdcutId){
				isTeacherApplication = true;
			}	
		}
		
		

		// Example: stored 5000 and now 4000 (clock moved back), or both equal, throws. The throw
		// skips the save below, so the old open time stays. On first run the stored value defaults
		// to 0, so no throw.
		if (currentTime <= lastTimeOpen && isTeacherApplication) {
			this.getApplicationContext().deleteDatabase("ideal_licence.db");

			throw new ElearningExceptions(getApplicationContext(), 6,
					"Problem with device time.");

		}
		}

		// save the current time open
		PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext()).edit()
				.putLong(PREF_LAST_TIME_OPEN, currentTime).commit();
	}

	/**
	 * This function will clear all data from memory
	 */
	public void clearLicenseData() {

		// Existing collections are emptied in place rather than replaced, so any other holder of
		// the same list or map sees them emptied.
		if (subjectToAllowCasting == null) {
			subjectToAllowCasting = new HashMap<String, Boolean>();
		} else {
			subjectToAllowCasting.clear();
		}

		if (licences == null) {
			licences = new ArrayList<LicenceInformation>();
		} else {
			licences.clear();
		}
		maxExpiryDate = null;
	}

	public void refreshLicenceData(int studenProdcutId, int teacherProdcutId)
			throws ElearningExceptions {
		clearLicenseData();
		initLicences(studenProdcutId, teacherProdcutId);
	}
}
