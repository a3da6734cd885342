/*
 * Event carrying a like result in a final field set once by the constructor.
 */
package com.teltevia.android.event;

import com.teltevia.android.net.model.QPostLike;

public class PostLikedEvent {
    public final QPostLike.PostLike liked;

    public PostLikedEvent(QPostLike.PostLike like) {
        this.liked = like;
    }
}
