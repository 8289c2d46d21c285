/*
 * Holds the signed-in user's account state (user name, profile, channel list, bound third-party
 * platforms and a cached avatar) and sends every account request through the DataSource singleton.
 * onStart reads two preferences and then calls onResume, which restores the fields from the
 * "user.json" local cache; onPause writes them back. Each sign-in path (both register overloads,
 * login, third-party register and third-party login) stores the returned user name as the last
 * login name and syncs the push token. It then runs synchronizeLocalData, then userDetail, and
 * clears the bulletin module's user data before reporting success. Channel edits branch on
 * isLogin(): when signed in the server is called first and the local list changes in its success
 * callback, and when signed out only the local list changes.
 */
package com.bravofen.app.business.module;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.gson.Gson;
import com.bravofen.app.baseFunction.Define;
import com.bravofen.app.baseFunction.GeneralHelper;
import com.bravofen.app.baseFunction.StaticFunction;
import com.bravofen.app.business.BusinessManager;
import com.bravofen.app.common.Utility;
import com.bravofen.app.datasource.DataCallback;
import com.bravofen.app.datasource.DataSource;
import com.bravofen.app.ui.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends ModuleBase. onStart is the overridden lifecycle entry, and onResume and onPause load and
 * save the cached account state.
 */
public class UserModule extends ModuleBase {

    // ---------------------------------------------------------------------------------------------
    // 定义常量
    private static final String ADDED_CHANNEL_KEY = "addedChannel";
    /**
     * Each successful sign-in path stores the user name under this preference key, and onStart
     * reads it back into m_lastLoginName.
     */
    private static final String LAST_LOGIN_KEY = "lastLogin";

    // ---------------------------------------------------------------------------------------------
    // 定义变量
    private String m_userName;
    /**
     * Profile parsed with Gson from the server's "info" object. It is null when signed out or not
     * yet fetched, which makes nickName return "" and makes userAvatar fall back to the bundled
     * default image.
     */
    private UserInfo m_userInfo;
    /**
     * Channel list in display order, with newly added or topped channels placed at index 0.
     * onResume replaces it from the cache and userDetail refills it from the server.
     */
    private ArrayList<ChannelInfo> m_userChannels = new ArrayList<>();
    /**
     * Names of bound platforms, such as "wechat" and "qq", which isThirdPartyBind checks.
     * userDetail rebuilds it from the server's "sns" array.
     */
    private ArrayList<String> m_userThirdParty = new ArrayList<String>();
    /**
     * Persisted through ADDED_CHANNEL_KEY. Once it is true, a signed-out addChannel opens the
     * register page instead of adding a channel locally.
     */
    private boolean m_hasAddChannel;    // 是否增加过频道
    /**
     * Set to true by login, logout and every channel edit. Callers read and reset it through
     * getChannelChangeFlag and setChannelChangeFlag.
     */
    private boolean m_ChannelChanged;   // 频道是否有改变
    /**
     * Decoded avatar. Setting it to null makes the next userAvatar call load the image again.
     */
    private Bitmap m_userAvatar;        // 用户头像
    private String m_lastLoginName;

    /**
     * Completion flags for the two uploads in synchronizeLocalData. Its success callback runs only
     * once both are true.
     */
    boolean synchronizeChannel = false;
    boolean synchronizeCollections = false;
    /**
     * Completion flags for the two parallel requests in userDetail, reset at the start of each
     * call.
     */
    boolean requestDetail = false;
    boolean requestChannel = false;

    // ---------------------------------------------------------------------------------------------
    // 生命周期回调

    @Override
    public void onStart() {

        // 读取是否增加过频道
        String flag = Utility.readPreference(ADDED_CHANNEL_KEY);
        // Only the presence of the preference matters; addChannel writes the value "true".
        m_hasAddChannel = (flag != null);

        // 初始默认赋值为false
        m_ChannelChanged = false;

        // 读取上次登录的用户
        m_lastLoginName = Utility.readPreference(LAST_LOGIN_KEY);

        // 读取用户数据
        onResume();
    }

