package com.selmeria.popkorn.gujarati.kyc;

/**
 * It contain details of activation received from web service
 * 
 */
public class ActivationDetail {
	private String ActivationCode;
	private int Code;
	private String Medium;
	private String SubjectName;
	private String StandardName;
	private String Remainingdays;
	private boolean Result;
	private String Subjectstandard;
	private String SyncDBBMSIDs;
	private String Message;
	/*
	 * Subjectstandard is only used to hold the SSMId.
	 */

	public String getSSMId() {
		return Subjectstandard;
	}

	public void setSSMId(String sSMId) {
		Subjectstandard = sSMId;
	}

	public String getActivationCode() {
		return ActivationCode;
	}

	public void setActivationCode(String activationCode) {
		ActivationCode = activationCode;
	}

	public int getCode() {
		return Code;
	}

	public void setCode(int code) {
		Code = code;
	}

	public String getMedium() {
		return Medium;
	}

	public void setMedium(String medium) {
		Medium = medium;
	}

	public String getStandardName() {
		return StandardName;
	}

	public void setStandardName(String standardName) {
		StandardName = standardName;
	}

	public String getSubjectName() {
		return SubjectName;
	}

	public void setSubjectName(String subjectName) {
		SubjectName = subjectName;
	}

	public String getRemainingdays() {
		return Remainingdays;
	}

	public void setRemainingdays(String remainingdays) {
		Remainingdays = remainingdays;
	}

	public boolean getResult() {
		return Result;
	}

	public void setResult(boolean result) {
		Result = result;
	}

	/**
	 * Get Subject standard map list
	 * 
	 * @return SyncDBBMSIDs
	 */
	public String getSubjectstandard() {
		return SyncDBBMSIDs;
	}

	/**
	 * Set the value for Subject standard map list
	 * 
	 * @param subjectstandard
	 */
	public void setSubjectstandard(String subjectstandard) {
		SyncDBBMSIDs = subjectstandard;
	}

	/**
	 * Get the activataion code
	 * 
	 * @return ActivationCode
	 */
	public String getActivationcode() {
		return ActivationCode;
	}

	/**
	 * Set the value for activation code
	 * 
	 * @param activationcode
	 */
	public void setActivationcode(String activationcode) {
		ActivationCode = activationcode;
	}

	/**
	 * Get the error msg
	 * 
	 * @return Message
	 */
	public String getMessage() {
		return Message;
	}

	/**
	 * Set the error message for--Message
	 * 
	 * @param message
	 */
	public void setMessage(String message) {
		Message = message;
	}
	

}
