/*
 * Plain notification record filled by Gson in PushModule; unlike the other records here, it is not
 * Serializable.
 */
package com.bravofen.app.business.module;

import java.util.Map;

public class NotificationInfo {
    public String title;
    public String content;
    public String sent;
    public String style;
    public String url;

    public Map<String,String> comment;
}