    /**
     * If the cache file is absent, every field keeps its current value. A key missing from the map
     * sets that field to null, because Map.get returns null and onPause never writes null fields.
     */
    public void onResume() {
        // 读取本地缓存
        Map<String, Object> userCache = Utility.readLocalFile("user.json");
        if (userCache != null) {
            m_userName = (String) userCache.get("name");
            m_userInfo = (UserInfo) userCache.get("info");
            // Unchecked casts: the cached objects must be the same list types that onPause stored.
            m_userChannels = (ArrayList<ChannelInfo>) userCache.get("channel");
            m_userThirdParty = (ArrayList<String>) userCache.get("thirdParty");
        }
    }

    /**
     * Writes only the fields that are non-null, so a field that is null now comes back as null on
     * the next onResume.
     */
    public void onPause() {
        // 更新本地缓存账号信息
        Map<String, Object> cache = new HashMap<String, Object>();
        if (m_userName != null)
            cache.put("name", m_userName);
        if (m_userInfo != null)
            cache.put("info", m_userInfo);
        if (m_userChannels != null)
            cache.put("channel", m_userChannels);
        if (m_userThirdParty != null)
            cache.put("thirdParty", m_userThirdParty);

        // Writes the whole map to "user.json" on every call rather than merging it into the
        // existing file.
        Utility.writeLocalFile("user.json", cache);
    }

    // ---------------------------------------------------------------------------------------------
    // 只读属性
    public String userName() {
        return m_userName;
    }

    public String nickName() {
        // Returns an empty string instead of null, so callers can display the result directly.
        return (m_userInfo != null) ? m_userInfo.nickname : "";
    }

    public ArrayList<ChannelInfo> userChannels() {
        return m_userChannels;
    }

    public boolean isLogin() {
        // Login state comes from DataSource rather than from m_userName. Logout does not clear
        // m_userName, so it cannot serve as a signed-in test.
        return DataSource.getInstance().isLogin();
    }

    public String lastLoginName() {
        return (m_lastLoginName != null) ? m_lastLoginName : "";
    }

    /**
     * Maps platform codes to stored names: 0 gives "wechat" and 1 gives "qq". Any other code
     * returns false, so isThirdPartyBind(2) is false even when the list is full.
     */
    public boolean isThirdPartyBind(int platform) {
        boolean result = false;
        switch (platform) {
            case 0:
                result = m_userThirdParty.contains("wechat");
                break;
            case 1:
                result = m_userThirdParty.contains("qq");
                break;
        }

        return result;
    }

    // ---------------------------------------------------------------------------------------------
    // 用户注册模块
    // 未登录账户进行注册
    public void register(String userName, String password, String captcha, final ModuleCallback.VoidCallback success, final ModuleCallback.ErrorCallback error) {
        // On success the sign-in chain runs. Any error from the server call, the sync or the
        // detail fetch goes to the single error callback.
        DataSource.getInstance().register(userName, password, captcha, new DataCallback.SuccessCallback() {
            @Override
            public void onSucceed(JSONObject results) throws JSONException {
                // getString throws JSONException when the response has no "username" field, and in
                // that case none of the later steps run.
                m_userName = results.getString("username");

                // 保存上一次登陆的用户名
                m_lastLoginName = m_userName;
                Utility.savePreference(LAST_LOGIN_KEY, m_lastLoginName);

                // The token sync is started with no callback, so the chain does not wait for it.
                BusinessManager.getInstance().pushModule().syncToken();

                // Local data is uploaded before userDetail because userDetail clears
                // m_userChannels and refills it from the server. Anything not sent first would be
                // lost.
                synchronizeLocalData(new ModuleCallback.VoidCallback() {
                    @Override
                    public void onSuccess() {
                        // 获取最新用户信息与订阅列表
                        userDetail(new ModuleCallback.VoidCallback() {
                            @Override
                            public void onSuccess() {
                                // 清除资讯模块的用户数据
                                BusinessManager.getInstance().bulletinModule().clearUserData();
                                if (success != null)
                                    success.onSuccess();
                            }
                        }, new ModuleCallback.ErrorCallback() {
                            @Override
                            public void onError(int errorNumber) {
                                if (error != null)
                                    error.onError(errorNumber);
                            }
                        });
                    }
                }, new ModuleCallback.ErrorCallback() {
                    @Override
                    public void onError(int errorNumber) {
                        if (error != null)
                            error.onError(errorNumber);
                    }
                });
            }
        }, new DataCallback.FailureCallback() {
            @Override
            public void onFailed(Integer status) {
                if (error != null)
                    error.onError(status);
            }
        });
    }

