/*
 * Shows another user's space, identified by the intent's user id, with actions to add or delete
 * them as a friend, open a chat, toggle their blacklist status, and send one of five actions from
 * a slide-out left menu. SpaceView holds the loaded dashboard, and the friend and chat handlers
 * return early until it is set. Opening the left menu detaches the move button's listener. The
 * next touch anywhere closes the menu and re-attaches the listener after a second, and onResume
 * resets both. The public updateFriend and updateBlack methods keep the button backgrounds and the
 * isblacklist flag in step with loaded data.
 */
package com.welsatix.yxdr.activity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.mobclick.android.MobclickAgent;
import com.welsatix.ofhttp.OFHttpProxy;
import com.welsatix.ofhttp.resource.CurrentUser;
import com.welsatix.utils.UserLogs;
import com.welsatix.yxdr.Log;
import com.welsatix.yxdr.R;
import com.welsatix.yxdr.control.BaseCallback;
import com.welsatix.yxdr.control.BlackListsControl;
import com.welsatix.yxdr.control.DashboardControl;
import com.welsatix.yxdr.control.FriendControl;
import com.welsatix.yxdr.control.InstantMessagesControl;
import com.welsatix.yxdr.control.SearchFriendControl;
import com.welsatix.yxdr.dialog.RegistDialog;
import com.welsatix.yxdr.view.SpaceView;

