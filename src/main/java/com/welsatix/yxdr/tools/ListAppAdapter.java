/*
 * Shows a list of resolved activities, each row holding the app's icon and label loaded through
 * PackageManager. The list is kept by reference, so changes to it appear after
 * notifyDataSetChanged.
 */
package com.welsatix.yxdr.tools;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welsatix.yxdr.R;

import java.util.List;

/**
 * 可用来下载的应用商店列表：每行是商店的图标和名字
 */
public class ListAppAdapter extends BaseAdapter {

	private List<ResolveInfo> mlist;
	private Context context;

	public ListAppAdapter(List<ResolveInfo> mlist, Context context) {
		this.mlist = mlist;
		this.context = context;
	}

	@Override
	public int getCount() {
		return mlist.size();
	}

	@Override
	public Object getItem(int position) {
		return mlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated with no parent, so layout_ attributes on the row's root are not applied.
			convertView = View.inflate(context, R.layout.download_list_item, null);
		}
		PackageManager pm = context.getPackageManager();
		// loadIcon and loadLabel run again on every bind, on the calling thread.
		ResolveInfo info = mlist.get(position);
		((ImageView) convertView.findViewById(R.id.im1)).setImageDrawable(info.loadIcon(pm));
		((TextView) convertView.findViewById(R.id.te1)).setText(info.loadLabel(pm));
		return convertView;
	}
}
