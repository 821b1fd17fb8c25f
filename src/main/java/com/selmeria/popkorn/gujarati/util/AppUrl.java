/*
 * Holds the web-service endpoint addresses. Two helpers read preferences through PrefrenceHelper,
 * one to choose a download base and one to build a full https address from a stored host.
 */
package com.selmeria.popkorn.gujarati.util;

import android.content.Context;

public class AppUrl {
	/**
	 * Both download bases are non-final statics, so any assignment to them changes what
	 * getDownLoadUrl returns afterwards.
	 */
	public static String IP_INTERNET = "https://storage.example/content/";
	public static String IP_INTRANET = "http://192.168.1.254/repository/";
	/**
	 * A relative path rather than a full address, and non-final, unlike the constants below.
	 */
	public static String GET_LATEST_APK="/idealwebservices/user.svc/GetLatestAPk";
	public static final String CHECK_ELARNING_UPDATE = "http://203.0.113.10/idealwebservices/user.svc/GeteLearningUpdateDetail";
	public static final String MOBILE_NUMBER_VERIFICATION = "https://203.0.113.10/idealmoneyservice/user.svc/VarifyMobileNumber";
	public static final String MOBILE_NUMBER_REGISTRATION = "https://203.0.113.10/idealmoneyservice/user.svc/MobileRegistration";
	public static final String OTP_RESEND = "https://203.0.113.10/idealmoneyservice/user.svc/ResendMobileVarificationCode";
	public static final String GETDETAIL_URL = "http://203.0.113.10/idealmoneyservice/scratchcardservice.svc/IsScratchcardValidV3";
	public static final String ACTIVE_PROMOCODE = "http://203.0.113.10/idealmoneyservice/scratchcardservice.svc/MakeScratchCardByPromoCode";
	public static final String GET_PRODUCT = "http://203.0.113.10/idealmoneyservice/user.svc/GetScratchCardDetailByMultipleProductNew";
	public static final String UPDATE_APK_VERSION = "http://203.0.113.10/idealmoneyservice/scratchcardservice.svc/updateappversion";
	public static final String URL_UPDATE_USER_INFO = "http://203.0.113.10/idealmoneyservice/scratchcardservice.svc/AddDeviceInfo";
	public static final String GET_BRANDING = "http://203.0.113.10/idealmoneyservice/scratchcardservice.svc/GetClientDetail";
	public static final String INSERT_PRODUCT_USAGE = "http://203.0.113.10/idealwebservices/Feedbackservice.svc/InsertProductUsageNew";
	
	/**
	 * Picks the intranet base when the intranet preference is set, otherwise the internet base.
	 */
	public static String getDownLoadUrl(Context context) {
		return PrefrenceHelper.isIntranet(context) ? IP_INTRANET : IP_INTERNET;
	}

	public static String getUrl(Context context, String mExtra) {
		return "https://" + PrefrenceHelper.getBaseUrl(context) + mExtra;
	}
}
