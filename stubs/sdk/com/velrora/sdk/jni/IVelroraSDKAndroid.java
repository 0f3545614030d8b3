// Stand-in for the AR SDK's IVelroraSDKAndroid: a camera, tracker and renderer can't run here.
// This one keeps the tracking configuration and the geometries, and each frame reports what is
// held in front of the camera (ARViewActivity.holdInFrontOfCamera) as the tracker would:
// "QRCODE" reads a held QR text, a tracking XML (as XmlMarkerlessUtils writes it) finds a held
// image whose bytes are those of a ReferenceImage (a file beside the XML) from the frame after it
// is loaded, "DUMMY" keeps the pose given by setCosOffset.
package com.velrora.sdk.jni;

import android.app.Activity;
import android.hardware.Camera;
import android.view.View;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

public class IVelroraSDKAndroid {
	private static Camera sCamera;

	private final View view;
	private final List<IGeometry> geometries = new CopyOnWriteArrayList<IGeometry>();
	private String config; // "QRCODE", "DUMMY", or null for a tracking XML
	private final List<String> cosNames = new ArrayList<String>();
	private final List<byte[]> cosImages = new ArrayList<byte[]>(); // a ReferenceImage's bytes, null if missing
	private boolean loading; // a tracking XML was just set: nothing is tracked in the next frame
	private TrackingValues cosOffset;
	private TrackingValuesVector tracked = new TrackingValuesVector();
	private String trackedState = null; // null: report whatever is seen next

	/** view: the surface whose size is the viewport. */
	public IVelroraSDKAndroid(View view) {
		this.view = view;
	}

	/** The device's camera, opened on first use (null if there is none). */
	public static synchronized Camera getCamera(Activity activity) {
		if (sCamera == null) {
			try {
				sCamera = Camera.open();
			} catch (RuntimeException e) {
				return null;
			}
			if (sCamera == null) {
				return null;
			}
			// A device camera names at least one focus mode; an emulated one may not.
			Camera.Parameters params = sCamera.getParameters();
			if (params.getSupportedFocusModes() == null) {
				params.set("focus-mode-values", Camera.Parameters.FOCUS_MODE_AUTO);
				sCamera.setParameters(params);
			}
		}
		return sCamera;
	}

	/** Lets the camera go while no AR screen is in front. */
	public static synchronized void releaseCamera() {
		if (sCamera != null) {
			sCamera.release();
			sCamera = null;
		}
	}

