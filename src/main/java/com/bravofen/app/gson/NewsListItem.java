/*
 * Holds the id, title and creation text of one news entry, each stored as a String through a
 * setter and returned unchanged by its getter.
 */
package com.bravofen.app.gson;

//News information
public class NewsListItem {
    private String id;
    private String title; // News name
    private String created; // Creation time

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

    public void setCreated(String strCreated) {
        created = strCreated;
    }

    public String getCreated() {
        return created;
    }

    /**
     * Uses Object's default text, so none of the three fields appear.
     */
    @Override
    public String toString() {
        return super.toString();
    }
}
