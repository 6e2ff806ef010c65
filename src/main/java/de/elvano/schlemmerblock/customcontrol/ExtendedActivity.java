/*
 * Base activity whose instances register with Global from onCreate to onDestroy. It builds an
 * options menu from a fixed Info entry plus the ids a subclass puts in menuItems, and opens
 * HelpActivity for Info. On resume it calls updateActivity through reflection when Global says
 * this activity needs updating. It also runs Global.initialize when Global has no context yet. The
 * two login flags are only stored and exposed here; nothing in this class acts on them.
 */
package de.elvano.schlemmerblock.customcontrol;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import de.elvano.schlemmerblock.HelpActivity;
import de.elvano.schlemmerblock.helper.Global;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ExtendedActivity extends Activity {
	public static final int MENUITEM_INFO = 1;
	public static final int MENUITEM_SETTINGS = 2;
	public static final int MENUITEM_MAP = 3;

	/**
	 * Indexed directly by menu id, with slot 0 unused. An id in menuItems outside 0..3 throws
	 * ArrayIndexOutOfBoundsException when the menu is built.
	 */
	private static final String[] menuItemTitles = { "", "Info", "Einstellungen", "Karte" };
	
	private boolean needsLoggedInUser = false;
	private boolean needsLoggedOutUser = false;

	/**
	 * Subclasses set this before the menu is created. Null gives a menu with only Info, and
	 * listing MENUITEM_INFO here adds a second Info entry.
	 */
	protected int[] menuItems = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with the removal in onDestroy, so Global only holds activities that have not been
		// destroyed.
		Global.addActiveActivity(this);
		// A link can start these screens before the main screen has set the app up.
		if (Global.context == null)
			Global.initialize(this, getApplicationContext());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Global.removeActiveActivity(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		MenuItem mi;
		// Info immer
		mi = menu.add(0, MENUITEM_INFO, 0, "Info");
		mi.setIcon(android.R.drawable.ic_menu_help);
		mi.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

		if (menuItems != null) {
			MenuItem mit;
			for (int id : menuItems) {
				mit = menu.add(0, id, 0, menuItemTitles[id]);
				// Only the map entry gets an icon, and here the extra entries get no
				// show-as-action setting, unlike Info.
				if (id == MENUITEM_MAP) {
					mit.setIcon(android.R.drawable.ic_menu_mapmode);
				}
			}
		}
		return true;
	}

	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		return super.onMenuOpened(featureId, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retValue = true;

		// Settings and map are reported as handled but do nothing here. Any other id returns
		// false, so it is left unhandled.
		switch (item.getItemId()) {
		case MENUITEM_SETTINGS:
			break;
		case MENUITEM_INFO:
			Intent intent = new Intent(this, HelpActivity.class);
			startActivity(intent);
			break;
		case MENUITEM_MAP:
			break;
		default:
			retValue = false;
			break;
		}
		return retValue;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (Global.activityNeedsUpdating(this)) {
			try {
				// getClass() finds a subclass override. getMethod only sees public methods, and
				// the public no-op below means the lookup finds a method. Any exception thrown
				// inside updateActivity arrives wrapped in InvocationTargetException and is only
				// printed.
				Method methodUpdate = getClass().getMethod("updateActivity",
						(Class<?>[]) null);
				methodUpdate.invoke(this);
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

	/**
	 * Default does nothing, so a refresh request is simply dropped for subclasses that do not
	 * override it.
	 */
	public void updateActivity() {
		// In abgeleiteten Klassen überschreiben
	}

	public boolean isNeedsLoggedInUser() {
		return needsLoggedInUser;
	}

	public void setNeedsLoggedInUser(boolean needsLoggedInUser) {
		this.needsLoggedInUser = needsLoggedInUser;
	}

	public boolean isNeedsLoggedOutUser() {
		return needsLoggedOutUser;
	}

	public void setNeedsLoggedOutUser(boolean needsLoggedOutUser) {
		this.needsLoggedOutUser = needsLoggedOutUser;
	}

}
