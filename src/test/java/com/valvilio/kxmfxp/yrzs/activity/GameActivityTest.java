/*
 * Drives GameActivity under Robolectric with a simulated camera and reads the model geometry from
 * its private field to check where the model sits. The test extracts the assets and holds a target
 * image in view at 500, where the model should rest at height 0 and y -90. It then moves the
 * target to 400, which should set off a bounce. The bounce is followed one main-looper task at a
 * time, recording the highest and lowest height until the model is back at 0.
 */
package com.valvilio.kxmfxp.yrzs.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.velrora.sdk.ARViewActivity;
import com.velrora.sdk.jni.IGeometry;
import com.velrora.tools.io.AssetsManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.Random;

import stub.launcher.Host;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

	/**
	 * Clearing what the camera sees with null, before each test, keeps a target left in view by
	 * another test from being tracked here.
	 */
	@Before
	public void setUp() throws Exception {
		Host.server();
		Host.install();
		ARViewActivity.holdInFrontOfCamera(null);
	}

	@Test
	public void modelStandsOnTargetAndBouncesWhenCameraComesCloser() throws Exception {
		AssetsManager.extractAllAssets(RuntimeEnvironment.getApplication(), true);// as WelcomeActivity does at the app's start
		GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
		game.random = new Random(7);// the same bounce each run
		File target = new File(AssetsManager.getAssetPath(game, "group/1001/target.png"));
		// The second argument is the camera distance, going by the test's name; idling 500 ms
		// gives the activity time to place the model.
		ARViewActivity.holdInFrontOfCamera(target, 500);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		IGeometry model = ReflectionHelpers.getField(game, "globGeometry");
		assertEquals(0, model.getTranslation().getZ(), 0);
		assertEquals(-90, model.getTranslation().getY(), 0);

		ARViewActivity.holdInFrontOfCamera(target, 400);
		float top = 0, lowest = 0;
		// Runs until the model has risen (top above 0) and come back to height 0, or stops after
		// 5000 tasks so a bounce that never ends fails the asserts instead of hanging.
		for (int task = 0; task < 5000 && (top == 0 || model.getTranslation().getZ() != 0); task++) {
			shadowOf(Looper.getMainLooper()).runOneTask();// a frame at a time
			top = Math.max(top, model.getTranslation().getZ());
			lowest = Math.min(lowest, model.getTranslation().getZ());
		}
		// The bounce must reach a height of at least 400.
		assertTrue(top >= 400);
		assertEquals(0, lowest, 0);// it lands on the target, never below it
		// After another 500 ms of idling the model must be settled back where it started: height
		// 0, y -90.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(0, model.getTranslation().getZ(), 0);
		assertEquals(-90, model.getTranslation().getY(), 0);
	}
}
