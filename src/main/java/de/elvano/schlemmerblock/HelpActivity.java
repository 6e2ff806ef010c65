/*
 * Lists fixed help entries from a static array and routes taps by position. Most entries store a
 * page key in ContentWebViewActivity.content and then open that activity. Entry 7 opens a store
 * page through an ACTION_VIEW intent, and entry 8 hands off to Global.rateApp. The adapter draws
 * each title straight from the array by position.
 */
package de.elvano.schlemmerblock;

import android.app.ListActivity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import de.elvano.schlemmerblock.helper.Global;
import de.elvano.schlemmerblock.staticclass.MenuListItem;

public class HelpActivity extends ListActivity {
	/**
	 * The order here must match the position checks in onListItemClick; inserting an entry shifts
	 * every mapping after it.
	 */
	private static MenuListItem[] items = {
			new MenuListItem(0, "Impressum"),
			new MenuListItem(0, "Lob und Tadel"),
			new MenuListItem(0, "Regeln"),
			new MenuListItem(0, "FAQ"),
			new MenuListItem(0, "Symbol-Legende"),
			new MenuListItem(0, "AGB"),
			new MenuListItem(0, "Datenschutz"),
			new MenuListItem(0, "Coupon-Portal.example App"), 
			new MenuListItem(0, "App bewerten")
	};

	private EfficientAdapter adap;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// init adapter
		adap = new EfficientAdapter(this, 1);
		setListAdapter(adap);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		// The key is stored in a static field before the activity starts, and
		// ContentWebViewActivity picks it up from there.
		if(position == 0)
			ContentWebViewActivity.content = "impressum";
		else if(position == 1)
			ContentWebViewActivity.content = "lobtadel";
		else if(position == 2)
			ContentWebViewActivity.content = "sofunktionierts";
		else if(position == 3)
			ContentWebViewActivity.content = "faqhilfe";
		else if(position == 4)
			ContentWebViewActivity.content = "symbollegende";
		else if(position == 5)
			ContentWebViewActivity.content = "agb";
		else if(position == 6)
			ContentWebViewActivity.content = "datenschutz";
		else if(position == 7){
			String url = "market://details?id=de.elvano.mgmobile";
			Intent rateIntent = new Intent(Intent.ACTION_VIEW);
			rateIntent.setData(Uri.parse(url));
			try {
				startActivity(rateIntent);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(this, "Es wurde kein App Store zum Anzeigen der App gefunden.", Toast.LENGTH_SHORT).show();
			}
			// Returning skips the web view start below, which applies only to positions 0 to 6.
			return;
		}
		else if(position == 8){
			Global.rateApp(this);
			return;
		}
		
		Intent newActivity = new Intent(this, ContentWebViewActivity.class);
		startActivity(newActivity);
	}
	
	/**
	 * Ignores ArrayAdapter storage; getCount comes from items, and rows are filled from it
	 * directly.
	 */
	public static class EfficientAdapter extends ArrayAdapter<String> implements
			Filterable {
		static class ViewHolder {
			TextView text1;
		}

		private LayoutInflater mInflater;
		@SuppressWarnings("unused")
		private Context context;

		public EfficientAdapter(Context context, int textViewResourceId) {
			super(context, textViewResourceId);

			mInflater = LayoutInflater.from(context);
			this.context = context;
		}

		public int getViewTypeCount() {
			return super.getViewTypeCount() + 1;
		}

		@Override
		public int getItemViewType(int pos) {
			return 1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A ViewHolder keeps references to children views to avoid
			// unneccessary calls
			// to findViewById() on each row.
			ViewHolder holder;

			// When convertView is not null, we can reuse it directly, there is
			// no need
			// to re-inflate it. We only inflate a new View when the view
			// supplied by ListView is null.
			if (convertView == null) {
				convertView = mInflater.inflate(
						android.R.layout.simple_list_item_1, null);

				// Creates a ViewHolder and stores a reference to the child
				// view
				// we want to bind data to.
				holder = new ViewHolder();

				holder.text1 = (TextView) convertView
						.findViewById(android.R.id.text1);
				// Fixes the TextView's width at 2000 pixels whatever the text length.
				holder.text1.setWidth(2000);

				convertView.setTag(holder);
			} else {
				// Get the ViewHolder back to get fast access to the TextViews.
				holder = (ViewHolder) convertView.getTag();
			}

			// Position indexes items directly, which is safe because getCount equals items.length.
			holder.text1.setText(items[position].title);

			return convertView;
		}

		public long getItemId(int position) {
			return 0;
		}

		@Override
		public int getCount() {
			return items.length;
		}

		@Override
		public Filter getFilter() {
			return null;
		}

		@Override
		public String getItem(int position) {
			// Always null; nothing here reads items through getItem.
			return null;
		}
	}
}
