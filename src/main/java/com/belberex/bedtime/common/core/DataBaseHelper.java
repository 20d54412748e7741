package com.belberex.bedtime.common.core;

import android.content.Context;

import com.belberex.utils.MyLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

/**
 * Singleton around a SQLCipher database file that ships in assets and is copied into storage the
 * first time it is needed.
 */
public class DataBaseHelper extends SQLiteOpenHelper {

	// database name
	private static String databaseName = "bedtime_v4.db";
	private SQLiteDatabase database;
	private WeakReference<Context> contextRef;
	private static File dataDir;

	private static DataBaseHelper instance;
	public static String password = "";

	/**
	 * Verify if the the database file exists in storage
	 * @return Boolean true if exit the database file, false otherwise
	 */
	private boolean databaseExists(){
		// The path is the dataDir path followed directly by the name, with no separator added.
		// Copying and opening build it the same way, so all three refer to one file.
		File dbFile = new File(dataDir.getPath() + databaseName);
		return dbFile.exists();
	}

	/**
	 * Really copy the database from assets to storage
	 * @throws IOException If any error occurs copying the file
	 */
	private void copyDatabaseFromAssets() throws IOException{
		InputStream myInput = contextRef.get().getAssets().open(databaseName);
		String outFileName = dataDir.getPath() + databaseName;
		FileOutputStream myOutput = new FileOutputStream(outFileName);
		
		byte[] buffer = new byte[1024];
		int length;
		while( (length = myInput.read(buffer)) > 0){
			myOutput.write(buffer, 0, length);
		}
		
		myOutput.flush();
		myOutput.close();
		myInput.close();
	}

	/**
	 * Open database file to SQLite
	 */
	private synchronized void openDatabase(){
		String fullPath = dataDir.getPath() + databaseName;
		this.database = SQLiteDatabase.openDatabase(fullPath, password, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
	}

	/**
	 * Return object of dataBaseHelper following singleton pattern, a instance is needed for the context
	 * @param context App context to initialize singleton.
	 * @return Instance of the singleton.
	 */
	public static DataBaseHelper sharedInstance(Context context) {

		if (dataDir == null)
			dataDir = context.getFilesDir();
		
		if (instance == null) {

			// The copy check runs only when the singleton is first built. Opening is deferred to
			// getDatabase.
			instance = new DataBaseHelper(context);
			instance.contextRef = new WeakReference<>(context);

			// database is always null on a fresh instance, so createDataBase runs once per
			// process.
			if (instance.database == null) {
				instance.createDataBase();
			}
		}

		if (instance.contextRef == null || instance.contextRef.get() == null)
			instance.contextRef = new WeakReference<>(context);

		return instance;
	}

	/**
	 * Close the open connections to the database.
	 */
	public synchronized void close() {
		if (database != null)
			this.database.close();
		super.close();
	}

	/**
	 * Constructor passes the database name and version to the helper.
	 * @param context App context to initialize the database.
	 */
	private DataBaseHelper(Context context) {
		// Version 5 is passed, but onCreate and onUpgrade are empty, so schema changes can only
		// arrive with a new asset file.
		super(context, databaseName, null, 5);
	}

	/**
	 * Creates a empty database on the system and rewrites it with your own database.
	 */
	public void createDataBase(){
		
		if(this.databaseExists()){
			MyLog.d("################## EXISTS");
		}else{
			MyLog.d("################## DONT EXISTS");
			getWritableDatabase(password);

			try {
				copyDatabaseFromAssets();
			} catch (IOException e) {
				e.printStackTrace();
				// A failed copy is fatal. Error is not an Exception, so ordinary catch (Exception)
				// blocks do not absorb it.
				throw new Error("Error copying database");
			}
		}
		
	}
	
	// OPERATIONS ON DATABASES

	/**
	 * @return app database.
	 */
	public synchronized SQLiteDatabase getDatabase(){
		// Reopens lazily, including after close(), so callers always receive an open handle.
		if (database == null || !database.isOpen()) {
			this.openDatabase();
		}
		return database;
	}

	// DO NOT USE, NOT SUPPORTED

	/**
	 * Not implemented.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
	
	}

	/**
	 * Not implemented.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

    @Override
    public SQLiteDatabase getWritableDatabase(String password) {
        return super.getWritableDatabase(password);
    }
}
