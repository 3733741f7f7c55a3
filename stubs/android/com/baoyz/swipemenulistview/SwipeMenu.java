// Stand-in for the SwipeMenuListView library's SwipeMenu: the items shown behind one row.
package com.baoyz.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

public class SwipeMenu {

    private final List<SwipeMenuItem> itens = new ArrayList<>();

    public void addMenuItem(SwipeMenuItem item) {
        itens.add(item);
    }

    public List<SwipeMenuItem> getMenuItems() {
        return itens;
    }
}
