/*
 * Base for the app's screen views: each constructor inflates a given layout into this LinearLayout
 * and looks up shared title-bar widgets by id. It also offers helpers for a small progress
 * indicator that swaps places with the right button, for short toasts, and for a loading dialog
 * whose handle is kept so it can be dismissed later. The Context passed in must be an Activity.
 */
package com.welsatix.yxdr.view.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.welsatix.yxdr.R;
import com.welsatix.yxdr.control.BaseCallback;
import com.welsatix.yxdr.tools.LoadingDialog;

public abstract class BaseView extends LinearLayout implements Loadable {
    public Activity activity;
    public Button leftBtn;
    public TextView titleTV;
    public Button rightBtn;
    public Button bt_choice;
    public ProgressBar progressBar;
	private Dialog progressDialog;

    public BaseView(Context context, int layout) {
        super(context);
        initViews(context, layout);
    }

    public BaseView(Context context, AttributeSet attrs, int layout) {
        super(context, attrs);
        initViews(context, layout);
    }

    /**
     * Inflating with this view as root attaches the layout's children here, so the findViewById
     * calls below search them; any id missing from the layout leaves its field null.
     */
    private void initViews(Context context, int layout) {
        inflate(context, layout, this);
        activity = (Activity) getContext();

        leftBtn = (Button) findViewById(R.id.left_btn);
        titleTV = (TextView) findViewById(R.id.title_tv);
        rightBtn = (Button) findViewById(R.id.right_btn);
        bt_choice = (Button) findViewById(R.id.bt_choice);
        progressBar = (ProgressBar) findViewById(R.id.progress_small);
    }

    /**
     * Shows the progress bar or the right button, never both: true hides the button and shows the
     * bar, false does the reverse.
     */
    public void showProgress(boolean show) {

        if (show) {
            rightBtn.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        } else {
            rightBtn.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
    }

    public boolean getProgressVisible() {

        return progressBar.getVisibility() == View.VISIBLE;

    }

    public void showToast(String info) {
    	Toast.makeText(getContext(),info,Toast.LENGTH_SHORT).show();
    }
    public void showServerToast(BaseCallback.Status status, String message) {
		// On an enum, compareTo returns 0 only for the same constant, so only SERVER_EXCEPTION
		// statuses produce a toast.
		if (status.compareTo(BaseCallback.Status.SERVER_EXCEPTION)==0) {
			showToast(message);
		}
	}

    public void showProgressDialog(String info) {
    	progressDialog = LoadingDialog.showDialog(getContext(), info, true);
    }

    /**
     * The host activity hands its results on to the views that started them.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void dismissProgressDialog() {
        // The null check covers a call made before any dialog was shown.
        if (progressDialog != null && progressDialog.isShowing()) {
        	progressDialog.dismiss();
        }
    }
}
