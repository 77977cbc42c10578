/*
 * Registration and login dialog with three collapsible panels: a list of accounts found on the
 * device, activation of a new account, and login with a name and password. Each network action
 * shows a LoadingDialog, calls OFHttpProxy or UserInfoControl, and ends in onSuccess or onFailed.
 * Those two close both dialogs and notify the LoginListener once. Toasts are posted through the
 * Handler built in init, so they run on the thread that created the dialog whichever thread a
 * callback arrives on.
 */
package com.welsatix.yxdr.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.welsatix.ofhttp.HttpCallback;
import com.welsatix.ofhttp.OFHttpProxy;
import com.welsatix.ofhttp.resource.CurrentUser;
import com.welsatix.ofhttp.resource.User;
import com.welsatix.utils.Validater;
import com.welsatix.yxdr.R;
import com.welsatix.yxdr.control.BaseCallback;
import com.welsatix.yxdr.control.BaseControl;
import com.welsatix.yxdr.control.UserInfoControl;
import com.welsatix.yxdr.tools.LoadingDialog;
import com.welsatix.yxdr.view.NetableSimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RegistDialog extends Dialog implements View.OnClickListener, AdapterView.OnItemClickListener,
        DialogInterface.OnCancelListener {

    /**
     * Panels for the three sections, indexed like btn1 to btn3 and cross1 to cross3. select makes
     * only the panel at selectIndex visible.
     */
    private View[] devarr;
    /**
     * Starts at 0, so a select(0) before any other choice returns early and leaves the layout's
     * initial visibility as it is.
     */
    private int selectIndex;
    private Context context;

    private ListView listView;
    /**
     * Backing list given to adapter. setData edits it in place rather than replacing it, because
     * the adapter keeps this reference.
     */
    private List<Map<String, String>> list;
    private NetableSimpleAdapter<Map<String, String>> adapter;
    private Handler handler;

    /**
     * Set by checkData or by the login button, and read later by the activation callbacks.
     */
    private String userName;
    private String password;
    private int sex;
    private LoginListener listener;
    /**
     * The current loading dialog. showLoading replaces it, and onSuccess and onFailed dismiss it.
     */
    private LoadingDialog dialog;
    private TextView tvNotAccount;

    public RegistDialog(Context context, LoginListener listener) {
        super(context, R.style.webview_dialog);
        this.listener = listener;
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        // Created on the constructing thread, so showToast posts to that thread's looper.
        handler = new Handler();
        setContentView(R.layout.dialog_regist);
        findViewById(R.id.btn1).setOnClickListener(this);
        findViewById(R.id.btn2).setOnClickListener(this);
        findViewById(R.id.btn3).setOnClickListener(this);
        findViewById(R.id.btnSubmit).setOnClickListener(this);
        findViewById(R.id.btnLogin).setOnClickListener(this);

        devarr = new LinearLayout[3];
        devarr[0] = findViewById(R.id.dev1);
        devarr[1] = findViewById(R.id.dev2);
        devarr[2] = findViewById(R.id.dev3);
        tvNotAccount = (TextView) findViewById(R.id.tvNotAccount);
        listView = (ListView) findViewById(R.id.listView);
        list = new ArrayList<Map<String, String>>();
        adapter =
                new NetableSimpleAdapter<Map<String, String>>(context, list,
                        R.layout.starting_the9_item,
                        new String[] { "url", "name" },
                        new int[] { R.id.starting_the9_item_picture,
                                R.id.starting_the9_item_name });
        listView.setAdapter(adapter);
        listView.setOnScrollListener(adapter);
        listView.setOnItemClickListener(this);

        // Uses the cached account list when it has entries; otherwise it asks selectUsers to fetch
        // one. The rows are filled only if the fetch leaves the cache non-empty, and tvNotAccount
        // shows a message when nothing is found or the request fails.
        List<User> data = OFHttpProxy.getInstance().getUserList();
        if (data == null || data.size() <= 0) {
            OFHttpProxy.getInstance().selectUsers(new HttpCallback() {
                @Override
                public void onResponse(int responseCode, byte[] responseBody) {
                    if (responseCode >= 200 && responseCode < 300) {
                        List<User> userList = OFHttpProxy.getInstance().getUserList();
                        if (userList != null && userList.size() > 0) {
                            setData();
                            tvNotAccount.setVisibility(View.GONE);
                        } else {
                            tvNotAccount.setVisibility(View.VISIBLE);
                            tvNotAccount.setText("您的设备上未检索到账号记录。");

                        }
                    } else {
                        tvNotAccount.setText("检索账号失败！");
                        tvNotAccount.setVisibility(View.VISIBLE);

                    }
                }
            });
        } else {
            setData();
        }

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn1) {
            select(0);
        } else if (v.getId() == R.id.btn2) {
            select(1);
        } else if (v.getId() == R.id.btn3) {
            select(2);
        } else if (v.getId() == R.id.btnSubmit) {
            if (checkData()) {
                showLoading("请稍候...");
                // Activation passes "" as the old password and a null email, so only the name and
                // new password are sent. On success it sets sex and then name, each step starting
                // only after the previous one succeeds. This also keeps the two profile updates,
                // which share one request key in UserInfoControl, from overlapping.
                UserInfoControl.getInstance().activationAccout(userName, "", null, password, new BaseCallback() {
                    @Override
                    public void onSuccess(Object model) {
                        UserInfoControl.getInstance().reqSetSex(sex + "", new BaseCallback() {

                            @Override
                            public void onSuccess(Object model) {
                                UserInfoControl.getInstance().reqSetName(userName, new BaseCallback() {
                                    @Override
                                    public void onSuccess(Object model) {
                                        // loadUser starts a reload of the current user without
                                        // waiting for it, and the dialog closes straight away.
                                        loadUser();
                                        RegistDialog.this.onSuccess();
                                        showToast("账号激活成功");
                                    }

                                    @Override
                                    public void onFailed(Status status, String message) {
                                        // On failure only the loading dialog is closed, leaving
                                        // the registration dialog open for another try; the
                                        // listener is not told.
                                        dialog.dismiss();
                                        showToast("账号激活失败！");
                                    }
                                });
                            }

                            @Override
                            public void onFailed(Status status, String message) {
                                dialog.dismiss();
                                showToast("性别更改失败！");
                            }
                        });
                    }

                    @Override
                    public void onFailed(Status status, String message) {
                        dialog.dismiss();
                        showToast(message);
                    }
                });
            }
        } else if (v.getId() == R.id.btnLogin) {
            // These fields belong to the login panel. Values are trimmed, so input made only of
            // spaces counts as empty.
            userName = ((EditText) findViewById(R.id.etName2)).getText().toString().trim();
            password = ((EditText) findViewById(R.id.etPassword2)).getText().toString().trim();
            if (userName == null || userName.equals("")) {
                showToast("请输入用户名");
                return;
            }
            if (password == null || password.equals("")) {
                showToast("请输入密码");
                return;
            }
            showLoading("请稍候...");
            OFHttpProxy.getInstance().login(userName, password, "", new HttpCallback() {
                @Override
                public void onResponse(int responseCode, byte[] responseBody) {
                    // 登录成功
                    if (responseCode >= 200 && responseCode < 300) {
                        onSuccess();
                    } else {
                        dialog.dismiss();
                        String errMsg = null;
                        // Only 4xx bodies are parsed for a server message. Other codes, such as
                        // 500 or 0, get a generic connection message.
                        if (responseCode >= 400 && responseCode < 500) {
                            errMsg = BaseControl.getServerExceptionMessage(responseBody);
                        } else {
                            errMsg = "网络无法连接或服务器异常！";
                        }
                        showToast(errMsg);
                    }
                }
            });
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the dialog as a failure and consumes the key, so a set listener hears
        // onFailed instead of the dialog just vanishing.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onFailed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void loadUser() {
        // The LoadCB does nothing, so the reload result is not reported anywhere.
        OFHttpProxy.getInstance().getCurrentUser().load(new User.LoadCB() {
            @Override
            public void onSuccess() {
            }
        });
    }

    /**
     * Builds one map per cached User, holding "url" and "name" for the row views and "userID" for
     * onItemClick. Both callers reach it only after seeing a non-empty cached list.
     */
    private void setData() {
        List<User> userList = OFHttpProxy.getInstance().getUserList();
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        for (User user : userList) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("url", user.profilePictureUrl);
            map.put("name", user.name);
            map.put("userID", user.userID());
            list.add(map);
        }
        this.list.clear();
        this.list.addAll(list);
        adapter.notifyDataSetChanged();
    }

    /**
     * For example, select(2) after select(0) shows dev3 with cross3 set to original_cross_up, and
     * hides dev1 and dev2 with the down image. Choosing the section that is already open does
     * nothing.
     */
    private void select(int devIndex) {
        if (devIndex == selectIndex) {
            return;
        }
        selectIndex = devIndex;
        int[] crossId = new int[] { R.id.cross1, R.id.cross2, R.id.cross3 };
        for (int i = 0; i < devarr.length; i++) {
            ImageView iv = (ImageView) findViewById(crossId[i]);
            if (selectIndex == i) {
                devarr[i].setVisibility(View.VISIBLE);
                iv.setImageResource(R.drawable.original_cross_up);
            } else {
                devarr[i].setVisibility(View.GONE);
                iv.setImageResource(R.drawable.original_cross_down);
            }
        }
    }

    private boolean checkData() {
        userName = ((EditText) findViewById(R.id.etName)).getText().toString().trim();
        password = ((EditText) findViewById(R.id.etPassword)).getText().toString().trim();
        int sexId = ((RadioGroup) findViewById(R.id.rgSex)).getCheckedRadioButtonId();
        // Any checked id other than radio0, including no selection (-1), gives sex 1.
        sex = sexId == R.id.radio0 ? 0 : 1;
        String invalidMsg = null;
        // Validater returns null when the value passes. The account is checked with 6 and 20, the
        // password with 6 and 12, and only the first message found is shown.
        invalidMsg = Validater.validatAccount(userName, 6, 20);
        if (invalidMsg != null) {
            showToast(invalidMsg);
            return false;
        }
        invalidMsg = Validater.validatePassword(password, 6, 12);
        if (invalidMsg != null) {
            showToast(invalidMsg);
            return false;
        }
        return true;
    }

    private void showToast(final String text) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        showLoading("正在登录，请稍候...");
        // Logs in with the stored userID of the tapped row, with no password.
        String userID = list.get(position).get("userID");
        OFHttpProxy.getInstance().login(userID, new HttpCallback() {
            @Override
            public void onResponse(int responseCode, byte[] responseBody) {
                if (responseCode >= 200 && responseCode < 300) {
                    CurrentUser currentUser = OFHttpProxy.getInstance().getCurrentUser();
                    // A 2xx reply still counts as a failure if no current user is set afterwards.
                    if (currentUser != null) {
                        onSuccess();
                    } else {
                        dialog.dismiss();
                        showToast("对不起，登录失败！");
                    }
                } else if (responseCode >= 400 && responseCode < 500) {
                    String message = BaseControl.getServerExceptionMessage(responseBody);
                    showToast(message);
                } else if (responseCode == 0) {
                    showToast("无法连接到网络！");
                } else {
                    showToast("对不起，登录失败！");
                }
                // Posted for every outcome, so the loading dialog also closes on the 4xx and other
                // branches that do not dismiss it. The isShowing check makes this harmless after
                // onSuccess has already closed it.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                });
            }
        });
    }

    private void showLoading(final String message) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // The delayed task captures this local final copy, so it re-enables cancelling on this
        // loading dialog even if a later showLoading has replaced the field.
        final LoadingDialog dialog = new LoadingDialog(context, message);
        dialog.setOnCancelListener(this);
        // Back cannot cancel for the first 5000 ms. After that a cancel goes to onCancel, which
        // ends the whole dialog as a failure.
        dialog.setCancelable(false);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dialog.setCancelable(true);
            }
        }, 5000);
        dialog.show();
        this.dialog = dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        onFailed();
    }

    /**
     * The listener is cleared after it is notified, so onSuccess and onFailed together deliver at
     * most one result.
     */
    private void onSuccess() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dismiss();
        if (listener != null) {
            listener.onSuccess();
            listener = null;
        }
    }

    private void onFailed() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dismiss();
        if (listener != null) {
            listener.onFailed();
            listener = null;
        }
    }

    /**
     * Implemented by the caller to learn how the dialog ended. Across both methods the listener is
     * called at most once per dialog.
     */
    public interface LoginListener {
        void onSuccess();

        void onFailed();
    }
}
