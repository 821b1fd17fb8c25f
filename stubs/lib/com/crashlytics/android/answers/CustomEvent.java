/* Stand-in for Answers (a closed analytics service that cannot be had here):
 * an event with a name given by the app. */
package com.crashlytics.android.answers;

public class CustomEvent extends AnswersEvent<CustomEvent> {
    final String eventName;

    public CustomEvent(String eventName) {
        this.eventName = eventName;
    }

    @Override
    public String toString() {
        return eventName + " " + customAttributes;
    }
}
