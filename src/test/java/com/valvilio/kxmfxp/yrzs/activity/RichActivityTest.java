/*
 * Covers RichActivity, the scanning screen that loads a group's markets and shows a video or a 3D
 * model over each tracked image. scanGroup1001 is the usual way in: it opens the screen from the
 * desktop's code button, holds group 1001's QR code in view and waits for the ready prompt. Tests
 * then hold tracking images from the group's folder in view. Private geometries and flags are read
 * by reflection. The backend's failing paths, request counts and recorded views check downloads,
 * retries and view records.
 */
package com.valvilio.kxmfxp.yrzs.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evreno.util.AssetUtils;
import com.evreno.util.SQLDBUtils;
import com.valvilio.kxmfxp.R;
import com.velrora.sdk.ARViewActivity;
import com.velrora.sdk.jni.EPLAYBACK_STATUS;
import com.velrora.sdk.jni.IGeometry;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stub.launcher.Host;

@RunWith(RobolectricTestRunner.class)
public class RichActivityTest {
	/**
	 * Prompt shown once a group is loaded and its images can be tracked.
	 */
	private static final String READY = "镜头对准要扫描的图案";

	@Before
	public void setUp() throws Exception {
		Host.server();
		Host.install();
		ARViewActivity.holdInFrontOfCamera(null);
	}

	/** DesktopActivity's code button, then group 1001's QR code held in front of the camera. */
	private RichActivity scanGroup1001() throws Exception {
		DesktopActivity desktop = Robolectric.buildActivity(DesktopActivity.class).setup().get();
		desktop.findViewById(R.id.code).performClick();
		final RichActivity rich = Robolectric.buildActivity(RichActivity.class, shadowOf(desktop).getNextStartedActivity()).setup().get();
		// Before any code is scanned, the screen asks for one and shows the capture container.
		assertTrue(Host.waitFor(() -> "扫描你的专属二维码激活私人影像".equals(text(rich)), 5000));
		assertEquals(View.VISIBLE, rich.findViewById(R.id.capture_containter).getVisibility());
		// The URL's host is not the backend's; the group is found by the id parameter.
		ARViewActivity.holdInFrontOfCamera("http://example.com/ar/scan?id=1001");
		assertTrue(Host.waitFor(() -> READY.equals(text(rich)), 10000));
		return rich;
	}

	private static String text(RichActivity rich) {
		return ((TextView) rich.findViewById(R.id.textView2)).getText().toString();
	}

	private static File file(RichActivity rich, String path) {
		// Group files live under the AssetUtils folder, one subfolder per group id.
		return new File(AssetUtils.getFilePath(rich), path);
	}

	private static IGeometry plane(RichActivity rich, String name) {
		// Reads a geometry field of the activity by name; it is null until the activity has
		// created that geometry.
		return ReflectionHelpers.getField(rich, name);
	}

	private static boolean playing(IGeometry g) {
		// Playing means the plane is shown and its movie texture reports the playing status.
		return g.isVisible() && g.getMovieTextureStatus().getPlaybackStatus() == EPLAYBACK_STATUS.EPLAYBACK_STATUS_PLAYING;
	}

	@Test
	public void qrCodeLoadsGroupIntoDatabaseTrackingXmlAndImages() throws Exception {
		Host.server().failing("/upload/");// the tracking images don't come the first time
		final RichActivity rich = scanGroup1001();
		// The group loads without the images, so the ready prompt appears while t2001.jpg is still
		// missing.
		assertFalse(file(rich, "1001/t2001.jpg").exists());
		Host.server().failing(null);
		// The camera is cleared before Back so the screen returns to scanning with nothing in
		// view.
		ARViewActivity.holdInFrontOfCamera(null);
		rich.findViewById(R.id.backButton).performClick();// back to scanning
		ARViewActivity.holdInFrontOfCamera("1001");// a code without "id=" is the group id
		assertTrue(Host.waitFor(() -> READY.equals(text(rich)) && file(rich, "1001/t2001.jpg").exists(), 10000));
		List<String> ids = new ArrayList<String>();
		// All three markets of group 1001 are stored, and the tracking XML and each tracking image
		// are written to the group folder.
		for (Map<String, Object> m : new SQLDBUtils(rich).get(null, null, "1001")) {
			ids.add((String) m.get("id"));
		}
		assertEquals(3, ids.size());
		assertTrue(ids.containsAll(Arrays.asList("2001", "2002", "2003")));
		assertTrue(file(rich, "1001/TrackingData_MarkerlessFast.xml").length() > 0);
		for (String image : new String[] { "t2001.jpg", "t2002.jpg", "t2003.png" }) {
			assertTrue(image, file(rich, "1001/" + image).length() > 0);
		}
		assertEquals(View.GONE, rich.findViewById(R.id.capture_containter).getVisibility());

		// the group doesn't come: once the server has failed, Back with the code still in view loads it
		Host.server().failing("/ar/");
		// Lookups counted before the failing Back; the wait needs exactly two more and the
		// download flag cleared.
		final int asked = Host.server().requests("/ar/track/getTrackByGroupId");
		rich.findViewById(R.id.backButton).performClick();
		assertTrue(Host.waitFor(() -> Host.server().requests("/ar/track/getTrackByGroupId") == asked + 2
				&& !ReflectionHelpers.<Boolean>getField(rich, "isDownGeomety"), 10000));
		Host.server().failing(null);
		// With the server working again, the next Back loads the group and the ready prompt
		// returns.
		rich.findViewById(R.id.backButton).performClick();
		assertTrue(Host.waitFor(() -> READY.equals(text(rich)), 10000));
	}

