/*
 * Only a pull down from the top of the view is handled here. The library can also pull up from the
 * bottom. Here the header is hidden with GONE and its height grows with the pull, while the
 * library hides the header above the view and scrolls the layout to show it.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welsatix.yxdr.R;

/**
 * Stand-in for the pull-to-refresh library, 1.x API (outside code that can't be had): a vertical
 * layout holding the refresh header (R.layout.pull_to_refresh_header, hidden at rest) above the
 * refreshable view. Pulling down while that view is at its top opens the header; released past the
 * header's height it shows the refreshing label and calls OnRefreshListener.onRefresh();
 * onRefreshComplete() hides the header again.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener {
		public void onRefresh();
	}

	static final int RESET = 0;
	static final int PULL_TO_REFRESH = 1;
	static final int RELEASE_TO_REFRESH = 2;
	static final int REFRESHING = 3;

	protected T refreshableView;
	private View header;
	private TextView headerText;
	private ImageView headerImage;
	private View headerProgress;
	private String pullLabel;
	private String releaseLabel;
	private String refreshingLabel;
	private OnRefreshListener onRefreshListener;
	private boolean disableScrollingWhileRefreshing = true;
	private int state = RESET;
	private boolean dragging;
	private float initialY;
	private int touchSlop;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		pullLabel = context.getString(R.string.pull_to_refresh_pull_label);
		releaseLabel = context.getString(R.string.pull_to_refresh_release_label);
		refreshingLabel = context.getString(R.string.pull_to_refresh_refreshing_label);

		header = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, this, false);
		headerText = (TextView) header.findViewById(R.id.pull_to_refresh_text);
		headerImage = (ImageView) header.findViewById(R.id.pull_to_refresh_image);
		headerProgress = header.findViewById(R.id.pull_to_refresh_progress);
		addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		refreshableView = createRefreshableView(context, attrs);
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PullToRefresh);
		if (a.hasValue(R.styleable.PullToRefresh_headerBackground)) {
			header.setBackgroundDrawable(a.getDrawable(R.styleable.PullToRefresh_headerBackground));
		}
		if (a.hasValue(R.styleable.PullToRefresh_headerTextColor)) {
			headerText.setTextColor(a.getColorStateList(R.styleable.PullToRefresh_headerTextColor));
		}
		if (a.hasValue(R.styleable.PullToRefresh_adapterViewBackground)) {
			refreshableView.setBackgroundDrawable(a.getDrawable(R.styleable.PullToRefresh_adapterViewBackground));
		}
		a.recycle();
		onRefreshComplete();
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/**
	 * True when the refreshable view shows its top, so a downward drag pulls the header.
	 */
	protected abstract boolean isReadyForPull();

	public final T getRefreshableView() {
		return refreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		onRefreshListener = listener;
	}

	public void setDisableScrollingWhileRefreshing(boolean disable) {
		disableScrollingWhileRefreshing = disable;
	}

	public void setPullLabel(String label) {
		pullLabel = label;
		updateHeader();
	}

	public void setReleaseLabel(String label) {
		releaseLabel = label;
		updateHeader();
	}

	public void setRefreshingLabel(String label) {
		refreshingLabel = label;
		updateHeader();
	}

	/**
	 * Back to rest: header hidden, ready for the next pull.
	 */
	public void onRefreshComplete() {
		state = RESET;
		dragging = false;
		// The header drops back at once in this stub; the library scrolls it out of sight with an
		// animation.
		setHeaderHeight(LayoutParams.WRAP_CONTENT);
		header.setVisibility(View.GONE);
		updateHeader();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (state == REFRESHING) {
			return disableScrollingWhileRefreshing;
		}
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			initialY = event.getY();
			dragging = false;
		} else if (event.getAction() == MotionEvent.ACTION_MOVE && event.getY() - initialY > touchSlop
				&& isReadyForPull()) {
			dragging = true;
			pullTo((int) (event.getY() - initialY) / 2);
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (state == REFRESHING) {
			return disableScrollingWhileRefreshing;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			initialY = event.getY();
			return isReadyForPull();
		case MotionEvent.ACTION_MOVE:
			if (!dragging && event.getY() - initialY > touchSlop && isReadyForPull()) {
				dragging = true;
			}
			if (dragging) {
				pullTo(Math.max((int) (event.getY() - initialY) / 2, 0));
				return true;
			}
			return false;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!dragging) {
				return false;
			}
			dragging = false;
			if (state == RELEASE_TO_REFRESH) {
				state = REFRESHING;
				// The header jumps straight to its full height here, where the library scrolls
				// smoothly to it before refreshing.
				setHeaderHeight(LayoutParams.WRAP_CONTENT);
				updateHeader();
				if (onRefreshListener != null) {
					onRefreshListener.onRefresh();
				}
			} else {
				onRefreshComplete();
			}
			return true;
		}
		return false;
	}

	private void pullTo(int distance) {
		header.setVisibility(View.VISIBLE);
		setHeaderHeight(distance);
		state = distance >= headerHeight() ? RELEASE_TO_REFRESH : PULL_TO_REFRESH;
		updateHeader();
	}

	private int headerHeight() {
		header.measure(MeasureSpec.makeMeasureSpec(Math.max(getWidth(), 1), MeasureSpec.AT_MOST),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		return Math.max(header.getMeasuredHeight(), touchSlop);
	}

	private void setHeaderHeight(int height) {
		LayoutParams lp = (LayoutParams) header.getLayoutParams();
		lp.height = height;
		header.setLayoutParams(lp);
	}

	private void updateHeader() {
		headerText.setText(state == REFRESHING ? refreshingLabel : state == RELEASE_TO_REFRESH ? releaseLabel
				: pullLabel);
		headerProgress.setVisibility(state == REFRESHING ? View.VISIBLE : View.GONE);
		headerImage.setVisibility(state == REFRESHING ? View.GONE : View.VISIBLE);
		headerImage.setImageResource(state == RELEASE_TO_REFRESH ? R.drawable.pulltorefresh_up_arrow
				: R.drawable.pulltorefresh_down_arrow);
	}
}
