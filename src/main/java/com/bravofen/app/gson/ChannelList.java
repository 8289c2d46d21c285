/*
 * Wraps a list of ChannelObject entries behind a setter and getter and prints them through
 * toString.
 */
package com.bravofen.app.gson;

import java.util.List;

// Get a list of channel
public class ChannelList
{
    private List<ChannelObject> channel_list; // Channel objects

    public void setChannelList(List<ChannelObject> listChannel)
    {
        channel_list = listChannel;
    }

    public List<ChannelObject> getChannelList()
    {
        return channel_list;
    }

    @Override
    public String toString()
    {
        // Concatenation calls the list's own toString, which prints each ChannelObject through its
        // override; a null list prints as null.
        return "channel_list[channel_list:" + channel_list + "]";
    }
}
