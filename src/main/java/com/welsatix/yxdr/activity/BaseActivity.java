/*
 * Base for the app's screens. Each instance registers itself as the application's current activity
 * on create, on new intent and on resume, and adds a three-item options menu for home, settings
 * and quit. Subclasses must call findHeaderViews after setContentView, because showProgress and
 * getProgressVisible use the header fields it fills. Static helpers pick a detail screen from a
 * feed item's target type and build feed lines as HTML.
 */
package com.welsatix.yxdr.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.welsatix.yxdr.Log;
import com.welsatix.yxdr.R;
import com.welsatix.yxdr.YXDRActivity;
import com.welsatix.yxdr.YXDRApplication;
import com.welsatix.yxdr.control.BaseCallback;
import com.welsatix.yxdr.tools.LoadingDialog;

public class BaseActivity extends Activity
{
	
	/**
	 * These header views stay null until findHeaderViews runs, and the layout must contain their
	 * ids.
	 */
	protected Button		leftBtn;
	protected Button		rightBtn;
	protected TextView		titleTV;
	protected ProgressBar	progressBar;
	protected YXDRApplication application;
	
	public void findHeaderViews( )
	{
		leftBtn = (Button)this.findViewById( R.id.left_btn );
		titleTV = (TextView)this.findViewById( R.id.title_tv );
		rightBtn = (Button)this.findViewById( R.id.right_btn );
		progressBar = (ProgressBar)this.findViewById( R.id.progress_small );
	}
    
    /**
     * Inflates the tab layout with no parent, sets its background and its R.id.textView1 label;
     * the layout must contain that id.
     */
    public View getsubTabview(int layid,int drawableid,String text){

		View TabView = LayoutInflater.from(this).inflate(layid, null,false);
		TabView.setBackgroundResource(drawableid);
		TextView tv = (TextView)TabView.findViewById(R.id.textView1);
		tv.setText(text);
    
    	return TabView;
    }
	
	/**
	 * rightBtn and progressBar share one header slot: showing one sets the other to GONE, so it
	 * takes no space.
	 */
	public void showProgress(boolean visiable){
		if(visiable){
			rightBtn.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
		}else{
			rightBtn.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
		}
	}
	public boolean getProgressVisible(){
		return progressBar.getVisibility() == View.VISIBLE;
	}
	
