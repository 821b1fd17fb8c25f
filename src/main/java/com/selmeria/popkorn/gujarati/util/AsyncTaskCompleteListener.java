/*
 * Callback receiving a response string, the caller's request code and an error code.
 */
package com.selmeria.popkorn.gujarati.util;

public interface AsyncTaskCompleteListener {
	public void onTaskCompleted(String response, int requestCode,int errorCode);
}
