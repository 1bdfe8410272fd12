/*
 * Checks a remote JSON file for a data stamp and, when it differs from the stamp saved on the
 * device, downloads a replacement database file and writes it over the local "imagedb".
 * CheckForUpdate() leads to InitiateDataDownload(), whose success callback calls copyDataBase().
 * Every step runs in AsyncHttpClient callbacks, so the caller never blocks. The saved stamp is
 * kept under "LastUpdated" in the Constants.SHARED_PREF_TAG preferences file, and it decides
 * whether a later check downloads again.
 */
package com.ellarex.entheroento;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class DatabaseCreator {

	/**
	 * Used only to call DropTables() before the file is overwritten.
	 */
	DataBaseHandler db;
	Context mCtxt;
	AsyncHttpClient myClient;

	public DatabaseCreator(Context ctxt) {
		mCtxt = ctxt;
		db = new DataBaseHandler(ctxt);
		myClient = new AsyncHttpClient();
	}

	
	public void CheckForUpdate() {

		myClient.get(mCtxt,"http://quizdata.example/EntheroEnto/updatedon.json",
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);

						try {
							// A missing UpdatedOn key throws JSONException, which is only logged,
							// so no download starts.
							String updatedON = response.getString("UpdatedOn");
							Log.e("Updater","Webserver Date : " + updatedON);

							SimpleDateFormat sdf = new SimpleDateFormat(
									"dd/MM/yyyy");
							try {
								// Only validates the date format
								sdf.parse(updatedON);
								Log.e("Updater","Device Date : " + loadPreferences("LastUpdated"));
								
								// With no stored stamp, the server stamp is saved first, so the
								// check below finds the two equal and the first run never
								// downloads.
								if (loadPreferences("LastUpdated").equalsIgnoreCase("")) {
									savePreferences("LastUpdated", updatedON);
								}

								// Any difference triggers a download, not only a later date, and
								// the comparison ignores case.
								if (!loadPreferences("LastUpdated")
										.equalsIgnoreCase(updatedON)) {
									Log.e("Updater","Download Initiated");
									if (mCtxt != null)
										Toast.makeText(mCtxt,
												"Update Available.Initiating Download",
												Toast.LENGTH_LONG).show();
									InitiateDataDownload(updatedON);
								} else {
									if (mCtxt != null)
										Toast.makeText(mCtxt,
												"No Updates Found",
												Toast.LENGTH_SHORT).show();
								}

							} catch (ParseException e) {
								e.printStackTrace();
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						Log.e("Updater","No Internet Connection");
					}
				});

	}

	public void InitiateDataDownload(final String updatedOn) {
		// The body is taken as raw bytes and passed straight to copyDataBase(). On failure only a
		// log line is written and LastUpdated stays unchanged, so the next check tries again.
		myClient.get("http://quizdata.example/EntheroEnto/data.json",
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] data) {
						Log.e("Updater","Download Complete");
						copyDataBase(data,updatedOn);

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						Log.e("Updater","Download Error");
					}
				});
	}

	private void copyDataBase( byte[] data,String updatedOn) {
		// Tables are dropped before any bytes are written. If the write then fails, LastUpdated
		// keeps the old stamp.
		db.DropTables();
		Log.d("Updater", "copying Database to device");
		InputStream mInput = new ByteArrayInputStream(data);
		// Path to the database file
		String DB_PATH= mCtxt.getDatabasePath("imagedb").getParent() + "/";
		// This is the same path that getDatabasePath("imagedb") returns, so the download replaces
		// the database file itself.
		String DB_NAME= "imagedb";
		String outFileName = DB_PATH + DB_NAME;
		File f = new File(outFileName);
		// Creates the databases directory when the file does not exist yet.
		if(!f.exists())
			f.getParentFile().mkdirs();

		//Open the database file as the output stream, closed on an error too
		try (OutputStream mOutput = new FileOutputStream(outFileName)) {
			//transfer bytes from the inputfile to the outputfile
			byte[] mBuffer = new byte[1024];
			int mLength;
			// Copies up to 1024 bytes per pass until read() returns -1 at the end of the array.
			while ((mLength = mInput.read(mBuffer))>0)
			{
				mOutput.write(mBuffer, 0, mLength);
			}
			//Close the streams
			mOutput.flush();
			mOutput.close();
			mInput.close();		
			// The stamp is saved only after every byte has been written, so an interrupted copy
			// leads to a new download on the next check.
			savePreferences("LastUpdated", updatedOn);
			Log.d("Updater", "copy Success");
			if(mCtxt!=null)
				Toast.makeText(mCtxt, "Application Updated Successfully", Toast.LENGTH_LONG).show();
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	
	 public SharedPreferences getPreferences() {
			return mCtxt.getSharedPreferences(Constants.SHARED_PREF_TAG, Context.MODE_PRIVATE);
		}

		public void savePreferences(String key, String value) {
			SharedPreferences pref = getPreferences();
			SharedPreferences.Editor editor = pref.edit();
			editor.putString(key, value);
			editor.commit();
		}

		public String loadPreferences(String key) {
			// Defaults to "", so the LastUpdated checks can call equalsIgnoreCase without a null
			// check.
			String val = "";
			try {
				val = getPreferences().getString(key, "");
			} catch (NullPointerException e) {
			}
			return val;
		}

}
