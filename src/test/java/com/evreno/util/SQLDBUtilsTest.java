/*
 * Runs SQLDBUtils against the Robolectric application context on two tables: market rows, added
 * singly or as a list, and footprint rows, added as lists. Each test inserts rows that share an id
 * but carry different tags, and expects only the first to be kept. It then reads rows back by id,
 * by other columns, or all at once in the expected order.
 */
package com.evreno.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SQLDBUtilsTest {
	/**
	 * Space-separated market column names; row() gives each column its own value so that a stored
	 * row can be compared as a whole.
	 */
	private static final String MARKET = "id title naturalName naturalImageCut type groupId geometId widthMM heightMM similarity"
			+ " translationOffsetX translationOffsetY translationOffsetZ rotationOffsetX rotationOffsetY rotationOffsetZ"
			+ " cosTranslationOffsetX cosTranslationOffsetY cosTranslationOffsetZ cosRotationOffsetX cosRotationOffsetY cosRotationOffsetZ"
			+ " geometryId geometryTitle geometryName geometrySdPath geometryHdPath geometryType fileSize fileSdSize fileHdSize movieScale picScale callNum";
	/**
	 * Footprint column names in the same space-separated form.
	 */
	private static final String FOOTPRINT = "id endtime groupName imagePath remark tableName userId state clentuserId type intime";

	private final SQLDBUtils db = new SQLDBUtils(RuntimeEnvironment.getApplication());

	/** A row whose every column holds its own value: name + tag, id as given. */
	private static Map<String, Object> row(String columns, String id, String tag) {
		Map<String, Object> m = new HashMap<String, Object>();
		// The tag makes rows with the same id differ, which shows which insert was kept; id is put
		// last so that it keeps the given value and not "id" plus the tag.
		for (String c : columns.split(" ")) {
			m.put(c, c + tag);
		}
		m.put("id", id);
		return m;
	}

	@Test
	public void marketRowsAreInsertedOnlyWhenAbsentAndReadBackByColumn() {
		Map<String, Object> first = row(MARKET, "2001", "1");
		db.doAddDbMap(first);
		// Same id 2001 with new values, expected to be ignored rather than to replace the first
		// row.
		db.doAddDbMap(row(MARKET, "2001", "2"));
		// The list mixes a third duplicate of 2001 with a new id 2005, so only 2005 should be
		// added.
		db.doAddDB(Arrays.asList(row(MARKET, "2001", "3"), row(MARKET, "2005", "4")));
		// The lookup by id returns exactly the first row, with every column as inserted.
		assertEquals(Arrays.asList(first), db.get("2001", null, null));
		List<Map<String, Object>> all = db.get();
		assertEquals(2, all.size());
		// Two rows in all, with 2005, the later and larger id, listed first.
		assertEquals("2005", all.get(0).get("id"));
		// The tagged values show which row matched: geometId1 belongs to row 2001 and groupId4 to
		// row 2005.
		assertEquals("2001", db.get(null, "geometId1", null).get(0).get("id"));
		assertEquals("2005", db.get(null, null, "groupId4").get(0).get("id"));
	}

	@Test
	public void footprintRowsAreInsertedOnlyWhenAbsentNewestIdFirst() {
		Map<String, Object> first = row(FOOTPRINT, "1001", "1");
		// The second row in this same list repeats id 1001, so a duplicate inside one batch is
		// dropped too.
		db.addListFootprint(Arrays.asList(first, row(FOOTPRINT, "1001", "2")));
		db.addListFootprint(Arrays.asList(row(FOOTPRINT, "1002", "3")));
		assertEquals(Arrays.asList(first), db.getListFootprint("1001"));
		List<Map<String, Object>> all = db.getListFootprint(null);
		assertEquals(2, all.size());
		// Newest id first: 1002 comes before 1001.
		assertEquals("1002", all.get(0).get("id"));
	}
}