    /**
     * Same chain as the three-argument register, but with an extra regName passed through to
     * DataSource.
     */
    public void register(String regName, String userName, String password, String captcha, final ModuleCallback.VoidCallback success, final ModuleCallback.ErrorCallback error) {
        DataSource.getInstance().register(regName, userName, password, captcha, new DataCallback.SuccessCallback() {
            @Override
            public void onSucceed(JSONObject results) throws JSONException {
                m_userName = results.getString("username");

                // 保存上次登录的用户名
                m_lastLoginName = m_userName;
                Utility.savePreference(LAST_LOGIN_KEY, m_lastLoginName);

                BusinessManager.getInstance().pushModule().syncToken();

                synchronizeLocalData(new ModuleCallback.VoidCallback() {
                    @Override
                    public void onSuccess() {
                        // 获取最新用户信息与订阅列表
                        userDetail(new ModuleCallback.VoidCallback() {
                            @Override
                            public void onSuccess() {
                                // 清除资讯模块的用户数据
                                BusinessManager.getInstance().bulletinModule().clearUserData();
                                if (success != null)
                                    success.onSuccess();
                            }
                        }, new ModuleCallback.ErrorCallback() {
                            @Override
                            public void onError(int errorNumber) {
                                if (error != null)
                                    error.onError(errorNumber);
                            }
                        });
                    }
                }, new ModuleCallback.ErrorCallback() {
                    @Override
                    public void onError(int errorNumber) {
                        if (error != null)
                            error.onError(errorNumber);
                    }
                });
            }
        }, new DataCallback.FailureCallback() {
            @Override
            public void onFailed(Integer status) {
                if (error != null)
                    error.onError(status);
            }
        });

    }

    /**
     * Unlike the register paths, login also marks the channel list as changed, because userDetail
     * will replace it with the account's server list.
     */
    public void login(String username, String password, final ModuleCallback.VoidCallback success, final ModuleCallback.ErrorCallback error) {
        DataSource.getInstance().login(username, password, new DataCallback.SuccessCallback() {
            @Override
            public void onSucceed(JSONObject object) throws JSONException {
                m_ChannelChanged = true;

                m_userName = object.getString("username");

                // 保存上次登录的用户名
                m_lastLoginName = m_userName;
                Utility.savePreference(LAST_LOGIN_KEY, m_lastLoginName);

                // 登录成功后同步推送token
                BusinessManager.getInstance().pushModule().syncToken();

                // Same order as registration: upload the local channel and collections, then load
                // details and channels, then clear the bulletin user data.
                synchronizeLocalData(new ModuleCallback.VoidCallback() {
                    @Override
                    public void onSuccess() {
                        // 获取最新用户信息与订阅列表
                        userDetail(new ModuleCallback.VoidCallback() {
                            @Override
                            public void onSuccess() {
                                // 清除资讯模块的用户数据
                                BusinessManager.getInstance().bulletinModule().clearUserData();
                                if (success != null)
                                    success.onSuccess();
                            }
                        }, new ModuleCallback.ErrorCallback() {
                            @Override
                            public void onError(int errorNumber) {
                                if (error != null)
                                    error.onError(errorNumber);
                            }
                        });
                    }
                }, new ModuleCallback.ErrorCallback() {
                    @Override
                    public void onError(int errorNumber) {
                        if (error != null)
                            error.onError(errorNumber);
                    }
                });
            }
        }, new DataCallback.FailureCallback() {
            @Override
            public void onFailed(Integer status) {
                if (error != null)
                    error.onError(status);
            }
        });
    }

