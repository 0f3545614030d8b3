package stub.launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import com.evreno.util.http.AjaxCon;

import stub.server.BackendServer;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Stand-in for the phone that hosts the app under Robolectric: the permissions granted at install,
 * a mounted SD card, a mobile network (or none), and time passing on the main thread.
 */
public class Host {

	private static BackendServer server;

	/** The backend stand-in, started once for this process. */
	public static synchronized BackendServer server() throws IOException {
		if (server == null) {
			server = BackendServer.start(new File("."));
		}
		return server;
	}

	/** Installs the app as a phone would, in a fresh process: its manifest's permissions granted, SD card mounted, online. */
	public static void install() throws Exception {
		// a new process: AjaxCon downloads each URL once per process
		ReflectionHelpers.<List<?>>getStaticField(AjaxCon.class, "downListUrl").clear();
		server().failing(null);// each test starts with the server answering
		Application app = RuntimeEnvironment.getApplication();
		PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
		shadowOf(app).grantPermissions(info.requestedPermissions);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		network(true);
	}

	/** A connected mobile network, or none. */
	public static void network(boolean connected) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = null;
		if (connected) {
			info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
			ReflectionHelpers.setField(info, "mTypeName", "MOBILE");
		}
		shadowOf(cm).setActiveNetworkInfo(info);
	}

	/** Lets time pass on the main thread until the condition holds; false when the time runs out. */
	public static boolean waitFor(Callable<Boolean> condition, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (Boolean.TRUE.equals(condition.call())) {
				return true;
			}
			Thread.sleep(10);
		}
		return false;
	}
}
