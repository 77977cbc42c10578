/*
 * Shows a points mall, either for all games or for the one game whose id arrives in the launching
 * intent. onCreate binds the views, then netrequest fetches mall info through MallControl. Its
 * callbacks pass the result to setDate_Up and setDate, which post their UI work through the shared
 * Handler. setDate_Up fills in the points text and either a strip of games or a single-game
 * header. setDate fills in the list of exchangeable props. The isRequesting flag is shared by both
 * request methods, so only one mall request is in flight at a time.
 */
package com.welsatix.yxdr.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mobclick.android.MobclickAgent;
import com.welsatix.database.OriginGameDB;
import com.welsatix.gmsdk.entity.Prop;
import com.welsatix.ofhttp.OFHttpProxy;
import com.welsatix.yxdr.R;
import com.welsatix.yxdr.YXDRApplication;
import com.welsatix.yxdr.control.BaseCallback;
import com.welsatix.yxdr.control.ImageLoader;
import com.welsatix.yxdr.control.MallControl;
import com.welsatix.yxdr.control.ModelCallback;
import com.welsatix.yxdr.dialog.RegistDialog;
import com.welsatix.yxdr.tools.MovieLayout;
import com.welsatix.yxdr.view.NetableSimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MallActivity extends Activity implements View.OnClickListener {
	/**
	 * Set before each request and cleared in both onSuccess and onFailed; while it is true,
	 * netrequest and netrequest_props return at once, so overlapping calls are dropped rather than
	 * queued.
	 */
	private boolean isRequesting =false;
	private boolean isLastPage=false;
	private Button bt_start,bt_right,bt_startGame,bt_integral_info;
	private Context context;
	private LinearLayout mall_ln,mall_game_ln;
	private ImageView img_gameinfo_icon;
	private MovieLayout movieLayout;
	private MovieAdapter adapter;
	private TextView tx_title_info, tx_gameinfo_name,tx_uesr_integral;
	private Handler handler;
	HorizontalScrollView horizontalScrollView;
	private String user_id, game_id, game_type;
	private NetableSimpleAdapter netableSimpleAdapter1;
	/**
	 * Taken from the "mall_game_info" entry by setDate_Up; null means the response carried no
	 * single game, so the game strip is shown instead of the game header.
	 */
	HashMap<String, String> map_gameinfo;
	public static final String GAME_ID = "game_id";
	/**
	 * A missing or empty value makes the header button finish this activity; a strip click
	 * relaunches with "type", so the header button opens OriginalGameActivity instead.
	 */
	public static final String GAME_TYPE = "game_type";
	/**
	 * Pairs with TO by index, so for example "price" maps to tx_mall_item3 and "quantity" to
	 * tx_mall_item4.
	 */
	public static final String[] FROM = { "icon_url", "game_name", "name","price","quantity" };
	public static final int[] TO = { R.id.itemImage, R.id.tx_mall_item1,
		R.id.tx_mall_item2, R.id.tx_mall_item3,R.id.tx_mall_item4 };

	/**
	 * Recorded only after a page has loaded successfully, so a failed request leaves it at the
	 * last good page.
	 */
	private int currentPage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mall_activity);
		context = this;
		handler = new Handler();
		// init must run before netrequest, because netrequest writes to the title text, the strip
		// and the game header that init looks up.
		init();
		netrequest(1);
		// Opens a registration dialog when the current user has no password yet; onFailed of that
		// dialog finishes this activity, while onSuccess leaves the mall as it is.
		updateAccount();
	}

	private void updateAccount() {
		if (!OFHttpProxy.getInstance().getCurrentUser().hasSetPassWord()) {
			RegistDialog rd = new RegistDialog(this,
					new RegistDialog.LoginListener() {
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

	/**
	 * Vertical layout holding one mall_list_item row for each prop map; setDate builds a new one
	 * for every non-empty load and swaps it into mall_ln.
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
			setOrientation(LinearLayout.VERTICAL);
		}

		public void initview() {
			final LayoutInflater lInflater = LayoutInflater.from(context);
			Button buttons[];
			final ImageView[] imageView1;
			TextView textViews0[], textViews1[], textViews2[], textViews3[], textViews4[];
			// Clears earlier children so that calling initview again rebuilds the rows instead of
			// adding a second set.
			removeAllViews();
			views = new View[list.size()];
			imageView1 = new ImageView[list.size()];

			textViews0 = new TextView[list.size()];
			textViews1 = new TextView[list.size()];
			textViews2 = new TextView[list.size()];
			textViews3 = new TextView[list.size()];
			textViews4 = new TextView[list.size()];

			buttons = new Button[list.size()];

			for (int i = 0; i < list.size(); i++) {

				// Final copy of the index, so the later download callback updates the image view
				// of this row and not of whichever row the loop reached last.
				final int j = i;
				views[i] = lInflater.inflate(R.layout.mall_list_item, null);
				this.addView(views[i], new LinearLayout.LayoutParams(
						LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

				imageView1[i] = (ImageView) views[i]
						.findViewById(R.id.itemImage);
				textViews0[i] = (TextView) views[i]
						.findViewById(R.id.tx_mall_item1);
				textViews1[i] = (TextView) views[i]
						.findViewById(R.id.tx_mall_item2);
				textViews2[i] = (TextView) views[i]
						.findViewById(R.id.tx_mall_item3);
				textViews3[i] = (TextView) views[i]
						.findViewById(R.id.tx_mall_item4);
				textViews4[i] = (TextView) views[i]
						.findViewById(R.id.tx_mall_item5);
				buttons[i] = (Button) views[i].findViewById(R.id.bt_mall);

				final HashMap<String, String> hashMap = (HashMap<String, String>) list
						.get(i);
				// The icon arrives through a callback; setImageURI is posted through the handler
				// created in onCreate, so it runs on the main thread. A failed download leaves the
				// layout's default image.
				ImageLoader.downLoad(hashMap.get("icon_url"),
						new ImageLoader.DownloadCallback() {
							@Override
							public void onSuccess(final String filePath) {
								handler.post(new Runnable() {
									@Override
									public void run() {
										imageView1[j].setImageURI(Uri.parse(filePath));
									}
								});
							}
							@Override
							public void onFailed(int responseCode, String errorMessage) {
							}
						});
				textViews0[i].setText("from " + hashMap.get("game_name"));
				textViews1[i].setText(hashMap.get("name"));
				textViews2[i].setText(hashMap.get("price"));
				textViews3[i].setText(hashMap.get("quantity"));
				textViews4[i].setText(hashMap.get("description"));

				// Built once per row from the row's price, game name and prop name; for price 100,
				// game A and prop B it asks the user to confirm spending 100 to exchange A's B.
				final String info = "确认花费" + hashMap.get("price") + "兑换"
						+ hashMap.get("game_name") + "的" + hashMap.get("name")
						+ "吗？";
				
				buttons[i].setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Maps the row's game_id to a package name; when OriginGameDB reports that
						// package absent, the exchange stops with a toast before any dialog or
						// request.
						String packageName = OriginGameDB.query_gameId(hashMap.get("game_id"));
						if (!OriginGameDB.checkExist(packageName)) {
							Toast.makeText(context,"您还没有安装此游戏，暂时不能兑换此道具", Toast.LENGTH_SHORT).show();
							return;
						}
						
						MobclickAgent.onEvent(MallActivity.this,"mall_exchange_button");
						final AlertDialog dlg = new AlertDialog.Builder(
								context).create();
						// show() comes before the window's content is replaced, and the title,
						// message and buttons are then looked up in that custom my_dialog layout.
						dlg.show();
						Window window = dlg.getWindow();
						window.setContentView(R.layout.my_dialog);

						TextView tx1 = (TextView) window
								.findViewById(R.id.dialog_info1);
						tx1.setText("兑换提示");
						TextView tx2 = (TextView) window
								.findViewById(R.id.dialog_info2);
						tx2.setText(info);
						
						Button button1 = (Button) window.findViewById(R.id.dialog_bt1);
						button1.setText("确定");
						button1.setOnClickListener(new OnClickListener() {
							public void onClick(View v) {
								// yes

								MallControl.getInstance().reqMallExchange(user_id, hashMap.get("id"), 1, new ModelCallback() {
									@SuppressWarnings("unchecked")
									@Override
									public void onSuccess(Object model) {
										// This map is the exchange response and shadows the row's
										// map, so order_number, drew_by, id, name, icon,
										// description and quantity below all come from the server
										// reply.
										HashMap<String, String> hashMap = (HashMap<String, String>) model;
										String orderNumber = hashMap.get("order_number");
										Toast.makeText(context, "恭喜您兑换成功，您的订单号为:" + orderNumber, Toast.LENGTH_SHORT).show();
										//after exchange success, refresh the user integral and props
										netrequest(1);
										
										//if the prop is drawn by the client, hand it to the application
										if (hashMap.get("drew_by").equals("client")) {
											// Wraps the drawn prop in a one-element list for
											// YXDRApplication.onDrawProps; quantity goes through
											// Integer.valueOf, so the response must carry it as a
											// decimal integer string.
											String gameid = hashMap.get("game_id");
											List<Prop> props = new ArrayList<Prop>();
											Prop prop = new Prop();
											prop.setPropID(hashMap.get("id"));
											prop.setName(hashMap.get("name"));
											prop.setIconUrl(hashMap.get("icon"));
											prop.setDescription(hashMap.get("description"));
											prop.setQuantity(Integer.valueOf(hashMap.get("quantity")));
											prop.setOrderNumber(hashMap.get("order_number"));
											props.add(prop);
											YXDRApplication.getInstance().onDrawProps(gameid, props);
										}	
									}
									
									@Override
									public void onFailed(BaseCallback.Status status,
											String message) {
										Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
									}
									
									@Override
									public void cacheCall(Object cacheModel) {
									}
								});
								// Closes the dialog as soon as the request is sent, without
								// waiting; the result reaches the user only through the toasts in
								// the callback.
								dlg.cancel();
							}
						});
						Button button2 = (Button) window.findViewById(R.id.dialog_bt2);
						button2.setText("取消");
						button2.setOnClickListener(new OnClickListener() {
							public void onClick(View v) {
								// no
								dlg.cancel();
							}
						});
					}
				});
			}

			// Hides the divider of the last row only; the list is never empty here, because
			// setDate returns on an empty list before building a Mylayout.
			FrameLayout frameLayout = (FrameLayout) views[list.size() - 1]
					.findViewById(R.id.fm_line);
			frameLayout.setVisibility(View.GONE);

		}
	}

	/**
	 * A strip click relaunches this activity with the chosen game's "id" as GAME_ID and GAME_TYPE
	 * "type", so the new instance shows the single-game view.
	 */
	private void init() {
		bt_right = (Button) findViewById(R.id.bt_right);
		bt_right.setOnClickListener(this);
		bt_start = (Button) findViewById(R.id.mall_gameinfo_bt);
		bt_start.setOnClickListener(this);
		tx_uesr_integral = (TextView) findViewById(R.id.mall_user_integral);
		movieLayout = (MovieLayout) findViewById(R.id.movieLayout);
		movieLayout
				.setOnSelectOnclickListener(new MovieLayout.OnSelectOnclickListener() {
					@Override
					public void OnSelectOnclic(View v, int p) {
						// The adapter is assigned in setDate_Up when the strip is filled, which is
						// where its items come from.
						String item_game_id = adapter.getItem(p).get("id");
						Intent intent = new Intent();
						intent.setClass(context, MallActivity.class);
						intent.putExtra(GAME_ID, item_game_id);
						intent.putExtra(GAME_TYPE, "type");
						startActivity(intent);
						
					}
				});
		bt_integral_info = (Button)findViewById(R.id.bt_mall_integral);
		bt_integral_info.setOnClickListener(this);
		mall_ln = (LinearLayout) findViewById(R.id.mall_linearlayout);
		tx_title_info = (TextView) findViewById(R.id.mall_title_info1);
		horizontalScrollView = (HorizontalScrollView) findViewById(R.id.hs_movieLayout);
		mall_game_ln = (LinearLayout) findViewById(R.id.mall_game_ln);
		img_gameinfo_icon = (ImageView) findViewById(R.id.mall_gameinfo_icon);
		tx_gameinfo_name = (TextView) findViewById(R.id.mall_gameinfo_name);

	}

	/**
	 * Loads up to 50 props of one game as a single page and renders them through setDate; no
	 * header update is made, unlike netrequest.
	 */
	public void netrequest_props(String game_id,final int page) {
		if (isRequesting) {
			return;
		}
		isRequesting = true;

		MallControl.getInstance().reqProps(game_id, page, 50,
				new ModelCallback() {
					@SuppressWarnings("unchecked")
					@Override
					public void onSuccess(Object model) {
						ArrayList<Map<String, String>> list = (ArrayList<Map<String, String>>) model;
						setDate(list, page);
						isRequesting = false;
						currentPage = page;
					}

					@Override
					public void onFailed(BaseCallback.Status status, String message) {
						isRequesting = false;
						Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
					}

					@Override
					public void cacheCall(Object cacheModel) {
					}
				});
	}
	/**
	 * Re-reads the intent extras on every call and passes the page number to both setDate_Up and
	 * setDate. The header is refreshed only for page 1 or lower, which is the page the exchange
	 * success handler requests.
	 */
	public void netrequest(final int page) {
		if (isRequesting) {
			return;
		}
		isRequesting = true;

		// With no current user, user_id keeps its previous value, null on the first call, and is
		// sent as is.
		if (YXDRApplication.getInstance().getCurrentUser() != null) {
			user_id = YXDRApplication.getInstance().getCurrentUser().userID();
		}
		
		//get the gameid represent the current game or mall 
		game_id = getIntent().getStringExtra(GAME_ID);
		game_type = getIntent().getStringExtra(GAME_TYPE);
		// A non-empty game_id shows the single-game header at once; setDate_Up may still switch
		// the view after the response, based on mall_game_info.
		if (game_id != null && !game_id.equals("")) {
			tx_title_info.setText("当前游戏");
			horizontalScrollView.setVisibility(View.GONE);
			mall_game_ln.setVisibility(View.VISIBLE);
		} else {
			tx_title_info.setText("按游戏兑换");
			horizontalScrollView.setVisibility(View.VISIBLE);
			mall_game_ln.setVisibility(View.GONE);
		}
		MallControl.getInstance().reqMallInfo(user_id, game_id,
				new ModelCallback() {
					@SuppressWarnings("unchecked")
					@Override
					public void onSuccess(Object model) {
						HashMap<String, Object> hashMap = (HashMap<String, Object>) model;
						setDate_Up(hashMap, page);
						// The same response map also carries the "mall_props" list; setDate treats
						// a null or empty list as the last page and leaves the current rows in
						// place.
						ArrayList<Map<String, String>> list = (ArrayList<Map<String, String>>) hashMap
								.get("mall_props");
						setDate(list, page);
						isRequesting = false;
						currentPage = page;
					}

					@Override
					public void onFailed(BaseCallback.Status status, String message) {
						isRequesting = false;
						Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
					}

					@Override
					public void cacheCall(Object cacheModel) {
					}
				});
	}

	/**
	 * Ignores a null or empty response. Otherwise it posts one task that, for page 1 or lower,
	 * writes the points and then picks the header: a fresh MovieAdapter over "mall_game" when
	 * mall_game_info is absent, or the game's icon and name when it is present.
	 */
	public void setDate_Up(final HashMap<String, Object> hashMap,
			final int page) {
		if (hashMap == null || hashMap.size() == 0) {
			return;
		}
		handler.post(new Runnable() {
			@SuppressWarnings({ "unchecked", "rawtypes" })
			@Override
			public void run() {
				if (page <= 1) {
						tx_uesr_integral.setText("我的积分: "
								+ hashMap.get("user_integral"));

					map_gameinfo = (HashMap<String, String>) hashMap
							.get("mall_game_info");
					if (map_gameinfo == null) {
						mall_game_ln.setVisibility(View.GONE);
						horizontalScrollView.setVisibility(View.VISIBLE);
						ArrayList<Map<String, String>> list = (ArrayList<Map<String, String>>) hashMap
								.get("mall_game");
						adapter = new MovieAdapter(context);
						adapter.setList(list);
						movieLayout.removeAllViews();
						movieLayout.setAdapter(adapter);
					} else {
						horizontalScrollView.setVisibility(View.GONE);
						mall_game_ln.setVisibility(View.VISIBLE);
						ImageLoader.downLoad(map_gameinfo.get("icon"),
								new ImageLoader.DownloadCallback() {
									@Override
									public void onSuccess(final String filePath) {
										handler.post(new Runnable() {
											@Override
											public void run() {
												img_gameinfo_icon.setImageURI(Uri.parse(filePath));
											}
										});
									}
									@Override
									public void onFailed(int responseCode, String errorMessage) {
									}
								});
						tx_gameinfo_name.setText(map_gameinfo.get("name"));
					}
				}

			}
		});
	}

	/**
	 * A null or empty list only sets isLastPage and keeps the shown rows. A non-empty list
	 * replaces mall_ln's content with a new Mylayout, so rows are swapped rather than appended
	 * whatever the page.
	 */
	public void setDate(final ArrayList<Map<String, String>> list,
			final int page) {
		if (list == null || list.size() == 0) {
			isLastPage = true;
			return;
		}
		isLastPage = false;
		handler.post(new Runnable() {
			@Override
			public void run() {
				Mylayout mylayout = new Mylayout(context, list);
				mall_ln.removeAllViews();
				mall_ln.addView(mylayout, new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			}
		});
	}

	/**
	 * Supplies the game strip. setList must be called before getCount or getItem, since the list
	 * starts out null. getView inflates a new item every time and loads its icon asynchronously.
	 */
	public class MovieAdapter extends BaseAdapter {
		private List<Map<String, String>> list;
		private final Context context;

		public MovieAdapter(final Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Map<String, String> getItem(final int location) {
			return list.get(location);
		}

		@Override
		public long getItemId(final int position) {
			// The position doubles as the id, so ids change if the list is replaced.
			return position;
		}

		public void setList(final List<Map<String, String>> list) {
			this.list = list;
			notifyDataSetChanged();
		}

		@Override
		public View getView(final int location, final View convertView,
				final ViewGroup parent) {
			final View view = LayoutInflater.from(context).inflate(
					R.layout.mall_activity_headerview_item, null);
			final ImageView image = (ImageView) view
					.findViewById(R.id.mall_headerview_item_img);
			final TextView text = (TextView) view
					.findViewById(R.id.mall_headerview_item_tx);

			Map<String, String> map = getItem(location);
			ImageLoader.downLoad(map.get("icon"),
					new ImageLoader.DownloadCallback() {
						@Override
						public void onSuccess(final String filePath) {
							handler.post(new Runnable() {
								@Override
								public void run() {
									image.setImageURI(Uri.parse(filePath));
								}
							});
						}
						@Override
						public void onFailed(int responseCode, String errorMessage) {
						}
					});
			text.setText(map.get("name"));

			return view;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.bt_right:
				MobclickAgent.onEvent(this,"mall_exchange_record");
				Intent intent = new Intent();
				intent.setClass(context, MallRecordActivity.class);
				startActivity(intent);
				break;
			case R.id.bt_mall_integral:
				Intent i = new Intent();
				i.setClass(context, ViewLevelActivity.class);
				startActivity(i);
				break;
			case R.id.mall_gameinfo_bt:
				// GAME_TYPE is absent for the top-level mall, so the button just closes it; an
				// instance opened from the strip goes on to the original game screen for game_id.
				if (game_type == null || game_type.equals("")) {
					finish();
				} else {
					Intent intent2 = new Intent();
					intent2.setClass(context, OriginalGameActivity.class);
					intent2.putExtra(GAME_ID, game_id);
					startActivity(intent2);
				}
				break;
		}
	}

}
