/*
 * Checks HelpActivity's video screen. The VideoView is pointed at help.mp4 and playing at once,
 * with the loading overlay shown. The overlay goes when the player reports it is prepared, and
 * when the video completes, playback restarts with the overlay back. The open button finishes the
 * activity.
 */
package com.valvilio.kxmfxp.yrzs.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.VideoView;

import com.valvilio.kxmfxp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

	@Test
	public void playsHelpVideoWithOverlayUntilPreparedAndRestartsAtEnd() {
		HelpActivity activity = Robolectric.buildActivity(HelpActivity.class).setup().get();
		VideoView view = activity.findViewById(R.id.videoView1);
		ShadowVideoView video = shadowOf(view);
		View overlay = activity.findViewById(R.id.base_loading);
		// Only the file name is compared; the folder part of the URI is left open.
		File file = new File(video.getVideoURIString());
		assertEquals("help.mp4", file.getName());
		assertTrue(view.isPlaying());
		assertEquals(View.VISIBLE, overlay.getVisibility());
		// Robolectric's VideoView never prepares on its own, so the listener is called by hand
		// with a null player, and it must not rely on that argument.
		video.getOnPreparedListener().onPrepared(null);
		assertEquals(View.GONE, overlay.getVisibility());
		// The video ends: playback stops and the player reports completion.
		view.stopPlayback();
		video.getOnCompletionListener().onCompletion(null);
		assertTrue(view.isPlaying());
		assertEquals(View.VISIBLE, overlay.getVisibility());
		activity.findViewById(R.id.open).performClick();
		assertTrue(activity.isFinishing());
	}
}
