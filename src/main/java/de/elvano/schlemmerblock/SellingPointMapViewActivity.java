/*
 * Shows selling points on a Google map, or the search radius when no point is given, and can draw
 * a driving route to a chosen point. Callers set the static fields before starting the activity,
 * and onCreate reads them into instance fields to pick one of three modes: a list of points, one
 * point, or a radius circle. A route request waits for a location fix, sends a Directions query
 * through AQuery to routeCallback, decodes the returned polyline and adds it as a
 * RoutePathOverlay. A tap on a marker fills the shared balloon view and sets sellingPointToRoute,
 * which the Route and Navigation menu entries then use.
 */
package de.elvano.schlemmerblock;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;
import com.google.android.maps.Projection;

import de.elvano.schlemmerblock.api.object.SellingPoint;
import de.elvano.schlemmerblock.customcontrol.BaloonLayout;
import de.elvano.schlemmerblock.data.SearchParameter;
import de.elvano.schlemmerblock.helper.Global;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity owns the map, one shared balloon view and the route state; the inner overlays read
 * its fields directly.
 */
public class SellingPointMapViewActivity extends MapActivity {
	
	/**
	 * Only assigned in onCreate, after the balloon's click listener is created; the listener reads
	 * it only later, when clicked.
	 */
	private MapView mapView = null;
	
	/**
	 * One balloon instance is reused for every tap: it is removed from the map and added again at
	 * the tapped item's point.
	 */
	private BaloonLayout noteBaloon = null;
	
	/**
	 * Callers set this before starting the activity. When it is not null it has priority over
	 * sellingPoint.
	 */
	public static ArrayList<SellingPoint> sellingPoints = null;
	public static SellingPoint sellingPoint = null;
	
	private ArrayList<SellingPoint> sellingPointsToShow = null;
	private SellingPoint sellingPointToShow = null;
	
	private Context context = null;
	
	/**
	 * Callers set this before starting the activity. It only has an effect in single-point mode.
	 */
	public static boolean showRoute = false;
	private boolean shouldShowRoute = false;
	
	/**
	 * Destination for route and navigation. onCreate sets it in single-point mode and a marker tap
	 * changes it. While it is null, both menu entries stay hidden.
	 */
	private SellingPoint sellingPointToRoute = null;
	
	private ProgressBar progressBar01 = null;
	
	private RoutePathOverlay routeOverlay = null;
	
	/**
	 * True only in radius mode. It makes SellingPointOverlay.draw paint the circle instead of the
	 * markers.
	 */
	private boolean drawRadius = false;
	
	/**
	 * Makes the radius overlay zoom to the circle only on its first draw, so later user zooms are
	 * kept.
	 */
	private boolean zoomedToSpan = false;
	
	/**
	 * Cached after the first fix, so later route requests skip the location wait.
	 */
	private Location currentLocation = null;
	
	/**
	 * Returned to MapActivity through isRouteDisplayed(). It turns true once a route overlay has
	 * been added.
	 */
	private boolean isRouteDisplayed = false;

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
	 
	    super.onCreate(savedInstanceState);    
	    setContentView(R.layout.map);
	    
	    // Mode selection below reads these instance copies, not the statics.
	    sellingPointsToShow = sellingPoints;
	    sellingPointToShow = sellingPoint;
	    shouldShowRoute = showRoute;
	    
	    if(sellingPoint != null) {
	    	sellingPointToRoute = sellingPoint;
	    }
	    
	    LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		noteBaloon = (BaloonLayout) layoutInflater.inflate(R.layout.baloon_layout, null);
		
		// These 200x100 centered params only hold until a tap adds the balloon to the map with
		// MapView.LayoutParams.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(200, 100);
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		noteBaloon.setLayoutParams(layoutParams);
		
		RelativeLayout baloonView = (RelativeLayout) noteBaloon.findViewById(R.id.baloon_view);

