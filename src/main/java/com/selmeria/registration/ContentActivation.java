/*
 * Turns a 20-character scratch-card cipher text into plain text and drives activation through
 * asynchronous database tasks whose callbacks report string outcomes to an ActivationService.
 * conversionToPlainText reorders characters with a Jumbling row chosen by a digit in the cipher
 * text. It then maps chosen characters back to digits with a LookUpTable row, builds a
 * ScretchCardDecorder and starts a licensed-number check. insertActivatedLicenceInfo runs the same
 * check with a callback that inserts a licence row on success. The inner callbacks share
 * mScratchCardPlainText, mDecorder and activationService with the outer object.
 */
package com.selmeria.registration;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.widget.Toast;

import java.math.BigInteger;
import java.util.Calendar;

import net.sqlcipher.database.SQLiteDatabase;

public class ContentActivation {
	private LookUpTable mLookUpTable;
	private Jumbling mJumbling;
	private ScretchCardDecorder mDecorder;
	private String mScratchCardPlainText;
	private Context mContext;
	private String cipherText;
	private char[] mCypherTextCharArray;
	private SQLiteDatabase mInternalDatabase;
	/**
	 * Index in the cipher text whose digit picks the Jumbling row.
	 */
	private static final int JUMMBLED_POSITION = 12;
	/**
	 * Index in the reordered text whose digit picks the LookUpTable row.
	 */
	private static final int LOOKUP_POSITION = 19;
	/**
	 * Indices of the reordered text whose characters are looked up and replaced by digits.
	 */
	private static int[] replacepositions = { 1, 3, 5, 7, 9, 11, 13, 16, 17 };
	private Cursor c1;
	/**
	 * When set from outside, it is stored as the expiry date in setLicenceInfo instead of the
	 * decoder's validity.
	 */
	public String rDays = null;
	private ActivationService activationService = null;

	public ContentActivation(Context ctx, String cipherTextVal,
			SQLiteDatabase internalDatabase, ActivationService activationService)
			throws CustomExceptions {

		// Construction is refused until IdealLicense.DATABASE_PATH is non-null.
		if (IdealLicense.DATABASE_PATH == null) {
			throw new CustomExceptions(
					"Ideal License Not Initialized Properlly");
		}
		this.mContext = ctx;
		this.cipherText = cipherTextVal;
		this.mInternalDatabase = internalDatabase;
		this.activationService = activationService;
	}

	public ScretchCardDecorder getDecorder() {
		return mDecorder;
	}

	/**
	 * Needs at least 20 characters, since index 12 and indices 0 to 19 are read. When a digit
	 * check fails, the returned field keeps its earlier value, which is null on a fresh object.
	 */
	public String conversionToPlainText() {
		// split the cypher text into characters
		mCypherTextCharArray = cipherText.toCharArray();

		// prepare Jumbling
		mJumbling = new Jumbling();

		if (Character.isDigit(mCypherTextCharArray[JUMMBLED_POSITION]) == true) // check
																				// numeric
		{
			int rowIdToFetchFormJumble = Integer
					.parseInt(((Character) mCypherTextCharArray[JUMMBLED_POSITION])
							.toString());

			// Construct a Jumbled Array from the input cypher text

			char[] jumbledTextCharArray = new char[20];
			// Each cipher character i moves to the slot named by entry i of the row. For example,
			// if entry 0 were 7, character 0 would land at index 7.
			for (int i = 0; i < 20; i++) {
				jumbledTextCharArray[mJumbling.getJumbalingArray(rowIdToFetchFormJumble)[i]] = mCypherTextCharArray[i];
			}

			// prepare Lookup Table

			mLookUpTable = new LookUpTable();

			// The lookup digit is read from the reordered text, not from the cipher text.
			if (Character.isDigit(jumbledTextCharArray[LOOKUP_POSITION]) == true) {
				int rowIdToFetchFromLookUp = Integer
						.parseInt(((Character) jumbledTextCharArray[LOOKUP_POSITION])
								.toString());

				// Replace the jumbledTextCharArray at position to original
				// characters

				char[] fetchedLookUpSequence = mLookUpTable
						.getLookup(rowIdToFetchFromLookUp);

				// replace each looked-up character with the digit of its index
				for (int j = 0; j < replacepositions.length; j++) {

					char charToReplace = jumbledTextCharArray[replacepositions[j]];

					// Only the first match counts, and its index k becomes the character '0'+k; a
					// match at index 3 gives '3', and an index of 10 or more gives a character
					// past '9'. A character absent from the row stays unchanged, which later makes
					// isNumeric fail.
					for (int k = 0; k < fetchedLookUpSequence.length; k++) {
						if (fetchedLookUpSequence[k] == charToReplace) {
							jumbledTextCharArray[replacepositions[j]] = (char) (k + 48);
							break;
						}
					}

				}

				mScratchCardPlainText = new String(jumbledTextCharArray);
				mDecorder = new ScretchCardDecorder(mScratchCardPlainText);

				// Without a service no validation is started; only the plain text is produced.
				if (activationService != null) {

					ScratchCardIDValidation scratchCardIDAsyncTaskOb = new ScratchCardIDValidation(
							mContext, "boolean",
							new ScratchCardIDValidationServiceImpl(),
							mInternalDatabase, mDecorder.getLicenedNumber());
					// The task runs asynchronously, so this method returns before
					// ScratchCardIDValidationServiceImpl learns whether the card number is taken.
					scratchCardIDAsyncTaskOb.execute();
				}
			} else if (activationService != null) {
				activationService.activationComplete("NotValid");
			}
		} else {

			// A non-digit at index 12 of the cipher text is reported as "NotValid".
			if (activationService != null) {
				activationService.activationComplete("NotValid");
			}
		}

		return mScratchCardPlainText;
	}

