/*
 * Carries a readable description alongside the Context it was raised in; the second constructor
 * picks the text from one of the code constants, and the superclass is built without a message, so
 * the text lives only in description.
 */
package com.selmeria.registration;

import android.content.Context;

public class ElearningExceptions extends Exception {

	public static final int CONNECTION_NOT_AVAILABLE = 1;
	public static final int DATA_NOT_FOUND = 2;
	public static final int UNKNOWN_EXCEPTION = 3;
	public static final int DATABASE_NOT_AVAILABLE = 4;
	public static final int NO_EXAM_FOUND = 5;
	public static final int TIME_NOT_PROPER = 6;
	public static final int ILLIGLE_EXCEPTION = 7;

	public Context context;
	public String description;

	/**
	 * Uses the caller's text as given; neither constructor stores the code argument.
	 */
	public ElearningExceptions(Context context, int code, String discription) {
		this.context = context;
		this.description = discription;
	}

	public ElearningExceptions(Context context, int code) {
		this.context = context;
		switch (code) {
		case CONNECTION_NOT_AVAILABLE:
			this.description = "Database connection is not available";
			break;
		case DATA_NOT_FOUND:
			this.description = "No Data Found.";
			break;
		case DATABASE_NOT_AVAILABLE:
			this.description = "Database not available.";
			break;
		case NO_EXAM_FOUND:
			this.description = "There is no exam conducted yet.";
			break;
		case TIME_NOT_PROPER:
			this.description = "Problem with device time.";
			break;
		case ILLIGLE_EXCEPTION:
			this.description = "Must call initLicences before using refresh licence or must Extends BaseAppLicensing to you application class";
			break;
		// UNKNOWN_EXCEPTION and any unlisted value, such as 0 or 9, land here.
		default:
			this.description = "Unknown Exception";
			break;
		}
	}

}
