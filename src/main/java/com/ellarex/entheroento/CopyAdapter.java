/*
 * Reads and writes quiz questions in the "questions" table through a DataBaseHandler, and keeps
 * string settings in the "SearchAll" preferences file. Each question call first runs
 * createDatabase() and open(), which sets mDb to a writable handle, and closes mDb when it is
 * done. getQuestionsCount() uses mDb as it stands, so open() must have run since mDb was last
 * closed.
 */
package com.ellarex.entheroento;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.io.IOException;

public class CopyAdapter {


	private static final String KEY_IMAGE = "image";
	private static final String KEY_IMAGE_PATH = "imagepath";

	private static final String KEY_ID = "id";
	private static final String KEY_QUESTION = "question";
	private static final String KEY_HINT = "hint";
	private static final String KEY_CHOICE_1 = "choice_1";
	private static final String KEY_CHOICE_2 = "choice_2";
	private static final String KEY_CHOICE_3 = "choice_3";
	private static final String KEY_CHOICE_4 = "choice_4";
	private static final String KEY_ANSWER = "answer";

	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "imagedb";
	private static final String TABLE_QUSETIONS = "questions";

	private static String TAG = "TAG";
	private SQLiteDatabase mDb;
	private DataBaseHandler mDbHelper;
	private final Context mContext;


	public CopyAdapter(Context context) {
		this.mContext = context;
		mDbHelper = new DataBaseHandler(mContext);
	}

	/**
	 * Calls createDataBase() only when checkDataBase() returns false. An IOException becomes an
	 * unchecked Error, so callers cannot recover from it.
	 */
	public CopyAdapter createDatabase() throws SQLException {
		try {
			if (!mDbHelper.checkDataBase()) {
				mDbHelper.createDataBase();
			}
		} catch (IOException mIOException) {
			throw new Error("UnableToCreateDatabase");
		}
		return this;
	}

	/**
	 * Opens and then closes the helper before asking it for a writable database. Every query
	 * method uses and then closes the handle kept in mDb.
	 */
	public CopyAdapter open() throws SQLException {
		try {
			mDbHelper.openDataBase();
			mDbHelper.close();
			mDb = mDbHelper.getWritableDatabase();
		} catch (SQLException mSQLException) {
			throw mSQLException;
		}
		return this;
	}

	public void close() {
		mDbHelper.close();
	}


	/**
	 * Inserts one row built from the Question getters, without an id value, then closes mDb. The
	 * result of the insert is discarded.
	 */
	public void addQuestion(Question question) {
		createDatabase();
		open();


		ContentValues values = new ContentValues();
		values.put(KEY_QUESTION, question.getQuestion());
		values.put(KEY_IMAGE, question.getQuestionImage());
		values.put(KEY_IMAGE_PATH, question.getQuestionImagePath());
		values.put(KEY_HINT, question.getHint());
		values.put(KEY_CHOICE_1, question.getChoice1());
		values.put(KEY_CHOICE_2, question.getChoice2());
		values.put(KEY_CHOICE_3, question.getChoice3());
		values.put(KEY_CHOICE_4, question.getChoice4());
		values.put(KEY_ANSWER, question.getAnswer());

		mDb.insert(TABLE_QUSETIONS, null, values);
		mDb.close();
	}



	Question getQuestion(int id) {
		createDatabase();
		open();
		// The projection order fixes the cursor indexes read below: 0 is id, 1 question, 2 image
		// blob, 3 image path, 4 hint, 5 to 8 the choices, and 9 the answer.
		Cursor cursor = mDb.query(TABLE_QUSETIONS, new String[] { KEY_ID, KEY_QUESTION, KEY_IMAGE, KEY_IMAGE_PATH,
				KEY_HINT, KEY_CHOICE_1, KEY_CHOICE_2, KEY_CHOICE_3, KEY_CHOICE_4, KEY_ANSWER }, KEY_ID + "=?",
				new String[] { String.valueOf(id) }, null, null, null, null);
		if (cursor != null)
			cursor.moveToFirst();
		
		// If no row has this id, the count is 0 and the method returns null after closing the
		// cursor and mDb.
		if(cursor.getCount()>0) {
			
			Question question = new Question();
			// The id is read as text and then parsed, so a non-numeric value would throw
			// NumberFormatException.
			question.setId(Integer.parseInt(cursor.getString(0)));
			question.setQuestion(cursor.getString(1));
			question.setQuestionImage(cursor.getBlob(2));
			question.setQuestionImagePath(cursor.getString(3));
			question.setHint(cursor.getString(4));
			question.setChoice1(cursor.getString(5));
			question.setChoice2(cursor.getString(6));
			question.setChoice3(cursor.getString(7));
			question.setChoice4(cursor.getString(8));
			question.setAnswer(cursor.getString(9));
			
			cursor.close();
			mDb.close();
			return question;
		} else {
			if(cursor!=null){
			cursor.close();
			mDb.close();
			}
		}
		return null;
	}

	// Get the count of questions
	public int getQuestionsCount() {
		// Counts by fetching every row and taking the cursor's count.
		String countQuery = "SELECT * FROM " + TABLE_QUSETIONS;
		Cursor cursor = mDb.rawQuery(countQuery, null);
		int count = cursor.getCount();
		cursor.close();
		mDb.close();
		return count;
	}

	
	/**
	 * Uses the "SearchAll" file rather than Constants.SHARED_PREF_TAG, so these values are kept
	 * apart from the ones DatabaseCreator stores.
	 */
	public SharedPreferences getPreferences() {
		return mContext.getSharedPreferences("SearchAll", Context.MODE_PRIVATE);
	}

	public void savePreferences(String key, String value) {
		SharedPreferences pref = getPreferences();
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(key, value);
		editor.commit();
	}

	public String loadPreferences(String key) {
		// Returns "" for a missing key, and null only when the lookup throws NullPointerException,
		// for example when the context is null.
		String val = null;
		try {
			val = getPreferences().getString(key, "");
		} catch (NullPointerException e) {
		}
		return val;
	}
}
