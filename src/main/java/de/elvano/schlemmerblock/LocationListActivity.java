/*
 * Lets the user pick a place from a local SQLite geo table, with a live prefix search on name or
 * zip code. onCreate prepares the database through DataBaseHelper, queries it and binds the cursor
 * to an adapter with an alphabet index for fast scrolling. Every text change closes the old
 * cursor, queries again and swaps the new cursor into the adapter. A tap copies the row's name,
 * zip and coordinates into SearchParameter, marks activities for updating and finishes with
 * RESULT_OK.
 */
package de.elvano.schlemmerblock;

import android.app.ListActivity;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AlphabetIndexer;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import de.elvano.schlemmerblock.data.SearchParameter;
import de.elvano.schlemmerblock.helper.DataBaseHelper;
import de.elvano.schlemmerblock.helper.Global;

import java.io.IOException;

public class LocationListActivity extends ListActivity {
	private EditText editLocation;
	private Button buttonClearLocation;
	private DataBaseHelper myDbHelper;
	/**
	 * Static and read by EfficientAdapter.getCount; replaced on every search and closed in
	 * onDestroy.
	 */
	private static Cursor cursor;
	private EfficientAdapter adap;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.location_list);
		getWindow().setLayout(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);

		// init database
		myDbHelper = new DataBaseHelper(this);

		// An IOException from createDataBase is swallowed and the code goes on to open the
		// database.
		try {
			myDbHelper.createDataBase();

		} catch (IOException ioe) {

		}

		try {
			myDbHelper.openDataBase();
			SQLiteDatabase myDataBase = myDbHelper.getDataBase();

			// With no search term the rows are grouped by geo_country, so the query yields one row
			// per geo_country value, ordered by geo_name.
			cursor = myDataBase.query("osw_geodb_lite", new String[] {
					"geo_name", "geo_zip", "geo_lat", "geo_lon", "_id" }, null,
					null, "geo_country", null, "geo_name");
		} catch (SQLException sqle) {
			sqle.printStackTrace();
			Toast.makeText(
					this,
					"Es ist ein Fehler beim Kopieren der Datenbank aufgetreten. überprüfen Sie ob genügend Speicherplatz zur Verfügung steht und versuchen Sie es erneut.",
					Toast.LENGTH_LONG).show();
			finish();
		}

		// init adapter
		adap = new EfficientAdapter(this, android.R.layout.two_line_list_item,
				cursor, new String[] { "geo_name", "geo_zip" }, new int[] {
						android.R.id.text1, android.R.id.text2 });

		setListAdapter(adap);

		// get reference to views
		buttonClearLocation = (Button) findViewById(R.id.buttonClearLocation);
		editLocation = (EditText) findViewById(R.id.editLocation);

		// add live search to location field
		editLocation.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The previous cursor is closed before its replacement is created.
				cursor.close();

				// An empty field repeats the initial grouped query and hides the clear button.
				if (s.length() == 0) {
					buttonClearLocation.setVisibility(View.GONE);

					SQLiteDatabase myDataBase = myDbHelper.getDataBase();

					cursor = myDataBase.query("osw_geodb_lite", new String[] {
							"geo_name", "geo_zip", "geo_lat", "geo_lon", "_id" },
							null, null, "geo_country", null, "geo_name");
				} else {
					buttonClearLocation.setVisibility(View.VISIBLE);

					// Gives a prefix match, so "Ber" becomes "Ber%" and matches names or zips that
					// start with it; the term is bound as an argument.
					String term = s + "%";

					SQLiteDatabase myDataBase = myDbHelper.getDataBase();

					cursor = myDataBase
							.query("osw_geodb_lite", new String[] { "geo_name",
									"geo_zip", "geo_lat", "geo_lon", "_id" },
									"geo_name LIKE ? OR geo_zip LIKE ?",
									new String[] { term, term }, null, null,
									"geo_name");
				}

				// Passes the new cursor to the adapter, whose override also points the indexer at
				// it.
				adap.changeCursor(cursor);
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// close connections; a failed first query left no cursor
		if (cursor != null)
			cursor.close();
		myDbHelper.close();
	}

	public void onClickClear(View sender) {
		editLocation.setText("");
	}

	public static class EfficientAdapter extends SimpleCursorAdapter implements
			SectionIndexer {
		static class ViewHolder {
			TextView text1;
			TextView text2;
		}

		private AlphabetIndexer alphaIndexer;

		public EfficientAdapter(Context context, int layout, Cursor c,
				String[] from, int[] to) {
			super(context, layout, c, from, to);

			if (c != null)
				try {
					// Sections are a space followed by A to Z, looked up in the geo_name column.
					alphaIndexer = new AlphabetIndexer(c, c
							.getColumnIndex("geo_name"),
							" ABCDEFGHIJKLMNOPQRSTUVWXYZ");
				} catch (NullPointerException e) {
				}
		}

		@Override
		public void changeCursor(Cursor cursor) {
			super.changeCursor(cursor);

			// Keeps fast-scroll sections in step with the current cursor.
			if (alphaIndexer != null)
				alphaIndexer.setCursor(cursor);
		}

		public int getViewTypeCount() {
			return super.getViewTypeCount() + 1;
		}

		@Override
		public int getItemViewType(int pos) {
			return 1;
		}

		public long getItemId(int position) {
			return 0;
		}

		@Override
		public int getCount() {
			// Counts rows from the static cursor rather than from the adapter's own cursor.
			return (LocationListActivity.cursor != null) ? LocationListActivity.cursor
					.getCount() : 0;
		}

		@Override
		public int getPositionForSection(int section) {
			return (alphaIndexer != null) ? alphaIndexer
					.getPositionForSection(section) : 0;
		}

		@Override
		public int getSectionForPosition(int position) {
			return (alphaIndexer != null) ? alphaIndexer
					.getSectionForPosition(position) : 0;
		}

		@Override
		public Object[] getSections() {
			return (alphaIndexer != null) ? alphaIndexer.getSections() : null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		// Column indexes follow the query's column order: 0 geo_name, 1 geo_zip, 2 geo_lat, 3
		// geo_lon.
		cursor.moveToPosition(position);

		SearchParameter.setZip(cursor.getString(1));
		SearchParameter.setLocation(cursor.getString(0));
		SearchParameter.setLatitude(cursor.getFloat(2));
		SearchParameter.setLongitude(cursor.getFloat(3));

		Global.markActivitiesForUpdating();

		// Tells the calling activity that a location was chosen.
		setResult(RESULT_OK);
		
		finish();
	}
}
