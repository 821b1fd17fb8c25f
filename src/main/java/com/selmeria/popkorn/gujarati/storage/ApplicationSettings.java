/*
 * Abstract hook whose subclasses launch the application from a given Activity.
 */
package com.selmeria.popkorn.gujarati.storage;

import android.app.Activity;

public abstract class ApplicationSettings {

	public abstract void startApplication(Activity activity);
}
