/*
 * Shows a game's description and an endlessly scrolling gallery of its screenshots with up to four
 * position dots. networkReques downloads every URL in activity.list into filePaths on the
 * handler's thread, then builds a GalleryAdapter when the last slot is filled or its download
 * fails. galleryAutomatic starts a Timer that advances the gallery every three seconds unless the
 * user is dragging. The timer is cancelled when the view leaves the window and restarted with the
 * same count when the view returns.
 */
package com.welsatix.yxdr.view.subview;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welsatix.yxdr.R;
import com.welsatix.yxdr.activity.GameDetailActivity;
import com.welsatix.yxdr.control.ImageLoader;
import com.welsatix.yxdr.tools.MyGallery;
import com.welsatix.yxdr.view.base.BaseView;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 游戏页简介视图
 */
public class GameDetailIntroductionSubView extends BaseView {

	private final GameDetailActivity activity;

	private ImageView[] imageViews;
	private MyGallery myGallery;
	private final Handler handler;
	private Timer autoGallery = null;
	/**
	 * Count last given to galleryAutomatic, reused when the timer is restarted on reattach.
	 */
	private int autoGalleryCount;
	/**
	 * Set only when a running timer is cancelled on detach.
	 */
	private boolean restartAutoGallery;
	/**
	 * True while a move event is in progress on the gallery; timer ticks are skipped while it
	 * holds.
	 */
	private boolean mGaIsAutomatic;
	private TextView tx_content;
	private String[] filePaths;
	private GalleryAdapter galleryAdapter;

	public GameDetailIntroductionSubView(Context context, AttributeSet attrs) {
		super(context, attrs, R.layout.game_detail_introduction);
		activity = (GameDetailActivity) context;
		handler = new Handler();
		init();
	}

