// Stands in for the app's API server: its data, kept in memory and seeded from /server-seed.json,
// and what each endpoint does with it. Every reply is computed from this state.
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

final class Store {
    static final int E_AUTH = 1;         // no or unknown access-token
    static final int E_NOT_FOUND = 2;    // no user, post, picture with that _id
    static final int E_SIGNIN = 1001;    // unknown email or wrong password
    static final int E_EMAIL_TAKEN = 1008;

    static final class User {
        String _id, email, password, name, avatar, pagePhoto, gcmId;
        boolean confirmed;
        Set<String> reads = new LinkedHashSet<String>();
    }

    static final class Post {
        JsonObject f;   // the stored fields, sent as they are
        String _id, uid;
        long dt;
        int views;
        Set<String> likes = new LinkedHashSet<String>();
        Map<String, Integer> rates = new LinkedHashMap<String, Integer>();
        List<Comment> comments = new ArrayList<Comment>(); // oldest first
    }

    static final class Comment {
        String _id, pid, uid, msg;
        long dt;
        JsonArray pics;
    }

    static final class Pic {
        String _id, name, rgb;
        int w, h, views;
        Set<String> likes = new LinkedHashSet<String>();
        byte[] data;
    }

    static final class Chat {
        String _id;
        List<String> users;
        List<Msg> msgs = new ArrayList<Msg>(); // oldest first
    }

    static final class Msg {
        String _id, cid, uid, msg;
        long dt;
        boolean read;
    }

    static final class Depth {
        String _id, uid, desc;
        double[] ll;
        float val;
    }

    final Map<String, User> users = new LinkedHashMap<String, User>();
    final Map<String, String> tokens = new LinkedHashMap<String, String>(); // token -> user _id
    final Map<String, Post> posts = new LinkedHashMap<String, Post>();
    final Map<String, Pic> pics = new HashMap<String, Pic>();
    final Map<String, Chat> chats = new LinkedHashMap<String, Chat>();
    final List<Depth> depths = new ArrayList<Depth>();
    JsonArray attributes;
    private int seq = 1000;

    static Store load() {
        Gson gson = new Gson();
        InputStreamReader in = new InputStreamReader(ApiServer.class.getResourceAsStream("/server-seed.json"), StandardCharsets.UTF_8);
        JsonObject seed = new JsonParser().parse(in).getAsJsonObject();
        Store st = new Store();
        for (JsonElement e : seed.getAsJsonArray("users")) {
            User u = gson.fromJson(e, User.class);
            st.users.put(u._id, u);
        }
        for (JsonElement e : seed.getAsJsonArray("pictures")) {
            Pic p = gson.fromJson(e, Pic.class);
            p.data = Images.png(p.w, p.h, Integer.parseInt(p.rgb, 16));
            st.pics.put(p._id, p);
        }
        st.attributes = seed.getAsJsonArray("attributes");
        for (JsonElement e : seed.getAsJsonArray("posts")) {
            JsonObject o = e.getAsJsonObject();
            Post p = new Post();
            for (JsonElement l : o.remove("likes").getAsJsonArray()) p.likes.add(l.getAsString());
            if (o.has("rates")) {
                for (Map.Entry<String, JsonElement> r : o.remove("rates").getAsJsonObject().entrySet()) {
                    p.rates.put(r.getKey(), r.getValue().getAsInt());
                }
            }
            p.views = o.remove("views").getAsInt();
            p.f = o;
            p._id = o.get("_id").getAsString();
            p.uid = o.get("uid").getAsString();
            p.dt = o.get("dt").getAsLong();
            st.posts.put(p._id, p);
        }
        for (JsonElement e : seed.getAsJsonArray("comments")) {
            Comment c = gson.fromJson(e, Comment.class);
            st.posts.get(c.pid).comments.add(c);
        }
        for (JsonElement e : seed.getAsJsonArray("chats")) {
            Chat c = gson.fromJson(e, Chat.class);
            st.chats.put(c._id, c);
        }
        for (JsonElement e : seed.getAsJsonArray("messages")) {
            Msg m = gson.fromJson(e, Msg.class);
            st.chats.get(m.cid).msgs.add(m);
        }
        for (JsonElement e : seed.getAsJsonArray("depths")) {
            st.depths.add(gson.fromJson(e, Depth.class));
        }
        return st;
    }

    // ---- accounts ----

    User userOfToken(String token) {
        return token == null ? null : users.get(tokens.get(token));
    }

