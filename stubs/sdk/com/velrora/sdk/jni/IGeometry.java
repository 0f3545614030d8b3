// Stand-in for the AR SDK's IGeometry: a model, image or movie plane. Nothing is drawn here; it
// keeps what is set on it, and its movie or animation ends after a fixed number of frames.
package com.velrora.sdk.jni;

import java.io.File;

public class IGeometry {
	static final int MOVIE_FRAMES = 60;
	static final int ANIMATION_FRAMES = 30;

	private Vector3d scale = new Vector3d(1, 1, 1);
	private Vector3d translation = new Vector3d();
	private Vector3d rotation = new Vector3d(); // Euler angles in degrees
	private boolean visible = true;
	private int cosId = 1;
	private String movie;
	private EPLAYBACK_STATUS status = EPLAYBACK_STATUS.EPLAYBACK_STATUS_STOPPED;
	private boolean movieLoop;
	private int movieFrame;
	private String animation;
	private boolean animationLoop;
	private int animationFrame;

	IGeometry(String movie) {
		this.movie = movie;
	}

	public synchronized void setScale(float s) { scale = new Vector3d(s, s, s); }
	public synchronized void setScale(Vector3d s) { scale = copy(s); }
	public synchronized Vector3d getScale() { return copy(scale); }
	public synchronized void setTranslation(Vector3d t) { translation = copy(t); }
	public synchronized Vector3d getTranslation() { return copy(translation); }
	public synchronized void setRotation(Rotation r) { rotation = r.getEulerAngleDegrees(); }

	public synchronized Rotation getRotation() {
		Rotation r = new Rotation();
		r.setFromEulerAngleDegrees(rotation);
		return r;
	}

	public synchronized void setVisible(boolean visible) { this.visible = visible; }
	public synchronized boolean isVisible() { return visible; }
	public synchronized void setCoordinateSystemID(int id) { cosId = id; }
	public synchronized int getCoordinateSystemID() { return cosId; }

	/** False when the movie file isn't there. */
	public boolean setMovieTexture(String path) {
		return setMovieTexture(path, false);
	}

	public synchronized boolean setMovieTexture(String path, boolean transparent) {
		if (path == null || !new File(path).isFile()) {
			return false;
		}
		movie = path;
		status = EPLAYBACK_STATUS.EPLAYBACK_STATUS_STOPPED;
		return true;
	}

	public void startMovieTexture() {
		startMovieTexture(false);
	}

	/** Plays from the start, or on from where it was paused. */
	public synchronized void startMovieTexture(boolean loop) {
		if (movie == null) {
			return;
		}
		if (status == EPLAYBACK_STATUS.EPLAYBACK_STATUS_STOPPED) {
			movieFrame = 0;
		}
		movieLoop = loop;
		status = EPLAYBACK_STATUS.EPLAYBACK_STATUS_PLAYING;
	}

	public synchronized void pauseMovieTexture() {
		if (status == EPLAYBACK_STATUS.EPLAYBACK_STATUS_PLAYING) {
			status = EPLAYBACK_STATUS.EPLAYBACK_STATUS_PAUSED;
		}
	}

	public synchronized MovieTextureStatus getMovieTextureStatus() {
		return new MovieTextureStatus(status);
	}

	public synchronized void startAnimation(String name, boolean loop) {
		animation = name;
		animationLoop = loop;
		animationFrame = 0;
	}

	/** One frame of the movie; gives the movie's path when it has just ended. */
	synchronized String tickMovie() {
		if (status != EPLAYBACK_STATUS.EPLAYBACK_STATUS_PLAYING || ++movieFrame < MOVIE_FRAMES) {
			return null;
		}
		movieFrame = 0;
		if (movieLoop) {
			return null;
		}
		status = EPLAYBACK_STATUS.EPLAYBACK_STATUS_STOPPED;
		return movie;
	}

	/** One frame of the animation; gives its name when it has just ended (a looped one never ends). */
	synchronized String tickAnimation() {
		if (animation == null || animationLoop || ++animationFrame < ANIMATION_FRAMES) {
			return null;
		}
		String ended = animation;
		animation = null;
		return ended;
	}

	private static Vector3d copy(Vector3d v) {
		return new Vector3d(v.getX(), v.getY(), v.getZ());
	}
}
