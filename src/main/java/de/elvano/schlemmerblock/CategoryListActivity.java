/*
 * Shows the coupon categories of the book whose id is in currentSblId as a list, each with a badge
 * counting its coupons, followed by two entries that open selling points or a browse page.
 * updateCount fetches the coupon list through AQuery using an APIRequest and writes each
 * category's count into the shared static items array. It then refreshes this list, and also an
 * open CouponListActivity if one is showing currentCategoryId. The static instance lets other
 * screens reach the live activity, and currentSblId and currentSblSEOName must be set before it
 * starts. Coupon lists reach the next screen through static setters, not through intent extras.
 */
package de.elvano.schlemmerblock;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import de.elvano.schlemmerblock.api.object.Coupon;
import de.elvano.schlemmerblock.api.object.CouponList;
import de.elvano.schlemmerblock.customcontrol.ExtendedListActivity;
import de.elvano.schlemmerblock.data.SearchParameter;
import de.elvano.schlemmerblock.helper.APIRequest;
import de.elvano.schlemmerblock.staticclass.MenuListItem;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

public class CategoryListActivity extends ExtendedListActivity {

	public static CategoryListActivity instance = null;
	
	public static int currentSblId = 0;
	public static String currentSblSEOName;
	
	private int currentCategoryId = 0;
	private CouponList couponList = null;
	private AjaxCallback<JSONObject> cbCouponCount = null;
	private EfficientAdapter adap;
    
	/**
	 * Builds rows straight from the static items array rather than from ArrayAdapter's own
	 * storage, so the row count is items.length.
	 */
	public static class EfficientAdapter extends ArrayAdapter<String> implements Filterable {

		private LayoutInflater mInflater;
		private Context context;

		public EfficientAdapter(Context context, int textViewResourceId) {

			super(context, textViewResourceId);

			mInflater = LayoutInflater.from(context);
			this.context = context;
		}

		@Override
		public String getItem(int position) {

			return null;
		}

		@Override
		public long getItemId(int position) {

			return 0;
		}

		@Override
		public int getCount() {

			return items.length;
		}

		@Override
		public int getViewTypeCount() {

			// Every row reports view type 1, and types must stay below the type count, so one is
			// added to the base count.
			return super.getViewTypeCount() + 1;
		}

		@Override
		public int getItemViewType(int position) {

			return 1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;

			// Inflates and looks up the two TextViews only for a new row, then caches them in the
			// tag so recycled rows skip findViewById.
			if (convertView == null) {

				convertView = mInflater.inflate(R.layout.adapter_category, null);

				holder = new ViewHolder();

				holder.text1 = (TextView) convertView.findViewById(R.id.text1);
				holder.textBadge = (TextView) convertView.findViewById(R.id.textBadge);
				
				convertView.setTag(holder);
			}
			else {

				holder = (ViewHolder) convertView.getTag();
			}
			
			// Converts 50dp to pixels for the icon, for example 100px at a display density of 2.0.
			int imgSize = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, context.getResources().getDisplayMetrics());
			
			if (items[position].imageResourceId > 0) {
				
				Drawable img = getContext().getResources().getDrawable(items[position].imageResourceId);
				// setCompoundDrawables draws the drawable with its existing bounds, so without
				// this the icon would get no size.
				img.setBounds(0, 0, imgSize, imgSize);
				holder.text1.setCompoundDrawables(img,null,null,null);
				holder.text1.setCompoundDrawablePadding((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,10,context.getResources().getDisplayMetrics()));
			}
			else {
				
				// Clears any icon left over on a recycled row that was used for an item with an
				// icon.
				holder.text1.setCompoundDrawables(null,null,null,null);
			}
			
			holder.text1.setText(items[position].title);
			// Coupon categories (id up to 100) with no coupons are greyed out, while the action
			// entries stay black.
			holder.text1.setTextColor(items[position].badge <= 0 && items[position].id <= 100 ? Color.LTGRAY : Color.BLACK);
			holder.textBadge.setText(""+items[position].badge);
			
			if (items[position].id > 100) {
				
				// INVISIBLE hides the meaningless badge of action entries but keeps its space, so
				// titles stay aligned.
				holder.textBadge.setVisibility(View.INVISIBLE);
			}
			else {
				
				holder.textBadge.setVisibility(View.VISIBLE);
			}

			return convertView;
		}
		
		@Override
		public Filter getFilter() {

			return null;
		}
		
		static class ViewHolder {

