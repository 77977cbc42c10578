/*
 * On any broadcast, asks ScanListControl to refresh the scanned-app database. On success it
 * records in AppStorage that the existing-app DB was initialised; on failure it only logs.
 */
package com.welsatix.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welsatix.utils.storage.AppStorage;
import com.welsatix.yxdr.Log;
import com.welsatix.yxdr.control.ScanListCallback;
import com.welsatix.yxdr.control.ScanListControl;
import com.welsatix.yxdr.model.ScanGameList;

import java.util.List;

public class ScanListReceiver extends BroadcastReceiver {
	private Object obLock=new Object();
	private static final String initExitsDBKEY="initexDB";
	@Override
	public void onReceive(final Context context, Intent intent) {
		Log.e("cxs","App———————————");
		// The lock belongs to this receiver instance, so it only orders calls made on the same
		// object.
		synchronized (obLock) {
			Log.e("cw",intent.getAction());
			Log.e("cxs","App刷新开始");
			ScanListControl.getInstance().insertOrUpdateDB(context,new ScanListCallback(){

				@Override
				public void onSuccess(List<ScanGameList.TargeApp> addApp,List<ScanGameList.TargeApp> removeApp) {
					// This flag under initExitsDBKEY is set only after a successful refresh, never
					// on failure.
					AppStorage.getInstance().putValue(initExitsDBKEY, true);
					Log.e("cxs","App刷新成功");
				}

				@Override
				public void onFailed(String errorMessage) {
					Log.e("cxs","App刷新失败");
				}
				
			});
		}

	}

}
