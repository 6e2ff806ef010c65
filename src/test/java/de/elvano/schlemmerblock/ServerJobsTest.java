/*
 * Runs the app's screens against the AppServer rule and checks what they show from its answers. It
 * covers the main screen's category counts and their reload on a new distance, the book list, a
 * book's categories, coupon lists in two orders, selling points, and coupon details with and
 * without optional parts. It also checks the intents their buttons start and the error toast when
 * the API stays silent. Several screens keep lists and counts in static fields, so the helpers
 * clear those before opening a screen and then wait with Await until fresh data arrives. Taps move
 * from screen to screen through Await.clickRow and Await.next.
 */
package de.elvano.schlemmerblock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import de.elvano.schlemmerblock.api.object.Coupon;
import de.elvano.schlemmerblock.helper.Global;
import de.elvano.schlemmerblock.staticclass.MenuListItem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Counts, books, categories, coupon lists, selling points and details through the app's screens, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {

	@Rule
	public final AppServer server = new AppServer();

	/** The main screen at München with the distance stored by an earlier run, counts loaded. */
	private MainActivity main(int distance) {
		// Place and distance go into the default preferences before the activity is built, like a
		// search saved by an earlier run.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putFloat("SearchLatitude", 48.137f).putFloat("SearchLongitude", 11.575f)
				.putString("SearchLocation", "München").putInt("SearchDistance", distance).commit();
		// Badges are static and survive from other tests; resetting them to -1 lets the wait below
		// tell freshly loaded counts from old ones.
		for (MenuListItem item : MainActivity.items)
			item.badge = -1;
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// items[9] is the last of the ten main rows, so its count arriving is taken as the whole
		// list being loaded.
		Await.until(() -> MainActivity.items[9].badge >= 0);
		return main;
	}

	private static View row(ListActivity screen, int position) {
		ListView list = screen.getListView();
		// Builds the row straight from the adapter with no view to recycle, so it shows the
		// adapter's current data whether or not the row is on screen.
		return list.getAdapter().getView(position, null, list);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static String text(Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	private static int shown(Activity screen, int id) {
		return screen.findViewById(id).getVisibility();
	}

	private SBLListActivity books(MainActivity main) {
		// Clearing the cached static list makes the book screen fetch again for this test's place
		// and distance.
		SBLListActivity.sblList = null;
		Await.clickRow(main.getListView(), 0);
		SBLListActivity books = Await.next(main, SBLListActivity.class);
		Await.until(() -> books.getListAdapter().getCount() > 0);
		return books;
	}

	private CategoryListActivity categoriesOfFirstBook() {
		SBLListActivity books = books(main(20));
		// Category badges are static too; resetting them lets the wait below see only new counts.
		for (MenuListItem item : CategoryListActivity.items)
			item.badge = -1;
		Await.clickRow(books.getListView(), 0);
		CategoryListActivity categories = Await.next(books, CategoryListActivity.class);
		// Index 8 is the last category with a count; rows 9 and 10 lead to selling points and the
		// browse page.
		Await.until(() -> CategoryListActivity.items[8].badge >= 0);
		return categories;
	}

	/** Opens a category of the main screen at 20 km and in it the coupon of that name. */
	private CouponDetailsActivity details(int category, String name) {
		MainActivity main = main(20);
		// Category codes run in tens, so 10 opens main row 1 and 50 opens row 5.
		Await.clickRow(main.getListView(), category / 10);
		CouponListActivity list = Await.next(main, CouponListActivity.class);
		Await.until(() -> list.getListAdapter().getCount() > 0);
		int position = 0;
		// Steps through the loaded list until the coupon with that address name is reached.
		while (!((Coupon) list.getListAdapter().getItem(position)).getAngebot_addr_name().equals(name))
			position++;
		Await.clickRow(list.getListView(), position);
		CouponDetailsActivity details = Await.next(list, CouponDetailsActivity.class);
		// Waits on the title, because the details arrive after the screen opens.
		Await.until(() -> text(details, R.id.textTitle).equals(name));
		return details;
	}

	@Test
	public void mainCountsPerCategoryReloadWhenTheSliderIsReleased() {
		MainActivity main = main(20);
		// Counts at 20 km, one per main row in order; row 2 has none.
		int[] near = { 2, 3, 0, 1, 0, 1, 1, 0, 0, 0 };
		for (int i = 0; i < near.length; i++)
			assertEquals(MainActivity.items[i].title, near[i], MainActivity.items[i].badge);
		View empty = row(main, 2);
		assertEquals("0", text(empty, R.id.textBadge));
		// A row with count 0 is drawn grey, and tapping it starts nothing.
		assertEquals(Color.LTGRAY, ((TextView) empty.findViewById(R.id.text1)).getCurrentTextColor());
		Await.clickRow(main.getListView(), 2);
		assertNull(shadowOf(main).getNextStartedActivity());

		main.findViewById(R.id.buttonDistance).performClick();
		SeekBar slider = (SeekBar) main.findViewById(R.id.sliderDistance);
		assertEquals(View.VISIBLE, slider.getVisibility());
		// Setting the progress only moves the slider; the reload runs from onStopTrackingTouch,
		// called here as a released finger would.
		slider.setProgress(80);
		main.onStopTrackingTouch(slider);
		// Row 1 goes from 3 to 4 at 80 km, so waiting on it marks the reload as done.
		Await.until(() -> MainActivity.items[1].badge == 4);
		int[] far = { 3, 4, 0, 1, 1, 1, 1, 0, 1, 0 };
		for (int i = 0; i < far.length; i++)
			assertEquals(MainActivity.items[i].title, far[i], MainActivity.items[i].badge);
		assertEquals("80 km", text(main, R.id.buttonDistance));
		assertEquals(View.GONE, slider.getVisibility());
		// The new distance is saved, so a later start reads 80.
		assertEquals(80, Global.getSettings().getInt("SearchDistance", 0));
	}

	@Test
	public void booksNearThePlaceShowStateValidityAndCount() {
		// At 80 km three books are found. The second line adds a state prefix, Ausverkauft or In
		// Arbeit, to the validity; the first book has none. The badge is the coupon count.
		SBLListActivity books = books(main(80));
		assertEquals(3, books.getListAdapter().getCount());
		String[][] rows = { { "Gutscheinbuch München 2026", "Gültig bis: 12.2026", "6" },
				{ "Gutscheinbuch Augsburg 2026", "Ausverkauft - Gültig bis: 09.2026", "4" },
				{ "Gutscheinbuch München 2027", "In Arbeit - Gültig bis: 12.2027", "0" } };
		for (int i = 0; i < rows.length; i++) {
			View row = row(books, i);
			assertEquals(rows[i][0], text(row, R.id.text1));
			assertEquals(rows[i][1], text(row, R.id.text2));
			assertEquals(rows[i][2], text(row, R.id.textBadge));
		}
		// The book with 0 coupons is grey and does not open.
		assertEquals(Color.LTGRAY, ((TextView) row(books, 2).findViewById(R.id.text1)).getCurrentTextColor());
		Await.clickRow(books.getListView(), 2);
		assertNull(shadowOf(books).getNextStartedActivity());

		Await.clickRow(books.getListView(), 1);
		Await.next(books, CategoryListActivity.class);
		// Opening a book stores its id and SEO name in static fields of CategoryListActivity,
		// which the following screens read.
		assertEquals(2, CategoryListActivity.currentSblId);
		assertEquals("augsburg-2026", CategoryListActivity.currentSblSEOName);
	}

	@Test
	public void aBooksCategoriesOpenCouponsSellingPointsAndTheBrowsePage() {
		CategoryListActivity categories = categoriesOfFirstBook();
		// Counts of the nine categories in the first book.
		int[] counts = { 3, 0, 1, 0, 1, 1, 0, 0, 0 };
		for (int i = 0; i < counts.length; i++)
			assertEquals(CategoryListActivity.items[i].title, counts[i], CategoryListActivity.items[i].badge);
		// Row 9 is no category and shows no badge.
		assertEquals(View.INVISIBLE, row(categories, 9).findViewById(R.id.textBadge).getVisibility());
		Await.clickRow(categories.getListView(), 1);
		assertNull(shadowOf(categories).getNextStartedActivity());

		Await.clickRow(categories.getListView(), 9);
		Await.next(categories, SellingPointListActivity.class);
		assertEquals(1, SellingPointListActivity.sblId);

		Await.clickRow(categories.getListView(), 10);
		Intent browse = shadowOf(categories).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browse.getAction());
		// The browse link is built from the book's SEO name, muenchen-2026 for the first book.
		assertEquals("https://schlemmerblock.de/Gutscheinbuch-Durchblaettern/muenchen-2026/", browse.getDataString());

		Await.clickRow(categories.getListView(), 0);
		// Category row 0 lists as many coupons as its badge shows, 3.
		assertEquals(3, Await.next(categories, CouponListActivity.class).getListAdapter().getCount());
	}

	@Test
	public void aCategorysCouponsInTwoSortOrders() {
		MainActivity main = main(20);
		Await.clickRow(main.getListView(), 1);
		CouponListActivity list = Await.next(main, CouponListActivity.class);
		// Waits on both the count and the first title, because each radio click starts a reload
		// and the old list stays until the new one arrives.
		list.findViewById(R.id.radioLocation).performClick();
		Await.until(() -> list.getListAdapter().getCount() > 0 && text(row(list, 0), R.id.textTitle).equals("Wirtshaus Zur Post"));
		list.findViewById(R.id.radioRating).performClick();
		Await.until(() -> text(row(list, 0), R.id.textTitle).equals("Al Porto"));
		assertEquals(3, list.getListAdapter().getCount());
		// The three coupons sorted by rating: Al Porto first, Wirtshaus Zur Post second.
		assertEquals("Wirtshaus Zur Post", text(row(list, 1), R.id.textTitle));

		View first = row(list, 0), last = row(list, 2);
		// The location joins street and postcode with city across a line break; the rating count
		// is shown in parentheses.
		assertEquals("Leopoldstraße 12\n80802 München", text(first, R.id.textLocation));
		assertEquals("(42)", text(first, R.id.textRateCount));
		int[] ids = { R.id.iconAward, R.id.iconNew, R.id.iconType21, R.id.iconTypeSI, R.id.iconTypeFA, R.id.iconType42 };
		// Icons a coupon lacks are INVISIBLE, not GONE.
		int[] firstShown = { View.VISIBLE, View.INVISIBLE, View.VISIBLE, View.INVISIBLE, View.INVISIBLE, View.VISIBLE };
		int[] lastShown = { View.INVISIBLE, View.VISIBLE, View.VISIBLE, View.VISIBLE, View.INVISIBLE, View.INVISIBLE };
		for (int i = 0; i < ids.length; i++) {
			assertEquals(firstShown[i], first.findViewById(ids[i]).getVisibility());
			assertEquals(lastShown[i], last.findViewById(ids[i]).getVisibility());
		}
	}

	@Test
	public void sellingPointsOfABook() {
		CategoryListActivity categories = categoriesOfFirstBook();
		// Clearing the cached static list makes the screen load the selling points of this book.
		SellingPointListActivity.sellingPointList = null;
		Await.clickRow(categories.getListView(), 9);
		SellingPointListActivity points = Await.next(categories, SellingPointListActivity.class);
		Await.until(() -> points.getListAdapter().getCount() > 0);
		assertEquals(2, points.getListAdapter().getCount());
		assertEquals("Buchhandlung am Marienplatz", text(row(points, 0), R.id.text1));
		// A phone number, when present, follows Tel.:; the second point has none, so its line ends
		// at the city.
		assertEquals("Marienplatz 8, 80331 München Tel.: 089 9876543", text(row(points, 0), R.id.text2));
		assertEquals("Hohenzollernstraße 30a, 80801 München", text(row(points, 1), R.id.text2));
	}

	@Test
	public void detailsWithVotingAwardsLogoGalleryAndVoucher() {
		CouponDetailsActivity d = details(10, "Al Porto");
		// 42 ratings give the plural Bewertungen, while the next test's single rating gives
		// Bewertung.
		assertEquals("42 Bewertungen", text(d, R.id.textRate));
		assertEquals("Service", text(d, R.id.textRatingBHeader));
		assertEquals(View.VISIBLE, shown(d, R.id.viewRating));
		assertTrue(text(d, R.id.textOffer).contains("4 Hauptgerichte zum Preis von 2"));
		assertTrue(text(d, R.id.textTimes).endsWith("Nur mit Reservierung möglich!"));
		assertTrue("a text ending in a quote", text(d, R.id.textDescription).endsWith("Motto: \"Pasta fatta in casa\""));
		ViewGroup spez = (ViewGroup) d.findViewById(R.id.checkboxGroupCouponDetailsSpez);
		assertEquals(2, spez.getChildCount());
		// Only the first specialty checkbox carries a left icon.
		assertNotNull(((CheckBox) spez.getChildAt(0)).getCompoundDrawables()[0]);
		assertNull(((CheckBox) spez.getChildAt(1)).getCompoundDrawables()[0]);
		assertEquals(2, ((ViewGroup) d.findViewById(R.id.viewInSBL)).getChildCount());

		// the image backend's answer brings logo, gallery and voucher
		Await.until(() -> shown(d, R.id.buttonBon) == View.VISIBLE);
		// The logo URL is built from the server address and the coupon's image folder.
		assertEquals(server.getUrl() + "/data/images/50101/logo.png", CouponDetailsActivity.coupon.getLogo());
		Await.until(() -> ((ImageView) d.findViewById(R.id.imageLogo)).getDrawable() != null);
		assertEquals(View.VISIBLE, shown(d, R.id.viewGallery));
		ViewGroup gallery = (ViewGroup) d.findViewById(R.id.viewGalleryImageContainer);
		assertEquals(2, gallery.getChildCount());
		// Tapping a gallery image opens the fullscreen container.
		gallery.getChildAt(1).performClick();
		Await.until(() -> shown(d, R.id.imageGalleryFullscreenContainer) == View.VISIBLE);

		ViewGroup awards = (ViewGroup) d.findViewById(R.id.viewAwardIconsContainer);
		assertEquals(View.VISIBLE, shown(d, R.id.viewAwards));
		assertEquals(1, awards.getChildCount());
		Await.until(() -> ((ImageView) awards.getChildAt(0)).getDrawable() != null);
		// Tapping the award icon shows its images, one here.
		awards.getChildAt(0).performClick();
		assertEquals(View.VISIBLE, shown(d, R.id.viewAwardsImages));
		assertEquals(1, ((ViewGroup) d.findViewById(R.id.viewAwardsImageContainer)).getChildCount());
	}

	@Test
	public void detailsWithoutVotingAwardsLogoAndVoucher() {
		// Category 50 leads to main row 5, where this coupon has a single rating and none of the
		// optional parts.
		CouponDetailsActivity d = details(50, "Café Luitpold am Park");
		assertEquals("1 Bewertung", text(d, R.id.textRate));
		int[] hidden = { R.id.viewAwards, R.id.viewSpezialitaeten, R.id.viewDescription, R.id.viewTimes,
				R.id.buttonPhone, R.id.buttonMail, R.id.buttonWebsite, R.id.buttonBon, R.id.viewGallery };
		// Each optional part is GONE, not merely INVISIBLE, when its data is missing.
		for (int id : hidden)
			assertEquals(View.GONE, shown(d, id));
		assertNull(CouponDetailsActivity.coupon.getVoting());
		assertNull(CouponDetailsActivity.coupon.getLogo());
		assertNull(((ImageView) d.findViewById(R.id.imageLogo)).getDrawable());
	}

	@Test
	public void couponActionsMapCallMailAndWebsite() {
		// Telephony is reported before the details open, for the call button below.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
		CouponDetailsActivity d = details(10, "Al Porto");
		d.findViewById(R.id.buttonMap).performClick();
		assertEquals(MapViewActivity.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
		// Opening the map hands over the coupon through a static field of MapViewActivity.
		assertEquals(101, MapViewActivity.coupon.getAngebot_id());

		d.findViewById(R.id.buttonPhone).performClick();
		Intent call = shadowOf(d).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The number goes into the tel: URI as given, space included.
		assertEquals("tel:089 1234567", call.getDataString());

		d.findViewById(R.id.buttonWebsite).performClick();
		ContentWebViewActivity web = Await.next(d, ContentWebViewActivity.class);
		assertEquals("http://alporto.example", shadowOf((WebView) web.findViewById(R.id.webViewContent)).getLastLoadedUrl());

		// no mail app on this phone
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		// With checkActivities on, startActivity fails for an intent no activity resolves, so the
		// mail intent ends in the app's toast.
		d.findViewById(R.id.buttonMail).performClick();
		assertEquals("Es wurde kein E-Mail Client zum Versenden der E-Mail gefunden.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void booksListShowsAnErrorWhenTheServerCannotBeReached() {
		MainActivity main = main(20);
		// Applied after main(20) has loaded its counts, so only the book request that follows goes
		// unanswered.
		AppServer.unanswered("api.url");
		SBLListActivity.sblList = null;
		Await.clickRow(main.getListView(), 0);
		SBLListActivity books = Await.next(main, SBLListActivity.class);
		Await.until(() -> ShadowToast.getTextOfLatestToast() != null);
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Error:"));
		// Besides the toast, the book list stays empty.
		assertEquals(0, books.getListAdapter().getCount());
	}
}
