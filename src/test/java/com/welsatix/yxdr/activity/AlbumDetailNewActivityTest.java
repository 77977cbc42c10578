/*
 * Drives the album screen against the StandInServer. The first test views another user's freshly
 * uploaded photo, praises it, comments on it and opens the picture zoomed. The second test picks,
 * rotates and uploads a photo of the user's own, then deletes it. Rows are found by the topic
 * field of the adapter's map items. They are tapped on a row view built from the adapter, so the
 * list never needs a layout. Waits go through server.until, and server.settle is called between a
 * list loading and a tap on it.
 */
package com.welsatix.yxdr.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welsatix.ofhttp.OFHttpProxy;
import com.welsatix.standin.StandInRule;
import com.welsatix.standin.StandInRule.Reply;
import com.welsatix.standin.StandInServer;
import com.welsatix.yxdr.R;
import com.welsatix.yxdr.control.ImageLoader;
import com.welsatix.yxdr.control.PhotoControl;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AlbumDetailNewActivityTest {
	@Rule
	public StandInRule server = new StandInRule();

	private String logIn(String accountName, String name) throws Exception {
		// The store's new user id is what the album intent's user_id extra carries.
		String id = StandInServer.store.addUser(accountName, name, "123456", 1).getString("id");
		Reply reply = new Reply();
		OFHttpProxy.getInstance().login(accountName, "123456", "", reply);
		server.await(reply);
		return id;
	}

	/** A JPEG file as the picker gives it. */
	private static File picture() throws Exception {
		File picked = File.createTempFile("picked", ".jpg");
		try (FileOutputStream out = new FileOutputStream(picked)) {
			// A 40x20 ARGB bitmap written as JPEG, used as the file the picker returns.
			Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return picked;
	}

	/** The photo with this topic in the list, or null. */
	private static Map<?, ?> photo(ListView list, String topic) {
		ListAdapter adapter = list.getAdapter();
		// A null adapter, whether not loaded yet or emptied, gives null just as a missing topic
		// does.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			if (topic.equals(((Map<?, ?>) adapter.getItem(i)).get("topic"))) {
				return (Map<?, ?>) adapter.getItem(i);
			}
		}
		return null;
	}

	/** The row of the photo with this topic, waiting for the list to show it. */
	private int row(final ListView list, final String topic) throws Exception {
		server.until(() -> photo(list, topic) != null);
		// No bound is needed, because the wait above ensures the topic is present; items are
		// compared by identity with the map that photo() returns.
		for (int i = 0;; i++) {
			if (list.getAdapter().getItem(i) == photo(list, topic)) {
				return i;
			}
		}
	}

	/** The album as it opens. */
	private ListView opened(Intent intent) {
		return (ListView) Robolectric.buildActivity(AlbumDetailNewActivity.class, intent).setup().get()
				.findViewById(R.id.album_detail_listview);
	}

	private void tap(ListView list, int row, int id) {
		// Builds a new row view with no convert view and clicks one of its children, so the action
		// targets the item at that row.
		list.getAdapter().getView(row, null, list).findViewById(id).performClick();
	}

	@Test
	public void praiseAndCommentOnAUsersPhoto() throws Exception {
		// her own new photo, without comments: where other tests on this stand-in left some, the
		// panel shows a page and asks for the next at once, and while that runs it drops the reload
		// that follows my comment
		String her = logIn("albumhost", "山友");
		Done uploaded = new Done();
		PhotoControl.getInstance().reqUploadPhoto("周末去爬山", picture().getPath(), "false", "", uploaded);
		server.until(() -> uploaded.ok);
		logIn("albumfan", "相册迷");
		Intent intent = new Intent().putExtra("user_id", her).putExtra("user_name", "山友");
		final AlbumDetailNewActivity album = Robolectric.buildActivity(AlbumDetailNewActivity.class, intent).setup().get();
		// The title for another user's album.
		assertEquals("Ta的相片", ((TextView) album.findViewById(R.id.title_tv)).getText().toString());
		final ListView photos = (ListView) album.findViewById(R.id.album_detail_listview);
		int row = row(photos, "周末去爬山");
		// praises_count is held as a string in the row map; the check after the praise expects
		// exactly one more.
		int praises = Integer.parseInt((String) photo(photos, "周末去爬山").get("praises_count"));
		server.settle();
		tap(photos, row, R.id.album_item_zan_ln);
		// praised is kept as the string "true", not as a boolean.
		server.until(() -> "true".equals(photo(photos, "周末去爬山").get("praised")));
		assertEquals(praises + 1, Integer.parseInt((String) photo(photos, "周末去爬山").get("praises_count")));

		// The row is found again, because the list may have reloaded after the praise.
		tap(photos, row(photos, "周末去爬山"), R.id.album_item_pinlin_ln);
		assertEquals(View.VISIBLE, album.findViewById(R.id.album_detail_comments_ln).getVisibility());
		final ListView comments = (ListView) album.findViewById(R.id.album_detail_comments_listview);
		final View none = album.findViewById(R.id.album_detail_comments_tx);
		// Either a loaded adapter or the no-comments text means the comment panel has finished
		// loading.
		server.until(() -> comments.getAdapter() != null || none.getVisibility() == View.VISIBLE);
		((EditText) album.findViewById(R.id.content_et)).setText("风景真美");
		album.findViewById(R.id.ok_btn).performClick();
		// The new comment is expected at row 0, with the commenter's name as username.
		server.until(() -> comments.getAdapter() != null && "风景真美".equals(((Map<?, ?>) comments.getAdapter().getItem(0)).get("body")));
		assertEquals("相册迷", ((Map<?, ?>) comments.getAdapter().getItem(0)).get("username"));

		// Back while the comment panel is open must bring the photo list back instead of leaving
		// the screen.
		album.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(View.VISIBLE, album.findViewById(R.id.album_detail_list_ln).getVisibility());

		// the picture, once the list has loaded it, opens zoomed in steps
		tap(photos, row(photos, "周末去爬山"), R.id.album_item_img);
		Intent big = shadowOf(album).getNextStartedActivity();
		// The scale screen opens the local cache file named by the fileName extra, so the test
		// waits for that file to be written.
		final File cached = new File(ImageLoader.getLocalPath(big.getStringExtra("fileName")));
		server.until(() -> cached.exists());
		ScaleImageActivity scale = Robolectric.buildActivity(ScaleImageActivity.class, big).setup().get();
		ImageView image = (ImageView) scale.findViewById(R.id.image_iv);
		int width = image.getDrawable().getIntrinsicWidth();
		((ViewGroup) scale.findViewById(R.id.zoom_controls_btn)).getChildAt(1).performClick();
		assertEquals(width * 1.2, image.getDrawable().getIntrinsicWidth(), 1);
	}

	@Test
	public void pickTurnUploadAndDeleteMyPhoto() throws Exception {
		String me = logIn("albumowner", "相册迷");
		File picked = picture();
		// the space's upload button opens my album with the picker
		final AlbumDetailNewActivity album = Robolectric.buildActivity(AlbumDetailNewActivity.class,
				new Intent().putExtra("type", R.id.upload_image_btn).putExtra("user_id", me)).setup().get();
		final View empty = album.findViewById(R.id.album_detail_info_tx);
		// The empty-album text shows that the new user has no photos before the upload.
		server.until(() -> empty.getVisibility() == View.VISIBLE);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent pick = shadowOf(album).getNextStartedActivity();
		shadowOf(album).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		Intent turn = shadowOf(album).getNextStartedActivity();
		final RotateImageActivity rotate = Robolectric.buildActivity(RotateImageActivity.class, turn).setup().get();
		rotate.findViewById(R.id.reverse_rotate_btn).performClick();
		rotate.findViewById(R.id.ok_btn).performClick();
		server.until(() -> rotate.isFinishing());
		// The rotation's result intent is handed back to the album, which then starts
		// AlbumUploadActivity.
		shadowOf(album).receiveResult(turn, Activity.RESULT_OK, shadowOf(rotate).getResultIntent());

		final AlbumUploadActivity upload = Robolectric.buildActivity(AlbumUploadActivity.class,
				shadowOf(album).getNextStartedActivity()).setup().get();
		((EditText) upload.findViewById(R.id.title_et)).setText("我的新照片");
		upload.findViewById(R.id.right_btn).performClick();
		// The upload screen finishes after the server accepts the photo, and its last toast starts
		// with the success message.
		server.until(() -> upload.isFinishing());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("成功上传相片"));

		server.settle();
		// A new album screen fetches the list again, now with the uploaded photo.
		final ListView photos = opened(new Intent().putExtra("user_id", me));
		int row = row(photos, "我的新照片");
		server.settle();
		tap(photos, row, R.id.album_item_delete);
		ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
		// A null adapter means the list was emptied, because the deleted photo was the user's only
		// one.
		server.until(() -> photos.getAdapter() == null);
	}
}