	public void showToast( String message ){
		Toast.makeText( this , message , Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * compareTo returns zero only for the same enum constant, so only SERVER_EXCEPTION messages
	 * reach the user; other statuses stay silent.
	 */
	public void showServerToast( BaseCallback.Status status , String message){
		if(status.compareTo( BaseCallback.Status.SERVER_EXCEPTION ) == 0){
			showToast( message );
		}
	}
	
	public void showLongToast(String content){
		 Toast.makeText( this , content , Toast.LENGTH_LONG).show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// The ids Menu.FIRST to Menu.FIRST + 2 are the ones matched in onOptionsItemSelected.
		menu.add(Menu.NONE, Menu.FIRST, 0, "返回首页")
				.setIcon(R.drawable.menu_home);
		menu.add(Menu.NONE, Menu.FIRST + 1, 0, "设置")
				.setIcon(R.drawable.menu_set);
		menu.add(Menu.NONE, Menu.FIRST + 2, 0, "退出")
				.setIcon(R.drawable.menu_exit);
		return true;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		application = (YXDRApplication) getApplication();
		// Repeated in onNewIntent and onResume so the application's reference follows whichever
		// screen comes to the front.
		application.setCurrentActivity(this);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		application.setCurrentActivity(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		application.setCurrentActivity(this);
	}
	
	@Override
	public boolean onOptionsItemSelected( MenuItem item)
	{
		// Stays true for the three known items; any other item returns false so the framework can
		// handle it.
		boolean res = true;

		switch (item.getItemId()) 
		{
		case Menu.FIRST:
			  // The home item calls exit(3); the quit item calls exit(1) only after the dialog is
			  // confirmed.
			  exit(3);
			break;
		case Menu.FIRST + 1:
			startActivityForResult( new Intent( this , AccountActivity.class), 0 );
			break;
		case Menu.FIRST + 2:
			AlertDialog.Builder b = new AlertDialog.Builder( this );
			b.setTitle( "温馨提示");
			b.setMessage( "确认要退出九城游戏中心吗？");
			b.setNegativeButton( "取消", null);
			b.setPositiveButton( "退出", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface arg0, int arg1)
				{    
				    exit(1);
				}
			});
			b.show();
			break;
		default:
			res = false;
			break;
		}
		return res;
	}
	
	/**
	 * Positions 1, 2 and 3 keep their number, and any other value falls back to 3, so exit(7)
	 * sends flag 3. CLEAR_TOP finishes the activities above YXDRActivity, which then receives the
	 * "flag" extra.
	 */
	public void exit(int position){
		int index = 3;
		switch (position)
		{
		case 1:
			index = 1;
			break;

		case 2:
			index = 2;
			break;
		case 3:
			index = 3;
			break;
		}
		Intent intent = new Intent();
	    intent.setClass(this, YXDRActivity.class);
	    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    intent.putExtra("flag", index);
	    startActivity(intent);
	}

    private Dialog progressDialog;

	 public void showProgressDialog(String content){
		 // The dialog is kept so dismissProgressDialog can close it; a second call replaces the
		 // reference.
		 progressDialog = LoadingDialog.showDialog(this, content, true);
	 }
	 public void dismissProgressDialog(){
		 // Does nothing if no dialog was made or it is already closed.
		 if(progressDialog != null && progressDialog.isShowing()){
	    	progressDialog.dismiss();
	    	} 
	 }
	
	
	/**
	 * Picks the target screen and its extras from targetType; an unknown type starts nothing. Blog
	 * and weibo share NewThingDetailsActivity, and blog also adds "type" 1.
	 */
	public static void clickDynamicItem(Activity activity, String targetType,
			String targetId, String userId, String userName, String targetText) {
		Log.e("cxs", "targetType ＝ " + targetType);
		Intent intent = new Intent();
		if ("news_feed".equals(targetType)) {
			System.out.println("跳转评论");
			intent.setClass(activity, FriendDynamicDetailActivity.class);
			intent.putExtra("dynamic_id", targetId);
			activity.startActivity(intent);
		} else if ("weibo".equals(targetType)) {
			System.out.println("跳转新鲜事");
			intent.setClass(activity, NewThingDetailsActivity.class);
			intent.putExtra("id", targetId);
			activity.startActivity(intent);
		} else if ("blog".equals(targetType)) {
			System.out.println("日志详细");
			intent.setClass(activity, NewThingDetailsActivity.class);
			intent.putExtra("id", targetId);
			intent.putExtra("type", 1);
			activity.startActivity(intent);
		} else if ("monitor_application".equals(targetType)) {
			System.out.println("游戏详细");
			intent.setClass(activity, GameDetailActivity.class);
			intent.putExtra("game_id", targetId);
			activity.startActivity(intent);
		} else if ("user".equals(targetType)) {
			System.out.println("空间");
			intent.setClass(activity, TaSpaceActivity.class);
			// An empty targetText opens the space of userId; any other text opens the space of
			// targetId. targetText must not be null on this path.
			if (targetText.length() == 0) {
				intent.putExtra("id", userId);
			} else {
				intent.putExtra("id", targetId);
			}
			activity.startActivity(intent);
		} else if ("photo".equals(targetType)) {
			System.out.println("照片");
			intent.setClass(activity, AlbumDetailNewActivity.class);
			intent.putExtra("user_id", userId);
			intent.putExtra("user_name", userName);
			intent.putExtra("photo_id", targetId);
			activity.startActivity(intent);
		} else if ("internal_application".equals(targetType)) {

			intent.setClass(activity, OriginalGameActivity.class);
			intent.putExtra("game_id", targetId);
			activity.startActivity(intent);

		}
	}
	
	/**
	 * Puts userName and targetText in blue font tags and joins them with the other two strings as
	 * plain text. For example, "A", " liked ", "B", "" gives the blue A, then " liked ", then the
	 * blue B.
	 */
	public static String getDynamicContentHtml(String userName, String targetText1, String targetText, String targetText2) {
		String newMessageInfo = "<font color='#117CD4'>" + userName + "</font>"
				+ targetText1 + "<font color='#117CD4'>" + targetText + "</font>"
				+ targetText2;
		return newMessageInfo;
	}
	
	public static void clickDynamicAvatar(Activity activity, String userId) {

		Intent intent = new Intent();
		intent.setClass(activity, TaSpaceActivity.class);
		intent.putExtra("id", userId);
		activity.startActivity(intent);
	}
	
}
