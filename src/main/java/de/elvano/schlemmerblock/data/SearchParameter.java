/*
 * Holds the app's current search criteria in static fields shared by all callers, and turns them
 * into APIRequest objects for the block, provider, offer and coupon list endpoints. initialize
 * copies distance, position, zip and location from the settings store. Most setters write the new
 * value back with a synchronous commit and raise searchParameterChanged when the value differs.
 * Only setSearchParameterChanged clears that flag, so a list screen can reload while it is set and
 * then reset it. The builders read the fields when called, so setters must run before a request is
 * built.
 */
package de.elvano.schlemmerblock.data;

import android.content.SharedPreferences;

import de.elvano.schlemmerblock.helper.APIRequest;
import de.elvano.schlemmerblock.helper.Global;

public class SearchParameter {
	
	
	private static float latitude = 0;
	private static float longitude = 0;   
	private static int distance = 20;
	private static String zip = null;
	private static String location = null;
	private static int branchId;
	private static String category; //coupon list category
	private static String order;
	private static String filter;
	private static String prefs;
	private static String spezialitaeten;
	private static int couponId;
	/**
	 * Starts true so the first reader treats the criteria as new; setters only ever set it to
	 * true.
	 */
	private static boolean searchParameterChanged = true;
	
	/**
	 * Reads the values in field order. If a settings call throws, values already read are kept,
	 * the rest keep their current values, and no error is reported. Order, filter, prefs and
	 * spezialitaeten are written by their setters but not read back here, so they start null on
	 * each run.
	 */
	public static void initialize() {
		try {
			distance = Global.getSettings().getInt("SearchDistance", 20);
			latitude = Global.getSettings().getFloat("SearchLatitude", 0);
			longitude = Global.getSettings().getFloat("SearchLongitude", 0);
			zip = Global.getSettings().getString("SearchZip", null);
			location = Global.getSettings().getString("SearchLocation", null);
		} catch (Exception e) {}
	}

	public static boolean isSearchParameterChanged() {
		return searchParameterChanged;
	}

	public static void setSearchParameterChanged(boolean searchParameterChanged) {
		SearchParameter.searchParameterChanged = searchParameterChanged;
	}

	public static float getLatitude() {
		return latitude;
	}

	public static void setLatitude(float latitude) {
		// Exact float comparison, so any differing value flags a change; the store is written even
		// when the value is unchanged.
		if (SearchParameter.latitude != latitude) {
			searchParameterChanged = true;
		}
		SearchParameter.latitude = latitude;
		// A failure to persist is ignored, and the in-memory value set above is still used for the
		// rest of the run.
		try {
			SharedPreferences.Editor e = Global.getEditor();
			e.putFloat("SearchLatitude", latitude);
			e.commit();
		} catch (Exception e) {}
	}

	public static float getLongitude() {
		return longitude;
	}

	public static void setLongitude(float longitude) {
		if (SearchParameter.longitude != longitude) {
			searchParameterChanged = true;
		}
		SearchParameter.longitude = longitude;
		try {
			SharedPreferences.Editor e = Global.getEditor();
			e.putFloat("SearchLongitude", longitude);
			e.commit();
		} catch (Exception e) {}
	}
	public static String getZip() {
		return zip;
	}
	public static void setZip(String zip) {
		if (SearchParameter.zip != zip) {
			searchParameterChanged = true;
		}
		SearchParameter.zip = zip;
		try {
			SharedPreferences.Editor e = Global.getEditor();
			e.putString("SearchZip", zip);
			e.commit();
		} catch (Exception e) {}
	}
	public static String getLocation() {
		return location;
	}
	public static void setLocation(String location) {
		// A null current value always counts as a change, so setting the first value, or null over
		// null, raises the flag.
		if (SearchParameter.location == null || !SearchParameter.location.equals(location)) {
			searchParameterChanged = true;
		}
		SearchParameter.location = location;
		try {
			SharedPreferences.Editor e = Global.getEditor();
			e.putString("SearchLocation", location);
			e.commit();
		} catch (Exception e) {}
	}
	public static int getDistance() {
		return distance;
	}
	public static void setDistance(int distance) {
		if (SearchParameter.distance != distance) {
			searchParameterChanged = true;
		}
		SearchParameter.distance = distance;
		try {
			SharedPreferences.Editor e = Global.getEditor();
			e.putInt("SearchDistance", distance);
			e.commit();
		} catch (Exception e) {}
	}
	public static int getBranchId() {
		// Negative ids read as 0, e.g. -1 becomes 0, while the field keeps the negative value.
		return branchId >= 0 ? branchId : 0;
	}
	/**
	 * Branch and category changes are kept in memory only and are not written to settings.
	 */
	public static void setBranchId(int branchId) {
		if (SearchParameter.branchId != branchId) {
			searchParameterChanged = true;
		}
		SearchParameter.branchId = branchId;
	}
	public static String getCategory() {
		return category != null ? category : "mobile";
	}
	public static void setCategory(String category) {
		if (SearchParameter.category == null || !SearchParameter.category.equals(category)) {
			searchParameterChanged = true;
		}
		SearchParameter.category = category;
	}
	public static String getOrder() {
		return order;
	}
	public static void setOrder(String order) {
		if (SearchParameter.order == null || !SearchParameter.order.equals(order)) {
			searchParameterChanged = true;
		}
		SearchParameter.order = order;
		try {
			SharedPreferences.Editor e = Global.getEditor();
			e.putString("SearchOrder", order);
			e.commit();
		} catch (Exception e) {}
	}
	public static String getFilter() {
		return filter;
	}
	public static void setFilter(String filter) {
		if (SearchParameter.filter == null || !SearchParameter.filter.equals(filter)) {
			searchParameterChanged = true;
		}
		SearchParameter.filter = filter;
		try {
			SharedPreferences.Editor e = Global.getEditor();
			e.putString("SearchFilter", filter);
			e.commit();
		} catch (Exception e) {}
	}
	public static String getPrefs() {
		return prefs;
	}
	public static void setPrefs(String prefs) {
		if (SearchParameter.prefs == null || !SearchParameter.prefs.equals(prefs)) {
			searchParameterChanged = true;
		}
		SearchParameter.prefs = prefs;
		try {
			SharedPreferences.Editor e = Global.getEditor();
			e.putString("SearchPrefs", prefs);
			e.commit();
		} catch (Exception e) {}
	}

