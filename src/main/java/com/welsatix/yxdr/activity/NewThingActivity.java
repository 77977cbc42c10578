/*
 * Composes a short post of up to 140 characters, with an optional attached image, inline emoji,
 * @friend mentions, #topic# tags and two weibo sync toggles, and returns it to the caller through
 * setResult. onCreate wires the views, then init fills the text from the launch extras and asks
 * WeiboPoxy for bind status; after that, updateAccount may show a registration dialog. While the
 * friend or topic list is open, textWatcher re-filters it on each edit, and onItemClick writes the
 * chosen entry into the text. An image passes through TAKE_PICTURE or GET_IMAGE, then
 * RotateImageActivity, and comes back as ROTATE_IMAGE, which sets fileName. The sync flags and
 * isSynchShown are shared by the bind-status callback, onResume, the toggle clicks and the bind
 * callbacks.
 */
package com.welsatix.yxdr.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mobclick.android.MobclickAgent;
import com.welsatix.database.ExistMonitorAppDB;
import com.welsatix.ofhttp.OFHttpProxy;
import com.welsatix.share.WeiBoType;
import com.welsatix.share.WeiboPoxy;
import com.welsatix.utils.DialogCreator;
import com.welsatix.utils.Encoding;
import com.welsatix.utils.ImageUtils;
import com.welsatix.utils.SoftInputUtils;
import com.welsatix.yxdr.Const;
import com.welsatix.yxdr.Log;
import com.welsatix.yxdr.R;
import com.welsatix.yxdr.control.BaseCallback;
import com.welsatix.yxdr.control.ModelCallback;
import com.welsatix.yxdr.control.NewthingControl;
import com.welsatix.yxdr.dialog.RegistDialog;
import com.welsatix.yxdr.tools.FaceAdapter;
import com.welsatix.yxdr.view.NetableSimpleAdapter;
import com.welsatix.yxdr.view.SpaceView;
import com.welsatix.yxdr.view.SquareView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own click listener for every button, as the item-click listener for the face grid
 * and both lists, and as the callback for weibo bind results.
 */
