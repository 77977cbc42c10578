/*
 * Shows the Uri that started the activity in three stacked text views: a fixed caption, the full
 * Uri, and its id query parameter.
 */
package com.welsatix.test;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

public class LinkBuilderTest extends Activity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout ll = new LinearLayout(this);
		ll.setOrientation(LinearLayout.VERTICAL);
		TextView tv = new TextView(this);
		tv.setText("启动成功, Uri：");
		TextView uriTextView = new TextView(this);
		// The activity expects to be started with a data Uri, such as from a link; if the id
		// parameter is absent, the last line shows "id : null".
		Uri uri = getIntent().getData();
		uriTextView.setText(uri.toString());
		TextView id = new TextView(this);
		id.setText("id : " + uri.getQueryParameter("id"));
		ll.addView(tv);
		ll.addView(uriTextView);
		ll.addView(id);
		setContentView(ll);
	}
	
}
