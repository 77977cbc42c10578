/*
 * Reports a monitor-list sync: the added and removed apps on success, or a message text on
 * failure.
 */
package com.welsatix.yxdr.control;

import com.welsatix.yxdr.model.ScanGameList;

import java.util.List;

public interface ScanListCallback {
	public void onSuccess(List<ScanGameList.TargeApp> addApp,
			List<ScanGameList.TargeApp> removeApp);
	public void onFailed(String msg);
}