	public static String getSpezialitaeten() {
		return spezialitaeten;
	}

	public static void setSpezialitaeten(String spezialitaeten) {
		if (SearchParameter.spezialitaeten == null
				|| !SearchParameter.spezialitaeten.equals(spezialitaeten)) {
			searchParameterChanged = true;
		}
		SearchParameter.spezialitaeten = spezialitaeten;
		try {
			SharedPreferences.Editor e = Global.getEditor();
			e.putString("SearchSpezialitaeten", spezialitaeten);
			e.commit();
		} catch (Exception e) {
		}
	}

	public static int getCouponId() {
		return couponId;
	}

	/**
	 * Leaves searchParameterChanged untouched and is not persisted.
	 */
	public static void setCouponId(int couponId) {
		SearchParameter.couponId = couponId;
	}
	
	public static APIRequest getSBLListRequest() {
		APIRequest r = new APIRequest("bloecke", "getbyposition");
		r.addParameter("lat", latitude);
		r.addParameter("long", longitude);
		r.addParameter("out", "min");
		r.addParameter("distance", distance);
		return r;
	}
	
	public static APIRequest getCouponListRequestBySblId(int sblId) {
		APIRequest r = new APIRequest("anbieter", "getlist");
		// Rewrites the shared order field: null or "distanz" in any case becomes "angebot_typ",
		// without raising the change flag or persisting. getCouponListRequestByCategory turns it
		// back into "distanz", so alternating calls flip the same field.
		if (order == null || order.equalsIgnoreCase("distanz")) {
			order = "angebot_typ";
		}
		r.addParameter("sbl_id", sblId);
		r.addParameter("order_by", order);
		r.addParameter("out", "min");
		r.addParameter("source", "ios");
		return r;
	}
	public static APIRequest getCouponListRequestByCategory(int categoryId) {
		APIRequest r = new APIRequest("angebot", "getlistbyposition");
		if (order == null || order.equalsIgnoreCase("angebot_typ")) {
			order = "distanz";
		}
		r.addParameter("lat", latitude);
		r.addParameter("long", longitude);
		r.addParameter("distance", distance);
		r.addParameter("filter_by", categoryId);
		r.addParameter("group_by", "angebot_typ");
		r.addParameter("order_by", order);
		r.addParameter("out", "min");
		r.addParameter("source", "ios");
		return r;
	}
	public static APIRequest getCouponListRequest(int page) {
		APIRequest r = new APIRequest("coupon","getlist");				
		r.addParameter("lat", latitude);
		r.addParameter("long", longitude);
				
		// Category and branch come from the fields directly, so a null category or negative branch
		// is passed as is rather than through the getters' defaults.
		r.addParameter("category", category);
		r.addParameter("branche", branchId);
		r.addParameter("out", "min");
		r.addParameter("distance", distance);
		// Optional criteria are added only when non-null and non-empty, so an empty string omits
		// the parameter instead of sending it blank.
		if (order != null && order.length() > 0) {
			r.addParameter("order", order);				
		}
		if (filter != null && filter.length() > 0) {
			r.addParameter("filters", filter);				
		}
	
		if (prefs != null && prefs.length() > 0) {
			r.addParameter("details", prefs);				
		}
		if (spezialitaeten != null && spezialitaeten.length() > 0) {
			r.addParameter("spez", spezialitaeten);				
		}
		r.addParameter("page", page);
		return r;
	}
}
