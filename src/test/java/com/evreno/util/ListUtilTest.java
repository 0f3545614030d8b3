package com.evreno.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class ListUtilTest {

	@Test
	public void splitsIntoRowsOfTwelveInOrder() {
		assertNull(ListUtil.toDoubleList(null));
		assertNull(ListUtil.toDoubleList(new ArrayList<Map<String, Object>>()));
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		// 25 items give rows of 12, 12 and 1, so ids 12 and 24 must open the second and third
		// rows.
		for (int i = 0; i < 25; i++) {
			items.add(Collections.<String, Object>singletonMap("id", i));
		}
		List<List<Map<String, Object>>> rows = ListUtil.toDoubleList(items);
		assertEquals(3, rows.size());
		assertEquals(12, rows.get(0).size());
		assertEquals(12, rows.get(1).size());
		assertEquals(1, rows.get(2).size());
		assertEquals(12, rows.get(1).get(0).get("id"));
		assertEquals(24, rows.get(2).get(0).get("id"));
	}
}
