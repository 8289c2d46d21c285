/*
 * Wraps a list of NewsListItem entries; the setter keeps the caller's list reference and the
 * getter hands back that same list.
 */
package com.bravofen.app.gson;

import java.util.List;

// Get a list of news
public class NewsList
{
    private List<NewsListItem> news_list;

    public void setNewsList(List<NewsListItem> newsList)
    {
        news_list = newsList;
    }

    public List<NewsListItem> getNewsList()
    {
        return news_list;
    }

    @Override
    public String toString()
    {
        return super.toString();
    }
}
