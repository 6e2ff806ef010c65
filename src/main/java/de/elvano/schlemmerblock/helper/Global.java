package de.elvano.schlemmerblock.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.callback.AjaxCallback;

import de.elvano.schlemmerblock.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

/**
 * Global functionality collection
 * 
 */
public class Global {

	/**
	 * Request code for the share dialog.
	 */
	public static final int DIALOG_SHARE = 1000;

	/**
	 * Both role flags are restored from preferences in initialize().
	 */
	public static boolean userIsAdmin = false;
	public static boolean userIsAussendienst = false;

	private static int displayHeight;
	private static int displayWidth;
	public static boolean useDevServer = false;

	private static final int LAUNCHES_UNTIL_PROMPT = 7;
	private static final int DAYS_UNTIL_PROMPT = 2;
	private static SharedPreferences settings = null;
	private static SharedPreferences.Editor editor = null;

	/**
	 * Application context for long-lived lookups; context is the Activity passed to initialize().
	 */
	public static Context appContext = null;
	public static Context context = null;

	/**
	 * Ordered by registration, so the last element is treated as the current activity.
	 */
	private static List<Activity> activeActivities = new ArrayList<Activity>();
	private static List<Activity> updateNeededActivities = new ArrayList<Activity>();

	public static String oswsid = null;

	/**
	 * Lazily filled cache of the four rating drawables, loaded on first use.
	 */
	private static Drawable[] ratingImages = null;

	/**
	 * Inits the properties
	 * 
	 * @param ctx
	 * @param applicationContext
	 */
	public static void initialize(Context ctx, Context applicationContext) {
		// ctx must be an Activity, because it is cast to Activity below to read the display
		// metrics.
		context = ctx;
		appContext = applicationContext;

		settings = PreferenceManager.getDefaultSharedPreferences(appContext);
		editor = settings.edit();

		/* get the displaysize and store it */
		DisplayMetrics displaymetrics = new DisplayMetrics();
		((Activity) ctx).getWindowManager().getDefaultDisplay()
				.getMetrics(displaymetrics);

		displayHeight = displaymetrics.heightPixels;
		displayWidth = displaymetrics.widthPixels;

		/* test if user is admin from last start */
		userIsAdmin = settings.getBoolean("userIsAdmin", false);

		/* test if user is partner-aussendienst from last start */
		userIsAussendienst = settings.getBoolean("userIsAussendienst", false);

		/* Build a custom AndroidQuery UserAgent */
		String app_ver = "3.0.0";
		// These fallbacks stay in the user agent if the package lookup fails.
		String packageName = "vmg";
		String device = Build.BRAND + " " + Build.MODEL + " ("
				+ Build.MANUFACTURER + ")";
		String androidVersion = Build.VERSION.SDK + "("
				+ Build.VERSION.RELEASE + ")";

		try {
			app_ver = ctx.getPackageManager().getPackageInfo(
					ctx.getPackageName(), 0).versionName;
			packageName = ctx.getPackageName();
		} catch (PackageManager.NameNotFoundException e) {
		}

		// The agent is the WebView's default string with the package, version, SDK and device
		// appended.
		String userAgent = new WebView(ctx).getSettings().getUserAgentString();
		AjaxCallback.setAgent(userAgent + packageName + "/" + app_ver
				+ "  " + "Android/sdk" + androidVersion + " " + device);

		/* is rating prompt disabled by user? */
		if (!settings.getBoolean("dontshowagain", false)) {

			// The count rises only while the prompt is still enabled, and is committed together
			// with the first-launch date.
			long launch_count = settings.getLong("launch_count", 0) + 1;
			editor.putLong("launch_count", launch_count);

			/* Get date of first launch */
			Long date_firstLaunch = settings.getLong("date_firstlaunch", 0);
			// Zero means no launch has been recorded yet, so the current launch becomes the first
			// one.
			if (date_firstLaunch == 0) {
				date_firstLaunch = System.currentTimeMillis();
				editor.putLong("date_firstlaunch", date_firstLaunch);
			}

			/* Wait at least n days before opening */
			if (launch_count >= LAUNCHES_UNTIL_PROMPT) {
				// Both conditions must hold: at least 7 launches and 2 days (172,800,000 ms, which
				// still fits in an int) since the first launch.
				if (System.currentTimeMillis() >= date_firstLaunch
						+ (DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000)) {
					rateApp(ctx);
				}
			}

			editor.commit();
		}
	}

