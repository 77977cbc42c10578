/*
 * Shows a short notice from any thread by posting the toast's creation to the main looper, using
 * the app context held by the OpenFeintInternal instance.
 */
package com.welsatix.ofhttp.internal.notification;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.welsatix.ofhttp.R;
import com.welsatix.ofhttp.internal.OpenFeintInternal;

/**
 * A one-line notice in the layout of_simple_notification, shown as a toast on the main thread.
 */
public class SimpleNotification extends Notification {

	public static void show(final String text, Category category, Type type) {
		// Read on the calling thread, so initialize must have run before show.
		final Context context = OpenFeintInternal.getInstance().getContext();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// Inflated without a parent, since the toast owns the view.
				View view = LayoutInflater.from(context).inflate(R.layout.of_simple_notification, null);
				((TextView) view.findViewById(R.id.of_text)).setText(text);
				Toast toast = new Toast(context);
				toast.setView(view);
				toast.setDuration(Toast.LENGTH_SHORT);
				toast.show();
			}
		});
	}
}