    // 登出
    public void logout(final ModuleCallback.VoidCallback success, final ModuleCallback.ErrorCallback error) {
        // Local state is cleared only after the server confirms logout. m_userName and
        // m_lastLoginName are kept, so the last user name can still be shown.
        DataSource.getInstance().logout(new DataCallback.SuccessCallback() {
            @Override
            public void onSucceed(JSONObject results) throws JSONException {
                m_ChannelChanged = true;
                m_userInfo = null;
                m_userAvatar = null;
                // Both lists are cleared in place, so anyone holding the list returned by
                // userChannels sees it empty.
                m_userChannels.clear();
                m_userThirdParty.clear();

                // 清除资讯模块的用户数据
                BusinessManager.getInstance().bulletinModule().clearUserData();

                if (success != null)
                    success.onSuccess();
            }
        }, new DataCallback.FailureCallback() {
            @Override
            public void onFailed(Integer status) {
                if (error != null)
                    error.onError(status);
            }
        });
    }

    /**
     * Registers a new account tied to a third-party openid and platform, then runs the same
     * sign-in chain as the other register paths.
     */
    public void registerToThirdPartyPlatform(String openid, String platform, String userName, String captcha, String nickName, String avatarUrl, final ModuleCallback.VoidCallback success, final ModuleCallback.ErrorCallback error) {

        DataSource.getInstance().thirdPartyRegister(openid, platform, userName, captcha, nickName, avatarUrl, new DataCallback.SuccessCallback() {
            @Override
            public void onSucceed(JSONObject results) throws JSONException {
                m_userName = results.getString("username");

                // 保存上次登录的用户名
                m_lastLoginName = m_userName;
                Utility.savePreference(LAST_LOGIN_KEY, m_lastLoginName);

                BusinessManager.getInstance().pushModule().syncToken();

                synchronizeLocalData(new ModuleCallback.VoidCallback() {
                    @Override
                    public void onSuccess() {
                        // 获取最新用户信息与订阅列表
                        userDetail(new ModuleCallback.VoidCallback(){
                            @Override
                            public void onSuccess() {
                                // 清除资讯模块的用户数据
                                BusinessManager.getInstance().bulletinModule().clearUserData();
                                if (success != null)
                                    success.onSuccess();
                            }
                        }, new ModuleCallback.ErrorCallback() {
                            @Override
                            public void onError(int errorNumber) {
                                if (error != null)
                                    error.onError(errorNumber);
                            }
                        });
                    }
                }, new ModuleCallback.ErrorCallback() {
                    @Override
                    public void onError(int errorNumber) {
                        if (error != null)
                            error.onError(errorNumber);
                    }
                });
            }
        }, new DataCallback.FailureCallback() {
            @Override
            public void onFailed(Integer status) {
                if (error != null)
                    error.onError(status);
            }
        });


    }

    /**
     * Signs in with a third-party openid. After the response it follows the same chain as the
     * password login, except that it does not set m_ChannelChanged.
     */
    public void loginToThirdPartyPlatform(String openid, String platform, final ModuleCallback.VoidCallback success, final ModuleCallback.ErrorCallback error) {

        DataSource.getInstance().thirdPartyLogin(openid, platform, new DataCallback.SuccessCallback() {
            @Override
            public void onSucceed(JSONObject results) throws JSONException {
                m_userName = results.getString("username");

                // 保存上次登录的用户名
                m_lastLoginName = m_userName;
                Utility.savePreference(LAST_LOGIN_KEY, m_lastLoginName);

                BusinessManager.getInstance().pushModule().syncToken();

                synchronizeLocalData(new ModuleCallback.VoidCallback() {
                    @Override
                    public void onSuccess() {
                        // 获取最新用户信息与订阅列表
                        userDetail(new ModuleCallback.VoidCallback(){
                            @Override
                            public void onSuccess() {
                                // 清除资讯模块的用户数据
                                BusinessManager.getInstance().bulletinModule().clearUserData();
                                if (success != null)
                                    success.onSuccess();
                            }
                        }, new ModuleCallback.ErrorCallback() {
                            @Override
                            public void onError(int errorNumber) {
                                if (error != null)
                                    error.onError(errorNumber);
                            }
                        });
                    }
                }, new ModuleCallback.ErrorCallback() {
                    @Override
                    public void onError(int errorNumber) {
                        if (error != null)
                            error.onError(errorNumber);
                    }
                });
            }
        }, new DataCallback.FailureCallback() {
            @Override
            public void onFailed(Integer status) {
                if (error != null)
                    error.onError(status);
            }
        });


    }

