// Stand-in for Crashlytics Answers' SignUpEvent.
package com.crashlytics.android.answers;

/**
 * Only method and success; unlike Answers, no custom attributes.
 */
public class SignUpEvent {
    private String method;
    private boolean success;

    public SignUpEvent putMethod(String method) {
        this.method = method;
        return this;
    }

    public SignUpEvent putSuccess(boolean success) {
        this.success = success;
        return this;
    }

    @Override
    public String toString() {
        return "SignUp method=" + method + " success=" + success;
    }
}
