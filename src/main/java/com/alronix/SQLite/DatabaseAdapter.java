package com.alronix.SQLite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;

/**
 * Singleton helper that owns one writable connection in mDb. Call openConnection() before any
 * query or write method, because they all use mDb directly.
 */
public class DatabaseAdapter extends SQLiteOpenHelper {
	private static DatabaseAdapter sSingleton = null;
	private SQLiteDatabase mDb;

	private static final String DATABASE_NAME = "PLN_Token.db";
	private static final int SCHEMA_VERSION = 1;

	// Table Names
	public static final String TABLE_ITEM = "pelanggan";
	// Item Columns
	public static final String I_ROWID = "_id";
	public static final String I_ID_PEL = "idPel";
	public static final String I_NO_METER = "noMeter";
	public static final String I_NAMA = "nama";
	/**
	 * The value must stay equal to the column name in DATABASE_CREATE_ITEMS, which is "tarif_data"
	 * although the constant is named for tarif daya.
	 */
	public static final String I_TARIF_DAYA = "tarif_data";
	public static final String I_POSITION = "position";

	// Database creation sql statement
	private static final String DATABASE_CREATE_ITEMS = "CREATE TABLE pelanggan ("
		+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
		+ "idPel TEXT, " 
		+ "noMeter TEXT, "
		+ "nama TEXT, "
		+ "tarif_data TEXT, "
		+ "position INTEGER" + ");";

	/**
	 * Get a DatabaseAdapter instance. DatabaseAdapter is a singleton, only a single instance
	 * of it will be returned.
	 * 
	 * @param ctxt
	 *            The context to be associate with the DB Helper.
	 * @return the singleton.
	 */
	public static synchronized DatabaseAdapter getInstance(Context ctxt) {
		if (sSingleton == null) {
			sSingleton = new DatabaseAdapter(ctxt);
		}
		return (sSingleton);
	}

	/**
	 * Constructor wrapped in {@link #getInstance(Context)}
	 */
	private DatabaseAdapter(Context ctxt) {
		super(ctxt, DATABASE_NAME, null, SCHEMA_VERSION);
	}

	/**
	 * Get writable database connection
	 * 
	 * @return this adapter
	 * @throws SQLException
	 */
	public DatabaseAdapter openConnection() throws SQLException {
		if (mDb == null) {
			// This goes through sSingleton, so after closeConnection() a fresh getInstance() is
			// needed before opening again.
			mDb = sSingleton.getWritableDatabase();
		}
		return this;
	}