    /**
     * Uploads only the first local channel and all bulletin collection ids, and calls success once
     * both uploads have finished. A part with nothing to send is marked done at once. For example,
     * with no channels and no collections both flags are true and success fires synchronously at
     * the end, before the method returns.
     */
    private void synchronizeLocalData(final ModuleCallback.VoidCallback success, final ModuleCallback.ErrorCallback error) {
        synchronizeChannel = false;
        synchronizeCollections = false;

        //发送本地默认频道
        if (m_userChannels.size() > 0) {
            // Only the name of the channel at index 0 is sent; any other local channels are not
            // uploaded.
            DataSource.getInstance().addChannel(m_userChannels.get(0).name,
                    new DataCallback.SuccessCallback() {
                        @Override
                        public void onSucceed(JSONObject results) throws JSONException {
                            synchronizeChannel = true;
                            // Both flags are checked in each callback because the two requests can
                            // finish in either order, and the later one triggers success.
                            if (synchronizeChannel && synchronizeCollections) {
                                if (success != null) {
                                    success.onSuccess();
                                }
                            }
                        }
                    },
                    new DataCallback.FailureCallback() {
                        @Override
                        public void onFailed(Integer status) {
                            // Reports error code 0 instead of the request status, so callers
                            // cannot tell from the code alone which upload failed.
                            if (error != null)
                                error.onError(0);
                        }
                    }
            );
        }
        else {
            synchronizeChannel = true;
        }

        //发送本地收藏列表
        if (BusinessManager.getInstance().bulletinModule().collections().size() > 0) {
            // Builds the id list in the same order as the bulletin module's collections.
            List<String> ids = new ArrayList<String>();
            for (NewsInfo news : BusinessManager.getInstance().bulletinModule().collections()) {
                ids.add(news.id);
            }
            DataSource.getInstance().collectNews(ids, true,
                    new DataCallback.SuccessCallback() {
                        @Override
                        public void onSucceed(JSONObject results) throws JSONException {
                            synchronizeCollections = true;
                            if (synchronizeChannel && synchronizeCollections) {
                                if (success != null) {
                                    success.onSuccess();
                                }
                            }
                        }
                    },
                    new DataCallback.FailureCallback() {
                        @Override
                        public void onFailed(Integer status) {
                            if (error != null)
                                error.onError(0);
                        }
                    }
            );
        }
        else {
            synchronizeCollections = true;
        }

        // Covers the case where neither part needed a request. When a request was sent, its own
        // callback completes the work.
        if (synchronizeChannel && synchronizeCollections) {
            if (success != null) {
                success.onSuccess();
            }
        }
    }

    /**
     * Adds the platform name only if it is not already present, so binding the same platform twice
     * leaves a single entry.
     */
    public void bindToThirdPartyPlatform(String openid, String platform, final ModuleCallback.VoidCallback success, final ModuleCallback.ErrorCallback error) {
        DataSource.getInstance().bindThirdParty(openid, platform, new DataCallback.SuccessCallback() {
            @Override
            public void onSucceed(JSONObject object) throws JSONException {
                if (!m_userThirdParty.contains(platform)) {
                    m_userThirdParty.add(platform);
                }

                if (success != null)
                    success.onSuccess();
            }
        }, new DataCallback.FailureCallback() {
            @Override
            public void onFailed(Integer status) {
                if (error != null)
                    error.onError(status);
            }
        });
    }

    /**
     * The list is changed only after the server confirms the unbind. The local list keeps the
     * platform if the call fails.
     */
    public void unbindToThirdPartyPlatform(final String platform, final ModuleCallback.VoidCallback success, final ModuleCallback.ErrorCallback error) {
        DataSource.getInstance().unbindThirParty(platform, new DataCallback.SuccessCallback() {
            @Override
            public void onSucceed(JSONObject object) throws JSONException {
                if (m_userThirdParty.contains(platform)) {
                    // List.remove(Object) removes the first matching entry, and the add in
                    // bindToThirdPartyPlatform never lets a second one in.
                    m_userThirdParty.remove(platform);
                }

                if (success != null)
                    success.onSuccess();
            }
        }, new DataCallback.FailureCallback() {
            @Override
            public void onFailed(Integer status) {
                if (error != null)
                    error.onError(status);
            }
        });
    }