	public void init() {
		tx_content = (TextView) findViewById(R.id.tx_gamedetail_content);
		myGallery = (MyGallery) findViewById(R.id.gallery1);

		myGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(android.widget.AdapterView<?> arg0,
					View arg1, int arg2, long arg3) {

			}
		});
		myGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Highlights the dot for the selected position modulo the list size: with 3
				// pictures, position 7 gives 7 % 3 = 1, the second dot. The loop stops at the
				// fourth dot even when there are more pictures.
				for (int i = 0; i < activity.list.size() && i < imageViews.length; i++) {
					if (i == arg2 % activity.list.size()) {
						imageViews[i].setBackgroundResource(R.drawable.initdot2);
					} else {
						imageViews[i].setBackgroundResource(R.drawable.initdot1);
					}
				}
			}

			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
		myGallery.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Any action other than MOVE, including DOWN and UP, clears the flag; returning
				// false leaves the touch to the gallery's own handling.
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					mGaIsAutomatic = true;
				} else {
					mGaIsAutomatic = false;
				}
				return false;
			}
		});

	}

	public void galleryAutomatic(final int count) {

		// A Handler made here binds to the calling thread's looper, so the Timer's background
		// thread posts into it rather than touching the gallery directly.
		final Handler autoGalleryHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1: {
					// Key code 22 is Android's KEYCODE_DPAD_RIGHT, which moves the gallery to the
					// next item; the pos value in the message data is not read.
					myGallery.onKeyDown(22, null);
					break;
				}
				}
			}
		};

		// Cancelling any earlier timer keeps a single auto-advance running per view.
		if (autoGallery != null) {
			autoGallery.cancel();
		}
		autoGalleryCount = count;
		autoGallery = new Timer();
		autoGallery.schedule(new TimerTask() {
			int gallerypisition = 0;

			@Override
			public void run() {
				if (!mGaIsAutomatic) {
					// Cycles through 0 to count-1: with count 3, the ticks give 1, 2, 0, 1 and so
					// on.
					if (gallerypisition < count - 1) {
						gallerypisition = gallerypisition + 1;
					} else {
						gallerypisition = 0;
					}
					Message msg = new Message();
					Bundle date = new Bundle();
					date.putInt("pos", gallerypisition);
					msg.setData(date);
					msg.what = 1;
					autoGalleryHandler.sendMessage(msg);
				}
			}

		}, 3000, 3000);

	}

	public class GalleryAdapter extends BaseAdapter {

		List<String> list_gameGameInfos;
		boolean isshu;

		public GalleryAdapter(Context context) {
			tx_content.setText(activity.str);

		    BitmapFactory.Options options = new BitmapFactory.Options();
	        /**
	         * 最关键在此，把options.inJustDecodeBounds = true;
	         * 这里再decodeFile()，返回的bitmap为空，但此时调用options.outHeight时，已经包含了图片的高了
	         */
	        options.inJustDecodeBounds = true;
	        String firstPath = null;
	        // Picks the first downloaded picture and skips slots whose download failed.
	        for (String path : filePaths) {
	        	if (path != null) {
	        		firstPath = path;
	        		break;
	        	}
	        }
	        BitmapFactory.decodeFile(firstPath,options); // 此时返回的bitmap为null
	        /**
	         *options.outHeight为原始图片的高
	         */
	        int widsr=options.outWidth;
	        int higth=options.outHeight;
	        System.out.println("真实图片宽度："+widsr+"高度:"+higth);
	        // Orientation comes from the first downloaded picture only. Wider than tall uses the normal item
	        // layout; otherwise, including square, every item uses the _shu layout.
	        if(widsr>higth){
	        	isshu=false;
	        }else{
	        	isshu=true;
	        }

			
		}

		public void setList(List<String> list_gameGameInfos) {
			this.list_gameGameInfos = list_gameGameInfos;

		}

		@Override
		public int getCount() {
			// Reporting Integer.MAX_VALUE lets the gallery scroll without end; getView wraps each
			// position with % filePaths.length.
			return Integer.MAX_VALUE;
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
		public View getView(int position, View convertView, ViewGroup parentView) {

			LayoutInflater li = LayoutInflater.from(activity);
			LinearLayout linearLayout = null;
			if(isshu){
				linearLayout = (LinearLayout) li.inflate(R.layout.game_detail_introduction_gallery_item_shu, null);
			}else{
				linearLayout = (LinearLayout) li.inflate(R.layout.game_detail_introduction_gallery_item, null);
			}
			linearLayout.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.WRAP_CONTENT,Gallery.LayoutParams.WRAP_CONTENT));
			ImageView imageView = (ImageView) linearLayout .findViewById(R.id.introduction_gallery_item_img);
			// Slots whose download failed or has not finished stay null, and their image view is
			// left unset.
			if (filePaths[position % filePaths.length] != null) {
				imageView.setImageURI(Uri.parse(filePaths[position % filePaths.length]));
			}
			return linearLayout;
		}

	}

	public void networkReques() {

		// The dot array is made once but rebound on each call.
		if (imageViews == null) {
			imageViews = new ImageView[4];
		}

		imageViews[0] = (ImageView) findViewById(R.id.img_suggest1);
		imageViews[1] = (ImageView) findViewById(R.id.img_suggest2);
		imageViews[2] = (ImageView) findViewById(R.id.img_suggest3);
		imageViews[3] = (ImageView) findViewById(R.id.img_suggest4);

		if (activity.list != null) {
			for (int j = 0; j < imageViews.length; j++) {
				// Hides dots beyond the picture count: with 2 pictures, the third and fourth dots
				// are gone.
				if (j > activity.list.size() - 1) {
					imageViews[j].setVisibility(View.GONE);
				}
			}
			// One slot per URL, filled by index, so the order in which downloads finish does not
			// matter.
			filePaths=new String[activity.list.size()];
			for (int i = 0; i < activity.list.size(); i++) {
				final int index=i;
				ImageLoader.downLoad(activity.list.get(i), new ImageLoader.DownloadCallback() {
					@Override
					public void onSuccess(final String filePath) {
						handler.post(new Runnable() {

							@Override
							public void run() {
						        filePaths[index]=filePath;
							    // The adapter is built when the last slot is filled or its download fails. Earlier slots
							    // can still be null at that point, and getView skips them.
							    if (filePaths[activity.list.size()-1]!=null) {
							    	showGallery();
								}
							}
						});
					}

					@Override
					public void onFailed(int responseCode, String errorMessage) {
						// Only a failure of the last download triggers showGallery; earlier
						// failures leave their slot null.
						if (index == activity.list.size() - 1) {
							handler.post(new Runnable() {

								@Override
								public void run() {
									showGallery();
								}
							});
						}
					}
				});
			}
	

		}
	}
	

	private void showGallery() {
		// A fresh adapter is built each time, which measures the orientation again and resets
		// tx_content from activity.str.
		galleryAdapter = new GalleryAdapter(activity);
		galleryAdapter.setList(activity.list);
		myGallery.setAdapter(galleryAdapter);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Restarts the timer only if onDetachedFromWindow cancelled a running one.
		if (restartAutoGallery) {
			restartAutoGallery = false;
			galleryAutomatic(autoGalleryCount);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		if (autoGallery != null) {
			autoGallery.cancel();
			autoGallery = null;
			restartAutoGallery = true;
		}
		super.onDetachedFromWindow();
	}

	@Override
	public void refreshUI(int type) {

		networkReques();

	}

}
