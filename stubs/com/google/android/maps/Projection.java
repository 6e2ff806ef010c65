// Plain stand-in for the Google Maps add-on (com.google.android.maps), which no registry serves: no tiles.
package com.google.android.maps;

import android.graphics.Point;

/**
 * Converts between points on the earth and pixels of the map view.
 */
public interface Projection
{
	/** the pixel of the point; out is filled and returned, a new Point if it is null */
	Point toPixels(GeoPoint in, Point out);

	GeoPoint fromPixels(int x, int y);

	/** how many pixels the distance covers at the equator */
	float metersToEquatorPixels(float meters);
}
