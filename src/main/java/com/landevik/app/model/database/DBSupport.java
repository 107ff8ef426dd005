/*
 * Keeps a singleton SQLite store with three all-TEXT tables: tumblr items, favorites and custom
 * items. Tables are built by createTable from the key arrays of TumblrItem and Item, not by the
 * open-helper callbacks. Readers turn each cursor row into a ContentValues map keyed by those same
 * column names and hand it to SetParams on a new item. Writers go through addList, which inserts
 * or updates row by row on a unique key, and through the shared delete and update helpers. Public
 * entry points are synchronized on the one shared instance.
 */
package com.landevik.app.model.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import com.landevik.app.model.objects.Item;
import com.landevik.app.model.objects.TumblrItem;

import java.util.Vector;

public class DBSupport extends SQLiteOpenHelper {
	public static final String dbName = "reacticonsv2.db";
	static final int dbVersion = 1;
	 /**
	  * Static, so it is set once per process after the first successful createTable; if any
	  * statement there throws, it stays false.
	  */
	 static boolean 		tableCreated = false;
	 private static DBSupport instance = null;

	private final String[] tables = {"tumblrTable","favoritesTable","customTable"};
	/**
	 * Paired by index with tables: tumblrTable gets TumblrItem.keys, while favoritesTable and
	 * customTable share Item.keys.
	 */
	private final String[][] keys = {TumblrItem.keys,Item.keys,Item.keys};
	
	private final String tumblrTable = tables[0];
	private final String favoritesTable = tables[1];
	private final String customTable = tables[2];
	
	private DBSupport(Context c){
		super(c, dbName, null, dbVersion);
		initialize();
	}
	
	public static DBSupport getInstance(Context c){
		if(c == null){
			return null;
		}
		if(instance == null){
			// The application context is stored rather than the caller's, so the long-lived
			// singleton does not keep an activity alive. A null context returns null and creates
			// nothing.
			instance = new DBSupport(c.getApplicationContext());
		}
		
		return instance;
	}

	/**
	 * Left empty because the schema is created in initialize when the instance is built, not when
	 * the file is first opened.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		
	}

	/**
	 * Empty, so dbVersion changes alter no tables here; upgradeDB is the separate path that drops
	 * and rebuilds them.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}

	public void initialize() {
		if(!isTableExist()){
			createTable();
		}
	}
	
	private Boolean isTableExist() {
		return tableCreated;
	}

	public void createTable() {
		try {
			SQLiteDatabase dataBase = this.getWritableDatabase();
			dataBase.execSQL("PRAGMA encoding = 'UTF-8'");

			for (int j = 0; j < tables.length; j++) {
				// Every column is TEXT. For keys {"a","b"} the loop builds "CREATE TABLE IF NOT
				// EXISTS customTable(a TEXT,b TEXT," and the substring below swaps the trailing
				// comma for ")".
				String query = "CREATE TABLE IF NOT EXISTS " +tables[j] +"(";
				for (String key : keys[j]) {
					query = query + key + " TEXT" + ",";
				}
				query = query.substring(0, query.length() - 1) + ")";
				log("DBSupport - createTable - query = "+ query);
				dataBase.execSQL(query);
			}
			dataBase.close();
			tableCreated = true;
		} catch (Exception ex) {

		}
	}

	/**
	 * Drops all three tables and rebuilds them empty, so every stored row is lost.
	 */
	public void upgradeDB() {
		try {
			SQLiteDatabase db = this.getWritableDatabase();

			for (String table : tables) {
				db.execSQL("DROP TABLE IF EXISTS " + table);

			}
			db.close();
			createTable();
		} catch (Exception ex) {
		
		}
	}
	
	private void log(String info) {
		Log.i("nth", info);
	}
	
	public synchronized Vector<TumblrItem> getAllTumblrImages(){
		try {
			Vector<TumblrItem> items = new Vector<TumblrItem>();
			// getAll returns null for an empty table, so this method then returns null, not an
			// empty Vector.
			Cursor cur = getAll(tumblrTable, TumblrItem.keys);
			if (cur != null) {
				if (cur.moveToFirst()) {
					do {
						ContentValues params = new ContentValues();
						for (String key : TumblrItem.keys) {
							params.put(key,cur.getString(cur.getColumnIndex(key)));
						}
						TumblrItem item = new TumblrItem();
						item.SetParams(params);
						items.add(item);
					} while (cur.moveToNext());
				}
				cur.close();
				return items;
			}
		} catch (Exception e) {
			log(e.toString());
		}
		
		return null;
	}
	
