/*
 * Empty interface with no methods, so implementing it imposes nothing on a class.
 */
package com.welsatix.yxdr.model;

public interface ScanGameListCallback {
}
