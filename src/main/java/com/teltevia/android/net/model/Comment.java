/*
 * Holds one comment with its author, rating counters and pictures; the constructor stamps dt with
 * the current Unix time in whole seconds.
 */
package com.teltevia.android.net.model;

import java.util.ArrayList;
import java.util.Date;

public class Comment {
    public String _id;
    public String msg;
    public long dt;
    public User __user;
    public int rate, __rateCnt, __rated, __rate;


    public Comment(String commentMsg, User user) {
        this.msg = commentMsg;
        this.__user = user;
        this.dt = new Date().getTime() / 1000;
    }

    public ArrayList<String> pics;
}
