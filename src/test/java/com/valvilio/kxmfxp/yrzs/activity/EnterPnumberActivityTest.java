/*
 * Submits phone numbers through EnterPnumberActivity and waits for the resulting toast. A valid
 * number for a uid issued by the server is stored in the server's client record and in
 * /uid/number.txt. Empty, malformed and refused numbers each get their own message, and the
 * refused case leaves the file empty.
 */
package com.valvilio.kxmfxp.yrzs.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.evreno.manager.ArServerManager;
import com.evreno.util.AssetUtils;
import com.valvilio.kxmfxp.R;
import com.valvilio.kxmfxp.application.MainApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stub.launcher.Host;

@RunWith(RobolectricTestRunner.class)
public class EnterPnumberActivityTest {
	private EnterPnumberActivity activity;

	@Before
	public void setUp() throws Exception {
		Host.server();
		Host.install();
		activity = Robolectric.buildActivity(EnterPnumberActivity.class).setup().get();
	}

	private boolean submit(String number, String toast) throws Exception {
		// The toast is reset first so that an older toast with the same text cannot satisfy the
		// wait.
		ShadowToast.reset();
		((EditText) activity.findViewById(R.id.p_number_ed)).setText(number);
		activity.findViewById(R.id.tell_me).performClick();
		// Submission is asynchronous, so the toast is polled for up to 10 s; false means it never
		// appeared.
		return Host.waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()), 10000);
	}

	@Test
	public void goodNumberIsSavedForTheUid() throws Exception {
		MainApplication app = (MainApplication) activity.getApplication();
		// The uid comes from the server through getUID, so the server has a client record to save
		// the number under.
		app.uid = String.valueOf(new ArServerManager().getUID(app).get("uid"));
		assertTrue(submit("13812345678", "手机号码提交成功"));
		assertEquals("13812345678", Host.server().data().getJSONObject("clients").getJSONObject(app.uid).getString("phone"));
		assertEquals("13812345678", AssetUtils.readTxtFile("/uid/number.txt", activity));
	}

	@Test
	public void emptyMalformedAndRefusedNumbersSayWhy() throws Exception {
		assertTrue(submit("", "请输入手机号码"));
		// Four digits fail the 11-digit mobile format and get the correct-number prompt.
		assertTrue(submit("1234", "请输入正确手机号码"));
		((MainApplication) activity.getApplication()).uid = "nobody";
		// A uid the server does not know makes it refuse the number, which gives the failure toast
		// and writes nothing to the file.
		assertTrue(submit("13812345678", "手机号码提交失败，请重试"));
		assertEquals("", AssetUtils.readTxtFile("/uid/number.txt", activity));
	}
}
