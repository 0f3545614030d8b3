package com.evreno.util.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.evreno.manager.ArServerManager;
import com.evreno.util.AssetUtils;
import com.evreno.util.MyProperties;
import com.evreno.util.http.utils.SendRequestHandler;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.launcher.Host;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class RequestLayerTest {

	private Context ctx;

	@Before
	public void setUp() throws Exception {
		Host.server();
		Host.install();
		ctx = RuntimeEnvironment.getApplication();
	}

	@Test
	public void desEncryptedRequestsAreUnderstoodByTheServer() throws Exception {
		String uid = "net" + System.nanoTime();
		AssetUtils.addTrackingTxtFile(uid, "/uid/uid.txt", ctx);
		ArServerManager manager = new ArServerManager();
		assertEquals(uid, manager.getUID(ctx).get("uid"));
		assertEquals(MyProperties.getValue("channelid"), client(uid).getString("mobileSoftVersion"));

		assertEquals("1", String.valueOf(manager.perfectClientUserInfo(uid, "13800138000", ctx).get("isSuccess")));
		assertEquals("13800138000", client(uid).getString("phone"));
	}

	@Test
	public void getRetriesOnceOnErrorAndAnswersErrorOffline() throws Exception {
		int before = Host.server().requests("/ar/market/getMarketHtml");
		assertEquals(MyProperties.getValue("http.url.web") + "market/2001.html",
				new ArServerManager().getdMarketHtml("2001", ctx).get("htmlurl"));
		assertEquals(before + 1, Host.server().requests("/ar/market/getMarketHtml"));

		assertEquals("ERROR:404", AjaxCon.get(MyProperties.getValue("http.url") + "net/missing", null, ctx));
		assertEquals(2, Host.server().requests("/ar/net/missing"));

		Host.network(false);
		assertEquals("ERROR", AjaxCon.get(MyProperties.getValue("http.url") + "net/offline", null, ctx));
		assertEquals(0, Host.server().requests("/ar/net/offline"));
	}

	@Test
	public void downloadResumesFromTmpFile() throws Exception {
		String url = MyProperties.getValue("http.url.upload") + "video/m2003low_2.mp4";
		byte[] full;
		try (InputStream in = new URL(url).openStream()) {
			full = in.readAllBytes();
		}
		File folder = new File(ctx.getFilesDir(), "resume");
		folder.mkdirs();
		File tmp = new File(folder, "part.mp4_tmp");
		Files.write(tmp.toPath(), Arrays.copyOf(full, 1000));

		String path = AjaxCon.downFile(url, "part.mp4", "mp4", folder.getPath(), ctx);
		assertEquals(folder.getPath() + "/part.mp4", path);
		assertArrayEquals(full, Files.readAllBytes(new File(path).toPath()));
		assertFalse(tmp.exists());

		// half on disk, so the rest is as long as the part: it still comes
		assertEquals(0, full.length % 2);
		Files.write(tmp.toPath(), Arrays.copyOf(full, full.length / 2));
		new File(path).delete();
		assertEquals(path, SendRequestHandler.getInstance().down(url, "part.mp4", "mp4", folder.getPath(), null));
		assertArrayEquals(full, Files.readAllBytes(new File(path).toPath()));

		// a server that ignores the range (the web pages) sends the whole file: it replaces the part
		String page = MyProperties.getValue("http.url.web") + "store.html";
		Files.write(new File(folder, "store.html_tmp").toPath(), "<html>".getBytes());
		path = SendRequestHandler.getInstance().down(page, "store.html", "html", folder.getPath(), null);
		try (InputStream in = new URL(page).openStream()) {
			assertArrayEquals(in.readAllBytes(), Files.readAllBytes(new File(path).toPath()));
		}
	}

	@Test
	public void uploadStoresTheSentBytes() throws Exception {
		byte[] sent = "photo bytes \u0000\u00ff".getBytes("ISO-8859-1");
		File file = new File(ctx.getFilesDir(), "photo.jpg");
		Files.write(file.toPath(), sent);

		String answer = AjaxCon.uploadFile(MyProperties.getValue("http.url.upload") + "photo.jpg", file.getPath(), ctx);
		assertArrayEquals(sent, Files.readAllBytes(new File("target/server", answer).toPath()));
	}

	private static JSONObject client(String uid) throws Exception {
		return Host.server().data().getJSONObject("clients").getJSONObject(uid);
	}
}
