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
import android.view.Window;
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

import de.elvano.schlemmerblock.api.object.Coupon;
import de.elvano.schlemmerblock.customcontrol.BaloonLayout;
import de.elvano.schlemmerblock.data.SearchParameter;
import de.elvano.schlemmerblock.helper.Global;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Karte, die die Coupons anzeigt
 */
public class MapViewActivity extends MapActivity
{
	/** Overlay fuer die Sprechblasen */
	private BaloonLayout noteBaloon = null;

	/** die eigentliche Karte */
	private MapView mapView = null;

	/** Context fuer verschiedene Zwecke */
	private Context context = null;

	/** ArrayList mit Coupons, die als ItemizedOverlays eingebunden werden sollen */
	private ArrayList<Coupon> couponsToShow;

	/** ein einzelner Coupon, der dargestellt werden soll */
	private Coupon couponToShow;

	/** interne Variable, um zu steuern, ob wir eine Route berechnen sollen */
	private boolean shouldShowRoute = false;

	/** statische Variable, um vor Erzeugen der Aktivity zu steuern, ob eine Route berechnet werden soll */
	public static boolean showRoute = false;

	/** Coupon, zu dem eine Route berechnet werden soll */
	private Coupon couponToRoute = null;

	/** Overlay, der den Pfad der Route enthaelt */
	private RoutePathOverlay routeOverlay = null;

	/** Coupons, die auf der Karte angezeigt werden sollen; ohne Coupons wird der Radius um die Mitte gezeichnet */
	public static ArrayList<Coupon> coupons = null;

	/** statische Variable, um vor Erzeugen der Aktivity einen Coupon anzugeben, der dargestellt werden soll */
	public static Coupon coupon = null;

	/** Flag, um zu steuern, ob der Radius um die Mitte gezeichnet werden soll */
	private boolean drawRadius = false;

	/** Flag, um das Zoomen auf den Radius einmalig durchfuehren zu koennen */
	private boolean zoomedToSpan = false;

	/** ProgressBar, um anzuzeigen, dass noch im Hintergrund was laeuft */
	private ProgressBar progressBar01;

	/** Position des gps-Empfaengers */
	private Location currentLocation = null;

	/** Flag, ob schon eine Route dargestellt wird */
  private boolean isRouteDisplayed = false;

	/**
	 * Liefert, ob die Route dargestellt wird (auch bei implizitem Berechnen der Route am Anfang der Activity &quot;onCreate&quot;)
	 *
	 * @return Flag, ob die Route dargestellt wird
	 */
	protected boolean isRouteDisplayed()
	{
		return this.isRouteDisplayed;
	}
  
  

