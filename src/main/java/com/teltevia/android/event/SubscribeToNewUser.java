/*
 * Event carrying the id of one user in a public field.
 */
package com.teltevia.android.event;

public class SubscribeToNewUser {
    public String userId;
    public SubscribeToNewUser(String userId) {
        this.userId = userId;
    }
}