	public String getPlaintext() {
		return mScratchCardPlainText;
	}

	/**
	 * Uses mDecorder, so it needs a decoder already built by conversionToPlainText or
	 * insertActivatedLicenceInfo.
	 */
	public String getHashSeparatedCode() {
		return textSubstitution(mScratchCardPlainText);
	}

	private String textSubstitution(String lisenceID) {
		String IMEINo = Util.getDeviceUniqueId(mContext);
		BigInteger memoryCardNo = Util.fetchSDCardID(mContext);
		// Joins the licensed number, device id and SD card id with '#'; number N, device D and
		// card C give "N#D#C".
		String str = (new StringBuilder(String.valueOf(mDecorder
				.getLicenedNumber()))).append("#").append(IMEINo).append("#")
				.append(memoryCardNo).toString();
		return str;
	}

	/**
	 * Callback for the check started in conversionToPlainText. True leads to "Valid" or "NotValid"
	 * depending on isNumeric of the plain text. False reports "Exists" and shows a toast. Data
	 * that is not Boolean is ignored.
	 */
	class ScratchCardIDValidationServiceImpl implements ServiceInterface {
		@Override
		public void onComplete(Object data) {
			if (data instanceof Boolean) {
				if ((Boolean) data) {

					// isNumeric parses as a double, so digit strings pass and text with leftover
					// non-digit characters fails.
					if (ContentActivation.isNumeric(mScratchCardPlainText)) {
						activationService.activationComplete("Valid");
					} else {
						activationService.activationComplete("NotValid");
					}
				} else if (data instanceof ElearningExceptions) {
					Log.e("Exception", "" + ((ElearningExceptions) data).description);
				} else if (!(Boolean) data) {
					activationService.activationComplete("Exists");
					Log.e("Exception", "scratch card id exists" );
					Toast.makeText(mContext, "ScratchCard Already Activated",
							Toast.LENGTH_LONG).show();
				}

			}

		}
	}

	/**
	 * Callback for insertActivatedLicenceInfo. On true it rebuilds the decoder, reports
	 * "DontExist", starts the licence insert, then reports "Valid" or "NotValid". The service
	 * therefore gets two calls here, and a later "ALL" when the insert completes.
	 */
	class ScratchCardIDValidationForInsertServiceImpl implements
			ServiceInterface {
		@Override
		public void onComplete(Object data) {
			if (data instanceof Boolean) {
				if ((Boolean) data) {
					mDecorder = new ScretchCardDecorder(mScratchCardPlainText);

					activationService.activationComplete("DontExist");

					setLicenceInfo();

					if (ContentActivation.isNumeric(mScratchCardPlainText)) {
						activationService.activationComplete("Valid");
					} else {
						activationService.activationComplete("NotValid");
					}

				} else if (data instanceof ElearningExceptions) {
					Log.e("Exception", "" + ((ElearningExceptions) data).description);
				} else if (!(Boolean) data) {
					activationService.activationComplete("Exists");

				}

			}
		}

	}

