/*
 * Draws a flipping playing card that ends on a revealed result. start() plays a squash animation,
 * and onAnimationEnd then chains turn animations that swap between two card-face images for as
 * long as no result is set. stop() records the result type and its text. The next turn to finish
 * then shows the final face and plays a return animation. For the plus, minus and pass results,
 * onDraw writes two lines of gradient-filled text over the card background; a skull result only
 * swaps the image, and a fail result flips back to the card back.
 */
package com.welsatix.yxdr.activity.treasurehouse;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.welsatix.yxdr.R;

public class PokerView extends ImageView implements Animation.AnimationListener {

	/**
	 * Each result holds a two-line label split on a newline, plus the top and bottom colours of
	 * its text gradient.
	 */
	public enum Type {
		// 骷髅
		Kulou(" \n ", 0xff10E2F3, 0xff0075B2),
		// 过关
		GuoGuan("过\n关", 0xff10E2F3, 0xff0075B2),
		// 加
		Jia("加\n%d", 0xff428C2B, 0xff224B16),
		// 减
		Jian("减\n%d", 0xffFF4C15, 0xffD61900),
		// 加百分比
		JiaP("加\n%d%%", 0xff428C2B, 0xff224B16),
		// 减百分比
		JianP("减\n%d%%", 0xffFF4C15, 0xffD61900),
		// 失败
		Fail("失\n败", 0xff10E2F3, 0xff0075B2);

		/**
		 * For Jia with 5, "加\n%d" splits into ["加", "%d"] and the second part becomes "5". For
		 * JiaP with 20 it becomes "20%", because %% is a literal percent sign. Kulou, GuoGuan and
		 * Fail skip the formatting, so they ignore the number.
		 */
		public String[] getStrings(int i) {
			String[] texts = format.split("\\n");
			if (this != GuoGuan && this != Kulou && this != Fail) {
				texts[1] = String.format(texts[1], i);
			}
			return texts;
		}

		/**
		 * The gradient runs vertically from 0 to height and repeats. Because stop() passes half
		 * the view height, each of the two text lines gets a full top-to-bottom gradient.
		 */
		public Shader getShader(float height) {
			return new LinearGradient(0, 0, 0, height, startColor, endColor, Shader.TileMode.REPEAT);
		}

		private String format;
		private int startColor;
		private int endColor;

		private Type(String format, int startColor, int endColor) {
			this.format = format;
			this.startColor = startColor;
			this.endColor = endColor;
		}
	}

	private Point position;

	/**
	 * anmTurn holds two separately loaded copies of the same turn animation, one per face image
	 * index. All three animations are compared by identity in onAnimationEnd.
	 */
	private Animation anmTurn[], anmReturn, anmSquashing;

	private Paint paint;
	private boolean drawing;

	private boolean selected;
	private boolean end;

	private String[] texts;
	private Shader shader;
	private Type type;

	private int[] pokerImgIds = { R.drawable.treasure_zhipai_wenhao, R.drawable.treasure_zhipai_back };
	/**
	 * Alternates between 0 and 1 to choose the next face image and turn animation.
	 */
	private int pokerAnimationIndex = 0;

	/**
	 * In the XML constructors, initAttrs replaces this value before init() copies it into the
	 * paint, so that call order must be kept.
	 */
	private float fontSize = 24;

	public PokerView(Context context) {
		super(context);
		init();
	}

	public PokerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAttrs(attrs);
		init();
	}

	public PokerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initAttrs(attrs);
		init();
	}

	private void init() {
		position = new Point();
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setTextSize(fontSize);
		Typeface typeface = Typeface.create(Typeface.DEFAULT_BOLD, Typeface.BOLD);
		paint.setTypeface(typeface);
		paint.setFakeBoldText(true);
		// The shadow radius and offsets scale with the font size, for example 24 gives 1.5 px. The
		// colour 0x0 is fully transparent.
		paint.setShadowLayer(fontSize / 16, fontSize / 16, fontSize / 16, 0x0);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	private void initAttrs(AttributeSet attrs) {
		TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.PokerView);
		fontSize = ta.getDimensionPixelSize(0, 24);
		ta.recycle();
	}

	/**
	 * The gradient is sized from getHeight(), so this must be called after layout. The reveal
	 * itself happens only when the next turn animation ends, because end is checked there.
	 */
	public void stop(Type type, int num) {
		end = true;
		this.type = type;
		texts = type.getStrings(num);
		shader = type.getShader(getHeight() / 2f);
		paint.setShader(shader);
		selected = true;
	};

	@Override
	public boolean isSelected() {
		return selected;
	}

	/**
	 * Only the squash animation is started here; the flipping chain begins when it ends.
	 */
	public void start() {
		startAnimation(getSquashingAnimation());
	}

	public void setPosition(int x, int y) {
		position.x = x;
		position.y = y;
	};

	public Point getPosition() {
		return position;
	};

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Baselines sit at 7/16 and 13/16 of the height; on a card 160 px tall that is 70 and 130,
		// centred horizontally.
		if (drawing && type != Type.Kulou) {
			canvas.drawText(texts[0], getWidth() / 2f, getHeight() * 7f / 16f, paint);
			canvas.drawText(texts[1], getWidth() / 2f, getHeight() * 13f / 16f, paint);
		}
	}

	private Animation getSquashingAnimation() {
		// Loaded once and cached, so the identity checks in onAnimationEnd match the same instance
		// every time.
		if (anmSquashing == null) {
			anmSquashing = AnimationUtils.loadAnimation(getContext(), R.anim.treasure_scale_squashing);
			anmSquashing.setAnimationListener(this);
		}
		return anmSquashing;
	}

	private Animation getReturnAnimation() {
		if (anmReturn == null) {
			anmReturn = AnimationUtils.loadAnimation(getContext(), R.anim.treasure_scale_return);
			anmReturn.setAnimationListener(this);
		}
		return anmReturn;
	}

	private Animation[] getTurnAnimation() {
		if (anmTurn == null) {
			anmTurn = new Animation[2];
			anmTurn[0] = AnimationUtils.loadAnimation(getContext(), R.anim.treasure_scale_turn);
			anmTurn[0].setAnimationListener(this);
			anmTurn[1] = AnimationUtils.loadAnimation(getContext(), R.anim.treasure_scale_turn);
			anmTurn[1].setAnimationListener(this);
		}
		return anmTurn;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		if (animation == anmSquashing) {
			setImageResource(pokerImgIds[pokerAnimationIndex]);
			startAnimation(getTurnAnimation()[pokerAnimationIndex]);
			// XOR toggles the index between 0 and 1, so the next turn shows the other face.
			pokerAnimationIndex ^= 1;
		} else if (animation == anmReturn) {
			// After the card has settled, end is cleared; a failed card is made clickable again.
			end = false;
			if (type == Type.Fail) {
				setClickable(true);
			}
		} else if (end) {
			if (type == Type.Fail) {
				setImageResource(R.drawable.treasure_zhipai_back);
				selected = false;
				// Starting over from index 0 makes the next start() begin on the first face image.
				pokerAnimationIndex = 0;
				startAnimation(getReturnAnimation());
			} else {
				if (type == Type.Kulou) {
					setImageResource(R.drawable.treasure_zhipai_skull);
				} else {
					drawing = true;
					setImageResource(R.drawable.treasure_zhipai_bg);
				}
				startAnimation(getReturnAnimation());
			}
		} else {
			setImageResource(pokerImgIds[pokerAnimationIndex]);
			startAnimation(getTurnAnimation()[pokerAnimationIndex]);
			pokerAnimationIndex ^= 1;
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}
}
