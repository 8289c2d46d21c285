// Part of the stand-in for the app's backend server (see BackendServer): accounts, captchas, third-party logins and
// device tokens under /account/api/.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import backend.BackendServer.Part;
import backend.BackendServer.Req;

class Accounts {

    static final int MAX_PHONE = 11;
    static final int MAX_CAPTCHA = 6;
    static final int MAX_NICKNAME = 30;     // ConstValue.LIMIT_FOR_NAME
    static final int MAX_AVATAR_URL = 1024;
    static final int MAX_AVATAR_BYTES = 2 * 1024 * 1024;
    static final int LEGACY_UNKNOWN = 10010225;
    static final int NOT_REGISTERED = 10010700;
    static final String EMPTY_SHA1 = "da39a3ee5e6b4b0d3255bfef95601890afd80709";
    static final String DEFAULT_AVATAR = "/media/avatar/default.png";

    static class Channel {
        int id;
        String name;
        int sortId;
    }

    static class User {
        String username;
        String password;    // SHA1 hex as the app sends it; null for an account made by sns register
        String nickname;
        String avatar;
        final Map<String, String> sns = new LinkedHashMap<>();                 // "wechat"/"qq" -> openid
        final List<Channel> channels = new ArrayList<>();                      // top first
        final LinkedHashMap<String, String> follows = new LinkedHashMap<>();   // bulletin id -> created, newest last
        final LinkedHashMap<String, String> collections = new LinkedHashMap<>(); // news id -> created, newest last
    }

    private final BackendServer m_server;
    private final Random m_random = new Random();
    private int m_nextChannelId = 1;
    private int m_nextUpload = 1;

    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, User> legacy = new LinkedHashMap<>();
    final Map<String, String> tokens = new HashMap<>();          // token -> user name
    final Map<String, String> captchas = new HashMap<>();        // purpose:phone -> code
    final Map<String, String> lastCaptcha = new HashMap<>();     // phone -> code
    final Map<String, String> pushTokens = new HashMap<>();
    final Map<String, String> deviceUsers = new HashMap<>();

    Accounts(BackendServer server, JsonObject seed) {
        m_server = server;
        for (JsonElement e : seed.getAsJsonArray("users")) {
            User u = userFromSeed(e.getAsJsonObject());
            users.put(u.username, u);
        }
        for (JsonElement e : seed.getAsJsonArray("legacy_users")) {
            User u = userFromSeed(e.getAsJsonObject());
            legacy.put(u.username, u);
        }
    }

    private User userFromSeed(JsonObject o) {
        User u = new User();
        u.username = o.get("username").getAsString();
        u.password = o.has("password") ? o.get("password").getAsString() : null;
        u.nickname = o.get("nickname").getAsString();
        u.avatar = m_server.abs(o.get("avatar").getAsString());
        for (Map.Entry<String, JsonElement> e : o.getAsJsonObject("sns").entrySet()) {
            u.sns.put(e.getKey(), e.getValue().getAsString());
        }
        JsonArray names = o.getAsJsonArray("channels");
        for (int i = 0; i < names.size(); i++) {
            Channel c = new Channel();
            c.id = m_nextChannelId++;
            c.name = names.get(i).getAsString();
            c.sortId = names.size() - i;
            u.channels.add(c);
        }
        for (JsonElement id : o.getAsJsonArray("follows")) {
            u.follows.put(id.getAsString(), "2016-03-20 12:00:00");
        }
        for (JsonElement id : o.getAsJsonArray("collections")) {
            u.collections.put(id.getAsString(), "2016-03-20 12:00:00");
        }
        return u;
    }

    User userOfToken(String token) {
        String name = tokens.get(token);
        return name == null ? null : users.get(name);
    }

    Channel newChannel(String name, int sortId) {
        Channel c = new Channel();
        c.id = m_nextChannelId++;
        c.name = name;
        c.sortId = sortId;
        return c;
    }

