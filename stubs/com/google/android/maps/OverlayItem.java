// Plain stand-in for the Google Maps add-on (com.google.android.maps), which no registry serves: no tiles.
package com.google.android.maps;

import android.graphics.drawable.Drawable;

/**
 * One item of an ItemizedOverlay: a point with a title, a snippet and its own marker.
 */
public class OverlayItem
{
	private final GeoPoint point;
	final String title;
	final String snippet;

	/** the item's marker, once setMarker was called (null then draws nothing) */
	Drawable marker;
	boolean markerSet = false;

	public OverlayItem(GeoPoint point, String title, String snippet)
	{
		this.point = point;
		this.title = title;
		this.snippet = snippet;
	}

	public void setMarker(Drawable marker)
	{
		this.marker = marker;
		this.markerSet = true;
	}

	public GeoPoint getPoint()
	{
		return point;
	}
}
