/*
 * Plain holder for one bulletin's id, title, source, tender, creation text and follow flag, each
 * set and read through a matching setter and getter with no checks.
 */
package com.bravofen.app.gson;

//Bulletin object
public class BulletinListItem {
    private String id;
    private String title;
    private String source;
    private String tender;
    private String created;
    /**
     * Primitive, so it reads false until set.
     */
    private boolean is_followed;

    public void setId(String strId) {
        id = strId;
    }

    public String getId() {
        return id;
    }

    public void setTitle(String strTitle) {
        title = strTitle;
    }

    public String getTitle() {
        return title;
    }

    public void setSource(String strSource) {
        source = strSource;
    }

    public String getSource() {
        return source;
    }

    public void setTender(String strTender) {
        tender = strTender;
    }

    public String getTender() {
        return tender;
    }

    public void setCreated(String strCreated) {
        created = strCreated;
    }

    public String getCreated() {
        return created;
    }
    
    /**
     * Takes a boxed Boolean and unboxes it into the primitive field, so passing null throws
     * NullPointerException.
     */
    public void setFollowed(Boolean bFollowed) {
    	is_followed = bFollowed;
    }
    
    public boolean getFollowed() {
    	return is_followed;
    }

    /**
     * Falls back to Object's default of class name plus hash code, so none of the fields appear.
     */
    @Override
    public String toString() {
        return super.toString();
    }
}