	public synchronized void closeConnection() {
		if (sSingleton != null) {
			sSingleton.close();
			mDb.close();
			sSingleton = null;
			mDb = null;
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		try {
			// endTransaction() in finally rolls the table creation back unless
			// setTransactionSuccessful() was reached.
			db.beginTransaction();
			db.execSQL(DATABASE_CREATE_ITEMS);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Get all Item Records ordered by position
	 * 
	 * @return a list of all Items
	 */
	public ArrayList<Item> getAllItemRecords() {
		String sort_order = "ASC";
		Cursor c = mDb.query(
				TABLE_ITEM,
				new String[] { I_ROWID, I_ID_PEL, I_NO_METER, I_NAMA, I_TARIF_DAYA,I_POSITION },
				null, 
				null, 
				null,
				null, 
				I_POSITION + " " + sort_order);

		ArrayList<Item> arrayList = new ArrayList<Item>();

		// This puts the cursor before the first row, so the first moveToNext() reads row 0. An
		// empty table gives an empty list.
		c.moveToPosition(-1);
		while (c.moveToNext()) {
			Item item = cursorToItem(c);
			arrayList.add(item);
		}
		c.close();
		return arrayList;
	}

	/**
	 * FIELD is pasted into both the column list and ORDER BY unquoted, so pass one of the column
	 * constants. Duplicate values are kept, and the result is sorted by that column.
	 */
	public String[] getField(String FIELD) {
		String sort_order = "ASC";
		Cursor c = mDb.query(
				TABLE_ITEM,
				new String[] { FIELD },
				null, 
				null, 
				null,
				null, 
				FIELD + " " + sort_order);

		ArrayList<String> mylist = new ArrayList<>();

		c.moveToPosition(-1);
		while (c.moveToNext()) {
			mylist.add(c.getString(c.getColumnIndex(FIELD)));
		}
		c.close();
		return mylist.toArray(new String[mylist.size()]);
	}

	/**
	 * insert a new {@link Item Item} into database, placed after the last position
	 */
	public void insertItemRecord(Item item) {
		// check if record exist
		if (isExist(item) == -1) {
			// The insert below runs only when no row has the same idPel. Otherwise the call does
			// nothing and reports nothing.
			int item_Position = getMaxColumnData();

			// Create a new row of values to insert.
			ContentValues initialItemValues = new ContentValues();
			initialItemValues.put(I_ID_PEL, item.getIdPel());
			initialItemValues.put(I_NO_METER, item.getNoMeter());
			initialItemValues.put(I_NAMA, item.getNama());
			initialItemValues.put(I_TARIF_DAYA, item.getTarifDaya());
			// The new item goes last: with positions 1 to 4 stored, it gets 5.
			initialItemValues.put(I_POSITION, item_Position + 1);
			try {
				mDb.beginTransaction();
				mDb.insert(TABLE_ITEM, null, initialItemValues);
				mDb.setTransactionSuccessful();
			} finally {
				mDb.endTransaction();
			}
		}
	}

	/**
	 * delete a {@link Item Item} from the database
	 * 
	 * @param item
	 *            the {@link Item Item} to be deleted, matched by its row ID
	 * @return true on successful delete; false on delete fail
	 */
	public boolean deleteItemRecord(Item item) {
		// The row ID is an int, so it needs no quoting. An Item never read from the table keeps
		// rowId -1, matches no row and returns false.
		return mDb.delete(TABLE_ITEM, I_ROWID + "=" + item.getRowId(), null) > 0;
	}

	/**
	 * update the position of an {@link Item Item} record
	 * 
	 * @param item
	 *            the record, matched by its row ID, carrying the new position
	 * @return true on success; false on fail
	 */
	public boolean updateItemPosition(Item item) {
		final ContentValues ItemArgs = new ContentValues();
		ItemArgs.put(I_POSITION, item.getPosition());
		// Only the position column is written. Other fields changed on the Item are not saved
		// here.
		return mDb.update(TABLE_ITEM, ItemArgs, I_ROWID + "=" + item.getRowId(), null) > 0;
	}

	/**
	 * Get the highest position number assigned to an Item. The position index
	 * is used to order the items in the list.
	 * 
	 * @return the maximum position index
	 */
	private int getMaxColumnData() {
		SQLiteStatement stmt = mDb.compileStatement("SELECT MAX(position) FROM " + TABLE_ITEM);
		int max = (int) stmt.simpleQueryForLong();
		stmt.close();
		return max;
	}

	/**
	 * Populate an Item Object from a database Cursor.
	 * 
	 * @return a populated Item
	 */
	private Item cursorToItem(Cursor c) {
		Item item = new Item();
		// Every column read here must be in the caller's projection, or getColumnIndex returns -1.
		item.setRowId(c.getInt(c.getColumnIndex(I_ROWID)));
		item.setIdPel(c.getString(c.getColumnIndex(I_ID_PEL)));
		item.setNoMeter(c.getString(c.getColumnIndex(I_NO_METER)));
		item.setNama(c.getString(c.getColumnIndex(I_NAMA)));
		item.setTarifDaya(c.getString(c.getColumnIndex(I_TARIF_DAYA)));
		item.setPosition(c.getInt(c.getColumnIndex(I_POSITION)));
		return item;
	}

	/**
	 * Returns the row ID of the last row whose idPel matches, or -1 when none matches. An
	 * AUTOINCREMENT row ID is never -1.
	 */
	private int isExist(Item item) {
		Cursor c = mDb.query(
				TABLE_ITEM,
				new String[] { I_ROWID, I_ID_PEL, I_NO_METER, I_NAMA, I_TARIF_DAYA,I_POSITION },
				I_ID_PEL + " = ?",
				new String[] { String.valueOf(item.getIdPel()) },
				null,
				null, null);

		Item itemResult = null;
		c.moveToPosition(-1);
		while (c.moveToNext()) {
			itemResult = cursorToItem(c);
		}
		c.close();
		return itemResult == null ? -1 : itemResult.getRowId();
	}

}
