// Plain stand-in for the Google Maps add-on (com.google.android.maps), which no registry serves: no tiles.
package com.google.android.maps;

/**
 * Moves and zooms its MapView, at once (no animation).
 */
public class MapController
{
	private final MapView mapView;

	MapController(MapView mapView)
	{
		this.mapView = mapView;
	}

	public void animateTo(GeoPoint point)
	{
		mapView.setView(point, mapView.latSpanE6, mapView.lngSpanE6);
	}

	/** the view shows at least this span around its centre, at a whole zoom level */
	public void zoomToSpan(int latSpanE6, int lngSpanE6)
	{
		mapView.setView(mapView.center, latSpanE6, lngSpanE6);
	}
}
