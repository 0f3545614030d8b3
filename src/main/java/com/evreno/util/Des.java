/*
 * Turns the text into UTF-8 bytes, encrypts them in one doFinal call under a key read from
 * configuration on every call, and returns Base64 with NO_WRAP so that no line breaks end up in
 * the request value.
 */
package com.evreno.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 请求参数加密：DES/ECB/PKCS5Padding，密钥为配置des.key的8个UTF-8字节，结果为Base64文本。
 */
public class Des {

	public static String encrypt(String text) throws Exception {
		SecretKeySpec key = new SecretKeySpec(MyProperties.getValue("des.key").getBytes("UTF-8"), "DES");
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, key);
		return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
	}
}
