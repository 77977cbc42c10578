/*
 * Shows the users who recently signed in to the game open in the hosting GameDetailActivity, as a
 * grid of avatar and name items. refreshUI starts the request, and both the cached and the network
 * result go through bindData. bindData either shows an empty-state hint or builds a
 * NetableSimpleAdapter over the returned list. Tapping an item opens TaSpaceActivity for that
 * user's id.
 */
package com.welsatix.yxdr.view.subview;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.welsatix.yxdr.R;
import com.welsatix.yxdr.activity.GameDetailActivity;
import com.welsatix.yxdr.activity.TaSpaceActivity;
import com.welsatix.yxdr.control.BaseCallback;
import com.welsatix.yxdr.control.GameInfoControl;
import com.welsatix.yxdr.control.ModelCallback;
import com.welsatix.yxdr.model.MyArrayList;
import com.welsatix.yxdr.tools.MyGridView;
import com.welsatix.yxdr.view.NetableSimpleAdapter;
import com.welsatix.yxdr.view.base.BaseView;

import java.util.ArrayList;
import java.util.Map;

/**
 * 游戏最近签到用户
 */
public class GameDetailSignInSubView extends BaseView {
    
    /**
     * Taken from the constructor's context, so this view can only be inflated inside a
     * GameDetailActivity; any other context fails the cast with a ClassCastException.
     */
    private final GameDetailActivity activity;
    /**
     * Replaced on every bind, and the item click listener indexes into it, so it must stay the
     * same list the grid's adapter was built from.
     */
    private ArrayList<Map<String, String>> list;
    private MyGridView mygridview;
    private TextView tx_detail_signin;
    
    public GameDetailSignInSubView(Context context, AttributeSet attrs) {
        super(context, attrs, R.layout.game_detail_signin);
        activity = (GameDetailActivity) context;
        init();
    }
    
    public void init() {
        mygridview = (MyGridView) findViewById(R.id.mgridview);
        mygridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                Intent intent = new Intent();
                intent.setClass(activity, TaSpaceActivity.class);
                // The position maps directly to an index in list because the adapter is built over
                // that same list in bindData.
                intent.putExtra("id", list.get(position).get("id"));
                activity.startActivity(intent);
            }
        });
        tx_detail_signin = (TextView) findViewById(R.id.detail_signin_tx);
    }
    
    public void networkReques() {
        // The cached model and then the network model can each reach bindData, so the grid may be
        // bound twice for one request.
        GameInfoControl.getInstance().reqGameSignInUsers(activity.game_id, new ModelCallback() {
            
            @Override
            public void onSuccess(Object model) {
                bindData(model);
            }
            
            @Override
            public void onFailed(BaseCallback.Status status, String message) {
                // Only server and unknown exceptions are reported to the user with a toast; every
                // other failure status leaves the current grid as it is.
                switch (status) {
                    case SERVER_EXCEPTION:
                    case UNKONW_EXCEPTION:
                        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        break;
                }
                
            }
            
            @Override
            public void cacheCall(Object cacheModel) {
                bindData(cacheModel);
                
            }
        });
    }
    
    /**
     * Expects a MyArrayList; a null model is ignored and keeps whatever list and adapter are
     * already shown.
     */
    private synchronized void bindData(Object model) {
        if (model != null) {
            MyArrayList mylist = (MyArrayList) model;
            list = mylist.getList();
            if (list.size() == 0) {
                tx_detail_signin.setText("最近没有人签到" + activity.m_appNameString + "，快做签到这个游戏的第一人！");
                tx_detail_signin.setVisibility(View.VISIBLE);
                // Clears any adapter from an earlier bind, so users from a previous non-empty
                // result do not stay on screen under the empty-state hint.
                mygridview.setAdapter(null);
            } else {
                tx_detail_signin.setVisibility(View.GONE);
                NetableSimpleAdapter netableSimpleAdapter = new NetableSimpleAdapter<String>(activity, list,
                        R.layout.game_detail_signin_item, new String[] { "profile_picture_url", "name" }, new int[] {
                                R.id.itemImage, R.id.tx_detail_signin_name });
                mygridview.setAdapter(netableSimpleAdapter);
                mygridview.setOnScrollListener(netableSimpleAdapter);
                // Reports index 0 as first visible, with the full count as both the visible and
                // the total count, so the adapter's scroll handling runs once right after binding,
                // before any real scroll event.
                netableSimpleAdapter.onScroll(mygridview, 0, netableSimpleAdapter.getCount(),
                        netableSimpleAdapter.getCount());
            }
            
        }
    }
    
    @Override
    public void refreshUI(int uiID) {
        // The uiID argument is not used; every refresh re-requests the sign-in users for the
        // activity's game_id.
        networkReques();
    }
    
}
