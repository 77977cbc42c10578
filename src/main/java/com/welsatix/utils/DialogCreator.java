/*
 * Static helpers that build the app's dialogs. There are plain confirm dialogs, an avatar source
 * picker that starts the camera or gallery for a result, and image viewers that fetch pictures
 * through ImageLoader and post them back to the UI thread. Map-driven medal and task dialogs and a
 * store chooser with a direct-download footer are also built here. Several custom dialogs share
 * createNormalDialog, whose layouts must contain root_fl, where a tap dismisses. The
 * AlertDialog-based ones are shown before their window content is replaced, because AlertDialog
 * installs its own layout when first shown.
 */
package com.welsatix.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.ant.liao.GifView;
import com.welsatix.yxdr.Log;
import com.welsatix.yxdr.R;
import com.welsatix.yxdr.activity.MedalMuseumActivity;
import com.welsatix.yxdr.activity.NewThingActivity;
import com.welsatix.yxdr.control.ImageLoader;
import com.welsatix.yxdr.dialog.WebViewDialog;
import com.welsatix.yxdr.tools.ListAppAdapter;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DialogCreator {

	private static final SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd\u00e5");// 设置日期格式
	private static final Date date = new Date();

	/**
	 * The negative button has a null listener, so it only dismisses; only the positive button
	 * reaches listener. The dialog is returned unshown.
	 */
	public static AlertDialog createAlertDialog(final Activity activity, String title, String message,
			DialogInterface.OnClickListener listener) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
		dialog.setTitle(title);
		dialog.setIcon(android.R.drawable.ic_dialog_alert);
		dialog.setMessage(message);
		dialog.setNegativeButton("取消", null);
		dialog.setPositiveButton("确定", listener);
		return dialog.create();
	}

	/**
	 * Both buttons share one listener, which must tell them apart by the which argument
	 * (BUTTON_POSITIVE or BUTTON_NEGATIVE).
	 */
	public static AlertDialog createShowDialog(final Activity activity, String title, String message,
			DialogInterface.OnClickListener listener) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
		dialog.setTitle(title);
		dialog.setIcon(android.R.drawable.ic_dialog_info);
		dialog.setMessage(message);
		dialog.setNegativeButton("取消", listener);
		dialog.setPositiveButton("确定", listener);
		return dialog.create();
	}

	/**
	 * @param title
	 * @param listener
	 *            确定取消回掉
	 * @param cbListener
	 *            checkboxlistener
	 */
	public static AlertDialog createNomalDialog(final Activity activity, String title,
			DialogInterface.OnClickListener listener, CompoundButton.OnCheckedChangeListener cbListener) {
		// The layout must contain shortcutCb. Checkbox changes go to cbListener as they happen,
		// separately from the button callback.
		View layout = activity.getLayoutInflater().inflate(R.layout.shortcutdialog, null);
		CheckBox cb = (CheckBox) layout.findViewById(R.id.shortcutCb);
		cb.setOnCheckedChangeListener(cbListener);
		AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
		dialog.setTitle(title);
		dialog.setView(layout);
		dialog.setNegativeButton("取消", listener);
		dialog.setPositiveButton("确定", listener);
		return dialog.create();
	}

	/**
	 * Request codes for startActivityForResult; the caller's onActivityResult matches TAKE_PICTURE
	 * and GET_IMAGE to know which picker returned.
	 */
	public static final int TAKE_PICTURE = 0;
	public static final int GET_IMAGE = 1;
	public static final int ROTATE_IMAGE = 2;

	/**
	 * 头像上传编辑弹窗
	 * 
	 * @param activity
	 *            用于启动拍照或选图的Activity
	 */
	public static Dialog chooseAvatar(final Activity activity, final File file, String title) {

		AlertDialog.Builder dialog = new AlertDialog.Builder(activity);

		dialog.setIcon(android.R.drawable.ic_menu_more);
		dialog.setTitle(title);
		// The item index picks the branch below: 0 opens the camera and 1 opens the content
		// picker.
		dialog.setItems(new String[] { "拍照", "选择本地图片" }, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							// 调用MediaStore.ACTION_IMAGE_CAPTURE这个Action来启动图像捕捉的Activity
							Intent intent2 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							// 拍摄的照片写入指定文件
							intent2.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
							// With EXTRA_OUTPUT set, the photo is written into file, so the caller
							// reads the image from that file rather than from the returned intent.
							activity.startActivityForResult(intent2, TAKE_PICTURE);
							break;
						case 1:
							Intent i = new Intent();
							i.setType("image/*");
							i.setAction(Intent.ACTION_GET_CONTENT);
							// The picker returns the chosen image's URI in the result intent's
							// data.
							activity.startActivityForResult(i, GET_IMAGE);
							break;
						default:
							break;
						}
						Log.d("zqt", which + "");

					}
				});
		return dialog.create();
	}

	/**
	 * set dialog size and location
	 * 
	 * @param x
	 *            Width
	 * @param y
	 *            Height
	 * @param her
	 *            dimAmount 变暗程度 1-0
	 */
	public static void setSize(Dialog dialog, int x, int y, float her) {
		// Width and height go straight into the window layout params, so they are pixels or
		// LayoutParams constants; the dialog is also centred and dimmed by her.
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.height = y;
		lp.width = x;
		lp.dimAmount = her;
		lp.gravity = Gravity.CENTER;
		dialog.getWindow().setAttributes(lp);
	}

	/**
	 * set dialog size and location
	 */
	public static void setSize(Dialog dialog) {
		// Defaults: a 420 by 600 window with the background dimmed halfway.
		setSize(dialog, 420, 600, 0.5f);
	}

	/**
	 * set dialog dimAmount
	 */
	public static void setDimAmount(Dialog dialog, float her) {
		// Only the dim amount changes; size and gravity keep whatever the window already has.
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.dimAmount = her;
		dialog.getWindow().setAttributes(lp);
	}

	/**
	 * show Toast
	 */
	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	};

	/**
	 * 下载截图弹窗
	 * 
	 */
	public static Dialog createPicDialog(final Activity activity, String filePath) {
		// The big_image_dialog layout must hold root_fl and image_iv; a tap anywhere on root_fl
		// closes the viewer.
		final Dialog dialog = new Dialog(activity, R.style.dialog);
		dialog.setContentView(R.layout.big_image_dialog);
		DialogCreator.setDimAmount(dialog, 0.7f);
		dialog.findViewById(R.id.root_fl).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// The download completes asynchronously, so the image is set through runOnUiThread. On
		// failure nothing happens and the image view stays as the layout left it.
		ImageLoader.downLoad(filePath, new ImageLoader.DownloadCallback() {

			@Override
			public void onSuccess(final String path) {
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						((ImageView) dialog.findViewById(R.id.image_iv)).setImageURI(Uri.parse(path));
					}
				});
			}

			@Override
			public void onFailed(int errCode, String filePaht) {

			}
		});
		return dialog;
	}

	/**
	 * 点击缩放图像窗口
	 * 
	 * @param activity
	 * @param filePath
	 *            网络地址时使用本地缓存
	 */
	public static Dialog createScalePicDialog(final Activity activity, String filePath) {
		final Dialog dialog = new Dialog(activity, R.style.dialog);
		dialog.setContentView(R.layout.big_image_scale_dialog);
		DialogCreator.setDimAmount(dialog, 0.7f);
		dialog.findViewById(R.id.root_fl).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		final ImageView imageView = (ImageView) dialog.findViewById(R.id.image_iv);
		final Bitmap bitmap = BitmapFactory.decodeFile(filePath.contains("http://") ? ImageLoader
				.getLocalPath(filePath) : filePath);
		imageView.setImageBitmap(bitmap);
		// 缩放按钮初始状态
		final ZoomControls zoomControls = (ZoomControls) dialog.findViewById(R.id.zoom_controls_btn);
		// The viewer opens at the original size, so zoom-out starts disabled.
		zoomControls.setIsZoomOutEnabled(false);
		// A one-element array lets both anonymous listeners share and change the same zoom step
		// count.
		final int scales[] = { 0 };
		// 放大图片
		zoomControls.setOnZoomInClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each step adds 0.2 to the scale: steps 1, 2 and 3 give 1.2, 1.4 and 1.6, after
				// which zoom-in is disabled. Scaling always starts from the original bitmap, so
				// steps do not compound.
				if (++scales[0] >= 3) {// 最多放大3次
					zoomControls.setIsZoomInEnabled(false);
				}
				zoomControls.setIsZoomOutEnabled(true);

				Bitmap bitmapOrg = ImageUtils.zoom(bitmap, 1.0f + scales[0] * 0.2f);
				ImageUtils.centerImage(activity, imageView, bitmapOrg);
				imageView.setImageBitmap(bitmapOrg);
			}
		});
		// 缩小图片
		zoomControls.setOnZoomOutClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dropping back to step 0 restores the original bitmap and clears any padding
				// centerImage applied. From step 2, a zoom-out gives step 1, which is scale 1.2.
				if (--scales[0] <= 0) {// 回复初始
					zoomControls.setIsZoomOutEnabled(false);
					imageView.setPadding(0, 0, 0, 0);
					imageView.setImageBitmap(bitmap);
				} else {
					zoomControls.setIsZoomInEnabled(true);
					Bitmap bitmapOrg = ImageUtils.zoom(bitmap, 1.0f + scales[0] * 0.2f);
					ImageUtils.centerImage(activity, imageView, bitmapOrg);
					imageView.setImageBitmap(bitmapOrg);
				}
			}
		});

		return dialog;
	}

	/**
	 * 通用dialog
	 */
	private static Dialog createNormalDialog(Activity activity, int layoutId, float dimAmount) {
		final Dialog dialog = new Dialog(activity, R.style.dialog);
		dialog.setContentView(layoutId);
		DialogCreator.setDimAmount(dialog, dimAmount);
		dialog.findViewById(R.id.root_fl).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		return dialog;
	}

	/**
	 * 拿到勋章
	 */
	public static Dialog createMedalDialog(final Activity activity, Map<String, String> map) {
		// The dialog is shown first, so the custom layout replaces the one AlertDialog installs on
		// showing.
		final AlertDialog dialog = new AlertDialog.Builder(activity).create();
		dialog.show();
		dialog.getWindow().setContentView(R.layout.medal_light_dialog);
		// The Handler binds to the calling thread's looper, so this method must run on the UI
		// thread for the posted image update to reach the view.
		final Handler h = new Handler();
		// The map supplies icon_4_share, name, description and unlocked_at; a missing key yields
		// null text or a null image path.
		final String imagePath = map.get("icon_4_share");
		final String medalName = map.get("name");
		dialog.findViewById(R.id.share_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sharing proceeds only once the medal image has a non-empty local cache path;
				// otherwise the click does nothing and the dialog stays open.
				String localPath = ImageLoader.getLocalPath(imagePath);
				if (!TextUtils.isEmpty(localPath)) {
					activity.startActivityForResult(NewThingActivity.launchIntent(activity, "我在九城游戏中心获得了[" + medalName
							+ "]勋章，超级拉风，有亮点，大家都来围观吧！", localPath), 10);
					dialog.dismiss();
				}
			}
		});
		dialog.findViewById(R.id.medal_more_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				activity.startActivity(new Intent(activity, MedalMuseumActivity.class));
				dialog.dismiss();
			}
		});
		final Button shareBtn = (Button) dialog.findViewById(R.id.share_btn);
		final ImageView imageView = (ImageView) dialog.findViewById(R.id.medal_iv);
		Log.e("cxs", "medalIconPath=" + imagePath);
		// The medal image is made visible only after a successful download; on failure it keeps
		// its layout visibility.
		ImageLoader.downLoad(imagePath, new ImageLoader.DownloadCallback() {

			@Override
			public void onSuccess(final String path) {
				h.post(new Runnable() {
					@Override
					public void run() {
						imageView.setImageURI(Uri.parse(path));
						imageView.setVisibility(View.VISIBLE);
					}
				});
			}

			@Override
			public void onFailed(int errCode, String filePaht) {
			}
		});
		((TextView) dialog.findViewById(R.id.medal_name_tv)).setText(medalName);
		((TextView) dialog.findViewById(R.id.medal_desc_tv)).setText(map.get("description"));
		((TextView) dialog.findViewById(R.id.medal_unlocked_time_tv)).setText(map.get("unlocked_at"));
		return dialog;
	}

	/**
	 * 解任务
	 */
	public static Dialog creatNewTaskDialog(final Handler h, final HashMap<String, String> hm,
			Activity activityresult, final onPushScreen onpushScreen) {
		final AlertDialog dialog = new AlertDialog.Builder(activityresult).create();
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.newtask_dialog);
		TextView tx_task_title = (TextView) window.findViewById(R.id.tx_task_title);
		TextView tx_task_info = (TextView) window.findViewById(R.id.tx_task_info);
		ImageView img_task_is = (ImageView) window.findViewById(R.id.img_task_is);
		final ImageView img_task_info = (ImageView) window.findViewById(R.id.img_task_info);
		Button bt_task = (Button) window.findViewById(R.id.bt_task);
		tx_task_title.setText(hm.get("name"));
		tx_task_info.setText(hm.get("description"));
		ImageLoader.downLoad(hm.get("icon"), new ImageLoader.DownloadCallback() {

			@Override
			public void onSuccess(final String path) {
				h.post(new Runnable() {

					@Override
					public void run() {
						img_task_info.setImageURI(Uri.parse(path));
					}
				});
			}

			@Override
			public void onFailed(int statusCode, String filepath) {
			}
		});

		// The complete key must be present. Only the exact string "false" marks the task as open;
		// any other value takes the done branch.
		if (hm.get("complete").equals("false")) {
			bt_task.setText("现在就去");
			bt_task.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Navigation is left to the caller's onPushScreen, which receives the task's
					// type and target before the dialog closes.
					onpushScreen.pushscreen(hm.get("mission_type"), hm.get("target_id"));
					dialog.dismiss();
				}
			});
			img_task_is.setBackgroundResource(R.drawable.play_task_n);
		} else {
			bt_task.setText("知道了");
			bt_task.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			img_task_is.setBackgroundResource(R.drawable.play_task_y);
		}
		return dialog;
	}

	/**
	 * Callback through which the task dialog asks the host to open the screen for a task's mission
	 * type and target id.
	 */
	public interface onPushScreen {
		void pushscreen(String mission_type, String target_id);
	}

	/**
	 * 广场弹窗，不变暗背景
	 * 
	 * @param activity
	 * @param layoutid
	 *            弹窗布局id
	 */
	public static Dialog createSquareDialog(Activity activity, int layoutid) {
		// Dim amount 0 keeps the background behind the dialog undarkened.
		return createNormalDialog(activity, layoutid, 0f);
	}

	/**
	 * 播放gif动画的弹窗，点击gif在播放和封面之间切换
	 * 
	 * @param rId
	 *            gif图片资源id
	 */
	public static void showGif(final Activity activity, int rId) {
		// The dialog is shown here and not returned. Tapping the GIF toggles between playing the
		// animation and showing its cover.
		Dialog dialog = createNormalDialog(activity, R.layout.gif_dialog, 0.7f);
		dialog.show();
		final GifView gifView = (GifView) dialog.findViewById(R.id.gif_iv);
		gifView.setGifImage(rId);
		gifView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (gifView.isPaused()) {
					gifView.showAnimation();
				} else {
					gifView.showCover();
				}
			}
		});
	}

	/**
	 * 创建用户使用指南dialog
	 * 
	 * @param rId
	 *            指南图片资源id
	 */
	public static Dialog createUserGuideDialog(Activity activity, int rId) {
		// Returned unshown; the caller decides when to display the guide.
		Dialog dialog = createNormalDialog(activity, R.layout.user_guide_image_dialog, 0.5f);
		ImageView image_iv = (ImageView) dialog.findViewById(R.id.image_iv);
		image_iv.setImageResource(rId);
		return dialog;
	}

	public static void showDownLoadDialog(final Context context, final String downloadurl, final String whoname,
			final String PackageName, final String GameId) {
		// Two VIEW intents search stores for the package: one uses the market scheme and the other
		// a second store scheme. Both carry the package name as an extra.
		final Intent installIntent_market = new Intent("android.intent.action.VIEW");
		final Intent installIntent_gfan = new Intent("android.intent.action.VIEW");
		final PackageManager pm = context.getPackageManager();
		installIntent_market.setData(Uri.parse("market://search?q=pname:" + PackageName));
		installIntent_gfan.setData(Uri.parse("gfan://search?q=pname:" + PackageName));
		installIntent_market.putExtra("extra.key.package.name", PackageName);

		installIntent_gfan.putExtra("extra.key.package.name", PackageName);

		final List<ResolveInfo> mlist = new ArrayList<ResolveInfo>();
		List<ResolveInfo> mlist_hot = new ArrayList<ResolveInfo>();
		try {
			// Every activity that handles the market search is added; a failing query is ignored,
			// so the list may stay empty.
			mlist.addAll(pm.queryIntentActivities(installIntent_market, 0));
		} catch (Exception e) {
		}
		try {
			// Only the first handler of the second scheme is taken. If none exists, get(0) throws
			// and the exception is swallowed, so nothing is added.
			mlist.add(pm.queryIntentActivities(installIntent_gfan, 0).get(0));
		} catch (Exception e) {
		}

		// At most one entry is removed, the first whose package name matches.
		for (int  i = 0; i < mlist.size(); i++) {
			if (mlist.get(i).activityInfo.packageName.equals("com.eoemobile.netmarket")) {
				mlist.remove(i);
				break;
			}
		}
		// mlist_hot receives the entries in reverse order; the adapter below is given mlist.
		for (int  i = mlist.size() - 1; i >= 0; i--) {
			mlist_hot.add(mlist.get(i));
		}

		final AlertDialog dlg = new AlertDialog.Builder(context).create();
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.download_listview);
		ListView listView = (ListView) window.findViewById(R.id.listView1);
		// The footer comes after the adapter rows, so its position equals mlist.size(). With two
		// store entries, positions 0 and 1 are stores and 2 is the direct download.
		View view = View.inflate(context, R.layout.download_list_item, null);
		listView.addFooterView(view);
		ImageView im1 = (ImageView) view.findViewById(R.id.im1);
		im1.setBackgroundResource(R.drawable.icon_boss);
		TextView te = (TextView) view.findViewById(R.id.te1);
		te.setText("达人" + whoname + "分享下载");
		final ListAppAdapter loAdapter = new ListAppAdapter(mlist, context);
		listView.setAdapter(loAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The footer opens downloadurl in a viewer and logs the download for GameId; any
				// failure to start it shows an error toast instead.
				if (position == mlist.size()) {
					try {
						Intent intent = new Intent();
						intent.setAction("android.intent.action.VIEW");
						intent.setData(Uri.parse(downloadurl));
						context.startActivity(intent);
						Toast.makeText(context, "下载到SD卡中", Toast.LENGTH_SHORT).show();
						UserLogs.writeToCsv(UserLogs.Act.下载游戏, GameId);
					} catch (Exception e) {
						Toast.makeText(context, "连接异常下载失败", Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
				} else {
					// A store row reuses the market search intent, pinning it to the chosen
					// activity by package and class name.
					installIntent_market.setClassName(mlist.get(position).activityInfo.packageName,
							mlist.get(position).activityInfo.name);
					context.startActivity(installIntent_market);
				}
				// The chooser closes after either branch, including when the download could not be
				// started.
				dlg.cancel();

			}
		});
	}

	/**
	 * Shows the page's JavaScript alert, confirm and prompt calls as WebViewDialogs tied to
	 * activity. Each returns true to claim the call, so the JsResult must be confirmed or
	 * cancelled, or the page's script stays blocked.
	 */
	static class MyWebChromeClient extends WebChromeClient {

		Activity activity;

		public MyWebChromeClient(Activity activity) {
			this.activity = activity;
		}

		@Override
		public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
			WebViewDialog ad = new WebViewDialog(activity);
			ad.setTitle("提示信息");
			ad.setMessage(message);
			ad.setButton(DialogInterface.BUTTON_POSITIVE, "确认", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					result.confirm();
				}
			});
			// Not cancelable, so the only way out is the button that confirms the result.
			ad.setCancelable(false);
			ad.show();

			return true;
		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
			WebViewDialog ad = new WebViewDialog(activity);
			ad.setTitle("提示信息");
			ad.setMessage(message);
			ad.setButton(DialogInterface.BUTTON_POSITIVE, "确认", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int which) {
					result.confirm();
				}
			});
			ad.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					result.cancel();
				}
			});
			// Not cancelable, so the result is always settled by one of the two buttons.
			ad.setCancelable(false);
			ad.show();
			return true;
		}

		@Override
		public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, final JsPromptResult result) {
			WebViewDialog ad = new WebViewDialog(activity);
			ad.setMessage(message);
			// A single-line EditText is prefilled with the page's default value and holds the
			// reply.
			final EditText et = new EditText(view.getContext());
			et.setSingleLine();
			et.setText(defaultValue);
			ad.setView(et);
			ad.setButton(DialogInterface.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// The typed text becomes the value the page's prompt call returns.
					result.confirm(et.getText().toString());
				}
			});
			ad.setButton(DialogInterface.BUTTON_NEUTRAL, "放弃", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					result.cancel();
				}
			});
			// This dialog stays cancelable, so a back press must also cancel the result rather
			// than leave the prompt pending.
			ad.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					result.cancel();
				}
			});
			ad.show();
			return true;
		}

		@Override
		public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
			// Returning true marks the message as handled after it is written to the app log.
			Log.i("WebViewConsoleMessage", consoleMessage.message());
			return true;
		}
	}
}