public class TaSpaceActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Intent extra key for the target user's id, read in init; the chat intent reuses the same
     * "id" key.
     */
    public static final String EXTRA_USER_ID = "id";

    private Context context;

    private SpaceView spaceView;

    private LinearLayout ln_addfriend;

    private LinearLayout ln_chat;

    private LinearLayout ln_blacklist;

    private LinearLayout ln_move;

    private LinearLayout ln_bootom;

    private LinearLayout ln_left_menu;

    /**
     * Five option rows of the left menu; row i sends InstantMessagesControl.TYPE_S[i].
     */
    private LinearLayout[] ln_move_type = new LinearLayout[5];

    private String userid;

    private Handler handler;
    /**
     * Local mirror of whether the target is blacklisted. It is flipped before the request,
     * reverted in the failure callbacks, and also set by updateBlack.
     */
    private boolean isblacklist;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ta_space);
        handler = new Handler();
        context = this;
        // Views must be bound and userid read before refreshUI(0) and the dialog check run.
        findViews();
        init();
        spaceView.refreshUI(0);
        updateAccount();
    }

    /**
     * Only a signed-in user who has not set a password sees RegistDialog. Failing it closes this
     * screen, while success leaves it open. With no current user nothing happens.
     */
    private void updateAccount() {
        if (OFHttpProxy.getInstance().getCurrentUser() != null
                && !OFHttpProxy.getInstance().getCurrentUser().hasSetPassWord()) {
            RegistDialog rd = new RegistDialog(this, new RegistDialog.LoginListener() {

                @Override
                public void onSuccess() {

                }

                @Override
                public void onFailed() {
                    finish();
                }
            });
            rd.show();
        }

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A touch anywhere closes an open left menu, and the event is still passed on through
        // super.
        if (ln_left_menu.getVisibility() == View.VISIBLE) {
            ln_left_menu.startAnimation(AnimationUtils.loadAnimation(this, R.anim.msg_left_close));
            ln_left_menu.setVisibility(View.GONE);
            // Re-enable the move button once the close animation has finished
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    ln_move.setOnClickListener(TaSpaceActivity.this);
                }
            }, 1000);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Coming back from another screen reloads the space and always starts with the menu closed
        // and the move button clickable, whatever reattach was pending.
        spaceView.UpdateUI();
        ln_left_menu.setVisibility(View.GONE);
        ln_move.setOnClickListener(this);
    }

    private void findViews() {
        findHeaderViews();
        spaceView = (SpaceView) findViewById(R.id.space_view);
    }

    public void init() {
        userid = getIntent().getStringExtra(EXTRA_USER_ID);
        ln_bootom = (LinearLayout) findViewById(R.id.space_bottom_layout);
        // Visibility is decided only when a current user exists, so the layout default applies
        // otherwise. The bar is shown on another user's space and hidden on one's own.
        if (OFHttpProxy.getInstance().getCurrentUser() != null) {
            CurrentUser cu = OFHttpProxy.getInstance().getCurrentUser();
            if (cu != null && !userid.equals(cu.userID()))
                ln_bootom.setVisibility(View.VISIBLE);
            else
                ln_bootom.setVisibility(View.GONE);
        }

        ln_move = (LinearLayout) findViewById(R.id.space_ln_move);
        ln_move.setOnClickListener(this);

        ln_addfriend = (LinearLayout) findViewById(R.id.space_ln_addfriend);
        ln_addfriend.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Ignore taps until the dashboard has loaded, since both branches read its user
                // info.
                if (spaceView.dashboard == null || spaceView.dashboard == null)
                    return;
                // The button toggles: an existing friend is deleted, otherwise a friend request is
                // sent. Either success reloads the space with refreshUI(0).
                if (DashboardControl.getInstance().isMyFriend(spaceView.dashboard.getUserInfo())) {
                    showProgress(true);
                    FriendControl.getInstance().deleteFriend(userid, new BaseCallback() {

                        @Override
                        public void onSuccess(Object model) {
                            showToast("删除成功");
                            showProgress(false);
                            spaceView.refreshUI(0);
                        }

                        @Override
                        public void onFailed(Status status, String message) {
                            showServerToast(status, message);
                            showProgress(false);

                        }

                    });
                } else {
                    showProgress(true);
                    SearchFriendControl.getInstance().reqAddFriend(userid, spaceView.dashboard.getUserInfo().getUserName(),
                            new BaseCallback() {
                                @Override
                                public void onSuccess(Object model) {
                                    MobclickAgent.onEvent(context, "friend_add");
                                    // On success the model is a String of points earned. For
                                    // example, "5" produces the message with 5 points, and "0"
                                    // gives the plain success toast.
                                    final String str_ex = (String) model;
                                    if (!str_ex.equals("0"))
                                        Toast.makeText(TaSpaceActivity.this, "添加好友成功，获得" + str_ex + "积分", Toast.LENGTH_SHORT).show();
                                    else
                                        Toast.makeText(TaSpaceActivity.this, "添加好友成功", Toast.LENGTH_SHORT).show();
                                    showProgress(false);
                                    spaceView.refreshUI(0);
                                }

                                @Override
                                public void onFailed(Status status, String message) {
                                    showServerToast(status, message);
                                    showProgress(false);

                                }
                            });

                }
            }
        });

        ln_chat = (LinearLayout) findViewById(R.id.space_ln_chat);
        ln_chat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chat screen needs the loaded dashboard for the icon. It also receives the id
                // and the name currently shown in spaceView.nameTV.
                if (spaceView.dashboard == null)
                    return;
                MobclickAgent.onEvent(context, "space_send_message");
                Intent i = new Intent(TaSpaceActivity.this, MsgTalkActivity.class);
                i.putExtra("id", userid);
                i.putExtra("usericon", spaceView.dashboard.getUserInfo().getIcon());
                i.putExtra("name", spaceView.nameTV.getText());
                startActivity(i);
            }
        });

        ln_blacklist = (LinearLayout) findViewById(R.id.space_ln_blacklist);
        ln_blacklist.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // When offline the toggle returns before touching isblacklist, so the flag and the
                // background stay unchanged.
                if (!isConnectInternet()) {
                    Toast.makeText(context, "当前网络不稳定，请重连接网络", Toast.LENGTH_SHORT).show();
                    return;
                }
                // After the flip, the flag holds the requested state. The background changes only
                // on success, and failure restores the previous flag value.
                isblacklist = isblacklist ? false : true;
                if (isblacklist) {
                    BlackListsControl.getInstance().addBlackList(userid, new BaseCallback() {

                        @Override
                        public void onSuccess(Object model) {
                            showToast("已成功将该用户加入黑名单");
                            ln_blacklist.setBackgroundResource(R.drawable.space_in_blacklist_on);

                        }

                        @Override
                        public void onFailed(Status status, String message) {
                            showToast("添加失败");
                            isblacklist = false;

                        }

                    });
                } else {
                    BlackListsControl.getInstance().removeBlackList(userid, new BaseCallback() {

                        @Override
                        public void onSuccess(Object model) {
                            ln_blacklist.setBackgroundResource(R.drawable.space_in_blacklist);
                            showToast("已成功将该用户移出黑名单");
                        }

                        @Override
                        public void onFailed(Status status, String message) {
                            showToast("解除失败");
                            isblacklist = true;
                        }

                    });
                }
            }
        });

        ln_left_menu = (LinearLayout) findViewById(R.id.space_left_menu);
        ln_move_type[0] = (LinearLayout) findViewById(R.id.move_ln1);
        ln_move_type[1] = (LinearLayout) findViewById(R.id.move_ln2);
        ln_move_type[2] = (LinearLayout) findViewById(R.id.move_ln3);
        ln_move_type[3] = (LinearLayout) findViewById(R.id.move_ln4);
        ln_move_type[4] = (LinearLayout) findViewById(R.id.move_ln5);
        // moveType is a final copy of i so that each row's listener keeps its own index.
        for (int i = 0; i < ln_move_type.length; i++) {
            final int moveType = i;
            ln_move_type[i].setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (!isConnectInternet()) {
                        Toast.makeText(context, "当前网络不稳定，请重连接网络", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    InstantMessagesControl.getInstance().moveFriend(InstantMessagesControl.TYPE_S[moveType], userid,
                            new BaseCallback() {

                                @Override
                                public void onSuccess(Object model) {
                                    // A successful send records the action through UserLogs before
                                    // confirming it to the user.
                                    UserLogs.writeToCsv(UserLogs.Act.动作);
                                    showToast("动作已成功发送！");
                                }

                                @Override
                                public void onFailed(Status status, String message) {
                                    showToast(message);
                                }

                            });
                }
            });
        }
    }

    /**
     * Only swaps the drawable. The click handler decides between add and delete through
     * DashboardControl.isMyFriend, not through this.
     */
    public void updateFriend(boolean isFriend) {
        if (isFriend)
            ln_addfriend.setBackgroundResource(R.drawable.space_in_deletefriend);
        else
            ln_addfriend.setBackgroundResource(R.drawable.space_in_addfriend);
    }

    /**
     * Sets the background and isblacklist together so the next blacklist tap sends the opposite
     * request.
     */
    public void updateBlack(boolean isBlack) {
        if (isBlack) {
            ln_blacklist.setBackgroundResource(R.drawable.space_in_blacklist_on);
            isblacklist = true;
        } else {
            ln_blacklist.setBackgroundResource(R.drawable.space_in_blacklist);
            isblacklist = false;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.space_ln_move:
                // Opens the menu only when it is hidden. Clearing the listener blocks repeat taps
                // until dispatchTouchEvent or onResume attaches it again.
                if (ln_left_menu.getVisibility() == View.GONE) {
                    ln_left_menu.startAnimation(AnimationUtils.loadAnimation(this, R.anim.msg_left_open));
                    ln_left_menu.setVisibility(View.VISIBLE);
                    ln_move.setOnClickListener(null);
                    Log.d("zqt", "ln_move");
                }
                break;
        }
    }

    /**
     * Returns false when there is no active network, and otherwise the active network's
     * isAvailable().
     */
    public boolean isConnectInternet() {
        ConnectivityManager conManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
        if (networkInfo != null)
            return networkInfo.isAvailable();
        else
            return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding any items.
        return true;
    }
}
