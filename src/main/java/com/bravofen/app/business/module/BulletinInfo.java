/*
 * Serializable record of one bulletin with its text fields, contacts and related bulletins grouped
 * by key; toString yields the content text.
 */
package com.bravofen.app.business.module;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class BulletinInfo implements Serializable{

    public String id;
    public String state;
    public String title;
    public String content;
    public String deadline;
    public String place_of_opening;
    public String source;
    public String location;
    public String tender;
    public String method;
    public String opened;
    public String budget;
    public String purchased;
    public String released;
    public String kclass;
    public String reference;
    public String qualification;
    public String subject_matter;
    public String created;
    public List<Contact> contacters;

    public Map<String, List<BulletinInfo>> related_bulletins;
    public boolean is_followed;
    /**
     * Starts false on every new instance.
     */
    public boolean completed = false;


    /**
     * A non-static inner class, so each Contact holds a reference to its enclosing BulletinInfo,
     * which is serialized along with it.
     */
    public class Contact implements Serializable{
        public String name;
        public String phone;
    }

    @Override
    public String toString() {
        return this.content;
    }
}
