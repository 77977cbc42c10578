/*
 * Lists the accounts that OFHttpProxy.selectUsers finds and logs in with the one the user taps.
 * init shows a search dialog and sends the request; on a 2xx answer with a non-empty user list,
 * convertData turns each User into a map, and a NetableSimpleAdapter binds its url and name to the
 * picture and name views of each row. onItemClick logs in with the tapped row's userID; on success
 * loggedin posts the navigation, kept in loginRunnable so that onCancel can take it back. The
 * dialog field is replaced on every click, so each login callback keeps its own reference. The
 * back key returns to StartingSelectActivity.
 */
package com.welsatix.yxdr.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.welsatix.ofhttp.HttpCallback;
import com.welsatix.ofhttp.OFHttpProxy;
import com.welsatix.ofhttp.resource.CurrentUser;
import com.welsatix.ofhttp.resource.User;
import com.welsatix.testframework.Test;
import com.welsatix.utils.DeviceInfo;
import com.welsatix.utils.storage.AppStorage;
import com.welsatix.yxdr.R;
import com.welsatix.yxdr.YXDRActivity;
import com.welsatix.yxdr.control.BaseControl;
import com.welsatix.yxdr.sms.BindUtils;
import com.welsatix.yxdr.tools.LoadingDialog;
import com.welsatix.yxdr.view.NetableSimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Test(value = "账号选择the9")
public class StartingThe9Activity extends Activity implements AdapterView.OnItemClickListener, DialogInterface.OnCancelListener
{
    private ListView listView;
    /**
     * Built by convertData in the same order as the proxy's user list, so a list position maps
     * straight to the right user.
     */
    private List<Map<String, String>> dataList;
    private LoadingDialog dialog;
    private Handler handler;
    /**
     * Set only once a login has succeeded; onCancel uses it to remove navigation that is still
     * queued.
     */
    private Runnable loginRunnable;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.starting_the9);
        handler = new Handler();
        init();
    }

    public void init()
    {
        dialog = new LoadingDialog(StartingThe9Activity.this, "正在检索账号，请稍候...");
        dialog.show();

        listView = (ListView) findViewById(R.id.the9_listview);
        // A cache color hint of 0 is transparent, so the list background isn't drawn over with a
        // solid color while scrolling.
        listView.setCacheColorHint(0);
        HttpCallback mHttpCallback = new HttpCallback()
        {

            @Override
            public void onResponse(int statusCode, byte[] content)
            {
                if (statusCode >= 200 && statusCode < 300)
                {
                    // The result is read from the proxy's stored user list, not from the response
                    // body; a null or empty list counts as no accounts found.
                    if (OFHttpProxy.getInstance().getUserList() != null && OFHttpProxy.getInstance().getUserList().size() != 0)
                    {
                        convertData();
                        NetableSimpleAdapter<Map<String, String>> adapter = new NetableSimpleAdapter<Map<String, String>>(StartingThe9Activity.this, dataList,
                                R.layout.starting_the9_item, new String[] { "url", "name" }, new int[] { R.id.starting_the9_item_picture, R.id.starting_the9_item_name });
                        listView.setAdapter(adapter);
                        listView.setOnItemClickListener(StartingThe9Activity.this);
                        // The adapter also receives the list's scroll events.
                        listView.setOnScrollListener(adapter);
                    }
                    else
                    {
                        showToast("未检索到您设备上的九城游戏中心账号。");
                    }
                }
                else
                {
                    // Non-2xx answers pick between two messages depending on whether the proxy
                    // reports a network connection.
                    if (OFHttpProxy.getInstance().isNetworkConnected())
                    {
                        showToast("网络链接异常。");
                    }
                    else
                    {
                        showToast("检索账号失败。");
                    }
                }

                // Runs for every status, so the search dialog never stays open after an answer.
                if (dialog.isShowing())
                {
                    dialog.dismiss();
                }
            }
        };
        OFHttpProxy.getInstance().selectUsers(mHttpCallback);
    }

    private void convertData()
    {
        List<User> userList = OFHttpProxy.getInstance().getUserList();
        dataList = new ArrayList<Map<String, String>>();
        for (User user : userList)
        {
            Map<String, String> item = new HashMap<String, String>();
            item.put("url", user.profilePictureUrl);
            item.put("name", user.name);
            // The userID isn't bound to any view; it is kept only so onItemClick can look it up by
            // position.
            item.put("userID", user.userID());
            dataList.add(item);
        }
    }

    private void showToast(final String str)
    {
        handler.post(new Runnable()
        {

            @Override
            public void run()
            {
                Toast.makeText(StartingThe9Activity.this, str, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Each tap replaces the dialog field with a new one; earlier dialogs are reached only
        // through their own callbacks.
        dialog = new LoadingDialog(StartingThe9Activity.this, "正在登录，请稍候...");
        // Cancelling this dialog calls onCancel below.
        dialog.setOnCancelListener(this);
        dialog.setCancelable(false);
        dialog.show();

        // Let the user cancel the login only after a short delay
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                // The delay is 5 * 1000 = 5000 ms; this reads the field when it runs, so if
                // another tap has replaced the dialog by then, the newer one is the dialog made
                // cancelable.
                dialog.setCancelable(true);
            }
        }, 5 * 1000);

        // The position indexes dataList, which holds the same users in the same order as the list
        // rows.
        final String userID = dataList.get(position).get("userID");
        OFHttpProxy.getInstance().login(userID, new HttpCallback()
        {
            // Copied when the request starts, so the checks below concern the dialog of this
            // attempt even if later taps replace the field.
            Dialog loadingDialog = dialog;

            @Override
            public void onResponse(int statusCode, byte[] content)
            {
                if (statusCode >= 200 && statusCode < 300)
                {
                    CurrentUser cu = OFHttpProxy.getInstance().getCurrentUser();
                    // A 2xx response with no current user, or one that comes after the user
                    // cancelled this dialog, neither navigates nor shows a toast; only the dialog
                    // is closed.
                    if (cu != null && loadingDialog.isShowing())
                    {
                        loggedin();
                    }
                }
                else if (statusCode >= 400 && statusCode < 500)
                {
                    // For a 4xx answer, the text shown comes from the server's response body
                    // through BaseControl.
                    String message = BaseControl.getServerExceptionMessage(content);
                    showToast(message);
                }
                else if (statusCode == 0)
                {
                    showToast("无法连接到网络！");
                }
                else
                {
                    showToast("对不起，登录失败！");
                }
                // Posted for every status, so the dialog of this attempt is closed once its answer
                // has been handled.
                handler.post(new Runnable()
                {

                    @Override
                    public void run()
                    {
                        if (loadingDialog != null && loadingDialog.isShowing())
                        {
                            loadingDialog.dismiss();
                        }
                    }
                });
            }

        });
    }

    private void loggedin()
    {
        // The assignment runs before the post, so loginRunnable already holds this runnable if
        // onCancel fires before it runs.
        handler.post(loginRunnable = new Runnable()
        {
            @Override
            public void run()
            {
                // The first login of each app version shows the guide
                if (AppStorage.getInstance().getData("notfirstlogin" + DeviceInfo.getAppVersionName(StartingThe9Activity.this), false))
                {
                    Intent intent = new Intent(StartingThe9Activity.this, YXDRActivity.class);
                    startActivity(intent);
                }
                else
                {
                    AppStorage.getInstance().putValue("notfirstlogin" + DeviceInfo.getAppVersionName(StartingThe9Activity.this), true);
                    Intent intent = new Intent(StartingThe9Activity.this, GuidePlayerActivity.class);
                    startActivity(intent);
                }
                StartingThe9Activity.this.finish();
                // Called after finish(), with this screen as the context, once the next screen has
                // been started.
                BindUtils.bindPhone(StartingThe9Activity.this);
            }
        });
    }

    @Override
    public void onCancel(DialogInterface dialog)
    {
        // Removes navigation already posted; an answer that comes later finds its dialog closed
        // and doesn't navigate. The login request itself is not stopped here.
        handler.removeCallbacks(loginRunnable);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean onKeyDown;
        // Back starts the selection screen again instead of only finishing, since that screen
        // finished itself when it opened this one; returning true consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            Intent intent = new Intent(this, StartingSelectActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            startActivity(intent);
            this.finish();

            onKeyDown = true;
        }
        else
        {
            onKeyDown = super.onKeyDown(keyCode, event);
        }

        return onKeyDown;
    }
}
