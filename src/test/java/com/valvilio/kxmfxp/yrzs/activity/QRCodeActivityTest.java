/*
 * Checks that scanning a group's QR code in QRCodeActivity fetches the group from the backend,
 * stores its three market rows and reports completion. A second activity built from the same
 * intent, with the code still in view, must report the group as already stored. The intent is
 * taken from MainActivity's button, so any extras it adds are used.
 */
package com.valvilio.kxmfxp.yrzs.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.evreno.util.SQLDBUtils;
import com.valvilio.kxmfxp.R;
import com.velrora.sdk.ARViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;
import java.util.Map;

import stub.launcher.Host;

@RunWith(RobolectricTestRunner.class)
public class QRCodeActivityTest {

	@Before
	public void setUp() throws Exception {
		Host.server();
		Host.install();
		ARViewActivity.holdInFrontOfCamera(null);
	}

	@Test
	public void newGroupIsFetchedStoredAndShownThenSaysAlreadyStored() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.btnQRCode).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(QRCodeActivity.class.getName(), intent.getComponent().getClassName());
		ActivityController<QRCodeActivity> first = Robolectric.buildActivity(QRCodeActivity.class, intent).setup();
		// The scanned code is a URL whose id parameter names group 1001.
		ARViewActivity.holdInFrontOfCamera("http://127.0.0.1/ar/code?id=1001");
		assertTrue(Host.waitFor(() -> dialogSays("资源获取完成"), 10000));
		assertEquals(View.GONE, first.get().findViewById(R.id.progressBar1).getVisibility());
		// Rows are read back by group id: three markets, in the order the query gives, 2003 first
		// and 2001 last.
		List<Map<String, Object>> rows = new SQLDBUtils(first.get()).get(null, null, "1001");
		assertEquals(3, rows.size());
		assertEquals("2003", rows.get(0).get("id"));
		assertEquals("2001", rows.get(2).get("id"));
		first.pause().stop().destroy();

		// The code is still in view, and since the rows are already stored the new activity
		// reports the group as existing.
		Robolectric.buildActivity(QRCodeActivity.class, intent).setup();
		assertTrue(Host.waitFor(() -> dialogSays("资源已存在"), 5000));
	}

	private static boolean dialogSays(String message) {
		// Null before any alert has been shown, so polling that early returns false.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		return dialog != null && dialog.isShowing() && message.equals(String.valueOf(shadowOf(dialog).getMessage()));
	}
}