	public synchronized Vector<TumblrItem> getTumblrImages(String tag) {
		if (tag == null) {
			return null;
		}

		String lowercaseTag = tag.toLowerCase();
		try {
			Vector<TumblrItem> items = new Vector<TumblrItem>();
			// Only reached with a non-null string, since tag was checked above; toLowerCase never
			// returns null.
			if (lowercaseTag == null) {
				return null;
			}

			String[] args;
			// for browse tumblr - tag is BROWSE NEW/ALL
			if ("BROWSE NEW/ALL".equalsIgnoreCase(lowercaseTag)) {
				args = new String[] { "%%" };
			} else {
				// For tag "Cats" the pattern is "%0cats0%", matching a PARENT_ID that holds
				// "0cats0" anywhere. Unlike getAll, query returns an empty cursor rather than
				// null, so no matches give an empty Vector.
				args = new String[] { "%0" + lowercaseTag + "0%" };
			}
			String selection = TumblrItem.PARENT_ID + " LIKE ?";
			Cursor cur = query(tumblrTable, selection, args, TumblrItem.keys,
					TumblrItem.CREATED_DATE + " DESC");
			if (cur != null) {
				if (cur.moveToFirst()) {
					do {
						ContentValues params = new ContentValues();
						for (String key : TumblrItem.keys) {
							params.put(key,
									cur.getString(cur.getColumnIndex(key)));
						}
						TumblrItem item = new TumblrItem();
						item.SetParams(params);

						items.add(item);
					} while (cur.moveToNext());
				}
				cur.close();
				return items;
			}
		} catch (Exception e) {
			log(e.toString());
		}
		return null;
	}

	/**
	 * This is the method to do the batch insert
	 * @param items
	 */
	public synchronized boolean addTumblrItemsList(Vector<TumblrItem> items) {
		
	 return addList(items, tumblrTable, Item.ID);
		
	}
	
	/**
	 * Returns a Vector of at most one item: the row whose CREATED_DATE sorts last as text among
	 * those matching the tag.
	 */
	public synchronized Vector<TumblrItem> getNewestImage(String tag){
		
		Vector<TumblrItem> items = new Vector<TumblrItem>();
		if (tag == null) {
			return null;
		}

		try {
			String[] args;
			if( "BROWSE NEW/ALL".equalsIgnoreCase(tag)){//for browse tumblr - tag is BROWSE NEW/ALL
				args = new String[]{ "%%"};
			}else{
				// Unlike getTumblrImages, the tag is not lowercased here, so "Cats" builds
				// "%0Cats0%".
				args = new String[]{ "%0"+tag+"0%"};
			}
			
				String selection = TumblrItem.PARENT_ID +" LIKE ?";
				Cursor cur = query(tumblrTable, selection,
						args, TumblrItem.keys,
						TumblrItem.CREATED_DATE + " ASC");
				Log.v("cusorSize",cur.getCount()+"");
				// The sort is ascending, so moveToLast lands on the greatest CREATED_DATE; an
				// empty result leaves the Vector empty.
				if (cur != null && (cur.moveToLast())) {
					ContentValues params = new ContentValues();
					TumblrItem item = new TumblrItem();
					for (String key : TumblrItem.keys) {

						params.put(key,
								cur.getString(cur.getColumnIndex(key)));
					}
					
					item.SetParams(params);

					items.add(item);
					
				}
				cur.close();
				return items;
			
		} catch (Exception e) {
			log(e.toString());
			return null;
		}
	}

	//<TABLE FAVORITES

	public synchronized Vector<Item> getFavoritesItems() {
		return getItems(favoritesTable);
	}
	
	public synchronized Vector<Item> getFavoritesItems(String id) {
		return getItems(favoritesTable,id);
	}
	
	
	public synchronized Vector<Item> getCustomItems() {
		return getItems(customTable);
	}
	
	
	
