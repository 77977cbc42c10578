/*
 * Extends BaseCallback with cacheCall, which accepts any Object.
 */
package com.welsatix.yxdr.control;

public interface ModelCallback extends BaseCallback {
    void cacheCall(Object obj);
}
