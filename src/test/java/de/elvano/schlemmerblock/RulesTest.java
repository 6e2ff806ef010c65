/*
 * Pins helper rules that need no server. It covers which rating icon each lobster position shows
 * around its thresholds, and how Global cleans names for file names and for comparison. It also
 * covers which parameters the SearchParameter builders put into a request, and how CouponList and
 * SBLList read partial or malformed JSON. Last, it checks that both map screens decode an encoded
 * polyline to the same microdegree points. Request settings go through SearchParameter's static
 * setters, so each request test sets every value it relies on before building.
 */
package de.elvano.schlemmerblock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.google.android.maps.GeoPoint;

import de.elvano.schlemmerblock.api.object.Coupon;
import de.elvano.schlemmerblock.api.object.CouponList;
import de.elvano.schlemmerblock.api.object.SBL;
import de.elvano.schlemmerblock.api.object.SBLList;
import de.elvano.schlemmerblock.data.SearchParameter;
import de.elvano.schlemmerblock.helper.APIRequest;
import de.elvano.schlemmerblock.helper.Global;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The rules the screens rest on: rating icons, name cleaning, requests, parsing, polylines. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	/**
	 * The icon is compared by the drawable resource it was created from; the message names rating
	 * and lobster so a failing threshold is easy to locate.
	 */
	private void assertRating(int expected, float rating, int index) {
		assertEquals("rating " + rating + " lobster " + index, expected,
				shadowOf(Global.getImageNameByRating(rating, index)).getCreatedFromResId());
	}

	@Test
	public void ratingIconsPerLobsterAtTheThresholds() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The rating lookups below run against this activity held in Global.context.
		Global.context = activity;
		// A negative rating is the only case here that yields hummer_keine.
		assertRating(R.drawable.hummer_keine, -0.5f, 0);
		assertRating(R.drawable.hummer_ohne, 0.25f, 0);
		assertRating(R.drawable.hummer_halb, 0.75f, 0);
		assertRating(R.drawable.hummer_voll, 1.25f, 0);
		// The same rating gives different icons per lobster: 1.25 gives hummer_voll at lobster 0
		// but hummer_ohne at lobster 1.
		assertRating(R.drawable.hummer_ohne, 1.25f, 1);
		assertRating(R.drawable.hummer_voll, 2.6f, 1);
		// Lobster 2 turns from hummer_halb at 2.65 to hummer_voll at 2.75, and lobster 3 from
		// hummer_halb at 3.55 to hummer_voll at 3.6.
		assertRating(R.drawable.hummer_halb, 2.65f, 2);
		assertRating(R.drawable.hummer_voll, 2.75f, 2);
		assertRating(R.drawable.hummer_ohne, 2.6f, 3);
		assertRating(R.drawable.hummer_halb, 3.55f, 3);
		assertRating(R.drawable.hummer_voll, 3.6f, 3);
	}

	@Test
	public void namesAreCleanedAndComparedWithUmlauts() {
		// For file names, umlauts expand (ü to ue, ß to ss) and é is dropped. Spaces and hyphens
		// become underscores, and a double space still yields one underscore.
		assertEquals("caf_mueller", Global.getCleanedFilename("Café Müller"));
		assertEquals("grosse_oefen_aerger", Global.getCleanedFilename("Große  Öfen-Ärger"));
		// For comparison, umlauts lose their dots instead (ü to u) and ß becomes a single s. A run
		// of space and tab collapses to one underscore, and ! is dropped.
		assertEquals("caf_muller", Global.getComparisonString("Café Müller"));
		assertEquals("grose_ofen_arger", Global.getComparisonString("Große \t Öfen Ärger!"));
	}

	@Test
	public void listRequestsSwapTheOrderBetweenBookAndCategory() {
		// With no order set, a book's list is sorted by angebot_typ and a category's by distanz; a
		// set order overrides both.
		SearchParameter.setOrder(null);
		APIRequest book = SearchParameter.getCouponListRequestBySblId(7);
		assertEquals("angebot_typ", book.getParams().get("order_by"));
		assertEquals(7, book.getParams().get("sbl_id"));
		APIRequest category = SearchParameter.getCouponListRequestByCategory(30);
		assertEquals("distanz", category.getParams().get("order_by"));
		assertEquals(30, category.getParams().get("filter_by"));
		// The category request goes to the position-based list function.
		assertTrue(category.getUrl().endsWith("/api?action=angebot&function=getlistbyposition"));

		SearchParameter.setOrder("name");
		assertEquals("name", SearchParameter.getCouponListRequestBySblId(7).getParams().get("order_by"));
		assertEquals("name", SearchParameter.getCouponListRequestByCategory(30).getParams().get("order_by"));
	}

	@Test
	public void optionalRequestParametersAreLeftOutWhenEmpty() {
		// An empty string and null both count as unset, so neither adds its key.
		SearchParameter.setOrder("");
		SearchParameter.setFilter(null);
		SearchParameter.setPrefs("");
		SearchParameter.setSpezialitaeten(null);
		// This builder names its order key order, while the book and category builders use
		// order_by.
		Map<String, Object> params = SearchParameter.getCouponListRequest(2).getParams();
		assertFalse(params.containsKey("order"));
		assertFalse(params.containsKey("filters"));
		assertFalse(params.containsKey("details"));
		assertFalse(params.containsKey("spez"));
		assertEquals(2, params.get("page"));

		SearchParameter.setOrder("ort");
		SearchParameter.setFilter("21");
		SearchParameter.setPrefs("101");
		SearchParameter.setSpezialitaeten("italien");
		params = SearchParameter.getCouponListRequest(1).getParams();
		assertEquals("ort", params.get("order"));
		assertEquals("21", params.get("filters"));
		assertEquals("101", params.get("details"));
		assertEquals("italien", params.get("spez"));
	}

	@Test
	public void couponListKeepsAllCategoriesOnPartialOrMalformedData() throws Exception {
		// Category 10 holds one valid coupon and one plain string, category 20 is a number instead
		// of a list, and no other category is given.
		CouponList list = new CouponList(new JSONObject(
				"{\"data\":{\"10\":[{\"angebot_id\":1,\"angebot_addr_name\":\"\"},\"kein coupon\"],\"20\":5}}"));
		Map<String, List<Coupon>> categories = (Map) list.getCategories();
		assertEquals("a malformed coupon is left out", 1, categories.get("10").size());
		assertEquals(1, categories.get("10").get(0).getAngebot_id());
		assertNull("an empty string is read as null", categories.get("10").get(0).getAngebot_addr_name());
		assertFalse("a category that is no list is left out", categories.containsKey("20"));
		// Category 90 is absent from the data yet present with an empty list.
		assertTrue(categories.get("90").isEmpty());
		assertEquals(1, list.getList().size());

		// an answer without data has no coupons
		CouponList none = new CouponList(new JSONObject("{\"error\":1}"));
		// Without data the map still holds nine categories, with category 10 empty.
		assertEquals(9, none.getCategories().size());
		assertTrue(none.getCategories().get("10").isEmpty());
	}

	@Test
	public void sblListSortsByRankingAndSkipsAnEntryThatCannotBeRead() throws Exception {
		// Rankings 2, 9 and 5 belong to ids 1, 2 and 3; the entry whose id is the text vier cannot
		// be read as a number and is dropped.
		SBLList list = new SBLList(new JSONObject("{\"data\":["
				+ "{\"schlemmerblock_id\":1,\"suchranking\":2,\"counts\":{\"anbieter_gesamt\":4}},"
				+ "{\"schlemmerblock_id\":2,\"suchranking\":9,\"schlemmerblock_name\":\"Block \\\"Süd\\\"\"},"
				+ "{\"schlemmerblock_id\":\"vier\"},{\"schlemmerblock_id\":3,\"suchranking\":5}]}"));
		List<SBL> sbls = list.getList();
		// Sorted highest ranking first: id 2 (9), then id 3 (5), then id 1 (2).
		assertEquals(3, sbls.size());
		assertEquals(2, sbls.get(0).getSchlemmerblock_id());
		assertEquals("a name ending in a quote", "Block \"Süd\"", sbls.get(0).getSchlemmerblock_name());
		assertEquals(3, sbls.get(1).getSchlemmerblock_id());
		assertEquals(4, sbls.get(2).getCounts().getAnbieter_gesamt());
		// An entry without counts yields null counts.
		assertNull(sbls.get(0).getCounts());

		assertTrue(new SBLList(new JSONObject("{\"error\":1}")).getList().isEmpty());
	}

	@Test
	public void polylinesDecodeToMicroDegrees() {
		// the points (38.5, -120.2), (40.7, -120.95), (43.252, -126.453), (43.3, -126.45303);
		// the last longitude step (-3) is one character
		assertPolyline("_p~iF~ps|U_ulLnnqC_mqNvxq`@_kHD", new int[][] { { 38500000, -120200000 },
				{ 40700000, -120950000 }, { 43252000, -126453000 }, { 43300000, -126453030 } });
		// from (50.9419, 6.9589) south-west in steps of 0.00015 degrees, each step one backslash
		assertPolyline("{q|uHcdni@\\\\\\\\\\\\\\\\", new int[][] { { 50941900, 6958900 },
				{ 50941750, 6958750 }, { 50941600, 6958600 }, { 50941450, 6958450 }, { 50941300, 6958300 } });
	}

	private void assertPolyline(String encoded, int[][] expected) {
		// Both map screens carry their own decoder; the loop holds each of them to the same
		// expected points.
		List<GeoPoint> coupons = new MapViewActivity().decodePolyLine(encoded);
		List<GeoPoint> sellingPoints = new SellingPointMapViewActivity().decodePolyLine(encoded);
		for (List<GeoPoint> path : List.of(coupons, sellingPoints)) {
			assertEquals(expected.length, path.size());
			for (int i = 0; i < expected.length; i++) {
				// E6 values are degrees times one million, so 38.5 becomes 38500000 and -126.45303
				// becomes -126453030.
				assertEquals(expected[i][0], path.get(i).getLatitudeE6());
				assertEquals(expected[i][1], path.get(i).getLongitudeE6());
			}
		}
	}
}
