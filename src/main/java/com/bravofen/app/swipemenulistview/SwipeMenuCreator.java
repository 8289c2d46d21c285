/*
 * Declares one callback method that takes a SwipeMenu and returns nothing.
 */
package com.bravofen.app.swipemenulistview;

public interface SwipeMenuCreator {

    void create(SwipeMenu menu);
}
