/*
 * Supplies, through getTestClasses, the classes that the AutoTestActivity base receives as its
 * tests. The array mixes test classes from this package with app activities such as PlayActivity
 * and TreasureHouseActivity, and this subclass adds nothing else.
 */
package com.welsatix.test;

import android.os.Bundle;

import com.welsatix.testframework.AutoTestActivity;
import com.welsatix.yxdr.activity.PlayActivity;
import com.welsatix.yxdr.activity.PlaygroundActivity;
import com.welsatix.yxdr.activity.StartingLoginActivity;
import com.welsatix.yxdr.activity.StartingRegistActivity;
import com.welsatix.yxdr.activity.StartingSelectActivity;
import com.welsatix.yxdr.activity.TreasureHouseActivity;

public class TestMain extends AutoTestActivity {

	@SuppressWarnings("unchecked")
	@Override
	protected Class<?>[] getTestClasses() {
		// The entries are returned in the order written here. A class defined in this package but
		// not listed, such as TreasureRequestTest, is not part of the returned array.
		return new Class[] {
				WeiboTest.class,
				LoginTest.class,
				UtilsTest.class,
				StartingSelectActivity.class,
				StartingLoginActivity.class,
				StartingRegistActivity.class,
				PhoneNumberBindTest.class,
				OFHttpTest.class,
				InstalledAppTest.class,
				MonitorListTest.class,
				PlayTest.class,
				SDKRequestTest.class,
				LauncherUtilTest.class,
				PlaygroundActivity.class,
				ScoreViewTest.class,
				TreasureHouseActivity.class,
				PlayActivity.class,
				RegistDialogTest.class
		};
	}

	/**
	 * No extra setup is done when the test activity is created.
	 */
	@Override
	public void onCreateTestActivity(Bundle savedInstanceState) {

	}

}
