/*
 * Brings an installed package's app to the foreground by trying four strategies in a fixed order.
 * It first moves a recent task to the front, then restarts the top activity of a running task,
 * then uses the package's launcher intent, and finally starts the first activity that answers
 * ACTION_MAIN. Each strategy signals failure by throwing; launchApp catches any Exception, prints
 * it and moves on to the next. Only when all four throw does the user see a toast.
 */
package com.welsatix.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.widget.Toast;

import com.welsatix.yxdr.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class LauncherUtil
{
	private static final String TAG = "LauncherUtil";

	/**
	 * 依次尝试多种方式启动应用程序，全部失败时提示用户。
	 * @param context 上下文
	 * @param packageName 要启动的软件包的名字。
	 */
	public static void launchApp(Context context, String packageName)
	{		
		try
		{
			// Any exception counts as failure here, not only the RuntimeException thrown when no
			// task matches, so an unexpected NullPointerException also falls through to the next
			// strategy.
			launchAppFromRecent(context, packageName);
			Log.i(TAG, "已从最近运行列表恢复应用程序。");
		}
		catch (Exception exception1)
		{
			exception1.printStackTrace();
			try
			{
				launchAppFromRunning(context, packageName);
				Log.i(TAG, "已恢复应用程序。");
			}
			catch (Exception exception2)
			{
				exception2.printStackTrace();
				try
				{
					launchAppFromLauncher(context, packageName);
					Log.i(TAG, "已从Launcher启动应用程序。");
				}
				catch (Exception exception3)
				{
					exception3.printStackTrace();
					try
					{
						launchAppFromAction(context, packageName);
						Log.i(TAG, "已通过Action(Main)启动应用程序。");
					}
					catch (Exception exception4)
					{
						exception4.printStackTrace();
						Log.i(TAG, "启动应用程序：" + packageName + "失败。");
						Toast.makeText(context, "启动应用程序失败。", Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	}

	/**
	 * 从最近运行列表恢复应用程序。
	 * @param context 上下文
	 * @param packageName 要启动的软件包的名字。
	 */
	private static void launchAppFromRecent(Context context, String packageName)
	{
        ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        // Scans every recent task for the first one whose original activity belongs to the
        // package. With no match, the RuntimeException at the end hands control back to launchApp.
        List<ActivityManager.RecentTaskInfo> recentTasks = am.getRecentTasks(Integer.MAX_VALUE, 0);
        for(ActivityManager.RecentTaskInfo rt : recentTasks)
        {
            if(rt.origActivity.getPackageName().equals(packageName))
            {
            	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            	{
					try {
						// moveTaskToFront and MOVE_TASK_WITH_HOME are reached through reflection.
						// Any reflection or invocation failure moves on to the next matching task
						// instead of failing the whole method.
						Method methodMoveTaskToFront = am.getClass().getMethod("moveTaskToFront", int.class, int.class);
						methodMoveTaskToFront.invoke(am, rt.id, (Integer) ActivityManager.class.getField("MOVE_TASK_WITH_HOME").get(null));
					} catch (SecurityException e) {
						e.printStackTrace();
						continue;
					} catch (NoSuchMethodException e) {
						e.printStackTrace();
						continue;
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
						continue;
					} catch (IllegalAccessException e) {
						e.printStackTrace();
						continue;
					} catch (InvocationTargetException e) {
						e.printStackTrace();
						continue;
					} catch (NoSuchFieldException e) {
						e.printStackTrace();
						continue;
					}
            	}
            	else
            	{
	                // Older releases restart the task's original activity instead.
	                // FLAG_ACTIVITY_NEW_TASK lets the start work from a context that is not an
	                // activity.
	                Intent intent = new Intent();
	                intent.setClassName(rt.origActivity.getPackageName(), rt.origActivity.getClassName());
	                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
	                context.startActivity(intent);
            	}
            	// Reaching this point counts as success, so later matching tasks are not tried.
            	return;
            }
        }
        throw new RuntimeException("启动失败。");
    }

	/**
	 * 从运行中应用程序恢复应用程序。
	 * @param context 上下文
	 * @param packageName 要启动的软件包的名字。
	 */
	private static void launchAppFromRunning(Context context, String packageName)
	{
        ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTasks = am.getRunningTasks(Integer.MAX_VALUE);
        for(ActivityManager.RunningTaskInfo rt : runningTasks)
        {
            // Matches on the activity at the top of each running task and starts that same
            // activity class.
            if(rt.topActivity.getPackageName().equals(packageName))
            {
                Intent intent = new Intent();
                intent.setClassName(rt.topActivity.getPackageName(), rt.topActivity.getClassName());
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                context.startActivity(intent);
            	return;
            }
        }
        throw new RuntimeException("启动失败。");
	}


	/**
	 * 从LAUNCHER类型启动应用程序。
	 * @param context 上下文
	 * @param packageName 要启动的软件包的名字。
	 */
	private static void launchAppFromLauncher(Context context, String packageName)
	{
		// getLaunchIntentForPackage returns null for a package without a launcher activity;
		// setFlags then throws, which sends launchApp on to the last strategy.
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
		context.startActivity(intent);
	}

	/**
	 * 从ACTION为Main的类型启动应用程序。
	 * @param context 上下文
	 * @param packageName 要启动的软件包的名字。
	 */
	private static void launchAppFromAction(Context context, String packageName)
	{
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setPackage(packageName);
        List<ResolveInfo> resolveInfos = context.getPackageManager().queryIntentActivities(intent, 0);
        // Only the first resolved activity is started. An empty result throws, so launchApp shows
        // its failure toast.
        if(resolveInfos.size() > 0)
        {
            Intent intent2 = new Intent();
            intent2.setClassName(packageName, resolveInfos.get(0).activityInfo.name);
            intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
            context.startActivity(intent2);
        }
        else
        {
        	throw new RuntimeException("启动失败。");
        }
	}
}
