/*
 * Tests OptionActivity's settings buttons against the Host backend: the about and help pages,
 * clearing stored groups and the market table, and the update check with its download. The update
 * tests follow the real dialogs through Robolectric's dialog shadows and poll with Host.waitFor,
 * since the check and the download run on other threads. Each update test ends only when no
 * UpdateManager frame is left on any thread, so no such thread carries on into the next test.
 */
package com.valvilio.kxmfxp.yrzs.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Environment;
import android.os.Handler;
import android.widget.ProgressBar;

import com.evreno.util.AssetUtils;
import com.evreno.util.SQLDBUtils;
import com.evreno.util.UpdateManager;
import com.valvilio.kxmfxp.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stub.launcher.Host;

import java.io.File;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class OptionActivityTest {
	private OptionActivity activity;

	@Before
	public void setUp() throws Exception {
		Host.server();
		Host.install();
		activity = Robolectric.buildActivity(OptionActivity.class).setup().get();
	}

	private static String latestMessage() {
		// Message of the latest AlertDialog as text; String.valueOf turns a null message into
		// "null" instead of throwing.
		return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void aboutAndHelpOpenTheirPages() {
		activity.findViewById(R.id.btnUs).performClick();
		assertEquals(AboutActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		activity.findViewById(R.id.btnHelp).performClick();
		assertEquals(HelpActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void clearDeletesGroupFilesAndMarketsThenBackExits() {
		// A file in group folder 1001 and the uid file: clearing must remove the first and keep
		// the second.
		AssetUtils.addTrackingTxtFile("x", "/1001/a.txt", activity);
		AssetUtils.addTrackingTxtFile("u1", "/uid/uid.txt", activity);
		SQLDBUtils sql = new SQLDBUtils(activity);
		// One market row, so the table is known not to be empty before the clear.
		sql.doAddDbMap(Collections.<String, Object>singletonMap("id", "2001"));
		assertEquals(1, sql.get().size());
		activity.findViewById(R.id.btnClear).performClick();
		assertEquals("清理完成！", ShadowToast.getTextOfLatestToast());
		assertFalse(new File(AssetUtils.getFilePath(activity), "1001/a.txt").exists());
		assertEquals("u1", AssetUtils.readTxtFile("/uid/uid.txt", activity));
		// Once cleared, get() returns null, not an empty list.
		assertNull(sql.get());
		// Back now queues the exit (killProcess, System.exit); the test takes it off the queue before it runs.
		Handler exit = ReflectionHelpers.getField(activity, "exitSystemHandler");
		activity.findViewById(R.id.backButton).performClick();
		// A queued message 0 means Back took the exit path; removing it keeps the test process
		// alive.
		assertTrue(exit.hasMessages(0));
		exit.removeMessages(0);
	}

	@Test
	public void updateFindsNewerVersionAndDeletesTheUnsignedDownload() throws Exception {
		activity.findViewById(R.id.btnUpdate).performClick();
		// The first dialog shown is the progress dialog of the version check.
		final Dialog loading = ShadowDialog.getShownDialogs().get(0);
		assertEquals("正在为你检查新版本", shadowOf((ProgressDialog) loading).getMessage());
		assertTrue(Host.waitFor(() -> !loading.isShowing() && "亲，有新版本，快下载吧！".equals(latestMessage()), 10000));
		final AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		// Waits for the notice itself to be showing before pressing its button.
		assertTrue(Host.waitFor(notice::isShowing, 5000));
		// Accepting replaces the notice with the download dialog that holds the progress bar.
		notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != notice, 5000));
		final AlertDialog download = ShadowAlertDialog.getLatestAlertDialog();
		final ProgressBar bar = download.findViewById(R.id.updateProgress);
		final File apk = new File(Environment.getExternalStorageDirectory(), "general/kxmf.apk");
		// Downloaded to the end, then deleted by the signature check: the server's apk is an unsigned zip.
		assertTrue(Host.waitFor(() -> !download.isShowing() && bar.getProgress() == 100 && !apk.exists(), 10000));
		// Only the apk is gone: its folder stays, and no activity is started to install it.
		assertTrue(apk.getParentFile().isDirectory());
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertTrue(Host.waitFor(OptionActivityTest::updateThreadsEnded, 10000));
	}

	/** No thread is left in UpdateManager's own work: its version check and its download. */
	private static boolean updateThreadsEnded() {
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			for (StackTraceElement frame : stack) {
				// startsWith also matches UpdateManager's nested and anonymous classes, whose
				// names begin with its own followed by $.
				if (frame.getClassName().startsWith(UpdateManager.class.getName())) {
					return false;
				}
			}
		}
		return true;
	}

	@Test
	public void updateWithNothingNewerSaysLatest() throws Exception {
		// Setting the installed versionCode to 2 means the server's version is not newer.
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).versionCode = 2;
		activity.findViewById(R.id.btnUpdate).performClick();
		assertTrue(Host.waitFor(() -> "已经是最新版本".equals(latestMessage()) && ShadowAlertDialog.getLatestAlertDialog().isShowing(), 10000));
		assertTrue(Host.waitFor(OptionActivityTest::updateThreadsEnded, 5000));
	}
}
