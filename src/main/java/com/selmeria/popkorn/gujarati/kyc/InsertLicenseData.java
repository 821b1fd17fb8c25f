/*
 * Activates a scratch card with the online service and then stores the resulting licence in local
 * storage. callNextScreen decodes the card's plain text and builds a JSON body from stored profile
 * values, device info and the licence number. It posts that body to the activation endpoint while
 * a progress dialog shows. On a positive reply, insertLicense fills a LicenceInformation record
 * from the decoder and the server's detail and hands it to InsertImpl, whose outcome the nested
 * listener reports through the ActivationService. mDecorder is set only in callNextScreen and read
 * by insertLicense, so callNextScreen must run first.
 */
package com.selmeria.popkorn.gujarati.kyc;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.google.common.reflect.TypeToken;
import com.selmeria.popkorn.gujarati.util.AppUrl;
import com.selmeria.popkorn.gujarati.util.PrefrenceHelper;
import com.selmeria.registration.ActivationService;
import com.selmeria.registration.CustomExceptions;
import com.selmeria.registration.DataInitialization;
import com.selmeria.registration.DialogUtils;
import com.selmeria.registration.ElearningExceptions;
import com.selmeria.registration.HardwareUtils;
import com.selmeria.registration.ISParseJsonResponse;
import com.selmeria.registration.IdealLicense;
import com.selmeria.registration.InsertImpl;
import com.selmeria.registration.LicenceInformation;
import com.selmeria.registration.ScretchCardDecorder;
import com.selmeria.registration.ServiceInterface;
import com.selmeria.registration.Util;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class InsertLicenseData{
	
	/**
	 * Relative path; AppUrl.getUrl combines it with the context to form the address the activation
	 * request is posted to.
	 */
	public static final String ACTIVATION_URL = "/idealmoneyservice/ScratchcardService.svc/ActivateScratchcardnewV3";
	private Context context;
	private ScretchCardDecorder mDecorder;
	private String mScratchCardPlainText,ScratchCardNumber,remainingDays;
	private ActivationService mActivationInsertOnLineImpl;
	private SharedPreferences preferences;
	
	
	/**
	 * Leaves every field null, so callNextScreen and insertLicense need an instance built with the
	 * five-argument constructor.
	 */
	public InsertLicenseData() {
		super();
	}
	public InsertLicenseData(Context context, String mScratchCardPlainText, String ScratchCardNumber, String remainingDays, ActivationService mActivationInsertOnLineImpl) {
		this.context = context;
		this.mScratchCardPlainText = mScratchCardPlainText;
		this.ScratchCardNumber = ScratchCardNumber;
		this.remainingDays = remainingDays;
		this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
		this.mActivationInsertOnLineImpl = mActivationInsertOnLineImpl;
	}

	
	private boolean validateInfo() {
			return true;
	}

	private void showAlertDialog(String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();

	}

	/**
	 * The request body has three keys: objProfile (licence_no, FirstName, ContactNo, Email, City),
	 * dinfo (the device object) and LicenceNo. A JSONException is only printed, so the request is
	 * still sent with whatever keys were put before the failure.
	 */
	public void callNextScreen() {
		mDecorder = new ScretchCardDecorder(mScratchCardPlainText);

			DialogUtils.showProgressDialog(context);
			// The anonymous TypeToken subclass keeps the generic type, so ISParseJsonResponse can
			// map the reply onto ActivationDetailW.
			Type typeOfReultClass = new TypeToken<ActivationDetailW>() {
			}.getType();

			JSONObject jsonObject = new JSONObject();
			JSONObject detailJsonObj =new JSONObject();
			try {
				jsonObject.put("licence_no", mDecorder.getLicenedNumber());
				jsonObject.put("FirstName", PrefrenceHelper.getUserName(context));
				jsonObject.put("ContactNo", PrefrenceHelper.getUserContactNo(context));
				jsonObject.put("Email", "abc@aa.aa");
				jsonObject.put("City", PrefrenceHelper.getUserCity(context));
				detailJsonObj.put("objProfile", jsonObject);
				detailJsonObj.put("dinfo",IdealLicense.getDeviceObject(context));
				detailJsonObj.put("LicenceNo", mDecorder.getLicenedNumber());
				Log.e("TAG",""+detailJsonObj.toString());
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			
			new ISParseJsonResponse<ActivationDetailW>(context,AppUrl.getUrl(context, ACTIVATION_URL),detailJsonObj,typeOfReultClass,
					new ISParseJsonResponse.AfterResultReceived<ActivationDetailW>() {
						@Override
						public void doSomethingWithResult(ActivationDetailW resultJavaClass,CustomExceptions e) {
							// The progress dialog opened before the request is dismissed first,
							// whatever the outcome.
							DialogUtils.dismissPd();
							if (resultJavaClass!=null) {
								ActivationDetail activationDetail = resultJavaClass.getActivateScratchcardnewResult(); 
								if (activationDetail == null) {
									activationDetail = resultJavaClass.getActivateScratchcardnewResult();
								}
								if (activationDetail != null) {
									// A true result goes on to local storage; a false result only
									// shows a toast, and nothing is stored.
									if (resultJavaClass.getActivateScratchcardnewResult().getResult()) {
										insertLicense(resultJavaClass.getActivateScratchcardnewResult());
									} else {
										showAlertDialog("Enter valid scratchcard");
									}
								} else {
									showAlertDialog(resultJavaClass.getActivateScratchcardnewResult().getMessage());
								}

							} else {
								// When no result arrives, the exception is only printed, so the
								// user sees the dialog close with no message.
								if (e != null) {
									e.printStackTrace();
								}
							}
						}

					});
	}

	/**
	 * Duration and product id come from the decoded card, while the expiry value is the server's
	 * remaining-days field. registered_datetime is the current epoch time in milliseconds as a
	 * string, and the device and SD-card ids tie the record to this hardware.
	 */
	private void insertLicense(ActivationDetail pagerFirstBean) {
		LicenceInformation licenceInfoOb = new LicenceInformation();
		licenceInfoOb.setDuration(mDecorder.getValidityInt());
		licenceInfoOb.setProduct_id(mDecorder.getProductIDInt());
		licenceInfoOb.setDevice_id(Util.getDeviceUniqueId(context));
		licenceInfoOb.setDuration(mDecorder.getValidityInt());
		licenceInfoOb.setExpiry_date(pagerFirstBean.getRemainingdays());
		licenceInfoOb.setStandard_id(0);
		licenceInfoOb.setMedium_id(1);
		licenceInfoOb.setRegistered_datetime(String.valueOf(Calendar
				.getInstance().getTimeInMillis()));
		licenceInfoOb.setRegistered_day(1);
		licenceInfoOb.setScratch_card_id(mDecorder.getLicenedNumber());
		licenceInfoOb.setSdcard_id(HardwareUtils.getSDCARDiD());
		licenceInfoOb.setStatus(1>0?1:0);
		licenceInfoOb.setSubject_id(pagerFirstBean.getSubjectstandard());
		try{
			// A null subject skips the local insert and reports "Subjects are not recognised"
			// straight to the activation service.
			if (pagerFirstBean.getSubjectstandard() != null) {
				InsertImpl licenceInfoInsertionOb = new InsertImpl(
						licenceInfoOb, context, "boolean",
						new LicenceInformationInsertionImplList(),new DataInitialization().getInternalData(context, ""));
				licenceInfoInsertionOb.execute();
			}else{
				mActivationInsertOnLineImpl.activationComplete("Subjects are not recognised");
			}
		}catch (IOException e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * Receives the InsertImpl outcome. A Boolean true reports "DontExist" to the activation
	 * service, a false is ignored, and an ElearningExceptions only has its description logged.
	 */
	public class LicenceInformationInsertionImplList implements ServiceInterface {

		LicenceInformationInsertionImplList() {
		}

		@Override
		public synchronized void onComplete(Object obj) {
			if (obj instanceof Boolean) {
				boolean res = (Boolean) obj;
				if (res == true) {
					mActivationInsertOnLineImpl.activationComplete("DontExist");
				} 
			} else if (obj instanceof ElearningExceptions) {
				Log.e("Error", ((ElearningExceptions) obj).description);
			}
	}

	}
	
}