	/**
	 * On a String array it replaces element 6 with "10" before passing the array on, so the array
	 * needs at least seven elements. On an ElearningExceptions it shows a toast and logs.
	 */
	class ValidationResultService implements ServiceInterface {
		@Override
		public void onComplete(Object data) {

			if (data instanceof String[]) {
				String[] activatedData = ((String[]) data);

				mDecorder.getValidity();
				activatedData[6] = "10";

				activationService.activationComplete(activatedData);

			} else if (data instanceof ElearningExceptions) {
				Toast.makeText(mContext, "Enter valid scratchcard",
						Toast.LENGTH_LONG).show();

				Log.e("", "" + ((ElearningExceptions) data).description);
			}
		}
	}

	/**
	 * Reports "ALL" on true only while c1 is on its last row; other true results are dropped. The
	 * method is synchronized on the callback instance.
	 */
	class LicenceInformationUpdateImpl implements ServiceInterface {

		@Override
		public synchronized void onComplete(Object data) {
			if (data instanceof Boolean) {
				if ((Boolean) data) {
					if (c1.isLast() == true) {

						activationService.activationComplete("ALL");
					}

				} else if (data instanceof ElearningExceptions) {
					Log.e("Error", "" + ((ElearningExceptions) data).description);
				}
			}

		}
	}

	/**
	 * Reports "ALL" on every true result, with no cursor check.
	 */
	class LicenceInformationUpdateImplList implements ServiceInterface {
		@Override
		public synchronized void onComplete(Object data) {
			if (data instanceof Boolean) {
				if ((Boolean) data) {
					activationService.activationComplete("ALL");

				} else if (data instanceof ElearningExceptions) {
					Log.e("Error", "" + ((ElearningExceptions) data).description);
				}
			}

		}
	}

	/**
	 * Same rule as LicenceInformationUpdateImpl: "ALL" only when c1 is on its last row.
	 */
	class LicenceInformationInsertionImpl implements ServiceInterface {

		@Override
		public synchronized void onComplete(Object data) {

			if (data instanceof Boolean) {
				if ((Boolean) data) {
					if (c1.isLast() == true) {
						activationService.activationComplete("ALL");
					}
				} else if (data instanceof ElearningExceptions) {
					Log.e("Error", "" + ((ElearningExceptions) data).description);

				}
			}

		}
	}

	/**
	 * Completion target of setLicenceInfo's insert; reports "ALL" on each true result.
	 */
	class LicenceInformationInsertionImplList implements ServiceInterface {

		@Override
		public synchronized void onComplete(Object data) {

			if (data instanceof Boolean) {
				if ((Boolean) data) {
					activationService.activationComplete("ALL");

				} else if (data instanceof ElearningExceptions) {
					Log.e("Error", "" + ((ElearningExceptions) data).description);
				}
			}

		}
	}

	/**
	 * Double.valueOf also accepts forms such as "1e5", " 12 " or "NaN", and a null string throws a
	 * NullPointerException that is not caught here.
	 */
	public static boolean isNumeric(String str) {
		boolean status;
		try {
			double d = Double.valueOf(str).doubleValue();
			status = true;
		} catch (NumberFormatException nfe) {
			status = false;
		}
		return status;
	}

	/**
	 * Takes already decoded plain text. Its callback calls activationService without a null check,
	 * so this path needs a service passed to the constructor.
	 */
	public void insertActivatedLicenceInfo(String scratchCardPlainText) {
		this.mScratchCardPlainText = scratchCardPlainText;
		mDecorder = new ScretchCardDecorder(scratchCardPlainText);
		ScratchCardIDValidation scratchCardIDAsyncTaskOb = new ScratchCardIDValidation(
				mContext, "boolean",
				new ScratchCardIDValidationForInsertServiceImpl(),
				mInternalDatabase, mDecorder.getLicenedNumber());
		scratchCardIDAsyncTaskOb.execute();
	}