	/**
	 * Returns every row whose Item.ID equals customTag, reading only Item.keys columns and
	 * wrapping each row in a TumblrItem.
	 */
	private synchronized Vector<Item> getItems(String tableName , String customTag) {
		try {
			SQLiteDatabase db = this.getReadableDatabase();
			Vector<Item> items = new Vector<Item>();
			if (db == null) {
				return null;
			}
			String query = "SELECT * ";
			query += " FROM " + tableName  + " WHERE " + Item.ID +"=?";
			log(query);
			// String.valueOf turns a null id into the text "null" instead of binding null.
			Cursor cur = db.rawQuery(query, new String[] { String.valueOf(customTag) });
			
			if (cur != null) {
				if (cur.moveToFirst()) {
					do {
						ContentValues params = new ContentValues();
						for (String key : Item.keys) {

							params.put(key,
									cur.getString(cur.getColumnIndex(key)));

						}
						TumblrItem item = new TumblrItem();

						item.SetParams(params);

						items.add(item);
					} while (cur.moveToNext());
				}
				cur.close();
				return items;
				
			}
		} catch (Exception e) {
			log(e.toString());
		}
		return null;
	}
	
	
	private synchronized Vector<Item> getItems(String tableName) {
		try {
			Vector<Item> items = new Vector<Item>();
			Cursor cur = getAll(tableName,Item.keys);
			if (cur != null) {
				// Walks from the last row back to the first, so the Vector holds rows in reverse
				// of the cursor's order.
				if (cur.moveToLast()) {
					do {
						ContentValues params = new ContentValues();
						for (String key : Item.keys) {

							params.put(key,
									cur.getString(cur.getColumnIndex(key)));

						}
						Item item = new Item();
						item.SetParams(params);

						items.add(item);
					} while (cur.moveToPrevious());
				}
				cur.close();
				return items;
			}
		} catch (Exception e) {
			log(e.toString());
		}
		return null;
	}

	public synchronized boolean addFavoritesItemsList(Vector<Item> items) {
		return addList(items, favoritesTable,Item.ID);
	}

	public synchronized int DeleteFavoritesItem(String itemId) {
		return DeleteItem(favoritesTable, itemId);
	}
	public synchronized int DeleteAllFavoritesItems() {
		// A null selection makes SQLiteDatabase.delete remove every row and return how many it
		// removed.
		return delete(favoritesTable, null, null);
	}
	
	public synchronized int DeleteAllTumblrsItems() {
		return delete(tumblrTable, null, null);
	}
	
	// </TABLE FAVORITES

	// <TABLE CUSTOM

	public synchronized boolean addCustomItemsList(Vector<Item> items) {
		return addList(items, customTable,Item.ID);
	}

	public synchronized int DeleteCustomItem(String itemId) {
		return DeleteItem(customTable, itemId);

	}

	// </TABLE CUSTOM

	private synchronized int DeleteItem(String tableName, String itemId) {
		int i = 0;
		// A null id deletes nothing and returns 0 without opening the database.
		if (itemId != null) {
			String selection = Item.ID
					+ " = ?";
			String[] args = { itemId };
			i = delete(tableName, selection, args);
		}
		return i;
	}

	public synchronized Cursor getAll(String tableName, String[] keys) {
		try {
			SQLiteDatabase db = this.getReadableDatabase();

			if (db == null) {
				return null;
			}
			String query = "SELECT * ";
			query += " FROM " + tableName;

			log(query);

			Cursor cur = db.rawQuery(query, new String[] {});
			// An empty result is closed and reported as null, so callers must treat null as "no
			// rows" as well as "error".
			if (cur.getCount() == 0) {
				cur.close();
				db.close();
				return null;
			}
			db.close();

			return cur;

		} catch (Exception e) {
			log(e.toString());
		}
		return null;
	}

	private Cursor query(String tableName, String selection,
			String[] selectionArgs, String[] columns, String sortOrder) {
		try {
			SQLiteDatabase db = this.getReadableDatabase();
			if (db == null) {
				return null;
			}
			SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
			builder.setTables(tableName);

			// No grouping or having; the returned cursor stays open and must be closed by the
			// caller.
			return builder.query(db, columns, selection,
					selectionArgs, null, null, sortOrder);
		} catch (SQLiteException e) {
			Log.i("nth",
					this.getClass().getSimpleName()
							+ " - query - SQLiteException = " + e.getMessage());
			return null;
		}
	}

