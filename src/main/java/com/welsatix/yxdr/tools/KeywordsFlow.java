/*
 * Each keyword becomes a TextView with a stored pair of fractions. go2Show rebuilds the children
 * and the places list in the same order, and onLayout turns child i's pair into pixels inside the
 * padded area. The vertical fractions come from a shuffled order of rows, so no two keywords share
 * one.
 */
package com.welsatix.yxdr.tools;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * 关键词云：feedKeyword放入关键词（最多MAX个），go2Show把它们散放在随机位置（每个一行）并以动画显示，
 * rubKeywords清空。点一个关键词时把它的TextView交给setOnItemClickListener的监听者。
 */
public class KeywordsFlow extends FrameLayout {

	private static final int MAX = 12;
	/** go2Show的动画：1 关键词从小放大进入，2 从大缩小进入 */
	private static final int ANIMATION_IN = 1;

	/**
	 * Text colors; each keyword takes one of the five at random.
	 */
	private static final int[] COLORS = { 0xFF117CD4, 0xFFE5691E, 0xFF3A9A3A, 0xFF9B3DB8, 0xFFCC3344 };

	private Context context;
	private long duration = 800;
	private OnClickListener itemClickListener;
	private List<String> keywords = new ArrayList<String>();
	/** 每个显示着的关键词在可用宽、高里的位置比例 */
	private List<float[]> places = new ArrayList<float[]>();
	private Random random = new Random();

	public KeywordsFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public void initContext(Context context) {
		this.context = context;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public void setOnItemClickListener(OnClickListener listener) {
		itemClickListener = listener;
	}

	public boolean feedKeyword(String keyword) {
		// Once MAX keywords are held, further ones are refused with false until rubKeywords
		// empties the list.
		if (keywords.size() >= MAX) {
			return false;
		}
		return keywords.add(keyword);
	}

	public void rubKeywords() {
		keywords.clear();
	}

	public boolean go2Show(int animType) {
		// Old views and positions are dropped first, so keywords still in the list show again at
		// new random spots.
		removeAllViews();
		places.clear();
		int count = keywords.size();
		List<Integer> rows = new ArrayList<Integer>();
		for (int i = 0; i < count; i++) {
			rows.add(i);
		}
		// Shuffling 0 to count-1 gives each keyword a distinct row.
		Collections.shuffle(rows, random);
		// Any type other than ANIMATION_IN starts at scale 2 and shrinks in.
		float from = animType == ANIMATION_IN ? 0f : 2f;
		for (int i = 0; i < count; i++) {
			TextView tv = new TextView(context);
			tv.setText(keywords.get(i));
			// Size ranges from 14 to 22 sp, since nextInt(9) yields 0 to 8.
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14 + random.nextInt(9));
			tv.setTextColor(COLORS[random.nextInt(COLORS.length)]);
			tv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (itemClickListener != null) {
						itemClickListener.onClick(v);
					}
				}
			});
			// With 5 keywords, row 3 gives 3/4 = 0.75; a single keyword sits at 0.5, which avoids
			// dividing by zero.
			places.add(new float[] { random.nextFloat(), count > 1 ? rows.get(i) / (float) (count - 1) : 0.5f });
			addView(tv, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			AnimationSet set = new AnimationSet(true);
			set.addAnimation(new ScaleAnimation(from, 1f, from, 1f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
					ScaleAnimation.RELATIVE_TO_SELF, 0.5f));
			set.addAnimation(new AlphaAnimation(0f, 1f));
			set.setDuration(duration);
			tv.startAnimation(set);
		}
		// Returns false when there was nothing to show; the keyword list itself is kept.
		return count > 0;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int width = right - left - getPaddingLeft() - getPaddingRight();
		int height = bottom - top - getPaddingTop() - getPaddingBottom();
		for (int i = 0; i < getChildCount() && i < places.size(); i++) {
			View child = getChildAt(i);
			// Fraction times free space, floored at 0, keeps a child inside the box: width 500, a
			// child 100 wide and a fraction of 0.5 give x = left padding + 200.
			int x = getPaddingLeft() + (int) (places.get(i)[0] * Math.max(width - child.getMeasuredWidth(), 0));
			int y = getPaddingTop() + (int) (places.get(i)[1] * Math.max(height - child.getMeasuredHeight(), 0));
			child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
		}
	}
}
