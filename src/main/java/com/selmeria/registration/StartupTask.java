/*
 * Decides whether this device may use its stored licences. startupValidation runs three checks in
 * order (device id against the stored preference, at least one active licence row in the database
 * at dbPath, then a clock that has not gone back) and returns the first failing status.
 * getActiveLicenses reads this device's student and teacher licence rows through getLicenseData
 * and keeps those that pass isValidLicense. As a side effect it fills expiryDate with the latest
 * expiry seen and subjectToAllowCasting with per-subject flags. getExpireDate and
 * getSubjectWiseCasting therefore only have values after getActiveLicenses has found a valid
 * licence.
 */
package com.selmeria.registration;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Start-up validations (device, activation and time checks) and licence
 * lookup.
 */
public final class StartupTask {
	private Context context;

	private String dbPath = null;
	/**
	 * Epoch milliseconds as a string; holds the latest expiry among valid licences across all
	 * getActiveLicenses calls on this object and is never reset.
	 */
	private String expiryDate = null;

	public StartupTask(Context c, String path) {
		this.context = c;
		this.dbPath = path;
	}

	public String getExpireDate() {
		return expiryDate;
	}

	/**
	 * Maps a subject id to true when any valid teacher licence covers it and to false when only
	 * student licences do; null until a valid licence is found.
	 */
	public Map<String, Boolean> subjectToAllowCasting;

	public Map<String, Boolean> getSubjectWiseCasting() {
		return this.subjectToAllowCasting;
	}

	public static final int STATUS_OKAY = 0;
	public static final int TIMEPROBLEM = 1;
	public static final int WRONGSDCARD = 2;
	public static final int NOACTIVATION = 3;
	public static final int NODBAVAILABLE = 4;

