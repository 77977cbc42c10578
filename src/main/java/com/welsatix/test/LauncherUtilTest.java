/*
 * Each test asks LauncherUtil to start an installed app by package name, using TestMain's
 * application context. Neither test reports a result through its TestCallback.
 */
package com.welsatix.test;

import com.welsatix.testframework.Test;
import com.welsatix.testframework.TestCallback;
import com.welsatix.utils.LauncherUtil;

@Test("启动工具测试")
public class LauncherUtilTest {

	@Test("启动“GMSDK Demo”")
	public void testLaunchGMSDK(TestCallback tc){
		LauncherUtil.launchApp(TestMain.instance.getApplicationContext(), "com.welsatix.gmsdk");
	}
	
	@Test("启动“坑死僵尸”")
	public void testLaunchZD(TestCallback tc){
		LauncherUtil.launchApp(TestMain.instance.getApplicationContext(), "ru.crazybit.zdwt");
	}
}
