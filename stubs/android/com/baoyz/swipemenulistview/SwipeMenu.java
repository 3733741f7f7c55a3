// Stand-in for the SwipeMenuListView library's SwipeMenu: the items shown behind one row.
package com.baoyz.swipemenulistview;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class SwipeMenu {

    private final Context context;
    private final List<SwipeMenuItem> itens = new ArrayList<>();

    public SwipeMenu(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void addMenuItem(SwipeMenuItem item) {
        itens.add(item);
    }

    public List<SwipeMenuItem> getMenuItems() {
        return itens;
    }
}