		ImageView buttonView = (ImageView) noteBaloon.findViewById(R.id.details_button);
		
		progressBar01 = (ProgressBar) findViewById(R.id.progressBar01);
		
		context = this;
		
		// A click on the balloon body closes it. A new marker tap opens it again.
		baloonView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				mapView.removeView(noteBaloon);
				noteBaloon.setVisibility(View.GONE);
			}
		});

		
	    mapView = (MapView) findViewById(R.id.mapview);
	    mapView.setBuiltInZoomControls(true);
	    Drawable[] pins = { getResources().getDrawable(R.drawable.verkaufsstelle) };
	    // The second constructor bounds the default marker at bottom center, so the pin tip sits
	    // on the coordinate.
	    SellingPointOverlay itemizedoverlay = new SellingPointOverlay(pins[0], this);
	    
	    List<Overlay> mapOverlays = mapView.getOverlays();
	
	    if(sellingPointsToShow != null) {
	    	
	    	// A zero means "not set yet". A point whose latitude is exactly 0 is left out of the
	    	// box, but it still gets a marker.
	    	int latMin = 0;
		    int lngMin = 0;
		    int latMax = 0; 
		    int lngMax = 0;
	    	
		    for (SellingPoint sellingPoint : sellingPointsToShow) {
		    	// Degrees are scaled to micro-degrees, the integer unit GeoPoint uses. Example:
		    	// 48.137 becomes 48137000.
		    	GeoPoint point = new GeoPoint((int)(sellingPoint.getVerkaufsstelle_geo_breite()*1E6),(int)(sellingPoint.getVerkaufsstelle_geo_laenge()*1E6));
		    	
		    	if(point.getLatitudeE6() != 0) {
		    		if(latMin > point.getLatitudeE6() || latMin == 0) {
		    			latMin = point.getLatitudeE6();
		    		}
		    		if(lngMin > point.getLongitudeE6() || lngMin == 0) {
		    			lngMin = point.getLongitudeE6();
		    		}
		    		if(latMax < point.getLatitudeE6() || latMax == 0) {
		    			latMax = point.getLatitudeE6();
		    		}
		    		if(lngMax < point.getLongitudeE6() || lngMax == 0) {
		    			lngMax = point.getLongitudeE6();
		    		}
		    	}
		
		    	// Items are added in list order, so an item's index equals its SellingPoint's
		    	// index, which onTap(int) depends on.
		    	OverlayItem overlayitem = new OverlayItem(point, sellingPoint.getVerkaufsstelle_firma(), sellingPoint.getVerkaufsstelle_strasse() + " " + sellingPoint.getVerkaufsstelle_hausnr()
		    			+ "\n" + sellingPoint.getVerkaufsstelle_plz() + " " + sellingPoint.getVerkaufsstelle_ort()
		    			+ "\nTel.: " + sellingPoint.getVerkaufsstelle_telefon());
		    	overlayitem.setMarker(itemizedoverlay.boundCenterBottomDrawable(pins[0]));
		    
		    	itemizedoverlay.addOverlay(overlayitem);
		    }
		    
		    // populate() must run after all items are added and before drawing, because it reads
		    // size() and createItem().
		    itemizedoverlay.populateOverlays();
		    // Centers on the bounding box and fits its span. Example: latitudes 48100000 and
		    // 48300000 give a center of 48200000 and a latitude span of 200000.
		    mapView.getController().animateTo(new GeoPoint((latMin+latMax)/2,(lngMin+lngMax)/2));
		    mapView.getController().zoomToSpan(latMax-latMin, lngMax-lngMin);
		    mapOverlays.add(itemizedoverlay);

	    } else if(sellingPointToShow != null) {
	    	// Single-point mode: one marker, centered. The route starts right away when the caller
	    	// asked for it.
	    	GeoPoint point = new GeoPoint((int)(sellingPointToShow.getVerkaufsstelle_geo_breite()*1E6),(int)(sellingPointToShow.getVerkaufsstelle_geo_laenge()*1E6));
	    	OverlayItem overlayitem = new OverlayItem(point, sellingPointToShow.getVerkaufsstelle_firma(), sellingPointToShow.getVerkaufsstelle_strasse() + " " + sellingPointToShow.getVerkaufsstelle_hausnr()
	    			+ "\n" + sellingPointToShow.getVerkaufsstelle_plz() + " " + sellingPointToShow.getVerkaufsstelle_ort()
	    			+ "\nTel.: " + sellingPointToShow.getVerkaufsstelle_telefon());
	    	overlayitem.setMarker(itemizedoverlay.boundCenterBottomDrawable(pins[0]));
	    	itemizedoverlay.addOverlay(overlayitem);
	    	mapView.getController().animateTo(point);
	    	
	    	mapOverlays.add(itemizedoverlay);
	    	
	    	itemizedoverlay.populateOverlays();
	    	
	    	// The details button is hidden here and in radius mode, and only stays visible in list
	    	// mode.
	    	buttonView.setVisibility(View.GONE);
	    	
	    	if(shouldShowRoute) {
	    		showRouteTo(sellingPointToShow);
	    	}
	    } else {
	    	// Radius mode: one item at the search position. Its marker is null and draw() skips
	    	// the item drawing, so only the circle appears.
	    	drawRadius = true;
	    	GeoPoint point = new GeoPoint((int)(SearchParameter.getLatitude()*1E6),(int)(SearchParameter.getLongitude()*1E6));
	    	OverlayItem overlayitem = new OverlayItem(point, "Radius", "Radius");
	    	overlayitem.setMarker(null);
	    	itemizedoverlay.addOverlay(overlayitem);
	    	mapView.getController().animateTo(point);
	    	
	    	itemizedoverlay.populateOverlays();
	    	
	    	mapOverlays.add(itemizedoverlay);
	    	
	    	buttonView.setVisibility(View.GONE);
	    }

	}
	
	/**
	 * MapActivity asks for this. It turns true only after routeCallback has added a route.
	 */
	protected boolean isRouteDisplayed() {
	    return isRouteDisplayed;
	}
	
	/**
	 * Menu item ids: the switch in onOptionsItemSelected and the lookups in onMenuOpened depend on
	 * these values.
	 */
	private static final int MAP_STANDARD = Menu.FIRST;
	private static final int MAP_SATELLIT = Menu.FIRST+1;
	private static final int MAP_ROUTE = Menu.FIRST+2;
	private static final int MAP_VIA_GOOGLE_MAPS = Menu.FIRST+3;

	
	@Override 
	public boolean onCreateOptionsMenu(Menu menu) { 
		super.onCreateOptionsMenu(menu);
		menu.add(0, MAP_STANDARD, 0, "Standard");
		menu.add(0, MAP_SATELLIT, 0, "Satellit");
		menu.add(0, MAP_ROUTE, 0, "Route");
		menu.add(0, MAP_VIA_GOOGLE_MAPS, 0, "Navigation");
		return true;
    } 
	
	/**
	 * Visibility is decided each time the menu opens, because a marker tap may have changed
	 * sellingPointToRoute since the last time.
	 */
	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
	    // Route is offered only with a destination and with location hardware, either network or
	    // GPS.
	    menu.findItem(MAP_ROUTE).setVisible(sellingPointToRoute != null && (getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION) || getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS)));
	    
	    boolean enableGoogleMapsMenu = false;
	    menu.findItem(MAP_VIA_GOOGLE_MAPS).setVisible(false);
	    
	    // Navigation is offered only if some installed app can handle the view intent for the
	    // destination's coordinates.
	    if(sellingPointToRoute != null) {
	    	Uri location = Uri.parse("http://maps.google.de/maps" + "?hl=de&gl=de&rlz=1Y1DADU_deDE481&q=" + sellingPointToRoute.getVerkaufsstelle_geo_breite() + "," + sellingPointToRoute.getVerkaufsstelle_geo_laenge());
	    	Intent mapIntent = new Intent(Intent.ACTION_VIEW, location);
	    	PackageManager packageManager = getPackageManager();
	    	List<ResolveInfo> activities = packageManager.queryIntentActivities(mapIntent, 0);
	    	enableGoogleMapsMenu = activities.size() > 0;
	    	
	    	menu.findItem(MAP_VIA_GOOGLE_MAPS).setVisible(enableGoogleMapsMenu);
	    }
	    
	    return super.onMenuOpened(featureId, menu);
	}
	
	@Override 
	public boolean onOptionsItemSelected(MenuItem item) { 
		switch (item.getItemId()) {
			case MAP_STANDARD: mapView.setSatellite(false); return true; 
			case MAP_SATELLIT: mapView.setSatellite(true); return true;
			// The Route entry is visible only when sellingPointToRoute is set, so the route
			// request below has a destination.
			case MAP_ROUTE: showRouteTo(sellingPointToRoute); return true;
			case MAP_VIA_GOOGLE_MAPS:
				// Builds the same intent as onMenuOpened and checks it again before launching, so
				// the chooser is never started without a handler.
				Uri location = Uri.parse("http://maps.google.de/maps" + "?hl=de&gl=de&rlz=1Y1DADU_deDE481&q=" + sellingPointToRoute.getVerkaufsstelle_geo_breite() + "," + sellingPointToRoute.getVerkaufsstelle_geo_laenge());
			    Intent mapIntent = new Intent(Intent.ACTION_VIEW, location);
			    PackageManager packageManager = getPackageManager();
			    List<ResolveInfo> activities = packageManager.queryIntentActivities(mapIntent, 0);
			    boolean isIntentSafe = activities.size() > 0;
	
			    // Ausführen des Intents über eine App-Auswahl
			    if (isIntentSafe) {
			    	Intent chooser = Intent.createChooser(mapIntent, "App wählen");
			    	startActivity(chooser);
			    }
			    return true;
			default:
				return false;
			
		} 
	}
	
	/**
	 * Location updates stop when the activity leaves the foreground. The spinner is hidden too,
	 * since no fix will arrive.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		 // Abmeldung im System unter Angabe des Listener
        LocationManager lm = 
        (LocationManager)this.getSystemService(Context.LOCATION_SERVICE);
        lm.removeUpdates(locationListener);
        
        progressBar01.setVisibility(View.GONE);
	}
	
	/**
	 * With a cached fix the Directions request goes out at once. Otherwise updates are requested,
	 * and the listener starts the request on the first fix. The destination is read from
	 * sellingPointToRoute inside requestRoute, not from the argument.
	 */
	private void showRouteTo(final SellingPoint sellingPoint) {

        if(currentLocation != null) {
        	requestRoute(currentLocation);
        }else {
        	Toast.makeText(this, "Ihre Position wird ermittelt...", Toast.LENGTH_SHORT).show();
			progressBar01.setVisibility(View.VISIBLE);
            // Hole Referenz auf den Anwendungsservice für Location
            LocationManager lm = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
            // Location-Provider wählen: ohne GPS das Netz
            String provider = Global.getLocationProvider(this);
            // Abfrage auf 1 Update pro Sekunde, ohne Mindestentfernung
            lm.requestLocationUpdates(provider, 1000, 0, locationListener);
        }
	}
	
	/**
     * Lokaler, eigener Listener für Positionsänderungen
     */
    private LocationListener locationListener = new LocationListener(){

        // Only the first non-null fix is used: the listener unregisters itself before requesting
        // the route, so one route is requested per wait.
        @Override
        public void onLocationChanged(Location location) {
            if(location != null) {
            	currentLocation = location;
            	// Location-Manager holen
                LocationManager lm = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
                // Abmelden
                lm.removeUpdates(this);
                
                requestRoute(location);
                
                progressBar01.setVisibility(View.GONE);
            }
        }


		@Override
		public void onProviderDisabled(String provider) {}
		
		@Override
		public void onProviderEnabled(String provider) {}
		
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {}
    };
    
    /**
     * Shows the spinner and sends an asynchronous Directions request from the given origin to
     * sellingPointToRoute. The spinner is hidden in routeCallback.
     */
    public void requestRoute(Location location) {
    	Toast.makeText(context, "Route wird berechnet...", Toast.LENGTH_SHORT).show();
		progressBar01.setVisibility(View.VISIBLE);
		
		double start_lat  = location.getLatitude();
		double start_lng = location.getLongitude();
		
		AQuery aq = new AQuery(context);
		// The base host can be changed through the directions.url system property. Otherwise the
		// public Google Maps host is used.
		String url = System.getProperty("directions.url", "http://maps.googleapis.com") + "/maps/api/directions/json?origin=" + start_lat + "," + start_lng + "&destination=" + sellingPointToRoute.getVerkaufsstelle_geo_breite() + "," + sellingPointToRoute.getVerkaufsstelle_geo_laenge() + "&sensor=true";
        // AQuery calls the handler method by name, so routeCallback must stay public with this
        // name and its (String, JSONObject, AjaxStatus) signature.
        aq.ajax(url, JSONObject.class, this, "routeCallback");
    }
    
    /**
     * Dekodiert eine Google-Polyline in eine Liste von GeoPoints
     */
    public List<GeoPoint> decodePolyLine(final String encodedPath) { 
		// Implements Google's encoded polyline format: each point is a latitude and a longitude
		// delta, written as 5-bit groups in characters offset by 63.
		int len = encodedPath.length();

		final List<GeoPoint> path = new ArrayList<GeoPoint>();

		int index = 0; 
		int lat = 0;
		int lng = 0;

		// lat and lng carry the running sums, since each pair of values is an offset from the
		// previous point.
		while (index < len) { 
			int result = 0; 
			int shift = 0;
			int b;
			do { 
				// Subtracting 63 gives a 6-bit value. Bit 0x20 means another group follows, and
				// the low 5 bits are added in order from least significant.
				b = encodedPath.charAt(index++) - 63; 
				result |= (b & 0x1f) << shift; 
				shift += 5; 
			} while (b >= 0x20 && index < len);
			// The sign is stored in the lowest bit. Example: result 3 is odd, so the delta is ~1 =
			// -2. Result 4 gives +2.
			int dlat = (((result & 1) > 0) ? ~(result >> 1) : (result >> 1)); 
			lat += dlat;

			shift = 0; 
			result = 0; 
			// The longitude is read whenever a character remains; otherwise its delta stays 0
			// and the point repeats the last longitude.
			if (index < len) {
				do { 
					b = encodedPath.charAt(index++) - 63; 
					result |= (b & 0x1f) << shift; 
					shift += 5; 
				} while (b >= 0x20 && index < len);
			}

			int dlng = (((result & 1) > 0) ? ~(result >> 1) : (result >> 1));
			lng += dlng;

			// The polyline has 1e5 precision and GeoPoint uses 1e6, so both values are multiplied
			// by 10.
			final GeoPoint gp = new GeoPoint(lat * 10, lng *10); 

			path.add(gp);

		} 
		return path; 
	}
	
	/**
	 * A null json (for example after a network failure) only hides the spinner. A response without
	 * routes or a polyline throws JSONException, which ends in the toast below.
	 */
	public void routeCallback(String url, JSONObject json, AjaxStatus status) {
		
		// ohne Antwort (z.B. Netzwerkfehler) gibt es keine Route
		if (json == null) {
			progressBar01.setVisibility(View.GONE);
			return;
		}
		 try {
             //JSON auslesen
             JSONObject routeObj = json.getJSONArray("routes").getJSONObject(0);
             
             // Only the first route's overview polyline is drawn. Step-level detail is not used.
             List<GeoPoint> path = decodePolyLine(routeObj.getJSONObject("overview_polyline").getString("points"));
             
             // The route's bounding box sets the new center and zoom, the same way onCreate frames
             // a list of points.
             JSONObject northEastObj = routeObj.getJSONObject("bounds").getJSONObject("northeast");
             JSONObject southWestObj = routeObj.getJSONObject("bounds").getJSONObject("southwest");
             
             int latMax = (int)(northEastObj.getDouble("lat") * 1e6); 
             int longMax = (int)(northEastObj.getDouble("lng") * 1e6);
             
             int latMin = (int)(southWestObj.getDouble("lat") * 1e6); 
             int longMin = (int)(southWestObj.getDouble("lng") * 1e6);
             
             mapView.getController().animateTo(new GeoPoint((latMin+latMax)/2,(longMin+longMax)/2));
 		    mapView.getController().zoomToSpan(latMax-latMin, longMax-longMin);
             
             // Any earlier route overlay is removed first, so only one route is shown at a time.
             if(routeOverlay != null) {
            	 mapView.getOverlays().remove(routeOverlay);
             }
             routeOverlay = new RoutePathOverlay(path);
             
             mapView.getOverlays().add(routeOverlay);
             
             isRouteDisplayed = true;
          
         } catch(JSONException je) {
             
             je.printStackTrace();
             Toast.makeText(context, "Es konnte keine Route berechnet werden.", Toast.LENGTH_LONG).show();
         }
		 
		// Runs after success and after a JSONException, so the spinner is hidden either way.
		progressBar01.setVisibility(View.GONE);
    }
	
	/**
	 * Draws a path as a wide blue stroke with a thinner, lighter stroke on top, with optional dots
	 * at both ends.
	 */
	public class RoutePathOverlay extends Overlay {
		private final List<GeoPoint> _points;
		private int _pathColor;
		private boolean _drawStartEnd;
		
		/**
		 * Default is a blue path with start and end dots shown.
		 */
		public RoutePathOverlay(List<GeoPoint> points){
			this(points, Color.rgb(25, 25, 255), true); 
		}
		
		public RoutePathOverlay(final List<GeoPoint> points, 
				final int pathColor, final boolean drawStartEnd){ 
			_points = points; 
			_pathColor = pathColor; 
			_drawStartEnd = drawStartEnd; 
		}
		
		/**
		 * Copies the given paint so the fill style and stroke width here do not change the path
		 * paint.
		 */
		private void drawOval(final Canvas canvas, final Paint paint, 
				final Point center){
			final Paint ovalPaint = new Paint(paint); 
			ovalPaint.setStyle(Paint.Style.FILL_AND_STROKE); 

			ovalPaint.setStrokeWidth(2); 

			final int _radius = 6;

			final RectF oval = new RectF( 
					center.x - _radius, center.y - _radius,
					center.x + _radius, center.y + _radius); 
			canvas.drawOval(oval, ovalPaint);
		}
			
		@Override
		public boolean draw(final Canvas canvas, 
							final MapView mapView,
							final boolean shadow, 
							final long when){
			
			// Points are projected again on every draw, because their pixel positions change with
			// each pan and zoom.
			final Projection pj = mapView.getProjection();
		 
			// Nothing is drawn in the shadow pass.
			if(!shadow && _points != null){
				Point startPoint = null; 
			    Point endPoint = null; 

			    GeoPoint gPointA = null;
			    Point pointA = null;
				
				final Path path = new Path();
				
				for(int i = 0; i < _points.size(); i++){
					gPointA = _points.get(i);
					pointA = new Point(); 
					pj.toPixels(gPointA, pointA);

					if(i == 0) { 
						startPoint = pointA; 
						path.moveTo(pointA.x, pointA.y);
				    } else {
				    	// endPoint is set only for the last index above 0, so a one-point path
				    	// gets a start dot only.
				    	if(i == _points.size() - 1) 
				    		endPoint = pointA;
						path.lineTo(pointA.x, pointA.y);
				    }
				}
			
				final Paint paint = new Paint(); 
				paint.setAntiAlias(true); 
				paint.setColor(_pathColor); 
				paint.setStyle(Paint.Style.STROKE); 
				paint.setStrokeWidth(8); 
				paint.setAlpha(255); 
				
				// The end dots are drawn before the path, so the path strokes paint over them.
				if(getDrawStartEnd()){ 
					if(startPoint != null)
						drawOval(canvas, paint, startPoint); 

					if(endPoint != null)
					drawOval(canvas, paint, endPoint); 
				}
				
				// Second pass: a 3-pixel, slightly transparent lighter line inside the 8-pixel
				// line gives the path a border.
				if(!path.isEmpty()) { 
					canvas.drawPath(path, paint); 

					paint.setColor(Color.rgb(80, 80, 255)); 
					paint.setStyle(Paint.Style.STROKE); 
					paint.setStrokeWidth(3); 

					paint.setAlpha(220); 

					canvas.drawPath(path, paint); 
				} 
		 } 
		 return super.draw(canvas, mapView, shadow, when);
		}
	
		public boolean getDrawStartEnd() {
			return _drawStartEnd;
		}
		
		public void setDrawStartEnd(boolean markStartEnd){
			_drawStartEnd = markStartEnd;
		}
	}
	
	/**
	 * Holds the marker items for the map and, in radius mode, draws the search circle instead of
	 * the markers.
	 */
	public class SellingPointOverlay extends ItemizedOverlay<OverlayItem> {

		/**
		 * Backing list for createItem and size. populateOverlays must be called after changes.
		 */
		private ArrayList<OverlayItem> mOverlays = new ArrayList<OverlayItem>();
		
		public SellingPointOverlay(Drawable defaultMarker) {
			  super(defaultMarker);
		}
		
		/**
		 * The context argument is not used. Only the bounded marker is passed on.
		 */
		public SellingPointOverlay(Drawable defaultMarker, Context context) {
			  super(boundCenterBottom(defaultMarker));
		}
		
		/**
		 * Makes the protected static boundCenterBottom available to the activity, so each item's
		 * marker uses the same bounds.
		 */
		public Drawable boundCenterBottomDrawable(Drawable drawable) {
			return boundCenterBottom(drawable);
		}
		
		@Override
		public void draw(Canvas canvas, MapView mapView, boolean shadow) {
			
			// The shadow pass is skipped, so markers are drawn without shadows.
			if(shadow) {
				return;
			}
			
			if(drawRadius) {
				
				Projection projection = mapView.getProjection();
				Point pt = new Point();
				// The circle center is read from SearchParameter on each draw, not from the
				// overlay item.
				GeoPoint geo = new GeoPoint((int)(SearchParameter.getLatitude()*1E6),(int)(SearchParameter.getLongitude()*1E6));
				projection.toPixels(geo, pt);
				
				//compute the circle radius in pixels from the search distance, at the search position's latitude
				float circleRadius = (float) (projection.metersToEquatorPixels(SearchParameter.getDistance()*1000) / Math.cos(Math.toRadians(SearchParameter.getLatitude())));
				
				//inner circle
				Paint innerCirclePaint = new Paint();
				// A very transparent fill with a thin opaque outline drawn over it keeps the
				// markers under it visible.
				innerCirclePaint.setColor(Color.rgb(0, 255, 50));
		        innerCirclePaint.setAlpha(40);    
		        innerCirclePaint.setAntiAlias(true);
		        innerCirclePaint.setStyle(Paint.Style.FILL);   
		        
		        canvas.drawCircle(pt.x, pt.y, circleRadius, innerCirclePaint);
		        
		        //center-point
		        innerCirclePaint.setColor(Color.rgb(0, 0, 255));         
		        canvas.drawCircle(pt.x, pt.y, 3, innerCirclePaint);
		        
		        // outer circle       
		        innerCirclePaint.setColor(Color.rgb(0, 50, 255));
		        innerCirclePaint.setAntiAlias(true); 
		        innerCirclePaint.setStyle(Paint.Style.STROKE); 
		        canvas.drawCircle(pt.x, pt.y, circleRadius, innerCirclePaint);
		        
		        // Converts the circle's pixel bounds back to geo points and fits them once.
		        // Without the flag every redraw would undo the user's zoom.
		        if(!zoomedToSpan) {
			        GeoPoint min = projection.fromPixels((int)(pt.x - circleRadius), (int)(pt.y - circleRadius));
			        GeoPoint max = projection.fromPixels((int)(pt.x + circleRadius), (int)(pt.y + circleRadius));
			
			        mapView.getController().zoomToSpan(max.getLatitudeE6() - min.getLatitudeE6(),			
			        		max.getLongitudeE6() - min.getLongitudeE6());
			        zoomedToSpan = true;
		        }
			} else {
				super.draw(canvas, mapView, shadow);
			}
		}
		
		/**
		 * Items added here are only shown after populateOverlays.
		 */
		public void addOverlay(OverlayItem overlay) {
		    mOverlays.add(overlay);
		}
		
		public void populateOverlays() {
			populate();
		}

		@Override
		protected OverlayItem createItem(int i) {
			return mOverlays.get(i);
		}

		@Override
		public int size() {
			return mOverlays.size();
		}
		
		/**
		 * Any tap on the map closes the balloon first. super then calls onTap(int) when the tap
		 * hits an item, and that reopens the balloon there.
		 */
		@Override
		public boolean onTap (GeoPoint p, MapView mapView) {
			mapView.removeView(noteBaloon);
			noteBaloon.setVisibility(View.GONE);
			
			return super.onTap(p, mapView);
		}
		
		/**
		 * No balloon opens in radius mode, because both the list and the single point are null
		 * there.
		 */
		@Override
		protected boolean onTap(int index) {
			if(sellingPointsToShow != null || sellingPointToShow != null) {
				mapView.removeView(noteBaloon);
				noteBaloon.setVisibility(View.VISIBLE);
			  	OverlayItem noteOverlay = createItem(index);
			  	// In list mode the tap index selects the point by list position. In single-point
			  	// mode the only item has index 0, so the single point is used.
			  	SellingPoint point = sellingPointsToShow != null ? sellingPointsToShow.get(index) : sellingPointToShow;
			  	// The tapped point becomes the route and navigation target that the menu uses.
			  	sellingPointToRoute = point;
			  	((TextView)noteBaloon.findViewById(R.id.textTitle)).setText(point.getVerkaufsstelle_firma());
			  	((TextView)noteBaloon.findViewById(R.id.textLocation)).setText(point.getVerkaufsstelle_strasse() + " " + point.getVerkaufsstelle_hausnr() + "\n" + point.getVerkaufsstelle_plz() + " " + point.getVerkaufsstelle_ort() + " | Tel.: " + point.getVerkaufsstelle_telefon());
			  	((ImageView)noteBaloon.findViewById(R.id.iconBranch)).setBackgroundResource(R.drawable.verkaufsstelle);
			  	((ImageView)noteBaloon.findViewById(R.id.details_button)).setTag(point);
			  	
			  	// Adjust pane location
			  	mapView.getController().animateTo(noteOverlay.getPoint());
			  	// Anchoring the balloon at its bottom center on the item's point places it above
			  	// the pin.
			  	mapView.addView(noteBaloon, new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT,MapView.LayoutParams.WRAP_CONTENT,noteOverlay.getPoint(), MapView.LayoutParams.BOTTOM_CENTER));
			}
			
		    // Returning true marks the tap as handled.
		    return(true);
		}
	}
}
