package com.selmeria.registration;

/**
 * Callback of the database tasks: receives the result (Boolean, Cursor, String[]) or an
 * ElearningExceptions.
 */
public interface ServiceInterface {
	void onComplete(Object data);
}
