// Plain stand-in for the Google Maps add-on (com.google.android.maps), which no registry serves: no tiles.
package com.google.android.maps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;

/**
 * An overlay of items, each drawn as a marker at its point; a tap on a marker goes to onTap(int).
 */
public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay
{
	private final Drawable defaultMarker;
	private final ArrayList<Item> items = new ArrayList<Item>();

	public ItemizedOverlay(Drawable defaultMarker)
	{
		this.defaultMarker = defaultMarker;
	}

	/** sets the bounds so that the bottom centre of the drawable lies at 0,0 */
	protected static Drawable boundCenterBottom(Drawable drawable)
	{
		int width = drawable.getIntrinsicWidth();
		int height = drawable.getIntrinsicHeight();
		drawable.setBounds(-width / 2, -height, width - width / 2, 0);
		return drawable;
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	/** reads the items through size() and createItem(int) */
	protected final void populate()
	{
		items.clear();
		for (int i = 0; i < size(); i++)
		{
			items.add(createItem(i));
		}
	}

	/** the item's own marker, or the default one if none was set */
	private Drawable markerOf(Item item)
	{
		return item.markerSet ? item.marker : defaultMarker;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow)
	{
		if (shadow)
		{
			return;
		}
		Point pixel = new Point();
		for (Item item : items)
		{
			Drawable marker = markerOf(item);
			if (marker != null)
			{
				mapView.getProjection().toPixels(item.getPoint(), pixel);
				canvas.save();
				canvas.translate(pixel.x, pixel.y);
				marker.draw(canvas);
				canvas.restore();
			}
		}
	}

	/** hands the topmost item whose marker bounds (the default marker's for an item without one) hold the tap to onTap(int) */
	@Override
	public boolean onTap(GeoPoint p, MapView mapView)
	{
		Projection projection = mapView.getProjection();
		Point tap = projection.toPixels(p, null);
		Point pixel = new Point();
		for (int i = items.size() - 1; i >= 0; i--)
		{
			Drawable marker = markerOf(items.get(i));
			Rect bounds = (marker != null ? marker : defaultMarker).getBounds();
			projection.toPixels(items.get(i).getPoint(), pixel);
			if (bounds.contains(tap.x - pixel.x, tap.y - pixel.y))
			{
				return onTap(i);
			}
		}
		return false;
	}

	/** true if the tap on item index was handled */
	protected boolean onTap(int index)
	{
		return false;
	}
}
