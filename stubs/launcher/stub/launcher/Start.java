package stub.launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.TextView;

import com.valvilio.kxmfxp.yrzs.activity.DesktopActivity;
import com.valvilio.kxmfxp.yrzs.activity.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Start launcher, not a test: runs the app in its host, Robolectric, the way a user opens it. It starts the server
 * stand-in, opens WelcomeActivity, follows each screen the app opens until DesktopActivity shows its first list,
 * prints what each screen shows and saves a PNG of it under target/screens/, then stops the server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	public static void main(String[] args) {
		Result result = new JUnitCore().run(Start.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	private int shown = 0;

	@Test
	public void run() throws Exception {
		Host.server();
		Host.install();
		try {
			Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
					.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
			Activity screen = Robolectric.buildActivity(WelcomeActivity.class, intent).setup().get();
			show(screen);
			while (!(screen instanceof DesktopActivity)) {
				final Activity current = screen;
				if (!Host.waitFor(() -> shadowOf(current).peekNextStartedActivity() != null, 30000)) {
					show(current);
					throw new IllegalStateException(current.getClass().getSimpleName() + " opened no other screen");
				}
				intent = shadowOf(current).getNextStartedActivity();
				screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
			}
			final View root = screen.getWindow().getDecorView();
			Host.waitFor(() -> rows(root) > 0, 30000);
			Host.waitFor(() -> false, 3000);// lets the rows' images arrive before the picture
			show(screen);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			if (dialog != null && dialog.isShowing()) {
				System.out.println("  dialog: " + texts(dialog.getWindow().getDecorView(), new StringBuilder()));
			}
		} finally {
			Host.server().stop();
		}
	}

	private void show(Activity screen) {
		View root = screen.getWindow().getDecorView();
		System.out.println("== " + screen.getClass().getSimpleName());
		System.out.println("  texts: " + texts(root, new StringBuilder()));
		list(root);
		try {
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			File file = new File("target/screens/" + (++shown) + "-" + screen.getClass().getSimpleName() + ".png");
			file.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			System.out.println("  picture: " + file.getPath());
		} catch (Throwable e) {
			System.out.println("  no picture: " + e);
		}
	}

	private static String texts(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return out.toString();
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append('[').append(((TextView) view).getText()).append("] ");
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), out);
			}
		}
		return out.toString();
	}

	/** The list views on show. */
	private static List<AbsListView> lists(View view, List<AbsListView> out) {
		if (view instanceof AbsListView && view.isShown()) {
			out.add((AbsListView) view);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				lists(((ViewGroup) view).getChildAt(i), out);
			}
		}
		return out;
	}

	private static int rows(View view) {
		int rows = 0;
		for (AbsListView list : lists(view, new ArrayList<AbsListView>())) {
			rows += list.getAdapter() == null ? 0 : list.getAdapter().getCount();
		}
		return rows;
	}

	private static void list(View view) {
		for (AbsListView list : lists(view, new ArrayList<AbsListView>())) {
			Adapter adapter = list.getAdapter();
			for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
				if (adapter.getItem(i) != null) {
					System.out.println("  row " + i + ": " + adapter.getItem(i));
				}
			}
		}
	}
}