public class NewThingActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
		WeiboPoxy.AuthCallback {
	/**
	 * EXTRA_CONETNT and EXTRA_FILE_NAME are read at launch and are also the keys of the result
	 * Intent.
	 */
	public static final String EXTRA_CONETNT = "content";
	public static final String EXTRA_FILE_NAME = "fileName";
	public static final String EXTRA_SHIJIAN = "shijian";
	public static final String EXTRA_IS_T_WEIBO = "istweibo";
	public static final String EXTRA_IS_X_WEIBO = "isxweibo";
	public static final String EXTRA_TYPE = "type";
	/**
	 * The TYPE values only choose the title text; TYPE_NEWTHING is also the default type and the
	 * request code used by backToNewThingActivity.
	 */
	public static final int TYPE_NEWTHING = 10;
	public static final int TYPE_BOLG = 11;
	public static final int TYPE_BOLG_T = 12;
	private final int CONETNT_MAX_LENGTH = 140;// 微博内容最大长度
	private Context context;
	private Handler handler;
	private EditText contentET;
	private ImageView previewIV;
	private Button photographBtn;
	private Button jingBtn;
	private Button faceBtn;
	private Button tweiboBtn;
	private Button xweiboBtn;
	private Button atBtn;
	private GridView faceGrid;
	private ListView popList;
	private ListView jingList;
	private TextView remainTV;

	/**
	 * Path of the attached image, from the launch extra or from a ROTATE_IMAGE result; when it is
	 * non-empty, sending with empty text is allowed.
	 */
	private String fileName;
	/**
	 * Camera target path, kept from the photograph click until the TAKE_PICTURE result arrives.
	 */
	private String photoFileName;
	private int type = 0;

	private NetableSimpleAdapter<Map<String, String>> adapter;
	/**
	 * Topics from the last jing_btn load; getTopics filters only this list, so it finds nothing
	 * before a load succeeds.
	 */
	private List<Map<String, String>> topics = new ArrayList<Map<String, String>>();
	private FaceAdapter faceAdapter;
	private boolean isSynchTWeibo;
	private boolean isSynchXWeibo;
	/**
	 * Becomes true once bind status has been applied to the toggles, so onResume stops turning
	 * sync on by default.
	 */
	private boolean isSynchShown;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_thing);
		context = this;

		handler = new Handler();

		findViews();

		init();
		// Runs after init, so the registration dialog opens over a screen that is already filled.
		updateAccount();
	}

	private void updateAccount() {
		// Without a set password the user must register; a failed dialog closes this screen, and a
		// successful one just leaves editing open.
		if (!OFHttpProxy.getInstance().getCurrentUser().hasSetPassWord()) {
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
	protected void onResume() {
		super.onResume();
		// On the first pass, when isSynchShown is false, each bound account has sync turned on; on
		// later passes the user's choice is kept, and an unbound account is forced off, which also
		// picks up a bind made in another screen.
		if (WeiboPoxy.getInstance().isGetStatus()) {
			if (WeiboPoxy.getInstance().isBindTencnt()) {
				isSynchTWeibo = isSynchTWeibo || !isSynchShown;
				tweiboBtn.setBackgroundResource(isSynchTWeibo ? R.drawable.tweibo : R.drawable.tweibo_b);
			} else {
				tweiboBtn.setBackgroundResource(R.drawable.tweibo_b);
				isSynchTWeibo = false;
			}
			if (WeiboPoxy.getInstance().isBindSina()) {
				isSynchXWeibo = isSynchXWeibo || !isSynchShown;
				xweiboBtn.setBackgroundResource(isSynchXWeibo ? R.drawable.xweibo : R.drawable.xweibo_b);
			} else {
				xweiboBtn.setBackgroundResource(R.drawable.xweibo_b);
				isSynchXWeibo = false;
			}
			isSynchShown = true;
		}
	}

	/**
	 * Sets no EXTRA_TYPE, so init falls back to TYPE_NEWTHING.
	 */
	public static Intent launchIntent(Activity activity, String content, String fileName) {
		Intent intent = new Intent(activity, NewThingActivity.class);
		intent.putExtra(EXTRA_CONETNT, content);
		intent.putExtra(EXTRA_FILE_NAME, fileName);
		return intent;

	}

	private void init() {
		type = getIntent().getIntExtra(EXTRA_TYPE, TYPE_NEWTHING);
		if (type == TYPE_BOLG) {
			titleTV.setText("发布日志");
		} else if (type == TYPE_BOLG_T) {
			titleTV.setText("游戏评论");
		} else {
			titleTV.setText("发布新鲜事");
		}
		String content = getIntent().getStringExtra(EXTRA_CONETNT);
		fileName = getIntent().getStringExtra(EXTRA_FILE_NAME);
		if (!TextUtils.isEmpty(content)) {
			// Renders the incoming HTML with the face image getter so that img tags show as emoji,
			// and puts the cursor at the end.
			contentET.setText(Html.fromHtml(content, FaceAdapter.getImageGetter(), null));
			contentET.setSelection(contentET.getText().length());
		}
		if (!TextUtils.isEmpty(fileName)) {
			previewIV.setImageBitmap(ImageUtils.getBitmap(100, 80, fileName));
			previewIV.setVisibility(View.VISIBLE);
		}

		String shijianContent = getIntent().getStringExtra(EXTRA_SHIJIAN);
		// setText replaces the text, so EXTRA_SHIJIAN wins over EXTRA_CONETNT when both are given.
		if (!TextUtils.isEmpty(shijianContent)) {
			contentET.setText(Html.fromHtml(shijianContent, FaceAdapter.getImageGetter(), null));
			contentET.setSelection(contentET.getText().length());
		}
		// Each list gets one header at position 0, which is why onItemClick shifts positions by
		// one.
		popList.addHeaderView(View.inflate(this, R.layout.newthing_friend_list_header, null));
		jingList.addHeaderView(View.inflate(this, R.layout.newthing_shijian_list_header, null));
		faceAdapter = new FaceAdapter(this);
		faceGrid.setAdapter(faceAdapter);
		faceGrid.setOnItemClickListener(this);
		faceGrid.setVisibility(View.GONE);

		// Turns sync on for each account whose returned URL is null and shows the off image for a
		// non-null one; on failure only a toast appears and both flags stay as they were.
		WeiboPoxy.getInstance().getBindStatus(new WeiboPoxy.WeiboStatusCallback() {

			@Override
			public void onSucess(String sinaUrl, String txUrl) {
				if (sinaUrl == null) {
					xweiboBtn.setBackgroundResource(R.drawable.xweibo);
					isSynchXWeibo = true;
				} else {
					xweiboBtn.setBackgroundResource(R.drawable.xweibo_b);
				}
				if (txUrl == null) {
					tweiboBtn.setBackgroundResource(R.drawable.tweibo);
					isSynchTWeibo = true;
				} else {
					tweiboBtn.setBackgroundResource(R.drawable.tweibo_b);
				}
				isSynchShown = true;
			}

			@Override
			public void onFaile(String sinaUrl) {
				showToast("获取微博绑定状态失败！");
			}

		});

		contentET.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				faceGrid.setVisibility(View.GONE);
				SoftInputUtils.showKeyboard(NewThingActivity.this, true);
				// Returning false lets the EditText still handle the touch, for example to place
				// the cursor.
				return false;
			}
		});

		tweiboBtn.setOnClickListener(this);
		xweiboBtn.setOnClickListener(this);
		faceBtn.setOnClickListener(this);
		TextWatcher lengthWatcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String content = s.toString();

				int length = content.length();
				// Deleting past 140 chars re-enters this method with length 140.
				// That pass shows "0字".
				if (length > CONETNT_MAX_LENGTH) {
					// For example, pasting up to 150 characters deletes 140..150 and moves the
					// cursor to 140.
					s.delete(CONETNT_MAX_LENGTH, length);
					contentET.setSelection(CONETNT_MAX_LENGTH);
				} else {
					// For example, 120 characters show "20字".
					remainTV.setText(new StringBuilder().append(CONETNT_MAX_LENGTH - length).append("字").toString());
				}
			}
		};
		contentET.addTextChangedListener(lengthWatcher);
		// The watcher fires only on edits, so one direct call shows the count for prefilled text.
		lengthWatcher.afterTextChanged(contentET.getText());
		photographBtn.setOnClickListener(this);
		jingBtn.setOnClickListener(this);
		rightBtn.setOnClickListener(this);
		tweiboBtn.setOnClickListener(this);
		xweiboBtn.setOnClickListener(this);
		atBtn.setOnClickListener(this);
	}

	private void findViews() {
		findHeaderViews();
		faceGrid = (GridView) findViewById(R.id.face_grid);
		popList = (ListView) findViewById(android.R.id.list);
		jingList = (ListView) findViewById(R.id.jing_list);

		contentET = (EditText) findViewById(R.id.content_et);
		previewIV = (ImageView) findViewById(R.id.preview_iv);

		photographBtn = (Button) findViewById(R.id.photograph_btn);
		jingBtn = (Button) findViewById(R.id.jing_btn);
		faceBtn = (Button) findViewById(R.id.face_btn);
		tweiboBtn = (Button) findViewById(R.id.tweibo_btn);
		xweiboBtn = (Button) findViewById(R.id.xweibo_btn);
		atBtn = (Button) findViewById(R.id.at_btn);
		remainTV = (TextView) findViewById(R.id.remain_tv);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.right_btn:
			String content = contentET.getText().toString();
			// An attached image with no text gets a default text, so only a post with neither text
			// nor image is refused.
			if (!TextUtils.isEmpty(fileName) && TextUtils.isEmpty(content)) {
				content = "分享图片";
			}
			if (TextUtils.isEmpty(content)) {
				Toast.makeText(this, "说点儿什么吧", Toast.LENGTH_SHORT).show();
				return;
			}
			Intent data = new Intent();
			Log.e("cxs", "转化前文本＝" + contentET.getText());
			Log.e("cxs", "转化HTML文本＝" + Html.toHtml(contentET.getText()));
			Log.e("cxs", "转化IMG文本＝" + Encoding.filterHtml(Html.toHtml(contentET.getText())));
			// The content extra is built from the editor's spans through Html.toHtml and then
			// Encoding.filterHtml, so emoji are sent in their markup form.
			data.putExtra(EXTRA_CONETNT, Encoding.filterHtml(Html.toHtml(contentET.getText())));
			data.putExtra(EXTRA_FILE_NAME, fileName);
			data.putExtra(EXTRA_IS_T_WEIBO, isSynchTWeibo);
			data.putExtra(EXTRA_IS_X_WEIBO, isSynchXWeibo);
			setResult(RESULT_OK, data);

			MobclickAgent.onEvent(this, "newthing_issue");
			finish();
			break;
		case R.id.photograph_btn:
			// The path is stored before the dialog opens because the TAKE_PICTURE result reads
			// photoFileName.
			File file = new File(Const.getPhotoCacheName());
			photoFileName = file.getAbsolutePath();

			MobclickAgent.onEvent(context, "avatar_upload");

			Dialog dialog = DialogCreator.chooseAvatar(this, file, "上传图片");
			dialog.show();
			break;
		case R.id.face_btn:
			if (faceGrid.getVisibility() == View.VISIBLE) {
				faceGrid.setVisibility(View.GONE);
			} else {
				// Hides the keyboard first and shows the grid 100 ms later, so the grid appears
				// after the keyboard has closed.
				SoftInputUtils.showKeyboard(this, false);
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						faceGrid.setVisibility(View.VISIBLE);
					}
				}, 100);
			}
			break;
		case R.id.at_btn:

			// Detaching textWatcher stops the inserted marker from triggering filtering; it is
			// attached again after the edit.
			contentET.removeTextChangedListener(textWatcher);
			// split drops trailing empty parts, so "hi" and "hi@" both give one part; then a
			// placeholder is appended and selected after its '@' so that typing replaces it. "hi
			// @bob" gives two parts and gets a bare '@'.
			if (contentET.getText().toString().split("@").length <= 1) {
				contentET.append("@请输入用户名");
				contentET.setSelection(contentET.getText().toString().lastIndexOf("@") + 1, contentET.getText()
						.toString().length());
			} else {
				contentET.append("@");
				contentET.setSelection(contentET.getText().toString().length());
			}

			contentET.addTextChangedListener(textWatcher);
			popList.setOnItemClickListener(this);
			// Opens the list with every friend, unfiltered.
			updatePopList(getFriends());

			break;
		case R.id.jing_btn:
			contentET.removeTextChangedListener(textWatcher);
			// The placeholder adds 11 characters to a text of length L: '#' at L, eight words at
			// L+1..L+8, '#' at L+9 and a space. setSelection(len-2, len-10) therefore selects L+9
			// back to L+1, which is just the words. The else branch places the cursor between the
			// two marks of "## ".
			if (contentET.getText().toString().split("#").length <= 1) {
				contentET.append("#输入你想要的话题# ");
				contentET.setSelection(contentET.getText().toString().length() - 2, contentET.getText().toString()
						.length() - 10);
			} else {
				contentET.append("## ");
				contentET.setSelection(contentET.getText().toString().length() - 2);
			}

			contentET.addTextChangedListener(textWatcher);
			jingList.setOnItemClickListener(this);
			NewthingControl.getInstance().reqNewthingShijianList(new ModelCallback() {

				@SuppressWarnings("unchecked")
				@Override
				public void onSuccess(Object model) {
					// Adds the game names from the database to the received list and keeps the
					// result in topics for later filtering; a failure leaves the list hidden.
					List<Map<String, String>> list = (List<Map<String, String>>) model;
					list.addAll(ExistMonitorAppDB.getqueryGameNameTo());
					topics = list;
					updateJingList(list);
				}

				@Override
				public void onFailed(BaseCallback.Status status, String cause) {
				}

				@Override
				public void cacheCall(Object model) {
				}
			});
			break;
		case R.id.tweibo_btn:
			// Toggles only when the bind status is known; an unbound account starts the bind flow,
			// which answers through onSucess, onFaile or onCancel.
			if (WeiboPoxy.getInstance().isGetStatus()) {
				if (WeiboPoxy.getInstance().isBindTencnt()) {
					if (isSynchTWeibo) {
						tweiboBtn.setBackgroundResource(R.drawable.tweibo_b);
						isSynchTWeibo = false;
					} else {
						tweiboBtn.setBackgroundResource(R.drawable.tweibo);
						isSynchTWeibo = true;
					}
				} else {
					WeiboPoxy.getInstance().bind(this, WeiBoType.Tencent);
				}
			}
			break;
		case R.id.xweibo_btn:
			if (WeiboPoxy.getInstance().isGetStatus()) {
				if (WeiboPoxy.getInstance().isBindSina()) {
					if (isSynchXWeibo) {
						xweiboBtn.setBackgroundResource(R.drawable.xweibo_b);
						isSynchXWeibo = false;
					} else {
						xweiboBtn.setBackgroundResource(R.drawable.xweibo);
						isSynchXWeibo = true;
					}
				} else {
					WeiboPoxy.getInstance().bind(this, WeiBoType.Sina);
				}
			}
			break;

		}
	}

	/**
	 * Places the list just below the last text line: topMargin = screen y of the editor + bottom
	 * of its last line - line height. For example, 200 + 90 - 30 = 260.
	 */
	private void updatePopList(List<Map<String, String>> list) {
		Rect bounds = new Rect();
		contentET.getLineBounds(contentET.getLineCount() - 1, bounds);
		int[] loc = new int[2];
		contentET.getLocationOnScreen(loc);
		adapter = new NetableSimpleAdapter<Map<String, String>>(this, list, R.layout.newthing_friend_list_item,
				new String[] { "name" }, new int[] { R.id.name_tv });
		popList.setAdapter(adapter);
		popList.setVisibility(View.VISIBLE);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) popList.getLayoutParams();
		lp.topMargin = loc[1] + bounds.bottom - contentET.getLineHeight();
		popList.setLayoutParams(lp);
	}

	private void updateJingList(List<Map<String, String>> list) {
		Rect bounds = new Rect();
		contentET.getLineBounds(contentET.getLineCount() - 1, bounds);
		int[] loc = new int[2];
		contentET.getLocationOnScreen(loc);
		// The adapter field is shared by both lists, so it holds whichever list was shown last.
		adapter = new NetableSimpleAdapter<Map<String, String>>(this, list, R.layout.newthing_friend_list_item,
				new String[] { "name" }, new int[] { R.id.name_tv });
		jingList.setAdapter(adapter);
		jingList.setVisibility(View.VISIBLE);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) jingList.getLayoutParams();
		lp.topMargin = loc[1] + bounds.bottom - contentET.getLineHeight();
		jingList.setLayoutParams(lp);
	}

	@Override
	public void onBackPressed() {
		// Back first closes the friend list, then the topic list, then the face grid, and leaves
		// the screen only when none of them is open.
		if (popList.getVisibility() == View.VISIBLE) {
			popList.setVisibility(View.GONE);
		} else if (jingList.getVisibility() == View.VISIBLE) {
			jingList.setVisibility(View.GONE);
		} else if (faceGrid.getVisibility() == View.VISIBLE) {
			faceGrid.setVisibility(View.GONE);
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Attached only by the @ and # clicks; it refreshes whichever list is visible and hides that
	 * list when nothing matches.
	 */
	private final TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			if (popList.getVisibility() == View.VISIBLE) {
				String content = s.toString();
				// The keyword is the text after the last '@': "hi @bo" gives "bo", and with no '@'
				// the whole text is used.
				List<Map<String, String>> list = getFriends(content.substring(content.lastIndexOf("@") + 1));
				if (null != list && list.size() != 0) {
					updatePopList(list);
				} else {
					popList.setVisibility(View.GONE);
				}
			} else if (jingList.getVisibility() == View.VISIBLE) {
				String content = s.toString();
				// 话题关键字是最后两个'#'之间的字
				int end = Math.max(content.lastIndexOf("#"), 0);
				List<Map<String, String>> list = getTopics(content.substring(content.lastIndexOf("#", end - 1) + 1, end));
				if (null != list && list.size() != 0) {
					updateJingList(list);
				} else {
					jingList.setVisibility(View.GONE);
				}
			}
		}
	};

	/**
	 * Builds a new list on each call, one {"name": value} map for each stored friend value, in the
	 * map's iteration order.
	 */
	private List<Map<String, String>> getFriends() {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		Map<String, ?> map = SquareView.getFriendsPreferences().getAll();
		for (Object o : map.values()) {
			Map<String, String> mapi = new HashMap<String, String>();
			mapi.put("name", o.toString());
			list.add(mapi);
		}
		return list;
	}

	private List<Map<String, String>> getFriends(String keyWord) {

		// Non-matching entries are collected first and removed afterwards, because removing during
		// the for-each would throw ConcurrentModificationException; an empty keyword keeps every
		// friend.
		List<Map<String, String>> removeList = new ArrayList<Map<String, String>>();

		List<Map<String, String>> list = getFriends();
		for (Map<String, String> map : list) {
			String name = map.get("name");
			if (!name.contains(keyWord)) {
				removeList.add(map);
			}
		}
		list.removeAll(removeList);
		return list;
	}

	/**
	 * 名字含keyWord的话题
	 */
	private List<Map<String, String>> getTopics(String keyWord) {
		// Builds a new list, so topics itself is never narrowed; an empty keyword returns every
		// topic.
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (Map<String, String> map : topics) {
			if (map.get("name").contains(keyWord)) {
				list.add(map);
			}
		}
		return list;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any non-OK result keeps the current fileName, matching the preview.
		if (resultCode != RESULT_OK) {
			return;
		}
		Intent intent;
		switch (requestCode) {
		// A camera photo and a gallery pick both go through RotateImageActivity, and its
		// ROTATE_IMAGE result becomes the attached file.
		case DialogCreator.TAKE_PICTURE:
			intent = new Intent(this, RotateImageActivity.class);
			intent.putExtra(EXTRA_FILE_NAME, photoFileName);
			startActivityForResult(intent, DialogCreator.ROTATE_IMAGE);
			break;
		case DialogCreator.GET_IMAGE:
			intent = new Intent(this, RotateImageActivity.class);
			intent.putExtra(EXTRA_FILE_NAME, SpaceView.getFilePathFromUri(data.getData(), this));
			startActivityForResult(intent, DialogCreator.ROTATE_IMAGE);
			break;
		case DialogCreator.ROTATE_IMAGE:
			fileName = data.getExtras().getString(EXTRA_FILE_NAME);
			previewIV.setImageBitmap(ImageUtils.getBitmap(100, 80, fileName));
			previewIV.setVisibility(View.VISIBLE);
			break;

		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		if (parent == popList) {
			// Position 0 is the header, so a negative shifted position means the header was tapped
			// and is ignored; adding 1 back gives the tapped row.
			position = position - 1;
			if (position >= 0) {
				Map<String, String> map = (Map<String, String>) popList.getItemAtPosition(position + 1);
				// textWatcher stays detached after this edit until the next @ or # click attaches
				// it again.
				contentET.removeTextChangedListener(textWatcher);

				String content = contentET.getText().toString();
				// Replaces what follows the last '@' with the chosen name and a space, so "hi @bo"
				// becomes "hi @bob ".
				contentET.getText().delete((content.lastIndexOf("@") + 1), content.length());

				contentET.append(map.get("name") + " ");
				contentET.setSelection(contentET.getText().toString().length());
				popList.setVisibility(View.GONE);
			}
		} else if (parent == jingList) {
			MobclickAgent.onEvent(context, "release_shijian");

			position = position - 1;
			if (position >= 0) {
				Map<String, String> map = (Map<String, String>) jingList.getItemAtPosition(position + 1);
				contentET.removeTextChangedListener(textWatcher);

				String content = contentET.getText().toString();
				// At most 3 parts (e.g. "#topic# " gives "", "topic", " ") means at most one tag,
				// so everything from the first '#' is replaced. Otherwise everything from the
				// second-last '#', the opening mark of the new tag, is removed.
				if (contentET.getText().toString().split("#").length <= 3) {
					contentET.getText().delete(content.indexOf("#"), content.length());
				} else {
					// For "#a# ## ", split gives 5 parts, and the '#' before the last one is at
					// index 4; deleting from 4 and appending yields "#a# #name# ".
					contentET.getText().delete(content.lastIndexOf("#", content.lastIndexOf("#") - 1),
							content.length());
				}

				contentET.append("#" + map.get("name") + "# ");
				contentET.setSelection(contentET.getText().toString().length());
				jingList.setVisibility(View.GONE);
			}
		} else if (parent == faceGrid) {
			// Converts the face id into an img tag, renders it with the face image getter and
			// always appends it at the end of the text, not at the cursor.
			contentET.append(Html.fromHtml(Encoding.getImgTag((int) faceAdapter.getItemId(position)), FaceAdapter
					.getImageGetter(), null));
		}
	}

	@Override
	public void onSucess(WeiBoType type) {
		// Any type other than Sina is treated as the tweibo account; a newly bound account has
		// sync turned on.
		if (type ==WeiBoType.Sina) {
			xweiboBtn.setBackgroundResource(R.drawable.xweibo);
			isSynchXWeibo = true;
		} else {
			tweiboBtn.setBackgroundResource(R.drawable.tweibo);
			isSynchTWeibo = true;
		}
	}

	@Override
	public void onFaile(WeiBoType type) {
		showToast("绑定微博失败！");
	}

	@Override
	public void onCancel(WeiBoType type) {
		showToast("取消了微博绑定！");
	}

	public static void backToNewThingActivity(Activity activity, String content, String fileName) {
		// Uses TYPE_NEWTHING as the request code, so the caller's onActivityResult receives the
		// composed post under that code.
		activity.startActivityForResult(launchIntent(activity, content, fileName), TYPE_NEWTHING);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the attached image path once the screen is destroyed.
		fileName="";
	}
}
