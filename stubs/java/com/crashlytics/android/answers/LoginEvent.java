// Stand-in for Crashlytics Answers' LoginEvent.
package com.crashlytics.android.answers;

/**
 * Only method and success; unlike Answers, no custom attributes.
 */
public class LoginEvent {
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
        return "Login method=" + method + " success=" + success;
    }
}
