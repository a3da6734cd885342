/*
 * Event carrying one Post object in a public field.
 */
package com.teltevia.android.event;

import com.teltevia.android.net.model.Post;

public class PostInfoEvent {
    public Post post;
    public PostInfoEvent(Post post) {
        this.post = post;
    }
}
