/*
 * Base for tabbed screens: after BaseView inflates the layout, the constructor finds the TabHost
 * with id android.R.id.tabhost. Each addTab builds a TabSpec with a text indicator and takes its
 * content from either a view id or a content factory.
 */
package com.welsatix.yxdr.view.base;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TabHost;

public abstract class BaseTabView extends BaseView implements TabHost.OnTabChangeListener {

    public TabHost tabHost;

    public BaseTabView(Context context, AttributeSet attrs, int layout) {
        super(context, attrs, layout);

        tabHost = (TabHost) findViewById(android.R.id.tabhost);
        // setup must run before any addTab call, because the TabHost is found by id here rather
        // than set up by a TabActivity.
        tabHost.setup();

    }

    public void addTab(String name, String displayText, Drawable indicatorIcon, int viewID) {

        TabHost.TabSpec tabSpec = tabHost.newTabSpec(name).setIndicator(displayText)
                                         .setContent(viewID);
        tabHost.addTab(tabSpec);
    }

    public void addTab(String name, String displayText, Drawable indicatorIcon, TabHost
            .TabContentFactory contentFactory) {
        TabHost.TabSpec
                tabSpec =
                tabHost.newTabSpec(name).setIndicator(displayText)
                       .setContent(contentFactory);
        tabHost.addTab(tabSpec);
    }

    @Override
    public void onTabChanged(String s) {

    }
}
