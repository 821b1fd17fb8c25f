package com.selmeria.registration;

public class PinLookUpTable {

	char[] plainCharacters;
	char[] replaceCharacters;

	public PinLookUpTable() {

		this.plainCharacters = "0123456789abcdefghijklmnopqrstuvwxyz"
				.toCharArray();
		this.replaceCharacters = "MSTO32975FJZDRWXP1HIECQNLAG6BV0UYK84"
				.toCharArray();

	}

	/*
	 * Replaces every digit or letter (either case) by the character at the
	 * same index in replaceCharacters; any other character is kept.
	 */
	public char[] ReplacewithAlphaNumeric(char[] pin) {

		char[] replaced = new char[pin.length];
		for (int i = 0; i < pin.length; i++) {
			replaced[i] = pin[i];
			char plain = Character.toLowerCase(pin[i]);
			for (int k = 0; k < this.plainCharacters.length; k++) {
				if (this.plainCharacters[k] == plain) {
					replaced[i] = this.replaceCharacters[k];
					break;
				}
			}
		}
		return replaced;
	}

}
