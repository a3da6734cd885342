/*
 * Page of stream posts in list, plus cnt.
 */
package com.teltevia.android.net.model;

import java.util.List;

public class QStreamGet extends QBaseResult {
    public PostListExt o;

    public class PostListExt {
        public List<Post> list;
        public int cnt;
    }
}
