/*
 * Serializable news item with text, an image URL, timestamps and flags; source is an int while
 * origin_source is a String, and toString returns the content.
 */
package com.bravofen.app.business.module;

import java.io.Serializable;

public class NewsInfo implements Serializable{

    public String id;
    public String title;
    public String img_url;
    public String content;
    public String modified;
    public String created;
    public String released;
    public String reference;
    public int source;
    public String origin_source;
    public boolean is_collected;
    public boolean completed = false;

    @Override
    public String toString() {
        return this.content;
    }
}