    /**
     * Calls the success callback first and then shows the success toast. No account fields change
     * here.
     */
    public void resetPassword(String userName, String password, String captcha, final ModuleCallback.VoidCallback success, final ModuleCallback.ErrorCallback error){
        DataSource.getInstance().resetPassword(userName, password, captcha, new DataCallback.SuccessCallback() {
            @Override
            public void onSucceed(JSONObject object) throws JSONException {
                if (success != null){
                    success.onSuccess();
                }
                StaticFunction.getMessageHelper().showToast(GeneralHelper.getString(R.string.text_toast_reset_password_succeed));
            }
        }, new DataCallback.FailureCallback() {
            @Override
            public void onFailed(Integer status) {
                if (error != null){
                    error.onError(status);
                }
            }
        });
    }

    /**
     * Handles three cases. If an avatar is cached it is returned at once. With no profile, the
     * bundled default image is decoded, cached and returned. Otherwise the image at
     * m_userInfo.avatar is loaded and cached. A failed load leaves the cache null, so the next
     * call tries again.
     */
    public void userAvatar(final ModuleCallback.BitmapCallback success, final ModuleCallback.ErrorCallback error) {
        if (m_userAvatar == null) {
            if (m_userInfo == null) {
                // The default image is cached too, so a profile loaded later does not show its own
                // avatar until m_userAvatar is reset, which userDetail and changeUserAvatar both
                // do.
                m_userAvatar = BitmapFactory.decodeResource(GeneralHelper.getApplicationContext().getResources(), R.drawable.morentouxiang);
                if (success != null)
                    success.onSuccess(m_userAvatar);
            }
            else {
                String avatarUrl = m_userInfo.avatar;
                DataSource.getInstance().loadImage(avatarUrl,
                        new DataCallback.ImageCallback() {
                            @Override
                            public void onSucceed(Bitmap image) {
                                m_userAvatar = image;
                                if (success != null)
                                    success.onSuccess(m_userAvatar);
                            }
                        },
                        new DataCallback.FailureCallback() {
                            @Override
                            public void onFailed(Integer status) {
                                if (error != null)
                                    error.onError(status);
                            }
                        });
            }
        }
        else if (success != null)
            success.onSuccess(m_userAvatar);
    }

    /**
     * After the upload, the profile is replaced with the server's "info", and the avatar is then
     * fetched again from the new URL.
     */
    public void changeUserAvatar(String imagePath, final ModuleCallback.BitmapCallback success, final ModuleCallback.ErrorCallback error) {
        DataSource.getInstance().changeUserAvatar(imagePath, new DataCallback.SuccessCallback() {
            @Override
            public void onSucceed(JSONObject object) throws JSONException {
                m_userInfo = setUser(object.getJSONObject("info").toString());

                // 头像置为null强迫userAvatar()函数重新获取头像
                m_userAvatar = null;
                // Passes the caller's callbacks on, so the caller receives the new bitmap, or the
                // image load error, through the same objects.
                userAvatar(success, error);
            }
        }, new DataCallback.FailureCallback() {
            @Override
            public void onFailed(Integer status) {
                if (error != null)
                    error.onError(status);
            }
        });
    }

    /**
     * Replaces the whole profile with the server's "info" object and passes the new UserInfo to
     * success rather than only changing the nickname.
     */
    public void changeNickName(String nickname, final ModuleCallback.UserInfoCallback success, final ModuleCallback.ErrorCallback error) {
        DataSource.getInstance().changeUserNickName(nickname, new DataCallback.SuccessCallback() {
            @Override
            public void onSucceed(JSONObject object) throws JSONException {
                m_userInfo = setUser(object.getJSONObject("info").toString());

                if (success != null)
                    success.onSuccess(m_userInfo);
            }
        }, new DataCallback.FailureCallback() {
            @Override
            public void onFailed(Integer status) {
                if (error != null)
                    error.onError(status);
            }
        });
    }

