/*
 * Turns a device id into a parent PIN by swapping its characters through PinLookUpTable,
 * reordering them with PinJumbling and joining the characters into one string.
 */
package com.selmeria.registration;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class GenerateParentPin {

	/* Build parent pin */
	public static String buildPin(String deviceID) {
		String pin = "";
		PinLookUpTable clslookuptbl = new PinLookUpTable();
		PinJumbling clsjumbling = new PinJumbling();

		// A null id, or any failure in either step, leaves the empty string as the result.
		try {
			char[] chrArrPin = deviceID.toCharArray();
			chrArrPin = clslookuptbl.ReplacewithAlphaNumeric(chrArrPin);
			chrArrPin = clsjumbling.JumblingWithinArray(chrArrPin);
			List<Character> cList = new ArrayList<Character>();
			for (char i : chrArrPin) {
				cList.add(i);
			}
			pin = TextUtils.join("", cList.toArray());
		} catch (Exception ex) {

		}
		return pin;
	}
}
