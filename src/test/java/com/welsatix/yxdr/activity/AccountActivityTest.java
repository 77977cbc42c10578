/*
 * Drives AccountActivity against the StandInServer. Most tests add a user to StandInServer.store,
 * log in through OFHttpProxy, open the screen and wait until its content is visible. Each edit
 * goes through one of the screen's dialogs. The test confirms it by waiting for the exact toast,
 * then for the screen to load again, and reads the store's user object to see what the server
 * kept. Other tests follow the intents the screen starts: the picker and rotation for the avatar,
 * the weibo page, the download, and the about and level pages. They do this by building those
 * activities or by handing results back to the screen.
 */
package com.welsatix.yxdr.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.welsatix.ofhttp.OFHttpProxy;
import com.welsatix.share.AuthActivity;
import com.welsatix.standin.StandInRule;
import com.welsatix.standin.StandInRule.Reply;
import com.welsatix.standin.StandInServer;
import com.welsatix.standin.VersionPaths;
import com.welsatix.yxdr.R;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountActivityTest {
	@Rule
	public StandInRule server = new StandInRule();

	/**
	 * Set by logInAndOpen or rebuilt inside a test; loaded() and text() always read the instance
	 * held here.
	 */
	private AccountActivity account;

	private JSONObject logInAndOpen(String accountName) throws Exception {
		// The test reads the returned JSON object again after edits without fetching it, so it
		// expects the store to change this same object.
		JSONObject user = StandInServer.store.addUser(accountName, "旧昵称", "123456", 1);
		Reply reply = new Reply();
		OFHttpProxy.getInstance().login(accountName, "123456", "", reply);
		server.await(reply);
		account = Robolectric.buildActivity(AccountActivity.class).setup().get();
		loaded();
		return user;
	}

	/** Waits until the account is (re)loaded and shown. */
	private void loaded() throws Exception {
		// A visible content_ll marks a finished load; after each edit the screen loads again, so
		// tests call loaded() before reading texts.
		server.until(() -> account.findViewById(R.id.content_ll).getVisibility() == View.VISIBLE);
	}

	private void fill(Dialog dialog, int id, String text) {
		((EditText) dialog.findViewById(id)).setText(text);
	}

	/** Presses the dialog's ok and waits for the toast. */
	private void ok(Dialog dialog, final String toast) throws Exception {
		// Cleared first, so that a toast from an earlier step cannot satisfy the wait.
		ShadowToast.reset();
		dialog.findViewById(R.id.ok_btn).performClick();
		// Calling equals on the expected text also copes with a null latest toast while none has
		// appeared.
		server.until(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	private String text(int id) {
		return ((TextView) account.findViewById(id)).getText().toString();
	}

	@Test
	public void nicknameSexPasswordAndEmailAreKept() throws Exception {
		JSONObject user = logInAndOpen("acctowner");
		account.findViewById(R.id.name_tv).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		fill(dialog, R.id.name_et, "新昵称");
		ok(dialog, "昵称修改成功");
		loaded();
		assertEquals("昵称：新昵称", text(R.id.name_tv));

		ShadowToast.reset();
		account.findViewById(R.id.female_rb).performClick();
		server.until(() -> "性别修改成功".equals(ShadowToast.getTextOfLatestToast()));
		// Tapping the female button must store sex as 0 on the server's user object.
		assertEquals(0, user.getInt("sex"));
		loaded();

		account.findViewById(R.id.update_password_tv).performClick();
		dialog = ShadowDialog.getLatestDialog();
		fill(dialog, R.id.old_password_et, "000000");
		fill(dialog, R.id.new_password_et, "654321");
		fill(dialog, R.id.confirm_password_et, "654321");
		// A wrong old password must be refused while the dialog stays usable; the same dialog is
		// then filled with the right one and succeeds.
		ok(dialog, "原密码错误");
		fill(dialog, R.id.old_password_et, "123456");
		ok(dialog, "密码修改成功");
		loaded();

		account.findViewById(R.id.email_tv).performClick();
		dialog = ShadowDialog.getLatestDialog();
		// The email change is confirmed with the new password set in the previous step.
		fill(dialog, R.id.password_et, "654321");
		fill(dialog, R.id.email_et, "owner@example.com");
		ok(dialog, "邮箱修改成功");
		loaded();
		assertEquals("邮箱：owner@example.com", text(R.id.email_tv));

		Reply reply = new Reply();
		OFHttpProxy.getInstance().login("acctowner", "654321", "", reply);
		// A 200 from logging in with the new password shows that the password change reached the
		// server.
		assertEquals(200, server.await(reply).code);
	}

	@Test
	public void opensWithNoOneLoggedIn() {
		Robolectric.buildActivity(AccountActivity.class).setup();
		// With no one logged in, opening the screen shows no dialog, unlike the guest case below,
		// where the activation dialog opens at once.
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void aGuestActivatesWithNamePasswordAndSex() throws Exception {
		Reply reply = new Reply();
		// A weibo log-in makes a guest user, whose id is read to look the user up in the store
		// afterwards.
		OFHttpProxy.getInstance().weiboLogin("7700001", reply);
		server.await(reply);
		String id = OFHttpProxy.getInstance().getCurrentUser().userID();
		account = Robolectric.buildActivity(AccountActivity.class).setup().get();
		Dialog regist = ShadowDialog.getLatestDialog();
		fill(regist, R.id.etName, "guestnew");
		fill(regist, R.id.etPassword, "abc123");
		// radio0 is the choice that the store must record as sex 0.
		regist.findViewById(R.id.radio0).performClick();
		regist.findViewById(R.id.btnSubmit).performClick();
		server.until(() -> "账号激活成功".equals(ShadowToast.getTextOfLatestToast()));
		// A freshly built screen shows the activated account's user name.
		account = Robolectric.buildActivity(AccountActivity.class).setup().get();
		loaded();
		assertEquals("用户名：guestnew", text(R.id.username_tv));
		JSONObject user = StandInServer.store.user(id);
		assertEquals(0, user.getInt("sex"));
		assertTrue(user.getBoolean("has_set_password"));
	}

	/** The activation dialog's hints show whole (real text widths; the stand-in reached by HTTP alone). */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aGuestsActivationDialogShowsItsHintsWhole() throws Exception {
		Reply reply = new Reply();
		OFHttpProxy.getInstance().weiboLogin("7700002", reply);
		server.await(reply);
		Robolectric.buildActivity(AccountActivity.class).setup();
		Dialog regist = ShadowDialog.getLatestDialog();
		for (int id : new int[] { R.id.etName, R.id.etPassword }) {
			EditText field = (EditText) regist.findViewById(id);
			// getTotalPaddingLeft and getTotalPaddingRight include any compound drawables, so the
			// bound is the width left for text; the hint's measured width must fit inside it.
			assertTrue(field.getPaint().measureText(field.getHint().toString()) <= field.getWidth()
					- field.getTotalPaddingLeft() - field.getTotalPaddingRight());
		}
	}

	@Test
	public void avatarFromAPickedPhotoTurnedAndUploaded() throws Exception {
		JSONObject user = logInAndOpen("acctavatar");
		String before = user.getString("profile_picture_url");
		File photo = File.createTempFile("picked", ".jpg");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		account.findViewById(R.id.avatar_iv).performClick();
		// Item 1 of the avatar dialog must start the ACTION_GET_CONTENT picker, as checked below.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent pick = shadowOf(account).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// Handing the photo's file URI back as the picker's result makes the screen start the
		// rotation activity next.
		shadowOf(account).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

		Intent turn = shadowOf(account).getNextStartedActivity();
		final RotateImageActivity rotate = Robolectric.buildActivity(RotateImageActivity.class, turn).setup().get();
		rotate.findViewById(R.id.rotate_btn).performClick();
		rotate.findViewById(R.id.ok_btn).performClick();
		// ok finishes RotateImageActivity with a result intent, which is then handed to the
		// account screen as its result.
		server.until(() -> rotate.isFinishing());
		shadowOf(account).receiveResult(turn, Activity.RESULT_OK, shadowOf(rotate).getResultIntent());
		server.until(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("上传成功"));
		// After the upload toast, the store's picture URL must differ from the one read at log-in.
		assertFalse(before.equals(user.getString("profile_picture_url")));
	}

	@Test
	public void bindAndUnbindSinaAndTencentWeiboThroughTheServedPage() throws Exception {
		logInAndOpen("acctweibo");
		// Pairs of clickable row and status text, one pair for each weibo; bound[i] is the toast
		// expected for row i.
		int[][] weibos = { { R.id.xweibo_ll, R.id.xweibo_tv }, { R.id.tweibo_ll, R.id.tweibo_tv } };
		String[] bound = { "绑定新浪微博成功", "绑定腾讯微博成功" };
		for (int i = 0; i < 2; i++) {
			final int tv = weibos[i][1];
			server.until(() -> text(tv).equals("未绑定"));
			account.findViewById(weibos[i][0]).performClick();
			final Intent[] started = new Intent[1];
			// The intent is kept from inside the lambda because getNextStartedActivity removes it;
			// a one-element array works around the rule that lambdas capture only effectively
			// final locals.
			server.until(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
			// the user gives a weibo account on the served page, which answers with the bridge's call
			HttpURLConnection page = (HttpURLConnection) new URL(started[0].getStringExtra("url")).openConnection();
			// The page is sent an account field by POST, and its answer must contain the bridge
			// call that AuthActivity is then given directly.
			page.setDoOutput(true);
			page.getOutputStream().write(("account=weibo" + i).getBytes());
			assertTrue(new String(page.getInputStream().readAllBytes(), "UTF-8").contains("ShareInterface.sns_login_callback(1)"));
			AuthActivity auth = Robolectric.buildActivity(AuthActivity.class, started[0]).setup().get();
			auth.sns_login_callback(1);
			// trim, because the second status text can carry whitespace around it, as the check
			// after the loop also shows.
			server.until(() -> text(tv).trim().equals("已绑定"));
			assertEquals(bound[i], ShadowToast.getTextOfLatestToast());
		}
		// A new screen must show both weibos as bound, which shows the server kept the bindings
		// beyond the old screen's own state.
		account = Robolectric.buildActivity(AccountActivity.class).setup().get();
		server.until(() -> text(R.id.xweibo_tv).equals("已绑定") && text(R.id.tweibo_tv).trim().equals("已绑定"));

		for (int i = 0; i < 2; i++) {
			final int tv = weibos[i][1];
			account.findViewById(weibos[i][0]).performClick();
			// Unbinding asks for confirmation before it is sent.
			ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
			server.until(() -> text(tv).equals("未绑定"));
			assertEquals("解绑微博成功", ShadowToast.getTextOfLatestToast());
		}
		account = Robolectric.buildActivity(AccountActivity.class).setup().get();
		server.until(() -> text(R.id.xweibo_tv).equals("未绑定") && text(R.id.tweibo_tv).equals("未绑定"));
	}

	@Test
	public void aNewerVersionIsOfferedForDownload() throws Exception {
		logInAndOpen("acctupdate");
		// A static switch shared by every test; the finally block turns it off even when the wait
		// fails.
		VersionPaths.newVersion = true;
		try {
			account.findViewById(R.id.view_update_tv).performClick();
			server.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		} finally {
			VersionPaths.newVersion = false;
		}
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("示例应用客户端升级到V.1.1.0，快去体验吧", shadowOf(offer).getMessage().toString());
		offer.getButton(Dialog.BUTTON_POSITIVE).performClick();
		final Intent[] started = new Intent[1];
		server.until(() -> (started[0] = shadowOf(account).getNextStartedActivity()) != null);
		Intent download = started[0];
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		// The download URL is built from the server's base URL followed by the served path of the
		// new version's file.
		assertEquals(StandInServer.url() + "/downloads/android/gamemaster_V1.1.0_default.apk", download.getDataString());
	}

	@Test
	public void aboutAndLevelPages() throws Exception {
		logInAndOpen("acctabout");
		account.findViewById(R.id.about_tv).performClick();
		// The about page is built from the intent that the click started.
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, shadowOf(account).getNextStartedActivity()).setup().get();
		assertEquals("当前版本：1.0", ((TextView) about.findViewById(R.id.about_tx2)).getText().toString());
		account.findViewById(R.id.view_level_tv).performClick();
		// Only the level page's class is checked; it is not built.
		assertEquals(ViewLevelActivity.class.getName(), shadowOf(account).getNextStartedActivity().getComponent().getClassName());
	}
}
