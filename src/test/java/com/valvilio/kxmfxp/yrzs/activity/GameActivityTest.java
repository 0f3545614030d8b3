package com.valvilio.kxmfxp.yrzs.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.velrora.sdk.ARViewActivity;
import com.velrora.sdk.jni.IGeometry;
import com.velrora.sdk.jni.IVelroraSDKAndroid;
import com.velrora.tools.io.AssetsManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;

import stub.launcher.Host;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

	@Before
	public void setUp() throws Exception {
		Host.server();
		Host.install();
		ARViewActivity.holdInFrontOfCamera(null);
	}

	@Test
	public void modelStandsOnTargetAndBouncesWhenCameraComesCloser() throws Exception {
		GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
		File target = new File(AssetsManager.getAssetPath(game, "group/1001/target.png"));
		ARViewActivity.holdInFrontOfCamera(target, 500);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		IGeometry model = ReflectionHelpers.getField(game, "globGeometry");
		IVelroraSDKAndroid sdk = ReflectionHelpers.getField(game, "velroraSDK");
		assertSame(model, sdk.pickGeometry());
		assertEquals(0, model.getTranslation().getZ(), 0);
		assertEquals(-90, model.getTranslation().getY(), 0);

		ARViewActivity.holdInFrontOfCamera(target, 400);
		final float[] top = { 0 };
		assertTrue(Host.waitFor(() -> {
			top[0] = Math.max(top[0], model.getTranslation().getZ());
			return top[0] > 0 && model.getTranslation().getZ() == 0;
		}, 20000));
		assertTrue(top[0] >= 400);
		assertEquals(-90, model.getTranslation().getY(), 0);
	}
}
