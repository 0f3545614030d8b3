/*
 * Exercises DesktopActivity's three-page ViewPager against the Host test backend: the recommended
 * list, the code search page and the user's own list of viewed groups. Each test builds the
 * desktop, then finds a page's fragment through the content fragment's child manager by its
 * "android:switcher:<pager id>:<position>" tag. It reads the rows through the app adapter under
 * the pull-to-refresh list, where each row holds several groups as maps with an id. Failing the
 * backend's /ar/ paths before the desktop opens makes a page show its reload view, which the tests
 * then click once the backend works again.
 */
package com.valvilio.kxmfxp.yrzs.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;

import com.evreno.manager.ArServerManager;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valvilio.kxmfxp.R;
import com.valvilio.kxmfxp.application.MainApplication;
import com.valvilio.kxmfxp.yrzs.activity.adapter.ViewPagerFragmentListAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import stub.launcher.Host;

@RunWith(RobolectricTestRunner.class)
public class HomeListsTest {
	/**
	 * Set by openDesktop; every helper below needs it to have run first.
	 */
	private DesktopActivity desk;
	private ViewPager pager;
	private String uid;

	@Before
	public void setUp() throws Exception {
		Host.server();
		Host.install();
		uid = "u" + System.nanoTime();// a new user: nothing viewed yet
		((MainApplication) RuntimeEnvironment.getApplication()).uid = uid;
	}

	/** The desktop as the user reaches it; with failing true the backend's services fail until failing(null). */
	private void openDesktop(boolean failing) throws Exception {
		// Failing is set before the activity is built, so the loads started while the desktop
		// opens already fail.
		if (failing) {
			Host.server().failing("/ar/");
		}
		desk = Robolectric.buildActivity(DesktopActivity.class).setup().get();
		// The content_frame fragment's root view holds the pager as its first child; the cast
		// breaks if that layout changes.
		pager = (ViewPager) ((ViewGroup) desk.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView()).getChildAt(0);
	}

	/** Swipes the pager a page at a time through the given pages. */
	private void swipe(int... pages) {
		for (int p : pages) {
			// Each page is set in turn, so swipe(1, 2, 1, 0) goes out to page 2 and back to 0
			// through every page in between.
			pager.setCurrentItem(p);
		}
	}

	private Fragment page(int i) {
		// Position 0 is the recommended page, 1 the code page and 2 the user's own page, as the
		// tests use them.
		return desk.getSupportFragmentManager().findFragmentById(R.id.content_frame).getChildFragmentManager()
				.findFragmentByTag("android:switcher:" + pager.getId() + ":" + i);
	}

	private static PullToRefreshListView list(Fragment f) {
		return (PullToRefreshListView) f.getView().findViewById(R.id.ptrlvFinanceNews);
	}

	private static ViewPagerFragmentListAdapter rows(Fragment f) {
		// The pull-to-refresh list can wrap its adapter in a HeaderViewListAdapter once header or
		// footer views are added, so this unwraps it to reach the app's row adapter either way.
		ListAdapter a = list(f).getRefreshableView().getAdapter();
		return (ViewPagerFragmentListAdapter) (a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a);
	}

	private static String id(Fragment f, int row, int i) {
		// Each row item is a list of group maps; for example, after two pages id(rec, 1, 1) is the
		// second group of the second row, the 14th group overall, 1014.
		return String.valueOf(rows(f).getItem(row).get(i).get("id"));
	}

