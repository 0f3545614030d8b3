/*
 * Splits a flat list of row maps into consecutive pages of up to 12, keeping order.
 */
package com.evreno.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * List类型数据处理
 */
public class ListUtil {

	/**
	 * 把一个长度动态的List处理成12个为单位的List
	 * @param data
	 * @return
	 */
	public static List<List<Map<String, Object>>> toDoubleList(List<Map<String, Object>> data){
		int maxSize=12;
		List<List<Map<String, Object>>> returnList = new ArrayList<List<Map<String, Object>>>();
		// Null or empty input gives null, not an empty list.
		if(data == null || data.size() == 0){
			return null;
		}else{
			int size = 0;
			List<Map<String,Object>> list = new ArrayList<Map<String,Object>>();
			for(int i=0;i<data.size();i++){
				list.add(data.get(i));
				size++;
				if(size == maxSize){
					returnList.add(list);
					list = new ArrayList<Map<String,Object>>();
					size = 0;
				}
			}
			// Holds the remainder: 25 items give pages of 12, 12 and 1; an exact multiple leaves
			// this empty, so no empty page is added.
			if(list!=null && list.size()>0){
				returnList.add(list);
			}
		}
		return returnList;
	}
}