    /**
     * Sends the account detail request and the channel list request in parallel. Each success
     * callback sets its own flag, and success fires only when both flags are true. The flags are
     * reset first so that a finished earlier call does not count.
     */
    public void userDetail(final ModuleCallback.VoidCallback success, final ModuleCallback.ErrorCallback error) {
        requestDetail = false;
        requestChannel = false;

        DataSource.getInstance().accountDetail(new DataCallback.SuccessCallback() {
            @Override
            public void onSucceed(JSONObject object) throws JSONException {
                m_userInfo = setUser(object.getJSONObject("info").toString());
                // The profile may carry a new avatar URL, so the cached bitmap is dropped and
                // userAvatar loads it again.
                m_userAvatar = null;

                // Rebuilds the platform list from "sns"; for example ["qq"] leaves only "qq", so
                // isThirdPartyBind(0) becomes false.
                m_userThirdParty.clear();
                JSONArray snsArray = object.getJSONArray("sns");
                for (int i = 0; i < snsArray.length(); i++) {
                    String name = snsArray.getString(i);
                    m_userThirdParty.add(name);
                }

                requestDetail = true;
                if (requestDetail && requestChannel) {
                    success.onSuccess();
                }
            }
        }, new DataCallback.FailureCallback() {
            @Override
            public void onFailed(Integer status) {
                if (error != null)
                    error.onError(status);
            }
        });
        // Starts without waiting for the detail request, so the two responses can arrive in either
        // order.
        DataSource.getInstance().channelList(
                new DataCallback.SuccessCallback() {
                    @Override
                    public void onSucceed(JSONObject object) throws JSONException {
                        JSONArray array = object.getJSONArray("array");
                        if (array != null) {
                            // Replaces the local list with the server's channels in server order,
                            // so any channel not yet on the server is dropped.
                            m_userChannels.clear();
                            for (int index = 0; index < array.length(); index++) {
                                ChannelInfo channel = setChannel(array.get(index).toString());
                                m_userChannels.add(channel);
                            }
                        }

                        requestChannel = true;
                        if (requestDetail && requestChannel) {
                            success.onSuccess();
                        }
                    }
                },
                new DataCallback.FailureCallback() {
                    @Override
                    public void onFailed(Integer status) {
                        if (error != null)
                            error.onError(status);
                    }
                });
    }

    // ---------------------------------------------------------------------------------------------
    // 频道列表模块
    //
    //  1. 已登录：发送指令给后台增加频道，返回后将服务器返回的频道插入列表首位
    //  2. 未登录且增加过频道：跳转到注册页面
    //  3. 未登录且未增加过频道：只在本地增加频道，并记录增加过频道的标志
    //
    public void addChannel(final String channel, final ModuleCallback.ChannelListCallback success, final ModuleCallback.ErrorCallback error) {

        // When signed in, the server adds the channel. When signed out, the first add is kept
        // locally and any later add opens the register page.
        if (isLogin()) {
            //        更新我的频道
            DataSource.getInstance().addChannel(channel,
                    new DataCallback.SuccessCallback() {
                        @Override
                        public void onSucceed(JSONObject object) throws JSONException {
                            // The preference is written only on the first add, and onStart treats
                            // any stored value as true.
                            if (m_hasAddChannel == false) {
                                m_hasAddChannel = true;
                                Utility.savePreference(ADDED_CHANNEL_KEY, Boolean.toString(m_hasAddChannel));
                            }

                            m_ChannelChanged = true;

                            // 加入服务器返回的频道信息
                            ChannelInfo item = setChannel(object.toString());
                            // The server's response object is parsed as the new ChannelInfo and
                            // inserted at the front, so it appears first.
                            m_userChannels.add(0, item);

                            if (success != null) {
                                success.onSuccess(m_userChannels);
                            }
                        }
                    },
                    new DataCallback.FailureCallback() {
                        @Override
                        public void onFailed(Integer status) {
                            if (error != null)
                                error.onError(status);
                        }
                    });
        } else if (m_hasAddChannel) {
            // 未登录且增加过频道，跳转到注册页面
            StaticFunction.getPageHelper().jumpPage(Define.KEY_PAGEID.PAGE_REGIST, null);
        } else {
            // A local-only channel gets a name but no id. Its id stays null until userDetail
            // replaces the list with server data.
            m_hasAddChannel = true;
            m_ChannelChanged = true;

            // Persisted right away, so after an app restart a second signed-out add still opens
            // the register page.
            Utility.savePreference(ADDED_CHANNEL_KEY, Boolean.toString(m_hasAddChannel));
            ChannelInfo item = new ChannelInfo();
            item.name = channel;
            m_userChannels.add(0, item);

            if (success != null) {
                success.onSuccess(m_userChannels);
            }
        }
    }

