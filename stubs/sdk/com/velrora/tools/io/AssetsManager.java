// Stand-in for the AR SDK's AssetsManager: the SDK reads files by path, so the app's assets are
// copied to local files (<files dir>/assets/...) and looked up there.
package com.velrora.tools.io;

import android.content.Context;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AssetsManager {

	/** Copies every asset (folders recursively); existing files are kept unless overwrite. */
	public static void extractAllAssets(Context context, boolean overwrite) throws IOException {
		extract(context, "", overwrite);
	}

	private static void extract(Context context, String name, boolean overwrite) throws IOException {
		String[] children = context.getAssets().list(name);
		if (children != null && children.length > 0) {
			for (String child : children) {
				extract(context, name.length() == 0 ? child : name + "/" + child, overwrite);
			}
		} else if (name.length() > 0 && (overwrite || !local(context, name).exists())) {
			try {
				copy(context, name);
			} catch (FileNotFoundException e) {
				// an empty folder, not a file
			}
		}
	}

	/** The local file of an asset (copied now if it hasn't been yet); null if there is no such asset. */
	public static String getAssetPath(Context context, String name) {
		File file = local(context, name);
		if (!file.isFile()) {
			try {
				copy(context, name);
			} catch (IOException e) {
				return null;
			}
		}
		return file.getAbsolutePath();
	}

	private static File local(Context context, String name) {
		return new File(new File(context.getFilesDir(), "assets"), name);
	}

	/** Writes to a temporary file first, so a reader never sees half a file. */
	private static void copy(Context context, String name) throws IOException {
		File file = local(context, name);
		File tmp = new File(file.getPath() + ".tmp" + Thread.currentThread().getId());
		file.getParentFile().mkdirs();
		InputStream in = context.getAssets().open(name);
		try {
			OutputStream out = new FileOutputStream(tmp);
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) > 0) {
					out.write(buffer, 0, n);
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
		if (!tmp.renameTo(file)) {
			tmp.delete();
			throw new IOException("cannot write " + file);
		}
	}
}