    User userByEmail(String email) {
        for (User u : users.values()) {
            if (u.email.equalsIgnoreCase(email)) return u;
        }
        return null;
    }

    String newToken(User u) {
        String t = UUID.randomUUID().toString();
        tokens.put(t, u._id);
        return t;
    }

    JsonObject signin(JsonObject q) {
        User u = userByEmail(s(q, "email"));
        if (u == null || !u.password.equals(s(q, "password"))) return err(E_SIGNIN);
        return login(u);
    }

    /** New accounts have an unconfirmed email (__RW false) and the default avatar. */
    JsonObject signup(JsonObject q) {
        if (userByEmail(s(q, "email")) != null) return err(E_EMAIL_TAKEN);
        User u = new User();
        u._id = newId("u");
        u.name = s(q, "name");
        u.email = s(q, "email");
        u.password = s(q, "password");
        u.avatar = "av0.png";
        users.put(u._id, u);
        return login(u);
    }

    private JsonObject login(User u) {
        JsonObject o = new JsonObject();
        o.addProperty("_id", u._id);
        o.addProperty("token", newToken(u));
        return ok("o", o);
    }

    JsonObject userJson(User u, User me) {
        JsonObject o = new JsonObject();
        o.addProperty("_id", u._id);
        o.addProperty("name", u.name);
        if (u == me) o.addProperty("email", u.email);
        o.addProperty("avatar", u.avatar);
        o.addProperty("pagePhoto", u.pagePhoto);
        o.addProperty("__RW", u.confirmed);
        o.addProperty("__subscribed", me.reads.contains(u._id) ? 1 : 0);
        return o;
    }

    JsonObject userGet(User me, JsonObject q) {
        User u = users.get(s(q, "_id"));
        return u == null ? err(E_NOT_FOUND) : ok("o", userJson(u, me));
    }

    /** kind: "friends" (whom _id reads), "readers" (who reads _id), "mine" (whom the caller reads). */
    JsonObject usersList(User me, JsonObject q, String kind) {
        User of = kind.equals("mine") ? me : users.get(s(q, "_id"));
        if (of == null) return err(E_NOT_FOUND);
        List<User> l = new ArrayList<User>();
        for (User u : users.values()) {
            if (kind.equals("readers") ? u.reads.contains(of._id) : of.reads.contains(u._id)) l.add(u);
        }
        JsonArray a = new JsonArray();
        for (User u : page(l, q)) a.add(userJson(u, me));
        JsonObject o = new JsonObject();
        o.add("l", a);
        o.addProperty("count", l.size());
        return ok("o", o);
    }

    JsonObject subscribe(User me, JsonObject q) {
        User u = users.get(s(q, "_id"));
        if (u == null) return err(E_NOT_FOUND);
        if (u != me) me.reads.add(u._id);
        return ok("o", idJson(u._id));
    }

    // ---- the stream ----

    JsonObject postJson(Post p, User me, boolean withComments) {
        JsonObject o = new JsonObject();
        for (Map.Entry<String, JsonElement> e : p.f.entrySet()) o.add(e.getKey(), e.getValue());
        JsonObject cnt = new JsonObject();
        cnt.addProperty("pics", p.f.has("pics") ? p.f.getAsJsonArray("pics").size() : 0);
        cnt.addProperty("vids", p.f.has("vids") ? p.f.getAsJsonArray("vids").size() : 0);
        cnt.addProperty("comments", p.comments.size());
        cnt.addProperty("views", p.views);
        cnt.addProperty("likes", p.likes.size());
        o.add("cnt", cnt);
        o.addProperty("__isLiked", p.likes.contains(me._id) ? 1 : 0);
        rateFields(o, p, me);
        o.add("__user", userJson(users.get(p.uid), me));
        if (withComments) {
            // the latest five, oldest first
            JsonArray a = new JsonArray();
            for (Comment c : p.comments.subList(Math.max(0, p.comments.size() - 5), p.comments.size())) {
                a.add(commentJson(c, me));
            }
            o.add("__comments", a);
        }
        return o;
    }

    private void rateFields(JsonObject o, Post p, User me) {
        int sum = 0;
        for (int r : p.rates.values()) sum += r;
        Integer mine = p.rates.get(me._id);
        o.addProperty("rate", sum);
        o.addProperty("__rateCnt", p.rates.size());
        o.addProperty("__rated", mine == null ? 0 : 1);
        o.addProperty("__rate", mine == null ? 0 : mine);
    }