	/** "QRCODE", "DUMMY" or the path of a tracking XML; false if the file is missing or unreadable. */
	public synchronized boolean setTrackingConfiguration(String configuration) {
		List<String> names = new ArrayList<String>();
		List<byte[]> images = new ArrayList<byte[]>();
		if (!"QRCODE".equals(configuration) && !"DUMMY".equals(configuration)) {
			if (configuration == null || !new File(configuration).isFile()) {
				return false;
			}
			try {
				Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(configuration));
				Map<String, byte[]> imageBySensorCos = new HashMap<String, byte[]>();
				NodeList sensorCos = doc.getElementsByTagName("SensorCOS");
				for (int i = 0; i < sensorCos.getLength(); i++) {
					Element e = (Element) sensorCos.item(i);
					imageBySensorCos.put(text(e, "SensorCosID"), read(new File(new File(configuration).getParentFile(), text(e, "ReferenceImage"))));
				}
				NodeList cos = doc.getElementsByTagName("COS");
				for (int i = 0; i < cos.getLength(); i++) {
					Element e = (Element) cos.item(i);
					names.add(text(e, "Name"));
					images.add(imageBySensorCos.get(text(e, "SensorCosID")));
				}
			} catch (Exception e) {
				return false;
			}
			configuration = null;
		}
		config = configuration;
		cosNames.clear();
		cosNames.addAll(names);
		cosImages.clear();
		cosImages.addAll(images);
		cosOffset = null;
		loading = config == null;
		trackedState = null; // a target still in view is reported again
		return true;
	}

	private static byte[] read(File file) {
		try {
			return Files.readAllBytes(file.toPath());
		} catch (Exception e) {
			return null;
		}
	}

	private static String text(Element parent, String tag) {
		NodeList l = parent.getElementsByTagName(tag);
		return l.getLength() == 0 ? "" : l.item(0).getTextContent().trim();
	}

	/** Keeps the COS cosId at the given pose (used with "DUMMY"). */
	public synchronized void setCosOffset(int cosId, TrackingValues pose) {
		cosOffset = pose == null ? null : pose.with(cosId, true);
	}

	public synchronized TrackingValuesVector getTrackingValues() {
		return tracked;
	}

	public synchronized TrackingValues getTrackingValues(int cosId) {
		for (TrackingValues v : tracked) {
			if (v.getCoordinateSystemID() == cosId) {
				return v;
			}
		}
		return new TrackingValues(false, cosId, "", "", new Vector3d());
	}

	/**
	 * Where the ray through a viewport point meets the plane of COS cosId, in that COS (pinhole
	 * camera at the origin looking down -Z, focal length the longer side of the viewport in
	 * pixels; the target faces the camera). (0,0,0) while the COS isn't tracked.
	 */
	public Vector3d get3DPositionFromViewportCoordinates(int cosId, Vector2d point) {
		TrackingValues v = getTrackingValues(cosId);
		if (!v.isTrackingState()) {
			return new Vector3d();
		}
		float w = Math.max(view.getWidth(), 1), h = Math.max(view.getHeight(), 1), f = Math.max(w, h);
		Vector3d t = v.getTranslation();
		float depth = -t.getZ();
		return new Vector3d(depth * (point.getX() - w / 2) / f - t.getX(), -depth * (point.getY() - h / 2) / f - t.getY(), 0);
	}

	/** A model (e.g. .obj); null if the file isn't there. */
	public IGeometry createGeometry(String path) {
		return create(path, null);
	}

	/** An image plane; null if the file isn't there. */
	public IGeometry createGeometryFromImage(String path) {
		return create(path, null);
	}

	/** A movie plane; null if the file isn't there. */
	public IGeometry createGeometryFromMovie(String path) {
		return create(path, path);
	}

	private IGeometry create(String path, String movie) {
		if (path == null || !new File(path).isFile()) {
			return null;
		}
		IGeometry g = new IGeometry(movie);
		geometries.add(g);
		return g;
	}

	/** Stand-in only: the topmost (highest Z) visible geometry on a tracked COS, or null. */
	public IGeometry pickGeometry() {
		IGeometry best = null;
		for (IGeometry g : geometries) {
			if (g.isVisible() && getTrackingValues(g.getCoordinateSystemID()).isTrackingState()
					&& (best == null || g.getTranslation().getZ() >= best.getTranslation().getZ())) {
				best = g;
			}
		}
		return best;
	}

	/**
	 * Stand-in only, once a frame: tracks what is held (a QR text as String, an image as File, or
	 * null) at distanceMm, reports a change of tracking to the callback and plays movies and
	 * animations on by one frame.
	 */
	public void render(Object held, float distanceMm, IVelroraSDKCallback callback) {
		TrackingValuesVector event = null;
		synchronized (this) {
			TrackingValuesVector now = new TrackingValuesVector();
			Vector3d pose = new Vector3d(0, 0, -distanceMm);
			if ("QRCODE".equals(config)) {
				if (held instanceof String) {
					now.add(new TrackingValues(true, 1, "QRCODE", "QRCODE::" + held, pose));
				}
			} else if ("DUMMY".equals(config)) {
				if (cosOffset != null) {
					now.add(cosOffset);
				}
			} else if (held instanceof File && !loading) {
				byte[] seen = read((File) held);
				for (int i = 0; i < cosImages.size(); i++) {
					if (seen != null && Arrays.equals(seen, cosImages.get(i))) {
						now.add(new TrackingValues(true, i + 1, cosNames.get(i), "", pose));
						break;
					}
				}
			}
			loading = false;
			StringBuilder state = new StringBuilder();
			for (TrackingValues v : now) {
				state.append(v.getCoordinateSystemID()).append('|').append(v.getCosName()).append('|').append(v.getAdditionalValues()).append(';');
			}
			if (!state.toString().equals(trackedState)) {
				event = new TrackingValuesVector();
				event.addAll(now);
				if (now.isEmpty()) {
					for (TrackingValues v : tracked) {
						event.add(v.with(v.getCoordinateSystemID(), false));
					}
				}
				trackedState = state.toString();
			}
			tracked = now;
		}
		if (callback != null && event != null && !event.isEmpty()) {
			callback.onTrackingEvent(event);
		}
		for (IGeometry g : geometries) {
			String movie = g.tickMovie();
			if (callback != null && movie != null) {
				callback.onMovieEnd(g, movie);
			}
			String animation = g.tickAnimation();
			if (callback != null && animation != null) {
				callback.onAnimationEnd(g, animation);
			}
		}
	}
}
