/*
 * Builds a screen for trying LinkBuilder by hand. It turns a sample sentence into HTML in which
 * one phrase is linked to a linktest URI, and shows it in a clickable TextView. It also adds a
 * button that fires an ACTION_VIEW intent for the same scheme.
 */
package com.welsatix.test;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welsatix.testframework.Test;
import com.welsatix.utils.LinkBuilder;

@Test("实用工具测试")
public class UtilsTest extends Activity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout ll = new LinearLayout(this);
		TextView tv = new TextView(this);
		String src = "XXXXXXX说：张三，吃李四！";
		String res = LinkBuilder.buildLink(src, new String[]{"XXXXXXX"}, new String[]{"linktest://TestReceiver?id=123"});
		Spanned formated = Html.fromHtml(res);
		tv.setText(formated);
		tv.setLinksClickable(true);
		tv.setTextSize(24);
		// LinkMovementMethod is what lets taps on the URL spans from Html.fromHtml open the link;
		// setLinksClickable alone does not.
		tv.setMovementMethod(LinkMovementMethod.getInstance());

		Button button = new Button(this);
		button.setText("打开Activity");
		button.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri
						.parse("linktest://TestReceiver"));
				// If no installed activity handles the linktest scheme, startActivity throws
				// ActivityNotFoundException.
				startActivity(intent);
			}

		});

		// The button is added before the text, so it comes first in the LinearLayout's default
		// horizontal order.
		ll.addView(button);
		ll.addView(tv);
		setContentView(ll);
	}

}
