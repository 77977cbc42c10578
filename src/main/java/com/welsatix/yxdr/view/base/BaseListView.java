/*
 * Base for list screens: inflates a layout that must contain a ListView with id android.R.id.list
 * and registers this view as that list's item-click listener, so concrete subclasses must supply
 * onItemClick.
 */
package com.welsatix.yxdr.view.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

public abstract class BaseListView extends BaseView implements AdapterView
        .OnItemClickListener {

    public ListView listView;
    public BaseAdapter adapter;

    public BaseListView(Context context, AttributeSet attrs, int layout) {
        super(context, attrs, layout);
        listView = (ListView) findViewById(android.R.id.list);
        listView.setOnItemClickListener(this);
    }

    public void setAdapter(BaseAdapter adapter) {
        this.listView.setAdapter(adapter);
    }
}