	/** A finger drag on the list: dy > 0 pulls down at its top, dy < 0 pulls up at its end. */
	private static void pull(Fragment f, int dy) {
		PullToRefreshListView v = list(f);
		// The list is first scrolled far to its end for a pull up or its top for a pull down,
		// since a pull only starts at an edge.
		v.getRefreshableView().scrollListBy(dy < 0 ? 100000 : -100000);
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i <= 21; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 21 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			// 22 events 10 ms apart: a down at mid-height, moves that go dy/20 further each step
			// up to the full dy at step 20, and an up at step 21 that stays at the full dy; with
			// dy = -600 each move is 30 px higher.
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, action, 10, v.getHeight() / 2 + dy * Math.min(i, 20) / 20, 0));
		}
	}

	@Test
	public void recommendedPageReloadsPagesInRowsOfTwelveAndOpensGroup() throws Exception {
		// With the backend failing, the first load ends in the reload view; the test then lets the
		// server work and clicks reload.
		openDesktop(true);
		final Fragment rec = page(0);
		assertTrue(Host.waitFor(() -> rec.getView().findViewById(R.id.base_reload).getVisibility() == View.VISIBLE, 10000));
		Host.server().failing(null);
		rec.getView().findViewById(R.id.btn_reload).performClick();
		// The first page brings twelve groups, all in one row.
		assertTrue(Host.waitFor(() -> rows(rec).getCount() == 1, 10000));
		assertEquals(View.GONE, rec.getView().findViewById(R.id.base_reload).getVisibility());
		assertEquals(12, rows(rec).getItem(0).size());

		pull(rec, -600);// next page appended: 14 groups in rows of 12 and 2
		assertTrue(Host.waitFor(() -> rows(rec).getCount() == 2, 10000));
		assertEquals("1014", id(rec, 1, 1));
		// getView with no view to reuse builds a fresh row; the full first row shows every slot up
		// to photo_12.
		View row = rows(rec).getView(0, null, list(rec).getRefreshableView());
		assertEquals(View.VISIBLE, row.findViewById(R.id.photo_12).getVisibility());
		rows(rec).getView(1, row, list(rec).getRefreshableView());// a recycled row shows only its own two
		// Reusing the twelve-group row for the two-group row must show slot 2 and hide slot 3
		// onward rather than leave the old pictures.
		assertEquals(View.VISIBLE, row.findViewById(R.id.photo_02).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.photo_03).getVisibility());

		ShadowToast.reset();
		pull(rec, -600);// past the end: rows kept
		// The toast is what the page shows when a load brings nothing more.
		assertTrue(Host.waitFor(() -> "什么都没有".equals(ShadowToast.getTextOfLatestToast()), 10000));
		assertEquals(2, rows(rec).getCount());

		pull(rec, 600);// pull down: page 1 again
		// Also waits for refreshing to end so the swipe below doesn't run in the middle of a
		// refresh.
		assertTrue(Host.waitFor(() -> rows(rec).getCount() == 1 && !list(rec).isRefreshing(), 10000));
		swipe(1, 2, 1, 0);// to 我的 and back: the list is kept as it was
		assertEquals(1, rows(rec).getCount());
		assertEquals(12, rows(rec).getItem(0).size());

		// Clicking the second group's photo must start DetailActivityJd with that group's map as
		// ad_info inside the "bundle" extra.
		rows(rec).getView(0, null, list(rec).getRefreshableView()).findViewById(R.id.photo_02).performClick();
		Intent next = shadowOf(desk).getNextStartedActivity();
		assertEquals(DetailActivityJd.class.getName(), next.getComponent().getClassName());
		assertEquals("1002", ((Map<?, ?>) next.getBundleExtra("bundle").getSerializable("ad_info")).get("id"));
	}

	@Test
	public void codePageSearchesByCodeAndForgetsItOnLeaving() throws Exception {
		openDesktop(false);
		pager.setCurrentItem(1);
		final Fragment m = page(1);
		EditText code = (EditText) m.getView().findViewById(R.id.edit_ok);
		View ok = m.getView().findViewById(R.id.btn_ok), input = m.getView().findViewById(R.id.dialog);
		// An empty code is refused with a toast.
		ok.performClick();
		assertEquals("请输入暗号", ShadowToast.getTextOfLatestToast());

		code.setText("sesame");
		ok.performClick();
		// The input is hidden while the lookup runs and shown again when the server rejects the
		// code.
		assertEquals(View.GONE, input.getVisibility());
		assertTrue(Host.waitFor(() -> "暗号不对劲".equals(ShadowToast.getTextOfLatestToast()), 10000));
		assertEquals(View.VISIBLE, input.getVisibility());

		// This code is accepted by the backend and brings one row starting with group 1001.
		code.setText("zhima");
		ok.performClick();
		assertTrue(Host.waitFor(() -> rows(m).getCount() == 1, 10000));
		assertEquals("1001", id(m, 0, 0));
		assertEquals(View.GONE, input.getVisibility());

		// Leaving the page and coming back resets it: input shown again and results cleared.
		pager.setCurrentItem(0);
		pager.setCurrentItem(1);
		assertEquals(View.VISIBLE, input.getVisibility());
		assertEquals(0, rows(m).getCount());
	}

	@Test
	public void myPageReloadsEmptyForNewUserThenListsViewedGroups() throws Exception {
		// A fresh uid has no views, so after the failure and a reload the page shows its empty
		// view.
		openDesktop(true);
		pager.setCurrentItem(2);
		final Fragment z = page(2);
		assertTrue(Host.waitFor(() -> z.getView().findViewById(R.id.base_reload).getVisibility() == View.VISIBLE, 10000));
		Host.server().failing(null);
		final View empty = z.getView().findViewById(R.id.relativeLayout3);
		assertEquals(View.GONE, empty.getVisibility());
		z.getView().findViewById(R.id.btn_reload).performClick();
		assertTrue(Host.waitFor(() -> empty.getVisibility() == View.VISIBLE, 10000));
		assertEquals(View.GONE, z.getView().findViewById(R.id.base_reload).getVisibility());

		ArServerManager server = new ArServerManager();// as RichActivity records a view of each group
		// Two views are recorded for this uid, so after the pull the list shows one row of two
		// groups.
		server.recordMarket("2001", uid, "", "1001", desk);
		server.recordMarket("2004", uid, "", "1002", desk);
		pull(z, 600);
		assertTrue(Host.waitFor(() -> rows(z).getCount() == 1, 10000));
		assertEquals(View.GONE, empty.getVisibility());
		assertEquals(2, rows(z).getItem(0).size());
		swipe(1, 0, 1, 2);// away and back: the viewed groups are still listed
		assertEquals(1, rows(z).getCount());
		assertEquals(2, rows(z).getItem(0).size());
	}
}
