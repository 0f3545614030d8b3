/*
 * Checks MainActivity's buttons. Three of them start RichActivity, QRCodeActivity and
 * OptionActivity. The share button prints an image fingerprint to standard output, which the test
 * captures around the click and matches against a pattern.
 */
package com.valvilio.kxmfxp.yrzs.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.evreno.util.AssetUtils;
import com.valvilio.kxmfxp.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.launcher.Host;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Before
	public void setUp() throws Exception {
		Host.server();
		Host.install();
	}

	@Test
	public void buttonsOpenScreensAndPrintFingerprint() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		activity.findViewById(R.id.btnOpenArRich).performClick();
		assertEquals(RichActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		activity.findViewById(R.id.btnQRCode).performClick();
		assertEquals(QRCodeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		activity.findViewById(R.id.btnSystem).performClick();
		assertEquals(OptionActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		// The server's images are checkered in 8 x 8 squares, so the 8 x 8 fingerprint is a checkerboard.
		AssetUtils.addTrackingData_Image("list/1001.jpg", "111.jpg", activity);
		// System.out is swapped for a UTF-8 buffer and restored in finally, so a failing click
		// doesn't leave later tests printing into the buffer.
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			activity.findViewById(R.id.btnShare).performClick();
		} finally {
			System.setOut(out);
		}
		// 64 bits as eight rows of eight alternating bits, each row the reverse of the one before,
		// starting with either 1 or 0: 10101010 then 01010101, four times over, or the other way
		// round.
		assertTrue(printed.toString("UTF-8").trim().matches("====>(((10){4}(01){4}){4}|((01){4}(10){4}){4})"));
	}
}
