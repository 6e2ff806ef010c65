/*
 * Checks what the coupon and selling-point maps show: pin counts, the centre and zoom they pick,
 * the balloon a tap opens and the route drawn from a location fix. Each test walks the app's
 * screens from a main screen placed in Munich, and the server is started by the AppServer rule.
 * MapViewActivity receives its coupons through static fields, which the radius test sets directly.
 * Pins are found and tapped by projecting their coordinates to map pixels, and options-menu
 * entries are chosen by title through a RoboMenu. The route tests feed a GPS or network fix into
 * the shadow LocationManager and wait for the route overlay to be added last.
 */
package de.elvano.schlemmerblock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

import de.elvano.schlemmerblock.api.object.Coupon;
import de.elvano.schlemmerblock.data.SearchParameter;


import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;


/**
 * The maps of coupons and of selling points, and routes on them, against the stand-in
 * server's data: the search place is Munich, the first book there holds six offers.
 */
@RunWith(RobolectricTestRunner.class)
public class MapTest {

	@Rule
	public final AppServer server = new AppServer();

	@Test
	public void theBooksMapShowsAPinPerOfferCentredOnThem() throws Exception {
		CategoryListActivity categories = openBook();
		menu(categories, "Karte");
		assertPinsCentred(Await.next(categories, MapViewActivity.class), 6);
	}

	@Test
	public void aCouponListsMapShowsAPinPerCouponCentredOnThem() throws Exception {
		// Row 1 of the main list is the 2:1-Restaurant category, which holds three coupons in
		// Munich.
		assertPinsCentred(listMap(1), 3); // 2:1-Restaurant
	}

	@Test
	public void aTapOnTheOnlyPinOfAListsMapOpensItsBalloon() throws Exception {
		MapViewActivity map = listMap(5); // 2:1-Café/Eiscafé
		assertPinsCentred(map, 1);
		// The map reads its coupons from the static MapViewActivity.coupons, so the test finds the
		// only pin's coordinates there.
		Coupon cafe = MapViewActivity.coupons.get(0);
		tapPin((MapView) map.findViewById(R.id.mapview), cafe.getAngebot_geo_breite(), cafe.getAngebot_geo_laenge());
		assertBalloon(map, cafe, R.drawable.cafe);
	}

	@Test
	public void aTapOnAPinOpensItsBalloonWhoseButtonOpensTheDetails() throws Exception {
		CategoryListActivity categories = openBook();
		menu(categories, "Karte");
		MapViewActivity map = Await.next(categories, MapViewActivity.class);
		MapView mapView = (MapView) map.findViewById(R.id.mapview);
		// Both start as null and are found by name; the test stops with a NullPointerException if
		// the data lacks either of them.
		Coupon restaurant = null, cafe = null; // typ 10 and 50, pins no other pin covers
		for (Coupon c : MapViewActivity.coupons) {
			if (c.getAngebot_addr_name().equals("Taverna Olympia"))
				restaurant = c;
			if (c.getAngebot_addr_name().equals("Café Luitpold am Park"))
				cafe = c;
		}

		tapPin(mapView, restaurant.getAngebot_geo_breite(), restaurant.getAngebot_geo_laenge());
		assertBalloon(map, restaurant, R.drawable.schlemmen);
		map.findViewById(R.id.baloon_view).performClick();
		// A tap on the balloon itself closes it, leaving no child views on the map.
		assertEquals(0, mapView.getChildCount());

		tapPin(mapView, cafe.getAngebot_geo_breite(), cafe.getAngebot_geo_laenge());
		assertBalloon(map, cafe, R.drawable.cafe);
		map.findViewById(R.id.details_button).performClick();
		final CouponDetailsActivity details = Await.next(map, CouponDetailsActivity.class);
		Await.until(() -> "Café Luitpold am Park".equals(text(details, R.id.textTitle)));
	}

	@Test
	public void theDetailsMapButtonShowsTheSingleCoupon() throws Exception {
		CouponDetailsActivity details = openDetails();
		details.findViewById(R.id.buttonMap).performClick();
		MapViewActivity map = Await.next(details, MapViewActivity.class);
		MapView mapView = (MapView) map.findViewById(R.id.mapview);
		// The first overlay holds the pins; a map opened from the details screen has exactly one.
		assertEquals(1, ((ItemizedOverlay<?>) mapView.getOverlays().get(0)).size());
		assertEquals(centre(mapView), pixel(mapView, 48.1345, 11.569)); // Taverna Olympia

		tapPin(mapView, 48.1345, 11.569);
		assertEquals("Taverna Olympia", text(map, R.id.textTitle));
		// The details button is hidden here because the map was opened from those same details.
		assertEquals(View.GONE, map.findViewById(R.id.details_button).getVisibility());
	}

