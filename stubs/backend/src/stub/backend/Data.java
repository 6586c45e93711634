package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The content of data.json, read once: config, channels, articles, videos, lives and so on, with
 * look-ups by id. "{base}" in the file becomes the server's own address; time fields below 1e11
 * are offsets in ms from the moment the file is read. Keys starting with "_" are links that are
 * never sent ("_channels": ids or "*" for every channel; "_specialid").
 */
final class Data {
    static final String DEMAND = "demand";
    private static final Set<String> TIME_KEYS = new HashSet<>(Arrays.asList(
            "updatetime", "expiry_date_start", "expiry_date_end", "createtime", "audit_time"));

    final JsonObject root;
    final Map<String, JsonObject> menus = new LinkedHashMap<>();
    final Map<String, JsonObject> channels = new HashMap<>();
    /** Channel id -> menu id of its top-level channel ("demand" for on-demand channels). */
    final Map<String, String> menuOf = new HashMap<>();
    final Map<String, String> typeNames = new LinkedHashMap<>();
    final Map<String, JsonObject> articles = new LinkedHashMap<>();
    final Map<String, JsonObject> videos = new LinkedHashMap<>();
    final Map<String, JsonObject> lives = new LinkedHashMap<>();
    final Map<String, JsonObject> specials = new LinkedHashMap<>();
    final Map<String, JsonObject> services = new HashMap<>();

    Data(File file, String base, long now) throws IOException {
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).replace("{base}", base);
        root = JsonParser.parseString(text).getAsJsonObject();
        shiftTimes(root, now);
        for (JsonElement m : root.getAsJsonObject("config").getAsJsonObject("baseConfiguration").getAsJsonArray("menu")) {
            menus.put(s(m.getAsJsonObject(), "menuid"), m.getAsJsonObject());
        }
        for (Map.Entry<String, JsonElement> e : root.getAsJsonObject("menuChannels").entrySet()) {
            indexChannels(e.getValue().getAsJsonArray(), e.getKey());
        }
        indexChannels(root.getAsJsonArray("demandChannels"), DEMAND);
        for (JsonElement t : root.getAsJsonArray("channelTypes")) {
            typeNames.put(s(t.getAsJsonObject(), "channel_typeid"), s(t.getAsJsonObject(), "channel_type_name"));
        }
        index(root.getAsJsonArray("articles"), "articleid", articles);
        index(root.getAsJsonArray("videos"), "videoid", videos);
        index(root.getAsJsonArray("lives"), "liveid", lives);
        index(root.getAsJsonArray("specials"), "specialid", specials);
        for (Map.Entry<String, JsonElement> e : root.getAsJsonObject("services").entrySet()) {
            for (JsonElement group : e.getValue().getAsJsonArray()) {
                index(group.getAsJsonObject().getAsJsonArray("appActivityVoList"), "activityid", services);
            }
        }
    }

    /** The item a like, collect or comment of this type ("1" article, "2" video, "3" live) points at. */
    JsonObject item(String type, String id) {
        if (id == null) return null;
        if ("1".equals(type)) return articles.get(id);
        if ("2".equals(type)) return videos.get(id);
        if ("3".equals(type)) return lives.get(id);
        return null;
    }

    /** Top-level channels of a menu id, or of "demand". */
    JsonArray topChannels(String menuid) {
        return DEMAND.equals(menuid) ? root.getAsJsonArray("demandChannels")
                : root.getAsJsonObject("menuChannels").getAsJsonArray(menuid);
    }

    /** The channel and all its descendants. */
    Set<String> subtree(String channelid) {
        Set<String> ids = new HashSet<>();
        collect(channels.get(channelid), ids);
        return ids;
    }

    /** Whether an item's "_channels" names "*" or one of these channels. */
    static boolean inChannels(JsonObject item, Set<String> ids) {
        JsonArray links = item.getAsJsonArray("_channels");
        if (links == null) return false;
        for (JsonElement l : links) {
            if ("*".equals(l.getAsString()) || ids.contains(l.getAsString())) return true;
        }
        return false;
    }

    /** A deep copy without the "_" link keys: what goes over the wire. */
    static JsonObject send(JsonObject o) {
        JsonObject copy = new JsonObject();
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            if (!e.getKey().startsWith("_")) copy.add(e.getKey(), e.getValue().deepCopy());
        }
        return copy;
    }

    static String s(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static boolean b(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && !e.isJsonNull() && e.getAsBoolean();
    }

    static long l(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsLong();
    }

    static List<JsonObject> objects(JsonArray a) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : a) list.add(e.getAsJsonObject());
        return list;
    }

    private void indexChannels(JsonArray list, String menuid) {
        for (JsonElement e : list) {
            JsonObject c = e.getAsJsonObject();
            channels.put(s(c, "channelid"), c);
            menuOf.put(s(c, "channelid"), menuid);
            if (c.has("children")) indexChannels(c.getAsJsonArray("children"), menuid);
        }
    }

    private void collect(JsonObject c, Set<String> ids) {
        if (c == null) return;
        ids.add(s(c, "channelid"));
        if (c.has("children")) {
            for (JsonElement k : c.getAsJsonArray("children")) collect(k.getAsJsonObject(), ids);
        }
    }

    private static void index(JsonArray list, String idKey, Map<String, JsonObject> into) {
        for (JsonElement e : list) into.put(s(e.getAsJsonObject(), idKey), e.getAsJsonObject());
    }

    private static void shiftTimes(JsonElement e, long now) {
        if (e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) shiftTimes(x, now);
        } else if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> x : e.getAsJsonObject().entrySet()) {
                JsonElement v = x.getValue();
                if (TIME_KEYS.contains(x.getKey()) && v.isJsonPrimitive() && v.getAsJsonPrimitive().isNumber()
                        && Math.abs(v.getAsLong()) < 100000000000L) {
                    x.setValue(new com.google.gson.JsonPrimitive(now + v.getAsLong()));
                } else {
                    shiftTimes(v, now);
                }
            }
        }
    }
}
