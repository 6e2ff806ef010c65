/*
 * Shows a list of coupons kept in a static list that all instances and the adapter share, and
 * fetches that list from the server by category when none was handed in. setCoupons and
 * setCategoryId each clear the other's value. updateActivity therefore either redraws a preset
 * list or starts an AQuery ajax request, whose callback stores the result and refreshes the
 * adapter. A slide-in toolbar holds sort radio buttons, and their tags become the search order.
 * Changing the order reloads the category or asks CategoryListActivity to refresh its counts.
 * Tapping a row stores the coupon id in SearchParameter and opens the details screen.
 */
package de.elvano.schlemmerblock;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import de.elvano.schlemmerblock.api.object.Coupon;
import de.elvano.schlemmerblock.api.object.CouponList;
import de.elvano.schlemmerblock.customcontrol.ExtendedListActivity;
import de.elvano.schlemmerblock.data.SearchParameter;
import de.elvano.schlemmerblock.helper.APIRequest;
import de.elvano.schlemmerblock.helper.Global;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

public class CouponListActivity extends ExtendedListActivity {
	/**
	 * Set in onCreate and cleared in onDestroy, so it is non-null only while an instance exists.
	 */
	public static CouponListActivity instance = null;
	public EfficientAdapter adap;

	/**
	 * Static and read directly by EfficientAdapter for count and items; null means not loaded,
	 * which makes updateActivity start a category load.
	 */
	private static ArrayList<Coupon> coupons = null;
	/**
	 * 0 means the list was supplied through setCoupons; updateSort then skips reloading.
	 */
	private static int categoryId = 0;

	/**
	 * Indexed by angebot_typ divided by 10. It is static, so it is built once and reused by later
	 * instances.
	 */
	public static Drawable categoryImages[];
	
	private LinearLayout toolbarFilter = null;
	private RelativeLayout viewSort = null;
	private RelativeLayout viewSuperSearch = null;
	private LinearLayout viewFilter = null;
	private Button buttonShowFilter = null;
	private Button buttonHideFilter = null;
	private RadioGroup radioGroupSort = null;

	/**
	 * Kept so that starting a new load can abort the request still pending.
	 */
	private AjaxCallback<JSONObject> cbCoupons = null;

