/*
 * Wraps the app's server API as one process-wide object on top of Volley. Each public method
 * builds a URL from Define.SERVER_URL plus a fixed path, packs its arguments into a map or list,
 * and passes them to a private GET, POST, PUT or DELETE helper, which queues a DataRequest or
 * MultipartRequest on NetClient's queue. Replies come back through SuccessResponseListener, which
 * unwraps the server's error_code and ret envelope, or through FailureResponseListener, which
 * reads an error code from a failed reply and may show a toast. The auth token is the shared
 * state: login, register and third-party flows store it in memory and in preferences, logout
 * clears it, and request headers send it whenever it is set. init must run before any request,
 * since it sets up NetClient, restores the saved token and creates the ErrorHandler.
 */
package com.bravofen.app.datasource;

import android.content.Context;
import android.graphics.Bitmap;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bravofen.app.baseFunction.Define;
import com.bravofen.app.baseFunction.GeneralHelper;
import com.bravofen.app.baseFunction.StaticFunction;
import com.bravofen.app.common.Utility;
import com.bravofen.app.datasource.DataCallback.FailureCallback;
import com.bravofen.app.datasource.DataCallback.ImageCallback;
import com.bravofen.app.datasource.DataCallback.SuccessCallback;
import com.bravofen.app.ui.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the auth token and error handler used by every request, and its inner request and listener
 * classes read both directly, which is why they are non-static inner classes.
 */
public class DataSource {

    /**
     * Created lazily by getInstance and stays null until the first call.
     */
    private static DataSource m_instance = null;
    /**
     * Keys of the server's JSON envelope: error_code carries a status, where
     * SuccessResponseListener treats 0 as success, and ret carries the payload.
     */
    private final String ERROR_CODE = "error_code";
    private final String ERROR_MESSAGE = "error_message";
    private final String RET = "ret";
    /**
     * Preference key under which the token is saved; the same text is the field name read from
     * login and register replies.
     */
    private final String AUTH_TOKEN = "auth_token";

    /**
     * Null means logged out. The getHeaders methods read it when the request is performed, not
     * when it is queued, so they always send whichever token is current at that moment.
     */
    private String m_authToken;

    /**
     * Created in init; FailureResponseListener asks it whether an error code is ignored and which
     * message to show for it.
     */
    private ErrorHandler m_errorHandler;

    /**
     * Synchronized, so two threads making the first call at the same time cannot create two
     * instances; the instance still cannot send requests until init has run.
     */
    public static synchronized DataSource getInstance() {
        if (m_instance == null) {
            m_instance =  new DataSource();
        }
        return m_instance;
    }

    /**
     * Must run once before any request: NetClient supplies the queue every helper uses, and
     * FailureResponseListener dereferences m_errorHandler. Restoring a token saved in an earlier
     * session lets isLogin return true right after start.
     */
    public void init(Context context) {
        NetClient.init(context);
        m_authToken = Utility.readPreference(AUTH_TOKEN);
        m_errorHandler = new ErrorHandler();
    }

    /**
     * True whenever a token is held, whether it was restored in init or set by a login or register
     * reply; the token is not checked with the server.
     */
    public boolean isLogin() {
        if (m_authToken == null) {
            return false;
        }
        return true;
    }

    //register
    public void register(String userName, String password, String captcha,
                         final SuccessCallback success, FailureCallback failure) {
        String url = makeUrl("/account/api/register/");
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("username", userName);
        // Sends the result of Utility.SHA1 rather than the password as typed; login and
        // resetPassword do the same, so the server sees one form.
        params.put("password", Utility.SHA1(password));
        params.put("captcha", captcha);
        // Wraps the caller's callback so the token is stored in memory and in preferences before
        // the caller sees success. A reply without auth_token makes getString throw JSONException,
        // which SuccessResponseListener turns into a parse-failed toast and onFailed(0).
        postRequest(url, params, new SuccessCallback() {
            @Override
            public void onSucceed(JSONObject results) throws JSONException {
                m_authToken = results.getString("auth_token");
                Utility.savePreference(AUTH_TOKEN, m_authToken);
                if (success != null) {
                    success.onSucceed(results);
                }
            }
        }, failure);
    }
    //register
    public void register(String regName, String userName, String password, String captcha,
                         final SuccessCallback success, FailureCallback failure) {
        String url = makeUrl("/account/api/register/");
        Map<String, Object> params = new HashMap<String, Object>();
        // Same request as the other register overload, plus legacy_username taken from regName.
        params.put("legacy_username", regName);
        params.put("username", userName);
        params.put("password", Utility.SHA1(password));
        params.put("captcha", captcha);
        postRequest(url, params, new SuccessCallback() {
            @Override
            public void onSucceed(JSONObject results) throws JSONException {
                m_authToken = results.getString("auth_token");
                Utility.savePreference(AUTH_TOKEN, m_authToken);
                if (success != null) {
                    success.onSucceed(results);
                }
            }
        }, failure);
    }

