/*
 * Exercises the detail screens against the stub host server. Items are fetched through
 * ArServerManager, wrapped in the ad_info bundle and handed to activities built by Robolectric.
 * Covered here: paging of group images and the enlarged view, the shop and more web pages, the
 * code button and its footprint row, and the activity detail state. Also covered: the market page
 * fallback, offline placeholders and video playback in parts. Each test sets a new uid on the
 * application before any screen is built.
 */
package com.valvilio.kxmfxp.yrzs.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.evreno.manager.ArServerManager;
import com.evreno.util.AssetUtils;
import com.evreno.util.JSonConvertUtil;
import com.evreno.util.MyProperties;
import com.evreno.util.SQLDBUtils;
import com.valvilio.kxmfxp.R;
import com.valvilio.kxmfxp.application.MainApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVideoView;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import stub.launcher.Host;

@RunWith(RobolectricTestRunner.class)
public class DetailScreensTest {
	/**
	 * Base URL of the served web pages; every expected page URL below is built on it.
	 */
	private static final String WEB = MyProperties.getValue("http.url.web");
	private String uid;

	@Before
	public void setUp() throws Exception {
		Host.server();
		Host.install();
		// nanoTime makes the uid differ per test, and the activities read it from the application.
		uid = "u" + System.nanoTime();
		((MainApplication) RuntimeEnvironment.getApplication()).uid = uid;
	}

	/** The server's item for group id, as a list (getTracks) or the activity search (searchTaskList) gives it. */
	private Map<String, Object> item(boolean task, String id) throws Exception {
		ArServerManager s = new ArServerManager();
		// task chooses searchTaskList over getTracks, each called with fixed arguments.
		Map<String, Object> r = task ? s.searchTaskList("1", uid, "", "1", "20", RuntimeEnvironment.getApplication())
				: s.httpsevirceurlgetTracks("99", uid, "", "1", RuntimeEnvironment.getApplication());
		// data holds a JSON array as text; it is parsed and scanned for the row with a matching
		// id, and null is returned when no row matches.
		for (Map<String, Object> m : JSonConvertUtil.getList(r.get("data").toString())) {
			if (id.equals(m.get("id"))) {
				return m;
			}
		}
		return null;
	}

	/** The Intent a grid image (ViewPagerFragmentListAdapter) starts the group detail with. */
	private static Intent adInfo(Class<?> cls, Map<String, Object> item) {
		// The map must be Serializable, as the HashMap from getList is, and must sit under
		// "ad_info" inside a Bundle stored under "bundle".
		Bundle b = new Bundle();
		b.putSerializable("ad_info", (Serializable) item);
		return new Intent(RuntimeEnvironment.getApplication(), cls).putExtra("bundle", b);
	}

	private static Intent started(Activity a, Class<?> cls) {
		// Consumes the next started intent and fails when it targets another class.
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return i;
	}

	private static String loaded(Activity a) {
		// Null when the activity never called loadUrl on that WebView.
		return shadowOf((WebView) a.findViewById(R.id.webView1)).getLastLoadedUrl();
	}

	private static String shownImage(Activity a) {
		// Clicking the big image starts the enlarged view, and the imageUrl it passes names the
		// image currently on show.
		a.findViewById(R.id.image).performClick();
		return started(a, DetailActivityJdShow.class).getStringExtra("imageUrl");
	}

