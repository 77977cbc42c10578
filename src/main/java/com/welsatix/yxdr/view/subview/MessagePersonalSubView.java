/*
 * Shows the current user's private-message conversations in a list, first built from the local
 * message database and then merged with rows fetched from the server. getInfo builds main_list and
 * a NetableSimpleAdapter over it, init wires row taps (open the conversation) and long presses
 * (delete), and networkReques swaps in server rows by user_id. main_list, the adapter and the
 * empty-state TextView are shared by all of these, and init must run before getInfo because
 * getInfo sets the adapter on listView. updateMsg starts a timer that calls networkReques every 60
 * seconds through msgUpdatehHandler, and refreshUI restarts it and rebuilds the list.
 */
package com.welsatix.yxdr.view.subview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welsatix.database.MessageDB;
import com.welsatix.ofhttp.OFHttpProxy;
import com.welsatix.yxdr.Log;
import com.welsatix.yxdr.R;
import com.welsatix.yxdr.YXDRApplication;
import com.welsatix.yxdr.activity.MessageListActivity;
import com.welsatix.yxdr.activity.MsgTalkActivity;
import com.welsatix.yxdr.activity.TaSpaceActivity;
import com.welsatix.yxdr.control.BaseCallback;
import com.welsatix.yxdr.control.ModelCallback;
import com.welsatix.yxdr.control.PersonalNewsControl;
import com.welsatix.yxdr.model.MsgTalk;
import com.welsatix.yxdr.tools.SortMapList;
import com.welsatix.yxdr.view.NetableSimpleAdapter;
import com.welsatix.yxdr.view.base.BaseView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class MessagePersonalSubView extends BaseView {
	private MessageListActivity activity;
	private TextView tx_personal_info;
	private ListView listView;
	private NetableSimpleAdapter netableSimpleAdapter;
	private SortMapList main_list;
	/**
	 * Shared with date below so each row's timestamp is formatted without allocating new objects;
	 * both are only touched from getInfo.
	 */
	private final SimpleDateFormat formatter = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm");
	private final Date date = new Date();
	/**
	 * Set before a list request starts and cleared in both callbacks, so timer ticks that arrive
	 * while a request is pending are dropped.
	 */
	private boolean isRequesting = false;

	public MessagePersonalSubView(Context context, AttributeSet attrs) {
		super(context, attrs, R.layout.message_personal_list);
		activity = (MessageListActivity) context;
		// init must come first: it looks up listView, which getInfo then gives its adapter.
		init();
		getInfo();
		
	}

	/**
	 * Replaces main_list and the adapter with rows rebuilt from the local database, one map per
	 * conversation using the keys the adapter binds.
	 */
	public void getInfo() {
		main_list = new SortMapList("long_time");
		List<MsgTalk> list = MessageDB.queryLastRecords();
		if (list.size() == 0) {
			Log.e("cxs", "没有数据 聊天");
		} else {
			for (int i = 0; i < list.size(); i++) {
				// The check runs after index 50 is allowed, so at most 51 rows (indices 0 to 50)
				// are taken.
				if (i > 50) {
					break;
				}
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("content", list.get(i).getContent());
				map.put("unread_count", "");
				map.put("profile_picture_url", list.get(i).getIcon());
				map.put("id", "");

				long the_time = list.get(i).getCreateTime();
				// Stored times are in seconds, so they are multiplied by 1000 to get the
				// milliseconds Date expects.
				date.setTime(the_time * 1000);
				map.put("created", formatter.format(date) + "");
				// The raw seconds value is kept as a string under long_time, the key main_list was
				// created with.
				map.put("long_time", new StringBuilder(
						String.valueOf(list.get(i).getCreateTime()))
						.toString());
				// user_id always names the other party: the receiver when the current user sent
				// the last message, otherwise the sender.
				if (OFHttpProxy.getInstance().getCurrentUser().userID()
						.equals(list.get(i).getSenderId())) {
					map.put("user_id", list.get(i).getReceiverId());

				} else {
					map.put("user_id", list.get(i).getSenderId());

				}
				map.put("user_name", list.get(i).getUserName());
				// Marks the row as coming from the local database; the long-press delete checks
				// this flag to choose between local-only and server deletion.
				map.put("is_local", "true");
				map.put("id", list.get(i).getLocalId() + "");
				main_list.add(map);

			}

		}

		netableSimpleAdapter = new NetableSimpleAdapter<Map<String, String>>(
				activity, main_list, R.layout.message_personal_item,
				new String[] { "profile_picture_url", "user_name",
						"unread_count", "content", "created" }, new int[] {
						R.id.itemImage, R.id.personal_item_name,
						R.id.personal_count, R.id.personal_item_content,
						R.id.personal_item_time });
		// Rebinds the content view so the message text is shown as parsed HTML rather than the raw
		// string the plain binding would set.
		netableSimpleAdapter.setItemSettings(new NetableSimpleAdapter.ItemSetters() {

			@Override
			public void setting(View view, int i) {
				Map<String, String> map = (Map<String, String>) netableSimpleAdapter
						.getItem(i);
				((TextView) view.findViewById(R.id.personal_item_content))
						.setText(Html.fromHtml(map.get("content")));
			}
		});
		// Only taps on the avatar view open the other user's space; taps elsewhere on the row go
		// to the list's item listener set in init.
		netableSimpleAdapter
				.setOnClickListener(new NetableSimpleAdapter.ItemOnClickListener() {

					@Override
					public void onClick(View view, int position) {
						Intent i = new Intent();
						i.setClass(activity, TaSpaceActivity.class);
						i.putExtra("id", main_list.get(position).get("user_id"));
						activity.startActivity(i);
					}
				}, R.id.itemImage);

		listView.setAdapter(netableSimpleAdapter);
		listView.setOnScrollListener(netableSimpleAdapter);
	}

	/**
	 * Finds the views and installs the item listeners; these read main_list and
	 * netableSimpleAdapter at event time, so they use whatever getInfo last built.
	 */
	public void init() {
		tx_personal_info = (TextView) findViewById(R.id.personal_tx);
		listView = (ListView) findViewById(R.id.personal_listview);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent i = new Intent(activity, MsgTalkActivity.class);
				i.putExtra("id", main_list.get(position).get("user_id"));
				i.putExtra("name", main_list.get(position)
						.get("user_name"));
				i.putExtra("usericon", main_list.get(position).get(
						"profile_picture_url"));
				activity.startActivity(i);

				// Clearing unread_count and notifying the adapter removes the unread badge for
				// that row right away.
				main_list.get(position).put("unread_count", "");
				netableSimpleAdapter.notifyDataSetChanged();
			}
		});

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				new AlertDialog.Builder(activity).setTitle(
						"私信功能").setItems(new String[] { "删除此私信" },
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								System.out.println("type = "
										+ main_list.get(position).get("is_local")
												.equals("true"));
								// Local rows are deleted from the database and the list at once;
								// other rows are first deleted on the server and only then removed
								// locally.
								if (main_list.get(position).get("is_local")
										.equals("true")) {
									MessageDB.delete_all(OFHttpProxy.getInstance().getCurrentUser().userID(),main_list.get(position).get("user_id"));
									main_list.remove(position);
									netableSimpleAdapter.notifyDataSetChanged();
									if (main_list.size() == 0) {
										tx_personal_info.setText("您的私信信箱暂时为空！");
										tx_personal_info
												.setVisibility(View.VISIBLE);
									} else {
										tx_personal_info
												.setVisibility(View.GONE);
									}
								} else {
									// The id is captured now because the success callback runs
									// later, when the row at position may be a different one.
									final String userId = main_list.get(position).get("user_id");
									PersonalNewsControl.getInstance()
											.deletePersonalNews(
													main_list.get(position).get(
															"user_id"),
													new BaseCallback() {

														@Override
														public void onSuccess(
																Object model) {
															Toast.makeText(
																	activity,
																	"删除成功",
																	Toast.LENGTH_SHORT)
																	.show();
															MessageDB.delete_all(OFHttpProxy.getInstance().getCurrentUser().userID(), userId);
															// The row is found again by user_id instead of by
															// position, since the list can change while the
															// request is in flight; only the first match is
															// removed.
															for (int k = 0; k < main_list.size(); k++) {
																if (userId.equals(main_list.get(k).get("user_id"))) {
																	main_list.remove(k);
																	break;
																}
															}
															netableSimpleAdapter
																	.notifyDataSetChanged();
															if (main_list
																	.size() == 0) {
																tx_personal_info
																		.setText("您的私信信箱暂时为空！");
																tx_personal_info
																		.setVisibility(View.VISIBLE);
															} else {
																tx_personal_info
																		.setVisibility(View.GONE);
															}
														}

														@Override
														public void onFailed(
																BaseCallback.Status status,
																String message) {
															Toast.makeText(
																	activity,
																	message,
																	Toast.LENGTH_SHORT)
																	.show();
														}
													});
								}
							}
						}).show();

				// Returning true consumes the long press.
				return true;
			}
		});
		
	}

	/**
	 * Requests the conversation list from the server unless a request is already pending, then
	 * updates the unread total and merges the result into main_list.
	 */
	public void networkReques() {
		if (!isRequesting) {
			isRequesting = true;
			PersonalNewsControl.getInstance().reqPersonalNewsList(
					new ModelCallback() {

						@SuppressWarnings("unchecked")
						@Override
						public void onSuccess(Object model) {
							List<Map<String, String>> list = (List<Map<String, String>>) ((Map<String, Object>) model)
									.get("list");
							isRequesting = false;
							// 未读私信总数显示在消息页的标签上
							String count = (String) ((Map<String, Object>) model).get("count");
							// An empty count string means zero unread; for example "3" sets the
							// total to 3 before the activity's badge is refreshed.
							YXDRApplication.getInstance().spaceUnRead_person = count.length() > 0 ? Integer.parseInt(count) : 0;
							activity.updateCount();
							// Any existing row whose user_id appears in the response is dropped so
							// the conversation is not listed twice.
							for (int i = 0; i < list.size(); i++) {
								Map<String, String> map_add = list.get(i);
								for (int j = 0; j < main_list.size(); j++) {
									if (map_add.get("user_id").equals(
											main_list.get(j).get("user_id"))) {
										main_list.remove(j);
										Log.e("csa", "被删除的"
												+ map_add.get("user_name"));
									}
								}
							}
							// Each server row is inserted at the front in turn, so a response of A
							// then B ends up as B, A ahead of the older rows.
							for (int i = 0; i < list.size(); i++) {
								main_list.add(0, list.get(i));
							}
							if (main_list.size() == 0) {
								tx_personal_info.setText("您的私信信箱暂时为空！");
								tx_personal_info.setVisibility(View.VISIBLE);
							} else {
								tx_personal_info.setVisibility(View.GONE);
							}
							listView.invalidate();
							netableSimpleAdapter.notifyDataSetChanged();
						}

						@Override
						public void onFailed(BaseCallback.Status status, String message) {
							isRequesting = false;
							Toast.makeText(activity, message, Toast.LENGTH_SHORT)
									.show();
						}

						@Override
						public void cacheCall(Object model) {
						}
					}, "10");
		}
	}

	private Timer msg_time;

	/**
	 * Only stops the polling timer; nothing here starts a new one.
	 */
	public void setTimer() {

		if (msg_time != null) {
			msg_time.cancel();
		}
	}

	/**
	 * Cancels any earlier timer before creating a new one so only one polling task runs; the task
	 * fires immediately and then every 60000 ms.
	 */
	public void updateMsg() {

		if (msg_time != null) {
			msg_time.cancel();
		}

		msg_time = new Timer();

		msg_time.schedule(new TimerTask() {
			@Override
			public void run() {
				// The timer thread cannot touch views, so it only posts what = 1 and the request
				// runs on the handler's thread.
				Message msg = new Message();
				msg.what = 1;
				msgUpdatehHandler.sendMessage(msg); // 每60秒发送一次消息
			}
		}, 0, 60000);

	}
	
	/**
	 * Created as a field during construction, so it handles messages on the looper of the thread
	 * that built the view.
	 */
	final Handler msgUpdatehHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			case 1:

				networkReques();
				
				break;
			}
		}
	};

	@Override
	public void refreshUI(int viewID) {
		// Polling is restarted before the list is rebuilt from the database, and the activity's
		// count is refreshed afterward.
		updateMsg();
		getInfo();//刷新界面
		activity.updateCount();//刷新顶部的私信数量提示
	}

}
