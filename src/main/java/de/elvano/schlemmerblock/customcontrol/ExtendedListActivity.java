/*
 * ListActivity base that keeps each screen registered in Global between onCreate and onDestroy. It
 * adds an Info menu entry plus the ids a subclass lists in menuItems, and Info launches
 * HelpActivity. When resumed, it invokes updateActivity by reflection if Global reports that this
 * activity needs updating. It does not initialize Global itself. The login flags have accessors
 * only; this class never reads them.
 */
package de.elvano.schlemmerblock.customcontrol;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import de.elvano.schlemmerblock.HelpActivity;
import de.elvano.schlemmerblock.helper.Global;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ExtendedListActivity extends ListActivity {
	public static final int MENUITEM_INFO = 1;
	public static final int MENUITEM_SETTINGS = 2;
	public static final int MENUITEM_MAP = 3;

	/**
	 * Titles are indexed by menu id, so slot 0 is unused. Ids beyond 3 in menuItems cause an index
	 * exception.
	 */
	private static final String[] menuItemTitles = { "", "Info", "Einstellungen", "Karte" };

	private boolean needsLoggedInUser = false;
	private boolean needsLoggedOutUser = false;

	/**
	 * Filled by subclasses before the menu is created. Null means only Info is shown.
	 */
	protected int[] menuItems = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Undone in onDestroy, so the registration lasts exactly as long as the activity.
		Global.addActiveActivity(this);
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
				// Each extra entry may go to the action bar if there is room, but only the map
				// entry receives an icon.
				mit.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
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

		// Settings and map are consumed without any action. Every other id returns false as
		// unhandled.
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
				// Using getClass() reaches a subclass's public override, and the public no-op here
				// always matches. Reflection errors, and exceptions from updateActivity wrapped in
				// InvocationTargetException, are only printed.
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
	 * Subclasses override this; the base version ignores update requests.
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