    Object route(Req r) {
        String key = r.method + " " + r.path;
        switch (key) {
            case "POST /account/api/register/sms/captcha":
            case "POST /account/api/register/voice/captcha":
                return sendCaptcha(r, "register");
            case "POST /account/api/sns/register/sms/captcha":
            case "POST /account/api/sns/register/voice/captcha":
                return sendCaptcha(r, "sns_register");
            case "POST /account/api/password/reset/sms/captcha":
            case "POST /account/api/password/reset/voice/captcha":
                return sendCaptcha(r, "reset");
            case "POST /account/api/register":
                return register(r);
            case "POST /account/api/login":
                return login(r);
            case "POST /account/api/logout":
                r.needUser();
                tokens.remove(r.authorization.substring(6).trim());
                return new JsonObject();
            case "POST /account/api/sns/login":
                return snsLogin(r);
            case "POST /account/api/sns/register":
                return snsRegister(r);
            case "POST /account/api/password/reset":
                return resetPassword(r);
            case "GET /account/api/me":
                return me(r.needUser());
            case "PUT /account/api/me":
                return changeMe(r, r.needUser());
            case "POST /account/api/sns":
                return bind(r, r.needUser());
            case "DELETE /account/api/sns": {
                User u = r.needUser();
                u.sns.remove(r.str("sns"));
                return me(u);
            }
            case "PUT /account/api/device/pushtoken":
                return pushToken(r);
            case "PUT /account/api/device/user": {
                User u = r.needUser();
                deviceUsers.put(need(r, "device_token"), u.username);
                return new JsonObject();
            }
            default:
                return null;
        }
    }

    // ---------------------------------------------------------------------------------------------

    private static String need(Req r, String name) {
        String v = r.str(name);
        if (v == null || v.isEmpty()) {
            throw BackendServer.error(BackendServer.BAD_REQUEST);
        }
        return v;
    }

    private static String phone(Req r, int emptyCode, int tooLongCode) {
        String phone = r.str("username");
        if (phone == null || phone.trim().isEmpty()) {
            throw BackendServer.error(emptyCode);
        }
        if (phone.length() > MAX_PHONE) {
            throw BackendServer.error(tooLongCode);
        }
        return phone;
    }

    private static String password(Req r, int emptyCode) {
        String password = r.str("password");
        if (password == null || password.isEmpty() || password.equalsIgnoreCase(EMPTY_SHA1)) {
            throw BackendServer.error(emptyCode);
        }
        return password;
    }

    private Object sendCaptcha(Req r, String purpose) {
        String phone;
        if (purpose.equals("register")) {
            phone = phone(r, 10010411, 10010413);
            if (users.containsKey(phone)) {
                throw BackendServer.error(10010417);
            }
        } else if (purpose.equals("sns_register")) {
            phone = phone(r, 10010911, 10010913);
            if (users.containsKey(phone)) {
                throw BackendServer.error(10010917);
            }
        } else {
            phone = phone(r, 10010311, 10010313);
            if (!users.containsKey(phone)) {
                throw BackendServer.error(NOT_REGISTERED);
            }
        }
        String code = String.format("%06d", m_random.nextInt(1000000));
        captchas.put(purpose + ":" + phone, code);
        lastCaptcha.put(phone, code);
        System.out.println("[backend] " + (r.path.contains("/voice/") ? "voice" : "sms") + " captcha for " + phone
                + " (" + purpose + "): " + code);
        return new JsonObject();
    }

    // Refuses an empty, over-long or wrong captcha; a right one is used up
    private void checkCaptcha(Req r, String purpose, String phone) {
        String captcha = r.str("captcha");
        if (captcha == null || captcha.isEmpty()) {
            throw BackendServer.error(10010121);
        }
        if (captcha.length() > MAX_CAPTCHA) {
            throw BackendServer.error(10010122);
        }
        if (!captcha.equals(captchas.get(purpose + ":" + phone))) {
            throw BackendServer.error(10010100);
        }
        captchas.remove(purpose + ":" + phone);
    }