	/**
	 * Initialisierung der Activity
	 */
  @Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map);
		// The static fields are copied into instance fields at start-up, so later changes by other
		// screens do not affect this map.
		couponsToShow = coupons;
		couponToShow = coupon;
		shouldShowRoute = showRoute;
		// The single coupon is routable from the start; with a list, couponToRoute is only set
		// when a pin is tapped.
		if (coupon != null)
		{
			couponToRoute = coupon;
		}
		LayoutInflater inflater =
				(LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The balloon is inflated once and reused. It is removed from the map and added again on
		// each tap.
		noteBaloon = (BaloonLayout) inflater.inflate(R.layout.baloon_layout, null);
		RelativeLayout.LayoutParams layoutParams =
				new RelativeLayout.LayoutParams(200, 100);
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		noteBaloon.setLayoutParams(layoutParams);
		RelativeLayout baloonView =
				(RelativeLayout) noteBaloon.findViewById(R.id.baloon_view);
		ImageView buttonView =
				(ImageView) noteBaloon.findViewById(R.id.details_button);
		progressBar01 = (ProgressBar) findViewById(R.id.progressBar01);
		context = this;
		buttonView.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// The tapped coupon travels in the button's tag, which onTap(int) sets before
				// showing the balloon.
				SearchParameter.setCouponId(((Coupon)v.getTag()).getAngebot_id());
				Intent newActivity = new Intent(context, CouponDetailsActivity.class);
				context.startActivity(newActivity);
			}
		});
		baloonView.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				mapView.removeView(noteBaloon);
				noteBaloon.setVisibility(View.GONE);
			}
		});
		mapView = (MapView) findViewById(R.id.mapview);
		mapView.setBuiltInZoomControls(true);
		Drawable[] pins = new Drawable[9];
		pins[0] = getResources().getDrawable(R.drawable.schlemmen);
		pins[1] = getResources().getDrawable(R.drawable.spezial);
		pins[2] = getResources().getDrawable(R.drawable.schnellrestaurant);
		pins[3] = getResources().getDrawable(R.drawable.fruehstueck);
		pins[4] = getResources().getDrawable(R.drawable.cafe);
		pins[5] = getResources().getDrawable(R.drawable.schluerfen);
		pins[6] = getResources().getDrawable(R.drawable.freizeit);
		pins[7] = getResources().getDrawable(R.drawable.anzeigen);
		pins[8] = getResources().getDrawable(R.drawable.nicht_aktiv);

		CouponOverlay itemizedoverlay = new CouponOverlay(pins[0], this);
		List<Overlay> mapOverlays = mapView.getOverlays();
		if (couponsToShow != null)
		{
			int latMin = 0, lngMin = 0, latMax = 0, lngMax = 0;
			for (Coupon coupon : couponsToShow)
			{
				GeoPoint point = new GeoPoint((int) (coupon.getAngebot_geo_breite()*1e6),(int) (coupon.getAngebot_geo_laenge()*1e6));
				// A latitude of 0 is treated as "no coordinate". Such coupons still get a pin but
				// do not widen the bounding box.
				if (point.getLatitudeE6() != 0)
				{
					// The bounds start at 0 and 0 doubles as "not set yet", so the first valid
					// point always overwrites all four values.
					if (latMin > point.getLatitudeE6() || latMin == 0)
					{
						latMin = point.getLatitudeE6();
					}
					if (lngMin > point.getLongitudeE6() || lngMin == 0)
					{
						lngMin = point.getLongitudeE6();
					}
					if (latMax < point.getLatitudeE6() || latMax == 0)
					{
						latMax = point.getLatitudeE6();
					}
					if (lngMax < point.getLongitudeE6() || lngMax == 0)
					{
						lngMax = point.getLongitudeE6();
					}
				}
				// Type codes are grouped in tens: "10".."19" give pin 0, "20".."29" give pin 1,
				// and so on. Anything at 100 or above maps to the generic pin 5.
				int pinIndex = Integer.parseInt(coupon.getAngebot_typ(), 10)/10 - 1;
				if (pinIndex >= pins.length)
				{
					/* fuer alle Gaststaetten.... */
					pinIndex = 5;
				}
		    OverlayItem overlayitem = new OverlayItem(point, coupon.getAngebot_addr_name(), coupon.getAngebot_addr_strasse() + " " + coupon.getAngebot_addr_hausnr() + "\n" + coupon.getAngebot_addr_plz() + " " + coupon.getAngebot_addr_ort() + "\nTel.: "+coupon.getAngebot_addr_telefon());
		    // Each pin gets its bounds set to centre-bottom, so the tip of the marker sits on the
		    // coordinate rather than its top-left corner.
		    overlayitem.setMarker(itemizedoverlay.boundCenterBottomDrawable(pins[pinIndex]));
		    itemizedoverlay.addOverlay(overlayitem);
			}
			// populate() must run after all items are added, because ItemizedOverlay reads size()
			// and createItem() only then.
			itemizedoverlay.populateOverlays();
	    // The map is centred on the middle of the bounding box and zoomed to its span in
	    // microdegrees. If no coupon had a valid position, both stay 0.
	    mapView.getController().animateTo(new GeoPoint((latMin+latMax)/2,(lngMin+lngMax)/2));
	    mapView.getController().zoomToSpan(latMax-latMin,lngMax-lngMin);
	    mapOverlays.add(itemizedoverlay);
		}
		else if (couponToShow != null)
		{
			int pinIndex = Integer.parseInt(couponToShow.getAngebot_typ(), 10)/10 - 1;
			if (pinIndex >= pins.length)
			{
				/*
				 * das ist auch Gaststaette und kein eigener Branchen-Typ...
				 * Falscheingabe
				 */
				pinIndex = 5;
			}
			GeoPoint point = new GeoPoint((int) (couponToShow.getAngebot_geo_breite()*1e6),(int) (couponToShow.getAngebot_geo_laenge()*1e6));
	    OverlayItem overlayitem = new OverlayItem(point, couponToShow.getAngebot_addr_name(), couponToShow.getAngebot_addr_strasse() + " " + couponToShow.getAngebot_addr_hausnr() + "\n" + couponToShow.getAngebot_addr_plz() + " " + couponToShow.getAngebot_addr_ort() + "\nTel.: "+couponToShow.getAngebot_addr_telefon());
	    overlayitem.setMarker(itemizedoverlay.boundCenterBottomDrawable(pins[pinIndex]));
	    itemizedoverlay.addOverlay(overlayitem);
	    mapView.getController().animateTo(point);
	    mapOverlays.add(itemizedoverlay);
			itemizedoverlay.populateOverlays();
	    // The details button is hidden because the detail view of the single coupon is reached
	    // from elsewhere; only list pins open details.
	    buttonView.setVisibility(View.GONE);
	    // A route requested before the screen was opened is started directly once the pin is
	    // placed.
	    if (shouldShowRoute)
	    {
	    	showRouteTo(couponToShow);
	    }
		}
		else
		{
			// Without a coupon, the overlay draws the search radius instead of pins. The single
			// item only gives the overlay something tappable at the search centre.
			drawRadius = true;
			GeoPoint point = new GeoPoint((int) (SearchParameter.getLatitude()*1e6),(int) (SearchParameter.getLongitude()*1e6));
	    OverlayItem overlayitem = new OverlayItem(point, "Radius", "Radius");
	    // The marker is set to null so that no pin is drawn for the radius item.
	    overlayitem.setMarker(null);
	    itemizedoverlay.addOverlay(overlayitem);
	    mapView.getController().animateTo(point);
			itemizedoverlay.populateOverlays();
	    mapOverlays.add(itemizedoverlay);
	    buttonView.setVisibility(View.GONE);
		}
  }


	/**
	 * Menuepunkte hinzufuegen
	 */
  @Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);
		menu.add(Menu.NONE, Menu.FIRST, Menu.NONE, "Standard");
		menu.add(Menu.NONE, Menu.FIRST + 1, Menu.NONE, "Satellit");
		// The route and navigation entries only make sense with a target coupon. Which coupon that
		// is can change with each tap.
		if (couponToRoute != null)
		{
			if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION) ||
					getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS))
			{
				// nur wenn eine Koordinate verfuegbar ist und wenn GPS irgendwie vorhanden ist
				menu.add(Menu.NONE, Menu.FIRST + 2, Menu.NONE, "Route");
			}
			// The external navigation entry is only offered if at least one app can handle the map
			// URL; otherwise startActivity would fail.
			Uri location =
				Uri.parse("http://maps.google.de/maps?hl=de&gl=de&rlz=1Y1DADU_deDE481&q=" +
						couponToRoute.getAngebot_geo_breite() + "," + couponToRoute.getAngebot_geo_laenge());
			Intent mapIntent = new Intent(Intent.ACTION_VIEW, location);
			PackageManager packageManager = getPackageManager();
			List<ResolveInfo> activities = packageManager.queryIntentActivities(mapIntent, 0);
			boolean isIntentSafe = activities.size() > 0;
			if (isIntentSafe)
			{
				// nur wenn es dafuer eine App gibt (was wohl i.a. Google Maps ist)
				menu.add(Menu.NONE, Menu.FIRST + 3, Menu.NONE, "Navigation");
			}
		}
		return true;
	}


	/**
  * Wenn das Options-Menu geoeffnet wird, werden noch die Handlefuehrungsmenuepunkte trotz GPS-Unavailability angezeigt, Workaround
  */
  @Override
  public boolean onMenuOpened(int featureId, Menu menu)
  {
  	boolean erg = false;
      // This only runs for the action bar menu. Route and navigation are hidden first and then
      // shown again only when a target exists and the checks pass, so a stale menu from an earlier
      // tap does not keep them.
      if(featureId == Window.FEATURE_ACTION_BAR && menu!=null)
      {
          try
          {
          	if (menu == null)
          	{
							Toast.makeText(this, "Menu == null", Toast.LENGTH_LONG).show();
          	}
          	MenuItem mi1 = menu.findItem(Menu.FIRST + 2);
          	MenuItem mi2 = menu.findItem(Menu.FIRST + 3);
          	if (mi1 != null)
          	{
          		mi1.setVisible(false);
          	}
          	if (mi2 != null)
          	{
          		mi2.setVisible(false);
          	}
            if (couponToRoute != null)
            {
            	if (mi1 != null)
            	{
            		menu.findItem(Menu.FIRST + 2).setVisible(
            				getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION) ||
            				getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS));
            	}
            	Uri location =
            			Uri.parse("http://maps.google.de/maps?hl=de&gl=de&rlz=1Y1DADU_deDE481&q=" +
            					couponToRoute.getAngebot_geo_breite() + "," + couponToRoute.getAngebot_geo_laenge());
            	Intent mapIntent = new Intent(Intent.ACTION_VIEW, location);
                List<ResolveInfo> activities = getPackageManager().queryIntentActivities(mapIntent, 0);
                erg = activities.size() > 0;
            	if (mi2 != null)
            	{
            		menu.findItem(Menu.FIRST + 3).setVisible(erg);
            	}
            }

          }
          catch (Exception e)
          {
        		Toast.makeText(this, e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
          }
      }

      // The return value of the parent is passed on unchanged; erg only controls visibility.
      return super.onMenuOpened(featureId, menu);
  }

	/**
	 * Menuepunkte behandeln
	 */
  @Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean ret = true;
		switch (item.getItemId())
		{
		case Menu.FIRST:
			mapView.setSatellite(false);
			break;
		case Menu.FIRST + 1:
			mapView.setSatellite(true);
			break;
		case Menu.FIRST + 2:
			showRouteTo(couponToRoute);
			break;
		// Availability is checked again here, because the app list can change after the menu was
		// built.
		case Menu.FIRST + 3:
			Uri location = Uri.parse("http://maps.google.de/maps?hl=de&gl=de&rlz=1Y1DADU_deDE481&q=" +
					couponToRoute.getAngebot_geo_breite() + "," + couponToRoute.getAngebot_geo_laenge());
			Intent mapIntent = new Intent(Intent.ACTION_VIEW, location);
			PackageManager packageManager = getPackageManager();
			List<ResolveInfo> activities = packageManager.queryIntentActivities(mapIntent, 0);
			boolean isIntentSafe = activities.size() > 0;
			if (isIntentSafe)
			{
				Intent chooser = Intent.createChooser(mapIntent, "App wählen");
				startActivity(chooser);
			}
			break;
		default:
			ret = false;
		}
		return ret;
	}


	/**
	 * Klasse, die das Einzeichnen der Route-Overlays verantwortet
	 */
	public class RoutePathOverlay extends Overlay
	{
	  private final List<GeoPoint> _points;
	  private int _pathColor;
	  private boolean _drawStartEnd;

	  public RoutePathOverlay(List<GeoPoint> points)
	  {
	    this(points, Color.rgb(25, 25, 255), true);
	  }

	  public RoutePathOverlay(List<GeoPoint> points, int pathColor, boolean drawStartEnd)
	  {
	    _points = points;
	    _pathColor = pathColor;
	    _drawStartEnd = drawStartEnd;
	  }

	  private void drawOval(Canvas canvas, Paint paint, Point point)
	  {
	    Paint ovalPaint = new Paint(paint);
	    ovalPaint.setStyle(Paint.Style.FILL_AND_STROKE);
	    ovalPaint.setStrokeWidth(2);

	    int _radius = 6;
	    RectF oval = new RectF(point.x - _radius, point.y - _radius, point.x + _radius, point.y + _radius);

	    canvas.drawOval(oval, ovalPaint);
	  }

	  @Override
	  public boolean draw(Canvas canvas, MapView mapView, boolean shadow, long when)
	  {
	    Projection projection = mapView.getProjection();
	    // The shadow pass is skipped so the route is drawn only once per frame.
	    if (shadow == false && _points != null)
	    {
	      Point startPoint = null, endPoint = null;
	      Path path = new Path();
	      for(int i = 0; i < _points.size(); i++)
	      {
	        GeoPoint gPointA = _points.get(i);
	        Point pointA = new Point();
	        projection.toPixels(gPointA, pointA);
	        if (i == 0)
	        {
	          startPoint = pointA;
	          path.moveTo(pointA.x, pointA.y);
	        }
	        else
	        {
	          // endPoint stays null for a route with a single point, so only the start dot is
	          // drawn then.
	          if (i == _points.size() - 1)
	          {
	              endPoint = pointA;
	          }
	          path.lineTo(pointA.x, pointA.y);
	        }
	      }

	      Paint paint = new Paint();
	      paint.setAntiAlias(true);
	      paint.setColor(_pathColor);
	      paint.setStyle(Paint.Style.STROKE);
	      paint.setStrokeWidth(8);
	      paint.setAlpha(255);
	      if (getDrawStartEnd())
	      {
		      if (startPoint != null)
		      {
		      	drawOval(canvas, paint, startPoint);
		      }
		      if (endPoint != null)
		      {
		      	drawOval(canvas, paint, endPoint);
		      }
	      }
	      // The line is drawn twice: a wide dark stroke and then a narrow lighter stroke over it,
	      // giving a bordered line.
	      if (!path.isEmpty())
	      {
	        canvas.drawPath(path, paint);
	        paint.setColor(Color.rgb(80, 80, 255)); // eine Spur heller
	        paint.setStyle(Paint.Style.STROKE);
	        paint.setStrokeWidth(3);
	        paint.setAlpha(220);
	        canvas.drawPath(path, paint); // innen
	      }
	    }
	    return super.draw(canvas, mapView, shadow, when);
	  }

	  public boolean getDrawStartEnd()
	  {
	    return _drawStartEnd;
	  }

	  public void setDrawStartEnd(boolean markStartEnd)
	  {
	    _drawStartEnd = markStartEnd;
	  }
	}


	/**
	 * Listener fuer die Location
	 */
  private LocationListener locationListener = new LocationListener()
  {
		public void onLocationChanged(Location location)
		{
			if (location != null)
			{
				currentLocation = location;
				LocationManager locationManager =
						(LocationManager) getSystemService(Context.LOCATION_SERVICE);
				// A single fix is enough; updates are stopped right away so that the route is
				// requested only once.
				locationManager.removeUpdates(this);
				requestRoute(location);
				progressBar01.setVisibility(View.GONE); // Hourglass abschalten
			}
		}

		public void onProviderDisabled(String provider)
		{
		}

		public void onProviderEnabled(String provider)
		{
		}

		public void onStatusChanged(String provider, int status, Bundle extras)
		{
		}
  };


  /**
   * Stoppt das Berechnen der route
   */
  @Override
  protected void onPause()
  {
    super.onPause();
		LocationManager locationManager =
				(LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// Updates are stopped when leaving the screen so that the GPS does not keep running and no
		// callback arrives after the pause.
		locationManager.removeUpdates(locationListener);
		progressBar01.setVisibility(View.GONE); // Hourglass abschalten
  }


  /**
   * Start des Berechnens der Route, jedoch wird die eigentliche Route im Callback angefordert
   *
   * @param coupon
   */
  private void showRouteTo(Coupon coupon)
	{
		// The last known fix is reused; a GPS request is only made when none exists yet, and the
		// route then follows in the listener.
		if (currentLocation != null)
		{
			requestRoute(currentLocation);
		}
		else
		{
			Toast.makeText(this, "Ihre Position wird ermittelt...", Toast.LENGTH_SHORT).show();
			progressBar01.setVisibility(View.VISIBLE); // Hourglass einschalten
			LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			// The listener is called every 1000 ms with no minimum distance, but it unregisters
			// itself after the first fix. A device without GPS asks the network.
			locationManager.requestLocationUpdates(Global.getLocationProvider(this), 1000, 0, locationListener);
		}
	}


  /**
   * Anfordern der Route ueber die JSON-basierte Route
   *
   * @param location geographischer Ort, wo sich das Smartphone befindet (dessen Node wird verwendet)
   */
  public void requestRoute(Location location)
	{
		Toast.makeText(context, "Route wird berechnet...", Toast.LENGTH_SHORT).show();
		progressBar01.setVisibility(View.VISIBLE); // Hourglass einschalten
		double lat = location.getLatitude();
		double lng = location.getLongitude();
		AQuery aq = new AQuery(context);
		final String url = System.getProperty("directions.url", "http://maps.googleapis.com") + "/maps/api/directions/json?origin=" +
				 lat + "," + lng + "&destination=" + couponToRoute.getAngebot_geo_breite() + "," + couponToRoute.getAngebot_geo_laenge() + "&sensor=true";
		// AQuery calls routeCallback on this object by name via reflection, so the method must
		// stay public with exactly this signature.
		aq.ajax(url, JSONObject.class, this, "routeCallback");
	}


	/**
	 * Dekodierung langer String-Wegpunkte aus dem JSON-Objekt in eine List&lt;GeoPoint&gt;
	 *
	 * @param encoded der String
	 * @return Liste der geographischen Wegpunkte
	 */
	public List<GeoPoint> decodePolyLine(final String encoded)
	{
	  List<GeoPoint> array = new ArrayList<GeoPoint>();
	  int index = 0;
	  int len = encoded.length();
	  int lat = 0, lng = 0;
	  while (index < len)
	  {
	    int b, shift = 0, result = 0;
	    do
	    {
	      // Each character carries five payload bits after subtracting 0x3F; bit 0x20 marks that
	      // another chunk of the same value follows, so the loop ends on the first character below
	      // 0x20 or at the end of the string.
	      b = encoded.charAt(index++) - 0x3F;
	      result |= (b & 0x1F) << shift;
	      shift += 5;
	    } while (b >= 0x20 && index < len);
	    // The lowest bit holds the sign (zigzag form): an odd result means a negative delta, so
	    // ~(result >> 1) restores it. For example, result 3 gives -2 and result 4 gives 2.
	    int dlat = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
	    // Values are stored as deltas from the previous point, so lat and lng are running sums
	    // across the whole string.
	    lat += dlat;

	    shift = 0;
	    result = 0;
	    // The longitude is read whenever a character remains. At the end of a truncated
	    // string, the previous lng is kept for the last point.
	    if (index < len)
	    {
	      do
	      {
	          b = encoded.charAt(index++) - 0x3F;
	          result |= (b & 0x1F) << shift;
	          shift += 5;
	      } while (b >= 0x20 && index < len);

	      int dlng = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
	      lng += dlng;
	    }
      // Encoded polylines use 1e5 precision and GeoPoint expects microdegrees (1e6), hence the
      // factor 10. For example, 5012345 becomes 50123450, which is 50.12345 degrees.
      GeoPoint gp = new GeoPoint((int) (lat * 1e1), (int) (lng * 1e1));
	    array.add(gp);
	  }
	  return array;
	}


	/**
	 * Wird im Callback aufgerufen, wenn der Webserver geantwortet hat
	 *
	 * @param url aufgerufene URL mitsamte Request-Parametern
	 * @param json das JSON-Objekt
	 * @param status Status des Requests (z.B. Fehler)
	 */
	public void routeCallback(String url, JSONObject json, AjaxStatus status)
	{
		// ohne Antwort (z.B. Netzwerkfehler) gibt es keine Route
		if (json == null)
		{
			progressBar01.setVisibility(View.GONE); // Hourglass abschalten
			return;
		}
		try
		{
			// Only the first route is used. Its bounds set the zoom, and its overview line gives
			// the path.
			JSONObject route   = json.getJSONArray("routes").getJSONObject(0);
			List<GeoPoint> points = decodePolyLine(
				route.getJSONObject("overview_polyline").getString("points"));
			JSONObject bounds  = route.getJSONObject("bounds");
			JSONObject maxi    = bounds.getJSONObject("northeast");
			JSONObject mini    = bounds.getJSONObject("southwest");
			int maxLat = (int) (maxi.getDouble("lat")*1e6);
			int maxLng = (int) (maxi.getDouble("lng")*1e6);
			int minLat = (int) (mini.getDouble("lat")*1e6);
			int minLng = (int) (mini.getDouble("lng")*1e6);
	    mapView.getController().animateTo(new GeoPoint((minLat+maxLat)/2,(minLng+maxLng)/2));
	    mapView.getController().zoomToSpan(maxLat-minLat,maxLng-minLng);
			// Any earlier route overlay is removed first, so that a repeated request does not
			// stack paths.
			if (routeOverlay != null)
			{
				mapView.getOverlays().remove(routeOverlay);
			}
			routeOverlay = new RoutePathOverlay(points);
			mapView.getOverlays().add(routeOverlay);
			isRouteDisplayed = true;
		}
		catch (JSONException e1)
		{
			// On a parse error, for example no route found, the old route stays on the map and
			// isRouteDisplayed is left unchanged.
			e1.printStackTrace();
			Toast.makeText(context, "Es konnte keine Route berechnet werden.", Toast.LENGTH_LONG).show();
		}
		// The progress bar is hidden on success and on JSON errors alike.
		progressBar01.setVisibility(View.GONE); // Hourglass abschalten
	}


	/**
	 * ListenOverlay, damit Coupons anguckbar werden
	 */
	public class CouponOverlay extends ItemizedOverlay<OverlayItem>
	{
		private ArrayList<OverlayItem> mOverlays = new ArrayList<OverlayItem>();

	  public CouponOverlay(Drawable defaultMarker)
	  {
	    super(defaultMarker);
	  }


	  public CouponOverlay(Drawable defaultMarker, Context context)
	  {
	    super(boundCenterBottom(defaultMarker));
	  }


	  /*
	   * Macht boundCenterBottom aus ItemizedOverlay von aussen nutzbar.
	   */
	  public Drawable boundCenterBottomDrawable(Drawable drawable)
	  {
	  	return boundCenterBottom(drawable);
	  }


	  @Override
		public void draw (Canvas canvas, MapView mapView, boolean shadow)
	  {
	    if (shadow == false)
	    {
	    	// In radius mode the pins are not drawn: only a translucent fill, a 3-pixel centre dot
	    	// and an outline. The radius is the distance in km converted to metres, at the scale of
	    	// the search position's latitude.
	    	if (drawRadius)
	    	{
	      	final Projection projection = mapView.getProjection();
	        final Point pt = new Point();
	    		GeoPoint geo = new GeoPoint((int) (SearchParameter.getLatitude()*1e6),(int) (SearchParameter.getLongitude()*1e6));
	        projection.toPixels(geo, pt);
	        final float circleRadius = (float) (projection.metersToEquatorPixels(SearchParameter.getDistance()*1000) / Math.cos(Math.toRadians(SearchParameter.getLatitude())));
	        Paint innerCirclePaint = new Paint();
	        innerCirclePaint.setColor(Color.rgb(0, 255, 50));//set the color
	        innerCirclePaint.setAlpha(40);//set the alpha
	        innerCirclePaint.setAntiAlias(true);
	        innerCirclePaint.setStyle(Paint.Style.FILL);

	        canvas.drawCircle(pt.x, pt.y, circleRadius, innerCirclePaint);
	        innerCirclePaint.setColor(Color.rgb(0, 0, 255));//set the color
	        canvas.drawCircle(pt.x, pt.y, 3, innerCirclePaint);
	        innerCirclePaint.setColor(Color.rgb(0, 50, 255));//set the color
	        innerCirclePaint.setAntiAlias(true);
	        innerCirclePaint.setStyle(Paint.Style.STROKE);
	        canvas.drawCircle(pt.x, pt.y, circleRadius, innerCirclePaint);
	        // The zoom to the radius happens only on the first draw, because the projection is
	        // only valid during drawing; later zooming by the user is then kept.
	        if (!zoomedToSpan)
	        {
	        	// Screen pixels of the circle's bounding square are converted back to coordinates
	        	// so that zoomToSpan covers the whole circle.
	        	GeoPoint min = projection.fromPixels((int)(pt.x-circleRadius),(int)(pt.y-circleRadius));
	        	GeoPoint max = projection.fromPixels((int)(pt.x+circleRadius),(int)(pt.y+circleRadius));
			    	mapView.getController().zoomToSpan(max.getLatitudeE6()-min.getLatitudeE6(),max.getLongitudeE6()-min.getLongitudeE6());
	        	zoomedToSpan = true;
	        }
	    	}
	    	else
	    	{
	    		super.draw(canvas, mapView, shadow);
	    	}
		  }
	  }

	  public void addOverlay(OverlayItem overlay)
	  {
	    mOverlays.add(overlay);
	  }
	  public void populateOverlays ()
	  {
	    populate();
	  }

	  @Override
	  protected OverlayItem createItem(int i)
	  {
	    return mOverlays.get(i);
	  }

	  @Override
	  public int size()
	  {
	    return mOverlays.size();
	  }

	  @Override
	  public boolean onTap(GeoPoint p, MapView mapView)
	  {
	    // Any tap on the map closes the balloon and refreshes the menu, so route entries follow
	    // the current selection.
	    mapView.removeView(noteBaloon);
	    noteBaloon.setVisibility(View.GONE);
      invalidateOptionsMenu();
      return super.onTap(p, mapView);
	  }

	  @Override
	  protected boolean onTap(int index)
	  {
	    // In radius mode there is no coupon behind the item, so the route target is cleared.
	    if (couponsToShow == null && couponToShow == null)
	    {
		    couponToRoute = null;
	    }
	    else
	    {
		    mapView.removeView(noteBaloon);
		    noteBaloon.setVisibility(View.VISIBLE);
		    OverlayItem noteOverlay = createItem(index);
		    Coupon coupon = null;
		    if (couponsToShow != null)
		    {
		    	// The list index matches the pin index because items were added in list order.
		    	coupon = couponsToShow.get(index);
		    }
		    else
		    {
		    	coupon = couponToShow;
		    }
		    couponToRoute = coupon;
	      TextView textTitle =
	          (TextView) noteBaloon.findViewById(R.id.textTitle);
	      textTitle.setText(coupon.getAngebot_addr_name());
	      TextView textLocation =
	          (TextView) noteBaloon.findViewById(R.id.textLocation);
	      textLocation.setText(coupon.getAngebot_addr_strasse() + " " + coupon.getAngebot_addr_hausnr() + "\n" + coupon.getAngebot_addr_plz() + " " + coupon.getAngebot_addr_ort() + "\nTel.: "+coupon.getAngebot_addr_telefon());
	      // The same tens grouping as for the pins selects the category icon; the category list holds
	      // the icons in that order.
	      int branche = Integer.parseInt(coupon.getAngebot_typ(), 10)/10 - 1;
	      ImageView iconBranch =
	          (ImageView) noteBaloon.findViewById(R.id.iconBranch);
	      iconBranch.setBackgroundResource(CategoryListActivity.items[branche].imageResourceId);
	      ((ImageView) noteBaloon.findViewById(R.id.details_button)).setTag(coupon);
	      // Zeige und zentriere Karte.
	      mapView.getController().animateTo(noteOverlay.getPoint());
	      MapView.LayoutParams params =
	          new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT,
	              MapView.LayoutParams.WRAP_CONTENT, noteOverlay.getPoint(),
	              MapView.LayoutParams.BOTTOM_CENTER);
	      // The balloon is anchored at its bottom centre to the pin coordinate, so it moves along
	      // with the map.
	      mapView.addView(noteBaloon, params);
	      invalidateOptionsMenu();
	    }
	    return true;
	  }
	}
}
