/*
 * Provides a full-window loading dialog with an indeterminate spinner and optional message text.
 * Both constructors build the view right away through init, so setTitle can change the text before
 * show. onCreate attaches that prebuilt view. showDialog picks a constructor by whether the text
 * is null, applies cancelability, shows the dialog and returns it so the caller can dismiss it.
 */
package com.welsatix.yxdr.tools;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welsatix.yxdr.R;

public class LoadingDialog extends Dialog {
	private Context context;
	private LinearLayout headerView;
	private TextView textView;

	public LoadingDialog(Context context, String text) {
		super(context, R.style.OFLoading);
		// init reads this field, so it must be set before the call.
		this.context = context;
		init(text);
	}

	private void init(String text) {
		headerView = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.of_native_loader, null);
		textView = (TextView) headerView.findViewById(R.id.dialog_tv);
		ProgressBar progress = (ProgressBar) headerView
				.findViewById(R.id.progress);
		progress.setIndeterminate(true);
		progress.setIndeterminateDrawable(context.getResources().getDrawable(
				R.drawable.of_native_loader_progress));

		// For null text the layout's own default text stays in place.
		if (text != null) {
			textView.setText(text);
		}
	}

	public LoadingDialog(Context context) {
		super(context, R.style.OFLoading);
		this.context = context;
		init(null);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);

		setContentView(headerView, params);
	}

	@Override
	public void setTitle(CharSequence title) {
		// Writes into the message TextView instead of a window title.
		textView.setText(title);
	}

	public static LoadingDialog showDialog(Context context, String text,
			boolean cancelableFlag) {
		LoadingDialog loadingdialog = null;
		if (text == null) {
			loadingdialog = new LoadingDialog(context);
		} else {
			loadingdialog = new LoadingDialog(context, text);
		}
		loadingdialog.setCancelable(cancelableFlag);
		loadingdialog.show();
		return loadingdialog;
	}
}
