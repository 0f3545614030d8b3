/*
 * Integer codes 0, 1 and 2 for QR, video and 3D content.
 */
package com.evreno.util;

public class Constant {

	public static final int velroraTypeQr = 0;
	public static final int velroraTypeVideo = 1;
	public static final int velroraType3D = 2;
	public Constant() {
	}
}
