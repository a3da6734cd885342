// Stands in for the app's API server: HTTP on 127.0.0.1, the routes of every endpoint the app
// calls (POST under /api/1/, form or JSON bodies, header access-token) and the images (GET).
// Replies are {"e": 0, ...}; e 1 means no valid token, 2 an unknown _id, 1001 and 1008 are the
// sign-in and sign-up errors. The state is in Store, seeded from /server-seed.json.
package stubs.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public final class ApiServer {
    private static final String[] IMAGE_PATHS = {"/ir/96/", "/ir/400/", "/ir/750/", "/iro/", "/api/1/igr/0/"};
    private static ApiServer running;

    private final HttpServer http;
    private Store store = Store.load();

    private ApiServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                serve(ex);
            }
        });
        http.start();
    }

    /** Starts the server on 127.0.0.1:port (0: any free port), or returns the one running. */
    public static synchronized ApiServer start(int port) {
        if (running == null) {
            try {
                running = new ApiServer(port);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return running;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        synchronized (ApiServer.class) {
            http.stop(0);
            running = null;
        }
    }

    /** Back to the seeded state: tokens, posts, likes, chats and depths made since are gone. */
    public synchronized void reset() {
        store = Store.load();
    }

    /** A valid access-token of the user with this email (issued if the user has none), or null. */
    public synchronized String tokenOf(String email) {
        Store.User u = store.userByEmail(email);
        if (u == null) return null;
        String token = null;
        for (Map.Entry<String, String> t : store.tokens.entrySet()) {
            if (t.getValue().equals(u._id)) token = t.getKey();
        }
        return token != null ? token : store.newToken(u);
    }

    /** The last gcm id saved with user/save/gcm by the user with this email, or null. */
    public synchronized String gcmIdOf(String email) {
        Store.User u = store.userByEmail(email);
        return u == null ? null : u.gcmId;
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        int code = 200;
        String type = "application/json; charset=utf-8";
        byte[] body = null;
        try {
            synchronized (this) {
                for (String prefix : IMAGE_PATHS) {
                    if (path.startsWith(prefix)) {
                        body = store.image(path.substring(prefix.length()));
                        type = body != null && body[0] == (byte) 0x89 ? "image/png" : "image/jpeg";
                    }
                }
                if (body == null && path.startsWith("/api/1/") && !path.startsWith("/api/1/igr/")) {
                    JsonObject reply = route(path.substring(7), ex.getRequestHeaders().getFirst("access-token"), read(ex));
                    if (reply != null) body = reply.toString().getBytes(StandardCharsets.UTF_8);
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            code = 500;
            body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        if (body == null) {
            code = 404;
            body = "not found".getBytes(StandardCharsets.UTF_8);
        }
        if (code != 200) type = "text/plain; charset=utf-8";
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    /** The request body as a JSON object: a JSON body as it is, a form body as string fields. */
    private static JsonObject read(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
        String s = new String(buf.toByteArray(), StandardCharsets.UTF_8).trim();
        if (s.startsWith("{")) return new JsonParser().parse(s).getAsJsonObject();
        JsonObject q = new JsonObject();
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) q.addProperty(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
        return q;
    }

    /** The reply of endpoint ep (the path after /api/1/), or null for an unknown one. */
    private JsonObject route(String ep, String token, JsonObject q) {
        if (ep.equals("login/mobi/signin")) return store.signin(q);
        if (ep.equals("login/signup/free")) return store.signup(q);
        Store.User me = store.userOfToken(token);
        if (me == null) return Store.err(Store.E_AUTH);
        if (ep.startsWith("poi/4tile/depths/")) {
            String[] zyx = ep.substring(17).split("/");
            return store.tileDepths(Integer.parseInt(zyx[0]), Integer.parseInt(zyx[1]), Integer.parseInt(zyx[2]));
        }
        switch (ep) {
            case "login/mobi/signout":
                store.tokens.remove(token);
                return Store.ok(null, null);
            case "user/me":
                return Store.ok("o", store.userJson(me, me));
            case "user/save/gcm":
                me.gcmId = Store.s(q, "gcmId");
                return Store.ok("o", store.userJson(me, me));
            case "user/get":
                return store.userGet(me, q);
            case "user/get/friends":
                return store.usersList(me, q, "friends");
            case "user/get/readers":
                return store.usersList(me, q, "readers");
            case "user/friend/list":
                return store.usersList(me, q, "mine");
            case "user/subscribe":
                return store.subscribe(me, q);
            case "stream/get":
                return store.stream(me, q);
            case "stream/search/posts":
                return store.search(me, q);
            case "stream/post":
                return store.postGet(me, q);
            case "stream/post/comment/list":
                return store.comments(me, q);
            case "stream/post/comment/add":
                return store.commentAdd(me, q);
            case "post/like":
                return store.postLike(me, q);
            case "post/send":
                return store.postSend(me, q);
            case "review/rate":
                return store.reviewRate(me, q);
            case "img/upload":
                return store.imgUpload(q);
            case "pic/get":
                return store.picGet(me, q);
            case "pic/like":
                return store.picLike(me, q);
            case "attr/list":
                return store.attrList(q);
            case "chat/list":
                return store.chatList(me, q);
            case "chat/msg/list":
                return store.chatMessages(me, q);
            case "chat/msg/send":
                return store.chatSend(me, q);
            case "depth/add":
                return store.depthAdd(me, q);
            default:
                return null;
        }
    }
}
