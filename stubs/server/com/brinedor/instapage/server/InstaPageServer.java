/*
 * Stand-in for InstaPage's own HTTP server (the api host behind com.brinedor.instapage.Constants), which cannot be had.
 * A small working server on com.sun.net.httpserver, listening on 127.0.0.1 on a free port. It keeps users, posts, likes,
 * comments, follows, browses and notifications in memory and uploads in a temporary folder, and computes every answer
 * from what it was sent. The album-style, page-template and music catalogues and the JS config are data the run gives it
 * (the setters, or <folder>/catalogue.json: {"config":{},"albums":[],"pages":{"<albumid>":[]},"musics":[]}); "{base}" in
 * them is served as baseUrl(). The files they point at are served from the folder the run names, under /files/.
 *
 * Requests: POST (or GET) with form or multipart params. The token comes in header "auth" (ReadNetClient.addSecretHeader).
 * Calls that need the signed-in user answer a missing or unknown token with HTTP 401 {"code":401} (the handlers' onFailure);
 * other calls treat such a caller as anonymous. Success answers carry "code":200.
 *
 * Path                   Constants name        params -> answer
 * /publics/config        PUBLICS_CONFIG        - -> {data:{jsVersion,zipUrl,workshow}}
 * /publics/report        PUBLICS_REPORT        contentid
 * /posts/lists           POST_LISTS            skip,limit,mixid,sort -> {meta:{total,mixid},data:[post]} (public, newest first)
 * /users/timeline        USERS_TIMELINE        same, token: posts of the users I follow and mine
 * /users/browse          USERS_BROWSE          contentids="a,b" (post_views + 1 each)
 * /posts/info            POSTS_INFO            contentid -> {data:post with isLiked}
 * /posts/publics         POSTS_PUBLICS         contentid, public (0/1); token, owner
 * /likes/add, /likes/del LIKES_ADD, LIKES_DEL  contentid; token
 * /comments/lists        COMMENTS_LISTS        contentid,skip,limit,mixid -> {meta,data:[comment]}
 * /comments/add          COMMENTS_ADD          contentid,cbody,recid,city,longitude,latitude; token -> {data:comment}
 * /comments/del          COMMENTS_DEL          cid; token, comment author or post owner
 * /profiles/fans         PROFILES_FANS         uid,skip,limit -> {meta,data:[{isMyStar,fansNum,postsNum,starNum,isFans,isStar,isMe,userinfo}]}
 * /profiles/stars        PROFILES_STARS        same, the users uid follows
 * /notifications/list    NOTIFICATIONS_LIST    skip,limit; token -> {meta,data:[notification]}; marks them read
 * /notifications/delete  NOTIFICATIONS_DELETE  nid; token
 * /albums/lists          ALBUMS_LISTS          - -> {data:[category with albums]}
 * /albums/pages          ALBUMMS_PAGES         albumid -> {data:[category with pages]}
 * /musics/lists          MUSICS_LISTS          - -> {data:[category with musics]}
 * /musics/search         MUSIC_SEARCH          wd,skip,limit -> {data:[music]} (title or singer contains wd; catalogue and uploads)
 * /users/login           USERS_LOGIN           from,useropenid,username,usersex,headimgurl[,deviceid] -> {data:{uid,uname,gender,desc,icon,userfrom,token}}
 * /users/logout          USERS_LOGOUT          token (dropped)
 * /users/info            USERS_INFO            uid -> {data:{fansNum,postsNum,starNum,isFans,isStar,isMe,userinfo:{data}}}
 * /users/me              USERS_ME              token -> {data:{uid,uname,gender,desc,icon}}
 * /users/edit            USERS_EDIT            token; uname|desc|gender, or multipart file iconFile -> {data:{uid,uname,gender,desc,icon}}
 * /users/posts           USERS_POSTS           uid,skip,limit,mixid -> {isMe,meta,data:[post]} (the owner sees private posts too)
 * /posts/edit            POSTS_EDIT            contentid; token, owner -> {data:{contentid,body}}
 * /posts/delete          POSTS_DELETE          contentid; token, owner
 * /profiles/follow       PROFILES_FOLLOW       uid, isStar (0 = follow, 1 = stop following); token -> {data:{isStar}}
 * /notifications/unread  NOTIFICATIONS_UNREAD  token -> {data:{num}}
 * /users/pushtoken       USERS_PUSHTOKEN       token (the push token); token
 * /musics/upload         MUSICS_UPLOAD         token; multipart file "file" + songName,singer,ablumName,icon,dataSource,mid -> {data:{url,id}}
 * /posts/upload          (URL the JS uses)     multipart files + "params" JSON {title,albumid,body,isLandscape,isPublic,pageNum,thumbName[,contentid]};
 *                                              user by auth header/field or by deviceid -> {status:"1",data:{contentid,url,thumbImg,files}}
 * /files/<path>, /uploads/<name>, /posts/show/<contentid>: GET of the run's files, the uploads and a post's page.
 */
