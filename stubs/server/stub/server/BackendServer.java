/*
 * Stand-in for the app's backend server, the one behind http.url (services under /ar/),
 * http.url.upload (files under /upload/) and http.url.web (pages under /web/) in
 * src/main/assets/config.properties. Written from the callers in src/main (ArServerManager and the
 * screens that use it, UpdateManager, AssetUtils, SendRequestHandler, RichActivity).
 * It reads stubs/server/data.json, works on a copy in target/server/data.json into which it records
 * what clients send, and computes every reply from the request and that data.
 */
package stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

public class BackendServer {
	/** ListUtil puts twelve images in a row, and the list screens send no page size: one page fills one row. */
	private static final int PAGE_SIZE = 12;
	private static final int VIDEO_PART_SIZE = 48 * 1024;
	private static final String CUBE_OBJ = "v 0 0 0\nv 1 0 0\nv 1 1 0\nv 0 1 0\nv 0 0 1\nv 1 0 1\nv 1 1 1\nv 0 1 1\n"
			+ "f 1 4 3 2\nf 5 6 7 8\nf 1 2 6 5\nf 2 3 7 6\nf 3 4 8 7\nf 4 1 5 8\n";

	private final Properties config = new Properties();
	private final Map<String, String> ops = new HashMap<String, String>();// service path -> name
	private final String arBase, upBase, webBase, arPath, upPath, webPath;
	private final File work, uploads;
	private final JSONObject data;
	private final HttpServer server;
	private final ExecutorService pool = Executors.newCachedThreadPool();
	private volatile String failing;// a path prefix answered with 503, as by a server that is down

	/** Finds src/main/assets/config.properties and stubs/server/data.json under projectDir and starts serving. */
	public static BackendServer start(File projectDir) throws IOException {
		return new BackendServer(projectDir);
	}