    //login
    public void login(String userName, String password,
                      final SuccessCallback success, FailureCallback failure) {
        String url = makeUrl("/account/api/login/");
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("username", userName);
        params.put("password", Utility.SHA1(password));
        // Uses the same token-saving wrapper as register, so requests performed afterwards carry
        // the Authorization header.
        postRequest(url, params, new SuccessCallback() {
            @Override
            public void onSucceed(JSONObject results) throws JSONException {
                m_authToken = results.getString("auth_token");
                Utility.savePreference(AUTH_TOKEN, m_authToken);
                if (success != null) {
                    success.onSucceed(results);
                }
            }
        }, failure);
    }

    //logout
    public void logout(final SuccessCallback success, FailureCallback failure) {
        String url = makeUrl("/account/api/logout/");
        // Sends a POST with no body, since buildJSONObject(null) returns null. The token is
        // dropped only on success, so after a failed logout the app still counts as logged in.
        postRequest(url, null, new SuccessCallback() {
            @Override
            public void onSucceed(JSONObject results) throws JSONException {
                m_authToken = null;
                Utility.deletePreference(AUTH_TOKEN);
                if (success != null) {
                    success.onSucceed(results);
                }
            }
        }, failure);
    }

    //third party login
    public void thirdPartyLogin(String openid, String type,
                                final SuccessCallback success, FailureCallback failure) {
        String url = makeUrl("/account/api/sns/login/");
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("openid", openid);
        params.put("sns", type);
        // Logs in by openid and sns type, storing the returned token the same way as login.
        postRequest(url, params, new SuccessCallback() {
            @Override
            public void onSucceed(JSONObject results) throws JSONException {
                m_authToken = results.getString("auth_token");
                Utility.savePreference(AUTH_TOKEN, m_authToken);
                if (success != null) {
                    success.onSucceed(results);
                }
            }
        }, failure);
    }

    //third party register
    public void thirdPartyRegister(String openid, String type, String userName, String captcha,
                                   String nickName, String avatarUrl, final SuccessCallback success, FailureCallback failure) {
        String url = makeUrl("/account/api/sns/register/");
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("openid", openid);
        params.put("sns", type);
        params.put("captcha", captcha);
        params.put("username", userName);
        params.put("nickname", nickName);
        params.put("avatar", avatarUrl);
        // Stores the returned token the same way as register, so a new third-party account is
        // logged in straight away.
        postRequest(url, params,new SuccessCallback() {
            @Override
            public void onSucceed(JSONObject results) throws JSONException {
                m_authToken = results.getString("auth_token");
                Utility.savePreference(AUTH_TOKEN, m_authToken);
                if (success != null) {
                    success.onSucceed(results);
                }
            }
        }, failure);
    }

    //reset password
    public void resetPassword(String userName, String password, String captcha,
                              SuccessCallback success, FailureCallback failure) {
        String url = makeUrl("/account/api/password/reset/");
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("username", userName);
        params.put("password", Utility.SHA1(password));
        params.put("captcha", captcha);
        // Unlike register and login, passes the caller's callback straight through, so no token is
        // stored or changed.
        postRequest(url, params, success, failure);
    }

    // get account detail
    public void accountDetail(SuccessCallback success, FailureCallback failure) {
        String url = makeUrl("/account/api/me/");
        // GET with no query string; the only thing that identifies the user is the Authorization
        // header.
        getRequest(url, null, success, failure);
    }

