/*
 * Binds each row by pairing from keys with to view ids. TextViews get the value's text, while
 * ImageViews try a resource id, then a downloaded file, then the layout's own placeholder.
 * Downloads start from getView and from the scroll callbacks, only for rows in the visible window
 * and not while flinging. Finished files are remembered per url and pushed into each ImageView
 * still bound to that url; results are posted to the main thread, where getView and the scroll
 * callbacks also run.
 */
package com.welsatix.yxdr.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welsatix.yxdr.control.ImageLoader;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * 与SimpleAdapter一样按from/to绑定每行的数据，图片由网络加载：
 * 值为数字时是drawable的id，为url时只加载屏幕上的行的图片（由onScroll告知）。
 * 列表就是调用者传入的那一个，addItems追加到它后面。
 */
public class NetableSimpleAdapter<T> extends BaseAdapter implements AbsListView.OnScrollListener {

	private LayoutInflater inflater;
	private List<? extends Map<String, ?>> data;
	private int resource;
	private String[] from;
	private int[] to;

	private ItemSetters itemSetters;
	private ItemOnClickListener itemOnClickListener;
	private int[] clickViewIds;
	private int headerViewCount = 0;
	/**
	 * from里绑到ImageView上的键，第一次getView时得知
	 */
	private Set<String> imageKeys = new HashSet<String>();

	/**
	 * firstVisible and visibleCount hold the data rows on screen from the last onScroll; before
	 * the first call they cover no rows, so getView loads nothing.
	 */
	private int scrollState = SCROLL_STATE_IDLE;
	private int firstVisible = 0;
	private int visibleCount = 0;

	/**
	 * url -> 本地图片文件；已请求的url；每个ImageView当前应显示的url及其布局里的默认图
	 */
	private Map<String, String> loadedPaths = new HashMap<String, String>();
	private Set<String> requested = new HashSet<String>();
	/**
	 * Weak keys let discarded ImageViews drop out of both maps without explicit removal.
	 */
	private Map<ImageView, String> boundUrls = new WeakHashMap<ImageView, String>();
	private Map<ImageView, Drawable> defaultImages = new WeakHashMap<ImageView, Drawable>();
	private Handler handler = new Handler(Looper.getMainLooper());

	public interface ItemSetters {
		public void setting(View v, int position);
	}

	public interface ItemOnClickListener {
		public void onClick(View v, int position);
	}

	public NetableSimpleAdapter(Context context, List<? extends Map<String, ?>> data, int resource,
			String[] from, int[] to) {
		this.inflater = LayoutInflater.from(context);
		this.data = data;
		this.resource = resource;
		this.from = from;
		this.to = to;
	}

