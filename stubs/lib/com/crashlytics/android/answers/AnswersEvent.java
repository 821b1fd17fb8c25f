/* Stand-in for Answers (a closed analytics service that cannot be had here):
 * the common part of the events, their custom attributes. */
package com.crashlytics.android.answers;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class AnswersEvent<T extends AnswersEvent<T>> {
    final Map<String, Object> customAttributes = new LinkedHashMap<>();

    public T putCustomAttribute(String key, String value) {
        customAttributes.put(key, value);
        @SuppressWarnings("unchecked") T self = (T) this;
        return self;
    }

    public T putCustomAttribute(String key, Number value) {
        customAttributes.put(key, value);
        @SuppressWarnings("unchecked") T self = (T) this;
        return self;
    }
}
