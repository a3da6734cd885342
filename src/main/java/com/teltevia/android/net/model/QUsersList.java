/*
 * List of users in l with an accompanying count.
 */
package com.teltevia.android.net.model;

import java.util.ArrayList;

public class QUsersList extends QBaseResult {
    public UsersList o;

    public class UsersList {
        public ArrayList<User> l;
        public int count;
    }
}
