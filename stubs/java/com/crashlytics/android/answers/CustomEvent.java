// Stand-in for Crashlytics Answers' CustomEvent.
package com.crashlytics.android.answers;

/**
 * Unlike Answers, this takes no custom attributes.
 */
public class CustomEvent {
    private final String name;

    public CustomEvent(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "custom " + name;
    }
}