	private BackendServer(File dir) throws IOException {
		InputStream in = new FileInputStream(new File(dir, "src/main/assets/config.properties"));
		try {
			config.load(in);
		} finally {
			in.close();
		}
		arBase = config.getProperty("http.url");
		upBase = config.getProperty("http.url.upload");
		webBase = config.getProperty("http.url.web");
		arPath = new URL(arBase).getPath();
		upPath = new URL(upBase).getPath();
		webPath = new URL(webBase).getPath();
		for (String k : config.stringPropertyNames()) {
			if (k.startsWith("http.sevirce.url.")) {
				ops.put(config.getProperty(k), k.substring(17).replace("httpsevirceurl", ""));
			}
		}
		work = new File(dir, "target/server");
		uploads = new File(work, "uploads");
		uploads.mkdirs();
		for (File f : uploads.listFiles()) {
			f.delete();// the working data starts fresh, and so do the uploads it records
		}
		try {
			data = new JSONObject(new String(Files.readAllBytes(new File(dir, "stubs/server/data.json").toPath()),
					StandardCharsets.UTF_8));
			save();
		} catch (Exception e) {
			throw new IOException("stubs/server/data.json: " + e.getMessage(), e);
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", new URL(arBase).getPort()), 0);
		server.createContext("/", this::handle);
		server.setExecutor(pool);
		server.start();
	}

	public void stop() {
		server.stop(0);
		pool.shutdownNow();
	}

	/** From now on answers each request whose path starts with prefix with 503, as a failing server does; null: all are served again. */
	public void failing(String prefix) {
		failing = prefix;
	}

	/** How often a path was asked for, without copying the data. */
	public synchronized int requests(String path) {
		JSONObject counts = data.optJSONObject("requests");
		return counts == null ? 0 : counts.optInt(path);
	}

	/** A copy of the working data: the data file plus what clients sent (clients, views, errors, uploads, requests by path). */
	public synchronized JSONObject data() {
		try {
			return new JSONObject(data.toString());
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			byte[] body = readAll(ex.getRequestBody());
			synchronized (this) {
				obj(data, "requests").put(path, obj(data, "requests").optInt(path) + 1);// how often each path was asked for
			}
			if (failing != null && path.startsWith(failing)) {
				send(ex, 503, "text/plain", utf8("failing"));
			} else if (path.startsWith(upPath)) {
				upload(ex, path.substring(upPath.length()), body);
			} else if (path.startsWith(webPath)) {
				web(ex, path.substring(webPath.length()), form(ex.getRequestURI().getRawQuery(), new JSONObject()));
			} else if (path.startsWith(arPath)) {
				JSONObject p = form(new String(body, StandardCharsets.UTF_8), form(ex.getRequestURI().getRawQuery(), new JSONObject()));
				if (p.has("req")) {
					JSONObject req = new JSONObject(decrypt(p.getString("req")));
					for (String k : names(req)) {
						p.put(k, req.get(k));
					}
				}
				ar(ex, path.substring(arPath.length()), p);
			} else {
				send(ex, 404, "text/plain", "not found".getBytes());
			}
		} catch (Exception e) {
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	// ---------- http.url: the services, apk/version.js, the apk, nofind.html ----------

	private void ar(HttpExchange ex, String rel, JSONObject p) throws Exception {
		String op = ops.get(rel);
		JSONObject apk = data.getJSONObject("apk");
		if (op == null) {
			if (rel.equals("apk/version.js")) {
				JSONArray out = new JSONArray();
				JSONArray channels = apk.getJSONArray("channels");
				for (int i = 0; i < channels.length(); i++) {
					out.put(new JSONObject().put("verCode", apk.getString("verCode")).put("verName", apk.getString("verName"))
							.put("apkUrl", arBase + "apk/" + apk.getString("file")).put("channel", channels.getString(i)));
				}
				send(ex, 200, "application/json;charset=utf-8", utf8(out.toString()));
			} else if (rel.equals("apk/" + apk.getString("file"))) {
				// An unsigned archive, not an Android package: installApk's signature check refuses it.
				sendFile(ex, zip("README.txt", "Placeholder for " + apk.getString("file") + " (version "
						+ apk.getString("verName") + "); not an Android package.\n"), "application/vnd.android.package-archive");
			} else if (rel.equals("nofind.html")) {
				sendHtml(ex, html("没有找到", "<p>没有找到该内容的页面。</p>"));
			} else {
				send(ex, 404, "text/plain", utf8("no service " + rel));
			}
			return;
		}
		String uid = str(p, "uid");
		Object reply;
		synchronized (this) {
			if (op.equals("getUID")) {
				if (uid.isEmpty()) {
					uid = UUID.randomUUID().toString().replace("-", "");
				}
				JSONObject c = obj(data, "clients").optJSONObject(uid);
				if (c == null) {
					obj(data, "clients").put(uid, c = new JSONObject());
				}
				for (String k : names(p)) {
					if (!k.equals("req") && !k.equals("uid") && !str(p, k).isEmpty()) {
						c.put(k, str(p, k));
					}
				}
				reply = new JSONObject().put("uid", uid).put("storeHttp", webBase + "store.html");
			} else if (op.equals("getAllMarket")) {
				JSONArray all = new JSONArray();
				JSONArray groups = data.getJSONArray("groups");
				for (int i = 0; i < groups.length(); i++) {
					JSONArray markers = markers(groups.getJSONObject(i), uid);
					for (int j = 0; j < markers.length(); j++) {
						all.put(markers.get(j));
					}
				}
				reply = all;
			} else if (op.equals("getTrackByGroupId")) {
				JSONObject g = group(str(p, "groupId"));
				reply = g == null ? new JSONObject() : new JSONObject().put("isEnd", g.optString("isEnd", "0"))
						.put("groupId", g.getString("id")).put("groupName", g.getString("groupName")).put("data", markers(g, uid));
			} else if (op.equals("recordMarket")) {
				if (marker(str(p, "workId")) == null) {
					reply = "unknown market";
				} else {
					arr(data, "views").put(new JSONObject().put("uid", uid).put("marketId", str(p, "workId"))
							.put("groupId", str(p, "groupId")).put("taskId", str(p, "taskId")).put("lanType", str(p, "lanType")));
					reply = "ok";
				}
			} else if (op.equals("getMarketHtml")) {
				JSONObject m = marker(str(p, "marketId"));
				reply = m == null ? "" : new JSONObject().put("htmlurl", webBase + "market/" + m.getString("id") + ".html");
			} else if (op.equals("searchTaskList") || op.equals("getTracks")) {
				boolean tasks = op.equals("searchTaskList");
				String type = str(p, "type"), name = str(p, tasks ? "keyword" : "name");
				JSONArray found = new JSONArray(), groups = data.getJSONArray("groups"), views = arr(data, "views");
				List<String> mine = new ArrayList<String>();// type 4 ("my"): the groups uid has viewed (recordMarket), newest first
				for (int i = views.length() - 1; !tasks && name.isEmpty() && type.equals("4") && i >= 0; i--) {
					JSONObject v = views.getJSONObject(i), g = group(v.getString("groupId"));
					if (v.getString("uid").equals(uid) && g != null && !mine.contains(g.getString("id"))) {
						mine.add(g.getString("id"));
						found.put(item(g, type, uid));
					}
				}
				for (int i = 0; i < groups.length(); i++) {
					JSONObject g = groups.getJSONObject(i);
					boolean hit = tasks ? hasType(g, type) && g.getString("groupName").contains(name)
							: name.isEmpty() ? hasType(g, type) : name.equalsIgnoreCase(g.optString("codeName"));
					if (hit) {
						found.put(tasks ? task(g) : item(g, type, uid));
					}
				}
				int size = tasks && str(p, "pageSize").matches("[1-9]\\d*") ? Integer.parseInt(str(p, "pageSize")) : PAGE_SIZE;
				String no = str(p, tasks ? "page" : "pageNo");
				int page = no.matches("[1-9]\\d*") ? Integer.parseInt(no) : 1;
				JSONArray rows = new JSONArray();
				for (int i = (page - 1) * size; i < Math.min(found.length(), page * size); i++) {
					rows.put(found.get(i));
				}
				reply = new JSONObject().put("pageNo", page).put("pageSize", size).put("total", found.length()).put("data", rows);
			} else if (op.equals("perfectClientUserInfo")) {
				JSONObject c = obj(data, "clients").optJSONObject(uid);
				boolean ok = c != null && !str(p, "phone").isEmpty();
				if (ok) {
					c.put("phone", str(p, "phone"));
				}
				reply = new JSONObject().put("isSuccess", ok ? 1 : 0);
			} else if (op.equals("reportClientError")) {
				arr(data, "errors").put(new JSONObject().put("uid", uid).put("errorDesc", str(p, "errorDesc")));
				reply = new JSONObject().put("isSuccess", 1);
			} else if (op.equals("getMoreByGroupId")) {
				JSONObject g = group(str(p, "groupId"));
				JSONArray images = new JSONArray();
				for (String image : images(g)) {
					images.put(new JSONObject().put("naturalImage", image));
				}
				reply = g == null ? new JSONObject() : new JSONObject().put("htmlUrl", webBase + "group/" + g.getString("id") + ".html")
						.put("htmlUrl2", webBase + "group/" + g.getString("id") + "-more.html").put("data", images);
			} else {
				reply = null;
			}
			save();
		}
		if (reply == null) {
			send(ex, 404, "text/plain", utf8("no service " + op));
		} else {
			send(ex, 200, reply instanceof String ? "text/plain;charset=utf-8" : "application/json;charset=utf-8", utf8(reply.toString()));
		}
	}

	/** The group's markers with every market column of SQLDBUtils, plus naturalImage and isScan (seen by uid) for the popup list. */
	private JSONArray markers(JSONObject g, String uid) throws Exception {
		JSONArray out = new JSONArray(), ms = g.optJSONArray("markers");
		for (int i = 0; ms != null && i < ms.length(); i++) {
			JSONObject m = new JSONObject(data.getJSONObject("markerDefaults").toString()), src = ms.getJSONObject(i);
			for (String k : names(src)) {
				m.put(k, src.get(k));
			}
			String cut = m.getString("naturalImageCut"), id = m.getString("id");
			boolean seen = false;
			JSONArray views = data.optJSONArray("views");
			for (int j = 0; views != null && j < views.length(); j++) {
				seen |= views.getJSONObject(j).getString("marketId").equals(id) && views.getJSONObject(j).getString("uid").equals(uid);
			}
			out.put(m.put("groupId", g.getString("id")).put("naturalName", cut.substring(cut.lastIndexOf('/') + 1))
					.put("geometId", m.getString("geometryId")).put("naturalImage", cut).put("isScan", seen ? "1" : "0"));
		}
		return out;
	}

	/** A list item (the footprint columns DetailActivityJd stores). */
	private JSONObject item(JSONObject g, String type, String uid) throws Exception {
		return new JSONObject().put("id", g.getString("id")).put("groupName", g.getString("groupName"))
				.put("imagePath", "list/" + g.getString("id") + ".jpg").put("type", type).put("state", g.optString("isEnd", "0"))
				.put("clentuserId", uid);
	}

	/** An activity item as DetailActivity reads it. */
	private JSONObject task(JSONObject g) throws Exception {
		return new JSONObject().put("id", g.getString("id")).put("name", g.getString("groupName"))
				.put("is_end", g.optString("isEnd", "0")).put("detail_url", "task/" + g.getString("id") + ".html")
				.put("work_group_id", g.getString("id")).put("imagePath", "list/" + g.getString("id") + ".jpg");
	}

	private static boolean hasType(JSONObject g, String type) throws Exception {
		JSONArray types = g.optJSONArray("types");
		for (int i = 0; types != null && i < types.length(); i++) {
			if (types.getString(i).equals(type)) {
				return true;
			}
		}
		return false;
	}

	private JSONObject group(String id) throws Exception {
		JSONArray groups = data.getJSONArray("groups");
		for (int i = 0; i < groups.length(); i++) {
			if (groups.getJSONObject(i).getString("id").equals(id)) {
				return groups.getJSONObject(i);
			}
		}
		return null;
	}

	private JSONObject marker(String id) throws Exception {
		JSONArray groups = data.getJSONArray("groups");
		for (int i = 0; i < groups.length(); i++) {
			JSONArray ms = markers(groups.getJSONObject(i), "");
			for (int j = 0; j < ms.length(); j++) {
				if (ms.getJSONObject(j).getString("id").equals(id)) {
					return ms.getJSONObject(j);
				}
			}
		}
		return null;
	}

	/** The group's detail images, or its list image when it names none. */
	private static String[] images(JSONObject g) throws Exception {
		if (g == null) {
			return new String[0];
		}
		JSONArray a = g.optJSONArray("images");
		if (a == null) {
			return new String[] { "list/" + g.getString("id") + ".jpg" };
		}
		String[] out = new String[a.length()];
		for (int i = 0; i < out.length; i++) {
			out[i] = a.getString(i);
		}
		return out;
	}

	// ---------- http.url.upload: the files the data names, and uploads ----------

	private void upload(HttpExchange ex, String rel, byte[] body) throws Exception {
		if (ex.getRequestMethod().equals("POST")) {
			// AjaxCon.uploadFile posts the file as the one part of a multipart/form-data body
			body = filePart(ex.getRequestHeaders().getFirst("Content-Type"), body);
			if (body == null) {
				send(ex, 400, "text/plain", utf8("not a multipart body"));
				return;
			}
			String name;
			synchronized (this) {
				name = (arr(data, "uploads").length() + 1) + "-" + rel.replaceAll(".*/", "").replaceAll("[^A-Za-z0-9._-]", "_");
				Files.write(new File(uploads, name).toPath(), body);
				arr(data, "uploads").put(new JSONObject().put("name", name).put("path", rel).put("size", body.length));
				save();
			}
			send(ex, 200, "text/plain", utf8("uploads/" + name));
			return;
		}
		byte[] file = find(rel);
		if (file == null) {
			send(ex, 404, "text/plain", utf8("no file " + rel));
		} else {
			sendFile(ex, file, rel.endsWith(".png") ? "image/png" : rel.endsWith(".jpg") ? "image/jpeg" : "application/octet-stream");
		}
	}

	/** The content of the first part of a multipart/form-data body (after its headers, before the closing boundary), or null. */
	private static byte[] filePart(String type, byte[] body) {
		Matcher m = Pattern.compile("boundary=(.+)").matcher(type == null ? "" : type);
		if (!m.find()) {
			return null;
		}
		String boundary = "--" + m.group(1), text = new String(body, StandardCharsets.ISO_8859_1);// one char a byte
		int start = text.indexOf("\r\n\r\n"), end = text.lastIndexOf("\r\n" + boundary + "--");
		return text.startsWith(boundary + "\r\n") && start >= 0 && end >= start ? Arrays.copyOfRange(body, start + 4, end) : null;
	}

	/** The bytes of a file the data names (or an earlier upload), or null. */
	private synchronized byte[] find(String rel) throws Exception {
		byte[] file = null;
		if (rel.startsWith("uploads/")) {
			File f = new File(uploads, rel.substring(8));
			file = f.isFile() && f.getParentFile().equals(uploads) ? Files.readAllBytes(f.toPath()) : null;
		}
		JSONArray groups = data.getJSONArray("groups");
		for (int i = 0; file == null && i < groups.length(); i++) {
			JSONObject g = groups.getJSONObject(i);
			if (rel.equals("list/" + g.getString("id") + ".jpg") || Arrays.asList(images(g)).contains(rel)) {
				file = image(rel);
			}
			JSONArray ms = markers(g, "");
			for (int j = 0; file == null && j < ms.length(); j++) {
				JSONObject m = ms.getJSONObject(j);
				String type = m.getString("geometryType");
				if (rel.equals(m.getString("naturalImageCut"))) {
					file = image(rel);
				} else if (type.equals("2") && rel.equals(m.getString("geometrySdPath"))) {
					file = zip(m.getString("geometryName"), CUBE_OBJ);// RichActivity unzips it and looks for geometryName
				} else if (type.equals("1") || type.equals("5")) {
					if (isPart(rel, m.getString("geometrySdPath"), m.getInt("fileSdSize"))
							|| isPart(rel, m.getString("geometryHdPath"), m.getInt("fileHdSize"))) {
						byte[] b = new byte[VIDEO_PART_SIZE];
						new Random(rel.hashCode()).nextBytes(b);
						file = b;
					}
				}
			}
		}
		return file;
	}

	/** Part i of a video is named as RichActivity.replace names it: the character after the first "_" is the part number. */
	private static boolean isPart(String rel, String first, int parts) {
		int z = first.indexOf('_');
		for (int i = 1; z >= 0 && i <= parts; i++) {
			if (rel.equals(first.substring(0, z + 1) + i + first.substring(z + 2))) {
				return true;
			}
		}
		return false;
	}

	/** Honours "Range: bytes=N-" (SendRequestHandler.down, RichActivity.downLoadVoide) with 206 and the remaining length. */
	private static void sendFile(HttpExchange ex, byte[] file, String type) throws IOException {
		String range = ex.getRequestHeaders().getFirst("Range");
		Matcher m = Pattern.compile("bytes=(\\d+)-").matcher(range == null ? "" : range);
		if (!m.lookingAt()) {
			send(ex, 200, type, file);
			return;
		}
		long from = Long.parseLong(m.group(1));
		if (from > file.length) {
			ex.getResponseHeaders().set("Content-Range", "bytes */" + file.length);
			send(ex, 416, "text/plain", new byte[0]);
			return;
		}
		// from == length: nothing left, a 206 with length 0 (both download loops then finish the _tmp file)
		ex.getResponseHeaders().set("Content-Range", from == file.length ? "bytes */" + file.length
				: "bytes " + from + "-" + (file.length - 1) + "/" + file.length);
		byte[] rest = new byte[file.length - (int) from];
		System.arraycopy(file, (int) from, rest, 0, rest.length);
		send(ex, 206, type, rest);
	}

	/** A checkered image in a colour derived from the path; "WxH" in the name sets its size (64x64 otherwise). */
	private static byte[] image(String path) throws IOException {
		Matcher m = Pattern.compile("(\\d+)x(\\d+)").matcher(path);
		boolean sized = m.find();
		int w = sized ? Integer.parseInt(m.group(1)) : 64, h = sized ? Integer.parseInt(m.group(2)) : 64;
		int rgb = path.hashCode() & 0xffffff;
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < w; x++) {
			for (int y = 0; y < h; y++) {
				img.setRGB(x, y, (x / 8 + y / 8) % 2 == 0 ? rgb : ~rgb & 0xffffff);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, path.endsWith(".png") ? "png" : "jpg", out);
		return out.toByteArray();
	}

	/** A zip holding one entry, with a fixed time so that every download gives the same bytes (a range resumes). */
	private static byte[] zip(String name, String text) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ZipOutputStream z = new ZipOutputStream(out);
		ZipEntry e = new ZipEntry(name);
		e.setTime(946684800000L);
		z.putNextEntry(e);
		z.write(utf8(text));
		z.close();
		return out.toByteArray();
	}

	// ---------- http.url.web: the pages ----------

	private synchronized void web(HttpExchange ex, String rel, JSONObject q) throws Exception {
		Matcher m = Pattern.compile("(market|group|task)/(\\w+?)(-more)?\\.html").matcher(rel);
		String page = null;
		if (rel.equals("store.html")) {
			StringBuilder sb = new StringBuilder("<ul>");
			JSONArray groups = data.getJSONArray("groups");
			for (int i = 0; i < groups.length(); i++) {
				sb.append("<li>").append(esc(groups.getJSONObject(i).getString("groupName"))).append("</li>");
			}
			page = html("商店", sb.append("</ul>").toString());
		} else if (m.matches() && m.group(1).equals("market") && m.group(3) == null && marker(m.group(2)) != null) {
			JSONObject mk = marker(m.group(2));
			page = html(mk.getString("title"), "<p>" + esc(group(mk.getString("groupId")).getString("groupName")) + "</p>"
					+ "<img src=\"" + upBase + mk.getString("naturalImageCut") + "\">");
		} else if (m.matches() && !m.group(1).equals("market") && group(m.group(2)) != null) {
			JSONObject g = group(m.group(2));
			StringBuilder sb = new StringBuilder();
			if (m.group(1).equals("task")) {
				sb.append("<p>").append(g.optString("isEnd").equals("1") ? "活动已结束" : "活动进行中").append("</p><p>uid: ")
						.append(esc(str(q, "uid"))).append("</p>");
			} else if (m.group(3) == null) {
				sb.append("<p>").append(g.optJSONArray("markers") == null ? 0 : g.getJSONArray("markers").length()).append(" 个AR内容</p>");
			} else {
				for (String image : images(g)) {
					sb.append("<img src=\"").append(upBase).append(image).append("\">");
				}
			}
			page = html(g.getString("groupName"), sb.toString());
		}
		if (page == null) {
			send(ex, 404, "text/plain", utf8("no page " + rel));
		} else {
			sendHtml(ex, page);
		}
	}

	private static String html(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h1>"
				+ esc(title) + "</h1>" + body + "</body></html>";
	}

	private static void sendHtml(HttpExchange ex, String page) throws IOException {
		send(ex, 200, "text/html;charset=utf-8", utf8(page));
	}

	// ---------- helpers ----------

	private String decrypt(String s) throws Exception {
		Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
		c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(utf8(config.getProperty("des.key")), "DES"));
		return new String(c.doFinal(Base64.getDecoder().decode(s.replace(' ', '+'))), StandardCharsets.UTF_8);
	}

	private static JSONObject form(String raw, JSONObject into) throws Exception {
		for (String pair : raw == null || raw.isEmpty() ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			into.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
					eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return into;
	}

	/** A request value; missing or JSON null (the app sends absent SIM values as null) reads as "". */
	private static String str(JSONObject p, String key) {
		String v = p.optString(key, "");
		return v.equals("null") ? "" : v;
	}

	private static JSONObject obj(JSONObject o, String key) throws Exception {
		if (!o.has(key)) {
			o.put(key, new JSONObject());
		}
		return o.getJSONObject(key);
	}

	private static JSONArray arr(JSONObject o, String key) throws Exception {
		if (!o.has(key)) {
			o.put(key, new JSONArray());
		}
		return o.getJSONArray(key);
	}

	private static Iterable<String> names(JSONObject o) {
		List<String> out = new ArrayList<String>();
		for (Iterator<String> it = o.keys(); it.hasNext();) {
			out.add(it.next());
		}
		return out;
	}

	private synchronized void save() throws Exception {
		Files.write(new File(work, "data.json").toPath(), utf8(data.toString(1)));
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static byte[] utf8(String s) {
		return s.getBytes(StandardCharsets.UTF_8);
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			ex.getResponseBody().write(body);
		}
	}
}
