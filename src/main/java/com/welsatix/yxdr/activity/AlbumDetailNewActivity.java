/*
 * Shows a user's photo album as a paged list and, for a chosen photo, a comment panel that
 * replaces the list on the same screen. Photo pages of 5 items and comment pages of 10 are fetched
 * through PhotoControl callbacks. Each stream keeps its own page counter, in-flight flag and
 * last-page flag, and scrolling to the bottom of a list asks for the next page. setData and
 * setCommentsData post their UI work to the handler: they build a new adapter for page 1 and
 * append rows for later pages. The upload button starts a chain of capture or pick, then rotate,
 * then upload, which runs through onActivityResult.
 */
package com.welsatix.yxdr.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welsatix.ofhttp.OFHttpProxy;
import com.welsatix.ofhttp.internal.OpenFeintInternal;
import com.welsatix.utils.DialogCreator;
import com.welsatix.utils.SoftInputUtils;
import com.welsatix.yxdr.Const;
import com.welsatix.yxdr.R;
import com.welsatix.yxdr.control.BaseCallback;
import com.welsatix.yxdr.control.ModelCallback;
import com.welsatix.yxdr.control.PhotoControl;
import com.welsatix.yxdr.view.NetableSimpleAdapter;
import com.welsatix.yxdr.view.SpaceView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AlbumDetailNewActivity extends BaseActivity {

	/**
	 * Intent extra keys; onCreate reads the user and photo extras with literal strings of the same
	 * values, and EXTRA_FILE_NAME carries the image path between the rotate and upload screens.
	 */
	public static final String EXTRA_PHOTO_ID = "photo_id";
	public static final String EXTRA_FILE_NAME = "fileName";
	public static final String EXTRA_USER_ID = "user_id";
	public static final String EXTRA_USER_NAME = "user_name";

	private ListView listView;
	private NetableSimpleAdapter netableSimpleAdapter;
	private NetableSimpleAdapter adapter_comments;
	private Context context;

	private Handler handler;
	private String userId;

	LinearLayout ln_comments;
	private FrameLayout fm_list;

	EditText ed_comments;
	Button bt_comments;
	ListView listview_comments;

	private String photoID;
	private String fileName;
	/**
	 * Last photo page requested successfully; the scroll listener asks for currentPage + 1.
	 * currentPage_c plays the same role for comments.
	 */
	private int currentPage;
	private int currentPage_c;
	/**
	 * True when the album belongs to the signed-in user; it decides whether each row's delete
	 * button is shown and whether tapping an avatar opens that user's space.
	 */
	private boolean ismy;

	private TextView emptyTV;
	TextView tx;

	private TextView tx_info;
	/**
	 * Page size for photos only; comment requests pass a literal 10.
	 */
	private final int PAGE_SIZE = 5;
	/**
	 * In-flight flags make each stream drop new requests while one is pending; the last-page flags
	 * stop scroll paging after an empty page.
	 */
	private boolean isRequesting;
	private boolean isRequesting_c;
	private boolean isLastPage = false;
	private boolean isLastPage_c = false;

	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.album_detail_new);
		userId = getIntent().getStringExtra("user_id");
		handler = new Handler();
		context = this;
		init();
		// init must run first because it installs the rightBtn listener; this click opens the
		// upload chooser right away when the caller passed the upload button id as type.
		if (getIntent().getIntExtra("type", 0) == R.id.upload_image_btn) {
			rightBtn.performClick();
		}
		String Local_userID = "";
		if (OFHttpProxy.getInstance().getCurrentUser() != null) {
			Local_userID = OFHttpProxy.getInstance().getCurrentUser().userID();
		}
		ismy = true;
		// A mismatch hides the upload button and switches the title and ismy to another user's
		// album; a null user_id extra never equals the local id, so it always takes this branch.
		if (!Local_userID.equals(userId)) {
			rightBtn.setVisibility(View.GONE);
			titleTV.setText("Ta的相片");
			ismy = false;
		}
		// Opening with a photo_id extra goes straight to that photo's comment panel, with the same
		// steps the comment row click and MyHandler use.
		if (getIntent().getStringExtra("photo_id") != null) {
			photoID = getIntent().getStringExtra("photo_id");
			listview_comments.setAdapter(null);
			tx.setVisibility(View.GONE);
			SoftInputUtils.showKeyboard(this, true);
			networkReques_comments(photoID, 1, 10);
			if (ln_comments.getVisibility() == View.GONE) {
				ln_comments.setVisibility(View.VISIBLE);
				fm_list.setVisibility(View.GONE);
				Log.e("cxs", "xxxxxx" + ln_comments.getVisibility());
			}
		}
	}

	public void init() {
		// Must run first so titleTV, rightBtn and the other header views used below are bound.
		findHeaderViews();
		titleTV.setText("我的相片");
		listView = (ListView) findViewById(R.id.album_detail_listview);
		rightBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The cache file path is stored in fileName so the TAKE_PICTURE result can pass it
				// to the rotate screen.
				File file = new File(Const.getPhotoCacheName());
				fileName = file.getAbsolutePath();
				DialogCreator.chooseAvatar(AlbumDetailNewActivity.this, file,
						"上传图片").show();
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (netableSimpleAdapter != null)
					netableSimpleAdapter.onScrollStateChanged(view, scrollState);
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if (netableSimpleAdapter != null)
					netableSimpleAdapter.onScroll(view, firstVisibleItem,
							visibleItemCount, totalItemCount);
				// Fires when the last row is visible. For example, with firstVisibleItem 3,
				// visibleItemCount 2 and totalItemCount 5, it requests currentPage + 1, unless a
				// request is pending or an empty page has already been seen.
				if (totalItemCount > 0
						&& (firstVisibleItem + visibleItemCount == totalItemCount)
						&& !isRequesting && !isLastPage) {
					networkReques(currentPage + 1, PAGE_SIZE);
				}
			}
		});

		ln_comments = (LinearLayout) findViewById(R.id.album_detail_comments_ln);
		listview_comments = (ListView) findViewById(R.id.album_detail_comments_listview);
		listview_comments.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// A comment row click opens the commenter's space, using that row's user_id.
				HashMap<String, String> hashMap = (HashMap<String, String>) adapter_comments
						.getItem(arg2);
				PhotoControl control = PhotoControl.getInstance();
				String userid = hashMap.get("user_id");
				Intent i = new Intent(AlbumDetailNewActivity.this,
						TaSpaceActivity.class);
				i.putExtra("id", userid);
				startActivity(i);
			}

		});
		listview_comments.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (adapter_comments != null)
					adapter_comments.onScrollStateChanged(view, scrollState);
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if (adapter_comments != null)
					adapter_comments.onScroll(view, firstVisibleItem,
							visibleItemCount, totalItemCount);
				if (totalItemCount > 0
						&& (firstVisibleItem + visibleItemCount == totalItemCount)
						&& !isRequesting_c && !isLastPage_c) {
					networkReques_comments(photoID, currentPage_c + 1, 10);
				}
			}
		});

		ed_comments = (EditText) findViewById(R.id.content_et);

		bt_comments = (Button) findViewById(R.id.ok_btn);
		bt_comments.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String content = ed_comments.getText().toString();
				// Empty input only shows a hint; nothing is sent.
				if (TextUtils.isEmpty(content)) {
					showToast("说些什么吧~");
				} else {
					PhotoControl.getInstance().publishedPhotoComment(photoID,
							content, new BaseCallback() {
								@Override
								public void onSuccess(Object model) {
									// The model is the points string; "0" gives the plain success
									// message. After success, the input is cleared, the keyboard
									// is hidden and comments reload from page 1.
									String str_ex = (String) model;
									if (!str_ex.equals("0"))
										showToast("发布成功，获得" + str_ex + "积分");
									else
										showToast("发布成功");
									ed_comments.setText("");
									SoftInputUtils
											.hideSoftInput(AlbumDetailNewActivity.this);
									networkReques_comments(photoID, 1, 10);
								}

								@Override
								public void onFailed(BaseCallback.Status status,
										String message) {
									showServerToast(status, message);
								}
							});
				}
			}
		});
		fm_list = (FrameLayout) findViewById(R.id.album_detail_list_ln);
		tx = (TextView) findViewById(R.id.album_detail_comments_tx);
		tx_info = (TextView) findViewById(R.id.album_detail_info_tx);

	}

	/**
	 * 请求相片列表
	 */
	private void networkReques(int page, int page_size) {
		// A call made while a photo request is pending is dropped, not queued, so a reload from
		// onResume or after a delete is lost if a scroll fetch is still in flight.
		if (!isRequesting) {
			isRequesting = true;
			PhotoControl.getInstance().reqPhotoMainPage_New(userId, page,
					page_size, new ModelCallback() {
						@Override
						public void onSuccess(Object model) {
							if (model != null) {
								ArrayList<HashMap<String, String>> list = (ArrayList<HashMap<String, String>>) model;
								setData(list, page);
							}
							// The page counter advances even when the model is null, unlike the
							// comment stream.
							currentPage = page;
							isRequesting = false;
						}

						@Override
						public void onFailed(BaseCallback.Status status, String message) {
							isRequesting = false;
						}

						@Override
						public void cacheCall(Object cacheModel) {

						}
					});

		}
	}

	private void networkReques_comments(String curPhotoId, int page,
			int page_size) {
		// Same single-request guard as for photos; callers clear the comment list before asking
		// for page 1.
		if (!isRequesting_c) {
			isRequesting_c = true;
			PhotoControl.getInstance().reqPhotoComments(curPhotoId, page,
					page_size, new ModelCallback() {

						@Override
						public void onSuccess(Object model) {
							if (model != null) {
								ArrayList<HashMap<String, String>> list = (ArrayList<HashMap<String, String>>) model;
								setCommentsData(list, page);
								// Only a non-null model advances the comment page counter.
								currentPage_c = page;
							}
							isRequesting_c = false;

						}

						@Override
						public void onFailed(BaseCallback.Status status, String message) {
							isRequesting_c = false;
						}

						@Override
						public void cacheCall(Object cacheModel) {

						}
					});
		}
	}

	void setData(final ArrayList<HashMap<String, String>> list,
			final int page) {
		// An empty result marks the end. On page 1 it shows the info text and removes the adapter;
		// on a later page the rows already loaded stay.
		if (list == null || list.size() == 0) {
			isLastPage = true;
			if (page == 1) {
				tx_info.setVisibility(View.VISIBLE);
				listView.setAdapter(null);
			} else {
				tx_info.setVisibility(View.GONE);
			}
		} else {
			isLastPage = false;
			tx_info.setVisibility(View.GONE);

			// The adapter swap runs on the handler's thread, the main thread that created it in
			// onCreate, since callbacks may arrive elsewhere.
			handler.post(new Runnable() {
				@Override
				public void run() {

					if (page <= 1) {
						// Keys and view ids pair by position; for example, picture_url fills
						// album_item_img and praises_count fills album_item_zan.
						netableSimpleAdapter = new NetableSimpleAdapter(
								context,
								list,
								R.layout.album_detail_listitem_new,
								new String[] { "profile_picture_url", "topic",
										"name", "time", "picture_url",
										"comments_count", "praises_count" },
								new int[] { R.id.album_item_icon,
										R.id.album_item_topic_name,
										R.id.album_item_name,
										R.id.album_item_time,
										R.id.album_item_img,
										R.id.album_item_pinglun,
										R.id.album_item_zan });

						netableSimpleAdapter
								.setOnClickListener(new NetableSimpleAdapter.ItemOnClickListener() {

									@Override
									public void onClick(View v,
											final int position) {
										// Rows are looked up by position; their id value is the
										// photo id that the delete, comment and praise actions
										// use.
										final Map<String, String> item = (Map<String, String>) netableSimpleAdapter
												.getItem(position);
										final String curPhotoId = item
												.get("id");
										switch (v.getId()) {
										case R.id.album_item_delete:
											// Deletion runs only after the dialog is confirmed. On
											// success, page 1 is reloaded, which builds a new
											// adapter without the deleted photo.
											DialogCreator
													.createAlertDialog(
															AlbumDetailNewActivity.this,
															"确认删除",
															"亲，确认删除这张相片了?",
															new DialogInterface.OnClickListener() {
																@Override
																public void onClick(
																		DialogInterface dialog,
																		int which) {
																	showProgress(true);
																	PhotoControl
																			.getInstance()
																			.reqDeletePhoto(
																					curPhotoId,
																					new BaseCallback() {
																						@Override
																						public void onSuccess(
																								Object model) {
																							networkReques(
																									1,
																									PAGE_SIZE);
																							showProgress(false);
																						}

																						@Override
																						public void onFailed(
																								BaseCallback.Status status,
																								String message) {
																							showServerToast(
																									status,
																									message);
																							showProgress(false);
																						}
																					});
																}
															}).show();
											break;
										case R.id.album_item_icon:
											// Avatars open a space only in someone else's album;
											// in one's own album the tap does nothing.
											if (!ismy) {
												Intent intent = new Intent(
														AlbumDetailNewActivity.this,
														TaSpaceActivity.class);
												intent.putExtra(
														"id",
														item.get("user_id"));
												startActivity(intent);
											}
											break;
										case R.id.album_item_pinlin_ln:
											Log.e("cxs", "xxxxxx");
											// Setting photoID here makes comment paging and
											// posting target this photo while the panel is open.
											photoID = curPhotoId;
											listview_comments.setAdapter(null);
											tx.setVisibility(View.GONE);
											SoftInputUtils.showKeyboard(
													AlbumDetailNewActivity.this,
													true);
											networkReques_comments(photoID, 1,
													10);
											if (ln_comments.getVisibility() == View.GONE) {
												ln_comments
														.setVisibility(View.VISIBLE);
												fm_list.setVisibility(View.GONE);
												Log.e("cxs",
														"xxxxxx"
																+ ln_comments
																		.getVisibility());
											}
											break;
										case R.id.album_item_zan_ln:
											// A row already praised only shows a toast, so a user
											// cannot praise twice from the UI.
											if (item.get("praised").equals(
													"true")) {
												Toast.makeText(
														context,
														"亲，您已经对该相片赞过了哦",
														Toast.LENGTH_SHORT)
														.show();
												break;
											} else {
												// With no signed-in user the tap is ignored
												// silently, since the praise text needs the user's
												// name.
												if (OpenFeintInternal.getInstance()
														.getCurrentUser() == null) {
													break;
												}
												PhotoControl.getInstance()
														.publishedPhotoPraise(
																curPhotoId,
																OpenFeintInternal
																		.getInstance()
																		.getCurrentUser().name
																		+ "觉得很赞",
																new BaseCallback() {
																	@Override
																	public void onSuccess(
																			Object model) {
																		Toast.makeText(
																				context,
																				"您点击了赞！",
																				Toast.LENGTH_SHORT)
																				.show();
																		// Page 1 is reloaded so the praise count and the
																		// praised flag refresh.
																		networkReques(
																				1,
																				PAGE_SIZE);
																	}

																	@Override
																	public void onFailed(
																			BaseCallback.Status status,
																			String message) {
																		showToast(message);
																	}
																});
											}
											break;
										case R.id.album_item_img:
											// The full-size viewer gets the picture URL under the
											// fileName key.
											Intent i = new Intent(
													AlbumDetailNewActivity.this,
													ScaleImageActivity.class);
											i.putExtra("fileName",
													item.get("picture_url"));
											startActivity(i);
											break;
										}
									}
								}, R.id.album_item_delete,
										R.id.album_item_pinlin_ln,
										R.id.album_item_zan_ln,
										R.id.album_item_img,
										R.id.album_item_icon);
						// Runs for each row: the delete button shows only in one's own album.
						netableSimpleAdapter
								.setItemSettings(new NetableSimpleAdapter.ItemSetters() {

									@Override
									public void setting(View v, int position) {
										Button button = (Button) v
												.findViewById(R.id.album_item_delete);
										if (ismy) {
											button.setVisibility(View.VISIBLE);
										} else {
											button.setVisibility(View.GONE);
										}
									}
								});
						listView.setAdapter(netableSimpleAdapter);
					} else {
						// Later pages append to the existing adapter, so a page above 1 must never
						// be the first to arrive.
						netableSimpleAdapter.addItems(list);
						netableSimpleAdapter.notifyDataSetChanged();
					}
				}
			});

		}

	}

	void setCommentsData(final ArrayList<HashMap<String, String>> list,
			final int page) {
		if (list == null || list.size() == 0) {
			isLastPage_c = true;
			// An empty first page shows the comment hint text but does not clear the list; callers
			// already set the adapter to null before asking for page 1.
			if (page == 1) {
				tx.setVisibility(View.VISIBLE);
			} else {
				tx.setVisibility(View.GONE);
			}
		} else {
			isLastPage_c = false;
			handler.post(new Runnable() {

				@Override
				public void run() {
					if (page <= 1) {
						// The comment row keys map in order to the avatar, name, body and time
						// views.
						adapter_comments = new NetableSimpleAdapter(context,
								list, R.layout.album_detail_listitem,
								new String[] { "profile_picture_url",
										"username", "body", "time" },
								new int[] { R.id.avatar_iv, R.id.name_tv,
										R.id.content_tv, R.id.time_tv });
						listview_comments.setAdapter(adapter_comments);
					} else {
						adapter_comments.addItems(list);
						adapter_comments.notifyDataSetChanged();
					}
				}
			});

		}
	}

	@Override
	public void showProgress(boolean visiable) {
		// With a user id set, this screen's own progressBar is toggled; otherwise the base class
		// handles it.
		if (!TextUtils.isEmpty(userId)) {
			if (visiable) {
				progressBar.setVisibility(View.VISIBLE);
			} else {
				progressBar.setVisibility(View.GONE);
			}
		} else {
			super.showProgress(visiable);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		int softInputMode = getWindow().getAttributes().softInputMode;
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			// Back with an unspecified soft-input state switches the window to hidden input before
			// the panel check below.
			if (softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED) {
				getWindow().setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
			}
			// While the comment panel is open, back returns to the photo list and reloads page 1.
			// Returning before super keeps the activity from closing.
			if (ln_comments.getVisibility() == View.VISIBLE) {
				ln_comments.setVisibility(View.GONE);
				fm_list.setVisibility(View.VISIBLE);
				networkReques(1, PAGE_SIZE);
				return false;
			}

		}
		// With no panel open, back goes through the normal key handling.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		// Each resume reloads page 1, which is how the list first fills and how it refreshes after
		// returning from the upload screen.
		networkReques(1, PAGE_SIZE);
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Cancelled or failed results are ignored, so the chain stops at that step.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// The camera wrote into the path saved in fileName when the chooser opened, so that
			// path goes to the rotate screen.
			case DialogCreator.TAKE_PICTURE:
				Intent intent2 = new Intent(this, RotateImageActivity.class);
				intent2.putExtra(EXTRA_FILE_NAME, fileName);
				startActivityForResult(intent2, DialogCreator.ROTATE_IMAGE);
				break;
			case DialogCreator.GET_IMAGE:
				Intent intent = new Intent(this, RotateImageActivity.class);
				// A gallery pick arrives as a content URI and is turned into a file path first.
				intent.putExtra(EXTRA_FILE_NAME,
						SpaceView.getFilePathFromUri(data.getData(), this));
				startActivityForResult(intent, DialogCreator.ROTATE_IMAGE);
				break;
			case DialogCreator.ROTATE_IMAGE:
				// The rotate screen returns the final path, which is saved and passed to the
				// upload screen.
				fileName = data.getStringExtra(EXTRA_FILE_NAME);

				Intent intent3 = new Intent(this, AlbumUploadActivity.class);
				intent3.putExtra(EXTRA_FILE_NAME, fileName);
				startActivity(intent3);
				break;
			}
		}

	}

	/**
	 * The message's what value is taken as the photo id; the handler then opens the comment panel
	 * for that photo with the same steps as the comment row click.
	 */
	class MyHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			photoID = String.valueOf(msg.what);
			listview_comments.setAdapter(null);
			tx.setVisibility(View.GONE);
			SoftInputUtils.showKeyboard(AlbumDetailNewActivity.this, true);
			networkReques_comments(photoID, 1, 10);
			if (ln_comments.getVisibility() == View.GONE) {
				ln_comments.setVisibility(View.VISIBLE);
				fm_list.setVisibility(View.GONE);
				Log.e("cxs", "xxxxxx" + ln_comments.getVisibility());
			}
		}
	}
}
