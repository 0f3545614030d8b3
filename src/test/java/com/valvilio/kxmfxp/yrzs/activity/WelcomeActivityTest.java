package com.valvilio.kxmfxp.yrzs.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.evreno.util.AssetUtils;
import com.valvilio.kxmfxp.R;
import com.valvilio.kxmfxp.application.MainApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.launcher.Host;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

	@Before
	public void setUp() throws Exception {
		Host.server();
		Host.install();
	}

	@Test
	public void launcherShowsSplashThenOpensDesktopWithUid() throws Exception {
		// The intent comes from the package manager, so the test also proves that WelcomeActivity
		// is the manifest's launcher.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		final WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get();
		assertEquals(WelcomeActivity.class.getName(), launch.getComponent().getClassName());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.welcome_relativeLayout).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.show_btn).getVisibility());

		// waitFor advances the main looper in 50 ms steps for up to 15 s, so the activity's
		// background work and delayed posts get to run.
		assertTrue(Host.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null, 15000));
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(DesktopActivity.class.getName(), next.getComponent().getClassName());
		String uid = ((MainApplication) activity.getApplication()).uid;
		assertEquals(uid, AssetUtils.readTxtFile("/uid/uid.txt", activity));
		assertTrue(Host.server().data().getJSONObject("clients").has(uid));
		assertTrue(AssetUtils.readTxtFile("/uid/storeHttp.txt", activity).startsWith("http://127.0.0.1"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void withoutNetworkOrServerShowsRetryAndBack() throws Exception {
		Host.network(false);
		final WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		final View retry = activity.findViewById(R.id.show_btn);
		// With no active network the retry panel appears, without any server being reached.
		assertTrue(Host.waitFor(() -> retry.getVisibility() == View.VISIBLE, 10000));
		Host.network(true);
		Host.server().failing("/ar/");// online, but the server gives no uid
		activity.findViewById(R.id.re_load).performClick();
		// The retry panel is hidden at once on click, before any answer arrives.
		assertEquals(View.GONE, retry.getVisibility());
		assertTrue(Host.waitFor(() -> retry.getVisibility() == View.VISIBLE
				&& activity.findViewById(R.id.base_loading).getVisibility() == View.GONE, 10000));
		// A failed retry must not open any screen.
		assertNull(shadowOf(activity).peekNextStartedActivity());
		activity.findViewById(R.id.go_back).performClick();
		assertTrue(activity.isFinishing());
	}
}