    private JsonObject session(User u) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, u.username);
        JsonObject o = new JsonObject();
        o.addProperty("auth_token", token);
        o.addProperty("username", u.username);
        return o;
    }

    // With legacy_username the legacy account (nickname, channels, follows, collections) moves to the phone
    private Object register(Req r) {
        String phone = phone(r, 10010211, 10010213);
        if (users.containsKey(phone)) {
            throw BackendServer.error(10010222);
        }
        String password = password(r, 10010224);
        String legacyName = r.str("legacy_username");
        if (legacyName != null && !legacy.containsKey(legacyName)) {
            throw BackendServer.error(LEGACY_UNKNOWN);
        }
        checkCaptcha(r, "register", phone);
        User u;
        if (legacyName != null) {
            u = legacy.remove(legacyName);
        } else {
            u = new User();
            u.nickname = "用户" + phone.substring(Math.max(0, phone.length() - 4));
            u.avatar = m_server.abs(DEFAULT_AVATAR);
        }
        u.username = phone;
        u.password = password;
        users.put(phone, u);
        return session(u);
    }

    private Object login(Req r) {
        String name = r.str("username");
        if (name == null || name.isEmpty()) {
            throw BackendServer.error(10010611);
        }
        String password = password(r, 10010621);
        if (legacy.containsKey(name)) {
            throw BackendServer.error(10010601);
        }
        User u = users.get(name);
        if (u == null || u.password == null || !u.password.equalsIgnoreCase(password)) {
            throw BackendServer.error(10010600);
        }
        return session(u);
    }

    private User userOfOpenid(String sns, String openid) {
        for (User u : users.values()) {
            if (openid.equals(u.sns.get(sns))) {
                return u;
            }
        }
        return null;
    }

    private Object snsLogin(Req r) {
        String openid = r.str("openid");
        String sns = r.str("sns");
        User u = (openid == null || sns == null) ? null : userOfOpenid(sns, openid);
        if (u == null) {
            throw BackendServer.error(10010800);
        }
        return session(u);
    }

    private Object snsRegister(Req r) {
        String openid = need(r, "openid");
        String sns = need(r, "sns");
        String phone = phone(r, 10010911, 10010913);
        String nickname = r.str("nickname");
        if (nickname == null || nickname.trim().isEmpty()) {
            throw BackendServer.error(10010941);
        }
        if (nickname.length() > MAX_NICKNAME) {
            throw BackendServer.error(10010942);
        }
        String avatar = r.str("avatar");
        if (avatar != null && avatar.length() > MAX_AVATAR_URL) {
            throw BackendServer.error(10010953);
        }
        if (userOfOpenid(sns, openid) != null) {
            throw BackendServer.error(10010900);
        }
        if (users.containsKey(phone)) {
            throw BackendServer.error(10010917);
        }
        checkCaptcha(r, "sns_register", phone);
        User u = new User();
        u.username = phone;
        u.nickname = nickname;
        u.avatar = (avatar == null || avatar.isEmpty()) ? m_server.abs(DEFAULT_AVATAR) : avatar;
        u.sns.put(sns, openid);
        users.put(phone, u);
        return session(u);
    }

    private Object resetPassword(Req r) {
        String phone = phone(r, 10010711, 10010713);
        String password = password(r, 10010735);
        User u = users.get(phone);
        if (u == null) {
            throw BackendServer.error(NOT_REGISTERED);
        }
        checkCaptcha(r, "reset", phone);
        u.password = password;
        return new JsonObject();
    }

    private JsonObject me(User u) {
        JsonObject info = new JsonObject();
        info.addProperty("nickname", u.nickname);
        info.addProperty("avatar", u.avatar);
        info.addProperty("is_booked_channel", !u.channels.isEmpty());
        info.addProperty("is_collected_news", !u.collections.isEmpty());
        JsonArray sns = new JsonArray();
        for (String name : u.sns.keySet()) {
            sns.add(name);
        }
        JsonObject o = new JsonObject();
        o.add("info", info);
        o.add("sns", sns);
        return o;
    }

    // A JSON nickname, or a multipart "avatar" part whose bytes are then served at the new info.avatar
    private Object changeMe(Req r, User u) {
        if (r.multipart()) {
            Part part = r.parts().get("avatar");
            if (part == null) {
                throw BackendServer.error(10010522);
            }
            if (part.data.length == 0) {
                throw BackendServer.error(10010521);
            }
            if (part.data.length > MAX_AVATAR_BYTES) {
                throw BackendServer.error(10010525);
            }
            String name = part.fileName == null ? "" : part.fileName;
            String ext = name.lastIndexOf('.') >= 0 ? name.substring(name.lastIndexOf('.')).toLowerCase() : ".jpg";
            String type = part.type;
            if (type == null || type.startsWith("application/octet-stream")) {
                type = URLConnection.guessContentTypeFromName("a" + ext);
            }
            String path = "/media/avatar/upload-" + (m_nextUpload++) + ext;
            m_server.content.files.put(path, new BackendServer.Raw(type == null ? "image/jpeg" : type, part.data));
            u.avatar = m_server.abs(path);
        } else {
            String nickname = r.str("nickname");
            if (nickname == null || nickname.trim().isEmpty()) {
                throw BackendServer.error(10010511);
            }
            if (nickname.length() > MAX_NICKNAME) {
                throw BackendServer.error(10010512);
            }
            u.nickname = nickname;
        }
        return me(u);
    }

    private Object bind(Req r, User u) {
        String openid = need(r, "openid");
        String sns = need(r, "sns");
        User owner = userOfOpenid(sns, openid);
        if (owner != null && owner != u) {
            throw BackendServer.error(10010900);
        }
        u.sns.put(sns, openid);
        return me(u);
    }

    private Object pushToken(Req r) {
        String device = need(r, "device_token");
        String push = r.str("push_token");
        if (push != null) {
            pushTokens.put(device, push);
        }
        User u = r.user();
        if (u != null) {
            deviceUsers.put(device, u.username);
        }
        return new JsonObject();
    }
}
