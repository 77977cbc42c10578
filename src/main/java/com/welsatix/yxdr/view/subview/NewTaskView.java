package com.welsatix.yxdr.view.subview;

import android.app.AlertDialog;
import android.content.Context;

import com.welsatix.yxdr.R;

/**
 * Adds no behaviour of its own. The R.layout.space_dialog id goes to AlertDialog's theme argument.
 */
public class NewTaskView extends AlertDialog {

	public NewTaskView(Context context) {
		super(context, R.layout.space_dialog);
	}

}
