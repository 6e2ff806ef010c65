// Plain stand-in for the Google Maps add-on (com.google.android.maps), which no registry serves: no tiles.
package com.google.android.maps;

import android.graphics.Canvas;

/**
 * Something drawn over the map; MapView draws its overlays in order and hands taps to them.
 */
public abstract class Overlay
{
	public void draw(Canvas canvas, MapView mapView, boolean shadow)
	{
	}

	/** draws through draw(canvas, mapView, shadow); false: no further frame needed */
	public boolean draw(Canvas canvas, MapView mapView, boolean shadow, long when)
	{
		draw(canvas, mapView, shadow);
		return false;
	}

	/** true if the overlay handled the tap */
	public boolean onTap(GeoPoint p, MapView mapView)
	{
		return false;
	}
}
