/*
 * Login result carrying the user _id and an access token.
 */
package com.teltevia.android.net.model;

public class QLogin extends QBaseResult {
    public LoginInfo o;

    public class LoginInfo {
        public String _id;
        public String token;
    }
}
