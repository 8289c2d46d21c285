/*
 * Holds a channel's numeric id, name and sort value, with plain accessors and a toString that
 * prints all three.
 */
package com.bravofen.app.gson;

// Channel Object
public class ChannelObject
{
    private int id; // ChannelID
    private String name; // Channel Name
    private int sort_id; // Channel Sort

    public void setId(int nId)
    {
        id = nId;
    }

    public int getId()
    {
        return id;
    }

    public void setName(String strName)
    {
        name = strName;
    }

    public String getName()
    {
        return name;
    }

    public void setSortId(int nSortId)
    {
        sort_id = nSortId;
    }

    public int getSortId()
    {
        return sort_id;
    }

    @Override
    public String toString()
    {
        // With id 3, name News and sort_id 2 this yields channel_obj{id:3,name:News,sort_id2}, the
        // sort label running straight into its value.
        return "channel_obj{id:" + id + ",name:" + name + ",sort_id" + sort_id + "}";
    }
}
