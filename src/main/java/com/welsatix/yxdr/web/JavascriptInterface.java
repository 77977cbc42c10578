/*
 * Starts an Android activity named by a full class-name string, turning an "&"-joined list of
 * key=value pairs into string extras, and shows a short toast if the class or activity cannot be
 * found. The context given at construction serves both the launch and the toasts.
 */
package com.welsatix.yxdr.web;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

/**
 * js公共接口
 */
public class JavascriptInterface {

    private Context context;

    public JavascriptInterface(Context context) {
        this.context = context;
    }

    /**
     *
     * @param activityClass 需要跳转到的activity完整类名
     * @param paramString key1=value1&key2=value2...
     */
    public void openPage(String activityClass, String paramString) {
        final String destPage = activityClass;
        Class destClass;
        try {
            destClass = Class.forName(destPage);
        } catch (ClassNotFoundException exception) {
            exception.printStackTrace();
            showToast("对不起，无法打开指定页面");
            Log.i(JavascriptInterface.class.getSimpleName(), "启动Activity失败,找不到Activity: " + destPage);
            return;
        }
        Intent intent = new Intent(context, destClass);
        // Starting an activity from a context that is not an Activity needs NEW_TASK, or
        // startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (paramString != null && ! paramString.equals("")) {
            String[] paramPairStrings = paramString.split("&");
            for(String s : paramPairStrings) {
                String[] param = s.split("=");
                // Only pairs that split into exactly two parts are kept, so "id=5&flag&k=" yields
                // just the extra id="5".
                if (param.length == 2) {
                    intent.putExtra(param[0], param[1]);
                }
            }
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException exception) {
            exception.printStackTrace();
            showToast("对不起，无法打开指定页面");
            Log.i(JavascriptInterface.class.getSimpleName(), "启动Activity失败,找不到Activity: " + destPage);
        }
    }
    public void showToast(String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
