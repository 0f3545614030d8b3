/*
 * Checks that GuideActivity's button starts RichActivity and finishes the guide itself.
 */
package com.valvilio.kxmfxp.yrzs.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.valvilio.kxmfxp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest {

	@Test
	public void buttonOpensRichAndClosesGuide() {
		GuideActivity activity = Robolectric.buildActivity(GuideActivity.class).setup().get();
		activity.findViewById(R.id.btnGuide).performClick();
		// getNextStartedActivity pops the intent Robolectric recorded from startActivity; no
		// activity is actually launched.
		assertEquals(RichActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}
}
