package com.calmefen.tjc_hymn_uk;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * A playlist is the set of rows that share one _NAME, one row per hymn. The reserved name
 * "_NEW_PLAYLIST" holds the unsaved playlist.
 */
public class PlaylistDBHelper extends SQLiteOpenHelper {

	final private static String _DBName = "TjcHymns.db";
	final private static String _TableName = "Playlist";
	/**
	 * Raising this number makes onUpgrade drop and recreate the Playlist table, which deletes
	 * every stored playlist.
	 */
	final private static int _DBVersion = 1;

	public PlaylistDBHelper(Context context) {
		super(context, _DBName, null, _DBVersion);
	}

	//Drops the playlist table
	public void drop(){
		SQLiteDatabase db = this.getWritableDatabase();
		// Without IF EXISTS, this throws if the table is already gone.
		String DROP = "DROP TABLE " + _TableName;
		db.execSQL(DROP);
	}

	//Adds a hymn to the named playlist
	public void add(String name, int hymn){
		SQLiteDatabase db = this.getWritableDatabase();
		String SQL= "INSERT INTO "+_TableName+
				" ( _NAME , _HYMN ) "+
				"VALUES (?,?);";
		db.execSQL(SQL, new Object[]{name, hymn});
	}

	//creating a table
	@Override
	public void onCreate(SQLiteDatabase _db) {
		String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "+ _TableName+ "( _id INTEGER PRIMARY KEY AUTOINCREMENT, _NAME TEXT, _HYMN INT);";
		_db.execSQL(CREATE_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		String DROP_TABLE = "DROP TABLE "+ _TableName;
		db.execSQL(DROP_TABLE);
		onCreate(db);
	}

}
