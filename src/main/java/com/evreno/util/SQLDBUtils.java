/*
 * Keeps two SQLite tables, market and footprint, in a local database and offers insert, lookup,
 * update and delete calls over them. The nested helper creates both tables the first time the
 * database is opened and drops and recreates them when the schema version rises. Each public
 * method opens a writable handle through the helper, runs its statements and then closes both the
 * handle and the helper, so no connection stays open between calls. Rows go in and come out as
 * maps keyed by column name, with every value held as a string. The bulk insert methods look each
 * id up first and insert only ids that are not already stored.
 */
package com.evreno.util;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SQLDBUtils {
	private static final String DATABASE_NAME = "aryrzs";// 数据库名字
	/**
	 * Raising this value makes the helper run onUpgrade, which drops both tables and every row in
	 * them.
	 */
	private static final int DATABASE_VERSION = 1;
	private final Context context;

	private DatabaseHelper DBHelper;
	/**
	 * Set by open() and used only between an open() and the matching close() inside a single
	 * public method.
	 */
	private SQLiteDatabase db;

	public SQLDBUtils(Context ctx) {
		this.context = ctx;
		DBHelper = new DatabaseHelper(context);
	}

	/**
	 * The null factory argument makes SQLite use its default cursor factory.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		/**
		 * Builds the market DDL with 34 columns and id as the primary key. The insert in add()
		 * names no columns, so its arguments must follow this exact order. Both geometId and
		 * geometryId exist as separate columns.
		 */
		private String getCreateDataBase() {
			StringBuffer sb = new StringBuffer();
			sb.append("\tcreate table market(");
			sb.append("id varchar(40) primary key,");
			sb.append("title varchar(200) ,");
			sb.append("\tnaturalName varchar(200) ,");
			sb.append("naturalImageCut varchar(200) ,");
			sb.append("type  varchar(40) ,");
			sb.append("groupId  varchar(40) ,");
			sb.append("geometId  varchar(40) ,");
			sb.append("widthMM  varchar(40) ,");
			sb.append("heightMM  varchar(40) ,");
			sb.append("similarity  varchar(40) ,");
			sb.append("translationOffsetX  varchar(10) ,");
			sb.append("\ttranslationOffsetY  varchar(10) ,");
			sb.append("translationOffsetZ  varchar(10),");
			sb.append("rotationOffsetX  varchar(10),");
			sb.append("rotationOffsetY  varchar(10) ,");
			sb.append("rotationOffsetZ  varchar(10) ,");
			sb.append("cosTranslationOffsetX  varchar(10) ,");
			sb.append("cosTranslationOffsetY  varchar(10) ,");
			sb.append("cosTranslationOffsetZ  varchar(10),");
			sb.append("cosRotationOffsetX  varchar(10),");
			sb.append("cosRotationOffsetY  varchar(10) ,");
			sb.append("cosRotationOffsetZ  varchar(10),");
			sb.append("geometryId  varchar(40),");
			sb.append("geometryTitle  varchar(200) ,");
			sb.append("geometryName  varchar(200) ,");
			sb.append("geometrySdPath  varchar(200) ,");
			sb.append("geometryHdPath  varchar(200) ,");
			sb.append("geometryType varchar(10),");
			sb.append("fileSize varchar(10) ,");
			sb.append("fileSdSize varchar(10),");
			sb.append("fileHdSize varchar(10) ,");
			sb.append("movieScale varchar(10) ,");
			sb.append("picScale varchar(10),");
			sb.append("callNum varchar(10)");
			sb.append(");");
			return sb.toString();
		}

		/**
		 * Builds the footprint DDL with 11 columns in the order id, endtime, groupName and so on;
		 * addFootprint's positional insert depends on this order.
		 */
		private String getCreateDataFootprint() {
			StringBuffer sb = new StringBuffer();
			sb.append("\tcreate table footprint(");
			sb.append("id varchar(40) primary key,");
			sb.append("endtime varchar(200) ,");
			sb.append("groupName varchar(200) ,");
			sb.append("imagePath varchar(200) ,");
			sb.append("remark  varchar(40) ,");
			sb.append("tableName  varchar(40) ,");
			sb.append("userId  varchar(40) ,");
			sb.append("state  varchar(40) ,");
			sb.append("clentuserId  varchar(40) ,");
			sb.append("type  varchar(40) ,");
			sb.append("intime  varchar(20) ");
			sb.append(");");
			return sb.toString();
		}

		/**
		 * Runs only when the database file does not exist yet, so changes to the DDL reach
		 * existing installs only through a version bump.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(getCreateDataBase());
			db.execSQL(getCreateDataFootprint());
		}

		/**
		 * Any upgrade discards all stored market and footprint rows before the tables are rebuilt
		 * empty.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("DROP TABLE IF EXISTS market");
			db.execSQL("DROP TABLE IF EXISTS footprint");
			onCreate(db);
		}
	}

	// --- open the database ---
	private void open() throws SQLException {
		db = DBHelper.getWritableDatabase();
	}

	// --- close the database ---
	private void close() {
		db.close();
		DBHelper.close();
	}

	// ---add a set data---
	public void add(String id, String title, String naturalName,
			String naturalImageCut, String type, String groupId,
			String geometId, String widthMM, String heightMM, String similarity,
			String translationOffsetX, String translationOffsetY,
			String translationOffsetZ, String rotationOffsetX,
			String rotationOffsetY, String rotationOffsetZ,
			String cosTranslationOffsetX, String cosTranslationOffsetY,
			String cosTranslationOffsetZ, String cosRotationOffsetX,
			String cosRotationOffsetY, String cosRotationOffsetZ,
			String geometryId, String geometryTitle, String geometryName,
			String geometrySdPath, String geometryHdPath, String geometyType,
			String fileSize, String fileSdSize, String fileHdSize,
			String movieScale, String picScale,String callNum) {
		// Inserting an id that is already stored makes execSQL throw SQLException, because id is
		// the primary key.
		StringBuffer sb = new StringBuffer();
		// one placeholder per market column
		sb.append("insert into market values(?,?,?,?,?,?,?,?,?,?,");
		sb.append("?,?,?,?,?,?,?,?,?,?,");
		sb.append("?,?,?,?,?,?,?,?,?,?,");
		sb.append("?,?,?,?) ");
		open();
		db.execSQL(sb.toString(), new Object[] { id, title,
				naturalName, naturalImageCut, type,
				groupId, geometId, widthMM,
				heightMM, similarity, translationOffsetX,
				translationOffsetY, translationOffsetZ,
				rotationOffsetX, rotationOffsetY,
				rotationOffsetZ, cosTranslationOffsetX,
				cosTranslationOffsetY, cosTranslationOffsetZ,
				cosRotationOffsetX, cosRotationOffsetY,
				cosRotationOffsetZ, geometryId,
				geometryTitle, geometryName, geometrySdPath,
				geometryHdPath, geometyType,
				fileSize, fileSdSize, fileHdSize,
				movieScale, picScale, callNum });
		close();
	}

	/**
	 * Only the first non-null filter is used, in the order id, geometryId, groupId. For example,
	 * get(null, "g1", "x") matches rows whose geometId column is g1 and ignores groupId. The
	 * geometryId parameter filters the geometId column, not the geometryId column. The method
	 * returns null, not an empty list, when nothing matches, and the insert-if-absent methods rely
	 * on that. Ids are compared as text, so in descending order "9" comes before "10".
	 */
	public List<Map<String, Object>> get(String id, String geometryId,
			String groupId) {
		List<Map<String, Object>> list = null;
		String[] args = null;
		StringBuffer sb = new StringBuffer();
		sb.append(" SELECT  id, title, naturalName, naturalImageCut, type, groupId, geometId, widthMM, heightMM, similarity,");
		sb.append(" translationOffsetX, translationOffsetY, translationOffsetZ, rotationOffsetX, rotationOffsetY, rotationOffsetZ, cosTranslationOffsetX,");
		sb.append(" cosTranslationOffsetY, cosTranslationOffsetZ, cosRotationOffsetX, cosRotationOffsetY, cosRotationOffsetZ, geometryId, geometryTitle,");
		sb.append(" geometryName, geometrySdPath, geometryHdPath, fileSize, fileSdSize, fileHdSize, geometryType,movieScale,picScale,callNum FROM market ");
		if (id != null) {
			sb.append("   where  id = ? ");
			args = new String[] { id };
		} else if (geometryId != null) {
			sb.append("   where   geometId = ? ");
			args = new String[] { geometryId };
		} else if (groupId != null) {
			sb.append("   where  groupId = ?");
			args = new String[] { groupId };
		}
		sb.append("  order by id desc ");
		open();
		Cursor cursor = db.rawQuery(sb.toString(), args);
		// moveToFirst is false when the result has no rows, and in that case list stays null.
		if (cursor.moveToFirst()) {
			list = new ArrayList<Map<String, Object>>();
			do {
				Map<String, Object> map = new HashMap<String, Object>();
				// These indexes follow the SELECT list, not the table order. geometryType is read
				// at index 30 because the query lists it after fileHdSize.
				map.put("id", cursor.getString(0));
				map.put("title", cursor.getString(1));
				map.put("naturalName", cursor.getString(2));
				map.put("naturalImageCut", cursor.getString(3));
				map.put("type", cursor.getString(4));
				map.put("groupId", cursor.getString(5));
				map.put("geometId", cursor.getString(6));
				map.put("widthMM", cursor.getString(7));
				map.put("heightMM", cursor.getString(8));
				map.put("similarity", cursor.getString(9));
				map.put("translationOffsetX", cursor.getString(10));
				map.put("translationOffsetY", cursor.getString(11));
				map.put("translationOffsetZ", cursor.getString(12));
				map.put("rotationOffsetX", cursor.getString(13));
				map.put("rotationOffsetY", cursor.getString(14));
				map.put("rotationOffsetZ", cursor.getString(15));
				map.put("cosTranslationOffsetX", cursor.getString(16));
				map.put("cosTranslationOffsetY", cursor.getString(17));
				map.put("cosTranslationOffsetZ", cursor.getString(18));
				map.put("cosRotationOffsetX", cursor.getString(19));
				map.put("cosRotationOffsetY", cursor.getString(20));
				map.put("cosRotationOffsetZ", cursor.getString(21));
				map.put("geometryId", cursor.getString(22));
				map.put("geometryTitle", cursor.getString(23));
				map.put("geometryName", cursor.getString(24));
				map.put("geometrySdPath", cursor.getString(25));
				map.put("geometryHdPath", cursor.getString(26));
				map.put("fileSize", cursor.getString(27));
				map.put("fileSdSize", cursor.getString(28));
				map.put("fileHdSize", cursor.getString(29));
				map.put("geometryType", cursor.getString(30));
				map.put("movieScale", cursor.getString(31));
				map.put("picScale", cursor.getString(32));
				map.put("callNum", cursor.getString(33));
				list.add(map);
			} while (cursor.moveToNext());
		}
		// The cursor is closed before close() shuts the database it reads from.
		cursor.close();
		close();
		return list;
	}

	/**
	 * SQLite column names are case-insensitive, so filesize updates the fileSize column. An
	 * unknown id matches no rows and the call does nothing.
	 */
	public void updateFileSize(String id, String fileSize) {
		StringBuffer sb = new StringBuffer();
		sb.append("update  market set filesize=?");
		sb.append(" where id=?");
		open();
		db.execSQL(sb.toString(), new Object[] { fileSize, id });
		close();

	}

	/**
	 * Returns every market row, highest id by text order first, or null if the table is empty.
	 */
	public List<Map<String, Object>> get() {
		return get(null, null, null);
	}

	/**
	 * Clears only market; footprint rows stay.
	 */
	public void delAll() {
		StringBuffer sb = new StringBuffer();
		sb.append("delete from  market");
		open();
		db.execSQL(sb.toString());
		close();
	}

	/**
	 * A null groupId binds SQL NULL, and groupId = NULL is never true, so no rows are deleted.
	 */
	public void delAllByGroupId(String groupId) {
		StringBuffer sb = new StringBuffer();
		sb.append("delete from  market");
		sb.append(" where groupId=?");
		open();
		db.execSQL(sb.toString(), new Object[] { groupId });
		close();
	}

	/**
	 * String.valueOf turns a missing key or a null value into the text "null", which is then
	 * stored as is. For example, a map with no title entry stores the title "null". The value read
	 * from the geometryType key goes into the geometyType argument.
	 */
	public void doAddDbMap(Map<String, Object> map) {
		String id = String.valueOf(map.get("id"));
		String title = String.valueOf(map.get("title"));
		String naturalName = String.valueOf(map.get("naturalName"));
		String naturalImageCut = String.valueOf(map.get("naturalImageCut"));
		String type = String.valueOf(map.get("type"));
		String groupId = String.valueOf(map.get("groupId"));
		String geometId = String.valueOf(map.get("geometId"));
		String widthMM = String.valueOf(map.get("widthMM"));
		String heightMM = String.valueOf(map.get("heightMM"));
		String similarity = String.valueOf(map.get("similarity"));
		String translationOffsetX = String.valueOf(map.get("translationOffsetX"));
		String translationOffsetY = String.valueOf(map.get("translationOffsetY"));
		String translationOffsetZ = String.valueOf(map.get("translationOffsetZ"));
		String rotationOffsetX = String.valueOf(map.get("rotationOffsetX"));
		String rotationOffsetY = String.valueOf(map.get("rotationOffsetY"));
		String rotationOffsetZ = String.valueOf(map.get("rotationOffsetZ"));
		String cosTranslationOffsetX = String.valueOf(map.get("cosTranslationOffsetX"));
		String cosTranslationOffsetY = String.valueOf(map.get("cosTranslationOffsetY"));
		String cosTranslationOffsetZ = String.valueOf(map.get("cosTranslationOffsetZ"));
		String cosRotationOffsetX = String.valueOf(map.get("cosRotationOffsetX"));
		String cosRotationOffsetY = String.valueOf(map.get("cosRotationOffsetY"));
		String cosRotationOffsetZ = String.valueOf(map.get("cosRotationOffsetZ"));
		String geometryId = String.valueOf(map.get("geometryId"));
		String geometryTitle = String.valueOf(map.get("geometryTitle"));
		String geometryName = String.valueOf(map.get("geometryName"));
		String geometrySdPath = String.valueOf(map.get("geometrySdPath"));
		String geometryHdPath = String.valueOf(map.get("geometryHdPath"));
		String geometyType = String.valueOf(map.get("geometryType"));
		String fileSize = String.valueOf(map.get("fileSize"));
		String fileSdSize = String.valueOf(map.get("fileSdSize"));
		String fileHdSize = String.valueOf(map.get("fileHdSize"));
		String movieScale = String.valueOf(map.get("movieScale"));
		String picScale = String.valueOf(map.get("picScale"));
		String callNum = String.valueOf(map.get("callNum"));
		
		// Inserts only when the id is absent, and existing rows are left unchanged. The lookup and
		// the insert each open and close the database.
		List<Map<String, Object>> listMap = get(id, null, null);
		if (listMap == null) {
			add(id, title, naturalName, naturalImageCut, type, groupId,
					geometId, widthMM, heightMM, similarity,
					translationOffsetX, translationOffsetY, translationOffsetZ,
					rotationOffsetX, rotationOffsetY, rotationOffsetZ,
					cosTranslationOffsetX, cosTranslationOffsetY,
					cosTranslationOffsetZ, cosRotationOffsetX,
					cosRotationOffsetY, cosRotationOffsetZ, geometryId,
					geometryTitle, geometryName, geometrySdPath, geometryHdPath,
					geometyType, fileSize, fileSdSize, fileHdSize, movieScale,
					picScale,callNum);
		}
	}

	/**
	 * Each map is handled as in doAddDbMap. When the same id appears twice in the list, the first
	 * copy is inserted, and the second copy is skipped because its lookup now finds that row.
	 */
	public void doAddDB(List<Map<String, Object>> list) {

		for (Map<String, Object> map : list) {
			String id = String.valueOf(map.get("id"));
			String title = String.valueOf(map.get("title"));
			String naturalName = String.valueOf(map.get("naturalName"));
			String naturalImageCut = String.valueOf(map.get("naturalImageCut"));
			String type = String.valueOf(map.get("type"));
			String groupId = String.valueOf(map.get("groupId"));
			String geometId = String.valueOf(map.get("geometId"));
			String widthMM = String.valueOf(map.get("widthMM"));
			String heightMM = String.valueOf(map.get("heightMM"));
			String similarity = String.valueOf(map.get("similarity"));
			String translationOffsetX = String.valueOf(map.get("translationOffsetX"));
			String translationOffsetY = String.valueOf(map.get("translationOffsetY"));
			String translationOffsetZ = String.valueOf(map.get("translationOffsetZ"));
			String rotationOffsetX = String.valueOf(map.get("rotationOffsetX"));
			String rotationOffsetY = String.valueOf(map.get("rotationOffsetY"));
			String rotationOffsetZ = String.valueOf(map.get("rotationOffsetZ"));
			String cosTranslationOffsetX = String.valueOf(map.get("cosTranslationOffsetX"));
			String cosTranslationOffsetY = String.valueOf(map.get("cosTranslationOffsetY"));
			String cosTranslationOffsetZ = String.valueOf(map.get("cosTranslationOffsetZ"));
			String cosRotationOffsetX = String.valueOf(map.get("cosRotationOffsetX"));
			String cosRotationOffsetY = String.valueOf(map.get("cosRotationOffsetY"));
			String cosRotationOffsetZ = String.valueOf(map.get("cosRotationOffsetZ"));
			String geometryId = String.valueOf(map.get("geometryId"));
			String geometryTitle = String.valueOf(map.get("geometryTitle"));
			String geometryName = String.valueOf(map.get("geometryName"));
			String geometrySdPath = String.valueOf(map.get("geometrySdPath"));
			String geometryHdPath = String.valueOf(map.get("geometryHdPath"));
			String geometyType = String.valueOf(map.get("geometryType"));
			String fileSize = String.valueOf(map.get("fileSize"));
			String fileSdSize = String.valueOf(map.get("fileSdSize"));
			String fileHdSize = String.valueOf(map.get("fileHdSize"));
			String movieScale = String.valueOf(map.get("movieScale"));
			String picScale = String.valueOf(map.get("picScale"));
			String callNum = String.valueOf(map.get("callNum"));
			
			List<Map<String, Object>> listMap = get(id, null, null);
			if (listMap == null) {
				add(id, title, naturalName, naturalImageCut, type, groupId,
						geometId, widthMM, heightMM, similarity,
						translationOffsetX, translationOffsetY,
						translationOffsetZ, rotationOffsetX, rotationOffsetY,
						rotationOffsetZ, cosTranslationOffsetX,
						cosTranslationOffsetY, cosTranslationOffsetZ,
						cosRotationOffsetX, cosRotationOffsetY,
						cosRotationOffsetZ, geometryId, geometryTitle,
						geometryName, geometrySdPath, geometryHdPath,
						geometyType, fileSize, fileSdSize, fileHdSize,
						movieScale, picScale,callNum);
			}
		}
	}

	/**
	 * The parameters begin with endtime and then id, but the value array puts id first to match
	 * the footprint column order.
	 */
	public void addFootprint(String endtime, String id, String groupName,
			String imagePath, String remark, String tableName, String userId,
			String state, String clentuserId, String type, String intime) {
		
			StringBuffer sb = new StringBuffer();
			// The 11 placeholders match the 11 footprint columns in table order.
			sb.append("insert into footprint values(?,?,?,?,?,?,?,?,?,?,?) ");
			open();
			db.execSQL(sb.toString(), new Object[] { id, endtime,
					groupName, imagePath, remark,
					tableName, userId, state,
					clentuserId, type, intime });
			close();
		
	}

	/**
	 * Missing keys or null values become the text "null". An entry whose id is already stored,
	 * including one inserted earlier in this same loop, is skipped.
	 */
	public void addListFootprint(List<Map<String, Object>> list) {
		for (Map<String, Object> map : list) {
			String endtime = String.valueOf(map.get("endtime"));
			String id = String.valueOf(map.get("id"));
			String groupName = String.valueOf(map.get("groupName"));
			String imagePath = String.valueOf(map.get("imagePath"));
			String remark = String.valueOf(map.get("remark"));
			String tableName = String.valueOf(map.get("tableName"));
			String userId = String.valueOf(map.get("userId"));
			String state = String.valueOf(map.get("state"));
			String clentuserId = String.valueOf(map.get("clentuserId"));
			String type = String.valueOf(map.get("type"));
			String intime = String.valueOf(map.get("intime"));
			
			List<Map<String, Object>> listMap = getListFootprint(id);
			if (listMap == null) {
				addFootprint(endtime, id, groupName, imagePath, remark,
						tableName, userId, state, clentuserId, type, intime);
			}
		}
	}

	/**
	 * A null id returns every footprint row, and the method returns null when nothing matches. The
	 * SELECT lists endtime before id, so the cursor indexes below follow that order and not the
	 * table order.
	 */
	public List<Map<String, Object>> getListFootprint(String id) {
		List<Map<String, Object>> list = null;
		String[] args = null;
		StringBuffer sb = new StringBuffer();
		sb.append(" select endtime,id ,groupName, imagePath, remark , tableName,userId , state,clentuserId, type ,intime from  footprint ");
		if (id != null) {
			sb.append("   where  id = ? ");
			args = new String[] { id };
		}
		sb.append("  order by id desc ");
		open();
		Cursor cursor = db.rawQuery(sb.toString(), args);
		if (cursor.moveToFirst()) {
			list = new ArrayList<Map<String, Object>>();
			do {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("endtime", cursor.getString(0));
				map.put("id", cursor.getString(1));
				map.put("groupName", cursor.getString(2));
				map.put("imagePath", cursor.getString(3));
				map.put("remark", cursor.getString(4));
				map.put("tableName", cursor.getString(5));
				map.put("userId", cursor.getString(6));
				map.put("state", cursor.getString(7));
				map.put("clentuserId", cursor.getString(8));
				map.put("type", cursor.getString(9));
				map.put("intime", cursor.getString(10));
				list.add(map);
			} while (cursor.moveToNext());
		}
		cursor.close();
		close();
		return list;
	}
}
