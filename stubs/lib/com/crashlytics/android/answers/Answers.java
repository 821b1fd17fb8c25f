/* Stand-in for Answers (a closed analytics service that cannot be had here):
 * logged events are written to the log instead of being sent. */
package com.crashlytics.android.answers;

import android.util.Log;

public class Answers {
    private static final String TAG = "Answers";

    private static final Answers instance = new Answers();

    public static Answers getInstance() {
        return instance;
    }

    public void logLogin(LoginEvent event) {
        Log.i(TAG, event.toString());
    }

    public void logCustom(CustomEvent event) {
        Log.i(TAG, event.toString());
    }
}
