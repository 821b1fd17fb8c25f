/*
 * Builds a fixed ten-by-ten table of letters for each instance and hands out its rows by index.
 */
package com.selmeria.registration;

public class LookUpTable {

	/**
	 * Package-private, so classes in this package can read or replace rows directly, without going
	 * through getLookup.
	 */
	char[][] lookupArray;

	public LookUpTable() {

		// each row holds 10 distinct letters; the index of a letter is the
		// digit it stands for
		char[] lookup0 = { 'T', 'Y', 'K', 'I', 'E', 'L', 'U', 'X', 'A', 'H' };
		char[] lookup1 = { 'W', 'V', 'J', 'T', 'D', 'B', 'N', 'L', 'X', 'C' };
		char[] lookup2 = { 'F', 'D', 'A', 'G', 'K', 'X', 'H', 'J', 'S', 'N' };
		char[] lookup3 = { 'M', 'G', 'O', 'T', 'V', 'L', 'N', 'H', 'B', 'I' };
		char[] lookup4 = { 'L', 'I', 'M', 'H', 'G', 'R', 'E', 'N', 'B', 'X' };
		char[] lookup5 = { 'A', 'K', 'W', 'Q', 'M', 'L', 'D', 'N', 'O', 'Y' };
		char[] lookup6 = { 'Z', 'B', 'D', 'S', 'T', 'F', 'Y', 'J', 'K', 'G' };
		char[] lookup7 = { 'Q', 'A', 'K', 'R', 'Y', 'H', 'U', 'L', 'S', 'Z' };
		char[] lookup8 = { 'X', 'N', 'W', 'B', 'R', 'E', 'C', 'I', 'S', 'A' };
		char[] lookup9 = { 'T', 'X', 'O', 'I', 'Z', 'V', 'E', 'C', 'H', 'K' };

		this.lookupArray = new char[][] { lookup0, lookup1, lookup2, lookup3,
				lookup4, lookup5, lookup6, lookup7, lookup8, lookup9 };

	}

	/**
	 * Accepts 0 to 9; any other position throws ArrayIndexOutOfBoundsException. The stored row
	 * itself is returned, so a caller writing into it changes the table for later calls on this
	 * instance.
	 */
	public char[] getLookup(int position) {

		return this.lookupArray[position];
	}

}
