/*
 * The two supported social platforms, Sina and Tencent.
 */
package com.welsatix.share;

public enum WeiBoType {Sina,Tencent}
