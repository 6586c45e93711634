package stub.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * What the server remembers while it runs: users and their logins, SMS codes, likes, collections,
 * comments, channel subscriptions, play counts, feedback and uploaded pictures. Seeded from the
 * "users" and "comments" of data.json.
 */
final class State {

    static final class User {
        String userid, phone, password, nickname, headUrl;
        int sex, age;
        /** "loginType:openid" of the third-party accounts bound to this user. */
        final Set<String> binds = new LinkedHashSet<>();
        final List<String> activities = new ArrayList<>();
        /** "type:targetid", oldest first. */
        final Set<String> likes = new LinkedHashSet<>();
        final Set<String> collects = new LinkedHashSet<>();
        /** Subscribed top-level channel ids (home menus, on-demand), created on first use. */
        Set<String> homeSubs, demandSubs;
    }

    static final class Comment {
        String commentid, type, targetid, userid, content;
        long createtime;
        boolean top;
    }

    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, User> tokens = new HashMap<>();
    final Map<String, String> smsCodes = new HashMap<>();
    /** "loginType:openid" -> the profile sent by authorizedLogin, waiting for a phone to be bound. */
    final Map<String, JsonObject> pendingProfiles = new HashMap<>();
    final List<Comment> comments = new ArrayList<>();
    final Map<String, Integer> plays = new HashMap<>();
    final List<String> feedback = new ArrayList<>();
    final Map<String, byte[]> uploads = new HashMap<>();
    private int nextId = 1;

    State(Data data) {
        for (JsonElement e : data.root.getAsJsonArray("users")) {
            JsonObject o = e.getAsJsonObject();
            User u = new User();
            u.userid = Data.s(o, "userid");
            u.phone = Data.s(o, "phone");
            u.password = Data.s(o, "password");
            u.nickname = Data.s(o, "nickname");
            u.headUrl = Data.s(o, "head_url");
            u.sex = (int) Data.l(o, "sex");
            u.age = (int) Data.l(o, "age");
            for (JsonElement b : o.getAsJsonArray("binds")) {
                u.binds.add(Data.s(b.getAsJsonObject(), "loginType") + ":" + Data.s(b.getAsJsonObject(), "openid"));
            }
            for (JsonElement a : o.getAsJsonArray("activities")) u.activities.add(a.getAsString());
            users.put(u.userid, u);
        }
        for (JsonElement e : data.root.getAsJsonArray("comments")) {
            JsonObject o = e.getAsJsonObject();
            Comment c = new Comment();
            c.commentid = Data.s(o, "commentid");
            c.type = Data.s(o, "type");
            c.targetid = Data.s(o, "targetid");
            c.userid = Data.s(o, "userid");
            c.content = Data.s(o, "comment_content");
            c.createtime = Data.l(o, "createtime");
            c.top = Data.b(o, "top");
            comments.add(c);
        }
    }

    String newId(String prefix) {
        return prefix + "-" + (nextId++);
    }

    User byPhone(String phone) {
        for (User u : users.values()) if (phone.equals(u.phone)) return u;
        return null;
    }

    User byBind(String loginType, String openid) {
        for (User u : users.values()) if (u.binds.contains(loginType + ":" + openid)) return u;
        return null;
    }

    int count(String key, boolean collects) {
        int n = 0;
        for (User u : users.values()) if ((collects ? u.collects : u.likes).contains(key)) n++;
        return n;
    }

    List<Comment> commentsOn(String type, String targetid) {
        List<Comment> list = new ArrayList<>();
        for (Comment c : comments) if (c.type.equals(type) && c.targetid.equals(targetid)) list.add(c);
        return list;
    }
}
