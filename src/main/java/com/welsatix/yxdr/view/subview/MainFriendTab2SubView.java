/*
 * Builds a friend-search tab whose rows open search screens and which lists recommended players.
 * init binds each entry row to an Intent launch; five of the six rows also log an analytics event.
 * The nearby row finds a location on a worker thread, trying Wi-Fi first and then cell towers, and
 * passes lon/lat to the nearby search. refreshUI calls networkReques, whose "player" list is
 * rendered by Mylayout into ln_friend_like. Each rendered row loads an avatar through handler,
 * sends an add-friend request behind a loading dialog, and opens the user's space when tapped.
 */
package com.welsatix.yxdr.view.subview;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mobclick.android.MobclickAgent;
import com.welsatix.ofhttp.internal.LocationProxy;
import com.welsatix.yxdr.Log;
import com.welsatix.yxdr.R;
import com.welsatix.yxdr.activity.FriendSameGameActivity;
import com.welsatix.yxdr.activity.FriendSearchManGirlActivity;
import com.welsatix.yxdr.activity.FriendSearchNameActivity;
import com.welsatix.yxdr.activity.FriendSearchNearActivity;
import com.welsatix.yxdr.activity.FriendShakeActivity;
import com.welsatix.yxdr.activity.TaSpaceActivity;
import com.welsatix.yxdr.control.BaseCallback;
import com.welsatix.yxdr.control.ImageLoader;
import com.welsatix.yxdr.control.LocationControl;
import com.welsatix.yxdr.control.ModelCallback;
import com.welsatix.yxdr.control.SearchFriendControl;
import com.welsatix.yxdr.tools.LoadingDialog;
import com.welsatix.yxdr.view.base.BaseView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainFriendTab2SubView extends BaseView {

	private Context context;
	LinearLayout ln_friend_like;
	private static int temp = 0;
	private LinearLayout ln_shake;
	private LinearLayout ln_girl;
	private LinearLayout ln_man;
	private LinearLayout ln_nearbyfriend;
	private LinearLayout ln_samegame;
	private LinearLayout ln_nicknamesearch;
	/**
	 * Coordinates as strings, written and read by the worker thread in the nearby row's
	 * getLocation; they keep the last result between clicks until cleared there.
	 */
	String lon;
	String lat;
	private Handler handler;

	public MainFriendTab2SubView(Context context, AttributeSet attrs) {
		super(context, attrs, R.layout.main_friend_tab2);
		this.context = context;
		// Created in the constructor, so Runnables posted from image-download callbacks run on the
		// thread that built this view.
		handler =new Handler();
		// init looks up child views, so it must run after the super constructor has inflated
		// R.layout.main_friend_tab2.
		init();
	}

	public void init() {
		ln_shake = (LinearLayout) findViewById(R.id.ln_shake);
		ln_shake.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				MobclickAgent.onEvent(getContext(), "friend_search_shake");
				activity.startActivity(new Intent(activity, FriendShakeActivity.class));
			}
		});

		ln_girl = (LinearLayout) findViewById(R.id.ln_girl);
		ln_girl.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Bundle bu = new Bundle();
				// This row differs from the ln_man row only in the "sex" extra (0 here, 1 there)
				// and the event name.
				bu.putInt("sex", 0);
				Intent i = new Intent();
				i.putExtras(bu);
				i.setClass(activity, FriendSearchManGirlActivity.class);
				MobclickAgent.onEvent(getContext(), "friend_search_MM");
				activity.startActivity(i);
			}
		});

		ln_man = (LinearLayout) findViewById(R.id.ln_man);
		ln_man.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Bundle bu = new Bundle();
				bu.putInt("sex", 1);
				Intent i = new Intent();
				i.putExtras(bu);
				i.setClass(activity, FriendSearchManGirlActivity.class);
				MobclickAgent.onEvent(getContext(), "friend_search_GG");
				activity.startActivity(i);
			}
		});
		ln_nearbyfriend = (LinearLayout) findViewById(R.id.ln_nearbyfriend);
		ln_nearbyfriend.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {			
				// The proxy call comes before the background lookup started by getLocation.
				LocationProxy.getInstance(activity).getLocation();				
				getLocation();
				// Disabled so repeated taps cannot start parallel lookup threads; each of the
				// worker's three outcomes (success, failure, exception) re-enables it on the UI
				// thread.
				ln_nearbyfriend.setClickable(false);
			}
			private void getLocation(){
				// Location lookups run off the UI thread; UI changes are posted back with
				// runOnUiThread.
				new Thread(new Runnable() {
					@Override
					public void run() {
						Log.e("cw", "begin");
						try {
								WifiManager wifiManager = (WifiManager) getContext().getSystemService(Context.WIFI_SERVICE);
								// Wi-Fi positioning is tried first. The cell-tower lookup below
								// runs only when lon is still null or empty afterwards. lon and
								// lat are fields, so they are cleared first to drop values left
								// from an earlier click.
								lon = null;
								lat = null;
								if(wifiManager.isWifiEnabled()){
									LocationControl.getInstance(getContext()).WifiLocation(getContext());
									lon = String.valueOf(LocationControl.getInstance(getContext()).getLon());
									lat = String.valueOf(LocationControl.getInstance(getContext()).getLat());
								}if(lon == null || lon.equals("")){
									LocationControl.getInstance(getContext()).GSMorCDMALocation(getContext());
									lon = String.valueOf(LocationControl.getInstance(getContext()).getLon());
									lat = String.valueOf(LocationControl.getInstance(getContext()).getLat());
								}
								LocationControl.getInstance(getContext()).getLocalByItude(lat, lon);
								Log.v("cw", "lon " +lon+" lat "+lat);
								// Both lon and lat must be non-empty to count as a fix; otherwise
								// the failure toast is shown and nothing is launched.
								if(lon!=null && !TextUtils.isEmpty(lon)&& !TextUtils.isEmpty(lat)) {	
									activity.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											ln_nearbyfriend.setClickable(true);
											Toast.makeText(getContext(), "定位成功",
													Toast.LENGTH_SHORT).show();
										} 
									});
									// The activity is started from the worker thread, after the
									// success toast has been queued on the UI thread.
									Bundle  bundle = new  Bundle();
									bundle.putString("lon", lon);
									bundle.putString("lat", lat);
									Intent i =new Intent();
									i.setClass(getContext(),FriendSearchNearActivity.class);
									i.putExtras(bundle);
									activity.startActivity(i);
								} else{
									activity.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											ln_nearbyfriend.setClickable(true);
											Toast.makeText(getContext(), "此次定位失败,请检查网络",
													Toast.LENGTH_SHORT).show();
										} 
									});
								}
						} catch (Exception e) {
							// Any exception in the lookup ends here, and the row is still
							// re-enabled so the user can retry.
							e.printStackTrace();
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									ln_nearbyfriend.setClickable(true);
									Toast.makeText(getContext(), "此次定位意外失败，请稍后再试",
											Toast.LENGTH_SHORT).show();
								}
							});
						}
					}
				}).start();
			}
		});
		ln_samegame = (LinearLayout) findViewById(R.id.ln_samegame);
		ln_samegame.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				MobclickAgent.onEvent(getContext(), "friend_search_game");
				activity.startActivity(new Intent(activity, FriendSameGameActivity.class)); 
			}
		});
		ln_nicknamesearch = (LinearLayout) findViewById(R.id.ln_nickname_search);
		ln_nicknamesearch.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(getContext(), "friend_search_name");
				activity.startActivity(new Intent(activity, FriendSearchNameActivity.class));
			}
		});
		ln_friend_like = (LinearLayout) findViewById(R.id.main_friend_tab2_like);

	}

	/**
	 * Requests the recommendation lists; only the "player" list of the result map is shown. A null
	 * model leaves the current rows untouched, and a failure is only logged.
	 */
	public void networkReques() {
		temp = 0;
		SearchFriendControl.getInstance().searchUserWithIndex(new ModelCallback() {

			@Override
			public void onSuccess(Object model) {
				if (model !=null) {
					HashMap<String, Object>  map = (HashMap<String, Object>)model;
					ArrayList<Map<String, String>> arry_user =(ArrayList<Map<String, String>>) map.get("user");
					ArrayList<Map<String, String>> arry_player =(ArrayList<Map<String, String>>) map.get("player");
					setData(arry_player);
				}
			}
			
			// Cached results are only logged, so the rows appear only after onSuccess.
			public void cacheCall(Object cacheModel) {
				Log.e("cw", "userinfo +cacheCall");
				
			}
			@Override
			public void onFailed(BaseCallback.Status status, String errorInfor) {
				Log.e("cw", "userinfo +friendview" + errorInfor);
			}
		});
	}

	@Override
	public void refreshUI(int uiID) {
		networkReques();
	}

	/**
	 * Replaces the whole recommendation block: removeAllViews keeps repeated refreshes from
	 * stacking, so two refreshes with 3 players each still show 3 rows.
	 */
	public void setData(ArrayList<Map<String, String>> list) {
		Log.e("cxs", "list=" + list.size());
		Mylayout mylayout = new Mylayout(context, list);
		ln_friend_like.removeAllViews();
		ln_friend_like.addView(mylayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * Vertical column with one inflated friend_like_item row per map in the list; views[i] holds
	 * the row built from list.get(i).
	 */
	public class Mylayout extends LinearLayout {
		Context context;
		List<Map<String, String>> list;
		View[] views;

		public Mylayout(Context context, List<Map<String, String>> gameList) {
			super(context);
			this.context = context;
			this.list = gameList;
			init();
			initview();
		}

		public void init() {
			this.setOrientation(LinearLayout.VERTICAL);
		}

		public void initview() {
			final LayoutInflater lInflater = LayoutInflater.from(context);
			removeAllViews();
			// An empty list gives a zero-length array and no rows.
			views = new View[list.size()];
			for (int i = 0; i < list.size(); i++) {
				views[i] = lInflater.inflate(R.layout.friend_like_item, null);
				this.addView(views[i],new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
				final ImageView  imageView1 = (ImageView) views[i].findViewById(R.id.recommendavatar_iv);
				TextView  textView1 =(TextView) views[i].findViewById(R.id.recommendname_tv);
				TextView  textView2 =(TextView) views[i].findViewById(R.id.recommendmatch_tv);
				TextView  textView3 =(TextView) views[i].findViewById(R.id.recommendsame_tv);
				Button    button1 =(Button) views[i].findViewById(R.id.imageView_add_friend);
				// Elements must be HashMap instances for this cast; the row reads the keys
				// profile_picture_url, name, exponential, descriptive and id.
				final HashMap<String, String> hashMap = (HashMap<String, String>) list.get(i);
				ImageLoader.downLoad(hashMap.get("profile_picture_url"), new ImageLoader.DownloadCallback(){

					public void onSuccess(final String filePath) {
						// The download callback's thread is not fixed here, so the ImageView
						// update goes through handler; a failed download leaves the layout's
						// default image.
						handler.post(new Runnable() {
							@Override
							public void run() {
								imageView1.setImageURI(Uri.parse(filePath));
							}
						});
					}
					@Override
					public void onFailed(int errCode, String errInfo) {
						
					}
				});
				textView1.setText(hashMap.get("name"));
				textView2.setText(hashMap.get("exponential"));
				textView3.setText(hashMap.get("descriptive"));
				button1.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The dialog is dismissed in both callbacks, so it stays up for exactly
						// one request.
						final Dialog dialog = LoadingDialog .showDialog(getContext(), "请稍候...", true);
						dialog.show();
						final Button b =(Button) v;
						String s = hashMap.get("id");
						String username =hashMap.get("name");
						Log.v("cw", "user id "+s);
						
						// The request takes the user id and display name from this row's map,
						// captured when the row was built.
						SearchFriendControl.getInstance().reqAddFriend(s,username, new BaseCallback() {
							@Override
							public void onSuccess(Object model) {
								dialog.dismiss();
								// The background changes only on success; after a failure the
								// button looks as before and can be pressed again.
								b.setBackgroundResource(R.drawable.rec_pass);
								 
								// The model is a points string: "0" gives the plain success toast,
								// while e.g. "5" gives the success toast that names 5 points.
								String str_ex =(String) model;
								if (!str_ex.equals("0")) {
									showToast("添加成功，获得"+str_ex+"积分");
								}else {
									showToast("添加成功");	
								}	
							}
							public void onFailed(BaseCallback.Status status, String errorInfor) {
								dialog.dismiss();
								showToast(errorInfor);
							}
						});
					}
				});
				//跳转Ta空间
				views[i].setOnClickListener(new View.OnClickListener() {
					// A tap anywhere on the row opens TaSpaceActivity with the same id extra that
					// the add request uses.
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(context, TaSpaceActivity.class);
						intent.putExtra("id", hashMap.get("id"));
						context.startActivity(intent);
					}
				});
			}
		}

		
	}
}
