/*
 * One page of bulletin results: a total count, next and previous page strings, and the list of
 * BulletinListItem entries for that page.
 */
package com.bravofen.app.gson;

import java.util.List;

// Bulletin result
public class BulletinResult
{
    private int count; // total number
    private String next; // next page
    private String previous; // previous page
    /**
     * Same element type that BulletinList uses.
     */
    private List<BulletinListItem> results; // bulletin

    public void setCount(int nCount)
    {
        count = nCount;
    }

    public int getCount()
    {
        return count;
    }

    public void setNext(String strNext)
    {
        next = strNext;
    }

    public String getNext()
    {
        return next;
    }

    public void setPrevious(String strPrevious)
    {
        previous = strPrevious;
    }

    public String getPrevious()
    {
        return previous;
    }

    /**
     * Stores the caller's list reference, so later changes the caller makes to that list show
     * through getBulletinList.
     */
    public void setBulletinList(List<BulletinListItem> bulletinList)
    {
        results = bulletinList;
    }

    public List<BulletinListItem> getBulletinList()
    {
        return results;
    }
}