	/**
	 * Holds the state the toolbar is moving toward, because it is flipped right after the
	 * animation is started.
	 */
	private boolean toolbarVisible = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coupon_list);
		instance = this;

		menuItems = new int[] { MENUITEM_MAP };

		// init adapter
		adap = new CouponListActivity.EfficientAdapter(this, 1);
		setListAdapter(adap);

		// used to display the category-icons
		if (categoryImages == null) {
			// The 0 at index 0 is skipped by the greater-than-zero check below, so
			// categoryImages[0] stays null.
			final int[] imageCategoryIds = { 0, R.drawable.schlemmen,
					R.drawable.spezial, R.drawable.schnellrestaurant,
					R.drawable.fruehstueck, R.drawable.cafe,
					R.drawable.schluerfen, R.drawable.freizeit,
					R.drawable.anzeigen, R.drawable.nicht_aktiv };

			categoryImages = new Drawable[imageCategoryIds.length];

			for (int i = 0; i < imageCategoryIds.length; i++)
				if (imageCategoryIds[i] > 0)
					categoryImages[i] = getResources().getDrawable(
							imageCategoryIds[i]);
		}

		// get reference to views
		toolbarFilter = (LinearLayout) findViewById(R.id.toolbarFilter);
		viewSort = (RelativeLayout) findViewById(R.id.viewSort);
		viewFilter = (LinearLayout) findViewById(R.id.viewFilter);
		viewSuperSearch = (RelativeLayout) findViewById(R.id.viewSuperSearch);
		buttonShowFilter = (Button) findViewById(R.id.buttonShowFilter);
		buttonHideFilter = (Button) findViewById(R.id.buttonHideFilter);

		radioGroupSort = (RadioGroup) findViewById(R.id.radioGroupSort);

		final RadioButton radioAZ = (RadioButton) radioGroupSort
				.findViewById(R.id.radioAZ);
		final RadioButton radioLocation = (RadioButton) radioGroupSort
				.findViewById(R.id.radioLocation);
		final RadioButton radioRating = (RadioButton) radioGroupSort
				.findViewById(R.id.radioRating);
		final RadioButton radioNone = (RadioButton) radioGroupSort
				.findViewById(R.id.radioNone);

		// These tags are the order values that updateSort writes to SearchParameter and that the
		// saved order is compared against below.
		radioAZ.setTag("name");
		radioLocation.setTag("ort");
		radioRating.setTag("bewertung");
		radioNone.setTag("angebot_typ");

		// set radio-boxes
		if (SearchParameter.getOrder() != null) {
			// The saved order is matched case-insensitively; an unknown value leaves every button
			// unchecked, and no saved order checks radioNone.
			if (SearchParameter.getOrder().equalsIgnoreCase(
					(String) radioAZ.getTag()))
				radioAZ.setChecked(true);
			else if (SearchParameter.getOrder().equalsIgnoreCase(
					(String) radioLocation.getTag()))
				radioLocation.setChecked(true);
			else if (SearchParameter.getOrder().equalsIgnoreCase(
					(String) radioRating.getTag()))
				radioRating.setChecked(true);
			else if (SearchParameter.getOrder().equalsIgnoreCase(
					(String) radioNone.getTag()))
				radioNone.setChecked(true);
		} else
			radioNone.setChecked(true);

		// The listener is attached only after the initial button is checked, so restoring the
		// saved order does not call updateSort and trigger a reload.
		radioGroupSort
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						group.setTag(group.findViewById(checkedId).getTag());
						updateSort();
					}
				});

		// Either redraws a list that was set beforehand or starts fetching the current category.
		updateActivity();
	}

	protected void onResume() {
		super.onResume();

	}

	protected void onPause() {
		super.onPause();
	}

	protected void onDestroy() {
		instance = null;
		super.onDestroy();
	}

	/**
	 * Skips the network when a list already exists, for example one passed in through setCoupons.
	 */
	public void updateActivity() {
		if (coupons != null)
			adap.notifyDataSetChanged();
		else
			loadCouponsByCategory();
	}

	/**
	 * Setting categoryId to 0 makes updateActivity show this list without fetching, and makes
	 * updateSort leave it alone.
	 */
	public static void setCoupons(ArrayList<Coupon> coupons) {
		CouponListActivity.coupons = coupons;
		categoryId = 0;
	}

	/**
	 * Clearing the list forces the next updateActivity to fetch this category.
	 */
	public static void setCategoryId(int id) {
		CouponListActivity.categoryId = id;
		coupons = null;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MENUITEM_MAP:
			// The current list, possibly null, reaches the map through static fields; no single
			// coupon is selected and no route is drawn.
			MapViewActivity.coupons = coupons;
			MapViewActivity.coupon = null;
			MapViewActivity.showRoute = false;
			startActivity(new Intent(this, MapViewActivity.class));
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Builds the request from SearchParameter for the current categoryId and fetches it
	 * asynchronously, showing progressBar01 while it runs. The result lands in the static list on
	 * success.
	 */
	public void loadCouponsByCategory() {
		final AQuery aq = new AQuery(this);

		APIRequest request = SearchParameter
				.getCouponListRequestByCategory(categoryId);

		// Aborting the earlier callback stops a slower, older response from overwriting the
		// results of this newer request.
		if (cbCoupons != null)
			cbCoupons.abort();

		cbCoupons = new AjaxCallback<JSONObject>() {
			@Override
			public void failure(int code, String message) {
				super.failure(code, message);
			}

			@Override
			public void callback(String url, JSONObject json, AjaxStatus status) {
				CouponList couponList = new CouponList(json);
				Map<String, ArrayList<Coupon>> categories = couponList
						.getCategories();
				// The response is grouped by category keys as strings, so categoryId 5 reads key
				// "5". A missing key sets coupons to null, and getCount then reports 0 rows.
				coupons = categories.get("" + categoryId);
				adap.notifyDataSetChanged();
			}
		};

		request.setAq(aq);
		aq.progress(R.id.progressBar01).ajax(request.getUrl(),
				request.getParams(), JSONObject.class, cbCoupons);
	}

	public void buttonShowFilterClicked(View sender) {
		// Clicks are ignored while a slide is still running.
		if (toolbarFilter.getAnimation() == null
				|| toolbarFilter.getAnimation().hasEnded()) {
			// For a 200px toolbar and a 50px button the offset is 150px. Hidden means a 150px
			// downward shift, and shown means 0.
			final int moveHeight = toolbarFilter.getMeasuredHeight()
					- sender.getMeasuredHeight();

			Animation anim = new TranslateAnimation(0, 0,
					toolbarVisible ? 0 : moveHeight, toolbarVisible ? moveHeight
							: 0);
			anim.setDuration(300);
			// fillAfter keeps the view at its end offset instead of snapping back to where it
			// started.
			anim.setFillAfter(true);

			anim.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					// Runs on a later frame after toolbarVisible has already been flipped, so true
					// here means the toolbar is sliding into view.
					if (toolbarVisible) {
						buttonShowFilter.setVisibility(View.INVISIBLE);
						viewSort.setVisibility(View.VISIBLE);
						buttonHideFilter
								.setBackgroundResource(R.drawable.button_sortieren_filterud);
					} else
						buttonHideFilter
								.setBackgroundResource(R.drawable.button_sortieren_filter);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// Only after a hide completes is the toolbar made invisible and the show
					// button brought back.
					if (!toolbarVisible) {
						toolbarFilter.setVisibility(View.INVISIBLE);
						viewSort.setVisibility(View.INVISIBLE);
						buttonShowFilter.setVisibility(View.VISIBLE);
					}
				}
			});

			// A slide out leaves the toolbar invisible; it must be visible again for the slide in to run.
			toolbarFilter.setVisibility(View.VISIBLE);
			toolbarFilter.startAnimation(anim);
			toolbarVisible = !toolbarVisible;
		}
	}

	/**
	 * Reads the tag of the checked button rather than the group's tag, then applies the new order.
	 */
	public void updateSort() {
		SearchParameter.setOrder((String) radioGroupSort.findViewById(
				radioGroupSort.getCheckedRadioButtonId()).getTag());

		// With categoryId 0 the list was preset and cannot be refetched, so the category screen
		// recounts instead, if it is open.
		if (categoryId != 0)
			loadCouponsByCategory();
		else if (CategoryListActivity.instance != null)
			CategoryListActivity.instance.updateCount();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		// Positions at or past the end of the list do nothing.
		if (position < coupons.size()) {
			SearchParameter.setCouponId(coupons.get(position).getAngebot_id());

			Intent newActivity = new Intent(this, CouponDetailsActivity.class);
			startActivity(newActivity);
		}
	}

	/**
	 * Ignores ArrayAdapter's own storage; count and items always come from the static coupons
	 * list.
	 */
	public static class EfficientAdapter extends ArrayAdapter<Coupon> implements
			Filterable {
		static class ViewHolder {
			TextView textTitle;
			TextView textLocation;
			ImageView[] iconRating;
			TextView textRateCount;
			ImageView iconCategory;
			ImageView iconAward;
			ImageView iconNew;
			ImageView iconType42;
			ImageView iconTypeFA;
			ImageView iconTypeSI;
			ImageView iconType21;
		}

		private LayoutInflater mInflater;
		@SuppressWarnings("unused")
		private Context context;

		public EfficientAdapter(Context context, int textViewResourceId) {
			super(context, textViewResourceId);

			mInflater = LayoutInflater.from(context);
			this.context = context;
		}

		/**
		 * The base adapter's count of 1 becomes 2, which makes the fixed type 1 returned below a
		 * valid index.
		 */
		public int getViewTypeCount() {
			return super.getViewTypeCount() + 1;
		}

		@Override
		public int getItemViewType(int pos) {
			return 1;
		}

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
				convertView = mInflater.inflate(R.layout.adapter_coupon, null);

				// Creates a ViewHolder and stores references to the children
				// views
				// we want to bind data to.
				holder = new ViewHolder();
				holder.textTitle = (TextView) convertView
						.findViewById(R.id.textTitle);
				holder.iconCategory = (ImageView) convertView
						.findViewById(R.id.iconCategory);
				holder.iconAward = (ImageView) convertView
						.findViewById(R.id.iconAward);
				holder.iconNew = (ImageView) convertView
						.findViewById(R.id.iconNew);
				holder.textLocation = (TextView) convertView
						.findViewById(R.id.textLocation);

				holder.iconRating = new ImageView[4];

				holder.iconRating[0] = (ImageView) convertView
						.findViewById(R.id.iconRate1);
				holder.iconRating[1] = (ImageView) convertView
						.findViewById(R.id.iconRate2);
				holder.iconRating[2] = (ImageView) convertView
						.findViewById(R.id.iconRate3);
				holder.iconRating[3] = (ImageView) convertView
						.findViewById(R.id.iconRate4);

				holder.textRateCount = (TextView) convertView
						.findViewById(R.id.textRateCount);

				holder.iconType42 = (ImageView) convertView
						.findViewById(R.id.iconType42);
				holder.iconTypeFA = (ImageView) convertView
						.findViewById(R.id.iconTypeFA);
				holder.iconTypeSI = (ImageView) convertView
						.findViewById(R.id.iconTypeSI);
				holder.iconType21 = (ImageView) convertView
						.findViewById(R.id.iconType21);

				convertView.setTag(holder);
			} else {
				// Get the ViewHolder back to get fast access to the TextViews.
				holder = (ViewHolder) convertView.getTag();
			}

			Coupon coupon = getItem(position);

			// angebot_typ is parsed in base 10 and integer-divided by 10, so "32" gives index 3
			// and the schnellrestaurant drawable.
			holder.iconCategory
					.setBackgroundDrawable(categoryImages[Integer.parseInt(
							coupon.getAngebot_typ(), 10) / 10]);

			// Each of the four star slots gets its drawable from the overall rating and the slot
			// index.
			for (int i = 0; i < holder.iconRating.length; i++) {
				ImageView ivRating = holder.iconRating[i];
				ivRating.setBackgroundDrawable(Global.getImageNameByRating(
						coupon.getAngebot_bewertung_gesamt(), i));
			}

			holder.iconAward
					.setVisibility(coupon.isAngebot_sbl_award() == 1 ? View.VISIBLE
							: View.INVISIBLE);
			holder.iconNew
					.setVisibility(coupon.isAngebot_sbl_neu() == 1 ? View.VISIBLE
							: View.INVISIBLE);

			holder.textTitle.setText(coupon.getAngebot_addr_name());

			holder.textLocation.setText(coupon.getAngebot_addr_strasse() + " "
					+ coupon.getAngebot_addr_hausnr() + "\n"
					+ coupon.getAngebot_addr_plz() + " "
					+ coupon.getAngebot_addr_ort());

			holder.textRateCount.setText("("
					+ coupon.getAngebot_bewertung_anzahl() + ")");

			// angebot_filter is read as a flag string in which character 0 drives iconType21, 1
			// iconTypeSI, 2 iconTypeFA and 3 iconType42. For example, "1001" shows only iconType21
			// and iconType42.
			holder.iconType42
					.setVisibility(coupon.getAngebot_filter().charAt(3) == '1' ? View.VISIBLE
							: View.INVISIBLE);
			holder.iconTypeFA
					.setVisibility(coupon.getAngebot_filter().charAt(2) == '1' ? View.VISIBLE
							: View.INVISIBLE);
			holder.iconTypeSI
					.setVisibility(coupon.getAngebot_filter().charAt(1) == '1' ? View.VISIBLE
							: View.INVISIBLE);
			holder.iconType21
					.setVisibility(coupon.getAngebot_filter().charAt(0) == '1' ? View.VISIBLE
							: View.INVISIBLE);

			// Both branches set a colour because recycled rows keep their old background; odd rows
			// are light grey and even rows white.
			if (position % 2 == 1)
				convertView.setBackgroundColor(Color.rgb(240, 240, 240));
			else
				convertView.setBackgroundColor(Color.rgb(255, 255, 255));

			return convertView;
		}

		/**
		 * Every row reports id 0.
		 */
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public int getCount() {
			return (CouponListActivity.coupons != null) ? CouponListActivity.coupons
					.size() : 0;
		}

		@Override
		public Filter getFilter() {
			// No filtering is offered.
			return null;
		}

		@Override
		public Coupon getItem(int position) {
			// Reads the static list directly, so it always matches getCount.
			return CouponListActivity.coupons.get(position);
		}
	}
}
