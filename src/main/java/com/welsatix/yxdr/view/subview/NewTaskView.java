package com.welsatix.yxdr.view.subview;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Adds no behaviour of its own. The dialog uses the default AlertDialog theme of the context.
 */
public class NewTaskView extends AlertDialog {

	public NewTaskView(Context context) {
		super(context);
	}

}
