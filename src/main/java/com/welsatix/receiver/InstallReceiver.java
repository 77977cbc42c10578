/*
 * Keeps the local app databases in step with package broadcasts. On ACTION_PACKAGE_ADDED it copies
 * the package's monitored-app record, if one exists, into ExistMonitorAppDB. It then marks the
 * package present in OriginGameDB and deletes the APK whose path AppStorage holds under the
 * package name. Every other action counts as a removal: the package is deleted from
 * ExistMonitorAppDB and marked absent in OriginGameDB.
 */
package com.welsatix.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welsatix.database.ExistMonitorAppDB;
import com.welsatix.database.MonitorAppDB;
import com.welsatix.database.OriginGameDB;
import com.welsatix.utils.storage.AppStorage;
import com.welsatix.yxdr.Log;
import com.welsatix.yxdr.YXDRApplication;
import com.welsatix.yxdr.activity.OriginalGameActivity;
import com.welsatix.yxdr.model.ScanGameList;

import java.io.File;

public class InstallReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.e("cw",intent.getAction());
		// The data string has the form "package:<name>", so dropping its first 8 characters leaves
		// the bare package name; for example "package:com.x.y" becomes "com.x.y".
		String pkgName=intent.getDataString().substring(8);//replace "package:";
		Log.e("cw",pkgName);
		if(Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())){
			//存储已安装应用到db
			
			ScanGameList.TargeApp app=MonitorAppDB.query(pkgName);
			// Stays 0 when the package is not a monitored app, so no insert happens and the else
			// branch logs.
			long result=0;
			if(app!=null){
				 result=ExistMonitorAppDB.insert(app);
			}
			if(result>0){
				Log.e("cw","insert into existMonitorAppDB");
			}else{
				Log.e("cw","not insert into AppDB");
			}
			
			//存储原游应用到db
			ScanGameList.TargeApp OriApp=OriginGameDB.query(pkgName);
			long oriCount=0;
			if(OriApp!=null){
				oriCount = OriginGameDB.checkAndUpdateExist(pkgName, true);
			}
			if(oriCount>0){
				Log.e("cw","insert into existMonitorAppDB");
			}else{
				Log.e("cw","not insert into AppDB");
			}
			
			
			//先获取存储的apk路径进行删除。
			String pathString=AppStorage.getInstance().getData(pkgName, "");
			// With an empty default, "" means no APK path was stored for this package; only when a
			// path exists is the file removed and the preference reset to 0.
			if(!pathString.equals("")){
				File file=new File(pathString);
				file.delete();
				YXDRApplication.getInstance().getSharedPreferences("OriginalGameActivity", Context.MODE_PRIVATE).edit()
				.putInt(OriginalGameActivity.DOWNLOAD_URL, 0).commit();
			}
		}else{
			//移除存储已安装应用到db
			int res=ExistMonitorAppDB.delete(pkgName);
			if(res>0){
				Log.e("cw","success delete");
			}else{
				Log.e("cw","fail delete");
			}
			
			//移除存储原游应用到db
			ScanGameList.TargeApp OriApp=OriginGameDB.query(pkgName);
			long oriCount=0;
			if(OriApp!=null){
			 // The existence flag is updated only for packages already known to OriginGameDB.
			 oriCount= OriginGameDB.checkAndUpdateExist(pkgName, false);
			}
			if(oriCount>0){
				Log.e("cw","update into existMonitorAppDB");
			}else{
				Log.e("cw","update into AppDB");
			}
		}

		
	}

}