package com.brinedor.instapage.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InstaPageServer {

    private final HttpServer http;
    private final File folder;
    private final File uploads;
    private final String base;
    private final Map<String, Api> apis = new HashMap<String, Api>();

    private int seq = 100;
    private final Map<String, User> users = new LinkedHashMap<String, User>();
    private final Map<String, User> tokens = new HashMap<String, User>();
    private final List<Post> posts = new ArrayList<Post>();
    private final List<Comment> comments = new ArrayList<Comment>();
    private final List<Note> notes = new ArrayList<Note>();
    private final List<Follow> follows = new ArrayList<Follow>();
    private final List<JsonObject> uploadedMusics = new ArrayList<JsonObject>();
    private String config;
    private String albums = "[]";
    private String musics = "[]";
    private final Map<String, String> pages = new HashMap<String, String>();

    /** Starts the server on a free loopback port; files under /files/ come from folder (may be null). */
    public static InstaPageServer start(File folder) throws IOException {
        return new InstaPageServer(folder);
    }

    private InstaPageServer(File folder) throws IOException {
        this.folder = folder;
        uploads = Files.createTempDirectory("instapage-uploads").toFile();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort();
        routes();
        File cat = folder == null ? null : new File(folder, "catalogue.json");
        if (cat != null && cat.isFile()) {
            JsonObject c = JsonParser.parseString(new String(Files.readAllBytes(cat.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
            if (c.has("config")) config = c.get("config").toString();
            if (c.has("albums")) albums = c.get("albums").toString();
            if (c.has("musics")) musics = c.get("musics").toString();
            if (c.has("pages")) for (Map.Entry<String, JsonElement> e : c.getAsJsonObject("pages").entrySet()) pages.put(e.getKey(), e.getValue().toString());
        }
        http.createContext("/", ex -> serve(ex));
        http.start();
    }

    public String baseUrl() { return base; }

    /** URL of a file of the run's folder. */
    public String url(String relPath) { return base + "/files/" + relPath; }

    public void stop() { http.stop(0); }

    public synchronized void setJsConfig(String dataJson) { config = dataJson; }
    public synchronized void setAlbums(String dataJson) { albums = dataJson; }
    public synchronized void setPages(String albumid, String dataJson) { pages.put(albumid, dataJson); }
    public synchronized void setMusics(String dataJson) { musics = dataJson; }

    /** How often a post was reported. */
    public synchronized int reports(String contentid) { Post p = post(contentid); return p == null ? 0 : p.reports; }

    /** Runs an endpoint in-process as the user of token (or anonymous), e.g. to act as another user; returns the JSON answer. */
    public synchronized String call(String path, String token, String... kv) {
        Req r = new Req();
        for (int i = 0; i + 1 < kv.length; i += 2) r.p.put(kv[i], kv[i + 1]);
        r.me = token == null ? null : tokens.get(token);
        try {
            return apis.get(path).call(r).toString();
        } catch (Refused e) {
            return obj("code", 401, "msg", "not signed in").toString();
        }
    }

    // ---------------------------------------------------------------- data

    static class Item { int id; String key() { return String.valueOf(id); } }
    static class User extends Item { String uid, from, openid, uname, gender, desc, icon, token, deviceid, pushToken; }
    static class Post extends Item { String contentid, uid, title, thumbImg, url, albumid, body, isLandscape, pageNum; boolean pub; long time; int views, reports; Set<String> likes = new HashSet<String>(); }
    static class Comment extends Item { String cid, contentid, uid, body, reuid, rebody = ""; long time; }
    static class Note extends Item { String nid, touid, fromuid, action, contentid, cid, body = ""; long time; boolean read; }
    static class Follow extends Item { String from, to; }

    private interface Api { JsonObject call(Req r) throws Refused; }
    private static class Refused extends Exception { }
    private static class Part { String name, fileName; byte[] data; }
    private static class Req {
        Map<String, String> p = new HashMap<String, String>();
        List<Part> files = new ArrayList<Part>();
        User me;
        String deviceid;
        String p(String k) { String v = p.get(k); return v == null ? "" : v; }
        int n(String k, int def) { try { return Integer.parseInt(p(k).trim()); } catch (NumberFormatException e) { return def; } }
    }

    private int next() { return ++seq; }
    private static long now() { return System.currentTimeMillis() / 1000; }
    private static boolean empty(String s) { return s == null || s.length() == 0; }
    private User user(String uid) { return uid == null ? null : users.get(uid); }
    private Post post(String contentid) { for (Post p : posts) if (p.contentid.equals(contentid)) return p; return null; }
    private Comment comment(String cid) { for (Comment c : comments) if (c.cid.equals(cid)) return c; return null; }
    private boolean follows(User a, User b) {
        if (a == null || b == null) return false;
        for (Follow f : follows) if (f.from.equals(a.uid) && f.to.equals(b.uid)) return true;
        return false;
    }
    private boolean sees(Post p, User me) { return p != null && (p.pub || (me != null && me.uid.equals(p.uid))); }
    private User need(Req r) throws Refused { if (r.me == null) throw new Refused(); return r.me; }

    private void note(User to, User from, String action, Post p, Comment c) {
        if (to == null || to == from) return;
        Note n = new Note();
        n.id = next(); n.nid = n.key(); n.touid = to.uid; n.fromuid = from.uid; n.action = action; n.time = now();
        n.contentid = p == null ? null : p.contentid;
        if (c != null) { n.cid = c.cid; n.body = c.body; }
        notes.add(n);
    }

    // ---------------------------------------------------------------- JSON

    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) o.add((String) kv[i], json(kv[i + 1]));
        return o;
    }
    private static JsonElement json(Object v) {
        if (v == null) return JsonNull.INSTANCE;
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof Number) return new JsonPrimitive((Number) v);
        return new JsonPrimitive(v.toString());
    }
    private static JsonObject wrap(JsonElement e) { return obj("data", e); }
    private static JsonObject ok(JsonElement data) { return obj("code", 200, "data", data); }
    private static JsonObject ok() { return obj("code", 200); }
    private static JsonObject fail(int code, String msg) { return obj("code", code, "msg", msg); }
    private static String str(JsonObject o, String k) { return o.has(k) && o.get(k).isJsonPrimitive() ? o.get(k).getAsString() : ""; }
    private JsonElement cat(String text) { return JsonParser.parseString(text.replace("{base}", base)); }

    private JsonObject info(User u) {
        if (u == null) return new JsonObject();
        return obj("uid", u.uid, "icon", u.icon, "gender", u.gender, "desc", u.desc, "uname", u.uname);
    }

    private JsonObject relation(User u, User me) {
        int fans = 0, stars = 0, postsNum = 0;
        for (Follow f : follows) { if (f.to.equals(u.uid)) fans++; if (f.from.equals(u.uid)) stars++; }
        for (Post p : posts) if (p.uid.equals(u.uid) && sees(p, me)) postsNum++;
        return obj("fansNum", String.valueOf(fans), "postsNum", String.valueOf(postsNum), "starNum", String.valueOf(stars),
                "isFans", follows(u, me) ? "1" : "0", "isStar", follows(me, u) ? 1 : 0, "isMyStar", follows(me, u) ? 1 : 0,
                "isMe", u == me ? 1 : 0, "userinfo", wrap(info(u)));
    }

    private JsonObject album(String albumid) {
        for (JsonElement c : cat(albums).getAsJsonArray()) {
            JsonObject category = c.getAsJsonObject();
            if (!category.has("albums")) continue;
            for (JsonElement a : category.getAsJsonArray("albums")) {
                JsonObject o = a.getAsJsonObject();
                if (albumid.equals(str(o, "albumid"))) {
                    if (category.has("categoryid")) o.add("categoryid", category.get("categoryid"));
                    return o;
                }
            }
        }
        return obj("albumid", albumid);
    }

    private JsonObject post(Post p, User me) {
        int count = 0;
        for (Comment c : comments) if (c.contentid.equals(p.contentid)) count++;
        return obj("contentid", p.contentid, "title", p.title, "thumbImg", p.thumbImg, "isPublic", p.pub ? "1" : "0",
                "url", p.url, "albumid", p.albumid, "createdAt", String.valueOf(p.time), "isLandscape", p.isLandscape,
                "pageNum", p.pageNum, "isLiked", me != null && p.likes.contains(me.uid) ? "1" : "0",
                "counter", wrap(obj("post_views", String.valueOf(p.views), "post_favs", "0", "post_comments", String.valueOf(count),
                        "post_likes", String.valueOf(p.likes.size()), "post_shares", "0")),
                "userinfo", wrap(info(user(p.uid))), "album", wrap(album(p.albumid)));
    }

    private JsonObject comment(Comment c, User me) {
        Post p = post(c.contentid);
        return obj("cid", c.cid, "contentid", c.contentid, "body", c.body, "rebody", c.rebody, "createdAt", String.valueOf(c.time),
                "isHost", p != null && c.uid.equals(p.uid) ? "1" : "0", "isOwner", me != null && c.uid.equals(me.uid) ? "1" : "0",
                "userinfo", wrap(info(user(c.uid))), "reuserinfo", wrap(info(user(c.reuid))));
    }

    private JsonObject notification(Note n, User me) {
        JsonObject o = obj("nid", n.nid, "action", n.action, "createdAt", String.valueOf(n.time), "body", n.body,
                "attachment", obj("cid", n.cid == null ? "" : n.cid), "userinfo", wrap(info(user(n.fromuid))));
        Post p = post(n.contentid);
        if (p != null) o.add("postinfo", wrap(post(p, me)));
        return o;
    }

    /** One page of items (newest first): skip, limit, and mixid = the newest id the first page saw. */
    private <T extends Item> JsonObject page(List<T> items, Req r, Function<T, JsonObject> f) {
        Collections.sort(items, (a, b) -> b.id - a.id);
        int skip = Math.max(0, r.n("skip", 0)), limit = r.n("limit", 30), mixid = r.n("mixid", 0);
        if (limit <= 0) limit = 30;
        List<T> l = new ArrayList<T>();
        for (T t : items) if (mixid <= 0 || t.id <= mixid) l.add(t);
        JsonArray a = new JsonArray();
        for (int i = skip; i < Math.min(l.size(), skip + limit); i++) a.add(f.apply(l.get(i)));
        int top = mixid > 0 ? mixid : (l.isEmpty() ? 0 : l.get(0).id);
        return obj("code", 200, "meta", obj("total", l.size(), "mixid", top), "data", a);
    }

    private String save(Part f) throws IOException {
        String name = next() + "_" + (empty(f.fileName) ? "file" : f.fileName.replaceAll("[^A-Za-z0-9._-]", "_"));
        Files.write(new File(uploads, name).toPath(), f.data);
        return base + "/uploads/" + name;
    }

    // ---------------------------------------------------------------- endpoints

    private void routes() {
        apis.put("/publics/config", r -> config == null ? fail(404, "no config") : obj("code", 200, "data", cat(config)));
        apis.put("/albums/lists", r -> ok(cat(albums)));
        apis.put("/albums/pages", r -> ok(cat(pages.containsKey(r.p("albumid")) ? pages.get(r.p("albumid")) : "[]")));
        apis.put("/musics/lists", r -> ok(cat(musics)));
        apis.put("/musics/search", r -> {
            List<JsonObject> all = new ArrayList<JsonObject>();
            for (JsonElement c : cat(musics).getAsJsonArray())
                if (c.getAsJsonObject().has("musics")) for (JsonElement m : c.getAsJsonObject().getAsJsonArray("musics")) all.add(m.getAsJsonObject());
            all.addAll(uploadedMusics);
            String wd = r.p("wd").toLowerCase();
            JsonArray found = new JsonArray();
            for (JsonObject m : all)
                if (str(m, "title").toLowerCase().contains(wd) || str(m, "singer").toLowerCase().contains(wd)) found.add(m);
            int skip = Math.max(0, r.n("skip", 0)), limit = r.n("limit", 30) <= 0 ? 30 : r.n("limit", 30);
            JsonArray a = new JsonArray();
            for (int i = skip; i < Math.min(found.size(), skip + limit); i++) a.add(found.get(i));
            return obj("code", 200, "meta", obj("total", found.size(), "mixid", 0), "data", a);
        });

        apis.put("/users/login", r -> {
            String from = r.p("from"), openid = r.p("useropenid");
            if (empty(from) || empty(openid)) return fail(400, "from and useropenid needed");
            User u = null;
            for (User x : users.values()) if (x.from.equals(from) && x.openid.equals(openid)) u = x;
            if (u == null) {
                u = new User();
                u.id = next(); u.uid = u.key(); u.from = from; u.openid = openid;
                u.uname = r.p("username"); u.gender = r.p("usersex"); u.icon = r.p("headimgurl"); u.desc = "";
                users.put(u.uid, u);
            }
            if (u.token == null) { u.token = UUID.randomUUID().toString().replace("-", ""); tokens.put(u.token, u); }
            if (!empty(r.deviceid)) u.deviceid = r.deviceid;
            JsonObject d = info(u);
            d.addProperty("userfrom", from);
            d.addProperty("token", u.token);
            return ok(d);
        });
        apis.put("/users/logout", r -> { User me = need(r); tokens.remove(me.token); me.token = null; return ok(); });
        apis.put("/users/me", r -> ok(info(need(r))));
        apis.put("/users/info", r -> {
            User u = empty(r.p("uid")) ? r.me : user(r.p("uid"));
            return u == null ? fail(404, "no such user") : ok(relation(u, r.me));
        });
        apis.put("/users/edit", r -> {
            User me = need(r);
            if (r.p.containsKey("uname")) me.uname = r.p("uname");
            if (r.p.containsKey("desc")) me.desc = r.p("desc");
            if (r.p.containsKey("gender")) me.gender = r.p("gender");
            for (Part f : r.files) if ("iconFile".equals(f.name)) me.icon = saved(f);
            return ok(info(me));
        });
        apis.put("/users/pushtoken", r -> { need(r).pushToken = r.p("token"); return ok(); });

        apis.put("/profiles/follow", r -> {
            User me = need(r), u = user(r.p("uid"));
            if (u == null || u == me) return fail(400, "no such user");
            if ("1".equals(r.p("isStar"))) {
                for (int i = follows.size() - 1; i >= 0; i--)
                    if (follows.get(i).from.equals(me.uid) && follows.get(i).to.equals(u.uid)) follows.remove(i);
            } else if (!follows(me, u)) {
                Follow f = new Follow();
                f.id = next(); f.from = me.uid; f.to = u.uid;
                follows.add(f);
                note(u, me, "addfans", null, null);
            }
            return ok(obj("isStar", follows(me, u) ? 1 : 0));
        });
        apis.put("/profiles/fans", r -> followList(r, true));
        apis.put("/profiles/stars", r -> followList(r, false));

        apis.put("/posts/lists", r -> {
            List<Post> l = new ArrayList<Post>();
            for (Post p : posts) if (p.pub) l.add(p);
            return page(l, r, p -> post(p, r.me));
        });
        apis.put("/users/timeline", r -> {
            User me = need(r);
            List<Post> l = new ArrayList<Post>();
            for (Post p : posts) if (p.pub && (p.uid.equals(me.uid) || follows(me, user(p.uid)))) l.add(p);
            return page(l, r, p -> post(p, me));
        });
        apis.put("/users/posts", r -> {
            User u = empty(r.p("uid")) ? r.me : user(r.p("uid"));
            if (u == null) return fail(404, "no such user");
            List<Post> l = new ArrayList<Post>();
            for (Post p : posts) if (p.uid.equals(u.uid) && sees(p, r.me)) l.add(p);
            JsonObject o = page(l, r, p -> post(p, r.me));
            o.addProperty("isMe", u == r.me ? 1 : 0);
            return o;
        });
        apis.put("/users/browse", r -> {
            for (String id : r.p("contentids").split(",")) { Post p = post(id.trim()); if (p != null) p.views++; }
            return ok();
        });
        apis.put("/posts/info", r -> {
            Post p = post(r.p("contentid"));
            return sees(p, r.me) ? ok(post(p, r.me)) : fail(404, "no such post");
        });
        apis.put("/publics/report", r -> {
            Post p = post(r.p("contentid"));
            if (p == null) return fail(404, "no such post");
            p.reports++;
            return ok();
        });
        apis.put("/posts/publics", r -> {
            Post p = own(r);
            if (p == null) return fail(403, "not your post");
            p.pub = "1".equals(r.p("public"));
            return ok();
        });
        apis.put("/posts/edit", r -> {
            Post p = own(r);
            return p == null ? fail(403, "not your post") : ok(obj("contentid", p.contentid, "body", p.body));
        });
        apis.put("/posts/delete", r -> {
            Post p = own(r);
            if (p == null) return fail(403, "not your post");
            posts.remove(p);
            comments.removeIf(c -> c.contentid.equals(p.contentid));
            notes.removeIf(n -> p.contentid.equals(n.contentid));
            return ok();
        });
        apis.put("/posts/upload", r -> upload(r));

        apis.put("/likes/add", r -> {
            User me = need(r);
            Post p = post(r.p("contentid"));
            if (!sees(p, me)) return fail(404, "no such post");
            if (p.likes.add(me.uid)) note(user(p.uid), me, "like", p, null);
            return ok();
        });
        apis.put("/likes/del", r -> {
            User me = need(r);
            Post p = post(r.p("contentid"));
            if (p == null) return fail(404, "no such post");
            p.likes.remove(me.uid);
            return ok();
        });

        apis.put("/comments/lists", r -> {
            Post p = post(r.p("contentid"));
            if (!sees(p, r.me)) return fail(404, "no such post");
            List<Comment> l = new ArrayList<Comment>();
            for (Comment c : comments) if (c.contentid.equals(p.contentid)) l.add(c);
            return page(l, r, c -> comment(c, r.me));
        });
        apis.put("/comments/add", r -> {
            User me = need(r);
            Post p = post(r.p("contentid"));
            if (!sees(p, me)) return fail(404, "no such post");
            if (r.p("cbody").trim().length() == 0) return fail(400, "empty comment");
            Comment c = new Comment();
            c.id = next(); c.cid = c.key(); c.contentid = p.contentid; c.uid = me.uid; c.body = r.p("cbody"); c.time = now();
            Comment re = comment(r.p("recid"));
            if (re != null && re.contentid.equals(p.contentid)) { c.reuid = re.uid; c.rebody = re.body; }
            comments.add(c);
            if (re != null) note(user(re.uid), me, "reply", p, c);
            if (re == null || !p.uid.equals(re.uid)) note(user(p.uid), me, "comment", p, c);
            return ok(comment(c, me));
        });
        apis.put("/comments/del", r -> {
            User me = need(r);
            Comment c = comment(r.p("cid"));
            if (c == null) return fail(404, "no such comment");
            Post p = post(c.contentid);
            if (!c.uid.equals(me.uid) && (p == null || !p.uid.equals(me.uid))) return fail(403, "not yours");
            comments.remove(c);
            return ok();
        });

        apis.put("/notifications/list", r -> {
            User me = need(r);
            List<Note> l = new ArrayList<Note>();
            for (Note n : notes) if (n.touid.equals(me.uid)) l.add(n);
            JsonObject o = page(l, r, n -> notification(n, me));
            for (Note n : l) n.read = true;
            return o;
        });
        apis.put("/notifications/delete", r -> {
            User me = need(r);
            return notes.removeIf(n -> n.nid.equals(r.p("nid")) && n.touid.equals(me.uid)) ? ok() : fail(404, "no such notification");
        });
        apis.put("/notifications/unread", r -> {
            User me = need(r);
            int num = 0;
            for (Note n : notes) if (n.touid.equals(me.uid) && !n.read) num++;
            return ok(obj("num", num));
        });

        apis.put("/musics/upload", r -> {
            User me = need(r);
            if (r.files.isEmpty()) return fail(400, "no file");
            String url = saved(r.files.get(0));
            String id = String.valueOf(next());
            uploadedMusics.add(obj("id", id, "icon", r.p("icon"), "url", url, "title", r.p("songName"), "singer", r.p("singer"),
                    "zipUrl", "", "dataSource", "online", "uploader", me.uname, "themeType", 0));
            return ok(obj("url", url, "id", id));
        });
    }

    private String saved(Part f) {
        try { return save(f); } catch (IOException e) { throw new IllegalStateException(e); }
    }

    private Post own(Req r) throws Refused {
        User me = need(r);
        Post p = post(r.p("contentid"));
        return p != null && p.uid.equals(me.uid) ? p : null;
    }

    private JsonObject followList(Req r, boolean fans) {
        User u = empty(r.p("uid")) ? r.me : user(r.p("uid"));
        if (u == null) return fail(404, "no such user");
        List<Follow> l = new ArrayList<Follow>();
        for (Follow f : follows) if ((fans ? f.to : f.from).equals(u.uid)) l.add(f);
        return page(l, r, f -> relation(user(fans ? f.from : f.to), r.me));
    }

    /** The album editor's upload: files plus a "params" JSON make (or, with an own contentid, update) a post. */
    private JsonObject upload(Req r) {
        JsonObject prm = new JsonObject();
        try { if (!empty(r.p("params"))) prm = JsonParser.parseString(r.p("params")).getAsJsonObject(); } catch (RuntimeException e) { }
        User u = r.me;
        if (u == null) u = tokens.get(empty(r.p("auth")) ? str(prm, "auth") : r.p("auth"));
        if (u == null && !empty(r.deviceid)) for (User x : users.values()) if (x.token != null && r.deviceid.equals(x.deviceid)) u = x;
        if (u == null) return obj("status", "0", "msg", "not signed in");
        Post p = post(str(prm, "contentid"));
        if (p == null || !p.uid.equals(u.uid)) {
            p = new Post();
            p.id = next(); p.contentid = p.key(); p.uid = u.uid; p.time = now(); p.url = base + "/posts/show/" + p.contentid;
            posts.add(p);
        }
        JsonObject files = new JsonObject();
        String body = str(prm, "body"), first = null;
        for (Part f : r.files) {
            String url = saved(f);
            files.addProperty(f.fileName, url);
            body = body.replace("\"" + f.fileName + "\"", "\"" + url + "\"");
            if (first == null) first = url;
        }
        p.title = str(prm, "title");
        p.albumid = empty(str(prm, "albumid")) ? r.p("albumid") : str(prm, "albumid");
        p.isLandscape = empty(str(prm, "isLandscape")) ? "0" : str(prm, "isLandscape");
        p.pageNum = str(prm, "pageNum");
        p.pub = !"0".equals(str(prm, "isPublic"));
        p.body = body;
        String thumb = str(prm, "thumbName");
        if (files.has(thumb)) p.thumbImg = files.get(thumb).getAsString();
        else if (first != null) p.thumbImg = first;
        else if (p.thumbImg == null) p.thumbImg = "";
        return obj("status", "1", "data", obj("contentid", p.contentid, "url", p.url, "thumbImg", p.thumbImg, "files", files));
    }

    // ---------------------------------------------------------------- HTTP

    private synchronized void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/files/")) { file(ex, folder, path.substring(7)); return; }
            if (path.startsWith("/uploads/")) { file(ex, uploads, path.substring(9)); return; }
            Req r = read(ex);
            if (path.startsWith("/posts/show/")) {
                Post p = post(path.substring(12));
                if (!sees(p, r.me)) { send(ex, 404, "text/html", new byte[0]); return; }
                String html = "<html><head><meta charset=\"utf-8\"><title>" + esc(p.title) + "</title></head><body><h1>" + esc(p.title)
                        + "</h1><img src=\"" + esc(p.thumbImg) + "\"></body></html>";
                send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
                return;
            }
            Api api = apis.get(path);
            JsonObject answer;
            int status = 200;
            if (api == null) { status = 404; answer = fail(404, "no such path"); }
            else try { answer = api.call(r); } catch (Refused e) { status = 401; answer = fail(401, "not signed in"); }
            send(ex, status, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            send(ex, 500, "application/json; charset=utf-8", fail(500, String.valueOf(e)).toString().getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static String esc(String s) { return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;"); }

    private Req read(HttpExchange ex) throws IOException {
        Req r = new Req();
        form(ex.getRequestURI().getRawQuery(), r.p);
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase().startsWith("multipart/")) {
            Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
            if (m.find()) multipart(body, m.group(1), r);
        } else if (body.length > 0) {
            form(new String(body, StandardCharsets.UTF_8), r.p);
        }
        String token = ex.getRequestHeaders().getFirst("auth");
        r.me = token == null ? null : tokens.get(token);
        r.deviceid = ex.getRequestHeaders().getFirst("deviceid");
        if (empty(r.deviceid)) r.deviceid = r.p.get("deviceid");
        if (r.me != null && !empty(r.deviceid)) r.me.deviceid = r.deviceid;
        return r;
    }

    private static void form(String s, Map<String, String> p) {
        if (empty(s)) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) p.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
    }

    private static void multipart(byte[] b, String boundary, Req r) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] gap = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(b, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length + 2;
            int next = indexOf(b, delim, start);
            int headEnd = indexOf(b, gap, start);
            if (next < 0 || headEnd < 0 || headEnd > next) break;
            String head = new String(b, start, headEnd - start, StandardCharsets.UTF_8);
            Part part = new Part();
            part.name = attr(head, "name");
            part.fileName = attr(head, "filename");
            part.data = Arrays.copyOfRange(b, headEnd + 4, Math.max(headEnd + 4, next - 2));
            if (part.fileName != null) r.files.add(part);
            else if (part.name != null) r.p.put(part.name, new String(part.data, StandardCharsets.UTF_8));
            pos = next;
        }
    }

    private static String attr(String head, String key) {
        Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE).matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] b, byte[] what, int from) {
        outer:
        for (int i = Math.max(0, from); i <= b.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) if (b[i + j] != what[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static void file(HttpExchange ex, File dir, String rel) throws IOException {
        File f = dir == null ? null : new File(dir, URLDecoder.decode(rel, StandardCharsets.UTF_8)).getCanonicalFile();
        if (f == null || !f.isFile() || !f.getPath().startsWith(dir.getCanonicalPath() + File.separator)) {
            send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        String type = URLConnection.guessContentTypeFromName(f.getName());
        send(ex, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(f.toPath()));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream out = ex.getResponseBody();
            out.write(body);
            out.close();
        }
    }
}
