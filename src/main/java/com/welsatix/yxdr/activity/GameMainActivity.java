/*
 * Builds the game home screen from one daily feature record: init() finds the views and wires
 * every click handler, then networkReques() fetches a DailyFlagship and fills those views from it.
 * The dailyFlagship field is the shared state; it stays null until the request succeeds, so each
 * handler checks it before acting. Sign-in and praise requests update their counters locally on
 * success. Image downloads report back through callbacks, and the Handler created in onCreate
 * posts their results onto the main thread before touching views.
 */
package com.welsatix.yxdr.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mobclick.android.MobclickAgent;
import com.welsatix.database.ExistMonitorAppDB;
import com.welsatix.utils.DialogCreator;
import com.welsatix.utils.UserLogs;
import com.welsatix.yxdr.Log;
import com.welsatix.yxdr.R;
import com.welsatix.yxdr.control.BaseCallback;
import com.welsatix.yxdr.control.GameListControl;
import com.welsatix.yxdr.control.GameSignInControl;
import com.welsatix.yxdr.control.ImageLoader;
import com.welsatix.yxdr.control.ModelCallback;
import com.welsatix.yxdr.model.DailyFlagship;
import com.welsatix.yxdr.model.SignInResult;
import com.welsatix.yxdr.tools.LoadingDialog;
import com.welsatix.yxdr.tools.MyGridView;
import com.welsatix.yxdr.view.NetableSimpleAdapter;

import java.util.List;
import java.util.Map;