	@Test
	public void groupDetailPagesImagesOpensThemShopMoreAndCode() throws Exception {
		// Group 1001 comes from the getTracks list, and its name text is set straight from the
		// item.
		final DetailActivityJd jd = Robolectric.buildActivity(DetailActivityJd.class, adInfo(DetailActivityJd.class, item(false, "1001"))).setup().get();
		assertEquals("海洋馆奇遇", ((TextView) jd.findViewById(R.id.act_name)).getText().toString());
		final ImageView image = (ImageView) jd.findViewById(R.id.image);
		// The image download is asynchronous, so the test polls up to 10 s for a BitmapDrawable,
		// then checks that the first image was cached under the group folder.
		assertTrue(Host.waitFor(() -> image.getDrawable() instanceof BitmapDrawable, 10000));
		assertTrue(AssetUtils.getFilePathByGroup02("default/geometry/1001-1.jpg", jd) != null);
		assertEquals(View.VISIBLE, jd.findViewById(R.id.next).getVisibility());
		// Starting on image 1, last shows image 3, so paging wraps around the ends.
		jd.findViewById(R.id.last).performClick();
		assertEquals("detail/1001/1001-3.jpg", shownImage(jd));
		// Two steps forward from 3 go to 1 and then 2; image 2 is the 160x90 one.
		jd.findViewById(R.id.next).performClick();
		jd.findViewById(R.id.next).performClick();
		final String wide = shownImage(jd);
		assertEquals("detail/1001/1001-2-160x90.jpg", wide);
		assertTrue(Host.waitFor(() -> AssetUtils.getFilePathByGroup02("default/geometry/1001-2-160x90.jpg", jd) != null, 10000));
		DetailActivityJdShow show = Robolectric.buildActivity(DetailActivityJdShow.class,
				new Intent(jd, DetailActivityJdShow.class).putExtra("imageUrl", wide)).setup().get();
		Bitmap b = ((BitmapDrawable) ((ImageView) show.findViewById(R.id.image)).getDrawable()).getBitmap();
		// The enlarged view shows the 160x90 image with width and height swapped, 90 wide and 160
		// tall.
		assertEquals(90, b.getWidth());
		assertEquals(160, b.getHeight());
		// Tapping the enlarged image finishes that screen.
		show.findViewById(R.id.image).performClick();
		assertTrue(show.isFinishing());

		jd.findViewById(R.id.shop1).performClick();
		// shop1 passes the group page as htmlUrl; more opens the same web activity on the -more
		// page.
		assertEquals(WEB + "group/1001.html", started(jd, DetailJdWebActivity.class).getStringExtra("htmlUrl"));
		jd.findViewById(R.id.more).performClick();
		Intent more = started(jd, DetailJdWebActivity.class);
		DetailJdWebActivity web = Robolectric.buildActivity(DetailJdWebActivity.class, more).setup().get();
		assertEquals(WEB + "group/1001-more.html", loaded(web));
		WebView page = web.findViewById(R.id.webView1);
		// true means the tel: link is handled by the app, which starts an activity with that URI
		// instead of loading it in the page.
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "tel:10086"));// not loaded in the page
		assertEquals(Uri.parse("tel:10086"), shadowOf(web).getNextStartedActivity().getData());
		assertEquals("海洋馆奇遇", ((TextView) web.findViewById(R.id.detail_act_name)).getText().toString());

		// The code button starts RichActivity with the groupId and records a footprint row, found
		// here under 1001 with the group's name.
		jd.findViewById(R.id.code).performClick();
		Intent rich = started(jd, RichActivity.class);
		assertEquals("1001", rich.getStringExtra("groupId"));
		List<Map<String, Object>> foot = new SQLDBUtils(jd).getListFootprint("1001");
		assertEquals("海洋馆奇遇", foot.get(0).get("groupName"));

		final DetailActivityJd one = Robolectric.buildActivity(DetailActivityJd.class, adInfo(DetailActivityJd.class, item(false, "1002"))).setup().get();
		// For group 1002 the next arrow ends INVISIBLE once its data arrives, and so does last, so
		// both keep their layout space with nothing to page through.
		assertTrue(Host.waitFor(() -> one.findViewById(R.id.next).getVisibility() == View.INVISIBLE, 10000));
		assertEquals(View.INVISIBLE, one.findViewById(R.id.last).getVisibility());

		// The item is fetched before the server is set to fail, because item() itself needs the
		// server.
		Map<String, Object> group = item(false, "1001");
		Host.server().failing("/ar/");// no answer: the loading view goes, with nothing to page through
		final DetailActivityJd none = Robolectric.buildActivity(DetailActivityJd.class, adInfo(DetailActivityJd.class, group)).setup().get();
		assertTrue(Host.waitFor(() -> none.findViewById(R.id.base_loading).getVisibility() == View.GONE, 10000));
		assertEquals(View.INVISIBLE, none.findViewById(R.id.next).getVisibility());
	}

	@Test
	public void groupWebPageLoadsOnlyWebLinksAndShowsPlaceholderOffline() throws Exception {
		// A file: URL is refused, so nothing is loaded and the offline placeholder stays hidden.
		Intent file = new Intent().putExtra("htmlUrl", "file:///sdcard/kxmf/a.html").putExtra("groupName", "g");
		DetailJdWebActivity web = Robolectric.buildActivity(DetailJdWebActivity.class, file).setup().get();
		assertNull(loaded(web));
		assertEquals(View.GONE, web.findViewById(R.id.webView1_image).getVisibility());
		// With the network off, even a web page URL is not loaded, and the placeholder image is
		// shown instead.
		Host.network(false);
		// Copying the intent keeps groupName and replaces only htmlUrl.
		web = Robolectric.buildActivity(DetailJdWebActivity.class, new Intent(file).putExtra("htmlUrl", WEB + "group/1001.html")).setup().get();
		assertNull(loaded(web));
		assertEquals(View.VISIBLE, web.findViewById(R.id.webView1_image).getVisibility());
	}

	// Nothing in the app opens DetailActivity: it is started here with the ad_info bundle its code reads.
	@Test
	public void activityDetailShowsStateAndPageAndEntersActivity() throws Exception {
		// Item 1002 comes from the search list; its state chooses the button label and the weiguan
		// icon checked below.
		DetailActivity d = Robolectric.buildActivity(DetailActivity.class, adInfo(DetailActivity.class, item(true, "1002"))).setup().get();
		assertEquals("森林音乐会", ((TextView) d.findViewById(R.id.act_name)).getText().toString());
		assertEquals("围观活动", ((TextView) d.findViewById(R.id.go_act_text)).getText().toString());
		assertEquals(R.drawable.weiguan, shadowOf(((ImageView) d.findViewById(R.id.go_act_ioc)).getDrawable()).getCreatedFromResId());
		// The page URL carries the uid and the item id as taskId as query parameters.
		assertEquals(WEB + "task/1002.html?uid=" + uid + "&taskId=1002", loaded(d));
		// Entering starts RichActivity with the id as both groupId and taskId, and finishes the
		// detail screen.
		d.findViewById(R.id.go_act).performClick();
		Intent rich = started(d, RichActivity.class);
		assertEquals("1002", rich.getStringExtra("groupId"));
		assertEquals("1002", rich.getStringExtra("taskId"));
		assertTrue(d.isFinishing());
	}

	@Test
	public void activityDetailOfflineShowsPlaceholderAndOpenState() throws Exception {
		// Fetched while still online; item 1001 is in the state whose button label differs from
		// item 1002's.
		Map<String, Object> open = item(true, "1001");
		Host.network(false);
		DetailActivity d = Robolectric.buildActivity(DetailActivity.class, adInfo(DetailActivity.class, open)).setup().get();
		assertEquals("进入活动", ((TextView) d.findViewById(R.id.go_act_text)).getText().toString());
		assertNull(loaded(d));
		assertEquals(View.VISIBLE, d.findViewById(R.id.webView1_image).getVisibility());
	}

	@Test
	public void marketMorePageLoadsMarketPageOrNofind() throws Exception {
		// RichActivity's "more" puts the tracked market id, or "0" when there is none
		final WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, new Intent().putExtra("marketId", "2001")).setup().get();
		assertTrue(Host.waitFor(() -> (WEB + "market/2001.html").equals(loaded(page)), 10000));
		final WebViewActivity none = Robolectric.buildActivity(WebViewActivity.class, new Intent().putExtra("marketId", "0")).setup().get();
		assertTrue(Host.waitFor(() -> (MyProperties.getValue("http.url") + "nofind.html").equals(loaded(none)), 10000));
		// backButton finishes the page.
		none.findViewById(R.id.backButton).performClick();
		assertTrue(none.isFinishing());
	}

	@Test
	public void videoPlaysPartsInOrderAndBackCloses() throws Exception {
		// RichActivity's full-screen button puts the downloaded parts of the video as "url"
		String[] parts = { "/sdcard/kxmf/group/1001/geometry/m2001_1.mp4", "/sdcard/kxmf/group/1001/geometry/m2001_2.mp4" };
		// url holds a String array, and the first part starts playing at once.
		VideoActivity v = Robolectric.buildActivity(VideoActivity.class, new Intent().putExtra("url", parts)).setup().get();
		ShadowVideoView video = shadowOf((VideoView) v.findViewById(R.id.videoView1));
		assertEquals(parts[0], video.getVideoURIString());
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
		// Each completion moves to the next part; after the last part the video stays on it and
		// nothing further is queued.
		video.getOnCompletionListener().onCompletion(null);
		assertEquals(parts[1], video.getVideoURIString());
		video.getOnCompletionListener().onCompletion(null);
		assertEquals(parts[1], video.getVideoURIString());
		// backButton finishes the video screen.
		v.findViewById(R.id.backButton).performClick();
		assertTrue(v.isFinishing());
	}
}