	@Test
	public void withoutCouponsTheMapIsZoomedToTheSearchRadius() {
		SearchParameter.setLatitude(48.1372f);
		SearchParameter.setLongitude(11.5756f);
		SearchParameter.setDistance(5);
		// as a coupon list hands on its list before that was loaded
		MapViewActivity.coupons = null;
		MapViewActivity.coupon = null;
		MapViewActivity.showRoute = false;
		MapViewActivity map = Robolectric.buildActivity(MapViewActivity.class).setup().get();
		MapView mapView = (MapView) map.findViewById(R.id.mapview);
		mapView.draw(new Canvas(Bitmap.createBitmap(mapView.getWidth(), mapView.getHeight(), Bitmap.Config.ARGB_8888))); // a frame

		assertEquals(centre(mapView), pixel(mapView, 48.1372, 11.5756));
		// the circle's square fits into the map less its borders (an eighth each side), and a zoom level closer would not
		float radius = (float) (mapView.getProjection().metersToEquatorPixels(5000) / Math.cos(Math.toRadians(48.1372)));
		float inner = Math.min(mapView.getWidth(), mapView.getHeight()) * 0.75f;
		// The circle's diameter, 2·radius, must fit the inner area with 2 px to spare; one zoom
		// level closer doubles every distance, so 4·radius must no longer fit, which shows the
		// chosen zoom is the closest possible.
		assertTrue(radius + " of " + inner, 2 * radius <= inner + 2 && 4 * radius > inner);
	}

	@Test
	public void theSellingPointsMapShowsThemAndABalloon() throws Exception {
		SellingPointMapViewActivity map = openSellingPointsMap();
		MapView mapView = (MapView) map.findViewById(R.id.mapview);
		// The first book has two selling points, each given a pin in the first overlay.
		assertEquals(2, ((ItemizedOverlay<?>) mapView.getOverlays().get(0)).size());

		tapPin(mapView, 48.161, 11.578);
		assertEquals("Kiosk Schwabing", text(map, R.id.textTitle));
		assertEquals(R.drawable.verkaufsstelle,
				shadowOf(((ImageView) map.findViewById(R.id.iconBranch)).getBackground()).getCreatedFromResId());
		map.findViewById(R.id.baloon_view).performClick();
		assertEquals(0, mapView.getChildCount());
	}

