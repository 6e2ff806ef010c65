/*
 * FragmentActivity base for screens that register with Global while they exist. It builds an
 * options menu of Info plus the ids listed in menuItems, and starts HelpActivity when Info is
 * chosen. In onResume it reflectively runs updateActivity if Global flags this activity as needing
 * an update. Unlike the plain Activity base, it never initializes Global itself. The login flags
 * are only held here for callers of their getters and setters.
 */
package de.elvano.schlemmerblock.customcontrol;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;

import de.elvano.schlemmerblock.HelpActivity;
import de.elvano.schlemmerblock.helper.Global;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ExtendedFragmentActivity extends FragmentActivity {
	public static final int MENUITEM_INFO = 1;
	public static final int MENUITEM_SETTINGS = 2;
	public static final int MENUITEM_MAP = 3;

	/**
	 * Looked up by menu id, with index 0 never used. Ids above 3 in menuItems make menu creation
	 * throw.
	 */
	private static final String[] menuItemTitles = { "", "Info", "Einstellungen", "Karte" };
	
	private boolean needsLoggedInUser = false;
	private boolean needsLoggedOutUser = false;

	/**
	 * Assigned by subclasses before the menu is created. Null leaves only the Info entry.
	 */
	protected int[] menuItems = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Removed again in onDestroy, so Global's set of active activities tracks this activity's
		// lifetime.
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
		mi = menu.add(0, MENUITEM_INFO, 0, menuItemTitles[MENUITEM_INFO]);
		mi.setIcon(android.R.drawable.ic_menu_help);
		mi.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

		if (menuItems != null) {
			MenuItem mit;
			for (int id : menuItems) {
				mit = menu.add(0, id, 0, menuItemTitles[id]);
				// Every extra entry may show in the action bar when there is room, but only the
				// map entry gets an icon.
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

		// Settings and map return true without doing anything. Unrecognized ids return false.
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
				// The lookup runs on the runtime class, so a subclass override is invoked. It
				// always resolves at least this class's public no-op. Failures, including
				// exceptions thrown by updateActivity itself, are printed and swallowed.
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
	 * Subclasses override this to refresh their content when Global requests it.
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
