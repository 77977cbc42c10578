/*
 * Shows a private-message conversation with one other user and lets the current user send text and
 * emoticons to them. On creation it loads the newest page of stored messages from MessageDB, keyed
 * by current user id plus partner id, into a list that the inner adapter shares. While the screen
 * is resumed, a runnable polls the server every 20 seconds, saves new incoming messages to both
 * databases and appends them. A generation counter keeps callbacks from a request still in flight
 * at pause from restarting the loop. Sent messages are appended at once and updated when the
 * server answers, and the list header loads older pages from the database in an AsyncTask.
 */
package com.welsatix.yxdr.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mobclick.android.MobclickAgent;
import com.welsatix.database.MessageDB;
import com.welsatix.database.MessageListDB;
import com.welsatix.ofhttp.OFHttpProxy;
import com.welsatix.ofhttp.internal.OpenFeintInternal;
import com.welsatix.ofhttp.resource.CurrentUser;
import com.welsatix.utils.Encoding;
import com.welsatix.utils.SoftInputUtils;
import com.welsatix.utils.UserLogs;
import com.welsatix.yxdr.R;
import com.welsatix.yxdr.control.BaseCallback;
import com.welsatix.yxdr.control.ImageLoader;
import com.welsatix.yxdr.control.ModelCallback;
import com.welsatix.yxdr.control.MsgTalkControl;
import com.welsatix.yxdr.model.MsgTalk;
import com.welsatix.yxdr.tools.FaceAdapter;
import com.welsatix.yxdr.tools.LoadingDialog;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 私信对话界面
 */
public class MsgTalkActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener {

	/**
	 * Intent extra keys read in init for the partner's id, avatar URL and display name.
	 */
	public static final String EXTRA_USER_ID = "id";
	public static final String EXTRA_USER_ICON = "usericon";
	public static final String EXTRA_USER_NAME = "name";

	private Context context;
	private LinearLayout headerview;
	private ListView listView;
	private EditText editText;
	private MsgTalkAdapter msgTalkAdapter;
	private Button button_send;
	private ImageView msg_img;                             // 表情按钮
	private GridView faceGrid;                             // 表情网格
	private LoadingDialog loadingDialog;
	private TextView textView;
	private List<MsgTalk> list;
	private CurrentUser user;
	private String receiverId; //聊天发送者ID
	private String HeIconUrl;
	private String UserName;
	/**
	 * Page size for both the first local query and each "load more" query; a page shorter than
	 * this means there is nothing older, so the header is removed.
	 */
	private final int PAGE_SIZE = 10;
	/**
	 * Delay between polls, 20 seconds in milliseconds.
	 */
	private final int Delay_Millis = 20 * 1000;
	private Handler handler;
	private FaceAdapter faceAdapter;
	/** 每次 onPause 递增，旧的轮询回调不再续约 **/
	private volatile int pollGeneration;

