/*
 * Builds a dialog from a custom layout that starts with an empty title and with the message and
 * all three buttons hidden; each setter fills in and reveals one part. The constructor runs init,
 * which binds views by the framework ids title, text1 and button1 to button3. The layout must
 * supply all five, or the later setters fail. Both setButton overloads map a DialogInterface
 * button constant to one of the buttons, give it a click handler that reports the click and then
 * dismisses, and show the button.
 */
package com.welsatix.yxdr.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welsatix.yxdr.R;

public class WebViewDialog extends Dialog {
	private TextView title;
	private TextView text;
	private Button btnPositive;
	private Button btnNegative;
	private Button btnNeutral;
	private Context context;
	private Handler handler;

	public WebViewDialog(Context context) {
		super(context, R.style.webview_dialog);

		init(context);

	}

	private void init(Context context) {
		this.context = context;
		this.handler = new Handler();
		// setContentView must come before the findViewById calls, because they search the layout
		// just set.
		this.setContentView(R.layout.webview_dialog);

		title = (TextView) this.findViewById(android.R.id.title);
		text = (TextView) this.findViewById(android.R.id.text1);

		btnPositive = (Button) this.findViewById(android.R.id.button1);
		btnNegative = (Button) this.findViewById(android.R.id.button2);
		btnNeutral = (Button) this.findViewById(android.R.id.button3);
		title.setText("");
		text.setVisibility(View.GONE);
		btnPositive.setVisibility(View.GONE);
		btnNegative.setVisibility(View.GONE);
		btnNeutral.setVisibility(View.GONE);
	}

	/**
	 * Any value other than BUTTON_POSITIVE, BUTTON_NEGATIVE or BUTTON_NEUTRAL throws before any
	 * view changes. Calling again for the same button replaces its text and handler.
	 */
	public void setButton(int whichButton, CharSequence text, final Message msg) {
		Button btn;
		switch (whichButton) {
		case WebViewDialog.BUTTON_POSITIVE:
			btn = btnPositive;
			break;
		case WebViewDialog.BUTTON_NEGATIVE:
			btn = btnNegative;
			break;
		case WebViewDialog.BUTTON_NEUTRAL:
			btn = btnNeutral;
			break;
		default:
			throw new RuntimeException("whichButton请使用常量BUTTON_POSITIVE、BUTTON_NEGATIVE、BUTTON_NEUTRAL中的一个。");
		}
		btn.setText(text);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View btn) {
				// The message is sent only if it exists and has a target Handler; the dialog
				// closes either way.
				if (msg != null && msg.getTarget() != null) {
					msg.sendToTarget();
				}
				dismiss();

			}
		});
		btn.setVisibility(View.VISIBLE);

	}

	public void setButton(final int whichButton, CharSequence text,
			final DialogInterface.OnClickListener listener) {
		Button btn;
		switch (whichButton) {
		case WebViewDialog.BUTTON_POSITIVE:
			btn = btnPositive;
			break;
		case WebViewDialog.BUTTON_NEGATIVE:
			btn = btnNegative;
			break;
		case WebViewDialog.BUTTON_NEUTRAL:
			btn = btnNeutral;
			break;
		default:
			throw new RuntimeException("whichButton请使用常量BUTTON_POSITIVE、BUTTON_NEGATIVE、BUTTON_NEUTRAL中的一个。");
		}
		btn.setText(text);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View btn) {
				if (listener != null) {
					// The listener gets this dialog and the same constant the caller passed, so
					// one listener can serve all three buttons.
					listener.onClick(WebViewDialog.this, whichButton);
				}
				dismiss();

			}
		});
		btn.setVisibility(View.VISIBLE);

	}

	@Override
	public void setTitle(CharSequence text) {
		title.setText(text);
		title.setVisibility(View.VISIBLE);
	}
	public void setTitle(String text) {
		title.setText(text);
		title.setVisibility(View.VISIBLE);
	}
	@Override
	public void setTitle(int titleId) {
		title.setText(titleId);
		title.setVisibility(View.VISIBLE);
	}
	/**
	 * The view is placed below the message, above the buttons.
	 */
	public void setView(View view) {
		// This assumes the message view's parent is a LinearLayout. Each view goes right after the
		// message, so adding A and then B leaves B directly under the message and A below B.
		LinearLayout root = (LinearLayout) text.getParent();
		root.addView(view, root.indexOfChild(text) + 1);
	}
	public void setMessage(CharSequence text) {
		this.text.setVisibility(View.VISIBLE);
		this.text.setText(text);
	}
}
