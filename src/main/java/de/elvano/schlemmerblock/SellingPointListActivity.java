/*
 * Fetches the selling points of one SBL, chosen by the static sblId, which must be set before this
 * activity starts, and lists each one with its company, address and optional phone. onCreate sets
 * up the adapter and calls loadSellingPointList. That method's callback stores the result in the
 * static sellingPointList and redraws the list. The map menu item hands that same list to
 * SellingPointMapViewActivity through its static fields.
 */
package de.elvano.schlemmerblock;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import de.elvano.schlemmerblock.api.object.SellingPoint;
import de.elvano.schlemmerblock.api.object.SellingPointList;
import de.elvano.schlemmerblock.customcontrol.ExtendedListActivity;
import de.elvano.schlemmerblock.helper.APIRequest;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Description: Activity for showing a list of selling points
 * 
 */

public class SellingPointListActivity extends ExtendedListActivity {
	/**
	 * Read only when the request is built, so a change made later does not affect a request that
	 * has already been sent.
	 */
	public static int sblId;

	public static ArrayList<SellingPoint> sellingPointList;
	private AQuery aq;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The map is the only entry that onOptionsItemSelected acts on.
		menuItems = new int[] { MENUITEM_MAP };

		aq = new AQuery(this);
		setContentView(R.layout.activity_sbl_list);
		adap = new EfficientAdapter(this);
		setListAdapter(adap);
		loadSellingPointList();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MENUITEM_MAP:
			// Passes the whole loaded list, clears any single selected point and turns route
			// display off before the map opens; the list may still be null if loading has not
			// finished.
			SellingPointMapViewActivity.sellingPoints = sellingPointList;
			SellingPointMapViewActivity.sellingPoint = null;
			SellingPointMapViewActivity.showRoute = false;
			startActivity(new Intent(this, SellingPointMapViewActivity.class));
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	public void loadSellingPointList() {

		APIRequest request = new APIRequest("verkaufsstellen", "getlistbysblid"); 
		request.addParameter("sbl_id", sblId);

		AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
			public void callback(String url, JSONObject json, AjaxStatus status) {
				// On failure (null json) the previous static list stays in place and only a toast
				// with the status code and message appears.
				if (json != null) {
					SellingPointList list = new SellingPointList(json);
					sellingPointList = list.getList();
					adap.notifyDataSetChanged();

				} else {
					Toast.makeText(aq.getContext(),
							"Error:" + status.getCode() + status.getMessage(),
							Toast.LENGTH_LONG).show();
				}
			}
		};
		request.setAq(aq);
		aq.progress(R.id.progressBar01).ajax(request.getUrl(),
				request.getParams(), JSONObject.class, cb);
	}

	/**
	 * Only the superclass handling runs; selecting a selling point opens nothing.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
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

			// A row view is inflated only when there is none to recycle; the ViewHolder tag saves
			// the findViewById lookups on reuse.
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.adapter_sellingpoint, null);

				holder = new ViewHolder();

				holder.text1 = (TextView) convertView.findViewById(R.id.text1);
				holder.text2 = (TextView) convertView.findViewById(R.id.text2);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			SellingPoint sellingPoint = (SellingPoint) this.getItem(position);

			// ersetzen von Inhalten
			holder.text1.setText(sellingPoint.getVerkaufsstelle_firma());
			// The phone suffix is added only when the number is non-null and non-empty, so a point
			// without a phone ends right after the city.
			holder.text2.setText(sellingPoint.getVerkaufsstelle_strasse()+" "+sellingPoint.getVerkaufsstelle_hausnr()+", "
							+ sellingPoint.getVerkaufsstelle_plz() + " "+sellingPoint.getVerkaufsstelle_ort()
							+(( sellingPoint.getVerkaufsstelle_telefon()!=null && sellingPoint.getVerkaufsstelle_telefon().length()>0  ) ? " Tel.: " + sellingPoint.getVerkaufsstelle_telefon():""));

			// Zeilenhintergründe zebra
			if (position % 2 == 1) {
				convertView.setBackgroundColor(Color.rgb(240, 240, 240));
			} else {
				convertView.setBackgroundColor(Color.rgb(255, 255, 255));
			}

			return convertView;
		}

		public int getItemViewType(int position) {
			return (position == sellingPointList.size()) ? IGNORE_ITEM_VIEW_TYPE : 1;
		}

		/**
		 * One plus BaseAdapter's default of one makes two types, so the type 1 returned for real
		 * rows stays in the valid range.
		 */
		public int getViewTypeCount() {
			return super.getViewTypeCount() + 1;
		}

		public Filter getFilter() {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		static class ViewHolder {
			TextView text1;
			TextView text2;
		}

		@Override
		public int getCount() {
			// A null list, before the first load or after a failed one, shows as an empty list,
			// not as an error.
			return (sellingPointList != null) ? sellingPointList.size()
					: 0;
		}

		@Override
		public Object getItem(int position) {
			return sellingPointList.get(position);
		}

	}

	private EfficientAdapter adap;
}