	/** 接收新私信消息 **/
	private final Runnable receiveRunnable = new Runnable() {

		@Override
		public void run() {
			// Captures the generation at request time. If onPause bumps the counter while the
			// request is out, for example from 3 to 4, the callback sees the mismatch and does not
			// reschedule, so only the loop started by the next onResume survives.
			final int generation = pollGeneration;
			MsgTalkControl.getInstance().UpdateMessage(receiverId,
					new ModelCallback() {

						@Override
						public void onSuccess(Object model) {
							// updateUI posts its work to the UI thread itself, so this callback
							// may run on any thread.
							updateUI(model);
							if (generation == pollGeneration) {
								handler.postDelayed(receiveRunnable, Delay_Millis);
							}
							// The first poll result dismisses the dialog shown in onCreate; later
							// calls do nothing because cancelLoadingDialog nulls the field.
							cancelLoadingDialog();
						}

						@Override
						public void onFailed(BaseCallback.Status status, String message) {
							// A failed poll still reschedules, so a network error only delays the
							// next attempt.
							if (generation == pollGeneration) {
								handler.postDelayed(receiveRunnable, Delay_Millis);
							}
							cancelLoadingDialog();
						}

						@Override
						public void cacheCall(Object cacheModel) {
						}
					});
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// init must run before networkReques, which uses listView and headerview; user must be set
		// first because both build the database key from user.userID().
		setContentView(R.layout.msg_talk);

		context = this;
		user = OpenFeintInternal.getInstance().getCurrentUser();

		handler = new Handler();
		init();
		networkReques();

		// Shown after the local load and dismissed by the first poll callback, whether it succeeds
		// or fails.
		loadingDialog = LoadingDialog.showDialog(this, "请稍候...", true);
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				SoftInputUtils.showKeyboard(MsgTalkActivity.this, false);
			}
		}, 200);
	}

	private void updateUI(final Object model) {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// The poll result is cast to a list of string maps; an empty list leaves the
				// screen untouched.
				List<Map<String, String>> listMaps = (List<Map<String, String>>) model;
				if (listMaps.size() != 0) {

					// Reversing the list in place means its last received element is stored and
					// appended first.
					Collections.reverse(listMaps);
					for (Map<String, String> map : listMaps) {

						MsgTalk msgTalk = new MsgTalk();
						msgTalk.setSenderIcon(map.get("profile_picture_url"));
						msgTalk.setContent(map.get("content"));
						// An incoming message has the partner as sender and the current user as
						// receiver. The combined key is the same userID()+receiverId string used
						// by every MessageDB.query here.
						msgTalk.setSenderId(receiverId);
						msgTalk.setReceiverId(user.userID());
						// "created" must be a numeric string; displayTime treats this value as
						// seconds.
						msgTalk.setCreateTime(Long.valueOf(map.get("created")));
						msgTalk.setUser_receiverId(user.userID() + receiverId);
						msgTalk.setUserName(map.get("user_name"));
						msgTalk.setIcon(map.get("profile_picture_url"));

						MessageDB.insert(msgTalk);
						MessageListDB.insert(msgTalk);
						list.add(msgTalk);
					}

					msgTalkAdapter.notifyDataSetChanged();
					// The list.size() + 1 target is used throughout to scroll to the bottom of the
					// conversation, allowing for the header row.
					listView.setSelection(list.size() + 1);
				}else {
					return;
				}
			}
		});
	}

	/**
	 * Nulling the field makes repeated calls from each poll callback harmless.
	 */
	private void cancelLoadingDialog() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Re-scrolls to the newest message after a configuration change, using the same 200 ms
		// delay as the input handlers.
		adjustList();
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * 初始化控件相关数据
	 */
	public void init() {
		faceGrid = (GridView) findViewById(R.id.face_grid);
		faceAdapter = new FaceAdapter(this);
		faceGrid.setAdapter(faceAdapter);
		faceGrid.setOnItemClickListener(this);
		// The emoticon grid starts hidden; the emoticon button toggles it, and touching the input,
		// sending or pressing back hides it.
		faceGrid.setVisibility(View.GONE);
		receiverId = getIntent().getStringExtra(EXTRA_USER_ID);// 获取接收者id
		HeIconUrl = getIntent().getStringExtra(EXTRA_USER_ICON);
		UserName = getIntent().getStringExtra(EXTRA_USER_NAME);

		listView = (ListView) findViewById(R.id.linkman_msg_talk_list);
		editText = (EditText) findViewById(R.id.msg_content);
		editText.setOnClickListener(this);
		
		editText.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				faceGrid.setVisibility(View.GONE);
				SoftInputUtils.showKeyboard(MsgTalkActivity.this, true);
				adjustList();
				// Returning false lets the EditText still handle the touch for focus and cursor
				// placement.
				return false;
			}
		});

		// The header is added here, before networkReques calls setAdapter; older platform versions
		// reject addHeaderView after an adapter is set.
		headerview = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.msg_list_header, null);
		listView.addHeaderView(headerview);

		Button button_more = (Button) headerview.findViewById(R.id.msg_header_bt1);                            //加载更多
		button_more.setOnClickListener(this);

		button_send = (Button) findViewById(R.id.msg_bt);
		button_send.setOnClickListener(this);

		msg_img = (ImageView) findViewById(R.id.msg_img);
		msg_img.setOnClickListener(this);

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					final int arg2, long arg3) {
				// Adapter positions include the header row, so it is subtracted. With the header
				// present, position 3 maps to list index 2; after the header is removed the count
				// is 0 and positions map directly.
				final int index = arg2 - listView.getHeaderViewsCount();
				// 长按的是列表头部
				if (index < 0) {
					return false;
				}
				final MsgTalk msg = list.get(index);

				// Messages that were sent successfully can only be deleted; failed ones can only
				// be resent.
				if (msg.isSendSucceed()) {
					new AlertDialog.Builder(context)
							.setTitle("私信管理")
							.setItems(
									new String[] { "删除私信" },
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,int which) {

											// Removes the row by local id from MessageDB and from
											// the in-memory list shared with the adapter.
											MessageDB.delete(list.get(index).getLocalId());
											list.remove(index);
											msgTalkAdapter
													.notifyDataSetChanged();
										}
									}).show();
				}
				else {

					new AlertDialog.Builder(context)
					.setTitle("私信管理")
					.setItems(
							new String[] { "重新发送" },
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialog,int which) {

									// send_msg builds and appends a new entry with the same
									// content; the failed entry stays in the list.
									send_msg(msg.getContent());
								}
							}).show();
				}
				return false;
			}
		});

		textView = (TextView) findViewById(R.id.msg_topname);
		textView.setText(UserName);
	}

	/**
	 * 发送消息
	 * 
	 * @param content
	 *            消息内容
	 */
	public void send_msg(String content) {

		// When offline the message is neither sent nor added to the list, and the input text is
		// kept.
		if (isConnectInternet() == false) {
			Toast.makeText(context, "当前网络不稳定，请重连接网络", Toast.LENGTH_SHORT)
					.show();
		} else {
			SoftInputUtils.showKeyboard(this, false);
			faceGrid.setVisibility(View.GONE);
			// This object is appended to the list right after the request starts (below), and the
			// callback later changes it in place, so the adapter shows the update.
			final MsgTalk msgTalk = new MsgTalk();
			msgTalk.setSenderIcon(OFHttpProxy.getInstance().getCurrentUser().profilePictureUrl);
			msgTalk.setContent(content);
			msgTalk.setSenderId(user.userID());
			msgTalk.setReceiverId(receiverId);
			// Same key format as incoming messages, so sent and received messages load together
			// from MessageDB.
			msgTalk.setUser_receiverId(user.userID() + receiverId);
			msgTalk.setUserName(UserName);
			msgTalk.setIcon(HeIconUrl);
			
			MsgTalkControl.getInstance().sendMessage(receiverId,
					msgTalk.getContent(), new ModelCallback() {

						@SuppressWarnings("unchecked")
						@Override
						public void onSuccess(Object model) {
							UserLogs.writeToCsv(UserLogs.Act.私信);
							HashMap<String, String> hashMap = (HashMap<String, String>) model;
							// The server's "created_at" becomes the create time. Only a successful
							// send writes to MessageDB and MessageListDB, so failed messages exist
							// only in memory.
							msgTalk.setCreateTime(Long.valueOf(hashMap
									.get("created_at")));
							MessageDB.insert(msgTalk);
							MessageListDB.insert(msgTalk);
							Toast.makeText(context, "发送成功", Toast.LENGTH_SHORT)
							.show();

							msgTalkAdapter.notifyDataSetChanged();
						}

						@Override
						public void onFailed(BaseCallback.Status status, String message) {
							Toast.makeText(context, message,
									Toast.LENGTH_SHORT).show();
							// Marks the entry failed, which makes the adapter show the right-side
							// indicator image and makes a long press offer resend.
							msgTalk.setSendSucceed(false);
							msgTalkAdapter.notifyDataSetChanged();
						}

						@Override
						public void cacheCall(Object cacheModel) {
						}
					});

			// Runs as soon as sendMessage returns, before any callback, so the message appears at
			// once whatever the outcome.
			list.add(msgTalk);
			editText.setText("");
			listView.setSelection(list.size() + 1);
		}

	}

	/**
	 * 从本地数据库加载最近的私信
	 */
	public void networkReques() {
		
		// The second argument is the time bound for the page; -1 here, while getMsgTask passes the
		// oldest loaded create time to page backwards.
		list = MessageDB.query(user.userID()+receiverId,-1,PAGE_SIZE);
		msgTalkAdapter = new MsgTalkAdapter(context, list);
		listView.setAdapter(msgTalkAdapter);
		listView.setSelection(list.size() + 1);

		// For example, 7 stored messages is fewer than 10, so there is no older page and the "load
		// more" header is dropped.
		if (list.size() < PAGE_SIZE) {
			listView.removeHeaderView(headerview);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The first poll runs at once; each callback schedules the next one.
		handler.post(receiveRunnable);
	};

	@Override
	protected void onPause() {
		super.onPause();
		// removeCallbacks only drops a pending post. Bumping the generation first also stops a
		// request already in flight from re-posting the runnable.
		pollGeneration++;
		handler.removeCallbacks(receiveRunnable);
	}

	/**
	 * 判断网络连接状态
	 * 
	 * @return
	 */
	public boolean isConnectInternet() {
		ConnectivityManager conManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
		if (networkInfo != null) {
			return networkInfo.isAvailable();
		}
		return false;
	}

	/**
	 * 点击输入框或直接点表情按钮时，适配ListView的高度
	 */
	private void adjustList() {

		handler.postDelayed(new Runnable() {			
			@Override
			public void run() {
				listView.setSelection(list.size()+1);// 向下滚动
				editText.requestFocus();
				
			}
		}, 200);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.msg_header_bt1:                          // 加载聊天更多
			new getMsgTask().execute();
			break;
		case R.id.msg_img:                                 // 表情图片
			if (faceGrid.getVisibility() == View.VISIBLE) {
				faceGrid.setVisibility(View.GONE);
			} else {
				// Hides the keyboard first and shows the grid 100 ms later; adjustList's 200 ms
				// scroll then runs after the grid appears.
				SoftInputUtils.showKeyboard(this, false);

				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						faceGrid.setVisibility(View.VISIBLE);
					}
				}, 100);
				
				adjustList();
			}
			break;
		case R.id.msg_bt:                                  // 聊天发送
			// Whitespace-only input is rejected, but the untrimmed text is what gets sent.
			if (editText.getText().toString().trim().length() == 0) {
				Toast.makeText(context, "输入内容不能为空", Toast.LENGTH_SHORT)
						.show();
			} else {
				
				MobclickAgent.onEvent(this, "whisper_page_send");//自定义事件
				
				// Html.toHtml turns inserted emoticon image spans back into img tags; the output
				// of Encoding.filterHtml is what is sent and stored.
				String content = Html.toHtml(editText.getText());
				send_msg(Encoding.filterHtml(content));
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * 注册返回键功能
	 */
	@Override
	public void onBackPressed() {
		// Back closes an open emoticon grid first; only a second press leaves the screen.
		if (faceGrid.getVisibility() == View.VISIBLE) {
			faceGrid.setVisibility(View.GONE);
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * 选取表情后插入输入框
	 * @param parent
	 * @param view
	 * @param position
	 * @param id
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// Inserts an image span built from the emoticon's img tag through FaceAdapter's image
		// getter, so the send path can convert it back to a tag.
		editText.append(Html.fromHtml(
				Encoding.getImgTag((int) faceAdapter.getItemId(position)),
				FaceAdapter.getImageGetter(), null));
	}


	/**** 私信对话适配器 ****/
	public class MsgTalkAdapter extends ArrayAdapter<MsgTalkAdapter.ViewWrapper> {

		/**
		 * Every row uses one layout holding both a left bubble and a right bubble; getView shows
		 * one side and hides the other.
		 */
		private final static int res = R.layout.msg_talk_item;
		private final LayoutInflater inflater;
		private View view;
		private final SimpleDateFormat formatter = new SimpleDateFormat( "yyyy-MM-dd HH:mm");
		/**
		 * One Date is reused for every timestamp the adapter formats.
		 */
		private final Date date = new Date();
		private List<MsgTalk> data = null;

		/**
		 * Created with the adapter on the UI thread, so image download callbacks can post view
		 * updates back to it.
		 */
		Handler handler = new Handler();

		/**
		 * Passes the activity's own list to ArrayAdapter and keeps it as data, so the activity's
		 * add, addAll and remove show up after notifyDataSetChanged.
		 */
		public MsgTalkAdapter(Context context, List data) {
			super(context, res, data);
			this.data = data;
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * Row holder stored in the view tag; each getter calls findViewById once per row view and
		 * caches the result.
		 */
		public class ViewWrapper {
			View base;
			RelativeLayout talkLeft;
			RelativeLayout talkRight;

			TextView leftContent;
			TextView rightContent;

			ImageView leftIconUrl;
			ImageView rightIconUrl;
			ImageView right_link;

			TextView txTime;

			public ViewWrapper(View base) {
				this.base = base;
			}

			public View getBase() {
				return base;
			}

			public RelativeLayout getTalkLeft() {
				if (talkLeft == null) {
					talkLeft = (RelativeLayout) base.findViewById(R.id.msg_relativeLayout0);
				}
				return talkLeft;
			}

			public RelativeLayout getTalkRight() {
				if (talkRight == null) {
					talkRight = (RelativeLayout) base.findViewById(R.id.msg_relativeLayout1);
				}
				return talkRight;
			}

			public TextView getLeftContent() {
				if (leftContent == null) {
					leftContent = (TextView) base.findViewById(R.id.linkman_msg_talk_left_content);
				}
				return leftContent;
			}

			public TextView getRightContent() {
				if (rightContent == null) {
					rightContent = (TextView) base.findViewById(R.id.linkman_msg_talk_right_content);
				}
				return rightContent;
			}

			public ImageView getLeftIcon() {
				if (leftIconUrl == null) {
					leftIconUrl = (ImageView) base.findViewById(R.id.msg_img1);
				}
				return leftIconUrl;
			}

			public ImageView getRightIcon() {
				if (rightIconUrl == null) {
					rightIconUrl = (ImageView) base.findViewById(R.id.msg_img2);
				}
				return rightIconUrl;
			}

			public ImageView getImagelink() {
				if (right_link == null) {
					right_link = (ImageView) base.findViewById( R.id.linkman_msg_talk_right_img);
				}
				return right_link;
			}

			// 获取本轮"私信时间"组件实例
			public TextView getTime() {
				if (txTime == null) {
					txTime = (TextView) base.findViewById( R.id.msg_time);
				}
				return txTime;
			}
		}

		/**
		 * 显示或隐藏时间分割
		 * @param timeTV
		 * @param createTime
		 * @param preCreateTime
		 */
		private void displayTime(TextView timeTV, long createTime,long preCreateTime) {
			// Times are in seconds. If the previous message is at 1000, one at 1050 hides its time
			// (50 < 60) and one at 1100 shows it; a zero create time is always hidden.
			if (createTime == 0 || createTime - preCreateTime < 60) {
				timeTV.setVisibility(View.GONE);
			} else {
				date.setTime(1000 * createTime);
				timeTV.setVisibility(View.VISIBLE);
				timeTV.setText(formatter.format(date));
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			view = convertView;
			ViewWrapper wrapper = null;
			if (view == null) {
				view = inflater.inflate(res, null);
				wrapper = new ViewWrapper(view);
				view.setTag(wrapper);
			} else {
				wrapper = (ViewWrapper) view.getTag();
			}

            // For the first row position-1 is -1, so the lookup throws and the previous time stays
            // 0, which shows the time unless this message's own time is 0.
            long preCreateTime = 0;
            try {
            	preCreateTime = data.get(position-1).getCreateTime();
			} catch (Exception e) {
				preCreateTime = 0;
			}
            MsgTalk msg = data.get(position);         
            displayTime(wrapper.getTime(),msg.getCreateTime(),preCreateTime);
            // Final copy so the download callbacks below can reach this row's holder.
            final ViewWrapper wrapper1 = wrapper;
			if (msg.isMe()) {

				wrapper.getTalkRight().setVisibility(View.VISIBLE);
				wrapper.getTalkLeft().setVisibility(View.GONE);
				wrapper.getRightContent().setText(Html.fromHtml(msg.getContent( ),
						FaceAdapter.getImageGetter(), null));
				// A new download runs each time the row is bound; its result is posted through the
				// adapter's handler before touching the ImageView.
				ImageLoader.downLoad(msg.getSenderIcon(), new ImageLoader.DownloadCallback() {
					
					@Override
					public void onSuccess(final String filePath) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								wrapper1.getRightIcon().setImageURI(
										Uri.parse(filePath));
							}
						});
					}
					
					@Override
					public void onFailed(int responseCode, String errorMessage) {
					}
				});
			    // The right-side avatar opens the current user's space, while the left one opens
			    // the partner's space by receiverId.
			    wrapper.getRightIcon().setOnClickListener( new View.OnClickListener( ) {
			    	@Override
			    	public void onClick(View v) {
			    		Intent intent = new Intent();
			    		intent.setClass(context, TaSpaceActivity.class);
			    		intent.putExtra("id", OFHttpProxy.getInstance().getCurrentUser().userID());					
			    		context.startActivity(intent);
			    	}
	    		});
			    // The indicator image is visible only for messages whose send failed.
			    if(msg.isSendSucceed()){
			    	wrapper.getImagelink().setVisibility(View.GONE);	
			    }else{
			    	wrapper.getImagelink().setVisibility(View.VISIBLE);
			    }
			}
            
			// A separate check rather than an else; it sets up the left bubble for messages where
			// isMe() is false.
			if (!msg.isMe()) {

				wrapper.getTalkLeft().setVisibility(View.VISIBLE);
				wrapper.getTalkRight().setVisibility(View.GONE);
				wrapper.getLeftContent().setText(Html.fromHtml(msg.getContent(),
						FaceAdapter.getImageGetter(), null));
				
				ImageLoader.downLoad(msg.getSenderIcon(), new ImageLoader.DownloadCallback() {
					
					@Override
					public void onSuccess(final String filePath) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								wrapper1.getLeftIcon().setImageURI(
										Uri.parse(filePath));
							}
						});
					}
					
					@Override
					public void onFailed(int responseCode, String errorMessage) {
					}
				});
				wrapper.getLeftIcon().setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.setClass(context, TaSpaceActivity.class);
							intent.putExtra("id",receiverId);
							context.startActivity(intent);
						}
					});
			}

			return view;
		}
	}

	/**
	 * 获取私信联系人更多数据
	 * 
	 */
	private class getMsgTask extends AsyncTask<Void, Void, List<MsgTalk>> {

		/**
		 * These fields are looked up when the task is created on the header click, before
		 * onPreExecute swaps the button for the progress view.
		 */
		View progress = headerview.findViewById(R.id.header_progress);
		View moreBtn = headerview.findViewById(R.id.msg_header_bt1);
		
		@Override
		protected void onPreExecute() {
			progress.setVisibility(View.VISIBLE);
			moreBtn.setVisibility(View.GONE);
		}
		
		@Override
		protected List<MsgTalk> doInBackground(Void... params) {
			// Runs off the UI thread and uses the first list element, the oldest loaded message,
			// as the time bound for the next older page.
			return MessageDB.query(user.userID()+receiverId, list.get(0).getCreateTime(), PAGE_SIZE);
		}

		@Override
		protected void onPostExecute(List<MsgTalk> tmpList) {
			// A short page means this was the last one, so the header goes away; otherwise the
			// button comes back for another load.
			if (tmpList.size() < PAGE_SIZE) {
				listView.removeHeaderView(headerview);
			}else{
				progress.setVisibility(View.GONE);
				moreBtn.setVisibility(View.VISIBLE);
			}
			
			// Prepends the older page in the order the query returned it, keeping the shared list
			// oldest first.
			list.addAll(0, tmpList);
			msgTalkAdapter.notifyDataSetChanged();
		}
	}
}