	/**
	 * Prompts the user to rate the app
	 * 
	 * @param ctx
	 */
	public static void rateApp(final Context ctx) {
		// Shows a non-dismissable-by-outside-touch dialog. "Ja" and "Nein Danke" turn the prompt
		// off for good; "Später" keeps it on.
		AlertDialog.Builder alert = new AlertDialog.Builder(ctx);
		alert.setTitle("App Bewerten");

		String message = "Wenn Ihnen unsere App gef\u00e4llt, sagen Sie es bitte vielen Anderen, wenn Ihnen etwas nicht gef\u00e4llt, sagen Sie es bitte uns!" +
				"<br/><br/>M\u00f6chten Sie die App jetzt bewerten?";

		alert.setMessage(Html.fromHtml(message));

		alert.setPositiveButton("Ja", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				String url = "market://details?id="
						+ context.getPackageName();
				Intent rateIntent = new Intent(Intent.ACTION_VIEW);
				rateIntent.setData(Uri.parse(url));
				try {
					ctx.startActivity(rateIntent);
				} catch (ActivityNotFoundException e) {
					Toast.makeText(ctx, "Es wurde kein App Store zum Anzeigen der App gefunden.", Toast.LENGTH_SHORT).show();
				}
				editor = settings.edit();
				if (editor != null) {
					editor.putBoolean("dontshowagain", true);
					editor.commit();
				}
				dialog.dismiss();
			}
		});

		alert.setNeutralButton("Sp\u00e4ter", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				editor = Global.getEditor();
				if (editor != null) {
					editor.putBoolean("dontshowagain", false);
					// Resetting the count means the prompt returns only after 7 more launches.
					editor.putLong("launch_count", 0);
					editor.commit();
				}
				dialog.dismiss();
			}
		});

		alert.setNegativeButton("Nein Danke",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						editor = settings.edit();
						if (editor != null) {
							editor.putBoolean("dontshowagain", true);
							editor.commit();
						}
						dialog.cancel();
					}
				});

		/* create an alert from config and show it */
		final AlertDialog ratePrompt = alert.create();
		ratePrompt.setCanceledOnTouchOutside(false);
		ratePrompt.show();

		/* make links in the message clickable */
		TextView textMessage = (TextView) ratePrompt
				.findViewById(android.R.id.message);
		textMessage.setLinkTextColor(Color.rgb(183, 47, 47));
		textMessage.setMovementMethod(LinkMovementMethod.getInstance());
		textMessage.setHighlightColor(Color.WHITE);

		// The message is set again after the movement method, so the links are laid out in the
		// configured view.
		ratePrompt.setMessage(Html.fromHtml(message));
	}

	/**
	 * Marks an activity as active if its "onCreate" is called
	 * 
	 * @param activity
	 */
	public static void addActiveActivity(Activity activity) {

		/* if the same type of activity already exists, finish the old one */
		for (Activity act : activeActivities) {
			if (act.getClass().equals(activity.getClass())) {
				act.finish();
				break;
			}
		}

		if (!activeActivities.contains(activity)) {
			activeActivities.add(activity);
		}
	}

	/**
	 * Removes an activity from the list of active one if it ended
	 * 
	 * @param activity
	 */
	public static void removeActiveActivity(Activity activity) {
		if (activeActivities.contains(activity)) {
			activeActivities.remove(activity);
		}
		if (updateNeededActivities.contains(activity)) {
			updateNeededActivities.remove(activity);
		}
	}

	/**
	 * Check if an activity is already existing
	 * 
	 * @param activity
	 * @return
	 */
	public static boolean isActivityActive(Activity activity) {
		return activeActivities.contains(activity);
	}

	/**
	 * Compares with the most recently added activity. On an empty list, get(-1) throws.
	 */
	public static boolean isActivityVisible(Activity activity) {
		return activeActivities.get(activeActivities.size() - 1) == activity;
	}

	/**
	 * Mark all activities as needing an update on their view
	 */
	public static void markActivitiesForUpdating() {
		markActivitiesForUpdating(true);
	}

	/**
	 * Replaces any earlier pending set with a snapshot of all active activities.
	 */
	public static void markActivitiesForUpdating(boolean updateCurrentImmediatly) {
		updateNeededActivities.clear();
		updateNeededActivities.addAll(activeActivities);

		/* let the current activity update itself via its updateActivity() */
		if (updateCurrentImmediatly && updateNeededActivities.size() > 0) {
			Activity lastActivity = updateNeededActivities
					.get(updateNeededActivities.size() - 1);

			// Only the focused last activity is refreshed now; the others check
			// activityNeedsUpdating() later.
			if (lastActivity.hasWindowFocus()) {
				Method methodUpdate;
				try {
					// The activity must declare a public no-argument updateActivity(). If it is
					// missing or fails, the error is only printed.
					methodUpdate = lastActivity.getClass()
							.getMethod("updateActivity", (Class[]) null);

					methodUpdate.invoke(lastActivity);
				} catch (SecurityException e) {
					e.printStackTrace();
				} catch (NoSuchMethodException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Check if an activity needs updating and was never updated till now
	 * 
	 * @param activity
	 * @return
	 */
	public static boolean activityNeedsUpdating(Activity activity) {
		// Stays true until removeUpdatedActivity() or removeActiveActivity() is called for it.
		return updateNeededActivities.contains(activity);
	}

	/**
	 * Remove an activity from the to update list
	 * 
	 * @param activity
	 */
	public static void removeUpdatedActivity(Activity activity) {
		if (updateNeededActivities.contains(activity))
			updateNeededActivities.remove(activity);
	}

	public static int getDisplayWidth() {
		return displayWidth;
	}

	public static int getDisplayHeight() {
		return displayHeight;
	}

	/**
	 * Returns if we should use the dev server
	 * 
	 * @return
	 */
	public static boolean useDevServer() {
		return useDevServer;
	}

	/**
	 * Get the url of the API-Server
	 * 
	 * @return
	 */
	public static String getAPIUrl() {

		if (useDevServer())
			return "https://dev-server.example";
		else
			return System.getProperty("api.url", "https://api-server.example");
	}

	/**
	 * The location provider to ask for a fix: GPS on a device that has it, else the network.
	 */
	public static String getLocationProvider(Context ctx) {
		return ctx.getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS)
				? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
	}

	/**
	 * Returns an md5 hash string for an string
	 * 
	 * @param s
	 * @return
	 */
	public static String md5(String s) {
		// Returns null if MD5 is unavailable.
		String result = null;
		try {
			// Create MD5 Hash
			MessageDigest digest = java.security.MessageDigest
					.getInstance("MD5");
			digest.reset();
			// Uses the platform default charset, so non-ASCII input hashes according to that
			// charset.
			digest.update(s.getBytes());
			byte[] messageDigest = digest.digest();

			// Create Hex String
			int len = messageDigest.length;
			// Each byte gives two lowercase hex digits; 16 digest bytes give a 32-character
			// string.
			StringBuilder hexString = new StringBuilder(len << 1);

			// Use base 16
			for (int i = 0; i < len; i++) {
				hexString.append(Character.forDigit(
						(messageDigest[i] & 0xF0) >> 4, 16));
				hexString.append(Character.forDigit(messageDigest[i] & 0x0F,
						16));
			}

			result = hexString.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Converts an amount of pixel to display-pixels for the current device
	 * 
	 * @param pixel
	 * @return
	 */
	public static int getDIP(int pixel) {
		// Despite the name, this converts dp to pixels; for example, 10 gives 20 at density 2.0.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				pixel, appContext.getResources().getDisplayMetrics());
	}

	/**
	 * @return the shared Settings
	 */
	public static SharedPreferences getSettings() {
		if (settings == null) {
			settings = PreferenceManager.getDefaultSharedPreferences(appContext);
		}
		return settings;
	}

	/**
	 * @param settings
	 *            the settings to set
	 */
	public static void setSettings(SharedPreferences settings) {
		Global.settings = settings;
	}

	/**
	 * @return the editor
	 */
	public static SharedPreferences.Editor getEditor() {

		if (settings == null) {
			settings = PreferenceManager.getDefaultSharedPreferences(appContext);
		}

		// A fresh editor is created on every call and also stored in the shared field.
		editor = settings.edit();
		return editor;
	}

	/**
	 * @param editor
	 *            the editor to set
	 */
	public static void setEditor(SharedPreferences.Editor editor) {
		Global.editor = editor;
	}

	/**
	 * save the changes to preferences
	 */
	public static void savePreferences() {
		// Commits the editor last handed out, with any edits still pending on it.
		if (editor == null)
			editor = settings.edit();
		editor.commit();
	}

	/**
	 * Creates a cleaned filename from a string
	 * 
	 * @param string
	 * @return
	 */
	public static String getCleanedFilename(String string) {
		// For example, "Café Müller" becomes "caf_mueller": umlauts are spelled out, other
		// characters become "_", and runs of "_" collapse to one.
		return string.toLowerCase().replace("\u00e4", "ae").replace("\u00f6", "oe")
				.replace("\u00fc", "ue").replace("\u00df", "ss")
				.replaceAll("[^A-Za-z0-9_]", "_").replaceAll("[_]+", "_");
	}

	/**
	 * Creates a string for comparison
	 * 
	 * @param string
	 * @return
	 */
	public static String getComparisonString(String string) {
		// For example, "Café Müller" becomes "caf_muller": umlauts lose their dots, whitespace
		// becomes "_", other characters are dropped, and runs of "_" collapse.
		return string.toLowerCase().replace("\u00e4", "a").replace("\u00f6", "o")
				.replace("\u00fc", "u").replace("\u00df", "s").replaceAll("\\s+", "_")
				.replaceAll("[^A-Za-z0-9_]", "").replaceAll("[_]+", "_");
	}

	/**
	 * Returns the drawable for a rating
	 * 
	 * @param rating
	 *            the unfloored float rating
	 * @param index
	 *            the lobster index 0,1,2,3
	 * @return the image to show
	 */
	public static Drawable getImageNameByRating(float rating, int index) {

		if (ratingImages == null) {
			ratingImages = new Drawable[4];

			ratingImages[0] = context.getResources().getDrawable(
					R.drawable.hummer_keine);
			ratingImages[1] = context.getResources().getDrawable(
					R.drawable.hummer_ohne);
			ratingImages[2] = context.getResources().getDrawable(
					R.drawable.hummer_halb);
			ratingImages[3] = context.getResources().getDrawable(
					R.drawable.hummer_voll);
		}

		// A lobster below the integer part of the rating is full, one above it is empty. Only the
		// lobster at that integer position uses the fractional thresholds. For example, with
		// rating 2.6 the lobster at index 1 is full, index 2 is half (2.6 <= 2.7), and index 3 is
		// empty. A rating in (-1, 0) gives the "keine" image at index 0.
		return ((int) rating) > index ? ratingImages[3]
				: ((int) rating) < index ? ratingImages[1]
						: rating < 0 ? ratingImages[0]
								: rating <= 0.25 ? ratingImages[1]
										: rating <= 0.75 ? ratingImages[2]
												: rating <= 1.25 ?
														(index < 1 ? ratingImages[3] : ratingImages[1])
														: rating <= 1.75 ? ratingImages[2]
																: rating <= 2.25 ?
																		(index < 2 ? ratingImages[3]: ratingImages[1])
																		: rating <= 2.7 ? ratingImages[2]
																				: rating <= 3.2 ?
																						(index < 3 ? ratingImages[3] : ratingImages[1])
																						: rating <= 3.55 ? ratingImages[2]
																								: ratingImages[3];
	}
}