    /**
     * The feed: posts by the caller and by the users the caller reads. With options.recommend
     * true (or non-zero): the posts by everyone else instead. Both newest first.
     */
    JsonObject stream(User me, JsonObject q) {
        JsonObject opt = q.has("options") ? q.getAsJsonObject("options") : new JsonObject();
        boolean recommend = opt.has("recommend") && !opt.get("recommend").getAsString().matches("0|false");
        List<Post> l = new ArrayList<Post>();
        for (Post p : posts.values()) {
            boolean mine = p.uid.equals(me._id) || me.reads.contains(p.uid);
            if (mine != recommend) l.add(p);
        }
        return postList(l, me, q);
    }

    /** Posts of anyone whose msg contains text, ignoring case. */
    JsonObject search(User me, JsonObject q) {
        String text = s(q, "text") == null ? "" : s(q, "text").toLowerCase(Locale.ROOT);
        List<Post> l = new ArrayList<Post>();
        for (Post p : posts.values()) {
            if (p.f.has("msg") && p.f.get("msg").getAsString().toLowerCase(Locale.ROOT).contains(text)) l.add(p);
        }
        return postList(l, me, q);
    }

    private JsonObject postList(List<Post> l, User me, JsonObject q) {
        Collections.sort(l, new Comparator<Post>() {
            @Override
            public int compare(Post a, Post b) {
                return Long.compare(b.dt, a.dt);
            }
        });
        JsonArray a = new JsonArray();
        for (Post p : page(l, q)) a.add(postJson(p, me, false));
        JsonObject o = new JsonObject();
        o.add("list", a);
        o.addProperty("cnt", l.size());
        return ok("o", o);
    }

    JsonObject postGet(User me, JsonObject q) {
        Post p = posts.get(s(q, "_id"));
        if (p == null) return err(E_NOT_FOUND);
        p.views++;
        return ok("o", postJson(p, me, true));
    }

    /** A type-0 post of the caller from msg, pics (fileIds) and ll [lat, lng], each optional. */
    JsonObject postSend(User me, JsonObject q) {
        Post p = new Post();
        p._id = newId("p");
        p.uid = me._id;
        p.dt = now();
        p.f = new JsonObject();
        p.f.addProperty("_id", p._id);
        p.f.addProperty("uid", p.uid);
        p.f.addProperty("type", 0);
        p.f.addProperty("dt", p.dt);
        for (String k : new String[] {"msg", "pics", "ll"}) {
            if (q.has(k)) p.f.add(k, q.get(k));
        }
        posts.put(p._id, p);
        return ok("o", postJson(p, me, false));
    }

    JsonObject commentJson(Comment c, User me) {
        JsonObject o = new JsonObject();
        o.addProperty("_id", c._id);
        o.addProperty("msg", c.msg);
        o.addProperty("dt", c.dt);
        o.add("__user", userJson(users.get(c.uid), me));
        if (c.pics != null) o.add("pics", c.pics);
        return o;
    }

    /** The limit comments older than the skip newest ones, newest first. */
    JsonObject comments(User me, JsonObject q) {
        Post p = posts.get(s(q, "_id"));
        if (p == null) return err(E_NOT_FOUND);
        int limit = n(q, "limit", 25);
        JsonArray a = new JsonArray();
        for (int i = p.comments.size() - 1 - n(q, "skip", 0); i >= 0 && a.size() < limit; i--) {
            a.add(commentJson(p.comments.get(i), me));
        }
        return ok("l", a);
    }

    JsonObject commentAdd(User me, JsonObject q) {
        Post p = posts.get(s(q, "_id"));
        if (p == null) return err(E_NOT_FOUND);
        Comment c = new Comment();
        c._id = newId("c");
        c.pid = p._id;
        c.uid = me._id;
        c.msg = s(q, "msg");
        c.dt = now();
        p.comments.add(c);
        return ok("o", commentJson(c, me));
    }

    JsonObject postLike(User me, JsonObject q) {
        Post p = posts.get(s(q, "_id"));
        return p == null ? err(E_NOT_FOUND) : likeJson(p._id, p.likes, me);
    }

    /** Toggles the caller's like: {_id, likes, me}. */
    private JsonObject likeJson(String id, Set<String> likes, User me) {
        if (!likes.remove(me._id)) likes.add(me._id);
        JsonObject o = idJson(id);
        o.addProperty("likes", likes.size());
        o.addProperty("me", likes.contains(me._id) ? 1 : 0);
        return ok("o", o);
    }

