package com.teltevia.android.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Base64;
import android.widget.Toast;

import com.teltevia.android.util.Constant;
import com.teltevia.android.FishApp;
import com.teltevia.android.net.model.Comment;
import com.teltevia.android.net.model.Post;
import com.teltevia.android.net.model.QImageUpload;
import com.teltevia.android.net.model.QPicGet;
import com.teltevia.android.net.model.QPicLike;
import com.teltevia.android.net.model.QPost;
import com.teltevia.android.net.model.QPostCommentAdd;
import com.teltevia.android.net.model.QPostComments;
import com.teltevia.android.net.model.QPostLike;
import com.teltevia.android.net.model.QPostSend;
import com.teltevia.android.net.model.QUserMe;
import com.teltevia.android.net.model.User;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.concurrent.ExecutionException;

/**
 * Wraps the server API in two styles of call. postGet, postCommentAdd, postLike, imageUpload,
 * postSend, picGet and picLike block the calling thread on the Ion future and throw
 * FishNetException when the reply's e is nonzero. postGetCallback, postCommenstList and getMe
 * return at once and report through the callback interfaces declared at the end. Every request
 * carries the access-token header. Most send a JSON body, often with options asking for unescaped
 * text and dates as longs. postLike, picGet and picLike instead send _id as a form parameter.
 */
public class NetApi {

    /**
     * Passed to GetMeCallback.onError when the request itself fails, whereas a server-side failure
     * passes the reply's own nonzero e.
     */
    public static final int NETWORK_ERROR = -1;

    /**
     * Blocks until the reply arrives. A failed request surfaces as ExecutionException from get().
     * A missing reply or a nonzero e becomes a FishNetException whose message carries "null" or
     * the value of e.
     */
    public static Post postGet(String postId) throws ExecutionException, InterruptedException, FishNetException {
        JsonObject options = new JsonObject();
        options.addProperty("unescape", 1);
        options.addProperty("dateAsLong", 1);
        JsonObject query = new JsonObject();
        query.add("options", options);
        query.addProperty("_id", postId);

        QPost res = Ion.with(FishApp.getInstance())
                .load(Constant.QAPI_POST_GET)
                .setHeader("access-token", FishApp.apiToken())
                .setJsonObjectBody(query)
                .as(new TypeToken<QPost>() {
                })
                .get();
        if (res == null || res.e != 0)
            throw new FishNetException("Fish API Error Code: " + (res == null ? "null" : String.valueOf(res.e)));
        return res.o;
    }

