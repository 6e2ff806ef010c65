/*
 * Loads the SBL entries from the API and shows each one as a row with its name, state, validity
 * and a badge with its selling-point count. onCreate sets up the adapter and then starts
 * loadSBLList. That method's callback fills the static sblList and tells the adapter to redraw;
 * until then getCount reports zero. Clicking a row that has selling points stores the chosen entry
 * in CategoryListActivity's static fields and then opens that activity.
 */
package de.elvano.schlemmerblock;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import de.elvano.schlemmerblock.api.object.SBL;
import de.elvano.schlemmerblock.api.object.SBLList;
import de.elvano.schlemmerblock.customcontrol.ExtendedListActivity;
import de.elvano.schlemmerblock.data.SearchParameter;
import de.elvano.schlemmerblock.helper.APIRequest;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Description: Activity for showing a list of SBL
 * 
 */

public class SBLListActivity extends ExtendedListActivity {
	/**
	 * Static, so the nested static adapter can read it and it outlives this activity instance; it
	 * stays null until the first successful load.
	 */
	public static ArrayList<SBL> sblList;
	private AQuery aq;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		aq = new AQuery(this);
		setContentView(R.layout.activity_sbl_list);
		// The adapter must exist before loadSBLList runs, because the callback calls
		// adap.notifyDataSetChanged.
		adap = new EfficientAdapter(this);
		setListAdapter(adap);
		loadSBLList();
	}

	public void loadSBLList() {

		APIRequest request = SearchParameter.getSBLListRequest();

		AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
			public void callback(String url, JSONObject json, AjaxStatus status) {
				// A null json means the request failed; the list then keeps whatever it held
				// before, and only a toast with the status code and message is shown.
				if (json != null) {
					SBLList list = new SBLList(json);
					sblList = list.getList();
					adap.notifyDataSetChanged();
				} else {
					Toast.makeText(aq.getContext(),
							"Error:" + status.getCode() + status.getMessage(),
							Toast.LENGTH_LONG).show();
				}
			}
		};
		request.setAq(aq);
		// AQuery shows progressBar01 while the request runs, then calls cb with the parsed
		// JSONObject, or with null on failure.
		aq.progress(R.id.progressBar01).ajax(request.getUrl(),
				request.getParams(), JSONObject.class, cb);

	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		SBL sbl = sblList.get(position);

		// An entry with no counts object counts as having zero selling points, so a click on it is
		// ignored; these are the rows getView draws in grey.
		int sellingPointCount = 0;
		if (sbl.getCounts() != null) {
			sellingPointCount = sbl.getCounts().getAnbieter_gesamt();
		}
		if (sellingPointCount != 0) {

			// Zwischenspeichern der Auswahl
			CategoryListActivity.currentSblId = sbl.getSchlemmerblock_id();
			// Entries flagged as in work (value 1) pass a null SEO name; all others pass their
			// musterblock value.
			CategoryListActivity.currentSblSEOName = (sbl
					.isSchlemmerblock_inarbeit() == 1) ? null : sbl
					.getSchlemmerblock_musterblock();

			// go to next activity
			Intent newActivity = new Intent(this, CategoryListActivity.class);

			startActivity(newActivity);
		}
	}

	public static class EfficientAdapter extends BaseAdapter implements
			Filterable {

		private LayoutInflater mInflater;
		private Context context;

		public EfficientAdapter(Context context) {

			mInflater = LayoutInflater.from(context);
			this.context = context;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			// Rows are recycled: a view is inflated only when none is offered, and its TextViews
			// are cached in a ViewHolder tag so that reuse skips findViewById.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.adapter_sbl, null);

				holder = new ViewHolder();

				holder.text1 = (TextView) convertView.findViewById(R.id.text1);
				holder.text2 = (TextView) convertView.findViewById(R.id.text2);
				holder.textBadge = (TextView) convertView
						.findViewById(R.id.textBadge);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			SBL sbl = (SBL) this.getItem(position);
			int sellingPointCount = 0;
			if (sbl.getCounts() != null) {
				sellingPointCount = sbl.getCounts().getAnbieter_gesamt();
			}

			// ersetzen von Inhalten
			holder.text1.setText(sbl.getSchlemmerblock_name());
			holder.textBadge.setText("" + sellingPointCount);
			holder.text1.setTextColor(sellingPointCount > 0 ? Color.BLACK
					: Color.LTGRAY);
			holder.text2.setTextColor(sellingPointCount > 0 ? Color.BLACK
					: Color.LTGRAY);
			String state = "";
			// The in-work flag wins: an entry that is both in work and sold out shows only "In
			// Arbeit - ".
			if (sbl.isSchlemmerblock_inarbeit() == 1) {
				state = "In Arbeit - ";
			} else {
				if (sbl.isSchlemmerblock_ausverkauft() == 1) {
					state = "Ausverkauft - ";
				}
			}
			String sblUntil = sbl.getSchlemmerblock_gueltigbis();
			// Takes characters 4–5, then a dot, then characters 0–3, so a value that starts yyyymm
			// is shown as mm.yyyy.
			holder.text2.setText(state + "Gültig bis: "
					+ sblUntil.substring(4, 6) + "." + sblUntil.substring(0, 4));

			// Zeilenhintergründe zebra
			if (position % 2 == 1) {
				convertView.setBackgroundColor(Color.rgb(240, 240, 240));
			} else {
				convertView.setBackgroundColor(Color.rgb(255, 255, 255));
			}

			return convertView;
		}

		public int getItemViewType(int position) {
			return (position == sblList.size()) ? IGNORE_ITEM_VIEW_TYPE : 1;
		}

		/**
		 * BaseAdapter's default of one plus one gives two types, which keeps type 1 inside the
		 * allowed range of 0 to count−1.
		 */
		public int getViewTypeCount() {
			return super.getViewTypeCount() + 1;
		}

		public Filter getFilter() {
			return null;
		}

		/**
		 * Always 0, so clicks are resolved by position, not by id.
		 */
		public long getItemId(int position) {
			return 0;
		}

		static class ViewHolder {
			TextView text1;
			TextView text2;
			TextView textBadge;
		}

		@Override
		public int getCount() {
			return (sblList != null) ? sblList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return sblList.get(position);
		}
	}

	private EfficientAdapter adap;
}
