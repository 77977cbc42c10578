/*
 * Shows one game's details and lets the user sign in to it. onCreate runs init to find the views,
 * wire listeners and build three tabs, then networkReques asks GameInfoControl for the game whose
 * id came in the intent. Both the cached and the fresh reply go to bindData, so the screen can be
 * filled twice. bindData ends with networkReques_in, which downloads the screenshots and builds
 * the GalleryAdapter only once every download has reported back. Signing in goes through
 * GameSignInControl, and the two Weibo check boxes are kept in step with WeiboPoxy's bind state by
 * onCheckedChanged, onResume and the AuthCallback methods.
 */
package com.welsatix.yxdr.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.mobclick.android.MobclickAgent;
import com.welsatix.database.ExistMonitorAppDB;
import com.welsatix.ofhttp.OFHttpProxy;
import com.welsatix.share.WeiBoType;
import com.welsatix.share.WeiboPoxy;
import com.welsatix.share.WeiboPoxy.WeiboStatusCallback;
import com.welsatix.utils.DialogCreator;
import com.welsatix.utils.LauncherUtil;
import com.welsatix.utils.UserLogs;
import com.welsatix.utils.UserLogs.Act;
import com.welsatix.yxdr.Log;
import com.welsatix.yxdr.R;
import com.welsatix.yxdr.YXDRApplication;
import com.welsatix.yxdr.control.BaseCallback;
import com.welsatix.yxdr.control.GameInfoControl;
import com.welsatix.yxdr.control.GameSignInControl;
import com.welsatix.yxdr.control.ImageLoader;
import com.welsatix.yxdr.control.ImageLoader.DownloadCallback;
import com.welsatix.yxdr.control.ModelCallback;
import com.welsatix.yxdr.dialog.RegistDialog;
import com.welsatix.yxdr.dialog.RegistDialog.LoginListener;
import com.welsatix.yxdr.model.GameInfo;
import com.welsatix.yxdr.model.SignInResult;
import com.welsatix.yxdr.tools.LoadingDialog;
import com.welsatix.yxdr.tools.MyGallery;
import com.welsatix.yxdr.view.NetableSimpleAdapter;
import com.welsatix.yxdr.view.base.BaseView;
import com.welsatix.yxdr.view.subview.GameDetailCommentsSubView;
import com.welsatix.yxdr.view.subview.GameDetailIntroductionSubView;
import com.welsatix.yxdr.view.subview.GameDetailSignInSubView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;

/**
 * Acts as the OnCheckedChangeListener for its launch toggle and both Weibo boxes, and implements
 * WeiboPoxy.AuthCallback so that results of a bind it starts can come back to it.
 */
public class GameDetailActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener, WeiboPoxy.AuthCallback
{
	private Context context;
	private Handler handler;
	private TextView tx_gamedetailedName, tx_gamedetailedSignin_count;
	private TextView tx_content, tx_info, tx_name, tx_body, tx_time, tx_count, tx_all_count;
	private ImageView img_app1, img_app2;
	private EditText ed_signin;
	private Button bt_signin, bt_down, bt_back;
	private ImageView img_url;
	private NetableSimpleAdapter heplayAdapter;//真实头像
	private TextView tx_gamedetailedName_n1, tx_gamedetailedType_n1, tx_gamedetailedSize_n1, tx_gamedetailBoos, tx_gamedetailInfo;
	private ImageView img_gamedetail_bossApp;
	private LoadingDialog dialog;
	private TabHost tabHost;
	private LinearLayout ln_gamedetail1, ln_gamedetail2, ln_gameboy;
	LinearLayout ln_game_pinglun;
	private GridView gd_heplay;
	private TextView[] textTab;
	private MyGallery myGallery;
	private ImageView[] imageViews;
	private Timer autoGallery;
	private GalleryAdapter galleryAdapter;
	/**
	 * Set true only while a touch on the gallery is moving, and false on any other touch action.
	 */
	private boolean mGaIsAutomatic;
	private List<String> mgamelist;
	private ToggleButton launchTB;
	private CheckBox tweiboCB;
	private CheckBox xweiboCB;
	/**
	 * Holds the model passed to a successful sign-in when it is forwarded to the result screen.
	 */
	private SignInResult signInResult;

	public static final String EXTRA_TYPE = "type_tab";

	public static final String EXTRA_GAME_ID = "game_id";
	public List<String> list;
	/**
	 * Set in onCreate and cleared in onDestroy only while it still points at this instance, so an
	 * older instance that finishes late does not wipe a newer one's reference.
	 */
	public static GameDetailActivity gameDetailActivity;