    //change user nick name
    public void changeUserNickName(String nickName, SuccessCallback success, FailureCallback failure) {
        String url = makeUrl("/account/api/me/");
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("nickname", nickName);
        // Same /me/ path as accountDetail, but a PUT whose JSON body is {"nickname": ...}.
        putRequest(url, params, success, failure);
    }

    //change user avatar
    public void changeUserAvatar(String avatarPath, SuccessCallback success, FailureCallback failure) {
        String url = makeUrl("/account/api/me/");
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("key", "avatar");
        params.put("path", avatarPath);
        // The map only carries the form field name and the file path; putMultipartRequest casts
        // both back to String, and the file's bytes are read when getBody writes the entity.
        putMultipartRequest(url, params, success, failure);
    }

    //bind third party account
    public void bindThirdParty(String openid, String type, SuccessCallback success, FailureCallback failure) {
        String url = makeUrl("/account/api/sns/");
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("openid", openid);
        params.put("sns", type);
        // Binding POSTs to the same path that unbindThirParty uses with DELETE; only the method
        // differs.
        postRequest(url, params, success, failure);
    }

    //unbind third party
    public void unbindThirParty(String type, SuccessCallback success, FailureCallback failure) {
        String url = makeUrl("/account/api/sns/");
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("sns", type);
        // DELETE sends no body here, so buildUrl inside deleteRequest moves sns into the query
        // string.
        deleteRequest(url, params, success, failure);
    }

    //get channel list
    public void channelList(SuccessCallback success, FailureCallback failure) {
        String url = makeUrl("/bulletin/api/channel/");
        getRequest(url, null, success, failure);
    }

    //add channel
    public void addChannel(String channel, SuccessCallback success, FailureCallback failure) {
        String url = makeUrl("/bulletin/api/channel/");
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("name", channel);
        postRequest(url, params, success, failure);
    }

    //delete channel
    public void deleteChannel(String channelID, SuccessCallback success, FailureCallback failure) {
        // channelID is placed into the path with %s as given, with no URL encoding.
        String url = makeUrl(String.format("/bulletin/api/channel/%s/", channelID));
        deleteRequest(url, null, success, failure);
    }

    //top channel
    public void topChannel(String channelID, SuccessCallback success, FailureCallback failure) {
        String url = makeUrl(String.format("/bulletin/api/channel/%s/top/", channelID));
        // PUT with no body; buildJSONObject(null) returns null, so no JSON is sent.
        putRequest(url, null, success, failure);
    }

    //get bulletin list
    public void bulletinList(int offset, SuccessCallback success, FailureCallback failure) {
        String url = makeUrl("/bulletin/api/bulletin/");
        Map<String, Object> params = new HashMap<String, Object>();
        // offset is boxed to Integer and turned into text by buildUrl, so offset 20 gives
        // ?offset=20.
        params.put("offset", offset);
        getRequest(url, params, success, failure);
    }

    //get bulletin list
    public void bulletinList(String keyword, int offset, SuccessCallback success, FailureCallback failure) {
        String url = makeUrl("/bulletin/api/bulletin/");
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("offset", offset);
        params.put("search", keyword);
        // The query follows HashMap iteration order, so offset and search may be sent in either
        // order.
        getRequest(url, params, success, failure);
    }

    //get bulletin detail
    public void bulletinDetail(String bulletinID, SuccessCallback success, FailureCallback failure) {
        String url = makeUrl(String.format("/bulletin/api/bulletin/%s/", bulletinID));
        getRequest(url, null, success, failure);
    }

    //correct bulletin
    public void correctBulletin(String bulletinID, String summary, SuccessCallback success, FailureCallback failure) {
        String url = makeUrl(String.format("/bulletin/api/bulletin/%s/correct/", bulletinID));
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("summary", summary);
        // summary travels as a POST JSON body, not in the URL.
        postRequest(url, params, success, failure);
    }

    //get news list
    public void newsList(int offset, SuccessCallback success, FailureCallback failure) {
        String url = makeUrl("/bulletin/api/news/");
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("offset", offset);
        getRequest(url, params, success, failure);
    }

