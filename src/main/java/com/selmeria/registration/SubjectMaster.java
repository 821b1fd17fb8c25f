package com.selmeria.registration;

/**
 * Model for Subject_Master from Local Database.
 */
public class SubjectMaster {
	/**
	 * Plain data holder. Fields mirror Subject_Master columns, and the setters store values
	 * without any check.
	 */
	private int SMSubjectID;
	private String SMSubjectName;
	private int SMStandardID;
	private String SMAbbreveation;
	private String SMFontFace;
	/**
	 * Font size is kept as a float, so fractional sizes from the table are preserved.
	 */
	private float SMFontsize;
	private String SMFontColor;
	/**
	 * An active flag defaults to false until set.
	 */
	private boolean SMIsActive;

	/**
	 * @return the sMSubjectID
	 */
	public int getSMSubjectID() {
		return this.SMSubjectID;
	}

	/**
	 * @param sMSubjectID
	 *            the sMSubjectID to set
	 */
	public void setSMSubjectID(int sMSubjectID) {
		this.SMSubjectID = sMSubjectID;
	}

	/**
	 * @return the sMSubjectName
	 */
	public String getSMSubjectName() {
		return this.SMSubjectName;
	}

	/**
	 * @param sMSubjectName
	 *            the sMSubjectName to set
	 */
	public void setSMSubjectName(String sMSubjectName) {
		this.SMSubjectName = sMSubjectName;
	}

	/**
	 * @return the sMStandardID
	 */
	public int getSMStandardID() {
		return this.SMStandardID;
	}

	/**
	 * @param sMStandardID
	 *            the sMStandardID to set
	 */
	public void setSMStandardID(int sMStandardID) {
		this.SMStandardID = sMStandardID;
	}

	/**
	 * @return the sMAbbreveation
	 */
	public String getSMAbbreveation() {
		return this.SMAbbreveation;
	}

	/**
	 * @param sMAbbreveation
	 *            the sMAbbreveation to set
	 */
	public void setSMAbbreveation(String sMAbbreveation) {
		this.SMAbbreveation = sMAbbreveation;
	}

	/**
	 * @return the sMFontFace
	 */
	public String getSMFontFace() {
		return this.SMFontFace;
	}

	/**
	 * @param sMFontFace
	 *            the sMFontFace to set
	 */
	public void setSMFontFace(String sMFontFace) {
		this.SMFontFace = sMFontFace;
	}

	/**
	 * @return the sMFontsize
	 */
	public float getSMFontsize() {
		return this.SMFontsize;
	}

	/**
	 * @param sMFontsize
	 *            the sMFontsize to set
	 */
	public void setSMFontsize(float sMFontsize) {
		this.SMFontsize = sMFontsize;
	}

	/**
	 * @return the sMFontColor
	 */
	public String getSMFontColor() {
		return this.SMFontColor;
	}

	/**
	 * @param sMFontColor
	 *            the sMFontColor to set
	 */
	public void setSMFontColor(String sMFontColor) {
		this.SMFontColor = sMFontColor;
	}

	/**
	 * @return the sMIsActive
	 */
	public boolean isSMIsActive() {
		return this.SMIsActive;
	}

	/**
	 * @param sMIsActive
	 *            the sMIsActive to set
	 */
	public void setSMIsActive(boolean sMIsActive) {
		this.SMIsActive = sMIsActive;
	}

}
