/*
 * Fills the screen with a GameFriendplaySubView, asks it to load page 1, then sets the title text
 * view, which is looked up after setContentView so that it is found in that view.
 */
package com.welsatix.yxdr.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.welsatix.yxdr.R;
import com.welsatix.yxdr.view.subview.GameFriendplaySubView;

public class GameFriendPlayActivity extends BaseActivity{

	private GameFriendplaySubView view;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//创建view
		view = new GameFriendplaySubView(this);
		
		//使用当前view
		setContentView(view);
		view.networkReques(1);
		((TextView)findViewById(R.id.title_tv)).setText("好友也在玩");
	}
	
}
