/*
 * Backs a grid of face pictures taken from the fixed FACES table and reuses recycled views. The
 * same table feeds the static ImageGetter that Html uses when it renders message text, so the
 * index shown in the grid and the id rendered from a tag stay in step.
 */
package com.welsatix.yxdr.tools;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.welsatix.yxdr.R;
import com.welsatix.yxdr.YXDRApplication;

/**
 * 表情选择格子。第position个表情的id就是position，写成Encoding.getImgTag(id)，
 * getImageGetter把<img src="id">画成对应的表情（与Encoding的文字表情一样按25取余）。
 */
public class FaceAdapter extends BaseAdapter {

	/**
	 * Order matters: a face's index is its id, so inserting or reordering entries changes which
	 * picture an already stored id shows.
	 */
	private static final int[] FACES = { R.drawable.face1, R.drawable.face2, R.drawable.face3, R.drawable.face4,
			R.drawable.face5, R.drawable.face6, R.drawable.face7, R.drawable.face8, R.drawable.face9,
			R.drawable.face10, R.drawable.face11, R.drawable.face12, R.drawable.face13, R.drawable.face14,
			R.drawable.face15, R.drawable.face16, R.drawable.face17, R.drawable.face18, R.drawable.face19,
			R.drawable.face20, R.drawable.face21, R.drawable.face22, R.drawable.face23, R.drawable.face24,
			R.drawable.face25 };

	private static final Html.ImageGetter imageGetter = new Html.ImageGetter() {
		public Drawable getDrawable(String source) {
			int id;
			try {
				// A src that is not an integer gets no face; the getter returns null.
				id = Integer.parseInt(source);
			} catch (NumberFormatException e) {
				return null;
			}
			// abs of the remainder keeps negative ids in range: -3 % 25 is -3, which maps to index
			// 3, face4, and 27 maps to index 2, face3.
			Drawable d = YXDRApplication.getInstance().getResources().getDrawable(FACES[Math.abs(id % FACES.length)]);
			// Bounds must be set before the drawable is drawn in text; this uses the picture's
			// natural size.
			d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			return d;
		}
	};

	private LayoutInflater inflater;

	public FaceAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	public static Html.ImageGetter getImageGetter() {
		return imageGetter;
	}

	@Override
	public int getCount() {
		return FACES.length;
	}

	@Override
	public Object getItem(int position) {
		return FACES[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses convertView when given; the root of the item layout must be an ImageView, or the
		// cast fails.
		ImageView iv = (ImageView) (convertView == null ? inflater.inflate(R.layout.msg_talk_face_item, parent, false)
				: convertView);
		iv.setImageResource(FACES[position]);
		return iv;
	}
}