	/**
	 * str holds the game description that the GalleryAdapter constructor writes into tx_content;
	 * game_id is read from the intent and used for requests and extras.
	 */
	public String str, game_id;
	/**
	 * Local file paths of the downloaded screenshots, in the same order as list; a slot stays null
	 * when its download failed.
	 */
	private String[] galleryPaths;

	private GameInfo gameInfo;

	/**
	 * True when the game's id appears in the ExistMonitorAppDB list; it picks which of
	 * ln_gamedetail1 and ln_gamedetail2 bindData makes visible.
	 */
	public boolean ismygame;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.game_detail);
		context = GameDetailActivity.this;
		handler = new Handler();
		gameDetailActivity = this;
		// Sized for the three tab labels that init creates; setColortab walks all of them.
		textTab = new TextView[3];
		// init must run before networkReques, because bindData writes into the views that init
		// looks up and would hit null fields otherwise.
		init();

		networkReques();
		// Keeps the keyboard hidden on entry and resizes the window when it opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		UserLogs.writeToCsv(Act.浏览游戏详细页);
		YXDRApplication.getInstance().GuoheGuanggao(GameDetailActivity.this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		MobclickAgent.onEvent(GameDetailActivity.this, "game_detail_onclick");

		// Syncs only after WeiboPoxy has fetched the status. A box is flipped only when it
		// disagrees with the bound state, so a box is ticked here only for a bound account, and
		// the onCheckedChanged this fires never brings up the bind dialog.
		if (WeiboPoxy.getInstance().isGetStatus())
		{
			if (tweiboCB.isChecked() != WeiboPoxy.getInstance().isBindTencnt())
			{
				tweiboCB.setChecked(!tweiboCB.isChecked());
			}
			if (xweiboCB.isChecked() != WeiboPoxy.getInstance().isBindSina())
			{
				xweiboCB.setChecked(!xweiboCB.isChecked());
			}
		}
	}

	@Override
	protected void onDestroy()
	{
		if (gameDetailActivity == this)
		{
			gameDetailActivity = null;
		}
		super.onDestroy();
	}

	public void init()
	{
		Log.v("cw", "init");
		launchTB = (ToggleButton) findViewById(R.id.lauch_tb);
		tweiboCB = (CheckBox) findViewById(R.id.tweibo_cb);
		xweiboCB = (CheckBox) findViewById(R.id.xweibo_cb);
		 
		WeiboPoxy.getInstance().getBindStatus(new WeiboStatusCallback()
		{
			
			@Override
			public void onSucess(String sinaUrl, String txUrl)
			{
				// A null URL for a service is taken as that service being bound and ticks its box;
				// a non-null URL leaves the box as it was.
				if(sinaUrl == null) xweiboCB.setChecked(true);
				if(txUrl == null)tweiboCB.setChecked(true);
			}
			
			@Override
			public void onFaile(String sinaUrl)
			{
				showToast("获取微博绑定状态失败！");
			}
		});
		launchTB.setOnCheckedChangeListener(this);
		tweiboCB.setOnCheckedChangeListener(this);
		xweiboCB.setOnCheckedChangeListener(this);

		ln_gamedetail1 = (LinearLayout) findViewById(R.id.ln_gamedetail1);
		ln_gamedetail2 = (LinearLayout) findViewById(R.id.ln_gamedetail2);
		bt_back = (Button) findViewById(R.id.left_btn);
		bt_back.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		ln_gameboy = (LinearLayout) findViewById(R.id.ln_gamedetail_gameboy);
		// The game data arrives asynchronously, so a tap before bindData has run does nothing;
		// m_appNameString is set in bindData.
		ln_gameboy.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (gameInfo != null)
				{
					Intent intent = new Intent(context, GameBoyListActivity.class);
					intent.putExtra("game_name", m_appNameString);
					intent.putExtra("game_image", gameInfo.getIcon());
					intent.putExtra("game_id", game_id);
					context.startActivity(intent);
				}
			}
		});
		tx_all_count = (TextView) findViewById(R.id.game_pinglun_tx0);
		tx_info = (TextView) findViewById(R.id.game_pinglun_info1);
		tx_name = (TextView) findViewById(R.id.game_pinglun_tx2);
		tx_body = (TextView) findViewById(R.id.game_pinglun_tx3);
		tx_time = (TextView) findViewById(R.id.game_pinglun_tx4);
		tx_count = (TextView) findViewById(R.id.game_pinglun_tx5);
		// tx_info carries the prompt shown when there are no comments; a tap opens the game's
		// topic screen, using the name wrapped in "#" as the title.
		tx_info.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if (gameInfo != null)
				{

					Intent intent = new Intent();
					intent.setClass(context, ShijianActivity.class);
					intent.putExtra("id", gameInfo.getShijianid());
					intent.putExtra("name", "#" + gameInfo.getName() + "#");
					intent.putExtra("pub_name", gameInfo.getName());
					startActivity(intent);
				}
			}
		});
		img_url = (ImageView) findViewById(R.id.game_pinglun_img0);
		img_url.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if (gameInfo != null)
				{
					// Opens the last commenter's space only when that comment carries a user_id;
					// otherwise a toast reports bad game data.
					if (gameInfo != null && gameInfo.getLast_comment() != null && gameInfo.getLast_comment() != null
							&& gameInfo.getLast_comment().get("user_id") != null)
					{
						Intent intent = new Intent();
						intent.setClass(context, TaSpaceActivity.class);
						intent.putExtra("id", gameInfo.getLast_comment().get("user_id"));
						GameDetailActivity.this.startActivity(intent);
					} else
					{
						Toast.makeText(GameDetailActivity.this, "游戏信息异常", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		ln_game_pinglun = (LinearLayout) this.findViewById(R.id.ln_gamedetail_taolun);
		LinearLayout ln_pinglun = (LinearLayout) this.findViewById(R.id.game_pinglun_ln);

		// Tapping the latest-comment block opens the same topic screen as tx_info.
		ln_pinglun.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if (gameInfo != null)
				{
					Log.e("cxs", "idid=" + gameInfo.getLast_comment().get("id"));
					Intent intent = new Intent();
					intent.setClass(context, ShijianActivity.class);
					intent.putExtra("id", gameInfo.getShijianid());
					intent.putExtra("name", "#" + gameInfo.getName() + "#");
					intent.putExtra("pub_name", gameInfo.getName());
					startActivity(intent);
				}
			}
		});

		gd_heplay = (GridView) this.findViewById(R.id.game_gd_heplay);

		// position indexes gameInfo.getHeplay(), the same list given to heplayAdapter in bindData.
		// The grid has no items until that adapter is set, so gameInfo is never null when a cell
		// is clicked.
		gd_heplay.setOnItemClickListener(new OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				Intent intent = new Intent();
				intent.setClass(context, TaSpaceActivity.class);
				intent.putExtra("id", (String) ((HashMap) gameInfo.getHeplay().get(position)).get("id"));
				GameDetailActivity.this.startActivity(intent);
			}
		});

		View tabview = null;

		// Only the first label starts black, set in getsubTabview; the first two tabs share the
		// left-selected background and the third uses the right one.
		tabview = getsubTabview(R.layout.tab_sub_view, R.drawable.sub_tab_left_select, "游戏介绍");
		View tabview1 = getsubTabview(R.layout.tab_sub_view, R.drawable.sub_tab_left_select, "游戏签到");
		View tabview2 = getsubTabview(R.layout.tab_sub_view, R.drawable.sub_tab_right_select, "游戏评论");

		textTab[0] = (TextView) tabview.findViewById(R.id.textView1);
		textTab[1] = (TextView) tabview1.findViewById(R.id.textView1);
		textTab[2] = (TextView) tabview2.findViewById(R.id.textView1);
		// 介绍、签到、评论三个子页
		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		// setup() has to run before tabs are added. Each tab's content comes from the subView
		// factory, where index 0, 1 and 2 give the introduction, sign-in and comments views.
		tabHost.setup();
		tabHost.addTab(tabHost.newTabSpec("游戏介绍").setIndicator(tabview).setContent(subView(0)));
		tabHost.addTab(tabHost.newTabSpec("游戏签到").setIndicator(tabview1).setContent(subView(1)));
		tabHost.addTab(tabHost.newTabSpec("游戏评论").setIndicator(tabview2).setContent(subView(2)));
		// The tab tags equal the label texts, so setColortab can match tabId against each label.
		// The current content is cast to BaseView and refreshed with 0.
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener()
		{
			public void onTabChanged(String tabId)
			{
				((BaseView) tabHost.getCurrentView()).refreshUI(0);
				setColortab(tabId);
			}
		});

		img_app1 = (ImageView) this.findViewById(R.id.img_gamedetail_app1);
		img_app2 = (ImageView) this.findViewById(R.id.img_gamedetail_app2);
		tx_gamedetailedName = (TextView) this.findViewById(R.id.tx_gamedetaileName);
		tx_gamedetailedSignin_count = (TextView) this.findViewById(R.id.tx_gamedetaileSignin_count);

		tx_gamedetailedName_n1 = (TextView) this.findViewById(R.id.tx_gamedetaileName_n1);
		tx_gamedetailedType_n1 = (TextView) this.findViewById(R.id.tx_gamedetaileType_n1);
		tx_gamedetailedSize_n1 = (TextView) this.findViewById(R.id.tx_gamedetaileSize_n1);
		img_gamedetail_bossApp = (ImageView) this.findViewById(R.id.img_gamedetail_boosApp);
		tx_gamedetailBoos = (TextView) this.findViewById(R.id.tx_gamedetail_theboos);

		tx_gamedetailInfo = (TextView) this.findViewById(R.id.tx_boss_info);
		bt_down = (Button) this.findViewById(R.id.bt_down);
		// The button is made visible in bindData only when getIsdownload() is "true"; the dialog
		// gets the URL, publisher, package name and game id.
		bt_down.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if (gameInfo != null)
				{
					MobclickAgent.onEvent(GameDetailActivity.this, "game_detail_download");

					DialogCreator.showDownLoadDialog(GameDetailActivity.this, gameInfo
							.getDownload_url(), gameInfo
							.getPublisher(), gameInfo.getPackage_identifier(), gameInfo.getId());

				}
			}
		});
		ed_signin = (EditText) this.findViewById(R.id.ed_detail_signin);
		bt_signin = (Button) findViewById(R.id.bt_detail_signin);
		bt_signin.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// A user without a password gets the RegistDialog and no sign-in request is sent.
				if(!OFHttpProxy.getInstance().getCurrentUser().hasSetPassWord()){
					//当前用户没有密码的话提示用户设置密码，以便登录
					updateAccount();
					return;
				}
				if (gameInfo != null)
				{

					// The loading dialog is created on the first tap and reused for later ones.
					if (dialog == null)
					{
						dialog = new LoadingDialog(context, "签到中,请稍候...");
						dialog.setCancelable(true);
					}
					dialog.show();
					// With an empty box the sign-in text stays empty. Otherwise the game name in
					// "#" marks is put in front of it: name "Foo" and text "hi" give "#Foo#hi".
					String tt = "";
					if (ed_signin.getText().toString().length() != 0)
					{
						tt = "#" + gameInfo.getName() + "#" + ed_signin.getText().toString();
					}

					// The two last arguments are the Sina box state, then the Tencent box state.
					GameSignInControl.getInstance().reqSignIn(game_id, tt,new BaseCallback()
					{
						@Override
						public void onSuccess(Object model)
						{
							
							MobclickAgent.onEvent(GameDetailActivity.this, "sign_up");
							UserLogs.writeToCsv(Act.签到游戏);

							// With the launch toggle on, the game's package is recorded in
							// lastSignAndStartPackage and the package is launched. Otherwise the
							// result screen is opened instead.
							if (launchTB.isChecked())
							{
								MobclickAgent.onEvent(GameDetailActivity.this, "gamedetail_start");
								
								Toast.makeText(context, "签到成功", Toast.LENGTH_SHORT).show();

								exit(1);
								Log.v("cw", gameInfo.getPackage_identifier());								
								YXDRApplication.lastSignAndStartPackage = gameInfo.getPackage_identifier();
								// lastSignAndStartPackage is cleared again 5000 ms later through
								// the main-thread handler.
								handler.postDelayed(new Runnable()
								{
									public void run()
									{
										YXDRApplication.lastSignAndStartPackage = "";
									}
								}, 5000);
								LauncherUtil.launchApp(context, gameInfo.getPackage_identifier());
								UserLogs.writeToCsv(Act.启动游戏, game_id);
							} else
							{
								Toast.makeText(context, "签到成功", Toast.LENGTH_SHORT).show();
								Intent intent = new Intent();
								intent.setClass(GameDetailActivity.this, SignInResultsActivity.class);
								intent.putExtra("signin_game_id", game_id);
								// The success model is cast to SignInResult and passed to the
								// result screen as the "obj" extra.
								signInResult = (SignInResult) model;
								intent.putExtra("obj", signInResult);
								intent.putExtra("name", gameInfo.getName());
								startActivity(intent);

							}
							// The loading dialog is cancelled in both branches and on failure.
							dialog.cancel();
						}

						@Override
						public void onFailed(BaseCallback.Status status, String errmsg)
						{
							
							Toast.makeText(context, errmsg, Toast.LENGTH_SHORT).show();
							dialog.cancel();

						}
					}, xweiboCB.isChecked(), tweiboCB.isChecked());

				}

			}
		});

		tx_content = (TextView) this.findViewById(R.id.tx_gamedetail_content);
		/**
		 * 图片浏览
		 */
		myGallery = (MyGallery) this.findViewById(R.id.gallery1);
		myGallery.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
			}

		});
		myGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{

			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{

				// The adapter reports Integer.MAX_VALUE items, so position is reduced modulo the
				// screenshot count to pick a dot: with 3 screenshots, position 7 lights dot 1.
				// Selection can only happen once screenshotFinished has set the adapter, by which
				// time list exists.
				for (int i = 0; i < list.size(); i++)
				{
					if (i == position % list.size())
					{
						imageViews[i].setBackgroundResource(R.drawable.initdot2);
					} else
					{
						imageViews[i].setBackgroundResource(R.drawable.initdot1);
					}
				}

			}

			public void onNothingSelected(AdapterView<?> parent)
			{
			}
		});

		myGallery.setOnTouchListener(new View.OnTouchListener()
		{
			public boolean onTouch(View v, MotionEvent event)
			{
				if (event.getAction() == MotionEvent.ACTION_MOVE)
				{

					mGaIsAutomatic = true;
				} else
				{
					mGaIsAutomatic = false;
				}
				// Returning false lets the gallery still handle the touch itself.
				return false;
			}
		});

	}

	
	
	private String m_appImageviewString;
	
	public String m_appNameString;
	
	/**
	 * Blackens the label whose text equals the given tab id and greys all the others.
	 */
	public void setColortab(String hpName)
	{
		for (int i = 0; i < textTab.length; i++)
		{

			if (textTab[i].getText().equals(hpName))
			{
				textTab[i].setTextColor(android.graphics.Color.BLACK);
			} else
			{
				// An opaque grey for the unselected labels.
				textTab[i].setTextColor(0xff9b9b9b);
			}

		}
	}
	
	/**
	 * Both listener methods are empty, so after registering the user has to tap sign-in again.
	 */
	private void updateAccount()
	{
		if(!OFHttpProxy.getInstance().getCurrentUser().hasSetPassWord()) {
		    RegistDialog rd = new RegistDialog(this, new LoginListener() {
                
                @Override
                public void onSuccess() {
                    
                }
                
                @Override
                public void onFailed() {
                    
                }
            });
		    rd.show();
		} 
	}

	public void networkReques()
	{
		// The starting intent must carry extras holding EXTRA_GAME_ID.
		game_id = (String) getIntent().getExtras().get(EXTRA_GAME_ID);
		getIntent().getExtras().getString(EXTRA_TYPE);
		// Cached and fresh replies both go to bindData. On failure, only SERVER_EXCEPTION and
		// UNKONW_EXCEPTION show the error text; every other status is silent.
		GameInfoControl.getInstance().reqGameDetails(game_id, new ModelCallback()
		{
			@Override
			public void onSuccess(Object model)
			{
				bindData(model);
			}

			@Override
			public void onFailed(BaseCallback.Status status, String errmsg)
			{
				switch (status)
				{
				case SERVER_EXCEPTION:
				case UNKONW_EXCEPTION:
					Toast.makeText(context, errmsg, Toast.LENGTH_SHORT).show();

					break;
				default:
					break;
				}

			}

			@Override
			public void cacheCall(Object cacheModel)
			{
				bindData(cacheModel);
			}
		});

	}

	/**
	 * synchronized so the cache and network calls to bindData cannot run together. It returns
	 * early on a null model or a null isdownload flag, leaving both detail layouts hidden.
	 */
	private synchronized void bindData(Object model)
	{
	    
		if ((model == null))
		{
			return;
		}

		gameInfo = (GameInfo) model;
		if(gameInfo.getIsdownload() == null) return;
		// Walks the ids of the games known locally and stops at the first match with this game's
		// id.
		mgamelist = ExistMonitorAppDB.getqueryGameIdTo();
		Log.e("cxs", "数据库我的游戏" + mgamelist.size());
		ismygame = false;
		for (int i = 0; i < mgamelist.size(); i++)
		{
			Log.e("cxs", "数据库我的游戏id＝" + mgamelist.get(i));
			if (gameInfo.getId().equals(mgamelist.get(i)))
			{

				ismygame = true;
				break;
			}

		}
		Log.e("cxs", "本地是否有游戏＝" + ismygame);

		SharedPreferences sp = YXDRApplication.getSharedPreferences();
		
		// Each guide flag defaults to true and is written false after its dialog is shown, so each
		// guide appears once until the preferences are cleared; it is skipped while the activity
		// is finishing.
		if (ismygame)
		{
			ln_gamedetail2.setVisibility(View.VISIBLE);
			if(sp.getBoolean("first_enter_downloaded_game", true) && !isFinishing()) {
			    DialogCreator.createUserGuideDialog(this, R.drawable.new_user_game_dowloaded).show();
			    sp.edit().putBoolean("first_enter_downloaded_game", false).commit();
			}
			
		} else
		{
			ln_gamedetail1.setVisibility(View.VISIBLE);
			if(sp.getBoolean("first_enter_not_downloaded_game", true) && !isFinishing()) {
                DialogCreator.createUserGuideDialog(this, R.drawable.new_user_game_undowloaded).show();
                sp.edit().putBoolean("first_enter_not_downloaded_game", false).commit();
            }
		}

		// Download callbacks post through handler, which was created on the main thread in
		// onCreate, so the image view is set there whichever thread calls back. The icon is
		// fetched twice, once for each header.
		ImageLoader.downLoad(gameInfo.getIcon(), new DownloadCallback()
		{

			@Override
			public void onSuccess(final String filePath)
			{
				handler.post(new Runnable()
				{
					@Override
					public void run()
					{
						img_app1.setImageURI(Uri.parse(filePath));
						m_appImageviewString = filePath;
					}
				});
			}

			@Override
			public void onFailed(int responseCode, String errorMessage) {
			    
			}
		});

		tx_gamedetailedName.setText(gameInfo.getName());
		m_appNameString = gameInfo.getName();

		tx_gamedetailedSignin_count.setText("总签到" + gameInfo.getSign_in_count() + "次");

		if (gameInfo.getIsdownload().equals("true"))
		{
			bt_down.setVisibility(View.VISIBLE);
		} else
		{
			bt_down.setVisibility(View.GONE);
		}
		ImageLoader.downLoad(gameInfo.getIcon(), new DownloadCallback()
		{

			@Override
			public void onSuccess(final String filePath)
			{
				handler.post(new Runnable()
				{
					@Override
					public void run()
					{
						img_app2.setImageURI(Uri.parse(filePath));
					}
				});
			}

			@Override
			public void onFailed(int responseCode, String errorMessage) {
			}
		});

		tx_gamedetailedName_n1.setText(gameInfo.getName());
		tx_gamedetailedType_n1.setText("游戏分类：" + gameInfo.getCategory());
		tx_gamedetailedSize_n1.setText("文件大小：" + gameInfo.getSize());
		ImageLoader.downLoad(gameInfo.getBoss_profile_picture_url(), new DownloadCallback()
		{

			@Override
			public void onSuccess(final String filePath)
			{
				handler.post(new Runnable()
				{
					@Override
					public void run()
					{
						img_gamedetail_bossApp.setImageURI(Uri.parse(filePath));
					}
				});

			}

			@Override
			public void onFailed(int responseCode, String errorMessage) {
			}
		});

		// The same adapter also listens to the grid's scrolling.
		heplayAdapter = new NetableSimpleAdapter<>(context, gameInfo.getHeplay(), R.layout.original_gridview_item,
				new String[] { "profile_picture_url" }, new int[] { R.id.activity_gallery_img });
		gd_heplay.setAdapter(heplayAdapter);
		gd_heplay.setOnScrollListener(heplayAdapter);

		TextView tx = (TextView) findViewById(R.id.game_heplay_info);
		// With no recent sign-ins, an invitation text replaces the empty grid.
		if (gameInfo.getHeplay().size() == 0)
		{
			tx.setText("最近没有人签到过这个游戏，赶快签到，你就是这个游戏的达人");
			tx.setVisibility(View.VISIBLE);
		} else
		{
			tx.setVisibility(View.GONE);
		}

		// The boss section is shown only when a boss username exists; it is never hidden again
		// here.
		if (gameInfo.getBoss_username() != null)
		{
			ln_gameboy.setVisibility(View.VISIBLE);
		}
		tx_gamedetailBoos.setText(gameInfo.getBoss_username());
		tx_gamedetailInfo.setText("签到" + gameInfo.getBoss_sign_in_count() + "次");

		// Rebuilt on each bindData with only the non-empty screenshot URLs, so it holds 0 to 3
		// entries.
		list = new ArrayList<String>();

		if (!gameInfo.getScreenshot1().equals(""))
		{
			list.add(gameInfo.getScreenshot1());
		}
		if (!gameInfo.getScreenshot2().equals(""))
		{
			list.add(gameInfo.getScreenshot2());
		}
		if (!gameInfo.getScreenshot3().equals(""))
		{
			list.add(gameInfo.getScreenshot3());
		}
		str = gameInfo.getDescription();
		// With no last comment, the comment block and its count are hidden and the prompt is
		// shown; the text fields below are filled either way.
		if (gameInfo.getLast_comment().size() == 0)
		{

			ln_game_pinglun.setVisibility(View.GONE);
			tx_info.setText("不要犹豫了，爽或者不爽，都痛快的写下来吧！");
			tx_info.setVisibility(View.VISIBLE);
			tx_all_count.setVisibility(View.GONE);
		} else
		{
			ln_game_pinglun.setVisibility(View.VISIBLE);
			tx_info.setVisibility(View.GONE);
		}
		tx_all_count.setText("共有" + gameInfo.getLast_comment().get("comments_count") + "条");
		tx_name.setText((CharSequence) gameInfo.getLast_comment().get("name"));
		tx_body.setText((CharSequence) gameInfo.getLast_comment().get("body"));
		tx_time.setText((CharSequence) gameInfo.getLast_comment().get("time"));
		tx_count.setText((CharSequence) gameInfo.getLast_comment().get("review_count"));

		ImageLoader.downLoad(gameInfo.getLast_comment().get("profile_picture_url"), new DownloadCallback()
		{

			@Override
			public void onSuccess(final String filePath)
			{
				handler.post(new Runnable()
				{
					@Override
					public void run()
					{
						img_url.setImageURI(Uri.parse(filePath));
					}
				});

			}

			@Override
			public void onFailed(int responseCode, String errorMessage) {
			}
		});

		// Screenshot downloads start only after list is built, then the current tab is refreshed
		// with the new data.
		networkReques_in();
		((BaseView) tabHost.getCurrentView()).refreshUI(0);
	}

	/**
	 * Returns a factory that builds the view for one tab; index 0 gives the introduction, 1 the
	 * sign-in view, and any other value the comments view.
	 */
	private TabHost.TabContentFactory subView(final int index)
	{
		return new TabHost.TabContentFactory()
		{
			public View createTabContent(String tag)
			{
				if (index == 0)
				{
					return new GameDetailIntroductionSubView(GameDetailActivity.this, null);
				}
				return index == 1 ? new GameDetailSignInSubView(GameDetailActivity.this, null)
						: new GameDetailCommentsSubView(GameDetailActivity.this, null);
			}
		};
	}

	/**
	 * Inflates one tab label with the given background. Only the introduction label starts black,
	 * matching the tab that is shown first.
	 */
	@Override
	public View getsubTabview(int layid, int resouesid, String tabname)
	{
		// 1.动态加载布局
		View tabview = LayoutInflater.from(this).inflate(layid, null, false);

		tabview.setBackgroundResource(resouesid);
		TextView tv = (TextView) tabview.findViewById(R.id.textView1);
		if (tabname.equals("游戏介绍"))
		{
			tv.setTextColor(android.graphics.Color.BLACK);
		}

		tv.setText(tabname);

		return tabview;
	}

	/**
	 * Ticking a box for an unbound account unticks it at once and asks whether to bind. A positive
	 * answer starts the bind, whose outcome returns through onSucess, onFaile or onCancel. The
	 * untick fires this method again with false, which does nothing; the launch toggle falls to
	 * default.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		Log.v("cw", "check "+isChecked);
		switch (buttonView.getId()){
		case R.id.xweibo_cb:
			if(isChecked && !WeiboPoxy.getInstance().isBindSina()){
				xweiboCB.setChecked(false);
				DialogCreator.createShowDialog(this, 
						"温馨提示", 
						"是否绑定新浪微博", 
						new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						if(which == DialogInterface.BUTTON_POSITIVE)
							WeiboPoxy.getInstance().bind(GameDetailActivity.this, WeiBoType.Sina);
						else if(which == DialogInterface.BUTTON_NEGATIVE)
							xweiboCB.setChecked(false);
					}
				}).show();
			}
			break;
		case R.id.tweibo_cb:
			if(isChecked && !WeiboPoxy.getInstance().isBindTencnt()){
				tweiboCB.setChecked(false);
				DialogCreator.createShowDialog(this, 
						"温馨提示", 
						"是否绑定腾讯微博", 
						new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						if(which == DialogInterface.BUTTON_POSITIVE)
							WeiboPoxy.getInstance().bind(GameDetailActivity.this, WeiBoType.Tencent);
						else if(which == DialogInterface.BUTTON_NEGATIVE)
							tweiboCB.setChecked(false);
					}
				}).show();
			}
			break;
		default:
			break;
		}
		
		
	}

	/**
	 * Feeds the screenshot gallery as an endless strip by wrapping positions over galleryPaths.
	 */
	public class GalleryAdapter extends BaseAdapter
	{
		List<String> list_gameGameInfos;
		boolean isshu;

		/**
		 * Also writes the description into tx_content. The layout is chosen from the first
		 * screenshot only, read with inJustDecodeBounds so only its size is decoded: 800x480 picks
		 * the landscape item, while 480x800 or a square picks the portrait one.
		 */
		public GalleryAdapter(Context c)
		{
			tx_content.setText(str);
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(galleryPaths[0], options);
			int imageWidth = options.outWidth;//真实大小
			int imageHeight = options.outHeight;
			System.out.println("真实图片宽度：" + imageWidth + "高度:" + imageHeight);
			if (imageWidth > imageHeight)
			{
				isshu = false;
			} else
			{
				isshu = true;

			}
		}

		public void setList(List<String> list_gameGameInfos)
		{
			this.list_gameGameInfos = list_gameGameInfos;
		}

		@Override
		public int getCount()
		{
			// A huge count lets the gallery scroll without end; getView wraps position by
			// galleryPaths.length.
			return Integer.MAX_VALUE;
		}

		@Override
		public Object getItem(int position)
		{
			return position;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		/**
		 * Inflates a new item on each call without reusing convertView; a null path leaves the
		 * image empty.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			LayoutInflater li = LayoutInflater.from(context);
			LinearLayout layout = null;
			if (isshu)
			{
				layout = (LinearLayout) li.inflate(R.layout.game_detail_introduction_gallery_item_shu, null);

			} else
			{
				layout = (LinearLayout) li.inflate(R.layout.game_detail_introduction_gallery_item, null);

			}
			layout.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			final ImageView imageView = (ImageView) layout.findViewById(R.id.introduction_gallery_item_img);
			if(galleryPaths[position % galleryPaths.length] != null) {
			    imageView.setImageURI(Uri.parse(galleryPaths[position % galleryPaths.length]));
			}
			return layout;
		}

	}

	// 构建图片下载器
	public void networkReques_in()
	{
		// Four dot views are allocated once and looked up again on each call; dots past the
		// screenshot count are hidden, so with 2 screenshots dots 2 and 3 are gone.
		if (imageViews == null)
		{
			imageViews = new ImageView[4];
		}

		imageViews[0] = (ImageView) findViewById(R.id.img_suggest1);
		imageViews[1] = (ImageView) findViewById(R.id.img_suggest2);
		imageViews[2] = (ImageView) findViewById(R.id.img_suggest3);
		imageViews[3] = (ImageView) findViewById(R.id.img_suggest4);
		if (list != null)
		{
			for (int j = 0; j < imageViews.length; j++)
			{
				if (j > list.size() - 1)
				{

					imageViews[j].setVisibility(View.GONE);
				}
			}
			// With no screenshots no download starts, so screenshotFinished never runs and the
			// gallery gets no adapter.
			galleryPaths = new String[list.size()];
			// A one-element array lets all the anonymous callbacks bump a shared counter.
			final int[] finished = new int[1];

			for (int i = 0; i < list.size(); i++)
			{
				final int index = i;
				// index is captured per download, so each result fills its own slot whatever order
				// the downloads finish in.
				ImageLoader.downLoad(list.get(i), new DownloadCallback()
				{

					@Override
					public void onSuccess(final String filePath)
					{
						handler.post(new Runnable()
						{
							@Override
							public void run()
							{
								screenshotFinished(finished, index, filePath);
							}
						});
					}

					@Override
					public void onFailed(int responseCode, String errorMessage) {
						handler.post(new Runnable()
						{
							@Override
							public void run()
							{
								screenshotFinished(finished, index, null);
							}
						});
					}
				});
			}

		}
	}

	/**
	 * Fills one screenshot's slot, null when its download failed. Runs on the main thread, so
	 * writes to galleryPaths do not race with getView. The adapter is built once every download
	 * has finished.
	 */
	private void screenshotFinished(int[] finished, int index, String filePath)
	{
		galleryPaths[index] = filePath;
		finished[0]++;
		if (finished[0] == list.size())
		{
			galleryAdapter = new GalleryAdapter(context);
			galleryAdapter.setList(list);
			myGallery.setAdapter(galleryAdapter);
		}
	}

	/**
	 * Any type other than Tencent is treated as Sina.
	 */
	@Override
	public void onSucess(WeiBoType type)
	{
		if(type == WeiBoType.Tencent){
			tweiboCB.setChecked(true);
			showToast("绑定腾讯微博成功");
		}else{
			showToast("绑定新浪微博成功");
			xweiboCB.setChecked(true);
		}
	}

	/**
	 * A failed bind leaves that service's box unticked.
	 */
	@Override
	public void onFaile(WeiBoType type)
	{
		
		if(type == WeiBoType.Tencent){
			tweiboCB.setChecked(false);
		}else{
			xweiboCB.setChecked(false);
		}
	}

	/**
	 * A cancelled bind also leaves that service's box unticked.
	 */
	@Override
	public void onCancel(WeiBoType type)
	{
		if(type == WeiBoType.Tencent){
			tweiboCB.setChecked(false);
		}else{
			xweiboCB.setChecked(false);
		}
	}

}