			TextView text1;
			TextView textBadge;
		}
	}
    
    /**
     * The ids 10 to 90 are category keys, matched as strings against couponList.getCategories(),
     * and updateCount writes their badge fields. The ids 101 and 102 are the actions handled in
     * onListItemClick.
     */
    public static MenuListItem[] items =
    	new MenuListItem[] {	
	    	new MenuListItem(R.drawable.schlemmen,"2:1-Restaurant", 10),
	    	new MenuListItem(R.drawable.spezial,"2:1-Restaurant, spezial", 20),
	    	new MenuListItem(R.drawable.schnellrestaurant,"2:1-Schnellrestaurant", 30),
	    	new MenuListItem(R.drawable.fruehstueck,"2:1-Frühstück/Brunch", 40),
	    	new MenuListItem(R.drawable.cafe,"2:1-Café/Eiscafé", 50),
	    	new MenuListItem(R.drawable.schluerfen,"2:1-Schlürfen", 60),
	    	new MenuListItem(R.drawable.freizeit,"2:1-Freizeit", 70),
	    	new MenuListItem(R.drawable.anzeigen,"Extra-Prozente", 80),
	    	new MenuListItem(R.drawable.nicht_aktiv,"Nicht aktiv", 90),
	    	new MenuListItem(R.drawable.verkaufsstelle,"Verkaufsstellen", 101),
	    	new MenuListItem(0,"Durchblättern", 102),
    	};

    @Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_category_list);

		instance = this;
		
		// The map entry is handled in onOptionsItemSelected.
		menuItems = new int[] {
				MENUITEM_MAP,
		};
		
		// The resource id passed here goes unused, because getView inflates its own layout.
		adap = new EfficientAdapter(this, 1);
		setListAdapter(adap);
		
		updateCount();
	}

	@Override
	protected void onResume() {

		super.onResume();
		
		// Reset on return so that later refreshes no longer push data into a coupon list the user
		// has left.
		currentCategoryId = 0;
	}
	
	@Override
	protected void onPause() {

		super.onPause();
	}
	
	@Override
	protected void onDestroy() {

		instance = null;
		
		super.onDestroy();
	}
	
	@Override
	public void updateActivity() {

		updateCount();
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

			case MENUITEM_MAP:
				// Hands the whole fetched list to the map through its statics, with no single
				// coupon selected and no route. Before the list has come the map shows the
				// search radius.
				MapViewActivity.coupons = couponList == null ? null : couponList.getList();
				MapViewActivity.coupon = null;
				MapViewActivity.showRoute = false;
				startActivity(new Intent(this, MapViewActivity.class));
				break;
		}
		
		return super.onOptionsItemSelected(item);
    }
    
    public void updateCount() {
    	
    	AQuery aq = new AQuery(this);
    	APIRequest request = SearchParameter.getCouponListRequestBySblId(currentSblId);
    	
    	if (cbCouponCount != null) {
			
    		// Cancels a request still running, so a late reply cannot overwrite a newer one.
    		cbCouponCount.abort();
		}
    	
		cbCouponCount = new AjaxCallback<JSONObject>() {

			@Override
			public void failure(int code, String message) {

				super.failure(code, message);
			}

			@Override
			public void callback(String url, JSONObject json, AjaxStatus status) {
				
				couponList = new CouponList(json);
				Map<String,ArrayList<Coupon>> categories = couponList.getCategories();
				
				// Only the first nine entries are categories. Entry i looks up key "" + id, for
				// example "30" for the fast-restaurant row.
				for (int i = 0; i < 9; i++) {
					
					ArrayList<Coupon> category = categories.get(""+items[i].id);
					items[i].badge = category.size();
				}
				
				// Refreshes the coupon list screen too when it is open on the category the user
				// chose here.
				if (CouponListActivity.instance != null && currentCategoryId != 0) {
					
					ArrayList<Coupon> coupons = couponList.getCategories().get(""+currentCategoryId);
					CouponListActivity.setCoupons(coupons);
					CouponListActivity.instance.adap.notifyDataSetChanged();
				}
				
				adap.notifyDataSetChanged();
			}
		};
		
		request.setAq(aq);
    	aq.progress(R.id.progressBar01).ajax(request.getUrl(), request.getParams(), JSONObject.class, cbCouponCount);
    }

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {

		super.onListItemClick(l, v, position, id);
		
		// Categories with no coupons, or before this book's coupons have come, do nothing on
		// click. The id below 101 keeps the action entries out of this branch.
		if (couponList != null && items[position].badge > 0 && items[position].id < 101) {
		
			ArrayList<Coupon> coupons = couponList.getCategories().get(""+items[position].id);
			currentCategoryId = items[position].id;
			
			CouponListActivity.setCoupons(coupons);
			Intent newActivity = new Intent(this, CouponListActivity.class);
			startActivity(newActivity);
		}
		else if (items[position].id == 101) {
			
			SellingPointListActivity.sblId = currentSblId;
			Intent newActivity = new Intent(this, SellingPointListActivity.class);
	    	startActivity(newActivity);
		}
		else if (items[position].id == 102) {
			
			// The browse page is addressed by the book's SEO name.
			String url = "https://schlemmerblock.de/Gutscheinbuch-Durchblaettern/" + currentSblSEOName + "/";
		    Intent i = new Intent(Intent.ACTION_VIEW);
		    i.setData(Uri.parse(url));
		    startActivity(i);
		}
	}
}
