/*
 * Streams every entry of a zip file into files under an output folder. One 8 KB buffer is shared
 * by all entries, and each output stream and the zip stream are closed in finally blocks, even
 * when a write throws.
 */
package com.evreno.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 解压工具
 */
public class ZIP {

	/** 把zipFile解压到outFolder下，目录按需创建 */
	public static void UnZipFolder(String zipFile, String outFolder) throws Exception {
		ZipInputStream in = new ZipInputStream(new FileInputStream(zipFile));
		try {
			byte[] buffer = new byte[8192];
			ZipEntry entry;
			while ((entry = in.getNextEntry()) != null) {
				File file = new File(outFolder, entry.getName());
				if (entry.isDirectory()) {
					file.mkdirs();
					continue;
				}
				// A file entry can come without an earlier directory entry, so its parent folders
				// are created before the file is opened.
				file.getParentFile().mkdirs();
				OutputStream out = new FileOutputStream(file);
				try {
					int len;
					// On a ZipInputStream, read returns -1 at the end of the current entry, not
					// the archive, so this loop copies one entry only.
					while ((len = in.read(buffer)) != -1) {
						out.write(buffer, 0, len);
					}
				} finally {
					out.close();
				}
			}
		} finally {
			in.close();
		}
	}
}