	/**
	 * Returns the number of rows removed, or 0 when opening or deleting throws SQLiteException.
	 */
	private int delete(String tableName, String selection,
			String[] selectionArgs) {
		try {
			SQLiteDatabase db = this.getWritableDatabase();

			if (db == null) {
				return 0;
			}

			return db.delete(tableName, selection, selectionArgs);

		} catch (SQLiteException e) {
			Log.i("nth",
					this.getClass().getSimpleName()
							+ " - query - SQLiteException = " + e.getMessage());
			return 0;
		}
	}

	private int count(String table, String selection, String[] selectionArgs) {
		try {
			SQLiteDatabase db = this.getWritableDatabase();

			if (db == null) {
				return 0;
			}

			// selection is appended as raw SQL, so it must be non-empty and use ? placeholders for
			// the values in selectionArgs.
			String sql = "SELECT count(*) FROM " +table + " WHERE " +selection;
			Cursor mcursor = db.rawQuery(sql, selectionArgs);
			mcursor.moveToFirst();
			int icount = mcursor.getInt(0);
			mcursor.close();

			return icount;

		} catch (SQLiteException e) {
			Log.i("nth",
					this.getClass().getSimpleName()
							+ " - count - SQLiteException = " + e.getMessage());
			return 0;
		}
	}

	public synchronized Cursor get(String tableName, String[] keys,
			String key, String tag) {
		try {
			SQLiteDatabase db = this.getReadableDatabase();
			if (db != null) {
				String query = "SELECT * ";
				// Each key is appended after "*", giving for example "SELECT * ,id,type FROM ...";
				// those columns appear twice in the cursor.
				for (String k : keys) {
					query += "," + k;
				}
				query += " FROM " + tableName + " WHERE " + key + "=?";

				log(query);

				Cursor cur = db.rawQuery(query, new String[] { String.valueOf(tag) });
				// Returns the cursor only when exactly one row matches; zero or several matches
				// give null.
				if (cur.getCount() == 1) {
					db.close();
					return cur;
				}
				cur.close();
				db.close();
				return null;
			}

		} catch (Exception e) {
			log(e.toString());
		}
		return null;
	}

	public synchronized void update(Item it, String tableName, String key) {
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			if (db != null) {
				String query = "SELECT " + key + " FROM " + tableName
						+ " WHERE " + key + "=?";
				log(query);

				Cursor cur = db.rawQuery(query, new String[] { String.valueOf(it.getParam(key)) });

				// The row is rewritten only when exactly one row holds this key value; no match or
				// duplicates leave the table unchanged.
				if (cur.getCount() == 1) {
					db.update(tableName, it.GetParams(), key + "=?",
							new String[] { String.valueOf(it.getParam(key)) });
				}
				cur.close();
				db.close();

			}

		} catch (Exception e) {
			log(e.toString());
		}
	}

	public synchronized void updateItem(Item item) {
		String type = item.getParam(Item.TYPE);

		// Only items whose TYPE is "custom", in any case, are written; other types are ignored.
		if ("custom".equalsIgnoreCase(type)) {
			update(item, customTable, Item.ID);
		}

	}

	/**
	 * Each element must be an Item; any other element throws ClassCastException, which is caught,
	 * so the call returns false with earlier elements already written.
	 */
	public synchronized boolean addList(Vector<?> items, String tableName,
			String uniqueKey) {
		
		if (items == null) {
			return false;
		}
		try {

			SQLiteDatabase db = this.getWritableDatabase();
			if (db != null) {
				String[] fields = { uniqueKey };
				String selection = uniqueKey + " = ?";
				for (int i = 0; i < items.size(); i++) {
					Item item = (Item) items.get(i);
					String[] args = { item
							.getParam(uniqueKey) };

					Cursor cur = query(tableName, selection, args, fields,
							null);

					// A key value not yet present is inserted; otherwise every row holding it is
					// overwritten with the item's full parameter map.
					if (cur.getCount() == 0) {

						db.insert(tableName, null, item.GetParams());

					} else {
						db.update(tableName, item.GetParams(),
								uniqueKey + "=?",
								new String[] { String.valueOf(item.getParam(uniqueKey)) });

					}
					cur.close();
				}
				db.close();
				return true;
			}
		} catch (Exception e) {
			log(e.toString());
		}
		return false;
	}

}
