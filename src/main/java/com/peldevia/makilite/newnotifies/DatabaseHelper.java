/*
 * Opens an SQLite database holding one table that stores both bookmarks and blacklisted words. A
 * bookmark row fills TITLE and URL, while a blacklist row fills only BL. Calls to insertEntry and
 * deleteEntry choose which kind of row to handle by which arguments are null.
 */
package com.peldevia.makilite.newnotifies;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper
{
	public SQLiteDatabase database;

	public DatabaseHelper(Context context)
	{
		// Schema version 1; raising it makes onUpgrade run on existing installs.
		super(context, "MakiBookmarks.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		db.execSQL("CREATE TABLE maki_table (ID INTEGER PRIMARY KEY AUTOINCREMENT,  TITLE TEXT, URL TEXT, BL TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// Upgrading drops the table, so every stored bookmark and blacklist word is lost.
		db.execSQL("DROP TABLE IF EXISTS maki_table");
		onCreate(db);
	}

	public Cursor queryAll()
	{
		// The opened database is kept in the public field, and the cursor returned below reads
		// from it.
		database = getWritableDatabase();
		return database.rawQuery("SELECT * FROM maki_table", null);
	}

	public boolean insertEntry(String title, String url, String blacklist)
	{
		database = getWritableDatabase();
		ContentValues cv = new ContentValues();
		// Unless both title and URL are non-null, only the blacklist word is stored. For example,
		// a title with a null URL saves a BL row.
		if (title != null && url != null)
		{
			cv.put("TITLE", title);
			cv.put("URL", url);
		}
		else
			cv.put("BL", blacklist);
		// SQLiteDatabase.insert returns -1 on failure, so this returns false then.
		return database.insert("maki_table", null, cv) != -1;
	}

	public void deleteEntry(String title, String url, String blacklist)
	{
		SQLiteDatabase db = getWritableDatabase();
		// Without a blacklist word, the bookmark is matched by title and URL
		if (blacklist == null)
			db.execSQL("DELETE FROM maki_table WHERE TITLE = ? AND URL = ?",
				new Object[]{String.valueOf(title), String.valueOf(url)});
		else
			db.execSQL("DELETE FROM maki_table WHERE BL = ?", new Object[]{blacklist});
	}
}