	/**
	 * Runs the device, activation and time checks.
	 * 
	 * @return one of the status constants
	 */
	public int startupValidation() {
		int status = STATUS_OKAY;

		try {
			// The SD card id and its stored copy are only logged; the device id comparison below
			// alone decides WRONGSDCARD.
			String curSDCardId = Util.encode(Util.fetchSDCardID(this.context));
			Log.i("StartupTask", "SD Card ID  - " + curSDCardId);

			String id = Util.loadPreferencesFromLocal("SDCardId", "0",
					this.context);
			Log.i("StartupTask", "SD Card ID from Preferences - " + id);

			String id2 = Util.loadPreferences("DeviceId", "", this.context);
			// The comparison ignores case; any exception in this block, including from the id
			// lookups, also returns WRONGSDCARD.
			if (!Util.getDeviceUniqueId(this.context).equalsIgnoreCase(id2)) {
				Log.i("StartupTask",
						"Device Id - " + Util.getDeviceUniqueId(this.context));
				Log.i("StartupTask",
						"Device Id - "
								+ Util.loadPreferences("DeviceId", "",
										this.context));
				Log.i("StartupTask", "wrong device id....");
				return WRONGSDCARD;
			}
		} catch (Exception e1) {
			e1.printStackTrace();
			return WRONGSDCARD;
		}

		try {
			DataInitialization dataInitialization = new DataInitialization();
			SQLiteDatabase db = dataInitialization.getInternalData(context,
					dbPath);
			SyncLicenceInfoCheckLicense licenseInfoCheckLicense = new SyncLicenceInfoCheckLicense(
					this.context, "boolean", db);
			// The query reports true when any licence row has status 1; a null result would throw
			// on unboxing and end in the catch as NOACTIVATION.
			Boolean result = (Boolean) licenseInfoCheckLicense.doOperation();
			if (!result) {
				return NOACTIVATION;
			}
		} catch (Exception e) {
			Log.i("StartupTask", "NOACTIVATION ERROR::" + e.getMessage());
			e.printStackTrace();
			return NOACTIVATION;
		}

		// Time-check update
		try {
			String str = Util.loadPreferences("IsTimeShort", "false",
					this.context);
			// A stored IsTimeShort flag of "true" forces TIMEPROBLEM without looking at the stored
			// time.
			if (str.equals("true")) {
				status = TIMEPROBLEM;
			} else {
				// "0" is the default when no time has been stored yet, in which case the check
				// passes and the current time is recorded.
				String date = Util.loadPreferencesFromLocal(
						"Time", "0", this.context);

				// Current time earlier than the last stored time means the
				// clock was set back.
				if (!date.equalsIgnoreCase("0")
						&& Util.getTimeDifferent(new Date(),
								Util.getDateObject(date)) < 0) {
					status = TIMEPROBLEM;
				} else {
					// Recording now on each passing run moves the reference forward, so a later
					// run whose clock reads earlier than this fails.
					Util.addPreferences("Time", Util.getDateString(),
							this.context);
					status = 0;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			// A parse or lookup failure here counts as a clock problem rather than a pass.
			status = TIMEPROBLEM;
		}
		return status;

	}

	/**
	 * Returns the valid licences of this device for the given products.
	 * 
	 * @return the valid licences, or null if none are stored
	 */

	public List<LicenceInformation> getActiveLicenses(int STUDENT_PRODUCT_ID,
			int TEACHER_PRODUCT_ID) {
		List<LicenceInformation> tempAllActivation = getLicenseData(
				STUDENT_PRODUCT_ID, TEACHER_PRODUCT_ID);
		List<LicenceInformation> returnList = null;
		// getLicenseData returns null rather than an empty list, so null comes back here;
		// otherwise the result is a list, which is empty when no licence passes.
		if (tempAllActivation != null && tempAllActivation.size() != 0) {
			for (LicenceInformation model : tempAllActivation) {
				if (returnList == null) {
					returnList = new ArrayList<LicenceInformation>();
				}
				// Each call re-runs startupValidation, so the device, activation and time checks,
				// including the time write, happen once per licence.
				if (isValidLicense(model)) {
					if (this.subjectToAllowCasting == null) {
						this.subjectToAllowCasting = new HashMap<String, Boolean>();
					}
					boolean isTeacherProduct = false;
					if (model.getProduct_id() == TEACHER_PRODUCT_ID) {
						isTeacherProduct = true;
					}

					String[] tempS = model.getSubject_id().split(",");
					Boolean b = null;
					for (String s : tempS) {
						if (s.trim().length() > 0 && TextUtils.isDigitsOnly(s)) {
							b = this.subjectToAllowCasting.get(s.trim());
							// A subject already mapped to true stays true; false or absent is
							// overwritten. Example: a valid student licence with "3,5" and then a
							// teacher licence with "5" leave 3 mapped to false and 5 to true.
							if (b == null || b.booleanValue() == false) {
								this.subjectToAllowCasting.put(s,
										isTeacherProduct);
							}
						}
					}
					returnList.add(model);
				}
			}
		} else {
			return null;
		}

		return returnList;
	}

	private boolean isValidLicense(LicenceInformation model) {
		boolean isOkay = true;
		int status = startupValidation();
		if (status == STATUS_OKAY) {
			isOkay = true;
			// Check For Registry Date.
			if (getRegistrationValidity(model.getRegistered_datetime()) == 1) {
				int is_expiry = isExpiredToday(model.getExpiry_date());
				if (is_expiry == 0) {
					if (this.expiryDate == null) {
						this.expiryDate = model.getExpiry_date();
					} else {
						// compareDate returns 1 only when the new expiry is strictly later, so
						// expiryDate ends as the latest. For example, a stored 1000 is replaced by
						// a new 2000, but a new 1000 leaves it unchanged.
						if (compareDate(this.expiryDate, model.getExpiry_date()) == 1) {
							this.expiryDate = model.getExpiry_date();
						}
					}
				} else {
					// Subscription has ended
					isOkay = false;
				}
			} else {
				// Wrong installation date
				isOkay = false;
			}

		} else if (status == TIMEPROBLEM) {
			// Any status other than STATUS_OKAY makes the licence invalid; these branches all give
			// the same result.
			isOkay = false;
		} else if (status == WRONGSDCARD) {
			isOkay = false;
		} else if (status == NOACTIVATION) {
			isOkay = false;
		} else if (status == NODBAVAILABLE) {
			isOkay = false;
		} else {
			isOkay = false;
		}
		return isOkay;
	}

	public List<LicenceInformation> getLicenseData(int STUDENT_PRODUCT_ID,
			int TEACHER_PRODUCT_ID) {
		List<LicenceInformation> licences = new ArrayList<LicenceInformation>();
		// Reads from the database held by UserPublicData, not the one opened from dbPath.
		QueryCreator queryCreator = new QueryCreator(this.context,
				UserPublicData.getInstance().getInternalDataBase());
		LicenceInformation licenceInformation = new LicenceInformation();
		DBResponse dbResponse = queryCreator.getRecords(licenceInformation);

		Cursor c = dbResponse.cursor;
		if (c == null) {
			dbResponse.ElearningException = new ElearningExceptions(
					this.context, 3);
		}
		if (c.getCount() <= 0) {

			dbResponse.ElearningException = new ElearningExceptions(
					this.context, 2);
		}
		String curDeviceID = Util.getDeviceUniqueId(this.context);
		if (c.moveToFirst()) {
			do {
				LicenceInformation l1 = new LicenceInformation();
				l1.setDuration(c.getInt(c.getColumnIndex("duration")));
				l1.setMedium_id(c.getInt(c.getColumnIndex("medium_id")));
				l1.setStandard_id(c.getInt(c.getColumnIndex("standard_id")));
				l1.setRegistered_day(c.getInt(c
						.getColumnIndex("registered_day")));
				l1.setProduct_id(c.getInt(c.getColumnIndex("product_id")));
				l1.setStatus(c.getInt(c.getColumnIndex("status")));
				l1.setSubject_id(c.getString(c.getColumnIndex("subject_id")));
				l1.setScratch_card_id(c.getString(c
						.getColumnIndex("scratch_card_id")));
				l1.setSdcard_id(c.getString(c.getColumnIndex("sdcard_id")));
				l1.setRegistered_datetime(c.getString(c
						.getColumnIndex("registered_datetime")));
				// registered_datetime must be epoch milliseconds written as digits; otherwise
				// parseLong throws and the whole read fails.
				long registerTime = Long.parseLong(l1
						.getRegistered_datetime());

				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(registerTime);

				// expiry_date holds the number of days after registration
				String days = c.getString(c.getColumnIndex("expiry_date"));
				try {
					if (days.contains(".")) {
						days = days.split(".")[1];
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				// The day count is rounded to the nearest whole day (29.6 gives 30) and added as
				// calendar days to the registration time, so the stored expiry is also in epoch
				// milliseconds.
				Float floatD = Float.parseFloat(days);
				int addDays = Math.round(floatD.floatValue());
				calendar.add(Calendar.DATE, addDays);
				l1.setExpiry_date(calendar.getTimeInMillis() + "");
				l1.setDevice_id(c.getString(c.getColumnIndex("device_id"))
						.trim());
				// Only rows for the two given product ids whose device id matches this device are
				// kept; rows for other products are skipped.
				if (l1.getProduct_id() == STUDENT_PRODUCT_ID) {
					if (l1.getDevice_id().equals(curDeviceID))
						licences.add(l1);
				} else if (l1.getProduct_id() == TEACHER_PRODUCT_ID) {
					if (l1.getDevice_id().equals(curDeviceID))
						licences.add(l1);
				}
			} while (c.moveToNext());
		}
		// Callers get null, not an empty list, when no row matches.
		if (licences.size() == 0) {
			licences = null;
		}
		return licences;
	}

	/**
	 * Checks that the registration time is not in the future.
	 * 
	 * @param registry
	 * @return 1 if valid, 0 otherwise
	 */
	public int getRegistrationValidity(String registry) {
		// Returns 1 when the registration time is at or before now; one hour ago gives 1, and one
		// hour ahead gives 0.
		int validity = 0;
		Date date_now = new Date();
		Date register_date = new Date(Long.parseLong(registry));
		if (register_date.before(date_now) || register_date.equals(date_now))
			validity = 1;
		return validity;
	}

	/**
	 * Check for expired
	 * 
	 * @param expiry
	 * @return 1 if expired, 0 otherwise
	 */
	public int isExpiredToday(String expiry) {
		// An expiry equal to now already counts as expired, because only a strictly later expiry
		// leaves this at 0.
		int expired = 0;
		Date date_now = new Date();
		Date expiry_date = new Date(Long.parseLong(expiry));
		if (expiry_date.after(date_now)) {

		} else {
			expired = 1;
		}
		return expired;
	}

	/**
	 * If date2 is after date1, return 1. Otherwise return -1.
	 * 
	 * 
	 * @param date1
	 * @param date2
	 * @return
	 */
	public int compareDate(String date1, String date2) {
		// Both strings are epoch milliseconds; equal values return -1, so callers treat a tie as
		// not later.
		Date date_now = new Date(Long.parseLong(date1));
		Date register_date = new Date(Long.parseLong(date2));
		if (register_date.equals(date_now)) {
		}
		if (register_date.after(date_now))
			return 1;
		else
			return -1;

	}

}