	@Test
	public void videoImagePlaysItsPartsInTurnThenFullScreenAndMore() throws Exception {
		final RichActivity rich = scanGroup1001();
		ARViewActivity.holdInFrontOfCamera(file(rich, "1001/t2003.png"));
		// mobile network: the low-quality parts ("low" + name, geometryHdPath), three of them
		final List<String> seen = new ArrayList<String>();
		// Polls the current path and keeps each new one only while the movie plane is playing it,
		// so the list gets the parts in play order.
		assertTrue(Host.waitFor(() -> {
			String p = ReflectionHelpers.getField(rich, "currentVodioPath");
			if (!p.isEmpty() && !seen.contains(p) && playing(plane(rich, "mMoviePlane"))) {
				seen.add(p);
			}
			return seen.size() == 3;
		}, 15000));
		String[] parts = new String[3];
		for (int i = 0; i < 3; i++) {
			// Parts are lowm2003_1.mp4 to lowm2003_3.mp4 in the group's geometry folder, and each
			// must have been downloaded with content.
			parts[i] = file(rich, "1001/geometry/lowm2003_" + (i + 1) + ".mp4").getPath();
			assertEquals(parts[i], seen.get(i));
			assertTrue(new File(parts[i]).length() > 0);
		}

		rich.findViewById(R.id.fullButton).performClick();
		Intent video = shadowOf(rich).getNextStartedActivity();
		assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
		// The full screen activity gets all three part paths in play order.
		assertArrayEquals(parts, video.getStringArrayExtra("url"));
		rich.findViewById(R.id.moreButton).performClick();
		Intent more = shadowOf(rich).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), more.getComponent().getClassName());
		// More opens the web page for market 2003, the market of the image in view.
		assertEquals("2003", more.getStringExtra("marketId"));
	}

	@Test
	public void modelImageDownloadsUnzipsAndShowsModelThenDingAndClearReloadGroup() throws Exception {
		final RichActivity rich = scanGroup1001();
		ARViewActivity.holdInFrontOfCamera(file(rich, "1001/t2002.jpg"));
		// The model shows only after m2002.zip is downloaded and unpacked to m2002/cube.obj.
		assertTrue(Host.waitFor(() -> plane(rich, "m3DPlane") != null && plane(rich, "m3DPlane").isVisible(), 10000));
		assertTrue(file(rich, "1001/geometry/m2002.zip").length() > 0);
		assertTrue(file(rich, "1001/geometry/m2002/cube.obj").length() > 0);
		// Scale 10 on x and coordinate system 2 are the placement the activity gives this model.
		assertEquals(10f, plane(rich, "m3DPlane").getScale().getX(), 0);
		assertEquals(2, plane(rich, "m3DPlane").getCoordinateSystemID());
		assertEquals(View.VISIBLE, rich.findViewById(R.id.ding_Button).getVisibility());

		for (int id : new int[] { R.id.ding_Button, R.id.clearButton }) {
			final IGeometry model = plane(rich, "m3DPlane");
			((TextView) rich.findViewById(R.id.textView2)).setText("");
			// The prompt was emptied first, so seeing the ready text afterwards proves the click
			// set it.
			rich.findViewById(id).performClick();
			assertFalse(model.isVisible());
			assertEquals(READY, text(rich));
			// the image still held: the model is placed again
			assertTrue(Host.waitFor(() -> plane(rich, "m3DPlane") != model && plane(rich, "m3DPlane").isVisible(), 10000));
		}
	}

	@Test
	public void losingVideoImageStopsItRecordsViewAndWebPlayerLeavesFullScreenOnBack() throws Exception {
		final RichActivity rich = scanGroup1001();
		ARViewActivity.holdInFrontOfCamera(file(rich, "1001/t2001.jpg"));
		final IGeometry movie = plane(rich, "mMoviePlane");
		// t2001.jpg is a video image; this waits until its movie plays.
		assertTrue(Host.waitFor(() -> playing(movie), 10000));
		final int before = views("2001");
		// Losing the image must record one view of market 2001 on the server, and hide and pause
		// the movie.
		ARViewActivity.holdInFrontOfCamera(null);
		assertTrue(Host.waitFor(() -> views("2001") == before + 1, 5000));
		assertFalse(movie.isVisible());
		assertEquals(EPLAYBACK_STATUS.EPLAYBACK_STATUS_PAUSED, movie.getMovieTextureStatus().getPlaybackStatus());

		// a type-1 video goes on in the web player; its full screen and Back
		ViewGroup frame = (ViewGroup) rich.findViewById(R.id.dingbo_FrameLayout);
		WebView web = (WebView) rich.findViewById(R.id.webView1);
		assertEquals(View.VISIBLE, frame.getVisibility());
		// The web player's page refers to the low-quality parts of 2001.
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("lowm2001_"));
		View custom = new View(rich);
		final boolean[] hidden = { false };
		// Full screen puts the given view in the frame; the callback marks when that view is
		// dismissed.
		shadowOf(web).getWebChromeClient().onShowCustomView(custom, () -> hidden[0] = true);
		assertSame(custom, frame.getChildAt(0));
		// Back leaves full screen, puts the web view back and calls the callback, without
		// finishing the activity.
		rich.onBackPressed();
		assertSame(web, frame.getChildAt(0));
		assertTrue(hidden[0]);
		assertFalse(rich.isFinishing());
	}

	private static int views(String marketId) throws Exception {
		// Counts the views the backend recorded for a market; with no views array the count is 0.
		JSONArray views = Host.server().data().optJSONArray("views");
		int n = 0;
		for (int i = 0; views != null && i < views.length(); i++) {
			n += marketId.equals(views.getJSONObject(i).getString("marketId")) ? 1 : 0;
		}
		return n;
	}

	@Test
	public void openedForGroupLoadsItWithoutScanningAndSettingsListsItsImages() throws Exception {
		// The group map in the form DetailActivityJd reads from ad_info, here for group 1002.
		HashMap<String, Object> item = new HashMap<String, Object>();
		item.put("id", "1002");
		item.put("groupName", "森林音乐会");
		item.put("imagePath", "list/1002.jpg");
		Bundle bundle = new Bundle();
		bundle.putSerializable("ad_info", item);
		DetailActivityJd detail = Robolectric.buildActivity(DetailActivityJd.class,
				new Intent().putExtra("bundle", bundle)).setup().get();
		detail.findViewById(R.id.code).performClick();
		Intent forGroup = shadowOf(detail).getNextStartedActivity();
		Host.server().failing("/ar/");// the group doesn't arrive: 选项 lists nothing yet
		// With no market stored yet, the settings popup of this first screen lists nothing.
		Robolectric.buildActivity(RichActivity.class, forGroup).setup().get().findViewById(R.id.systemButton).performClick();
		assertEquals(0, ((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.act_list)).getAdapter().getCount());
		Host.server().failing(null);
		// A second screen from the same intent loads group 1002 without scanning: no capture view
		// and no QR button.
		final RichActivity rich = Robolectric.buildActivity(RichActivity.class, forGroup).setup().get();
		assertTrue(Host.waitFor(() -> READY.equals(text(rich)), 10000));
		assertEquals(View.GONE, rich.findViewById(R.id.capture_containter).getVisibility());
		assertEquals(View.GONE, rich.findViewById(R.id.qrButton).getVisibility());
		// Group 1002's one market, 2004, is stored and its tracking image downloaded.
		assertEquals("2004", new SQLDBUtils(rich).get(null, null, "1002").get(0).get("id"));
		assertTrue(file(rich, "1002/t2004.jpg").length() > 0);

		rich.findViewById(R.id.systemButton).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		ListView list = (ListView) popup.getContentView().findViewById(R.id.act_list);
		assertEquals(1, list.getAdapter().getCount());
		// Settings now lists the one stored market, and its row's status text is checked.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("已揭秘", ((TextView) row.findViewById(R.id.actText)).getText().toString());
	}
}