    /**
     * Asynchronous form of postGet. On success the callback gets the post. On a failure only a
     * Toast is shown and the callback is never called.
     */
    public static void postGetCallback(final Context ctx, String postId, final PostGetCallback callback) {
        JsonObject options = new JsonObject();
        options.addProperty("unescape", 1);
        options.addProperty("dateAsLong", 1);
        JsonObject query = new JsonObject();
        query.add("options", options);
        query.addProperty("_id", postId);

        Ion.with(ctx)
                .load(Constant.QAPI_POST_GET)
                .setHeader("access-token", FishApp.apiToken())
                .setJsonObjectBody(query)
                .as(new TypeToken<QPost>() {
                })
                .setCallback(new FutureCallback<QPost>() {
                    @Override
                    public void onCompleted(Exception e, QPost r) {
                        if (e != null) {
                            Toast.makeText(ctx, "Network error!", Toast.LENGTH_LONG).show();
                        } else if (r.e == 0) {
                            callback.onSuccess(r.o);
                        } else {
                            Toast.makeText(ctx, "Server error!", Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }

    /**
     * Pages comments 25 at a time from the caller's skip. For example, skip 50 asks for comments
     * 51 to 75. The callback is invoked only on success and receives the reply's l.
     */
    public static void postCommenstList(final Context ctx, String postId, int skip, final PostCommentsCallback callback) {
        JsonObject options = new JsonObject();
        options.addProperty("unescape", 1);
        options.addProperty("dateAsLong", 1);
        JsonObject query = new JsonObject();
        query.add("options", options);
        query.addProperty("_id", postId);
        query.addProperty("skip", skip);
        query.addProperty("limit", 25);

        Ion.with(ctx)
                .load(Constant.QAPI_POST_COMMENT_LIST)
                .setHeader("access-token", FishApp.apiToken())
                .setJsonObjectBody(query)
                .as(new TypeToken<QPostComments>() {
                })
                .setCallback(new FutureCallback<QPostComments>() {
                    @Override
                    public void onCompleted(Exception e, QPostComments r) {
                        if (e != null) {
                            Toast.makeText(ctx, "Network error!", Toast.LENGTH_LONG).show();
                        } else if (r.e == 0) {
                            callback.onSuccess(r.l);
                        } else {
                            Toast.makeText(ctx, "Server error!", Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }

    /**
     * Sends the caller's tempId as __tempId alongside the message and post id. Blocks, and throws
     * FishNetException on a nonzero e.
     */
    public static Comment postCommentAdd(String postId, String msg, String tempId) throws ExecutionException, InterruptedException, FishNetException {
        Context ctx = FishApp.getInstance();
        JsonObject options = new JsonObject();
        options.addProperty("unescape", 1);
        options.addProperty("dateAsLong", 1);
        JsonObject query = new JsonObject();
        query.add("options", options);
        query.addProperty("_id", postId);
        query.addProperty("__tempId", tempId);
        query.addProperty("msg", msg);

        QPostCommentAdd res = Ion.with(ctx)
                .load(Constant.QAPI_POST_COMMENT_ADD)
                .setHeader("access-token", FishApp.apiToken())
                .setJsonObjectBody(query)
                .as(new TypeToken<QPostCommentAdd>() {
                })
                .get();

        if (res.e != 0)
            throw new FishNetException("Fish API Error Code: " + res.e);

        return res.o;
    }

    /**
     * Unlike postGet, the post id goes as a form parameter rather than a JSON body.
     */
    public static QPostLike.PostLike postLike(String postId) throws ExecutionException, InterruptedException, FishNetException {
        Context ctx = FishApp.getInstance();

        QPostLike reply = Ion.with(ctx)
                .load(Constant.QAPI_POST_LIKE)
                .setHeader("access-token", FishApp.apiToken())
                .setBodyParameter("_id", postId)
                .as(new TypeToken<QPostLike>() {
                })
                .get();

        if (reply.e != 0)
            throw new FishNetException("Fish API Error Code: " + reply.e);
        return reply.o;
    }

    /**
     * Posts an empty JSON object. Unlike the other callback methods, it shows no Toast and hands
     * every failure to onError.
     */
    public static void getMe(final GetMeCallback callback) {
        Context ctx = FishApp.getInstance();
        Ion.with(ctx)
                .load(Constant.QAPI_USER_ME)
                .setHeader("access-token", FishApp.apiToken())
                .setJsonObjectBody(new JsonObject())
                .as(new TypeToken<QUserMe>() {
                })
                .setCallback(new FutureCallback<QUserMe>() {
                    @Override
                    public void onCompleted(Exception e, QUserMe r) {
                        if (e != null)
                            callback.onError(NETWORK_ERROR);
                        else if (r.e == 0) {
                            // fixHtml runs on the user before onSuccess, so the callback receives
                            // the object after that call.
                            r.o.fixHtml();
                            callback.onSuccess(r.o);
                        } else callback.onError(r.e);

                    }
                });
    }

    /**
     * Compresses the bitmap in memory as a quality-75 JPEG and encodes it with Base64.NO_WRAP, so
     * the string has no line breaks. It is then sent as "data" with the given file name.
     */
    public static QImageUpload.ImageUploadResult imageUpload(Bitmap pic, String filename) throws ExecutionException, InterruptedException, FishNetException {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        pic.compress(Bitmap.CompressFormat.JPEG, 75, stream);
        String imgString = Base64.encodeToString(stream.toByteArray(), Base64.NO_WRAP);

        JsonObject query = new JsonObject();
        query.addProperty("data", imgString);
        query.addProperty("name", filename);

        QImageUpload res = Ion.with(FishApp.getInstance())
                .load(Constant.QAPI_IMAGE_UPLOAD)
                .setHeader("access-token", FishApp.apiToken())
                .setJsonObjectBody(query)
                .as(new TypeToken<QImageUpload>() {
                })
                .get();

        if (res.e != 0)
            throw new FishNetException("Fish API Error Code: " + res.e);
        return res.o;
    }

    /**
     * Adds each field only when it has content: msg if non-empty, pics if the list is non-empty,
     * and ll if both coordinates are nonzero. For example, {0, 30.5} sends no location. ll must
     * hold at least two values, since both are read unconditionally.
     */
    public static Post postSend(String msg, List<String> picIds, double[] ll) throws ExecutionException, InterruptedException, FishNetException {
        JsonObject query = new JsonObject();
        if (msg != null && msg.length() > 0)
            query.addProperty("msg", msg);
        if (picIds != null && picIds.size() > 0) {
            JsonArray pics = new JsonArray();
            for (int i = 0; i < picIds.size(); i++)
                pics.add(new JsonPrimitive(picIds.get(i)));
            query.add("pics", pics);
        }
        if (ll[0] != 0 && ll[1] != 0) {
            JsonArray postLoc = new JsonArray();
            postLoc.add(new JsonPrimitive(ll[0]));
            postLoc.add(new JsonPrimitive(ll[1]));
            query.add("ll", postLoc);
        }

        QPostSend res = Ion.with(FishApp.getInstance())
                .load(Constant.QAPI_POST_SEND)
                .setHeader("access-token", FishApp.apiToken())
                .setJsonObjectBody(query)
                .as(new TypeToken<QPostSend>() {
                })
                .get();

        if (res.e != 0)
            throw new FishNetException("Fish API Error Code: " + res.e);
        //TODO:fix return object
        return null;

    }

    /**
     * Blocks for the reply, with the picture id sent as a form parameter, and returns the reply's
     * o once e is zero.
     */
    public static QPicGet.PicInfo picGet(String picId) throws ExecutionException, InterruptedException, FishNetException {
        Context ctx = FishApp.getInstance();

        QPicGet res = Ion.with(ctx)
                .load(Constant.QAPI_PIC_GET)
                .setHeader("access-token", FishApp.apiToken())
                .setBodyParameter("_id", picId)
                .as(new TypeToken<QPicGet>() {
                })
                .get();
        if (res.e != 0)
            throw new FishNetException("Fish API Error Code: " + res.e);
        return res.o;
    }

    /**
     * Same request shape as picGet, aimed at the like endpoint.
     */
    public static QPicLike.PicLike picLike(String picId) throws ExecutionException, InterruptedException, FishNetException {
        Context ctx = FishApp.getInstance();

        QPicLike res = Ion.with(ctx)
                .load(Constant.QAPI_PIC_LIKE)
                .setHeader("access-token", FishApp.apiToken())
                .setBodyParameter("_id", picId)
                .as(new TypeToken<QPicLike>() {
                })
                .get();
        if (res.e != 0)
            throw new FishNetException("Fish API Error Code: " + res.e);
        return res.o;
    }

    /**
     * onError receives either NETWORK_ERROR for a failed request or the nonzero e from the
     * server's reply.
     */
    public interface GetMeCallback {
        void onSuccess(User u);

        void onError(int error);
    }

    /**
     * Has no failure method, because postGetCallback reports failures with a Toast instead.
     */
    public interface PostGetCallback {
        void onSuccess(Post post);
    }

    /**
     * Receives the page exactly as the reply's l holds it, at most 25 comments per request.
     */
    public interface PostCommentsCallback {
        void onSuccess(List<Comment> l);
    }
}