    //get news list
    public void newsList(String keyword,int offset, SuccessCallback success, FailureCallback failure) {
        String url = makeUrl("/bulletin/api/news/");
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("offset", offset);
        params.put("search", keyword);
        getRequest(url, params, success, failure);
    }

    //get news detail
    public void newsDetail(String newsID, SuccessCallback success, FailureCallback failure) {
        String url = makeUrl(String.format("/bulletin/api/news/%s/", newsID));
        getRequest(url, null, success, failure);
    }

    //search list
    public void searchList(String keyword, String channel, SuccessCallback success, FailureCallback failure) {
        String url = makeUrl("/bulletin/api/search/");
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("search", keyword);
        params.put("channel", channel);
        // keyword and channel must be non-null, because buildUrl calls toString on every value.
        getRequest(url, params, success, failure);
    }

    //index list
    public void indexList(SuccessCallback success, FailureCallback failure) {
        String url = makeUrl("/bulletin/api/index/");
        getRequest(url, null, success, failure);
    }

    //get follow list
    public void followList(int offset, SuccessCallback success, FailureCallback failure) {
        String url = makeUrl("/bulletin/api/bulletin/following_list");
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("offset", offset);
        getRequest(url, params, success, failure);
    }

    //follow bulletin
    public void followBulletin(String bulletinID, boolean follow, SuccessCallback success, FailureCallback failure) {
        String url = makeUrl("/bulletin/api/bulletin/follow/");
        Map<String, Object> object = new HashMap<String, Object>();
        object.put("bulletin_id", bulletinID);
        object.put("follow", follow);
        object.put("created", Utility.now());
        // The single change is wrapped in a list so the body is a JSON array such as
        // [{"bulletin_id":"7","follow":true,"created":...}], the same shape that the list overload
        // of collectNews sends.
        List<Object> params = new ArrayList<Object>();
        params.add(object);
        postListRequest(url, params, success, failure);
    }

    //get collection list
    public void collectionList(int offset, SuccessCallback success, FailureCallback failure) {
        String url = makeUrl("/bulletin/api/news/collection_list/");
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("offset", offset);
        getRequest(url, params, success, failure);
    }

    //collect news
    public void collectNews(String newsID, boolean collect, SuccessCallback success, FailureCallback failure) {
        String url = makeUrl("/bulletin/api/news/collect/");
        Map<String, Object> object = new HashMap<String, Object>();
        object.put("news_id", newsID);
        object.put("collect", collect);
        object.put("created", Utility.now());
        List<Object> params = new ArrayList<Object>();
        params.add(object);
        postListRequest(url, params, success, failure);
    }

    //collect news
    public void collectNews(List<String> newsIDs, boolean collect, SuccessCallback success, FailureCallback failure) {
        String url = makeUrl("/bulletin/api/news/collect/");
        List<Object> params = new ArrayList<Object>();
        // One entry per id, each with its own Utility.now() value; an empty list sends the body
        // [].
        for (String newsID : newsIDs ) {
            Map<String, Object> object = new HashMap<String, Object>();
            object.put("news_id", newsID);
            object.put("collect", collect);
            object.put("created", Utility.now());
            params.add(object);
        }
        postListRequest(url, params, success, failure);
    }

    //get notification list
    public void notificationList(int offset, SuccessCallback success, FailureCallback failure) {
        String url = makeUrl("/notification/api/notification/");
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("offset", offset);
        getRequest(url, params, success, failure);
    }

    //get version info
    public void version(SuccessCallback success, FailureCallback failure) {
        String url = makeUrl("/version/android");
        getRequest(url, null, success, failure);
    }

