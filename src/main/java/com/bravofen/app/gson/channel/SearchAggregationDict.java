/*
 * Groups three lists, for channel, news and bulletin entries, in one object; each is set and read
 * through its own accessor pair.
 */
package com.bravofen.app.gson.channel;

import com.bravofen.app.gson.BulletinListItem;

import java.util.List;

//Set of article list in channel
public class SearchAggregationDict {

    /**
     * All three lists use BulletinListItem as the element type, the channel and news lists
     * included, so callers read every entry through the same item accessors.
     */
    private List<BulletinListItem> channel; // channel list
    private List<BulletinListItem> news; // news list
    private List<BulletinListItem> bulletin; // bulletin list

    public void setChannelList(List<BulletinListItem> listChannel) {
        channel = listChannel;
    }

    public List<BulletinListItem> getChannelList() {
        return channel;
    }

    public void setNewsList(List<BulletinListItem> newsList) {
        news = newsList;
    }

    public List<BulletinListItem> getNewsList() {
        return news;
    }

    public void setBulletinList(List<BulletinListItem> bulletinList) {
        bulletin = bulletinList;
    }

    public List<BulletinListItem> getBulletinList() {
        return bulletin;
    }
}