//游戏主页面
public class GameMainActivity extends BaseActivity
{
	/**
	 * Banner at the top of the page; tapping it opens the detail page for banner_gmae_id.
	 */
	private ImageView imgMaingameTop;
	private Context context;
	/**
	 * Last sign-in reply, kept only to pass on to SignInResultsActivity.
	 */
	private SignInResult signInResult;
	private LoadingDialog dialog;
	/**
	 * Both are copied from dailyFlagship in the request's success callback and stay null before
	 * it.
	 */
	private String banner_gmae_id, banner_appname;
	private ImageView imgSayings;
	private LinearLayout lnMainSignin, lnMainComments, lnRecommend1,
	        lnRecommend2;
	private TextView txMainSignin, txMainComments, txRecommend1, txRecommend2,
	        txSayingsname;
	/**
	 * Feed record for the page; every click handler returns early or does nothing while this is
	 * still null.
	 */
	private DailyFlagship dailyFlagship;
	private MyGridView myGridView;
	private LinearLayout ln_gamemain_hepLay;
	// 用于回到主线程更新界面
	private Handler handler;
	// 签到数和点赞数
	private int m_signin_count, m_comments_count;
	/**
	 * init() must run before networkReques(), because the success callback writes into views that
	 * init() looks up; the handler is created first for the same reason.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.game_main);
		context = this;
		handler =  new Handler();
		init();
		// 网络请求
		networkReques();
	}
	// 初始化控件
	public void init()
	{
		imgMaingameTop = (ImageView) findViewById(R.id.img_maingame_top);
		imgMaingameTop.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				MobclickAgent.onEvent(context, "game_gallery");
				Intent intent = new Intent();
				intent.setClass(context, GameDetailActivity.class);
				intent.putExtra("game_id", banner_gmae_id);
				context.startActivity(intent);
			}
		});
		// 签到数与点赞数
		txMainSignin = (TextView) findViewById(R.id.txMainSignin);
		txMainComments = (TextView) findViewById(R.id.txMainComments);
		lnMainSignin = (LinearLayout) findViewById(R.id.lnMainSignin);
		// 签到
		lnMainSignin.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Taps made before the feed has loaded are ignored.
				if (dailyFlagship == null)
				{
					return;
				}
				// 取得我的游戏ID列表
				List<String> mgamelist = ExistMonitorAppDB.getqueryGameIdTo();
				// 判断是否安装在手机上
				boolean ismygame = false;
				// Every installed id is checked with no early break, so ismygame ends true if any
				// entry matches; for ids [a, b, c] and banner id b, the second pass sets it.
				for (int i = 0; i < mgamelist.size(); i++)
				{
					Log.e("cxs", "id" + i + "=" + mgamelist.get(i));
					Log.e("cxs", "my game id =" + banner_gmae_id);
					// banner_gmae_id is assigned in the same success callback as dailyFlagship, so
					// once the guard above passes it holds the feed's app id.
					if (banner_gmae_id.equals(mgamelist.get(i)))
					{
						ismygame = true;
					}
				}
				if (ismygame)
				{
					// 已安装该游戏，发起签到请求
					GameSignInControl.getInstance().reqSignIn(banner_gmae_id,
					        false, false, new BaseCallback() {

						        @Override
						        public void onSuccess(Object model)
						        {
							        MobclickAgent.onEvent(context, "sign_up");
							        //写入日志
							        UserLogs.writeToCsv(UserLogs.Act.签到游戏);
							        Toast.makeText(context, "签到成功",
							                Toast.LENGTH_SHORT).show();
							        // The count is bumped locally instead of reloaded, so a page
							        // showing 12 shows 13 after one successful sign-in.
							        m_signin_count++;
							        txMainSignin
							                .setText(String
							                        .valueOf(m_signin_count));
							        Intent intent = new Intent();
							        intent.setClass(context,
							                SignInResultsActivity.class);
							        intent.putExtra("signin_game_id",
							                banner_gmae_id);
							        // The reply is kept as a SignInResult and put into the intent,
							        // which requires that type to be Serializable or Parcelable
							        // for putExtra to accept it.
							        signInResult = (SignInResult) model;
							        intent.putExtra("obj", signInResult);
							        intent.putExtra("name", banner_appname);
							        context.startActivity(intent);
						        }

						        @Override
						        public void onFailed(BaseCallback.Status status,
						                String message)
						        {
							        Toast.makeText(context, message,
							                Toast.LENGTH_SHORT).show();
						        }
					        });
				}
				else
				{
					// The dialog is shown before its window content is replaced, since the custom
					// layout and its buttons are looked up through the window of the already-shown
					// dialog.
					final AlertDialog dlg = new AlertDialog.Builder(context)
					        .create();
					dlg.show();
					Window window = dlg.getWindow();
					window.setContentView(R.layout.my_dialog);
					TextView tx1 = (TextView) window
							.findViewById(R.id.dialog_info1);
					tx1.setText("温馨提示");
					TextView tx2 = (TextView) window
							.findViewById(R.id.dialog_info2);
					tx2.setText("你还没有安装过" + dailyFlagship.getAppName()
					        + "游戏，安装后才能对该游戏签到。");
					Button button1 = (Button) window
							.findViewById(R.id.dialog_bt1);
					button1.setText("马上下载");
					button1.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v)
						{
							// The feed is checked again here because this handler runs later, on a
							// separate tap.
							if (dailyFlagship != null)
							{
								// 弹出下载对话框
								DialogCreator.showDownLoadDialog(
								        GameMainActivity.this,
										dailyFlagship.getDownloadUrl(),
										dailyFlagship.getPublisher(),
										dailyFlagship.getAppPacketname(),
										dailyFlagship.getAppId());
								// The install prompt closes only after the download dialog has
								// been opened.
								dlg.cancel();
							}
						}
					});
					Button button2 = (Button) window
							.findViewById(R.id.dialog_bt2);
					button2.setText("稍候再试");
					button2.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v)
						{
							dlg.cancel();
						}
					});
				}

			}
		});
		// 点赞
		lnMainComments = (LinearLayout) findViewById(R.id.lnMainComments);
		lnMainComments.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (dailyFlagship == null)
				{
					return;
				}
				// Praise is sent with the feed record's own id, not the app id that sign-in uses.
				GameListControl.getInstance().reqPraise(
				        dailyFlagship.getId(), new BaseCallback() {

					        @Override
					        public void onSuccess(Object model)
					        {
						        Toast.makeText(context, "感谢你对于游戏的支持",
						                Toast.LENGTH_SHORT).show();
						        // Like the sign-in count, the praise total is only incremented
						        // locally after the server accepts it.
						        m_comments_count++;
						        txMainComments.setText(String
						                .valueOf(m_comments_count));
					        }

					        @Override
					        public void onFailed(BaseCallback.Status status, String message)
					        {
						        Toast.makeText(context, message,
						                Toast.LENGTH_SHORT).show();
					        }
				        });
			}
		});
		// 推荐1和推荐2
		lnRecommend1 = (LinearLayout) findViewById(R.id.lnRecommend1);
		lnRecommend2 = (LinearLayout) findViewById(R.id.lnRecommend2);
		lnRecommend1.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				MobclickAgent.onEvent(context, "game_daily_recom");
				// 如果该条推荐数据的主体类型为monitor_application（游戏）
				if (dailyFlagship == null)
				{
					return;
				}
				// Only the two known promotion types navigate; any other type makes the tap do
				// nothing apart from the analytics event above.
				if (dailyFlagship.getCenterPromotionType().equals(
				        "monitor_application"))
				{
					Intent intent = new Intent();
					intent.setClass(context, GameDetailActivity.class);
					intent.putExtra("game_id", dailyFlagship
							.getCenterPromotionId());
					context.startActivity(intent);
				}
				// 如果该条推荐数据的主体类型为app_topic（专栏）
				else if (dailyFlagship.getCenterPromotionType().equals(
				        "app_topic"))
				{
					Intent intent = new Intent();
					intent.setClass(context, GameColumnActivity.class);
					intent.putExtra("topic_id", dailyFlagship
							.getCenterPromotionId());
					context.startActivity(intent);
				}
			}
		});
		lnRecommend2.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				MobclickAgent.onEvent(context, "game_daily_recom");
				// 如果该条推荐数据的主体类型为monitor_application（游戏）
				if (dailyFlagship == null)
				{
					return;
				}
				if (dailyFlagship.getBottomPromotionType().equals(
				        "monitor_application"))
				{
					Intent intent = new Intent();
					intent.setClass(context, GameDetailActivity.class);
					// The bottom promotion id is wrapped in String.valueOf so the extra is stored
					// as a String.
					intent.putExtra("game_id", String.valueOf(dailyFlagship
							.getBottomPromotionId()));
					context.startActivity(intent);
				}
				// 如果该条推荐数据的主体类型为app_topic（专栏）
				else if (dailyFlagship.getBottomPromotionType().equals(
				        "app_topic"))
				{
					Intent intent = new Intent();
					intent.setClass(context, GameColumnActivity.class);
					intent.putExtra("topic_id", String.valueOf(dailyFlagship
							.getBottomPromotionId()));
					context.startActivity(intent);
				}
			}
		});
		txRecommend1 = (TextView) findViewById(R.id.txRecommend1);
		txRecommend2 = (TextView) findViewById(R.id.txRecommend2);
		// 热门头像
		imgSayings = (ImageView) findViewById(R.id.imgSayings);
		imgSayings.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Opens the space of the user whose quote is shown beside this avatar.
				if (dailyFlagship != null)
				{
					Intent intent = new Intent();
					intent.setClass(context, TaSpaceActivity.class);
					intent.putExtra("id", dailyFlagship.getUserId());
					context.startActivity(intent);
				}
			}
		});

		txSayingsname = (TextView) findViewById(R.id.txSayingsname);
		ln_gamemain_hepLay = (LinearLayout) findViewById(R.id.game_main_heplay);
		// 游戏帮助
		myGridView = (MyGridView) findViewById(R.id.game_main_gridview);
		myGridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
			        int position, long id)
			{
				if (dailyFlagship != null)
				{
					Intent intent = new Intent();
					intent.setClass(context, TaSpaceActivity.class);
					// The grid position indexes the same players list handed to the adapter, so
					// position 2 opens the third player's id.
					intent.putExtra("id", (String) ((Map) dailyFlagship.getPlayers()
							.get(position)).get("id"));
					context.startActivity(intent);
				}
			}
		});

	}

	// 处理网络请求
	public void networkReques()
	{
		// The dialog can be dismissed by the user, and both result callbacks cancel it as well.
		dialog = new LoadingDialog(context, "加载中,请稍候...");
		dialog.setCancelable(true);
		// 获取数据
		dialog.show();
		GameListControl.getInstance().reqGameMain(new ModelCallback() {
			@Override
			public void onSuccess(Object model)
			{
				// A null model skips all filling below but still reaches the dialog cancel at the
				// end.
				dailyFlagship = (DailyFlagship) model;
				if (dailyFlagship != null)
				{
					//网络加载图片
					ImageLoader.downLoad(dailyFlagship.getAppBanner(), new ImageLoader.DownloadCallback() {
						
						@Override
						public void onSuccess(final String filePath) {
							
							// The download callback may run off the UI thread, so the view update
							// is posted through the handler made on the main thread.
							handler.post(new Runnable() {
								
								@Override
								public void run() {
									
									imgMaingameTop.setImageURI(Uri.parse(filePath));
									
								}
							});
						}
						
						// On a failed download the banner keeps whatever image it already had.
						@Override
						public void onFailed(int responseCode, String errorMessage) {
						}
					});
					
					
					// 游戏ID
					banner_gmae_id = dailyFlagship.getAppId();
					banner_appname = dailyFlagship.getAppName();
					// 点赞数与签到数
					txMainSignin.setText(dailyFlagship.getSignCount());
					// parseInt throws NumberFormatException if the count text is not a plain
					// integer, and nothing in this callback catches it.
					m_signin_count = Integer.parseInt(dailyFlagship.getSignCount());
					txMainComments.setText(dailyFlagship.getPraiseCount());
					m_comments_count = Integer.parseInt(dailyFlagship.getPraiseCount());
					// 推荐1和推荐2
					if (dailyFlagship.getCenterPromotionDescription() != null
					        && !dailyFlagship.getCenterPromotionDescription()
					                .equals(""))
					{
						lnRecommend1.setVisibility(View.VISIBLE);
					}
					if (dailyFlagship.getBottomPromotionDescription() != null
					        && !dailyFlagship.getBottomPromotionDescription()
					                .equals(""))
					{
						lnRecommend2.setVisibility(View.VISIBLE);
					}
					txRecommend1.setText(dailyFlagship
					        .getCenterPromotionDescription());
					txRecommend2.setText(dailyFlagship
					        .getBottomPromotionDescription());

					//网络加载图片
					ImageLoader.downLoad(dailyFlagship.getUserIcon(),
							new ImageLoader.DownloadCallback() {

								@Override
								public void onSuccess(final String filePath) {


									handler.post(new Runnable() {

										@Override
										public void run() {

											imgSayings.setImageURI(Uri.parse(filePath));

										}
									});
								}

								@Override
								public void onFailed(int responseCode,
										String errorMessage) {
								}
							});



					String strs = dailyFlagship.getUserName() + ":"
					        + dailyFlagship.getUserSay();
					SpannableStringBuilder style = new SpannableStringBuilder(
					        strs);
					// The span covers the name plus the colon after it: for the name "Tom" it runs
					// from 0 to 4 and colours "Tom:", leaving the quote in the default colour.
					style.setSpan(
					        new ForegroundColorSpan(0xFF117CD4),
					        0, dailyFlagship.getUserName().length() + 1,
					        Spanned.SPAN_EXCLUSIVE_INCLUSIVE); // 设置用户名部分的文字颜色
					txSayingsname.setText(style);
					// 判断是否游戏有帮助数据players
					if (dailyFlagship.getPlayers().size() == 0)
					{
						ln_gamemain_hepLay.setVisibility(View.GONE);
					}
					else
					{
						ln_gamemain_hepLay.setVisibility(View.VISIBLE);
					}
					// Each player map gets a "gender" entry holding a drawable id as a String: sex
					// "0" selects the woman icon, and any other value, including "1", selects the
					// man icon.
					for (int i = 0; i < dailyFlagship.getPlayers().size(); i++)
					{
						// 根据性别选择图标资源
						if (((String) ((Map) dailyFlagship.getPlayers().get(i)).get("sex"))
						        .equals("0"))
						{
							((Map) dailyFlagship.getPlayers().get(i)).put("gender",
							        String.valueOf(R.drawable.woman));
						}
						else
						{
							((Map) dailyFlagship.getPlayers().get(i)).put("gender",
							        String.valueOf(R.drawable.man));
						}
					}
					// 游戏帮助
					NetableSimpleAdapter netableSimpleAdapter = new NetableSimpleAdapter<>(
					        context, dailyFlagship.getPlayers(),
					        R.layout.activity_gridview_item, new String[] {
					                "profile_picture_url", "name", "gender" },
					        new int[] { R.id.itemImage, R.id.tx_activity1,
					                R.id.activity_gridview_gender });
					myGridView.setAdapter(netableSimpleAdapter);
					// The adapter also listens to grid scrolling, so it learns which items come
					// into view.
					myGridView.setOnScrollListener(netableSimpleAdapter);
					// One scroll event is sent by hand with every item counted as visible, for
					// example onScroll(grid, 0, 6, 6) for six players, so the adapter handles all
					// rows without waiting for a real scroll.
					netableSimpleAdapter.onScroll(myGridView, 0,
					        netableSimpleAdapter.getCount(),
					        netableSimpleAdapter.getCount());
				}
				// The loading dialog closes whether or not a record arrived.
				dialog.cancel();
			}

			@Override
			public void onFailed(BaseCallback.Status status, String message)
			{
				// Only server and unknown errors are shown to the user; every other status closes
				// the dialog without a message.
				switch (status)
				{
					case SERVER_EXCEPTION:
					case UNKONW_EXCEPTION:
					{
						Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
						break;
					}
					default:
						break;
				}
				dialog.cancel();
			}

			// Cached data is ignored, so the page fills only from the live response.
			@Override
			public void cacheCall(Object cacheModel)
			{
			}
		});
	}
}
