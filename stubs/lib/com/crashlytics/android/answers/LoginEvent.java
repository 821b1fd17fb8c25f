/* Stand-in for Answers (a closed analytics service that cannot be had here):
 * the predefined login event. */
package com.crashlytics.android.answers;

public class LoginEvent extends AnswersEvent<LoginEvent> {
    private String method;
    private boolean success;

    public LoginEvent putMethod(String method) {
        this.method = method;
        return this;
    }

    public LoginEvent putSuccess(boolean success) {
        this.success = success;
        return this;
    }

    @Override
    public String toString() {
        return "login method=" + method + " success=" + success + " " + customAttributes;
    }
}
