/*
 * Start screen for users with no current user: it forwards a signed-in user straight to
 * YXDRActivity and otherwise offers register, login, account selection and a WeiboPoxy login. Each
 * way out starts the next screen with NO_HISTORY and EXCLUDE_FROM_RECENTS and finishes this one,
 * so these start screens never pile up on the back stack. The WeiboPoxy path runs goSina, then
 * exactly one of onSucess, onFaile or onCancel. On success this instance relaunches itself with
 * the WEIBO_ACCOUNT_LOGIN flag, sends the user id to OFHttpProxy.weiboLogin and opens the guide or
 * main screen from the answer. Toasts, restarts and the navigation after that answer go through
 * the shared handler.
 */
package com.welsatix.yxdr.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import com.welsatix.ofhttp.HttpCallback;
import com.welsatix.ofhttp.OFHttpProxy;
import com.welsatix.share.WeiBoType;
import com.welsatix.share.WeiboPoxy;
import com.welsatix.testframework.Test;
import com.welsatix.utils.DeviceInfo;
import com.welsatix.utils.storage.AppStorage;
import com.welsatix.yxdr.R;
import com.welsatix.yxdr.YXDRActivity;
import com.welsatix.yxdr.YXDRApplication;
import com.welsatix.yxdr.tools.LoadingDialog;

@Test(value = "启动页")
public class StartingSelectActivity extends Activity implements WeiboPoxy.LoginCallback
{
    /**
     * Created lazily, only on the WeiboPoxy path or a relaunch with the login flag, so it may stay
     * null for the whole life of the screen.
     */
    private LoadingDialog dialog;
    /**
     * Created in onCreate only when no user is signed in; showToast and the restart posts depend
     * on it existing.
     */
    private Handler handler;

    /** Starts this screen again, so the user gets a fresh choice screen, and finishes this one. */
    private final Runnable restart = new Runnable()
    {
        @Override
        public void run()
        {
            Intent intent = new Intent(StartingSelectActivity.this, StartingSelectActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            startActivity(intent);
            StartingSelectActivity.this.finish();
        }
    };
    private static final String WEIBO_ACCOUNT_LOGIN = "weibo_account_login";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // A signed-in user skips the choice screen entirely, and none of the fields below are set
        // up.
        if (YXDRApplication.getInstance().getCurrentUser() != null)
        {
            Intent intent = new Intent(this, YXDRActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
            startActivity(intent);
            this.finish();
        }
        else
        {
            setContentView(R.layout.starting_select);
            handler = new Handler();

            // The flag is set only by onSucess; a relaunched instance shows its dialog while the
            // finished instance still waits for the login answer.
            boolean weibiAccountLogin = getIntent().getBooleanExtra(WEIBO_ACCOUNT_LOGIN, false);
            if (weibiAccountLogin)
            {
                if (dialog == null)
                {
                    dialog = new LoadingDialog(this, "正在登录，请稍候...");
                }
                dialog.show();
            }
        }
    }

    /**
     * Like login and selectUser, this starts its target without history and finishes this screen,
     * so leaving the target never returns to a stale copy of this one.
     */
    public void regist(View v)
    {
        Intent intent = new Intent(StartingSelectActivity.this, StartingRegistActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        startActivity(intent);
        this.finish();
    }

    public void login(View v)
    {
        Intent intent = new Intent(StartingSelectActivity.this, StartingLoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        startActivity(intent);
        this.finish();
    }

    public void goSina(View v)
    {
        if (dialog == null)
        {
            dialog = new LoadingDialog(this, "正在绑定微博账号，请稍候...");
        }
        dialog.show();
        // The dialog can't be dismissed while the WeiboPoxy login is pending; it closes only
        // through dismissDialog in one of the three callbacks.
        dialog.setCancelable(false);
        // Passing this as the callback routes the result to onSucess, onFaile or onCancel.
        WeiboPoxy.getInstance().login(WeiBoType.Sina, this);
    }

    public void selectUser(View view)
    {
        Intent intent = new Intent(this, StartingThe9Activity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        this.startActivity(intent);
        this.finish();
    }

    private void showToast(final String str)
    {
        // Posting runs the toast on the thread that created the handler in onCreate, whatever
        // thread calls this method.
        handler.post(new Runnable()
        {

            @Override
            public void run()
            {
                Toast.makeText(StartingSelectActivity.this, str, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onSucess(WeiBoType weiBoType, final WeiboPoxy.User user)
    {
        // Relaunch this screen with the login flag so it shows the loading dialog
        Intent intent = new Intent(this, StartingSelectActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        intent.putExtra(WEIBO_ACCOUNT_LOGIN, true);
        this.startActivity(intent);
        this.finish();

        // Concatenating with an empty string turns the id into a String, whatever type getUser_id
        // returns.
        OFHttpProxy.getInstance().weiboLogin(user.getUser_id() + "",
                new HttpCallback()
                {

                    @Override
                    public void onResponse(int statusCode, byte[] content)
                    {
                        String response = new String(content);
                        // Only a 2xx status counts as success; every other status, including a
                        // failed connection, takes the restart path.
                        if (statusCode >= 200 && statusCode < 300)
                        {
                            handler.post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    // The first login of each app version shows the guide
                                    if (AppStorage.getInstance().getData("notfirstlogin" + DeviceInfo.getAppVersionName(StartingSelectActivity.this), false))
                                    {
                                        Intent torunonce = new Intent(StartingSelectActivity.this, YXDRActivity.class);
                                        startActivity(torunonce);
                                    }
                                    else
                                    {
                                        AppStorage.getInstance().putValue("notfirstlogin" + DeviceInfo.getAppVersionName(StartingSelectActivity.this), true);
                                        Intent torunonce = new Intent(StartingSelectActivity.this, GuidePlayerActivity.class);
                                        startActivity(torunonce);
                                    }
                                    StartingSelectActivity.this.finish();
                                }
                            });

                            // Saved only on a 2xx answer; a failed answer leaves no login status
                            // behind.
                            WeiboPoxy.getInstance().saveLoginStatus(user);
                        }
                        else
                        {
                            showToast("对不起，绑定微博账号失败！");
                            // This instance has finished already, so restart only starts a new one.
                            handler.post(restart);
                        }
                        // Posted on both branches, so the dialog of this instance is closed
                        // whatever the status.
                        handler.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                dismissDialog();
                            }
                        });
                    }
                });
    }

    @Override
    public void onFaile(WeiBoType weiBoType, String error)
    {
        // Toast and restart are both posted, so the message is queued ahead of the restart.
        showToast("微博登录失败！");
        dismissDialog();
        handler.post(restart);
    }

    @Override
    public void onCancel(WeiBoType weiBoType)
    {
        dismissDialog();
        showToast("取消了微博登录！");
        handler.post(restart);
    }

    @Override
    protected void onDestroy()
    {
        // Closing the dialog here keeps it from outliving its window when the screen is destroyed
        // while it is still showing.
        dismissDialog();
        super.onDestroy();
    }

    private void dismissDialog()
    {
        // The null check covers screens that never started a WeiboPoxy login.
        if (dialog != null && dialog.isShowing())
        {
            dialog.dismiss();
        }
    }
}
