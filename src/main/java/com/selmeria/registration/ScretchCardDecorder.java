/*
 * Splits a plain-text card string into fixed-position fields and exposes each one as a string. The
 * Int getters parse a field and return the sentinel -111 when it is not a number. The layout is a
 * three-character product id at 0–3, then validity type at 3, subject id at 4–10, validity at
 * 10–13, jumbled at 13, junk at 14–19 and lookup key at 19. licencedNo spans 10–20 and so overlaps
 * validity through lookup key.
 */
package com.selmeria.registration;

public class ScretchCardDecorder {
	private String productId;
	private String typeOfValidity;
	private String sTSubjectId;
	private String validity;
	private String junk;
	private String jumbled;
	private String lookupKey;
	private String plainText;
	private String licencedNo;
	private static final int INVALID_VALUE = -111;

	/**
	 * The input must have at least 20 characters, or substring throws. For "12345678901234567890"
	 * this gives product "123", type "4", subject "567890", validity "123", jumbled "4", junk
	 * "56789", lookup key "0" and licenced number "1234567890".
	 */
	public ScretchCardDecorder(String plainText) {
		this.plainText = plainText;
		this.productId = plainText.substring(0, 3);
		System.out.println("productId :: " + productId);
		this.typeOfValidity = plainText.substring(3, 4);
		System.out.println("subjectId :: " + typeOfValidity);
		this.sTSubjectId = plainText.substring(4, 10);
		System.out.println("STSubjectId :: " + sTSubjectId);
		this.validity = plainText.substring(10, 13);
		System.out.println("Validity :: " + validity);
		this.jumbled = plainText.substring(13, 14);
		System.out.println("jumbled :: " + jumbled);
		this.junk = plainText.substring(14, 19);
		System.out.println("junk :: " + junk);
		this.lookupKey = plainText.substring(19, 20);
		System.out.println("lookupKey :: " + lookupKey);
		this.licencedNo = plainText.substring(10, 20);
	}

	public String getProductID() {
		return productId;
	}

	public int getProductIDInt() {
		int productID = INVALID_VALUE;
		try {
			// parseInt accepts a leading + or -, so a field such as "-12" parses to -12 rather
			// than falling back to -111.
			productID = Integer.parseInt(productId);
		} catch (NumberFormatException e) {

			e.printStackTrace();
		}
		return productID;
	}

	public String getValidityType() {

		return typeOfValidity;
	}

	public int getValidityTypeInt() {
		int validity = -111;
		try {
			validity = Integer.parseInt(typeOfValidity);
		} catch (NumberFormatException e) {

			e.printStackTrace();
		}
		return validity;
	}

	public String getSubjectStandardID() {

		return sTSubjectId;
	}

	public int getSTStandardId() {
		int std = -111;
		try {
			std = Integer.parseInt(sTSubjectId);
		} catch (NumberFormatException e) {

			e.printStackTrace();
		}
		return std;
	}

	public String getValidity() {

		return validity;
	}

	public int getValidityInt() {
		int validity = -111;
		try {
			validity = Integer.parseInt(this.validity);
		} catch (NumberFormatException e) {

			e.printStackTrace();
		}
		return validity;
	}

	public String getJumbledString() {

		return jumbled;
	}

	public int getJumbledPosition() {
		int jumposi = -111;
		try {
			jumposi = Integer.parseInt(jumbled);
		} catch (NumberFormatException e) {

			e.printStackTrace();
		}
		return jumposi;
	}

	public String junkString() {

		return junk;
	}

	public String getLicenedNumber() {

		return licencedNo;
	}

	public String jumbellingString() {
		return jumbled;
	}

	public int getLookupPosition() {
		int lookupPositon = -111;
		try {
			lookupPositon = Integer.parseInt(jumbled);
		} catch (NumberFormatException e) {

			e.printStackTrace();
		}
		return lookupPositon;
	}
}
