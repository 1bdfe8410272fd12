/*
 * Manages the app's SQLite question file without letting SQLiteOpenHelper build a schema.
 * checkDataBase reports whether the file is already there, createDataBase copies the bundled asset
 * into place byte for byte, and openDataBase then opens that file read-write into mDataBase. The
 * order matters: OPEN_READWRITE carries no create flag, so opening before the copy fails on a
 * missing file. close releases both mDataBase and the helper's own connection, and DropTables uses
 * the helper's connection.
 */
package com.ellarex.entheroento;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The question database "imagedb": a copy of the bundled asset of that name, kept in the app's
 * database folder.
 */
public class DataBaseHandler extends SQLiteOpenHelper {

	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "imagedb";
	private static final String TABLE_QUSETIONS = "questions";

	private final Context mContext;
	private final File mDbFile;
	private SQLiteDatabase mDataBase;

	public DataBaseHandler(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		mContext = context;
		mDbFile = context.getDatabasePath(DATABASE_NAME);
	}

	public boolean checkDataBase() {
		return mDbFile.exists();
	}

	public void createDataBase() throws IOException {
		// On a fresh install the databases folder may not exist yet, and FileOutputStream cannot
		// create missing parent folders.
		mDbFile.getParentFile().mkdirs();
		try (InputStream mInput = mContext.getAssets().open(DATABASE_NAME);
				OutputStream mOutput = new FileOutputStream(mDbFile)) {
			byte[] mBuffer = new byte[1024];
			int mLength;
			while ((mLength = mInput.read(mBuffer)) > 0) {
				mOutput.write(mBuffer, 0, mLength);
			}
		}
	}

	public void openDataBase() throws SQLException {
		mDataBase = SQLiteDatabase.openDatabase(mDbFile.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
	}

	/**
	 * mDataBase is null when openDataBase was never called; super.close() closes the helper's
	 * separate connection, opened by getWritableDatabase.
	 */
	@Override
	public synchronized void close() {
		if (mDataBase != null)
			mDataBase.close();
		super.close();
	}

	// Drops the questions table and closes the database, so that a new file can take its place.
	public void DropTables() {
		getWritableDatabase().execSQL("DROP TABLE IF EXISTS " + TABLE_QUSETIONS);
		close();
	}

	/**
	 * Left empty, so the schema and rows come only from the copied asset; a file the helper
	 * creates on its own has no questions table.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
