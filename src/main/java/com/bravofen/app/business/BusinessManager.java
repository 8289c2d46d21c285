/*
 * Holds the app's five business modules behind one lazily created shared instance and passes
 * lifecycle events on to each of them. getInstance builds the instance and its modules on the
 * first call. start, onPause and onResume then forward to every module in the same fixed order:
 * bulletin, user, util, social, push. The module getters return the same objects on every call.
 */
package com.bravofen.app.business;

import com.bravofen.app.business.module.BulletinModule;
import com.bravofen.app.business.module.PushModule;
import com.bravofen.app.business.module.SocialModule;
import com.bravofen.app.business.module.UserModule;
import com.bravofen.app.business.module.UtilModule;
import com.bravofen.app.common.Utility;

public class BusinessManager {

    private static BusinessManager m_instance = null;
    private BulletinModule m_bulletinModule;
    private UserModule m_userModule;
    private UtilModule m_utilModule;
    private SocialModule m_socialModule;
    private PushModule m_pushModule;

    /**
     * Synchronized, so concurrent first calls build only one instance, and init finishes before
     * any caller gets it back.
     */
    public static synchronized BusinessManager getInstance() {
        if(m_instance == null) {
            m_instance = new BusinessManager();
            m_instance.init();
        }

        return m_instance;
    }

    /**
     * Public flag set to true at creation; nothing in this class changes it afterwards.
     */
    public boolean isAppActive;

    private void init() {

        m_bulletinModule = new BulletinModule();
        m_userModule = new UserModule();
        m_utilModule = new UtilModule();
        m_socialModule = new SocialModule();
        m_pushModule = new PushModule();

        isAppActive = true;
    }

    public void start() {

        String readed = Utility.readPreference("skipTutorial");
        // When no skipTutorial preference has been stored, the two cached JSON files are removed,
        // and this happens before any module's onStart runs.
        if (readed == null){
            Utility.deleteFile("bulletin.json");
            Utility.deleteFile("user.json");
        }

        m_bulletinModule.onStart();
        m_userModule.onStart();
        m_utilModule.onStart();
        m_socialModule.onStart();
        m_pushModule.onStart();
    }

    public void onPause() {
        m_bulletinModule.onPause();
        m_userModule.onPause();
        m_utilModule.onPause();
        m_socialModule.onPause();
        m_pushModule.onPause();
    }

    public void onResume() {
        m_bulletinModule.onResume();
        m_userModule.onResume();
        m_utilModule.onResume();
        m_socialModule.onResume();
        m_pushModule.onResume();
    }

    public BulletinModule bulletinModule() {
        return m_bulletinModule;
    }

    public UserModule userModule() {
        return m_userModule;
    }

    public UtilModule utilModule() {return m_utilModule;}

    public SocialModule socialModule() {return m_socialModule;}

    public PushModule pushModule() { return m_pushModule; }
}