	/**
	 * Appends to the caller's own list; notifyDataSetChanged is still needed to show the new rows.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void addItems(List<? extends Map<String, ?>> items) {
		((List) data).addAll(items);
	}

	public void setItemSettings(ItemSetters itemSetters) {
		this.itemSetters = itemSetters;
	}

	public void setOnClickListener(ItemOnClickListener itemOnClickListener, int... viewIds) {
		this.itemOnClickListener = itemOnClickListener;
		this.clickViewIds = viewIds;
	}

	/**
	 * ListView的位置含头部的行，onScroll报来的位置减去它才是数据的位置
	 */
	public void setHeaderViewCount(int headerViewCount) {
		this.headerViewCount = headerViewCount;
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Reuses a recycled row; each ImageView and TextView named in to is rewritten below, so
		// old values from the earlier row do not survive.
		View v = convertView == null ? inflater.inflate(resource, parent, false) : convertView;
		Map<String, ?> map = data.get(position);
		for (int i = 0; i < to.length && i < from.length; i++) {
			View view = v.findViewById(to[i]);
			// A null key, a null row or a missing value becomes empty text; an ImageView then
			// shows its placeholder and nothing is downloaded.
			Object value = from[i] == null || map == null ? null : map.get(from[i]);
			String text = value == null ? "" : value.toString();
			if (view instanceof ImageView) {
				// Recording the key lets loadVisibleImages find image values in rows that have no
				// view yet.
				imageKeys.add(from[i]);
				setViewImage((ImageView) view, text);
				// With firstVisible 4 and visibleCount 6, positions 4 to 9 load now; other rows
				// wait for a scroll to bring them on screen.
				if (scrollState != SCROLL_STATE_FLING && position >= firstVisible
						&& position < firstVisible + visibleCount) {
					loadImage(text);
				}
			} else if (view instanceof TextView) {
				((TextView) view).setText(text);
			}
		}
		if (itemOnClickListener != null && clickViewIds != null) {
			final ItemOnClickListener listener = itemOnClickListener;
			View.OnClickListener onClick = new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					listener.onClick(view, position);
				}
			};
			for (int id : clickViewIds) {
				View view = v.findViewById(id);
				if (view != null) {
					view.setOnClickListener(onClick);
				}
			}
		}
		if (itemSetters != null) {
			itemSetters.setting(v, position);
		}
		return v;
	}

	private void setViewImage(ImageView imageView, String value) {
		// The drawable a view holds the first time it reaches here, normally the layout's
		// placeholder, is kept as its fallback for later rows.
		if (!defaultImages.containsKey(imageView)) {
			defaultImages.put(imageView, imageView.getDrawable());
		}
		// Unbinding first stops a pending download for the row's earlier url from landing on this
		// view.
		boundUrls.remove(imageView);
		try {
			// A value that parses as an int is taken as a drawable resource id, and no url is
			// bound.
			imageView.setImageResource(Integer.parseInt(value));
			return;
		} catch (NumberFormatException e) {
		}
		String path = loadedPaths.get(value);
		if (path != null) {
			imageView.setImageURI(Uri.parse(path));
		} else {
			// Not downloaded yet: show the fallback and bind the url, so the download callback can
			// fill it in.
			imageView.setImageDrawable(defaultImages.get(imageView));
			boundUrls.put(imageView, value);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Subtracting headers turns list positions into data positions; the result is negative
		// while headers are on screen, and loadVisibleImages clamps it to 0.
		firstVisible = firstVisibleItem - headerViewCount;
		visibleCount = visibleItemCount;
		// Downloads are held back while flinging; the change to idle in onScrollStateChanged
		// catches up.
		if (scrollState != SCROLL_STATE_FLING) {
			loadVisibleImages();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		this.scrollState = scrollState;
		if (scrollState == SCROLL_STATE_IDLE) {
			loadVisibleImages();
		}
	}

	/**
	 * 请求屏幕上的行里还没有的图片
	 */
	private void loadVisibleImages() {
		int start = Math.max(firstVisible, 0);
		// end is capped at getCount, because the visible count can include footer rows.
		int end = Math.min(firstVisible + visibleCount, getCount());
		for (int p = start; p < end; p++) {
			Map<String, ?> map = data.get(p);
			for (String key : imageKeys) {
				Object value = key == null || map == null ? null : map.get(key);
				if (value != null) {
					loadImage(value.toString());
				}
			}
		}
	}

	/**
	 * 每个url成功前只有一个请求，失败后可再次请求；下载完成后在主线程换上正显示这个url的ImageView
	 */
	private void loadImage(final String url) {
		// Non-http values are skipped, and requested.add both checks and marks the url, returning
		// false when it is already in flight.
		if (!url.startsWith("http") || !requested.add(url)) {
			return;
		}
		ImageLoader.downLoad(url, new ImageLoader.DownloadCallback() {
			@Override
			public void onSuccess(final String downPath) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Storing the path first lets later getView calls show the file directly.
						loadedPaths.put(url, downPath);
						for (Map.Entry<ImageView, String> entry : boundUrls.entrySet()) {
							// Only views still bound to this url get the image; a view rebound to
							// another row in the meantime is left alone.
							if (url.equals(entry.getValue())) {
								entry.getKey().setImageURI(Uri.parse(downPath));
							}
						}
					}
				});
			}

			@Override
			public void onFailed(int responseCode, String detail) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Forgetting the url lets the next pass over visible rows request it
						// again.
						requested.remove(url);
					}
				});
			}
		});
	}
}
