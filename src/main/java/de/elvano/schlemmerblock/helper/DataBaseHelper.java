package de.elvano.schlemmerblock.helper;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Gives access to the geo database of places that ships in the assets. createDataBase copies it
 * into the app's database folder once; openDataBase opens that copy.
 */
public class DataBaseHelper {
	private static final String DB_NAME = "geodb.sqlite";

	private final Context context;
	private SQLiteDatabase dataBase;

	public DataBaseHelper(Context context) {
		this.context = context;
	}

	/**
	 * Copies the database from the assets unless a copy is already there.
	 */
	public void createDataBase() throws IOException {
		File file = context.getDatabasePath(DB_NAME);
		if (file.exists())
			return;

		file.getParentFile().mkdirs();
		InputStream in = context.getAssets().open(DB_NAME);
		OutputStream out = new FileOutputStream(file);
		try {
			byte[] buffer = new byte[8192];
			int length;
			while ((length = in.read(buffer)) > 0) {
				out.write(buffer, 0, length);
			}
		} finally {
			out.close();
			in.close();
		}
	}

	public void openDataBase() throws SQLException {
		dataBase = SQLiteDatabase.openDatabase(context.getDatabasePath(DB_NAME).getPath(), null,
				SQLiteDatabase.OPEN_READONLY);
	}

	public SQLiteDatabase getDataBase() {
		return dataBase;
	}

	public void close() {
		if (dataBase != null)
			dataBase.close();
	}
}
