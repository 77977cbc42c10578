/*
 * Builds one row per added item inside the tracks container of play_quickaction and shows the
 * popup below an anchor view. Each row's index is fixed when it is added, and the listener is read
 * at click time, so it may be set before or after the items are added.
 */
package com.welsatix.yxdr.tools;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welsatix.yxdr.R;

/**
 * 弹在anchor下方的菜单，点一项时告诉监听者它加入的顺序和它的id，然后关闭
 */
public class QuickAction {

	private LayoutInflater inflater;
	private PopupWindow window;
	private ViewGroup tracks;
	private OnActionItemClickListener listener;

	public QuickAction(Context context) {
		inflater = LayoutInflater.from(context);
		View root = inflater.inflate(R.layout.play_quickaction, null);
		tracks = (ViewGroup) root.findViewById(R.id.tracks);
		// The last argument makes the popup focusable, so it receives key events such as back.
		window = new PopupWindow(root, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// 有背景时点窗外才会关闭
		window.setBackgroundDrawable(new ColorDrawable(0));
		window.setOutsideTouchable(true);
	}

	public void addActionItem(final ActionItem item) {
		// Taken from the child count at add time: if tracks starts empty, the first item gets 0,
		// the second 1, and so on.
		final int pos = tracks.getChildCount();
		View view = inflater.inflate(R.layout.play_action_item, tracks, false);
		((ImageView) view.findViewById(R.id.iv_icon)).setImageDrawable(item.getIcon());
		((TextView) view.findViewById(R.id.tv_title)).setText(item.getTitle());
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The window closes on click even when no listener is set.
				if (listener != null) {
					listener.onItemClick(QuickAction.this, pos, item.getActionId());
				}
				window.dismiss();
			}
		});
		tracks.addView(view);
	}

	public void show(View anchor) {
		window.showAsDropDown(anchor);
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		this.listener = listener;
	}

	public interface OnActionItemClickListener {
		public void onItemClick(QuickAction source, int pos, int actionId);
	}
}
