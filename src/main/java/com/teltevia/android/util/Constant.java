/*
 * Shared app-wide settings: type codes for stream objects, GPS thresholds for new posts,
 * background job priorities, a notification id, and server URLs. Every URL is a path appended to a
 * base URL from BuildConfig, so switching build flavours moves all endpoints at once. Image
 * prefixes end in a slash so that a key can be appended, and getPoi4TileDepthsUrl appends tile
 * coordinates to the depths prefix.
 */
package com.teltevia.android.util;

import com.teltevia.android.BuildConfig;

public class Constant {
    public static final boolean DEBUG_JOBS = true;

    public static final int MAX_STREAM_OBJECT_TYPES = 2;
    /**
     * Type codes compared against a post's type field, as Share.sharePost does when choosing the
     * subject and the link form.
     */
    public static final int STREAM_OBJ_POST = 0;
    public static final int STREAM_OBJ_REVIEW = 1;
    public static final int STREAM_OBJ_REVIEW3 = 3;
    public static final double GPS_NEW_POST_ACCURACY = 20;
    public static final int GPS_NEW_POST_DETECT_REPEATS = 7;//Сколько раз GPS должен повториться
    /**
     * PrefManager.token() appends this to its key, so the token is stored under "token9". Changing
     * the value makes reads use a new key, and a token saved under the old key is no longer found.
     */
    public static final String TOKEN_VERSION = "9";

    /**
     * Priorities given to background jobs. Ordering comes only from how these values compare.
     * IMPORTANT and LOAD_ATTRIBUTES both use 999, and SUBSCRIBE and LIKE both use 30, so priority
     * alone does not order either pair.
     */
    public static final int JOB_PRIORITY_LOW = 1;
    public static final int JOB_PRIORITY_PIC_GET = 90;
    public static final int JOB_PRIORITY_CHAT_SEND_MESSAGE = 799;//Отправка сообщения
    public static final int JOB_PRIORITY_CHAT_LIST = 499;//список чатов
    public static final int JOB_PRIORITY_CHAT_MESSAGES = 490;
    public static final int JOB_PRIORITY_IMPORTANT = 999;
    public static final int JOB_PRIORITY_LOAD_ATTRIBUTES = 999;
    public static final int JOB_PRIORITY_SUBSCRIBE = 30;
    public static final int JOB_PRIORITY_LIKE = 30;
    public static final int JOB_PRIORITY_DEPTH_ADD = 40;
    public static final int JOB_PRIORITY_COMMENT = 20;
    public static final int JOB_PRIORITY_NEW_POST = 10;

    /**
     * Notify uses this one id both to show and to cancel the personal-message notification. A new
     * notification therefore replaces the earlier one rather than stacking beside it.
     */
    public static final int NOTIFY_ID_NEW_PERSONAL_MESSAGE = 0x0101;

    public static final String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";


    /**
     * Image URL prefixes that differ only in the path segment after the base, 96, 400, 750 or
     * none. The trailing slash lets a caller append the image key directly.
     */
    public static final String IMG_AVATAR = BuildConfig.IMAGES_BASE_URL + "/ir/96/";
    public static final String IMG_STREAM_HALF_WIDTH = BuildConfig.IMAGES_BASE_URL + "/ir/400/";
    public static final String IMG_STREAM_FULL_WIDTH = BuildConfig.IMAGES_BASE_URL + "/ir/750/";
    public static final String IMG_ORIG = BuildConfig.IMAGES_BASE_URL + "/iro/";
    public static final String IMG_EXT_RESOURCE = BuildConfig.API_BASE_URL + "/igr/";
    public static final String IMG_EXT_RESOURCE0 = BuildConfig.API_BASE_URL + "/igr/0/";

    /**
     * Endpoint URLs are fixed when the class is initialised, by concatenating the build's API base
     * with a path.
     */
    public static final String QAPI_POST_GET = BuildConfig.API_BASE_URL + "/stream/post";
    public static final String QAPI_POST_SEND = BuildConfig.API_BASE_URL + "/post/send";


    public static final String QAPI_ATTRIBUTE = BuildConfig.API_BASE_URL + "/attr/list";

    public static final String QAPI_USER_GET = BuildConfig.API_BASE_URL + "/user/get";
    public static final String QAPI_USER_FRIENDS = BuildConfig.API_BASE_URL + "/user/get/friends";
    public static final String QAPI_USER_READERS = BuildConfig.API_BASE_URL + "/user/get/readers";
    public static final String QAPI_USER_ME = BuildConfig.API_BASE_URL + "/user/me";
    public static final String QAPI_USER_SUBSCRIBE = BuildConfig.API_BASE_URL + "/user/subscribe";
    /**
     * Ends with a slash because getPoi4TileDepthsUrl appends the coordinates right after it.
     */
    public static final String QAPI_POI4TILE_DEPTHS = BuildConfig.API_BASE_URL + "/poi/4tile/depths/";
    public static final String QAPI_PIC_GET = BuildConfig.API_BASE_URL + "/pic/get";
    public static final String QAPI_PIC_LIKE = BuildConfig.API_BASE_URL + "/pic/like";
    public static final String QAPI_POST_LIKE = BuildConfig.API_BASE_URL + "/post/like";

    public static final String QAPI_DEPTH_ADD = BuildConfig.API_BASE_URL + "/depth/add";
    public static final String QAPI_USER_SUBS_LIST = BuildConfig.API_BASE_URL + "/user/friend/list";

    public static final String QAPI_STREAM_GET = BuildConfig.API_BASE_URL + "/stream/get";
    public static final String QAPI_STREAM_SEARCH = BuildConfig.API_BASE_URL + "/stream/search/posts";

    public static final String QAPI_REVIEW_RATE = BuildConfig.API_BASE_URL + "/review/rate";

    public static final String QAPI_POST_COMMENT_LIST = BuildConfig.API_BASE_URL + "/stream/post/comment/list";
    public static final String QAPI_POST_COMMENT_ADD = BuildConfig.API_BASE_URL + "/stream/post/comment/add";

    public static final String QAPI_CHAT_LIST = BuildConfig.API_BASE_URL + "/chat/list";
    public static final String QAPI_CHAT_MSG_LIST = BuildConfig.API_BASE_URL + "/chat/msg/list";
    public static final String QAPI_CHAT_MSG_SEND = BuildConfig.API_BASE_URL + "/chat/msg/send";

    public static final String QAPI_SAVE_GCM_ID = BuildConfig.API_BASE_URL + "/user/save/gcm";
    public static final String QAPI_LOGIN_MOBI_SIGNIN = BuildConfig.API_BASE_URL + "/login/mobi/signin";
    public static final String QAPI_LOGIN_MOBI_SIGNOUT = BuildConfig.API_BASE_URL + "/login/mobi/signout";
    public static final String QAPI_LOGIN_SIGNUP_FREE = BuildConfig.API_BASE_URL + "/login/signup/free";//Регистрация нового пользователя
    public static final String QAPI_IMAGE_UPLOAD = BuildConfig.API_BASE_URL + "/img/upload";//Загрузка изображений

    /**
     * Coordinates are appended in the order z, y, x. For example x=5, y=7, z=3 gives the depths
     * prefix followed by "3/7/5".
     */
    public static final String getPoi4TileDepthsUrl(int x, int y, int z) {
        return QAPI_POI4TILE_DEPTHS + z + "/" + y + "/" + x;
    }

    public static final int MAX_IMAGE_SIZE = 1600;
}