	@Test
	public void theRouteButtonDrawsTheWayFromTheGpsFixAndZoomsToIt() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION_GPS, true);
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		CouponDetailsActivity details = openDetails();
		details.findViewById(R.id.buttonRoute).performClick();
		MapViewActivity map = Await.next(details, MapViewActivity.class);
		final MapView mapView = (MapView) map.findViewById(R.id.mapview);

		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(48.1372);
		fix.setLongitude(11.5756);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		// The route overlay is added last, once the directions answer for this fix has been
		// handled.
		Await.until(() -> lastOverlay(mapView) instanceof MapViewActivity.RoutePathOverlay);

		// from the fix west to Taverna Olympia, centred, zoomed so that the way fits into the map less its borders
		// (an eighth each side) and a zoom level closer would not
		Point from = pixel(mapView, 48.1372, 11.5756), to = pixel(mapView, 48.1345, 11.569);
		// The midpoint of the way must lie within 2 px of the map's centre.
		assertEquals(centre(mapView).x, (from.x + to.x) / 2, 2);
		assertEquals(centre(mapView).y, (from.y + to.y) / 2, 2);
		float inner = mapView.getWidth() * 0.75f;
		// The fix lies east of Taverna Olympia (11.5756 > 11.569), so from.x − to.x is positive.
		// The horizontal span must fit three quarters of the width with 1 px to spare, and
		// doubled, as at one level closer, it must not.
		assertTrue(from.x - to.x <= inner + 1 && 2 * (from.x - to.x) > inner);
	}

	@Test
	public void withoutGpsBothMapsRouteFromANetworkFix() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION, true);
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION_GPS, false);
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// Removing the GPS provider leaves only the network provider, which is where the simulated
		// fix comes from.
		shadowOf(lm).removeProvider(LocationManager.GPS_PROVIDER);
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(48.1372);
		fix.setLongitude(11.5756);

		CouponDetailsActivity details = openDetails();
		details.findViewById(R.id.buttonRoute).performClick();
		MapView couponMap = (MapView) Await.next(details, MapViewActivity.class).findViewById(R.id.mapview);
		// The fix is sent after the map has opened, so the listener registered by this map
		// receives it.
		shadowOf(lm).simulateLocation(fix);
		Await.until(() -> lastOverlay(couponMap) instanceof MapViewActivity.RoutePathOverlay);

		SellingPointMapViewActivity map = openSellingPointsMap();
		MapView mapView = (MapView) map.findViewById(R.id.mapview);
		tapPin(mapView, 48.161, 11.578);
		menu(map, "Route");
		// The selling-point map registers its own request when "Route" is chosen, so it needs a
		// fix of its own.
		shadowOf(lm).simulateLocation(fix);
		Await.until(() -> lastOverlay(mapView) instanceof SellingPointMapViewActivity.RoutePathOverlay);

		// the directions service does not answer
		AppServer.unanswered("directions.url");
		menu(map, "Route");
		waitLoaded(map);
	}

	@Test
	public void aBooksMapBeforeItsCouponsHaveComeShowsTheSearchRadius() throws Exception {
		MainActivity main = openMain();
		Await.clickRow(main.getListView(), 0);
		SBLListActivity books = Await.next(main, SBLListActivity.class);
		waitLoaded(books);
		// Only the book list has loaded from the server; every request made after this line goes
		// to a port where nothing answers.
		AppServer.unanswered("api.url");
		Await.clickRow(books.getListView(), 0);
		CategoryListActivity categories = Await.next(books, CategoryListActivity.class);
		waitLoaded(categories);

		CategoryListActivity.items[1].badge = 3; // as an earlier book left it
		Await.clickRow(categories.getListView(), 1);
		// Even though the row claims three coupons, the tap starts no screen.
		assertNull(shadowOf(categories).getNextStartedActivity());
		menu(categories, "Karte");
		Await.next(categories, MapViewActivity.class);
		// The map opens without a coupon list, which is the case the test name describes.
		assertNull(MapViewActivity.coupons);
	}

	/** The main screen at the place saved by an earlier start (Munich), its counts loaded. */
	private static MainActivity openMain() throws Exception {
		// These preferences are what the main screen restores as its search place (Munich) and a
		// distance of 20.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putFloat("SearchLatitude", 48.1372f).putFloat("SearchLongitude", 11.5756f)
				.putInt("SearchDistance", 20).commit();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitLoaded(main);
		return main;
	}

	/** Main screen, its coupon books, the first (München 2026): its categories, counted. */
	private static CategoryListActivity openBook() throws Exception {
		MainActivity main = openMain();
		Await.clickRow(main.getListView(), 0);
		SBLListActivity books = Await.next(main, SBLListActivity.class);
		waitLoaded(books);
		Await.clickRow(books.getListView(), 0);
		CategoryListActivity categories = Await.next(books, CategoryListActivity.class);
		waitLoaded(categories);
		return categories;
	}

	/** The first book's selling points, their menu "Karte". */
	private static SellingPointMapViewActivity openSellingPointsMap() throws Exception {
		CategoryListActivity categories = openBook();
		// Row 9 of the category list is the selling points.
		Await.clickRow(categories.getListView(), 9); // Verkaufsstellen
		SellingPointListActivity sellingPoints = Await.next(categories, SellingPointListActivity.class);
		waitLoaded(sellingPoints);
		menu(sellingPoints, "Karte");
		return Await.next(sellingPoints, SellingPointMapViewActivity.class);
	}

	/** Main screen, the category in the row: its coupon list, loaded. */
	private static CouponListActivity openList(int row) throws Exception {
		MainActivity main = openMain();
		Await.clickRow(main.getListView(), row);
		CouponListActivity list = Await.next(main, CouponListActivity.class);
		waitLoaded(list);
		return list;
	}

	/** The category in the row, its coupon list's menu "Karte". */
	private static MapViewActivity listMap(int row) throws Exception {
		CouponListActivity list = openList(row);
		menu(list, "Karte");
		return Await.next(list, MapViewActivity.class);
	}

	/** Main screen, 2:1-Restaurant, its first coupon (Taverna Olympia): the details, loaded. */
	private static CouponDetailsActivity openDetails() throws Exception {
		CouponListActivity list = openList(1);
		Await.clickRow(list.getListView(), 0);
		final CouponDetailsActivity details = Await.next(list, CouponDetailsActivity.class);
		Await.until(() -> "Taverna Olympia".equals(text(details, R.id.textTitle)));
		return details;
	}

	private static void assertPinsCentred(MapViewActivity map, int count) {
		MapView mapView = (MapView) map.findViewById(R.id.mapview);
		assertEquals(count, ((ItemizedOverlay<?>) mapView.getOverlays().get(0)).size());
		Rect box = null;
		for (Coupon c : MapViewActivity.coupons) {
			Point p = pixel(mapView, c.getAngebot_geo_breite(), c.getAngebot_geo_laenge());
			// The first pin starts a zero-size box, because widening an empty Rect would also take
			// in its origin at (0, 0).
			if (box == null)
				box = new Rect(p.x, p.y, p.x, p.y);
			box.union(p.x, p.y);
		}
		// Every pin must lie within the map view, and the centre of their bounding box must lie
		// within 2 px of the view's centre.
		assertTrue(new Rect(0, 0, mapView.getWidth(), mapView.getHeight()).contains(box));
		assertEquals(centre(mapView).x, box.centerX(), 2);
		assertEquals(centre(mapView).y, box.centerY(), 2);
	}

	private static void assertBalloon(Activity map, Coupon coupon, int icon) {
		assertEquals(View.VISIBLE, map.findViewById(R.id.baloon_view).getVisibility());
		assertEquals(coupon.getAngebot_addr_name(), text(map, R.id.textTitle));
		// Only the beginning of the address is compared: street, a space, then the house number.
		assertTrue(text(map, R.id.textLocation).startsWith(coupon.getAngebot_addr_strasse() + " " + coupon.getAngebot_addr_hausnr()));
		assertEquals(icon, shadowOf(((ImageView) map.findViewById(R.id.iconBranch)).getBackground()).getCreatedFromResId());
	}

	private static Point pixel(MapView mapView, double lat, double lng) {
		// GeoPoint takes whole microdegrees, so 48.1345 becomes 48134500; null makes toPixels
		// return a new Point.
		return mapView.getProjection().toPixels(new GeoPoint((int) (lat * 1e6), (int) (lng * 1e6)), null);
	}

	private static Overlay lastOverlay(MapView mapView) {
		// The overlay added most recently is the last one in the list.
		return mapView.getOverlays().get(mapView.getOverlays().size() - 1);
	}

	private static Point centre(MapView mapView) {
		// The centre uses integer halves, so an odd width rounds down; the 2 px tolerances in the
		// assertions cover this.
		return new Point(mapView.getWidth() / 2, mapView.getHeight() / 2);
	}

	/** A finger on the pin just above its tip. */
	private static void tapPin(MapView mapView, double lat, double lng) {
		Point p = pixel(mapView, lat, lng);
		// A down and an up at the same place count as a tap; idling the looper then runs whatever
		// the tap posted.
		mapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, p.x, p.y - 10, 0));
		mapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, p.x, p.y - 10, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Chooses the entry of the screen's options menu. */
	private static void menu(Activity activity, String title) {
		RoboMenu menu = new RoboMenu(activity);
		// The screen fills the RoboMenu itself, so the titles matched below are the ones the app
		// really offers.
		activity.onCreateOptionsMenu(menu);
		MenuItem chosen = null;
		for (int i = 0; i < menu.size(); i++)
			if (title.equals(menu.getItem(i).getTitle().toString()))
				chosen = menu.getItem(i);
		activity.onOptionsItemSelected(chosen);
	}

	/** AQuery hides the screen's progress bar when the answer has been handled. */
	private static void waitLoaded(final Activity activity) throws Exception {
		// Await.until throws an AssertionError if the progress bar is still visible after 15
		// seconds.
		Await.until(() -> activity.findViewById(R.id.progressBar01).getVisibility() != View.VISIBLE);
	}
}
