// Stand-in for the AR SDK's MovieTextureStatus: the playback state of a geometry's movie.
package com.velrora.sdk.jni;

public class MovieTextureStatus {
	private final EPLAYBACK_STATUS status;

	MovieTextureStatus(EPLAYBACK_STATUS status) {
		this.status = status;
	}

	public EPLAYBACK_STATUS getPlaybackStatus() {
		return status;
	}
}
