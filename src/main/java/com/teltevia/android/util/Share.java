/*
 * Builds a plain-text ACTION_SEND intent carrying a link to a post or picture and opens the system
 * chooser. For posts, the subject and the link path depend on the post's type code.
 */
package com.teltevia.android.util;

import android.content.Context;
import android.content.Intent;

import com.teltevia.android.net.model.Post;

public class Share {
    /**
     * Longer subjects are cut to 34 characters plus "...". A 50-character message becomes 37
     * characters.
     */
    private static final int MAX_SUBJECT_LENGTH = 34;

    public static void sharePost(Context context, Post post) {
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("text/plain");

        // A type matching none of the three codes gets no extras, yet the chooser still opens with
        // only the MIME type set.
        if (post.type == Constant.STREAM_OBJ_POST) {
            //У сообщений нет заголовка - в качестве заголовка используется сам текст сообщения если он есть или __user.name
            String subj = "Сообщение пользователя " + post.__user.name;
            // A null or empty message keeps the fallback subject built from the author's name.
            if(post.msg!=null && !post.msg.isEmpty()){
                subj = post.msg;
            }
            if (subj.length() > MAX_SUBJECT_LENGTH) {
                subj = subj.substring(0, MAX_SUBJECT_LENGTH) + "...";
            }

            i.putExtra(Intent.EXTRA_SUBJECT, subj);
            i.putExtra(Intent.EXTRA_TEXT, "https://app.example/p/" + post._id);

        } else if (post.type == Constant.STREAM_OBJ_REVIEW){
            i.putExtra(Intent.EXTRA_SUBJECT, post.fishingTitle);
            i.putExtra(Intent.EXTRA_TEXT, "https://app.example/r/" + post._id);

        } else if (post.type == Constant.STREAM_OBJ_REVIEW3){
            i.putExtra(Intent.EXTRA_SUBJECT, post.title);
            i.putExtra(Intent.EXTRA_TEXT, "https://app.example/r/" + post._id);

        }
        context.startActivity(Intent.createChooser(i, "Поделиться"));
    }

    public static void sharePicture(Context context, String picId) {
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("text/plain");
        i.putExtra(Intent.EXTRA_TEXT, "https://app.example/pic/" + picId);
        context.startActivity(Intent.createChooser(i, "Поделиться"));
    }
}
