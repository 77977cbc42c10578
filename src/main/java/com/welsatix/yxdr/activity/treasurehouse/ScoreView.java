/*
 * Shows a score as a fixed number of digit columns, optionally split by divider lines or images,
 * and can count up or down to a new value. setScore stores the target value. Each onDraw pass
 * draws the displayed value, moves it a step toward the target, and requests another frame until
 * the two match. operateText turns a number into exactly figure characters, padding on the left or
 * keeping only the lowest digits.
 */
package com.welsatix.yxdr.activity.treasurehouse;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.welsatix.yxdr.R;

public class ScoreView extends View {
	// 位数
	private int figure = 4;
	// 当前成绩
	private long score = 0;
	// 显示成绩
	private long oldScore = 0;
	// 分割线颜色
	private int dividerColor = Color.WHITE;
	// 分割线宽
	private int dividerWidth = 2;

	private Paint paint;
	// 分割线图片
	private Bitmap divider;

	private RectF dstRect;
	private Rect srcRect;

	// 控件尺寸
	private int width, height;

	// 是否需要零化
	private boolean zeroize = true;

	// 字体颜色
	private int fontColor = 0xaa000000;
	// 字体大小
	private float fontSize = 24;

	/**
	 * Direction of each counting step: +1 when counting up, -1 when counting down.
	 */
	private int plusMinus = 1;

	/**
	 * Always figure characters long once built; it stays null until an attribute set or setScore
	 * builds it, and onDraw then draws nothing.
	 */
	private char[] text;

	public ScoreView(Context context) {
		super(context);
		init(null);
	}

	public ScoreView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	public ScoreView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
	}

	private void init(AttributeSet attrs) {
		if (attrs != null) {
			initAttrs(attrs);
		}
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStrokeWidth(50f);
		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(fontSize);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setShadowLayer(2, 2, 2, 0x55555555);
		dstRect = new RectF(0, 0, 0, 0);
	}

	private void initAttrs(AttributeSet attrs) {
		TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.ScoreView);
		figure = ta.getInteger(0, figure);
		score = ta.getInteger(1, (int) score);
		int dividerId = ta.getResourceId(2, 0);
		if (dividerId != 0) {
			// When the divider comes from attributes, srcRect stays null, and drawBitmap then uses
			// the whole bitmap.
			divider = BitmapFactory.decodeResource(getResources(), dividerId);
		}
		dividerColor = ta.getColor(3, dividerColor);
		dividerWidth = ta.getDimensionPixelSize(4, 0);
		zeroize = ta.getBoolean(5, true);
		fontColor = ta.getColor(6, fontColor);
		fontSize = ta.getDimensionPixelSize(7, 24);
		ta.recycle();
		// The inflated value is shown as it is, with no counting.
		oldScore = score;
		operateText(oldScore);
	}

	public void setScore(long score, boolean animation) {
		oldScore = this.score;
		this.score = score;
		// Without animation the displayed value jumps straight to the target; onDraw's step then
		// lands back on it through the clamp.
		if (!animation) {
			oldScore = score;
		}
		plusMinus = score > oldScore ? 1 : -1;
		invalidate();
		operateText(oldScore);
	}

	public void setFigure(int figure) {
		// figure divides the width in onDraw, so zero or negative values are rejected.
		if (figure < 1) {
			throw new IllegalArgumentException("请设置正确的位数（大于１）");
		}
		this.figure = figure;
	}

	public void setZeroize(boolean zeroize) {
		this.zeroize = zeroize;
	}

	public void setFontSize(float fontSize) {
		this.fontSize = fontSize;
		paint.setTextSize(fontSize);
	}

	public void setFontColor(int fontColor) {
		this.fontColor = fontColor;
	}

	public void setDivider(int resId) {
		divider = BitmapFactory.decodeResource(getResources(), resId);
		srcRect = new Rect(0, 0, divider.getWidth(), divider.getHeight());
	}

	public void setDividerColor(int color) {
		dividerColor = color;
	}

	public void setDividerWidth(int width) {
	};

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (text == null || text.length == 0) {
			return;
		}
		width = getWidth();
		height = getHeight();
		// 起始线
		int startX = width / figure;
		float x;
		dstRect.bottom = height;
		// 画分割线 如果有图片,则用图片,否则用分割线
		if (divider != null) {
			for (x = startX; x < width; x += startX) {
				dstRect.left = x - divider.getWidth() / 2f;
				dstRect.right = x + divider.getWidth() / 2f;
				canvas.drawBitmap(divider, srcRect, dstRect, paint);
			}
		} else if (dividerColor != Color.WHITE) {
			for (x = startX; x < width; x += startX) {
				dstRect.left = x - dividerWidth / 2f;
				dstRect.right = x + dividerWidth / 2f;
				paint.setColor(dividerColor);
				canvas.drawRect(dstRect, paint);
			}
		}
		paint.setColor(fontColor);
		x = startX / 2f;
		// Lowers the baseline by a third of the font size to roughly centre the digits; height 60
		// and font 24 give 38.
		float y = height / 2f + fontSize / 3;
		// 转化成char数组
		operateText(oldScore);
		// 开始画字
		for (int i = 0; i < figure; i++) {
			canvas.drawText(text, i, 1, x, y, paint);
			x += startX;
		}
		// 一直更新，直到显示成绩等于当前成绩
		if (oldScore != score) {
			invalidate();
		}
		// The step is 1/120 of the remaining gap plus one, using integer division. From 100 to
		// 1000: 900/120 = 7, plus 1, gives 108. Near the target the step shrinks to one per frame.
		oldScore += (score - oldScore) / 120 + plusMinus;
		// A value that reaches or passes the target is clamped to it, so it never overshoots.
		if ((oldScore - score) * plusMinus >= 0) {
			oldScore = score;
		}
	}

	/**
	 * With figure 4: 42 becomes "0042" when zeroize is set, or "  42" when it is not. 123456
	 * becomes "3456", keeping only the last four digits.
	 */
	private void operateText(long old) {
		String string = String.valueOf(old);
		text = new char[figure];
		for (int i = 0; i < figure; i++) {
			if (string.length() > figure) {
				text[i] = string.charAt(string.length() + i - figure);
			} else {
				if (i < (figure - string.length())) {
					text[i] = zeroize ? '0' : ' ';
				} else {
					text[i] = string.charAt(i - (figure - string.length()));
				}
			}
		}
	}
}
