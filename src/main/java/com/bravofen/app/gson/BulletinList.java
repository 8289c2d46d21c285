/*
 * Holds a list of bulletin items; the setter stores the given list reference and the getter
 * returns that same list.
 */
package com.bravofen.app.gson;

import java.util.List;

// Get a list of bulletin
public class BulletinList
{
    private List<BulletinListItem> bulletin_list;
    
    public void setBulletinList(List<BulletinListItem> bulletinList)
    {
        bulletin_list = bulletinList;
    }

    public List<BulletinListItem> getBulletinList()
    {
        return bulletin_list;
    }
}
