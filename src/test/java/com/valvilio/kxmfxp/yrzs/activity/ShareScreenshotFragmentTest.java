/*
 * Robolectric tests of the SDK's screenshot dialog fragment, hosted by a bare FragmentActivity.
 * setUp writes a small JPEG into the cache folder. show() opens the dialog on a file and runs the
 * main looper so the dialog exists, and click() presses a button and runs the looper again so the
 * button's work completes. The first test saves, checks the posted notification and the written
 * file, then reopens the dialog and checks the share chooser. The second test saves a file that
 * was never written and expects the failure toast.
 */
package com.valvilio.kxmfxp.yrzs.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;

import com.valvilio.kxmfxp.R;
import com.velrora.sdk.fragments.ShareScreenshotFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stub.launcher.Host;

import java.io.File;
import java.io.FileOutputStream;

/** No screen of the app shows this dialog; a plain FragmentActivity hosts it, as the SDK's fragment expects. */
@RunWith(RobolectricTestRunner.class)
public class ShareScreenshotFragmentTest {
	private FragmentActivity host;
	private File image;

	@Before
	public void setUp() throws Exception {
		// Host.install resets per-process state and grants the manifest's permissions; it has to
		// run before the activity is built.
		Host.install();
		host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		image = new File(host.getCacheDir(), "shot.jpg");
		FileOutputStream out = new FileOutputStream(image);
		// A 16x16 bitmap compressed at quality 90 gives a real, decodable JPEG, so the dialog's
		// ImageView ends up with a drawable.
		Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
	}

	private AlertDialog show(File file) {
		ShareScreenshotFragment fragment = ShareScreenshotFragment.newInstance(file.getPath(), "截图", "保存", "分享");
		// The assertions below rely on the text format being just "%s", so the notification text
		// is the saved path and the title is that path after the prefix.
		fragment.setNotification(R.drawable.ic_launcher, "已保存 %s", "%s");
		fragment.show(host.getSupportFragmentManager(), "shot");
		// show() commits the fragment asynchronously, so getDialog() would return null until the
		// main looper has run.
		ShadowLooper.idleMainLooper();
		return (AlertDialog) fragment.getDialog();
	}

	private static void click(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void showsImageThenSavesWithNotificationAndShares() {
		AlertDialog dialog = show(image);
		assertEquals("截图", shadowOf(dialog).getTitle());
		assertNotNull(((ImageView) shadowOf(dialog).getView()).getDrawable());
		// In these tests the negative button saves and the positive button shares.
		click(dialog, AlertDialog.BUTTON_NEGATIVE);
		NotificationManager nm = (NotificationManager) host.getSystemService(Context.NOTIFICATION_SERVICE);
		// This takes the first notification posted, which is the only one expected in this test.
		Notification posted = shadowOf(nm).getAllNotifications().get(0);
		String saved = posted.extras.getString(Notification.EXTRA_TEXT);
		assertEquals("已保存 " + saved, posted.extras.getString(Notification.EXTRA_TITLE));
		// A non-empty file shows that the image was actually written at the path the notification
		// reports.
		assertTrue(new File(saved).length() > 0);

		click(show(image), AlertDialog.BUTTON_POSITIVE);
		Intent chooser = shadowOf(host).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// What gets shared is a file Uri of the original image, not of the saved copy.
		assertEquals(Uri.fromFile(image), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void failedSaveToasts() {
		// none.jpg is never created, so the save has no image to write.
		click(show(new File(host.getCacheDir(), "none.jpg")), AlertDialog.BUTTON_NEGATIVE);
		assertEquals(host.getString(com.velrora.R.string.MSGE_IMAGE_SAVE_FAILED), ShadowToast.getTextOfLatestToast());
	}
}
