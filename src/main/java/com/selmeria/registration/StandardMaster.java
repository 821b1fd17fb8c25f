/*
 * Holds one standard record as private fields with matching getters and setters; nothing is
 * validated. If a table were built from it by QueryCreator's reflection, it would be named
 * StandardMaster. RecNo, STStandardID and STMediumID would be Integer columns, the String fields
 * TEXT, StSTFontsize REAL and the boolean STIsActive Integer. With no field named id, it would
 * have no autoincrement key.
 */
package com.selmeria.registration;

public class StandardMaster {
	private int RecNo;
	private int STStandardID;

	private String STStandardName;

	private int STMediumID;
	private String STAbbreveation;
	private String STFontFace;

	private float StSTFontsize;
	private String STFontColor;
	private boolean STIsActive;

	public int getRecNo() {
		return RecNo;
	}

	public void setRecNo(int recNo) {
		RecNo = recNo;
	}

	public int getSTStandardID() {
		return STStandardID;
	}

	public void setSTStandardID(int sTStandardID) {
		STStandardID = sTStandardID;
	}

	public String getSTStandardName() {
		return STStandardName;
	}

	public void setSTStandardName(String sTStandardName) {
		STStandardName = sTStandardName;
	}

	public int getSTMediumID() {
		return STMediumID;
	}

	public void setSTMediumID(int sTMediumID) {
		STMediumID = sTMediumID;
	}

	public String getSTAbbreveation() {
		return STAbbreveation;
	}

	public void setSTAbbreveation(String sTAbbreveation) {
		STAbbreveation = sTAbbreveation;
	}

	public String getSTFontFace() {
		return STFontFace;
	}

	public void setSTFontFace(String sTFontFace) {
		STFontFace = sTFontFace;
	}

	public float getStSTFontsize() {
		return StSTFontsize;
	}

	public void setStSTFontsize(float StSTFontsize) {
		this.StSTFontsize = StSTFontsize;
	}

	public String getSTFontColor() {
		return STFontColor;
	}

	public void setSTFontColor(String sTFontColor) {
		STFontColor = sTFontColor;
	}

	public boolean isSTIsActive() {
		return STIsActive;
	}

	public void setSTIsActive(boolean sTIsActive) {
		STIsActive = sTIsActive;
	}

}