    /**
     * Removes the first channel whose id matches channelID, ignoring case. When signed in, it
     * waits for the server; when signed out, it changes only the local list. If nothing matches,
     * the list is unchanged but still reported as changed.
     */
    public void deleteChannel(final String channelID, final ModuleCallback.ChannelListCallback success, final ModuleCallback.ErrorCallback error) {

        if (isLogin() == false) {
            m_ChannelChanged = true;
            for (ChannelInfo channel : m_userChannels) {
                // Null-safe compare: a locally added channel has a null id, so it matches only
                // when channelID is also null; for example, "abc" never matches it.
                if (channel.id == null ? channelID == null : channel.id.equalsIgnoreCase(channelID)) {
                    // The break right after remove stops the for-each loop before its iterator
                    // advances on the modified list, which would otherwise throw
                    // ConcurrentModificationException.
                    m_userChannels.remove(channel);
                    break;
                }
            }

            if (success != null)
                success.onSuccess(m_userChannels);
        } else {
            // The local list changes only in the success callback, so a failed server delete
            // leaves the channel in place.
            DataSource.getInstance().deleteChannel(channelID,
                    new DataCallback.SuccessCallback() {
                        @Override
                        public void onSucceed(JSONObject object) throws JSONException {
                            m_ChannelChanged = true;
                            for (ChannelInfo channel : m_userChannels) {
                                if (channel.id.equalsIgnoreCase(channelID)) {
                                    m_userChannels.remove(channel);
                                    break;
                                }
                            }

                            if (success != null)
                                success.onSuccess(m_userChannels);
                        }
                    },
                    new DataCallback.FailureCallback() {
                        @Override
                        public void onFailed(Integer status) {
                            if (error != null)
                                error.onError(status);
                        }
                    });
        }
    }

    /**
     * When signed in and the server confirms, the matching channel moves to index 0; for example,
     * [A, B, C] with B's id becomes [B, A, C]. When signed out, the list is returned unchanged.
     */
    public void topChannel(final String channelID, final ModuleCallback.ChannelListCallback success, final ModuleCallback.ErrorCallback error) {
        if (isLogin()) {
            DataSource.getInstance().topChannel(channelID,
                    new DataCallback.SuccessCallback() {
                        @Override
                        public void onSucceed(JSONObject object) throws JSONException {
                            m_ChannelChanged = true;

                            ChannelInfo topChannel = null;
                            for (ChannelInfo channel : m_userChannels) {
                                if (channel.id.equalsIgnoreCase(channelID)) {
                                    topChannel = channel;
                                    m_userChannels.remove(channel);
                                    break;
                                }
                            }
                            // If no id matched, the list keeps its order, but the change flag set
                            // above stays true.
                            if (topChannel != null) {
                                m_userChannels.add(0, topChannel);
                            }

                            if (success != null)
                                success.onSuccess(m_userChannels);
                        }
                    },
                    new DataCallback.FailureCallback() {
                        @Override
                        public void onFailed(Integer status) {
                            if (error != null)
                                error.onError(status);
                        }
                    });
        }
        else {
            if (success != null)
                success.onSuccess(m_userChannels);
        }
    }

    // 频道是否改变过设置方法
    public boolean getChannelChangeFlag() {
        // Reports whether any login, logout or channel edit has happened since the flag was last
        // reset through setChannelChangeFlag.
        return m_ChannelChanged;
    }
    public void setChannelChangeFlag(boolean isChange) {
        m_ChannelChanged = isChange;
    }

    // ---------------------------------------------------------------------------------------------
    // 数据处理类
    private UserInfo setUser(String json) {
        // Creates a new Gson for each parse and maps JSON fields to UserInfo fields by name;
        // setChannel does the same for ChannelInfo.
        return new Gson().fromJson(json, UserInfo.class);
    }

    private ChannelInfo setChannel(String json) {
        return new Gson().fromJson(json, ChannelInfo.class);
    }
}
