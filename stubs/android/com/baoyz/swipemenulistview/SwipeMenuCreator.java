// Stand-in for the SwipeMenuListView library's SwipeMenuCreator: fills the menu each row gets.
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {

    void create(SwipeMenu menu);
}
