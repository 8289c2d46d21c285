// Part of the stand-in for the app's backend server (see BackendServer): bulletins, news, channels, follows,
// collections, corrections, notifications, the version record and the files and pages the server serves itself.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.Accounts.Channel;
import backend.Accounts.User;
import backend.BackendServer.Raw;
import backend.BackendServer.Req;

class Content {

    static final int PAGE_SIZE = 10;
    static final int PART_SIZE = 3;         // items per part of /bulletin/api/search/ and /bulletin/api/index/
    static final int MAX_CHANNELS = 5;      // ChannelManagerActivity drops its add button at 5

    private final BackendServer m_server;
    private final Map<String, JsonObject> m_bulletins = new LinkedHashMap<>();     // newest first
    private final Map<String, JsonObject> m_news = new LinkedHashMap<>();          // newest first
    private final List<JsonObject> m_notifications = new ArrayList<>();            // newest first
    final JsonObject version;
    final Map<String, Raw> files = new HashMap<>();
    final List<Map<String, String>> corrections = new ArrayList<>();

    Content(BackendServer server, JsonObject seed) {
        m_server = server;
        for (JsonObject b : sorted(seed.getAsJsonArray("bulletins"), "released")) {
            absolute(b, "reference");
            m_bulletins.put(b.get("id").getAsString(), b);
        }
        for (JsonObject n : sorted(seed.getAsJsonArray("news"), "released")) {
            absolute(n, "img_url");
            absolute(n, "reference");
            m_news.put(n.get("id").getAsString(), n);
        }
        for (JsonObject n : sorted(seed.getAsJsonArray("notifications"), "sent")) {
            absolute(n, "url");
            m_notifications.add(n);
        }
        version = seed.getAsJsonObject("version");
        absolute(version, "downloadUrl");
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("files").entrySet()) {
            JsonObject f = e.getValue().getAsJsonObject();
            files.put(e.getKey(), new Raw(f.get("type").getAsString(), Base64.getDecoder().decode(f.get("base64").getAsString())));
        }
    }

    private static List<JsonObject> sorted(JsonArray array, final String dateField) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : array) {
            list.add(e.getAsJsonObject());
        }
        Collections.sort(list, (a, b) -> b.get(dateField).getAsString().compareTo(a.get(dateField).getAsString()));
        return list;
    }

    private void absolute(JsonObject o, String field) {
        if (o.has(field) && !o.get(field).isJsonNull()) {
            o.addProperty(field, m_server.abs(o.get(field).getAsString()));
        }
    }

    private static final Pattern CHANNEL = Pattern.compile("/bulletin/api/channel/([^/]+)(/top)?");
    private static final Pattern BULLETIN = Pattern.compile("/bulletin/api/bulletin/([^/]+)(/correct)?");
    private static final Pattern NEWS = Pattern.compile("/bulletin/api/news/([^/]+)");
    private static final Pattern NOTIFICATION_PAGE = Pattern.compile("/web/notification/([^/]+)");

    Object route(Req r) {
        String key = r.method + " " + r.path;
        switch (key) {
            case "GET /bulletin/api/channel":
                return channels(r.needUser());
            case "POST /bulletin/api/channel":
                return addChannel(r.needUser(), r.str("name"));
            case "GET /bulletin/api/bulletin":
                return page(bulletins(r.str("search"), r.user(), false), r.offset());
            case "GET /bulletin/api/bulletin/following_list":
                return page(follows(r.needUser()), r.offset());
            case "POST /bulletin/api/bulletin/follow":
                return mark(r, r.needUser().follows, m_bulletins, "bulletin_id", "follow");
            case "GET /bulletin/api/news":
                return page(news(r.str("search"), r.user()), r.offset());
            case "GET /bulletin/api/news/collection_list":
                return page(collections(r.needUser()), r.offset());
            case "POST /bulletin/api/news/collect":
                return mark(r, r.needUser().collections, m_news, "news_id", "collect");
            case "GET /bulletin/api/search":
                return search(r);
            case "GET /bulletin/api/index":
                return index(r.needUser());
            case "GET /notification/api/notification": {
                JsonArray all = new JsonArray();
                for (JsonObject n : m_notifications) {
                    all.add(n);
                }
                return page(all, r.offset());
            }
            case "GET /version/android":
                return version.deepCopy();
            case "GET /site/bulletin":
                return webPage(found(m_bulletins, r.str("bulletin")));
            case "GET /site/news":
                return webPage(found(m_news, r.str("news")));
            default:
                break;
        }
        Matcher m = CHANNEL.matcher(r.path);
        if (m.matches() && r.method.equals(m.group(2) == null ? "DELETE" : "PUT")) {
            return m.group(2) == null ? deleteChannel(r.needUser(), m.group(1)) : topChannel(r.needUser(), m.group(1));
        }
        m = BULLETIN.matcher(r.path);
        if (m.matches() && r.method.equals(m.group(2) == null ? "GET" : "POST")) {
            if (m.group(2) == null) {
                return bulletin(found(m_bulletins, m.group(1)), r.user(), true);
            }
            return correct(r, r.needUser(), m.group(1));
        }
        m = NEWS.matcher(r.path);
        if (m.matches() && r.method.equals("GET")) {
            return news(found(m_news, m.group(1)), r.user(), true);
        }
        m = NOTIFICATION_PAGE.matcher(r.path);
        if (m.matches() && r.method.equals("GET")) {
            for (JsonObject n : m_notifications) {
                if (n.get("id").getAsString().equals(m.group(1))) {
                    return webPage(n);
                }
            }
            throw new BackendServer.ApiError(404, BackendServer.NOT_FOUND);
        }
        if (r.method.equals("GET") && files.containsKey(r.path)) {
            return files.get(r.path);
        }
        return null;
    }

    private static JsonObject found(Map<String, JsonObject> map, String id) {
        JsonObject o = id == null ? null : map.get(id);
        if (o == null) {
            throw new BackendServer.ApiError(404, BackendServer.NOT_FOUND);
        }
        return o;
    }

    private static JsonObject page(JsonArray all, int offset) {
        JsonArray results = new JsonArray();
        for (int i = Math.max(offset, 0); i < all.size() && results.size() < PAGE_SIZE; i++) {
            results.add(all.get(i));
        }
        JsonObject o = new JsonObject();
        o.addProperty("count", all.size());
        o.add("results", results);
        return o;
    }

    // ---------------------------------------------------------------------------------------------
    // Search: words separated by spaces must all match; a word "a|b" matches when either does

    static boolean matches(String text, String search) {
        if (search == null) {
            return true;
        }
        text = text.toLowerCase();
        for (String word : search.toLowerCase().trim().split("\\s+")) {
            boolean any = word.isEmpty();
            for (String alternative : word.split("\\|")) {
                any |= !alternative.isEmpty() && text.contains(alternative);
            }
            if (!any) {
                return false;
            }
        }
        return true;
    }

    private static String text(JsonObject o, String... fields) {
        StringBuilder sb = new StringBuilder();
        for (String f : fields) {
            if (o.has(f) && !o.get(f).isJsonNull()) {
                sb.append(o.get(f).getAsString()).append('\n');
            }
        }
        return sb.toString();
    }

    private JsonArray bulletins(String search, User u, boolean full) {
        JsonArray list = new JsonArray();
        for (JsonObject b : m_bulletins.values()) {
            if (matches(text(b, "title", "subject_matter", "tender", "location", "content"), search)) {
                list.add(bulletin(b, u, full));
            }
        }
        return list;
    }

    private JsonArray news(String search, User u) {
        JsonArray list = new JsonArray();
        for (JsonObject n : m_news.values()) {
            if (matches(text(n, "title", "content", "origin_source"), search)) {
                list.add(news(n, u, false));
            }
        }
        return list;
    }

    private static JsonArray first(JsonArray list, int count) {
        JsonArray part = new JsonArray();
        for (int i = 0; i < list.size() && i < count; i++) {
            part.add(list.get(i));
        }
        return part;
    }

    // A list item leaves out content and contacts; a detail adds related_bulletins: the bulletins of its project by type
    private JsonObject bulletin(JsonObject b, User u, boolean full) {
        JsonObject o = b.deepCopy();
        o.remove("project_id");
        if (full) {
            String project = projectOf(b);
            Map<String, JsonArray> related = new TreeMap<>();
            List<JsonObject> all = new ArrayList<>(m_bulletins.values());
            Collections.reverse(all);
            for (JsonObject other : all) {
                if (projectOf(other).equals(project)) {
                    String type = other.get("kclass").getAsString();
                    if (!related.containsKey(type)) {
                        related.put(type, new JsonArray());
                    }
                    related.get(type).add(bulletin(other, u, false));
                }
            }
            JsonObject map = new JsonObject();
            for (Map.Entry<String, JsonArray> e : related.entrySet()) {
                map.add(e.getKey(), e.getValue());
            }
            o.add("related_bulletins", map);
        } else {
            o.remove("content");
            o.remove("contacters");
        }
        o.addProperty("is_followed", u != null && u.follows.containsKey(b.get("id").getAsString()));
        return o;
    }

    private static String projectOf(JsonObject b) {
        return b.has("project_id") ? b.get("project_id").getAsString() : b.get("id").getAsString();
    }

    private JsonObject news(JsonObject n, User u, boolean full) {
        JsonObject o = n.deepCopy();
        if (!full) {
            o.remove("content");
        }
        o.addProperty("is_collected", u != null && u.collections.containsKey(n.get("id").getAsString()));
        return o;
    }

    // ---------------------------------------------------------------------------------------------
    // Per user: follows, collections, channels, corrections

    private JsonArray follows(User u) {
        List<String> ids = new ArrayList<>(u.follows.keySet());
        Collections.reverse(ids);
        JsonArray list = new JsonArray();
        for (String id : ids) {
            list.add(bulletin(m_bulletins.get(id), u, false));
        }
        return list;
    }

    private JsonArray collections(User u) {
        List<String> ids = new ArrayList<>(u.collections.keySet());
        Collections.reverse(ids);
        JsonArray list = new JsonArray();
        for (String id : ids) {
            list.add(news(m_news.get(id), u, false));
        }
        return list;
    }

    // Body [{"<idField>": id, "<flagField>": bool, "created": time}, ...]; a set item moves to the newest end
    private Object mark(Req r, LinkedHashMap<String, String> marks, Map<String, JsonObject> items, String idField, String flagField) {
        JsonArray array = r.array();
        for (JsonElement e : array) {
            found(items, e.getAsJsonObject().get(idField).getAsString());
        }
        for (JsonElement e : array) {
            JsonObject o = e.getAsJsonObject();
            String id = o.get(idField).getAsString();
            marks.remove(id);
            if (o.get(flagField).getAsBoolean()) {
                marks.put(id, o.has("created") ? o.get("created").getAsString() : "");
            }
        }
        return new JsonObject();
    }

    private static JsonObject channel(Channel c) {
        JsonObject o = new JsonObject();
        o.addProperty("id", c.id);
        o.addProperty("name", c.name);
        o.addProperty("sort_id", c.sortId);
        return o;
    }

    private static JsonArray channels(User u) {
        JsonArray list = new JsonArray();
        for (Channel c : u.channels) {
            list.add(channel(c));
        }
        return list;
    }

    private static int topSortId(User u) {
        int max = 0;
        for (Channel c : u.channels) {
            max = Math.max(max, c.sortId);
        }
        return max + 1;
    }

    // A name the user holds already gives that channel back unchanged
    private Object addChannel(User u, String name) {
        if (name == null || name.trim().isEmpty()) {
            throw BackendServer.error(BackendServer.BAD_REQUEST);
        }
        for (Channel c : u.channels) {
            if (c.name.equals(name)) {
                return channel(c);
            }
        }
        if (u.channels.size() >= MAX_CHANNELS) {
            throw BackendServer.error(10020100);
        }
        Channel c = m_server.accounts.newChannel(name, topSortId(u));
        u.channels.add(0, c);
        return channel(c);
    }

    private static Channel channelOf(User u, String id) {
        for (Channel c : u.channels) {
            if (String.valueOf(c.id).equals(id)) {
                return c;
            }
        }
        throw new BackendServer.ApiError(404, BackendServer.NOT_FOUND);
    }

    private Object deleteChannel(User u, String id) {
        u.channels.remove(channelOf(u, id));
        return new JsonObject();
    }

    private Object topChannel(User u, String id) {
        Channel c = channelOf(u, id);
        c.sortId = topSortId(u);
        u.channels.remove(c);
        u.channels.add(0, c);
        return channel(c);
    }

    private Object correct(Req r, User u, String id) {
        Map<String, String> correction = new LinkedHashMap<>();
        correction.put("username", u.username);
        correction.put("bulletin_id", id);
        correction.put("summary", r.str("summary"));
        corrections.add(correction);
        return new JsonObject();
    }

    // ---------------------------------------------------------------------------------------------
    // Aggregates

    // bulletin: matches the keyword; channel: matches the keyword and one of the channels named ("a|b") or held;
    // news: matches the keyword
    private Object search(Req r) {
        String keyword = r.str("search");
        User u = r.user();
        List<String> names = new ArrayList<>();
        String named = r.str("channel");
        if (named != null && !named.trim().isEmpty()) {
            for (String name : named.split("[|,]")) {
                if (!name.trim().isEmpty()) {
                    names.add(name.trim());
                }
            }
        } else if (u != null) {
            for (Channel c : u.channels) {
                names.add(c.name);
            }
        }
        JsonObject o = new JsonObject();
        o.add("bulletin", first(bulletins(keyword, u, false), PART_SIZE));
        StringBuilder channelWord = new StringBuilder();
        for (String name : names) {
            channelWord.append(channelWord.length() > 0 ? "|" : "").append(name.replaceAll("\\s+", ""));
        }
        o.add("channel", names.isEmpty() ? new JsonArray()
                : first(bulletins((keyword == null ? "" : keyword) + " " + channelWord, u, false), PART_SIZE));
        o.add("news", first(news(keyword, u), PART_SIZE));
        return o;
    }

    // One part per channel the user holds, under its name, plus "news"
    private Object index(User u) {
        JsonObject o = new JsonObject();
        for (Channel c : u.channels) {
            o.add(c.name, first(bulletins(c.name, u, false), PART_SIZE));
        }
        o.add("news", first(news(null, u), PART_SIZE));
        return o;
    }

    // ---------------------------------------------------------------------------------------------
    // Web pages for the reference and notification urls

    private static Raw webPage(JsonObject o) {
        String title = escape(o.get("title").getAsString());
        String body = o.has("kclass") || o.has("img_url") ? o.get("content").getAsString() : "<p>" + escape(o.get("content").getAsString()) + "</p>";
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>"
                + title + "</h3>" + body + "</body></html>";
        return new Raw("text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