    //load image
    public void loadImage(String url, final ImageCallback success, FailureCallback failure) {
        // Bypasses DataRequest: no Authorization header, no JSON parsing, and ImageRequest's own
        // retry policy. A width and height of 0 tell Volley not to scale the bitmap down, and
        // RGB_565 uses 2 bytes per pixel instead of 4.
        ImageRequest request = new ImageRequest(url, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap response) {
                if (success != null) {
                    success.onSucceed(response);
                }
            }
        }, 0, 0, Bitmap.Config.RGB_565, new FailureResponseListener(failure));
        RequestQueue queue =  NetClient.getRequestQueue();
        queue.add(request);
    }

    //send captcha
    public void sendCaptcha(String phone, int verificationType, SuccessCallback success, FailureCallback failure) {
        // verificationType picks the endpoint: 0 the sns register captcha, 1 the plain register
        // captcha, 2 the password reset captcha. Any other value sends no request and calls
        // neither callback.
        if (verificationType == 0) {
            String url = makeUrl("/account/api/sns/register/sms/captcha/");
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("username", phone);
            postRequest(url, params, success, failure);
        } else if (verificationType == 1) {
            String url = makeUrl("/account/api/register/sms/captcha/");
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("username", phone);
            postRequest(url, params, success, failure);
        } else if (verificationType == 2) {
            String url = makeUrl("/account/api/password/reset/sms/captcha/");
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("username", phone);
            postRequest(url, params, success, failure);
        }
    }

    //send voice captcha
    public void sendVoiceCaptcha(String phone, int verificationType, SuccessCallback success, FailureCallback failure) {
        // Same choice of 0, 1 or 2 as sendCaptcha, here for voice captchas; other values likewise
        // do nothing.
        if (verificationType == 0) {
            String url = makeUrl("/account/api/sns/register/voice/captcha/");
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("username", phone);
            postRequest(url, params, success, failure);
        } else if (verificationType == 1) {
            String url = makeUrl("/account/api/register/voice/captcha/");
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("username", phone);
            postRequest(url, params, success, failure);
        } else if (verificationType == 2) {
            String url = makeUrl("/account/api/password/reset/voice/captcha/");
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("username", phone);
            postRequest(url, params, success, failure);
        }
    }

    //send device token
    public void sendDeviceToken(String deviceToken, String pushToken, SuccessCallback success, FailureCallback failure) {
        // PUTs both tokens to pushtoken; the one-argument overload below PUTs only device_token to
        // a different path.
        String url = makeUrl("/account/api/device/pushtoken/");
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("device_token", deviceToken);
        params.put("push_token", pushToken);
        putRequest(url, params, success, failure);
    }

    //send device token
    public void sendDeviceToken(String deviceToken, SuccessCallback success, FailureCallback failure) {
        String url = makeUrl("/account/api/device/user/");
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("device_token", deviceToken);
        putRequest(url, params, success, failure);
    }

    private void getRequest(String url, Map<String, Object> params, SuccessCallback success, FailureCallback failure) {
        RequestQueue queue =  NetClient.getRequestQueue();
        // GET carries its parameters in the query string and sends a null body.
        DataRequest request = new DataRequest(Request.Method.GET, buildUrl(url, params), null, success, failure);
        queue.add(request);
    }

    private void postRequest(String url, Map<String, Object> params, SuccessCallback success, FailureCallback failure) {
        RequestQueue queue =  NetClient.getRequestQueue();
        // The parameters become the JSON body; a null map sends no body.
        DataRequest request = new DataRequest(Request.Method.POST, url, buildJSONObject(params), success, failure);
        queue.add(request);
    }

    private void postListRequest(String url, List<Object> params, SuccessCallback success, FailureCallback failure) {
        RequestQueue queue =  NetClient.getRequestQueue();
        // The list is wrapped in a JSONArrayObject because JsonObjectRequest only accepts a
        // JSONObject; its overridden toString makes the body a JSON array.
        DataRequest request = new DataRequest(Request.Method.POST, url, buildJSONArrayObject(params), success, failure);
        queue.add(request);
    }

    private void putRequest(String url, Map<String, Object> params, SuccessCallback success, FailureCallback failure) {
        RequestQueue queue =  NetClient.getRequestQueue();
        DataRequest request = new DataRequest(Request.Method.PUT, url, buildJSONObject(params), success, failure);
        queue.add(request);
    }

    private void putMultipartRequest(String url, Map<String, Object> params, SuccessCallback success, FailureCallback failure) {
        RequestQueue queue =  NetClient.getRequestQueue();
        // Expects String values under key and path; a value of any other type fails the cast with
        // ClassCastException.
        MultipartRequest request = new MultipartRequest(Request.Method.PUT, url, (String)params.get("key"), (String)params.get("path"), success, failure);
        queue.add(request);
    }

    private void putListRequest(String url, List<Object> params, SuccessCallback success, FailureCallback failure) {
        RequestQueue queue =  NetClient.getRequestQueue();
        // PUT counterpart of postListRequest, using the same array body.
        DataRequest request = new DataRequest(Request.Method.PUT, url, buildJSONArrayObject(params), success, failure);
        queue.add(request);
    }

    private void deleteRequest(String url, Map<String, Object> params, SuccessCallback success, FailureCallback failure) {
        RequestQueue queue =  NetClient.getRequestQueue();
        // Like GET, DELETE puts its parameters in the query string.
        DataRequest request = new DataRequest(Request.Method.DELETE, buildUrl(url, params), null, success, failure);
        queue.add(request);
    }

    /**
     * Appends the query with keys as given and values URL-encoded as UTF-8: {offset=20, search=a
     * b} yields base?offset=20&search=a+b, in HashMap order. A null or empty map leaves the URL
     * unchanged.
     */
    private String buildUrl(String baseUrl, Map<String, Object> params) {
        StringBuilder sb = new StringBuilder(baseUrl);
        if (params != null && params.size() > 0) {
            sb.append("?");
            int count = 1;
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                try {
                    sb.append(String.format("%s=%s", entry.getKey(), URLEncoder.encode(entry.getValue().toString(), "utf-8")));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // count runs from 1 to size, so & goes between pairs but not after the last one:
                // with 2 entries, count is 1 after the first entry, which is not 2, so & is added;
                // after the second it is 2, so nothing is added.
                if (count++ != params.size()) {
                    sb.append("&");
                }
            }
        }
        return sb.toString();
    }

    private JSONObject buildJSONObject(Map<String, Object> params) {
        // A null map yields a null body, which JsonObjectRequest sends as no body at all.
        if (params != null) {
            return new JSONObject(params);
        } else {
            return null;
        }
    }

    private JSONArrayObject buildJSONArrayObject(List<Object> params) {
        if (params != null) {
            return new JSONArrayObject(params);
        } else {
            return null;
        }
    }

    private String makeUrl(String url) {
        // Plain concatenation: no slash is added or removed between SERVER_URL and the path.
        return String.format("%s%s", Define.SERVER_URL, url);
    }

    /**
     * JsonObjectRequest turns the body JSONObject into its toString text at construction, which is
     * what lets a JSONArrayObject body go out as array text.
     */
    private class DataRequest extends JsonObjectRequest {

        public DataRequest(int method, String url, JSONObject jsonRequest,
                           Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
            super(method, url, jsonRequest, listener, errorListener);
        }

        public DataRequest(int method, String url, JSONObject params,
                           SuccessCallback success, FailureCallback failure) {
            // Wraps the callbacks in listeners that apply the envelope rules. The retry policy is
            // a 10000 ms timeout, 1 retry and backoff 1.0, so the retry may wait up to 10000 +
            // 10000 × 1.0 = 20000 ms.
            super(method, url, params, new SuccessResponseListener(success, failure),
                    new FailureResponseListener(failure));
            this.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
        }

        @Override
        protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
            Response<JSONObject> result = null;
            try {
                String jsonString = new String(response.data, "utf-8");
                result = Response.success(new JSONObject(jsonString), HttpHeaderParser.parseCacheHeaders(response));
            } catch (UnsupportedEncodingException e) {
                result = Response.error(new ParseError(e));
            } catch (JSONException je) {
                result = Response.error(new ParseError(je));
            }
            return result;
        }

        @Override
        public Map<String, String> getHeaders() throws AuthFailureError {
            Map<String, String> headers = new HashMap<String, String>();
            headers.put("Charset", "utf-8");
            headers.put("Content-Type", "application/json");
            if (m_authToken != null) {
                headers.put("Authorization", String.format("Token %s", m_authToken));
            }
            return headers;
        }
    }

    /**
     * Applies the server envelope to a reply that Volley has already accepted and parsed as a JSON
     * object.
     */
    private class SuccessResponseListener implements Response.Listener<JSONObject> {

        private SuccessCallback m_success = null;
        private FailureCallback m_failure = null;

        public SuccessResponseListener(SuccessCallback success, FailureCallback failure) {
            m_success = success;
            m_failure = failure;
        }

        @Override
        public void onResponse(JSONObject response) {
            try {
                // A reply without error_code is passed to onSucceed whole; a reply with it is
                // unwrapped.
                if (response.has(ERROR_CODE)) {
                    int errorCode = response.getInt(ERROR_CODE);
                    if (errorCode == 0) {
                        if (m_success != null) {
                            // ret must be present, or get throws and the catch reports a parse
                            // failure. A JSONObject is passed as is and a JSONArray is put under
                            // "array", so {"error_code":0,"ret":[1,2]} gives
                            // onSucceed({"array":[1,2]}). Any other ret type, such as a string or
                            // number, calls no callback.
                            Object result = response.get(RET);
                            if (result instanceof JSONObject) {
                                m_success.onSucceed((JSONObject) result);
                            } else if (result instanceof JSONArray) {
                                JSONObject object = new JSONObject();
                                object.put("array", result);
                                m_success.onSucceed(object);
                            }
                        }
                    } else {
                        if (m_failure != null) {
                            // A non-zero code inside an accepted reply goes to onFailed with no
                            // toast, unlike in FailureResponseListener.
                            m_failure.onFailed(errorCode);
                        }
                    }

                } else {
                    if (m_success != null) {
                        m_success.onSucceed(response);
                    }
                }
            } catch (JSONException e) {
                // This catch also receives a JSONException thrown by onSucceed itself, such as the
                // token wrappers' getString, so a callback that throws leads to the parse-failed
                // toast and onFailed(0) after its success path has partly run.
                StaticFunction.getMessageHelper().showToast(GeneralHelper.getString(R.string.text_error_parse_data_failed));
                if (m_failure != null) {
                    m_failure.onFailed(0);
                }
            }
        }
    }

    /**
     * Handles timeouts, connection failures, parse errors and non-2xx replies reported by Volley.
     */
    private class FailureResponseListener implements Response.ErrorListener {

        private FailureCallback m_failure = null;

        public FailureResponseListener(FailureCallback failure) {
            m_failure = failure;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            try {
                // Only errors with an HTTP reply carry a body to read; timeouts, lost connections
                // and parse errors have none, so they give onFailed(0) with no toast.
                if (error.networkResponse != null) {
                    String responseBody = new String(error.networkResponse.data, "utf-8");
                    JSONObject obj = new JSONObject(responseBody);
                    // A body that is not JSON, or that lacks an integer error_code, throws here
                    // and ends in onFailed(0) with no toast.
                    int errorCode = obj.getInt(ERROR_CODE);
                    // The toast is shown first and onFailed is called after it, so a code the
                    // handler does not ignore is both shown and reported.
                    if (!m_errorHandler.isIngored(errorCode)) {
                        StaticFunction.getMessageHelper().showToast(m_errorHandler.getErrorMessage(errorCode));
                    }
                    if (m_failure != null) {
                        m_failure.onFailed(errorCode);
                    }
                } else {
                    if (m_failure != null) {
                        m_failure.onFailed(0);
                    }
                }
            } catch (JSONException je) {
                if (m_failure != null) {
                    m_failure.onFailed(0);
                }
            } catch (UnsupportedEncodingException ex) {
                if (m_failure != null) {
                    m_failure.onFailed(0);
                }
            }
        }
    }

    // Serializes as a JSON array while still being usable where a JSONObject body is expected
    private class JSONArrayObject extends JSONObject {

        /**
         * Holds the wrapped elements. The JSONObject part itself stays empty, so only toString
         * sees them.
         */
        private List valueList = new ArrayList();

        public JSONArrayObject() {
        }

        /**
         * Each element goes through wrap2 in list order.
         */
        public JSONArrayObject(List collection) {
            this();
            for (Object object : collection) {
                valueList.add(wrap2(object));
            }
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder("[");
            for (int i = 0; i < valueList.size(); i++) {
                if (i != 0) {
                    sb.append(",");
                }
                sb.append(valueList.get(i).toString());
            }
            sb.append("]");
            return sb.toString();
        }

        /**
         * Converts a value into something JSON can hold: null becomes NULL, JSON values are kept,
         * collections and arrays become JSONArray, maps become JSONObject, boxed primitives and
         * strings are kept, and other java.* objects become their text. Any other type, or a
         * conversion that throws, gives null.
         */
        private Object wrap2(Object o) {
            if (o == null) {
                return NULL;
            }
            if (o instanceof JSONArray || o instanceof JSONObject) {
                return o;
            }
            // Keeps JSONObject.NULL unchanged when it is passed in as a value.
            if (o.equals(NULL)) {
                return o;
            }
            try {
                if (o instanceof Collection) {
                    return new JSONArray((Collection) o);
                } else if (o.getClass().isArray()) {
                    return new JSONArray(o);
                }
                if (o instanceof Map) {
                    return new JSONObject((Map) o);
                }
                if (o instanceof Boolean ||
                        o instanceof Byte ||
                        o instanceof Character ||
                        o instanceof Double ||
                        o instanceof Float ||
                        o instanceof Integer ||
                        o instanceof Long ||
                        o instanceof Short ||
                        o instanceof String) {
                    return o;
                }
                if (o.getClass().getPackage().getName().startsWith("java.")) {
                    return o.toString();
                }
            } catch (Exception ignored) {
            }
            return null;
        }
    }

    /**
     * Sends one file as multipart form data through Apache HttpMime, with the same reply handling
     * as DataRequest.
     */
    public class MultipartRequest extends Request<JSONObject> {

        /**
         * Built once in the constructor; getBodyContentType and getBody both read it, so the
         * boundary named in the header matches the body.
         */
        private HttpEntity mHttpEntity;
        /**
         * Receives each parsed reply from deliverResponse.
         */
        private Response.Listener mListener;

        public MultipartRequest(int method, String url, String key, String path, final SuccessCallback success, FailureCallback failure) {
            super(method, url, new FailureResponseListener(failure));
            mListener = new SuccessResponseListener(success, failure);
            mHttpEntity = buildMultipartEntity(key, path);
            // Same retry policy as DataRequest: a 10000 ms timeout and one retry.
            this.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
        }

        private HttpEntity buildMultipartEntity(String key, String path) {
            // The path is not checked here; a missing file shows up only when getBody writes the
            // entity.
            File file = new File(path);
            return buildMultipartEntity(key, file);
        }

        private HttpEntity buildMultipartEntity(String key, File file) {
            MultipartEntityBuilder builder = MultipartEntityBuilder.create();
            file.getName();
            FileBody fileBody = new FileBody(file);
            // key becomes the form field name, and FileBody uses the file's own name as the part's
            // filename.
            builder.addPart(key, fileBody);
            return builder.build();
        }

        @Override
        public String getBodyContentType() {
            // Returns the entity's multipart content type together with its boundary.
            return mHttpEntity.getContentType().getValue();
        }

        @Override
        public byte[] getBody() throws AuthFailureError {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            try {
                mHttpEntity.writeTo(bos);
            } catch (IOException e) {
                VolleyLog.e("IOException writing to ByteArrayOutputStream");
                throw new AuthFailureError("IOException writing to ByteArrayOutputStream", e);
            }
            return bos.toByteArray();
        }

        @Override
        protected com.android.volley.Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
            com.android.volley.Response<JSONObject> result = null;
            try {
                String jsonString = new String(response.data, "utf-8");
                result = com.android.volley.Response.success(new JSONObject(jsonString), HttpHeaderParser.parseCacheHeaders(response));
            } catch (UnsupportedEncodingException e) {
                result = com.android.volley.Response.error(new ParseError(e));
            } catch (JSONException je) {
                result = com.android.volley.Response.error(new ParseError(je));
            }
            return result;
        }

        @Override
        protected void deliverResponse(JSONObject response) {
            mListener.onResponse(response);
        }

        @Override
        public Map<String, String> getHeaders() throws AuthFailureError {
            Map<String, String> headers = new HashMap<String, String>();
            headers.put("Charset", "utf-8");
            if (m_authToken != null) {
                headers.put("Authorization", String.format("Token %s", m_authToken));
            }
            return headers;
        }
    }
}
