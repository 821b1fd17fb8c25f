package com.selmeria.registration;

public class PinJumbling {

	int[] jumblingOrder;

	public PinJumbling() {

		this.jumblingOrder = new int[] { 6, 5, 2, 15, 11, 9, 1, 14, 8, 3, 13, 0,
				4, 10, 7, 12 };

	}

	/*
	 * Reorders each block of 16 characters by jumblingOrder; in a shorter
	 * last block the positions past its end are skipped.
	 */
	public char[] JumblingWithinArray(char[] pin) {

		char[] jumbled = new char[pin.length];
		int next = 0;
		for (int start = 0; start < pin.length; start += this.jumblingOrder.length) {
			for (int i = 0; i < this.jumblingOrder.length; i++) {
				int from = start + this.jumblingOrder[i];
				if (from < pin.length) {
					jumbled[next++] = pin[from];
				}
			}
		}
		return jumbled;
	}

}
