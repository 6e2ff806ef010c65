package de.elvano.schlemmerblock.api.object;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the downloaded coupon list from the response.
 * Creates a map with the category keys ("10" to "90") as keys
 * and the coupons of each category as values, plus a flat list
 * of all coupons.
 */
public class CouponList {
    private Map<String, ArrayList<Coupon>> categories;
    private ArrayList<Coupon> list;
    /**
     * Constructor
     * @param response the response containing the "data" object
     */
    public CouponList(JSONObject response) {
        
        // If "data" is missing or is not an object, the error is only printed and data stays null;
        // every category then gets an empty list.
        JSONObject data = null;
        try {
            data = response.getJSONObject("data");
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        
        this.categories = new HashMap<String, ArrayList<Coupon>>();
        this.list       = new ArrayList<Coupon>();
        
        ObjectMapper mapper = new ObjectMapper();
        
        // The categories are the fixed keys "10", "20" … "90", giving nine lookups. A key outside
        // this step of 10 is never read, even if the response contains it.
        for (int i=10; i<=90; i+=10) {
            // Converts the number to its map key, for example 30 → "30".
            String iString = ""+i;
            ArrayList<Coupon> separateList = new ArrayList<Coupon>();
            try {
                JSONArray array = null;
                // If a category key is absent, the array stays null and the category is stored
                // with an empty list rather than left out.
                if (data != null && data.has(iString)) {
                    array = data.getJSONArray(iString);
                }
                if (array != null) {
                    for (int j=0; j<array.length(); j++) {
                        String couponstring = "";
                        try {
                            // Each element must be a JSON string that itself holds a coupon
                            // object. Elements that are not strings are printed and skipped, so
                            // they reach neither list.
                            couponstring = array.getString(j);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            continue;
                        }
                        // empty strings become null values before mapping; a quote escaped
                        // inside a text is left alone
                        couponstring = couponstring.replaceAll("(?<!\\\\)\"\"", "null");
                        Coupon coupon = null;
                        try {
                            // If mapping fails, the exception is only printed and coupon stays
                            // null; such an element is skipped below, so it reaches neither list.
                            coupon = mapper.readValue(couponstring, Coupon.class );
                        } catch (JsonParseException e) {
                            e.printStackTrace();
                        } catch (JsonMappingException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        if (coupon == null)
                            continue;
                        // Each coupon object goes into both the flat list and its category list.
                        // Changing a coupon through one collection shows in the other.
                        this.list.add(coupon);
                        separateList.add(coupon);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // A JSON error at category level skips the put below. That key is then missing
                // from the map instead of mapping to an empty list, while coupons already added to
                // the flat list stay there.
                continue;
            }
            this.categories.put(iString, separateList);
        }
    }
    
    /**
     * Returns the list parsed from the response.
     */
    public ArrayList<Coupon> getList() {
        // This returns the internal list itself. Changes made by the caller alter this object's
        // state.
        return this.list;
    }
    
    /**
     * Returns the categories parsed from the response.
     */
    public Map<String, ArrayList<Coupon>> getCategories() {
        // This returns the internal map itself. Keys can be missing only after a category-level
        // JSON error.
        return this.categories;
    }
}
