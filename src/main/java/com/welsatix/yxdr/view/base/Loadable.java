/*
 * Lets a host ask a view to reload its content, passing an int type.
 */
package com.welsatix.yxdr.view.base;

public interface Loadable {

    public void refreshUI(int type);

}
