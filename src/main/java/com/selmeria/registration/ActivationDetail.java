/*
 * Plain data holder for one activation reply: an activation code, a numeric code, medium, standard
 * and subject names, remaining days kept as text, a boolean result, a subject-standard string and
 * a message, each read and written through a getter and setter.
 */
package com.selmeria.registration;

public class ActivationDetail {
	private String ActivationCode;
	private int Code;
	private String Medium;
	private String StandardName;
	private String SubjectName;
	private String Remainingdays;
	private boolean Result;
	private String Subjectstandard;
	private String Message;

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

	/**
	 * Result is false until setResult is called, since boolean fields start false.
	 */
	public boolean getResult() {
		return Result;
	}

	public void setResult(boolean result) {
		Result = result;
	}

	public String getSubjectstandard() {
		return Subjectstandard;
	}

	public void setSubjectstandard(String subjectstandard) {
		Subjectstandard = subjectstandard;
	}

	/**
	 * A second accessor pair over the same ActivationCode field as getActivationCode and
	 * setActivationCode, so a value set through either spelling is read back through both.
	 */
	public String getActivationcode() {
		return ActivationCode;
	}

	public void setActivationcode(String activationcode) {
		this.ActivationCode = activationcode;
	}

	public String getMessage() {
		return Message;
	}

	public void setMessage(String message) {
		Message = message;
	}

}
