/*
 * Shows an about screen: after the layout is set, the installed package's version name is read
 * from the package manager and written into one of nine text views, while the other eight get
 * fixed strings.
 */
package com.welsatix.yxdr.activity;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.welsatix.yxdr.R;

public class AboutActivity extends BaseActivity{
	
	Context context;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		// Must be set before init, which reads context to reach the package manager.
		context = this;
		init();
	}
	
	/**
	 * All setText calls sit inside the try, so if the package lookup throws, none of the nine
	 * views is filled and they keep their layout defaults; only the stack trace is printed.
	 */
	public void init(){
		try {
			// GET_CONFIGURATIONS is passed, but only versionName is read from the result.
			PackageInfo pkgInfo = context.getApplicationContext()
					.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
			TextView tx1 = (TextView)findViewById(R.id.about_tx1);
			TextView tx2 = (TextView)findViewById(R.id.about_tx2);
			TextView tx3 = (TextView)findViewById(R.id.about_tx3);
			TextView tx4 = (TextView)findViewById(R.id.about_tx4);
			TextView tx5 = (TextView)findViewById(R.id.about_tx5);
			TextView tx6 = (TextView)findViewById(R.id.about_tx6);
			TextView tx7 = (TextView)findViewById(R.id.about_tx7);
			TextView tx8 = (TextView)findViewById(R.id.about_tx8);
			TextView tx9 = (TextView)findViewById(R.id.about_tx9);
			tx1.setText("中国最大的手机游戏交友社区");
			tx2.setText("当前版本：" + pkgInfo.versionName);
			tx3.setText("发布时间：2012-7-24");
			tx4.setText("官网网站：http://m.games.example");
			tx5.setText("新浪微博：@星河互动");
			tx6.setText("联系电话：010-12345678");
			tx7.setText("联系邮箱：support@games.example");
			tx8.setText("星河互动 版权所有");
			tx9.setText("Copyright © 2002-2011 Example Games.");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

}
