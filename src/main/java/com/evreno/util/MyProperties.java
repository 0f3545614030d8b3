/*
 * Loads config.properties from the classpath once at class load and serves values through a lazily
 * filled cache.
 */
package com.evreno.util;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class MyProperties {
	 
	private static String PROPFILEPATH="/assets/config.properties";
	private static Map<String, String> propsMap=new HashMap<String, String>();
	private static Properties props = new Properties();
	static {
		try {
			// A load failure is only printed, leaving props empty so every key reads as "".
			props.load(MyProperties.class.getResourceAsStream(PROPFILEPATH));
		} catch (Exception e) {
			e.printStackTrace();
		}		 
	}

	/**
	 * 得到一个属性的值
	 * 
	 * @param key 属性名
	 * @return 没有返回空字符串
	 */
	public static String getValue(String key) {
		String val = propsMap.get(key);
		// An empty cached value counts as a miss, so a missing key is looked up in props again on
		// each call.
		if (val == null || "".equals(val)) {
			if (props != null){
				if (null == props.get(key)) {
					val = "";
				} else {
					val = props.get(key).toString();
				}
				propsMap.put(key, val);
			}else 
				val = "";
		}
		return val;
	}
}
