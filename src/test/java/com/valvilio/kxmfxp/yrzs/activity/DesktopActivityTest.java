/*
 * Drives DesktopActivity under Robolectric against the stub host server. The version check shows a
 * progress dialog and closes it with no further dialog, both when the app is current and when the
 * server fails. Two buttons open their screens, and a first Back only shows a toast. A static exit
 * flag is reset at the end so the next test starts clean.
 */
package com.valvilio.kxmfxp.yrzs.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.KeyEvent;

import com.valvilio.kxmfxp.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stub.launcher.Host;

@RunWith(RobolectricTestRunner.class)
public class DesktopActivityTest {

	@Before
	public void setUp() throws Exception {
		Host.server();
		Host.install();
	}

	@Test
	public void quietAutoCheckWhenUpToDateOrFailedThenButtonsAndFirstBack() throws Exception {
		// versionCode 2 is set on the installed package before launch, so the check runs against
		// that version and finds nothing newer.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionCode = 2;
		DesktopActivity activity = Robolectric.buildActivity(DesktopActivity.class).setup().get();
		// The first dialog shown is the check's ProgressDialog, identified by its message.
		final Dialog loading = ShadowDialog.getShownDialogs().get(0);
		assertEquals("正在为你检查新版本", shadowOf((ProgressDialog) loading).getMessage());
		// The check finishes off the main thread, so the test polls up to 10 s for the dialog to
		// close; a shown count still at 1 means no update dialog followed.
		assertTrue(Host.waitFor(() -> !loading.isShowing(), 10000));
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		// failing("/ar/") makes server requests under that path fail, so a second launch must also
		// end quietly, with two dialogs in all, one per launch.
		Host.server().failing("/ar/");// a failed check is as quiet
		Robolectric.buildActivity(DesktopActivity.class).setup();
		final Dialog failing = ShadowDialog.getLatestDialog();
		assertTrue(Host.waitFor(() -> !failing.isShowing(), 10000));
		assertEquals(2, ShadowDialog.getShownDialogs().size());

		// getNextStartedActivity consumes each started intent in turn, so each click is checked
		// against its own target.
		activity.findViewById(R.id.open).performClick();
		assertEquals(HelpActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		activity.findViewById(R.id.code).performClick();
		assertEquals(RichActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		// One Back shows the close-app toast and leaves the activity running.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(activity.getString(R.string.close_app), ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		// A second Back within 2 s would end the process (System.exit).
		ReflectionHelpers.setStaticField(DesktopActivity.class, "isExit", false);
	}
}
