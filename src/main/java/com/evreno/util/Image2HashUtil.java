/*
 * Decodes an image file, scales it to 8x8 with filtering, and turns each pixel into a 0 to 255
 * grey level using 299/587/114 channel weights. Each level is then compared with the mean of all
 * 64 levels to build the print.
 */
package com.evreno.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

/**
 * 图片指纹(平均哈希)：缩成8x8灰度，每个像素不低于平均灰度记1，否则记0。
 */
public class Image2HashUtil {

	/** 返回64位0/1字符串；文件不存在或无法解码时返回null */
	public static String produceFingerPrint(String path) {
		Bitmap source = BitmapFactory.decodeFile(path);
		if (source == null) {
			return null;
		}
		Bitmap small = Bitmap.createScaledBitmap(source, 8, 8, true);
		int[] grey = new int[64];
		int sum = 0;
		for (int i = 0; i < 64; i++) {
			// i % 8 is the column and i / 8 the row, so index 9 reads pixel (1,1) and the string
			// comes out row by row.
			int c = small.getPixel(i % 8, i / 8);
			grey[i] = (Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000;
			sum += grey[i];
		}
		StringBuilder print = new StringBuilder(64);
		for (int g : grey) {
			// g * 64 >= sum is g >= sum / 64 without losing the remainder to integer division; for
			// example, a sum of 6400 gives a mean of 100, so grey 100 writes 1 and grey 99 writes
			// 0.
			print.append(g * 64 >= sum ? '1' : '0');
		}
		return print.toString();
	}
}
