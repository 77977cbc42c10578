/*
 * Relays screen state to CoreService through its static handler: screen-off sends message 1, and
 * screen-on starts the service, then sends message 0. Other actions are ignored.
 */
package com.welsatix.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;

import com.welsatix.yxdr.Log;
import com.welsatix.yxdr.service.CoreService;

public class SwitchReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.e("cw",intent.getAction());
		if(Intent.ACTION_SCREEN_OFF.equals(intent.getAction())){
			Message msg = CoreService.mHandler
					.obtainMessage();
			msg.what = 1;
			msg.sendToTarget();
		}else if(Intent.ACTION_SCREEN_ON.equals(intent.getAction())){
			// The service is started before the message is sent, so its monitoring runs even if it
			// was stopped.
			Intent i = new Intent();
			i.setClass(context, CoreService.class);
			context.startService(i);// 开启监听服务
			Message msg = CoreService.mHandler
					.obtainMessage();
			msg.what = 0;
			msg.sendToTarget();
		}
	}

}
