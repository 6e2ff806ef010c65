/*
 * Drives whole user tasks through the app's screens under Robolectric, each test starting from the
 * main screen, a link or a saved preference, against the local server the AppServer rule starts.
 * Screens are built one after another from the intents the previous screen recorded, and AQuery
 * answers are awaited through Await. State crosses tests through static fields
 * (MainActivity.items, SearchParameter, Global and LocationListActivity's cursor) and through
 * default shared preferences, so several tests reset those first. Later tests then take away GPS,
 * the database copy or the store app to check how the app falls back.
 */
package de.elvano.schlemmerblock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import de.elvano.schlemmerblock.customcontrol.ExtendedListActivity;
import de.elvano.schlemmerblock.data.SearchParameter;
import de.elvano.schlemmerblock.helper.Global;
import de.elvano.schlemmerblock.staticclass.MenuListItem;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The start, the search place, sorting, links, the voucher, help and the rating prompt, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class AppJobsTest {
	@Rule
	public final AppServer server = new AppServer();
	/**
	 * The toast text the help screen shows when no activity can open a market link; it is asserted
	 * for both the store row and the rating prompt.
	 */
	private static final String NO_STORE = "Es wurde kein App Store zum Anzeigen der App gefunden.";
	private Context app;
	private SharedPreferences prefs;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
		// MainActivity.items is static, so counts left by an earlier test could satisfy the later
		// badge checks before this test's own counts have loaded.
		for (MenuListItem item : MainActivity.items)
			item.badge = 0;
	}

	/** A place stored by an earlier run, as the main screen restores it. */
	private ActivityController<MainActivity> startMain(String place, float lat, float lng) {
		// With a null place the preferences are left as they are, so the main screen starts
		// without a search place and its location button blinks.
		if (place != null)
			prefs.edit().putString("SearchLocation", place).putFloat("SearchLatitude", lat)
					.putFloat("SearchLongitude", lng).commit();
		// setup() runs the activity through create, start, resume and becoming visible, so its
		// first loads have already been requested.
		return Robolectric.buildActivity(MainActivity.class).setup();
	}

	@Test
	public void launcherEntryStartsTheMainScreenWhoseLogoHides() {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		// The manifest's launcher entry is resolved here; get(0) takes the first match, and the
		// assertion fails if that is not the main screen.
		String name = app.getPackageManager().queryIntentActivities(launcher, 0).get(0).activityInfo.name;
		assertEquals(MainActivity.class.getName(), name);

		MainActivity main = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
		assertEquals(MainActivity.items.length, main.getListView().getCount());
		assertEquals("Bitte hier Ort wählen", ((Button) main.findViewById(R.id.buttonLocation)).getText().toString());
		// Moving the paused main looper on by five seconds runs any delayed step that hides the
		// logo.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(View.GONE, main.findViewById(R.id.imageLogo).getVisibility());
	}

	@Test
	public void aPlaceFromTheLocationListBecomesTheSearchPlace() {
		ActivityController<MainActivity> mainController = startMain(null, 0, 0);
		MainActivity main = mainController.get();
		assertNotNull("no place: the button blinks", main.findViewById(R.id.buttonLocation).getAnimation());
		main.findViewById(R.id.buttonLocation).performClick();
		// The recorded intent is kept so that receiveResult below answers the same request the
		// main screen made.
		Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
		// The main screen goes to the background while the list is shown and comes back through
		// restart and resume, as on a phone.
		mainController.pause().stop();
		LocationListActivity list = Robolectric.buildActivity(LocationListActivity.class, intent).setup().get();
		EditText edit = (EditText) list.findViewById(R.id.editLocation);
		ListView rows = list.getListView();

		// With an empty filter there are 3 rows, "Ber" gives 4 and "86" gives 1, so both a name
		// and a number narrow the list.
		assertEquals("one row per country", 3, rows.getAdapter().getCount());
		edit.setText("Ber");
		assertEquals(4, rows.getAdapter().getCount());
		assertEquals(View.VISIBLE, list.findViewById(R.id.buttonClearLocation).getVisibility());
		edit.setText("86");
		assertEquals(1, rows.getAdapter().getCount());
		list.findViewById(R.id.buttonClearLocation).performClick();
		assertEquals("", edit.getText().toString());
		assertEquals(3, rows.getAdapter().getCount());
		assertEquals(View.GONE, list.findViewById(R.id.buttonClearLocation).getVisibility());

		edit.setText("Augs");
		// After "Augs" the first row is Augsburg; tapping it stores place, postcode and
		// coordinates in SearchParameter and finishes the list with RESULT_OK.
		Await.clickRow(rows, 0);
		assertEquals("Augsburg", SearchParameter.getLocation());
		assertEquals("86150", SearchParameter.getZip());
		assertEquals(48.3705f, SearchParameter.getLatitude(), 0.0001f);
		assertEquals(10.8978f, SearchParameter.getLongitude(), 0.0001f);
		assertTrue(list.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());

		// The result reaches the main screen's onActivityResult with the original request intent
		// before the screen resumes and redraws its button.
		shadowOf(main).receiveResult(intent, Activity.RESULT_OK, null);
		mainController.restart().resume();
		assertEquals("Hier Ort wählen: Augsburg", ((Button) main.findViewById(R.id.buttonLocation)).getText().toString());
		assertNull(main.findViewById(R.id.buttonLocation).getAnimation());
		// the breakfast place lies in Augsburg only
		Await.until(() -> MainActivity.items[4].badge == 1);
	}

	@Test
	public void theFirstGpsFixBecomesTheSearchPlace() {
		// The permission and the GPS feature together are what enable the position button checked
		// below.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION_GPS, true);
		MainActivity main = startMain("Hamburg", 53.5511f, 9.9937f).get();
		Button buttonGeo = (Button) main.findViewById(R.id.buttonGeo);
		assertTrue(buttonGeo.isEnabled());
		buttonGeo.performClick();
		assertEquals(View.VISIBLE, main.findViewById(R.id.progressBarGeo).getVisibility());

		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(48.1372);
		fix.setLongitude(11.5755);
		// simulateLocation hands the fix to the registered listeners; idling the looper runs
		// whatever they posted.
		shadowOf(lm).simulateLocation(fix);
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("Hier Ort wählen: Aktuelle Position", ((Button) main.findViewById(R.id.buttonLocation)).getText().toString());
		// A position from a fix clears postcode and place name and keeps only the coordinates, so
		// the button shows "Aktuelle Position".
		assertNull(SearchParameter.getZip());
		assertNull(SearchParameter.getLocation());
		assertEquals(48.1372f, SearchParameter.getLatitude(), 0.0001f);
		assertEquals(View.GONE, main.findViewById(R.id.progressBarGeo).getVisibility());
		// München has cafés, Hamburg has none
		Await.until(() -> MainActivity.items[5].badge == 1);

		// a phone without GPS takes its position from the network
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION_GPS, false);
		// With GPS reported absent and its provider removed, only the network provider can answer
		// the second request.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION, true);
		shadowOf(lm).removeProvider(LocationManager.GPS_PROVIDER);
		buttonGeo.performClick();
		Location networkFix = new Location(LocationManager.NETWORK_PROVIDER);
		networkFix.setLatitude(53.5511);
		networkFix.setLongitude(9.9937);
		shadowOf(lm).simulateLocation(networkFix);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(53.5511f, SearchParameter.getLatitude(), 0.0001f);
		assertEquals(View.GONE, main.findViewById(R.id.progressBarGeo).getVisibility());
	}

	@Test
	public void theLocationListClosesWithAMessageWhenItsDatabaseCannotBeRead() throws Exception {
		// the first start's copy was cut short (no room left) and left an empty file
		File db = app.getDatabasePath("geodb.sqlite");
		db.getParentFile().mkdirs();
		// Opening and closing a FileOutputStream leaves a zero-length file. Because createDataBase
		// returns at once when the file exists, this empty file is never replaced by the asset
		// copy.
		new FileOutputStream(db).close();
		// cursor is a static field, so the reflective set takes null as its receiver; clearing it
		// makes the list read the database again instead of reusing a cursor from an earlier test.
		Field cursor = LocationListActivity.class.getDeclaredField("cursor");
		cursor.setAccessible(true);
		cursor.set(null, null); // a new process
		ActivityController<LocationListActivity> list = Robolectric.buildActivity(LocationListActivity.class).setup();
		// The list finishes itself and shows an error toast instead of rows.
		assertTrue(list.get().isFinishing());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Es ist ein Fehler beim Kopieren der Datenbank"));
		// The failed screen is destroyed so that nothing stays open for later tests.
		list.pause().stop().destroy();
	}

	@Test
	public void theSortToolbarOpensAgainAndAnOrderReloadsTheList() {
		MainActivity main = startMain("München", 48.1372f, 11.5755f).get();
		// Row 1 is tapped only once its count has arrived, so the coupon list opens with three
		// coupons to show.
		Await.until(() -> MainActivity.items[1].badge == 3);
		Await.clickRow(main.getListView(), 1);
		CouponListActivity list = Await.next(main, CouponListActivity.class);
		Await.until(() -> list.getListView().getAdapter().getCount() == 3);
		// In the default order Taverna Olympia comes first; the name order below puts Al Porto
		// there instead.
		assertEquals("Taverna Olympia", list.adap.getItem(0).getAngebot_addr_name());

		View toolbar = list.findViewById(R.id.toolbarFilter);
		// Two rounds check that the filter toolbar can be opened again after it has been hidden.
		for (int i = 0; i < 2; i++) {
			list.findViewById(R.id.buttonShowFilter).performClick();
			// 600 ms on the looper clock lets any delayed show or hide step finish before
			// visibilities are read.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
			assertEquals("opened " + (i + 1) + " times", View.VISIBLE, toolbar.getVisibility());
			assertEquals(View.VISIBLE, list.findViewById(R.id.viewSort).getVisibility());
			list.findViewById(R.id.buttonHideFilter).performClick();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
			assertEquals(View.INVISIBLE, toolbar.getVisibility());
			assertEquals(View.VISIBLE, list.findViewById(R.id.buttonShowFilter).getVisibility());
		}

		((RadioButton) list.findViewById(R.id.radioAZ)).performClick();
		// Choosing A–Z stores the order "name" in SearchParameter, and the list reloads in that
		// order.
		assertEquals("name", SearchParameter.getOrder());
		Await.until(() -> "Al Porto".equals(list.adap.getItem(0).getAngebot_addr_name()));
		assertEquals("Wirtshaus Zur Post", list.adap.getItem(2).getAngebot_addr_name());
	}

	@Test
	public void linksOpenACouponAndAContentPage() throws ReflectiveOperationException {
		// a start by the link alone: no main screen has set the app up in this process
		Global.context = null;
		// ratingImages is a private static field of Global; clearing it, like Global.context,
		// makes the details screen set these up itself, which the half-lobster rating icon below
		// confirms.
		Field ratingImages = Global.class.getDeclaredField("ratingImages");
		ratingImages.setAccessible(true);
		ratingImages.set(null, null);
		Intent coupon = new Intent(Intent.ACTION_VIEW, Uri.parse("sblapp://couponbyid?coupon_id=104"));
		assertEquals(CouponDetailsActivity.class.getName(),
				app.getPackageManager().resolveActivity(coupon, 0).activityInfo.name);
		CouponDetailsActivity details = Robolectric.buildActivity(CouponDetailsActivity.class, coupon).setup().get();
		// The coupon_id query parameter, 104 here, ends up in SearchParameter before the coupon is
		// loaded.
		assertEquals(104, SearchParameter.getCouponId());
		Await.until(() -> "Burger Bude".equals(((TextView) details.findViewById(R.id.textTitle)).getText().toString()));
		Await.until(() -> details.findViewById(R.id.iconRate2).getBackground() != null);
		assertEquals(R.drawable.hummer_halb, shadowOf(details.findViewById(R.id.iconRate2).getBackground()).getCreatedFromResId());

		Intent content = new Intent(Intent.ACTION_VIEW, Uri.parse("sblapp://content?name=agb"));
		assertEquals(ContentWebViewActivity.class.getName(),
				app.getPackageManager().resolveActivity(content, 0).activityInfo.name);
		// The session id is set only for this page and cleared in finally, so it cannot leak into
		// other tests even if the assertion fails.
		Global.oswsid = "abc123";
		try {
			ContentWebViewActivity page = Robolectric.buildActivity(ContentWebViewActivity.class, content).setup().get();
			assertEquals(server.getUrl() + "/api?action=content&function=agb&format=txt",
					shadowOf((WebView) page.findViewById(R.id.webViewContent)).getLastLoadedUrl());
		} finally {
			Global.oswsid = null;
		}

		// A content page started without a link has nothing to load and finishes at once.
		assertTrue(Robolectric.buildActivity(ContentWebViewActivity.class).setup().get().isFinishing());
	}

	@Test
	public void theVoucherButtonShowsTheVoucher() {
		CouponDetailsActivity details = Robolectric.buildActivity(CouponDetailsActivity.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse("sblapp://couponbyid?coupon_id=101"))).setup().get();
		Button buttonBon = (Button) details.findViewById(R.id.buttonBon);
		// The voucher button appears only after coupon 101 has loaded.
		Await.until(() -> buttonBon.getVisibility() == View.VISIBLE);
		View container = details.findViewById(R.id.imageGalleryFullscreenContainer);
		assertEquals(View.GONE, container.getVisibility());
		buttonBon.performClick();
		assertEquals(View.VISIBLE, container.getVisibility());
		ImageView image = (ImageView) details.findViewById(R.id.imageGalleryFullscreen);
		Await.until(() -> image.getDrawable() != null);
		// AQuery tags an ImageView with the URL it loaded under Constants.TAG_URL, so this shows
		// the full-screen image is the coupon's voucher.
		assertEquals(CouponDetailsActivity.coupon.getBonUrl(), image.getTag(com.androidquery.util.Constants.TAG_URL));
		container.performClick();
		assertEquals(View.GONE, container.getVisibility());

		CouponDetailsActivity withoutVoucher = Robolectric.buildActivity(CouponDetailsActivity.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse("sblapp://couponbyid?coupon_id=102"))).setup().get();
		// Waiting for the gallery makes sure coupon 102 has loaded before the hidden voucher
		// button is checked; otherwise GONE could simply mean "not loaded yet".
		Await.until(() -> withoutVoucher.findViewById(R.id.viewGallery).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, withoutVoucher.findViewById(R.id.buttonBon).getVisibility());
	}

	@Test
	public void infoMenuOpensHelpPagesStoreAndRating() {
		MainActivity main = startMain(null, 0, 0).get();
		shadowOf(main).clickMenuItem(ExtendedListActivity.MENUITEM_INFO);
		HelpActivity help = Await.next(main, HelpActivity.class);

		// Help rows used here: 3 opens the FAQ page, 7 opens a store entry for a fixed package id,
		// and 8 opens the rating prompt for this app.
		Await.clickRow(help.getListView(), 3);
		ContentWebViewActivity page = Await.next(help, ContentWebViewActivity.class);
		assertEquals(server.getUrl() + "/api?action=content&function=faqhilfe&format=txt",
				shadowOf((WebView) page.findViewById(R.id.webViewContent)).getLastLoadedUrl());

		Await.clickRow(help.getListView(), 7);
		Intent store = shadowOf(help).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=de.elvano.mgmobile", store.getDataString());

		Await.clickRow(help.getListView(), 8);
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(prompt.isShowing());
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("market://details?id=" + app.getPackageName(), shadowOf(help).getNextStartedActivity().getDataString());
		// Rating through the prompt also stores dontshowagain, so the prompt stays away at later
		// starts.
		assertTrue(prefs.getBoolean("dontshowagain", false));

		// a phone without a store app
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		Await.clickRow(help.getListView(), 7);
		assertEquals(NO_STORE, ShadowToast.getTextOfLatestToast());
		// Clearing the toasts makes the second assertion see a toast from the rating path and not
		// the one left by the store row.
		ShadowToast.reset();
		Await.clickRow(help.getListView(), 8);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(NO_STORE, ShadowToast.getTextOfLatestToast());
	}

	private AlertDialog promptAfterStart() {
		// Dialogs are cleared first, so a null result means this start showed no prompt.
		ShadowAlertDialog.reset();
		startMain(null, 0, 0);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void theRatingPromptAppearsAtTheSeventhStartAfterTwoDays() {
		long now = System.currentTimeMillis();
		// Worked case: the count is 5 and the first launch was three days ago; the next start
		// makes it 6 and shows nothing, and the one after makes it 7 and shows the prompt.
		prefs.edit().putLong("launch_count", 5).putLong("date_firstlaunch", now - 3 * 24 * 3600 * 1000L).commit();
		assertNull("6th start", promptAfterStart());
		AlertDialog prompt = promptAfterStart();
		assertNotNull("7th start", prompt);
		prompt.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// "Später" sets the count back to 0, so the prompt waits for another seven starts.
		assertEquals("Später counts anew", 0, prefs.getLong("launch_count", -1));

		prefs.edit().putLong("launch_count", 6).putLong("date_firstlaunch", now - 3600 * 1000L).commit();
		// Count 6 plus this start gives 7, but the first launch was only an hour ago, so the
		// two-day condition keeps the prompt away.
		assertNull("less than 2 days", promptAfterStart());

		prefs.edit().putLong("launch_count", 6).putLong("date_firstlaunch", now - 3 * 24 * 3600 * 1000L).commit();
		promptAfterStart().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(prefs.getBoolean("dontshowagain", false));
		prefs.edit().putLong("launch_count", 20).commit();
		// After "Nein Danke" even a count of 20 shows nothing, and the count is not raised any
		// further by this start.
		assertNull("Nein Danke ends it", promptAfterStart());
		assertEquals(20, prefs.getLong("launch_count", -1));
	}
}
