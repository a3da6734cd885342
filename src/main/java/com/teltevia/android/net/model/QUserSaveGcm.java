/*
 * Reply to saving the GCM token; RegistrationIntentService checks only e.
 */
package com.teltevia.android.net.model;

public class QUserSaveGcm extends QBaseResult {
    public User o;
}