	/**
	 * Builds a LicenceInformation from the first row matching subject_id, or returns null when the
	 * cursor has no first row.
	 */
	private LicenceInformation getActivatedRecords(int subject_id) {
		QueryCreator queryCreator;
		LicenceInformation licenceInfoOb = null;
		queryCreator = new QueryCreator(mContext, mInternalDatabase);

		LicenceInformation licenceInformation = new LicenceInformation();

		DBResponse dbResponse = queryCreator.getRecords(licenceInformation,
				null, "subject_id=" + subject_id, null);

		Cursor c = dbResponse.cursor;
		if (c == null) {
			dbResponse.ElearningException = new ElearningExceptions(mContext,
					3);
		}

		if (c.getCount() <= 0) {

			dbResponse.ElearningException = new ElearningExceptions(mContext,
					2);

		}
		if (c.moveToFirst()) {
			licenceInfoOb = new LicenceInformation();
			licenceInfoOb.setDuration(c.getInt(c.getColumnIndex("duration")));
			licenceInfoOb.setMedium_id(c.getInt(c.getColumnIndex("medium_id")));
			licenceInfoOb.setStandard_id(c.getInt(c
					.getColumnIndex("standard_id")));
			licenceInfoOb.setRegistered_day(c.getInt(c
					.getColumnIndex("registered_day")));
			licenceInfoOb.setProduct_id(c.getInt(c
					.getColumnIndex("product_id")));
			licenceInfoOb.setStatus(c.getInt(c.getColumnIndex("status")));

			licenceInfoOb.setSubject_id(c.getString(c
					.getColumnIndex("subject_id")));
			licenceInfoOb.setScratch_card_id(c.getString(c
					.getColumnIndex("scratch_card_id")));
			licenceInfoOb
					.setSdcard_id(c.getString(c.getColumnIndex("sdcard_id")));
			licenceInfoOb.setRegistered_datetime(c.getString(c
					.getColumnIndex("registered_datetime")));
			licenceInfoOb.setExpiry_date(c.getString(c
					.getColumnIndex("expiry_date")));
			licenceInfoOb
					.setDevice_id(c.getString(c.getColumnIndex("device_id")));

			int standard_id = c.getInt(c.getColumnIndex("standard_id"));
			int status = c.getInt(c.getColumnIndex("duration"));

			c.close();
			dbResponse.cursor.close();
		} else {

			int standard_id = c.getInt(c.getColumnIndex("standard_id"));
			int status = c.getInt(c.getColumnIndex("duration"));

			c.close();
			dbResponse.cursor.close();
		}
		return licenceInfoOb;

	}

	/**
	 * Fills a licence row from the decoder. Medium, registered_day and status are fixed to 1, and
	 * expiry comes from rDays when set. The row is inserted asynchronously, and
	 * LicenceInformationInsertionImplList reports the outcome.
	 */
	private void setLicenceInfo() {

		LicenceInformation licenceInfoOb = new LicenceInformation();

		licenceInfoOb.setDuration(mDecorder.getValidityInt());
		licenceInfoOb.setProduct_id(mDecorder.getProductIDInt());
		licenceInfoOb.setDevice_id(Util.getDeviceUniqueId(mContext));
		licenceInfoOb.setDuration(mDecorder.getValidityInt());

		licenceInfoOb
				.setExpiry_date(rDays == null ? mDecorder.getValidity() : rDays);
		licenceInfoOb.setMedium_id(1);

		licenceInfoOb.setStandard_id(mDecorder.getSTStandardId());

		// Registration time is stored as epoch milliseconds written as a decimal string.
		licenceInfoOb
				.setRegistered_datetime((new StringBuilder(String
						.valueOf(Calendar.getInstance().getTimeInMillis())))
						.toString());
		licenceInfoOb.setRegistered_day(1);
		licenceInfoOb.setScratch_card_id(mDecorder.getLicenedNumber());
		licenceInfoOb.setSdcard_id(HardwareUtils.getSDCARDiD());
		licenceInfoOb.setStatus(1);
		licenceInfoOb.setSubject_id(mDecorder.getSubjectStandardID());

		InsertImpl licenceInfoInsertionOb = new InsertImpl(licenceInfoOb,
				mContext, "boolean", new LicenceInformationInsertionImplList(),
				mInternalDatabase);
		licenceInfoInsertionOb.execute();

	}

	/**
	 * Base-62 conversion by repeated division: 125 gives remainder 1 and quotient 2, then
	 * remainder 2, producing "21". Zero gives "0". A negative input gives a negative remainder,
	 * and substring throws.
	 */
	private String fromDecimalToOtherBase(long decimalNumber) {

		String Base62Alphabet = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";

		String tempVal = "";
		int mod;

		if (decimalNumber == 0) {
			tempVal = "0";
		}

		while (decimalNumber != 0) {
			mod = (int) (decimalNumber % 62);
			tempVal = Base62Alphabet.substring(mod, mod + 1) + tempVal;
			decimalNumber = decimalNumber / 62;
		}
		return tempVal;
	}
}