    /** The first rate of a user counts; later ones change nothing. */
    JsonObject reviewRate(User me, JsonObject q) {
        Post p = posts.get(s(q, "_id"));
        if (p == null) return err(E_NOT_FOUND);
        if (!p.rates.containsKey(me._id)) p.rates.put(me._id, n(q, "rate", 0));
        JsonObject o = idJson(p._id);
        rateFields(o, p, me);
        return ok("o", o);
    }

    // ---- pictures ----

    /** The bytes of a picture by fileId or picture id (the part before the first '.'). */
    byte[] image(String fileId) {
        int dot = fileId.indexOf('.');
        Pic p = pics.get(dot < 0 ? fileId : fileId.substring(0, dot));
        return p == null ? null : p.data;
    }

    JsonObject imgUpload(JsonObject q) {
        Pic p = new Pic();
        p._id = newId("img");
        p.name = s(q, "name");
        p.data = Base64.getDecoder().decode(s(q, "data"));
        int[] size = Images.jpegSize(p.data);
        p.w = size[0];
        p.h = size[1];
        pics.put(p._id, p);
        JsonObject o = idJson(p._id);
        o.addProperty("fileId", p._id + ".jpg");
        return ok("o", o);
    }

    JsonObject picGet(User me, JsonObject q) {
        Pic p = pics.get(s(q, "_id"));
        if (p == null) return err(E_NOT_FOUND);
        p.views++;
        boolean png = p.data[0] == (byte) 0x89;
        JsonObject o = idJson(p._id);
        o.addProperty("name", p.name);
        o.addProperty("origId", p._id + (png ? ".png" : ".jpg"));
        o.addProperty("type", png ? "image/png" : "image/jpeg");
        JsonObject cnt = new JsonObject();
        cnt.addProperty("views", p.views);
        cnt.addProperty("comments", 0);
        cnt.addProperty("likes", p.likes.size());
        o.add("cnt", cnt);
        JsonObject md = new JsonObject();
        md.addProperty("width", p.w);
        md.addProperty("height", p.h);
        o.add("md", md);
        o.addProperty("__isLiked", p.likes.contains(me._id) ? 1 : 0);
        return ok("o", o);
    }

    JsonObject picLike(User me, JsonObject q) {
        Pic p = pics.get(s(q, "_id"));
        return p == null ? err(E_NOT_FOUND) : likeJson(p._id, p.likes, me);
    }

    /** type 0: fish, 1: baits. */
    JsonObject attrList(JsonObject q) {
        JsonArray a = new JsonArray();
        for (JsonElement e : attributes) {
            if (e.getAsJsonObject().get("t").getAsInt() == n(q, "type", 0)) a.add(e);
        }
        return ok("l", a);
    }

    // ---- chats ----

    private Chat chatWith(User me, String other) {
        for (Chat c : chats.values()) {
            if (c.users.contains(me._id) && c.users.contains(other)) return c;
        }
        return null;
    }

    JsonObject msgJson(Msg m) {
        JsonObject o = idJson(m._id);
        o.addProperty("cid", m.cid);
        o.addProperty("uid", m.uid);
        o.addProperty("msg", m.msg);
        o.addProperty("dt", m.dt);
        return o;
    }

    /** The caller's chats, the one with the latest message first. */
    JsonObject chatList(User me, JsonObject q) {
        List<Chat> l = new ArrayList<Chat>();
        for (Chat c : chats.values()) {
            if (c.users.contains(me._id)) l.add(c);
        }
        Collections.sort(l, new Comparator<Chat>() {
            @Override
            public int compare(Chat a, Chat b) {
                return Long.compare(last(b).dt, last(a).dt);
            }
        });
        JsonArray a = new JsonArray();
        for (Chat c : page(l, q)) {
            String other = c.users.get(c.users.get(0).equals(me._id) ? 1 : 0);
            int unread = 0;
            for (Msg m : c.msgs) {
                if (!m.read && !m.uid.equals(me._id)) unread++;
            }
            JsonObject o = idJson(c._id);
            o.addProperty("__userId", other);
            o.add("__user", userJson(users.get(other), me));
            o.addProperty("__unread", unread);
            JsonObject lastMsg = new JsonObject();
            lastMsg.addProperty("msg", last(c).msg);
            lastMsg.addProperty("dt", last(c).dt);
            o.add("__last", lastMsg);
            a.add(o);
        }
        return ok("l", a);
    }

