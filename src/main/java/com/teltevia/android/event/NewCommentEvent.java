/*
 * Event pairing a post id with a newly added comment for that post.
 */
package com.teltevia.android.event;

import com.teltevia.android.net.model.Comment;

public class NewCommentEvent {
    public String postId;
    public Comment comment;

    public NewCommentEvent(String postId, Comment comment) {
        this.postId = postId;
        this.comment = comment;
    }
}
