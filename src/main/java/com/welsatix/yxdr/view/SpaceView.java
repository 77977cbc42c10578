/*
 * Shows a user's space screen, either for the signed-in user or for another user, by requesting a
 * Dashboard from DashboardControl. It fills a header (avatar, level progress, counts, album grid,
 * latest post, recent visitors, button grid) and a paged feed list. The userId field picks the
 * mode: it is empty for the user's own space and set when the host activity's "id" extra names
 * someone else. refreshUI and UpdateUI load page 1, which redraws the header through setData and
 * setHeaderData; reaching the bottom of the feed loads currentPage + 1 and appends it until
 * isLastPage is set. Changing the avatar runs through a chain of activity results (camera or
 * gallery, then RotateImageActivity, then upload, then refresh), and isUplaod plus the progress
 * bar's visibility keep requests from overlapping.
 */
package com.welsatix.yxdr.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;
import com.welsatix.ofhttp.OFHttpProxy;
import com.welsatix.ofhttp.internal.OpenFeintInternal;
import com.welsatix.ofhttp.resource.CurrentUser;
import com.welsatix.ofhttp.resource.User;
import com.welsatix.utils.DialogCreator;
import com.welsatix.utils.ImageUtils;
import com.welsatix.utils.UserLogs;
import com.welsatix.yxdr.Const;
import com.welsatix.yxdr.Log;
import com.welsatix.yxdr.R;
import com.welsatix.yxdr.YXDRActivity;
import com.welsatix.yxdr.YXDRApplication;
import com.welsatix.yxdr.activity.AccountActivity;
import com.welsatix.yxdr.activity.AlbumDetailNewActivity;
import com.welsatix.yxdr.activity.BaseActivity;
import com.welsatix.yxdr.activity.DaRenActivity;
import com.welsatix.yxdr.activity.FriendGameActivity;
import com.welsatix.yxdr.activity.FriendListActivity;
import com.welsatix.yxdr.activity.HeFriendListActivity;
import com.welsatix.yxdr.activity.MedalMuseumActivity;
import com.welsatix.yxdr.activity.MessageListActivity;
import com.welsatix.yxdr.activity.NewThingListActivity;
import com.welsatix.yxdr.activity.RotateImageActivity;
import com.welsatix.yxdr.activity.SignInActivity;
import com.welsatix.yxdr.activity.TaSpaceActivity;
import com.welsatix.yxdr.control.BaseCallback;
import com.welsatix.yxdr.control.DashboardControl;
import com.welsatix.yxdr.control.FriendControl;
import com.welsatix.yxdr.control.ModelCallback;
import com.welsatix.yxdr.control.SearchFriendControl;
import com.welsatix.yxdr.control.UserInfoControl;
import com.welsatix.yxdr.model.Dashboard;
import com.welsatix.yxdr.model.UserInfo;
import com.welsatix.yxdr.tools.FaceAdapter;
import com.welsatix.yxdr.view.base.BaseView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SpaceView extends BaseView implements View.OnClickListener, AdapterView.OnItemClickListener, AbsListView.OnScrollListener {
	/**
	 * Number of feed items requested per page; setData tests for the last page against a literal
	 * 8, so both must change together.
	 */
	private final int PAGE_SIZE = 8;

	/**
	 * Set by setData when a page returns fewer than 8 feed items (0 included), which stops
	 * onScroll from requesting further pages.
	 */
	private boolean isLastPage = false;

	/**
	 * 构造
	 * 
	 * @param context
	 *            context
	 * @param attrs
	 *            属性集
	 */
	public SpaceView(Context context, AttributeSet attrs) {
		// The layout must be inflated by the superclass before init, because init looks up every
		// child view by id.
		super(context, attrs, R.layout.main_space);
		init();
		// Taken after init, which reads the current user through its own local variable instead of
		// this field.
		user = OpenFeintInternal.getInstance().getCurrentUser();

	}

	/**
	 * Number of the last page whose request succeeded; it is updated even when the result is null,
	 * and onScroll asks for currentPage + 1.
	 */
	private int currentPage;

	private Activity activity;

	private ListView dynamicLV;

	private GridView buttonGrid;

	private ImageView avatarIV;

	public TextView nameTV;

	private TextView signCountTV;

	private TextView jifenCountTV;

	private TextView imageCountTV;

	private GridView imageGrid;

	private Button uploadImageBtn;

	/**
	 * Rebuilt for page 1 and extended through addItems for later pages, so it only exists after
	 * the first successful load.
	 */
	private NetableSimpleAdapter<Map<String, String>> dynamicAdapter;

	private NetableSimpleAdapter<Map<String, String>> menuDialogAdapter;

	// 新鲜事
	private TextView newthingCountTV;

	private TextView newthingContentTV;

	private TextView newthingEmptyTV;

	private TextView dateTV;

	private Button publishLogBtn;

	private String userId;

	private TextView dynamicTV;

	private TextView dynamicEmptyTV;

	private TextView imageEmptyTV;

	private TextView levelTV;

	private MySpaceButtonAdapter mySpaceButtonAdapter;

	private ImageView levelIconIV;

	private ImageView sexIV;

	private TextView emptyTV;

	private ProgressBar levelProgressBar;

	private TextView levelProgressTV;

	private LinearLayout newthingEmptyLL;

	/**
	 * True while an avatar upload is in flight; refreshUI and the feed-type dialog skip loading
	 * while it is set, and both upload callbacks clear it.
	 */
	private boolean isUplaod;
	private NetableSimpleAdapter fkAdapter;
	private LinearLayout ln_fk;
	private GridView gd_fk;
	private Button bt_dongtai_type;
	/**
	 * Scope value sent with each dashboard request; "nothing" goes with the first dialog entry,
	 * and the dialog listener switches it to "weibo", "photo", "game" or "other".
	 */
	private String dt_type = "nothing";
	/**
	 * Entry order must match the position switch in the type dialog's listener, which maps index 0
	 * to "nothing" through index 4 to "other".
	 */
	public static final String[] DIALOG_RIGHT_LIST = { "全部", "新鲜事", "照片", "游戏", "其他" };
	public static final int CHOOSE_IMAGE_DIALOG = 10;
	/**
	 * Holds one key, "select", with the index of the last chosen feed type, so the dialog can mark
	 * that row each time it reopens.
	 */
	private HashMap<String, Integer> select_map = new HashMap<String, Integer>();
	private final HeaderAdapter headerAdapter = new HeaderAdapter();

	User user;

	/**
	 * Binds all child views and listeners once, and decides the mode from the host activity's
	 * intent.
	 */
	private void init() {
		select_map.put("select", 0);
		activity = (Activity) getContext();
		// If the "id" extra equals the signed-in user's id, userId is cleared to null, so the code
		// below treats an empty userId as the viewer's own space.
		userId = activity.getIntent().getStringExtra("id");
		CurrentUser user = OpenFeintInternal.getInstance().getCurrentUser();
		if (user != null) {
			if (user.userID().equals(userId)) {
				userId = null;
			}
		}
		dynamicLV = (ListView) findViewById(R.id.space_friend_dynamic_list);

		// Adds one non-selectable header, so feed rows start at list position 1; onItemClick
		// subtracts 1, and setData passes the header count to the adapter.
		dynamicLV.addHeaderView(View.inflate(getContext(), R.layout.space_list_header, null), null, false);

		bt_dongtai_type = (Button) findViewById(R.id.bt_by_type);

		bt_dongtai_type.setOnClickListener(this);

		emptyTV = (TextView) findViewById(R.id.space_emt);

		buttonGrid = (GridView) findViewById(R.id.button_grid);
		avatarIV = (ImageView) findViewById(R.id.avatar_iv);
		levelIconIV = (ImageView) findViewById(R.id.level_icon_iv);
		nameTV = (TextView) findViewById(R.id.name_tv);
		levelTV = (TextView) findViewById(R.id.level_tv);
		signCountTV = (TextView) findViewById(R.id.sign_count_tv);
		jifenCountTV = (TextView) findViewById(R.id.jifen_count_tv);
		imageCountTV = (TextView) findViewById(R.id.image_count_tv);
		imageGrid = (GridView) findViewById(R.id.image_grid);
		uploadImageBtn = (Button) findViewById(R.id.upload_image_btn);

		newthingCountTV = (TextView) findViewById(R.id.log_count_tv);
		newthingContentTV = (TextView) findViewById(R.id.log_content_tv);
		newthingEmptyTV = (TextView) findViewById(R.id.log_empty_tv);
		dateTV = (TextView) findViewById(R.id.date_tv);

		dynamicTV = (TextView) findViewById(R.id.dynamic_tv);
		dynamicEmptyTV = (TextView) findViewById(R.id.dynamic_empty_tv);
		imageEmptyTV = (TextView) findViewById(R.id.image_empty_tv);
		publishLogBtn = (Button) findViewById(R.id.publish_log_btn);
		sexIV = (ImageView) findViewById(R.id.sex_iv);

		newthingEmptyLL = (LinearLayout) findViewById(R.id.log_empty_ll);
		imageGrid.setEmptyView(findViewById(android.R.id.empty));

		imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				MobclickAgent.onEvent(SpaceView.this.getContext(), "space_album_list");

				Intent in = new Intent(activity, AlbumDetailNewActivity.class);

				Log.e("cxs", "cxs ee userId= " + userId);
				// Takes the id from the dashboard rather than userId, which is null in the user's
				// own space; the grid only gets items in setHeaderData, after dashboard has been
				// stored.
				in.putExtra("user_id", dashboard.getUserInfo().getUserId());
				in.putExtra("user_name", dashboard.getUserInfo().getUserName());
				activity.startActivity(in);
			}

		});

		ln_fk = (LinearLayout) findViewById(R.id.space_ln_fk);
		gd_fk = (GridView) findViewById(R.id.space_gd_fangke);

		if (!TextUtils.isEmpty(userId)) {
			ViewGroup.LayoutParams lp = buttonGrid.getLayoutParams();
			// Another user's space shows four buttons instead of six, so the grid is shrunk to two
			// thirds plus 2 px using integer math, e.g. 150 becomes 150*2/3+2 = 102.
			lp.height = lp.height * 2 / 3 + 2;
			buttonGrid.setLayoutParams(lp);
		}

		dynamicLV.setOnItemClickListener(this);
		// rightBtn comes from BaseView and is hidden again by setHeaderData and showProgress.
		rightBtn.setOnClickListener(this);
		newthingContentTV.setOnClickListener(this);

		publishLogBtn.setOnClickListener(this);
		uploadImageBtn.setOnClickListener(this);

		dynamicLV.setOnScrollListener(this);
		buttonGrid.setOnItemClickListener(this);

		levelProgressBar = (ProgressBar) findViewById(R.id.level_progress);
		levelProgressTV = (TextView) findViewById(R.id.level_progress_tv);
	}

	/**
	 * Does nothing until MySpaceButtonAdapter exists, which happens only on the first successful
	 * load of the user's own space; setHeaderData then seeds the counts from YXDRApplication.
	 */
	public void updateUnreadMessage(int systemCount, int friendCount) {
		if (mySpaceButtonAdapter != null)
			mySpaceButtonAdapter.update(systemCount, friendCount);
	}

	public Dashboard dashboard;

	/**
	 * Stores the dashboard for the click handlers, then fills the header; setData calls it only
	 * for page 1. String counts are parsed as numbers, so non-numeric values throw
	 * NumberFormatException.
	 */
	private void setHeaderData(Dashboard dashboard) {
		this.dashboard = dashboard;
		UserInfo userInfo = dashboard.getUserInfo();
		ImageUtils.setImageView(avatarIV, userInfo.getIcon(), activity);
		nameTV.setText(userInfo.getUserName());
		// Max is set before progress so the value is not clamped to the old max; with experience
		// "120" and next level "300", the label reads "120/300".
		levelProgressBar.setMax(Integer.valueOf(userInfo.getExperienceNextLevel()));
		levelProgressBar.setProgress(Integer.valueOf(userInfo.getExperience()));
		levelProgressTV.setText(levelProgressBar.getProgress() + "/" + levelProgressBar.getMax());
		levelTV.setText("等级：" + userInfo.getLevel());
		ImageUtils.setImageView(levelIconIV, userInfo.getLevelicon(), activity);
		signCountTV.setText("共签到" + userInfo.getSigninCount() + "次");
		jifenCountTV.setText(userInfo.getJifen() + "积分");
		List<Map<String, String>> images = dashboard.getPhotoList();
		imageCountTV.setText("相册(" + userInfo.getPhotoCount() + ")");

		if (TextUtils.isEmpty(userId)) {
			UserLogs.writeToCsv(UserLogs.Act.浏览我的空间);
			titleTV.setText("我的空间");

			// The empty-feed message depends on whether the user has friends: 0 friends suggests
			// meeting people, while a positive count says the friends have been quiet.
			int cnt = Integer.parseInt(userInfo.getFriendCount());

			if (dashboard.getNewFeedList().size() == 0 && cnt == 0) {
				dynamicEmptyTV.setText("你还没有好友，先去认识点志趣相同的人吧");
				dynamicEmptyTV.setVisibility(View.VISIBLE);
			} else if (dashboard.getNewFeedList().size() == 0 && cnt > 0) {
				dynamicEmptyTV.setText("你的好友最近很低调，什么都没有做");
				dynamicEmptyTV.setVisibility(View.VISIBLE);
			} else {
				dynamicEmptyTV.setVisibility(View.GONE);
			}

			avatarIV.setOnClickListener(this);

			SharedPreferences sp = YXDRApplication.getSharedPreferences();
			// The guide is shown only once; the flag is saved only after the dialog is actually
			// shown, so a finishing activity leaves it for the next visit.
			if (sp.getBoolean("first_enter_space", true)) {
				if (!activity.isFinishing()) {
					DialogCreator.createUserGuideDialog(activity, R.drawable.new_user_space).show();
					sp.edit().putBoolean("first_enter_space", false).commit();
				}
			}

			// 我的个人空间
			mySpaceButtonAdapter = new MySpaceButtonAdapter(userInfo.getFriendCount(), userInfo.getGameCount(), userInfo.getBossCount(),
					userInfo.getMedalCount());

			buttonGrid.setAdapter(mySpaceButtonAdapter);

			// Only when hosted by YXDRActivity are the badges seeded: personal plus system unread
			// counts go to the message button, and friend unread counts go to the friend button.
			if (activity instanceof YXDRActivity) {
				int systemCount = YXDRApplication.getInstance().spaceUnRead_person + YXDRApplication.getInstance().spaceUnRead_system;
				int friendCount = YXDRApplication.getInstance().spaceUnRead_friend;
				mySpaceButtonAdapter.update(systemCount, friendCount);
			}

			ln_fk.setVisibility(View.VISIBLE);
			gd_fk.setOnItemClickListener(SpaceView.this);

			// Each visitor map supplies its "profile_picture_url"; the anonymous listener set just
			// below replaces the SpaceView listener set above, so a tap opens that visitor's
			// space.
			fkAdapter = new NetableSimpleAdapter(activity, dashboard.getNewfkList(), R.layout.original_gridview_item, new String[] {
					"profile_picture_url", }, new int[] { R.id.activity_gallery_img });
			gd_fk.setAdapter(fkAdapter);
			gd_fk.setOnScrollListener(fkAdapter);
			gd_fk.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View view, int arg2, long arg3) {
					MobclickAgent.onEvent(SpaceView.this.getContext(), "space_recent_visitors");

					@SuppressWarnings("unchecked")
					HashMap<String, String> onclickpicture = (HashMap<String, String>) SpaceView.this.fkAdapter.getItem(arg2);

					Log.e("cxs", "id=" + onclickpicture.get("id"));
					Intent intent = new Intent();
					intent.setClass(SpaceView.this.activity, TaSpaceActivity.class);
					intent.putExtra("id", onclickpicture.get("id"));
					SpaceView.this.activity.startActivity(intent);

				}

			});

			fkAdapter.notifyDataSetChanged();

			// An empty visitor list hides the grid and shows the quiet-space message instead.
			if (dashboard.getNewfkList().size() == 0) {
				emptyTV.setVisibility(View.VISIBLE);
				emptyTV.setText("你的空间最近很冷清,没有朋友到访");
				gd_fk.setVisibility(View.GONE);
			} else {
				emptyTV.setVisibility(View.GONE);
				gd_fk.setVisibility(View.VISIBLE);
			}
		}

		else    
		{
			UserLogs.writeToCsv(UserLogs.Act.浏览他人的空间);
			// Another user's space hides upload, publish and the visitor block, and rewrites the
			// empty texts in the third person.
			titleTV.setText("Ta的空间");
			dynamicTV.setText("Ta的动态");
			if (dashboard.getNewFeedList().size() == 0) {
				dynamicEmptyTV.setText(userInfo.getUserName() + "最近很低调，什么也没有做");
				dynamicEmptyTV.setVisibility(View.VISIBLE);
			} else {
				dynamicEmptyTV.setVisibility(View.GONE);
			}

			uploadImageBtn.setVisibility(View.GONE);
			publishLogBtn.setVisibility(View.GONE);
			ln_fk.setVisibility(View.GONE);

			imageEmptyTV.setText("Ta还没有上传图片哦");
			newthingEmptyTV.setText("Ta还没有发布新鲜事哦");
			// 他人的个人空间
			buttonGrid.setNumColumns(4);
			buttonGrid.setAdapter(new TaSpaceButtonAdapter(userInfo.getFriendCount(), userInfo.getGameCount(), userInfo.getBossCount(), userInfo.getMedalCount()));
		}
		rightBtn.setVisibility(View.GONE);

		// Each photo map binds "picture_url"; onScroll is called by hand with the first four cells
		// visible, because no real scroll event has happened yet on a freshly bound grid.
		if (images.size() > 0) {
			NetableSimpleAdapter<Map<String, String>> tmpAdapter = new NetableSimpleAdapter<Map<String, String>>(getContext(), images, R.layout.space_image_griditem,
					new String[] { "picture_url", }, new int[] { R.id.image_iv });
			imageGrid.setAdapter(tmpAdapter);
			imageGrid.setOnScrollListener(tmpAdapter);
			tmpAdapter.onScroll(imageGrid, 0, 4, 4);
		} else {
			// Clearing the adapter drops photos left from an earlier load, so the empty view set
			// in init appears.
			imageGrid.setAdapter(null);
		}

		newthingCountTV.setText("新鲜事(" + userInfo.getWeibosCount() + ")");
		// A non-zero post count shows the latest post as underlined HTML with face images, plus
		// its time; zero shows the empty block instead.
		if (Integer.parseInt(userInfo.getWeibosCount()) != 0) {
			newthingEmptyLL.setVisibility(View.GONE);
			dateTV.setVisibility(View.VISIBLE);
			newthingContentTV.setVisibility(View.VISIBLE);
			newthingContentTV.setText(Html.fromHtml("<u>" + dashboard.getPostBody() + "</u>  ", FaceAdapter.getImageGetter(), null));
			dateTV.setText(dashboard.getPostTime());

			// Keeps the first 10 characters of the rendered text and appends "... ", so a
			// 25-character post shows its first 10 characters followed by the ellipsis.
			if (newthingContentTV.getText().toString().length() > 10) {
				newthingContentTV.setText(newthingContentTV.getText().subSequence(0, 10));
				newthingContentTV.append("... ");
			}

			if (!TextUtils.isEmpty(dashboard.getPostPicture_url())) {
				// newthingImageGetter returns the same picture icon whatever the src, so this
				// appends that icon whenever the post has a picture URL.
				newthingContentTV.append(Html.fromHtml("<img src='1'/>", newthingImageGetter, null));
			}
		} else {
			newthingEmptyLL.setVisibility(View.VISIBLE);
			dateTV.setVisibility(View.GONE);
			newthingContentTV.setVisibility(View.GONE);
		}

		// Sex 0 shows the female icon; any other value shows the male icon.
		if (userInfo.getSex() == 0) {
			sexIV.setImageResource(R.drawable.weman_l);
		} else {
			sexIV.setImageResource(R.drawable.man_l);
		}

		if (!TextUtils.isEmpty(userId)) {
			// In another user's space the host must be TaSpaceActivity, or this cast throws; it
			// then updates the friend and blacklist controls, and only the exact string "true"
			// counts as blacklisted.
			TaSpaceActivity a = (TaSpaceActivity) activity;
			if (DashboardControl.getInstance().isMyFriend(dashboard.getUserInfo())) {
				a.updateFriend(true);
			} else {
				a.updateFriend(false);
			}

			if (userInfo.getIsblack().equals("true")) {
				a.updateBlack(true);
			} else {
				a.updateBlack(false);
			}
		}
	}

	@Override
	public void showProgress(boolean visiable) {
		rightBtn.setVisibility(View.GONE);
		if (visiable) {
			progressBar.setVisibility(View.VISIBLE);
		} else {
			progressBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Page 1 redraws the header and replaces the feed adapter; later pages are appended to it. A
	 * page of 8 items leaves more to load, while 5 or 0 marks the last page.
	 */
	private void setData(Dashboard dashboard, int page) {

		if (page == 1) {
			setHeaderData(dashboard);
		}

		if (dashboard.getNewFeedList().size() == 0) {
			this.isLastPage = true;
		} else {
			if (dashboard.getNewFeedList().size() < 8) {
				this.isLastPage = true;
			} else {
				this.isLastPage = false;
			}
		}

		if (page <= 1) {
			dynamicAdapter = new NetableSimpleAdapter<Map<String, String>>(getContext(), dashboard.getNewFeedList(), R.layout.space_select_item, new String[] {
					"profile_picture_url", "name", "time", "review_count" }, new int[] { R.id.img_activity_select_app, R.id.tx_activity_select_1,
					R.id.tx_activity_select_time, R.id.tx_activity_select_pinglun, });
			// Renders each row's text as HTML built from the "name", "text1", "content" and
			// "text2" fields, with face images through FaceAdapter.
			dynamicAdapter.setItemSettings(new NetableSimpleAdapter.ItemSetters() {
				@Override
				public void setting(View v, int position) {
					@SuppressWarnings("unchecked")
					Map<String, String> map = (Map<String, String>) dynamicAdapter.getItem(position);
					((TextView) v.findViewById(R.id.tx_activity_select_1)).setText(Html.fromHtml(BaseActivity.getDynamicContentHtml(map.get("name"), map.get("text1"), map.get("content"), map
							.get("text2")), FaceAdapter.getImageGetter(), null));
				}
			});
			// A tap on a row's avatar image opens that entry's user through its "id", separately
			// from the row tap handled in onItemClick.
			dynamicAdapter.setOnClickListener(new NetableSimpleAdapter.ItemOnClickListener() {
				@Override
				public void onClick(View v, int position) {
					@SuppressWarnings("unchecked")
					Map<String, String> map = (Map<String, String>) dynamicAdapter.getItem(position);
					BaseActivity.clickDynamicAvatar(activity, map.get("id"));
				}
			}, R.id.img_activity_select_app);
			// Passes the header count, which is 1 from the header added in init, so the adapter
			// can account for the offset.
			dynamicAdapter.setHeaderViewCount(dynamicLV.getHeaderViewsCount());
			dynamicLV.setAdapter(dynamicAdapter);

		} else {
			dynamicAdapter.addItems(dashboard.getNewFeedList());
			dynamicAdapter.notifyDataSetChanged();
		}

	}

	/**
	 * Every src gets the same picture icon, drawn 30x20 with its top at -2 so it sits slightly
	 * raised against the text.
	 */
	private final Html.ImageGetter newthingImageGetter = new Html.ImageGetter() {
		public Drawable getDrawable(String source) {
			Drawable d = getResources().getDrawable(R.drawable.icon_pic);
			d.setBounds(0, -2, 30, 20);
			return d;
		}
	};

	/**
	 * Drops the call while the activity is finishing or a request is already shown as running.
	 * Page 1 is requested with with_user_info "true" and scroll pages with "false". An empty
	 * userId is replaced by the signed-in user's id only for this request.
	 */
	private void getDashboard(final int page, final int PAGE_SIZE, String userId, String with_user_info, String scope) {
		if (activity.isFinishing() || getProgressVisible()) {
			return;
		}
		showProgress(true);
		if (TextUtils.isEmpty(userId) && OpenFeintInternal.getInstance().getCurrentUser() != null) {
			userId = OpenFeintInternal.getInstance().getCurrentUser().userID();
		}

		DashboardControl.getInstance().reqDashboard(userId, page + "", PAGE_SIZE + "", with_user_info, scope, new ModelCallback() {
			@Override
			public void onSuccess(Object result) {
				if (result != null) {
					Dashboard dashboard = (Dashboard) result;
					Log.d("zqt", dashboard.getPhotoList() + "page: " + page);
					setData(dashboard, page);
				}
				// On failure currentPage stays unchanged, so the next scroll to the bottom asks
				// for the same page again.
				currentPage = page;
				showProgress(false);
			}

			@Override
			public void onFailed(com.welsatix.yxdr.control.BaseCallback.Status status, String message) {
				System.out.println(message);
				showServerToast(status, message);
				showProgress(false);
			}

			@Override
			public void cacheCall(Object result) {
			}
		});

	}

	@Override
	public void refreshUI(int id) {
		if (isUplaod) {
			return;
		}
		if (OpenFeintInternal.getInstance().getCurrentUser() == null) {
			return;
		}

		getDashboard(1, PAGE_SIZE, userId, "true", dt_type);
	}

	private String fileName;

	/**
	 * For a content Uri, returns column index 1 of the first row of the resolver query; for a file
	 * Uri, returns its path; any other scheme returns null.
	 */
	public static String getFilePathFromUri(Uri uri, Activity activity) {
		String fileName = null;
		if ("content".equals(uri.getScheme())) {
			Cursor cursor = activity.getContentResolver().query(uri, null, null, null, null);
			cursor.moveToFirst();
			fileName = cursor.getString(1);
			cursor.close();
		} else if ("file".equals(uri.getScheme())) {
			fileName = uri.getPath();
		}
		return fileName;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case DialogCreator.TAKE_PICTURE: {

			Intent i = new Intent(activity, RotateImageActivity.class);
			// The camera result carries no path, so this uses the fileName stored when the avatar
			// chooser was opened in onClick.
			i.putExtra("fileName", fileName);
			activity.startActivityForResult(i, DialogCreator.ROTATE_IMAGE);
		}
			break;
		case DialogCreator.GET_IMAGE: {
			fileName = getFilePathFromUri(data.getData(), activity);
			Intent i = new Intent(activity, RotateImageActivity.class);
			i.putExtra("fileName", fileName);
			activity.startActivityForResult(i, DialogCreator.ROTATE_IMAGE);

		}
			break;
		case DialogCreator.ROTATE_IMAGE:

			fileName = data.getExtras().getString("fileName");
			showProgress(true);
			// Set before the request so refreshUI calls during the upload are ignored; success
			// clears it before refreshUI so the refresh really loads.
			isUplaod = true;
			UserInfoControl.getInstance().reqSetIcon(fileName, new BaseCallback() {
				@Override
				public void onSuccess(Object result) {
					showProgress(false);
					showToast("上传成功");
					isUplaod = false;
					refreshUI(0);
				}

				@Override
				public void onFailed(com.welsatix.yxdr.control.BaseCallback.Status status, String message) {
					showProgress(false);
					showServerToast(status, message);
					isUplaod = false;
				}
			});

			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.avatar_iv:
			// The cache file path is remembered here because the TAKE_PICTURE result later needs
			// it.
			File f = new File(Const.getPhotoCacheName());
			fileName = f.getAbsolutePath();
			MobclickAgent.onEvent(getContext(), "avatar_upload");
			DialogCreator.chooseAvatar(activity, f, "上传头像").show();
			break;
		case R.id.right_btn:
			// dashboard is null until the first load succeeds, so actions that need the shown
			// user's info do nothing before then.
			if (dashboard == null)
				return;
			// In the user's own space this button opens account settings with request code 3, the
			// same code as the settings grid cell.
			if (TextUtils.isEmpty(userId)) {
				activity.startActivityForResult(new Intent(activity, AccountActivity.class), 3);
				return;
			}
			// Toggles friendship: an existing friend is deleted, otherwise a friend request is
			// sent; after success the page reloads and the button background switches.
			if (DashboardControl.getInstance().isMyFriend(dashboard.getUserInfo())) {
				showProgress(true);
				FriendControl.getInstance().deleteFriend(userId, new BaseCallback() {

					@Override
					public void onSuccess(Object object) {
						showToast("删除成功");
						showProgress(false);
						refreshUI(0);
						rightBtn.setBackgroundResource(R.drawable.add_friend);
					}

					@Override
					public void onFailed(com.welsatix.yxdr.control.BaseCallback.Status status, String message) {
						showServerToast(status, message);
						showProgress(false);

					}
				});
			} else {
				showProgress(true);
				SearchFriendControl.getInstance().reqAddFriend(userId, dashboard.getUserInfo().getUserName(), new BaseCallback() {

					@Override
					public void onSuccess(Object result) {
						MobclickAgent.onEvent(getContext(), "friend_add");
						String str_ex = (String) result;
						// The result is the points string; "0" gives the plain success toast,
						// while e.g. "5" appends that 5 points were earned.
						if (str_ex.equals("0")) {
							showToast("添加好友成功");
						} else {
							showToast("添加好友成功," + "获得" + str_ex + "积分");
						}
						showProgress(false);
						refreshUI(0);
						rightBtn.setBackgroundResource(R.drawable.del_friend);
					}

					@Override
					public void onFailed(com.welsatix.yxdr.control.BaseCallback.Status status, String message) {
						showServerToast(status, message);
						showProgress(false);

					}
				});
			}
			break;
		case R.id.upload_image_btn:
			if (dashboard == null)
				return;
			Intent i = new Intent(activity, AlbumDetailNewActivity.class);
			i.putExtra("type", R.id.upload_image_btn);
			i.putExtra("user_id", dashboard.getUserInfo().getUserId());
			Log.e("cxs", "space userId=" + dashboard.getUserInfo().getUserId());
			activity.startActivity(i);
			break;
		case R.id.log_content_tv:
			if (dashboard == null)
				return;
			MobclickAgent.onEvent(getContext(), "space_blog_list");
			Intent intent = new Intent(activity, NewThingListActivity.class);
			// Only another user's space passes the user extras; the user's own space opens the
			// list with none.
			if (!TextUtils.isEmpty(userId)) {
				intent.putExtra("user_id", dashboard.getUserInfo().getUserId());
				intent.putExtra("user_name", dashboard.getUserInfo().getUserName());
			}
			activity.startActivity(intent);

			break;
		case R.id.publish_log_btn:
			Intent intent2 = new Intent(activity, NewThingListActivity.class);
			intent2.putExtra("type", R.id.publish_log_btn);
			activity.startActivity(intent2);
			break;
		case R.id.bt_by_type:
			final AlertDialog dlg = new AlertDialog.Builder(activity).create();
			dlg.show();
			Window window = dlg.getWindow();
			// The custom layout is set on the dialog's window, so the list is looked up through
			// the window rather than this view.
			window.setContentView(R.layout.space_dialog);

			ListView listView = (ListView) window.findViewById(R.id.square_list_right);

			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {

					switch (position) {
					case 0:
						dt_type = "nothing";
						break;
					case 1:
						dt_type = "weibo";
						break;
					case 2:
						dt_type = "photo";
						break;
					case 3:
						dt_type = "game";
						break;
					case 4:
						dt_type = "other";
						break;
					default:
						break;

					}
					select_map.put("select", position);
					// Reloads page 1 with the new scope; if a load is already running,
					// getDashboard drops it, and only the selection mark changes.
					if (!isUplaod && OpenFeintInternal.getInstance().getCurrentUser() != null) {
						getDashboard(1, PAGE_SIZE, userId, "true", dt_type);
					}
					dlg.dismiss();
				}
			});

			menuDialogAdapter = new NetableSimpleAdapter<Map<String, String>>(activity, getData(DIALOG_RIGHT_LIST), R.layout.square_dialog_item, new String[] { "tag"

			}, new int[] { R.id.tag_tv }

			);

			menuDialogAdapter.setItemSettings(new NetableSimpleAdapter.ItemSetters() {

				@Override
				public void setting(View v, int position) {
					// The stored Integer is unboxed and compared with the row position, so exactly
					// the chosen row shows its mark.
					boolean select = select_map.get("select") == position;
					if (select) {
						v.findViewById(R.id.right_select_img).setVisibility(VISIBLE);
					} else {
						v.findViewById(R.id.right_select_img).setVisibility(GONE);
					}
				}
			});
			listView.setAdapter(menuDialogAdapter);
			dlg.setCanceledOnTouchOutside(true);
			dlg.show();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (parent == dynamicLV) {
			Log.d("zqt", "position: " + position);
			@SuppressWarnings("unchecked")
			Map<String, String> map = (Map<String, String>) dynamicAdapter.getItem(position - 1);
			String targetType = map.get("target_type");
			String target_id = map.get("targer_id");
			String textcontent = map.get("content");
			String id2 = map.get("id");
			String name = map.get("name");
			BaseActivity.clickDynamicItem(activity, targetType, target_id, id2, name, textcontent);
		} else if (parent == buttonGrid) {
			// The user's own space has six cells (0 to 5) and another user's space has four (0 to
			// 3), so cases 4 and 5 are reached only from the user's own space.
			switch (position) {
			case 0:
				MobclickAgent.onEvent(getContext(), "space_friend");
				// A userId that differs from the signed-in user opens that user's friend list;
				// otherwise the viewer's own list opens.
				if (this.userId != null && !this.userId.equals(OFHttpProxy.getInstance().getCurrentUser().userID())) {
					activity.startActivity(new Intent(activity, HeFriendListActivity.class).putExtra("id", userId));
				} else {
					activity.startActivity(new Intent(activity, FriendListActivity.class));
				}
				break;
			case 1:
				if (dashboard == null)
					return;
				MobclickAgent.onEvent(getContext(), "space_game");
				// In the user's own space the games cell opens SignInActivity; for another user it
				// opens their game list with the dashboard's id and name.
				if (this.userId == null) {
					activity.startActivity(new Intent(activity, SignInActivity.class));
				} else {
					Intent i = new Intent(activity, FriendGameActivity.class);
					i.putExtra(FriendGameActivity.EXTRA_USER_ID, dashboard.getUserInfo().getUserId());
					i.putExtra(FriendGameActivity.EXTRA_USER_NAME, dashboard.getUserInfo().getUserName());
					activity.startActivity(i);
				}
				break;
			case 2:
				MobclickAgent.onEvent(getContext(), "space_daren");
				if (this.userId == null) {
					activity.startActivity(new Intent(activity, DaRenActivity.class).putExtra("id", OFHttpProxy.getInstance().getCurrentUser().userID()));
				} else {
					activity.startActivity(new Intent(activity, DaRenActivity.class).putExtra("id", this.userId));
				}
				break;
			case 3:
				Intent i = new Intent(activity, MedalMuseumActivity.class);
				// Passes userId as it is, which is null in the user's own space.
				i.putExtra("user_id", this.userId);
				activity.startActivity(i);
				break;
			case 4:
				Intent ii = new Intent(activity, MessageListActivity.class);
				ii.putExtra("id", userId);
				activity.startActivity(ii);
				break;
			case 5:
				activity.startActivityForResult(new Intent(activity, AccountActivity.class), 3);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (dynamicAdapter != null) {
			dynamicAdapter.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (dynamicAdapter != null) {
			dynamicAdapter.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}

		if (totalItemCount > 0 && firstVisibleItem + visibleItemCount == totalItemCount) {
			if (getProgressVisible()) {
				return;
			}
			if (isLastPage) {
				return;
			}
			getDashboard(currentPage + 1, PAGE_SIZE, userId, "false", dt_type);
		}
	}

	/**
	 * This reloads page 1 and redraws the header and the feed list from page 1, so currentPage
	 * is reset to 1.
	 */
	public void UpdateUI() {
		// Unlike refreshUI, this does not check isUplaod or whether a user is signed in before
		// reloading.
		if (activity.isFinishing() || getProgressVisible()) {
			return;
		}
		showProgress(true);
		String strId = userId;
		if (TextUtils.isEmpty(userId) && OpenFeintInternal.getInstance().getCurrentUser() != null) {
			strId = OpenFeintInternal.getInstance().getCurrentUser().userID();
		}

		DashboardControl.getInstance().reqDashboard(strId, "1", PAGE_SIZE + "", "true", dt_type, new ModelCallback() {
			@Override
			public void onSuccess(Object result) {
				if (result != null) {
					Dashboard dashboard = (Dashboard) result;
					Log.d("zqt", dashboard.getPhotoList() + "page: " + 1);
					setData(dashboard, 1);
				}
				currentPage = 1;
				showProgress(false);
			}

			@Override
			public void onFailed(com.welsatix.yxdr.control.BaseCallback.Status status, String message) {
				System.out.println(message);
				showServerToast(status, message);
				showProgress(false);
			}

			@Override
			public void cacheCall(Object result) {
			}
		});
	}

	/**
	 * Wraps each label in a map under "tag" for the dialog adapter, keeping the array order so a
	 * row index matches its position in DIALOG_RIGHT_LIST.
	 */
	private List<Map<String, String>> getData(String[] strings) {

		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (String cl : strings) {
			Map<String, String> map1 = new HashMap<String, String>();
			map1.put("tag", cl);
			list.add(map1);
		}
		return list;
	}

	/**
	 * Four fixed cells for another user's space showing friend, game, expert and medal counts in
	 * parentheses; cell positions match the cases in onItemClick.
	 */
	private class TaSpaceButtonAdapter extends BaseAdapter {
		public TaSpaceButtonAdapter(String friendCount, String gameCount, String darenCount, String medalCount) {
			super();
			this.friendCount = friendCount;
			this.gameCount = gameCount;
			this.darenCount = darenCount;
			this.medalCount = medalCount;
		}

		String friendCount;
		String gameCount;
		String darenCount;
		String medalCount;

		@Override
		public int getCount() {
			return 4;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder = null;
			if (convertView == null) {
				convertView = View.inflate(activity, R.layout.space_ta_button_griditem, null);
				holder = new Holder();
				holder.imageIV = (ImageView) convertView.findViewById(R.id.image_iv);
				holder.titleTV = (TextView) convertView.findViewById(R.id.title_tv);
				holder.countTV = (TextView) convertView.findViewById(R.id.count_tv);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			switch (position) {
			case 0:
				holder.imageIV.setImageResource(R.drawable.icon_friend);
				holder.titleTV.setText("好友");
				holder.countTV.setText("(" + friendCount + ")");
				break;
			case 1:
				holder.imageIV.setImageResource(R.drawable.icon_game);
				holder.titleTV.setText("游戏");
				holder.countTV.setText("(" + gameCount + ")");
				break;
			case 2:
				holder.imageIV.setImageResource(R.drawable.icon_daren_1);
				holder.titleTV.setText("达人");
				holder.countTV.setText("(" + darenCount + ")");
				break;
			case 3:
				holder.imageIV.setImageResource(R.drawable.icon_huizhang);
				holder.titleTV.setText("勋章");
				holder.countTV.setText("(" + medalCount + ")");
				break;
			default:
				break;
			}
			return convertView;
		}

	}

	/**
	 * Six fixed cells for the user's own space; the four count cells take their values at
	 * construction, and the friend and message cells also show unread badges set through update.
	 */
	private class MySpaceButtonAdapter extends BaseAdapter {
		public MySpaceButtonAdapter(String friendCount, String gameCount, String darenCount, String medalCount) {
			super();
			this.friendCount = friendCount;
			this.gameCount = gameCount;
			this.darenCount = darenCount;
			this.medalCount = medalCount;
		}

		String friendCount;
		String gameCount;
		String darenCount;
		String medalCount;
		int unreadMessageCount;
		int friendMessageCount;

		/**
		 * Stores both unread counts and redraws the grid so the badges on cells 0 and 4 change.
		 */
		public void update(int unreadMessageCount, int friendMessageCount) {
			this.unreadMessageCount = unreadMessageCount;
			this.friendMessageCount = friendMessageCount;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return 6;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder = null;
			if (convertView == null) {
				convertView = View.inflate(activity, R.layout.space_me_button_griditem, null);
				holder = new Holder();
				holder.imageIV = (ImageView) convertView.findViewById(R.id.image_iv);
				holder.titleTV = (TextView) convertView.findViewById(R.id.title_tv);
				holder.titleCountTV = ((TextView) convertView.findViewById(R.id.title_count_tv));
				holder.countTV = (TextView) convertView.findViewById(R.id.unread_count_tv);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			// Views are recycled, so the badge is hidden first and only cells 0 and 4 turn it back
			// on when their count is above 0.
			holder.countTV.setVisibility(View.GONE);
			switch (position) {
			case 0:
				holder.imageIV.setImageResource(R.drawable.icon_friend);
				holder.titleTV.setText("好友");
				if (friendMessageCount > 0) {
					holder.countTV.setText(friendMessageCount + "");
					holder.countTV.setVisibility(View.VISIBLE);
				} else {
					holder.countTV.setVisibility(View.GONE);
				}
				holder.titleCountTV.setText("(" + friendCount + ")");
				break;
			case 1:
				holder.imageIV.setImageResource(R.drawable.icon_game);
				holder.titleTV.setText("游戏");
				holder.titleCountTV.setText("(" + gameCount + ")");
				break;
			case 2:
				holder.imageIV.setImageResource(R.drawable.icon_daren_1);
				holder.titleTV.setText("达人");
				holder.titleCountTV.setText("(" + darenCount + ")");
				break;
			case 3:
				holder.imageIV.setImageResource(R.drawable.icon_huizhang);
				holder.titleTV.setText("勋章");
				holder.titleCountTV.setText("(" + medalCount + ")");
				break;
			case 4:
				holder.imageIV.setImageResource(R.drawable.icon_mail);
				holder.titleTV.setText("消息");
				if (unreadMessageCount > 0) {
					holder.countTV.setText(unreadMessageCount + "");
					holder.countTV.setVisibility(View.VISIBLE);
				} else {
					holder.countTV.setVisibility(View.GONE);
				}
				// Cells without a count clear this text so a recycled view does not keep another
				// cell's number.
				holder.titleCountTV.setText("");
				break;
			case 5:
				holder.imageIV.setImageResource(R.drawable.icon_setting);
				holder.titleTV.setText("设置");
				holder.titleCountTV.setText("");
				break;
			default:
				break;
			}
			return convertView;
		}
	}

	/**
	 * View holder shared by both button adapters; countTV is the count in another user's grid but
	 * the unread badge in the user's own grid, and titleCountTV is filled only by the own-space
	 * adapter.
	 */
	static class Holder {
		ImageView imageIV;
		TextView titleTV;
		TextView countTV;
		TextView titleCountTV;
	}
}