    private static Msg last(Chat c) {
        return c.msgs.get(c.msgs.size() - 1);
    }

    /** Messages with toId, newest first after skipping the skip newest; the caller has read them then. */
    JsonObject chatMessages(User me, JsonObject q) {
        Chat c = chatWith(me, s(q, "toId"));
        JsonArray a = new JsonArray();
        int limit = n(q, "limit", 100);
        for (int i = c == null ? -1 : c.msgs.size() - 1 - n(q, "skip", 0); i >= 0 && a.size() < limit; i--) {
            Msg m = c.msgs.get(i);
            if (!m.uid.equals(me._id)) m.read = true;
            a.add(msgJson(m));
        }
        return ok("l", a);
    }

    JsonObject chatSend(User me, JsonObject q) {
        User to = users.get(s(q, "toId"));
        if (to == null) return err(E_NOT_FOUND);
        Chat c = chatWith(me, to._id);
        if (c == null) {
            c = new Chat();
            c._id = newId("ch");
            c.users = new ArrayList<String>();
            c.users.add(me._id);
            c.users.add(to._id);
            chats.put(c._id, c);
        }
        Msg m = new Msg();
        m._id = newId("m");
        m.cid = c._id;
        m.uid = me._id;
        m.msg = s(q, "msg");
        m.dt = now();
        c.msgs.add(m);
        JsonObject o = new JsonObject();
        o.add("message", msgJson(m));
        JsonObject opt = q.getAsJsonObject("options");
        o.add("tempId", opt == null ? null : opt.get("tempId"));
        return ok("o", o);
    }

    // ---- depths ----

    JsonObject depthAdd(User me, JsonObject q) {
        Depth d = new Depth();
        d._id = newId("d");
        d.uid = me._id;
        d.val = q.get("val").getAsFloat();
        d.desc = s(q, "desc");
        if (q.has("ll")) {
            JsonArray ll = q.getAsJsonArray("ll");
            d.ll = new double[] {ll.get(0).getAsDouble(), ll.get(1).getAsDouble()};
        }
        depths.add(d);
        return ok("o", idJson(d._id));
    }

    /** The depths inside slippy-map tile z/x/y. */
    JsonObject tileDepths(int z, int y, int x) {
        double n = 1 << z;
        JsonArray a = new JsonArray();
        for (Depth d : depths) {
            if (d.ll == null) continue;
            double lat = Math.toRadians(d.ll[0]);
            int tx = (int) Math.floor((d.ll[1] + 180) / 360 * n);
            int ty = (int) Math.floor((1 - Math.log(Math.tan(lat) + 1 / Math.cos(lat)) / Math.PI) / 2 * n);
            if (tx != x || ty != y) continue;
            JsonObject o = idJson(d._id);
            JsonArray ll = new JsonArray();
            ll.add(new JsonPrimitive(d.ll[0]));
            ll.add(new JsonPrimitive(d.ll[1]));
            o.add("ll", ll);
            o.addProperty("c", 1);
            o.addProperty("val", d.val);
            a.add(o);
        }
        JsonObject o = new JsonObject();
        o.addProperty("z", z);
        o.addProperty("x", x);
        o.addProperty("y", y);
        o.addProperty("c", a.size());
        o.add("l", a);
        return ok("o", o);
    }

    // ---- helpers ----

    private String newId(String prefix) {
        return prefix + (++seq);
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static JsonObject idJson(String id) {
        JsonObject o = new JsonObject();
        o.addProperty("_id", id);
        return o;
    }

    static String s(JsonObject q, String k) {
        JsonElement e = q.get(k);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static int n(JsonObject q, String k, int def) {
        JsonElement e = q.get(k);
        return e == null || e.isJsonNull() ? def : e.getAsInt();
    }

    /** The part of l that skip and limit of q ask for. */
    static <T> List<T> page(List<T> l, JsonObject q) {
        int skip = Math.min(n(q, "skip", 0), l.size());
        return l.subList(skip, skip + Math.min(l.size() - skip, n(q, "limit", l.size())));
    }

    static JsonObject ok(String key, JsonElement value) {
        JsonObject o = err(0);
        if (key != null) o.add(key, value);
        return o;
    }

    static JsonObject err(int e) {
        JsonObject o = new JsonObject();
        o.addProperty("e", e);
        return o;
    }
}
