/*
 * Main screen: a fixed list of offer categories with count badges, plus controls for the search
 * position (device location or a place picked from a list) and the search radius. Position and
 * radius live in SearchParameter. A location fix, a slider release or an updateActivity call runs
 * updateCount. It asks the server for offer counts per category, writes them into the static items
 * array and refreshes the adapter, which reads that same array. Location updates start only on a
 * button tap and are removed on the first fix, on pause and before the place list opens.
 */
package de.elvano.schlemmerblock;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import de.elvano.schlemmerblock.customcontrol.ExtendedListActivity;
import de.elvano.schlemmerblock.data.SearchParameter;
import de.elvano.schlemmerblock.helper.APIRequest;
import de.elvano.schlemmerblock.helper.Global;
import de.elvano.schlemmerblock.partner.CaptureActivity;
import de.elvano.schlemmerblock.staticclass.MenuListItem;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends ExtendedListActivity implements SeekBar.OnSeekBarChangeListener, LocationListener
{
	/**
	 * Static view fields point at the views of the most recently created instance; onPause, the
	 * listeners and updateCount all use them.
	 */
	static Button buttonGeo;
	static Button buttonLocation;
	static Button buttonDistance;
	static SeekBar sliderDistance;
	static ProgressBar progressBarGeo;
	
    /**
     * Category rows in display order, each with an icon resource (0 means no icon), a title and an
     * id. Entry 0 is the total of current blocks. The badge field is written by updateCount and
     * read by the adapter and by onListItemClick.
     */
    public static MenuListItem[] items = new MenuListItem[]
    {
        new MenuListItem(0, "Aktuelle Schlemmerblöcke", 0),
              
        new MenuListItem(R.drawable.schlemmen, "2:1-Restaurant", 10),
        new MenuListItem(R.drawable.spezial, "2:1-Restaurant, spezial", 20),
        new MenuListItem(R.drawable.schnellrestaurant, "2:1-Schnellrestaurant", 30),
        new MenuListItem(R.drawable.fruehstueck, "2:1-Frühstück/Brunch", 40),
        new MenuListItem(R.drawable.cafe, "2:1-Café/Eiscafé", 50),
                
        new MenuListItem(R.drawable.schluerfen, "2:1-Schlürfen", 60),
        new MenuListItem(R.drawable.freizeit, "2:1-Freizeit", 70),
        new MenuListItem(R.drawable.anzeigen, "Extra-Prozente", 80),
        new MenuListItem(R.drawable.nicht_aktiv, "Nicht aktiv", 90),
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);    
		
        Global.initialize(this, getApplicationContext());

        // SearchParameter must be initialized before the stored distance is read for the slider
        // and its button below.
        SearchParameter.initialize();
        
		// Location
		buttonGeo = (Button)findViewById(R.id.buttonGeo);
		// The position button is disabled on devices that report neither a location feature nor
		// GPS.
		buttonGeo.setEnabled(getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION) ||
							 getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS));
		buttonLocation = (Button)findViewById(R.id.buttonLocation);
		buttonDistance = (Button)findViewById(R.id.buttonDistance);
		sliderDistance = (SeekBar)findViewById(R.id.sliderDistance);
		progressBarGeo = (ProgressBar)findViewById(R.id.progressBarGeo);
		final ImageView imageLogo = (ImageView)findViewById(R.id.imageLogo);
		
		// Distance
		sliderDistance.setProgress(SearchParameter.getDistance());
		sliderDistance.setOnSeekBarChangeListener(this);
		buttonDistance.setText(SearchParameter.getDistance() + " km");
        
        Global.markActivitiesForUpdating();
        
        // The adapter's own list stays empty; getCount and getView read the static items array
        // instead.
        adap = new EfficientAdapter(this, 1);
        setListAdapter(adap);
        
		// The logo animation plays once at start, and the logo is then set to GONE so it no longer
		// takes up layout space.
		final Animation animation = AnimationUtils.loadAnimation(this, R.anim.logo);
		animation.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{
			}
			
			@Override
			public void onAnimationRepeat(Animation animation)
			{				
			}
			
			@Override
			public void onAnimationEnd(Animation animation)
			{
				imageLogo.setVisibility(View.GONE);
			}
		});
		imageLogo.startAnimation(animation);
    }
 
	@Override
	protected void onResume()
	{
		super.onResume();
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		// Cancels updates requested by buttonGeoClicked when the screen leaves the foreground, and
		// hides the spinner.
		LocationManager lm = (LocationManager)getSystemService(LOCATION_SERVICE);
		lm.removeUpdates(this);
		progressBarGeo.setVisibility(View.GONE);
	}
 
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		
		// In this class, Global preferences are saved only here, when the activity is destroyed.
		Global.savePreferences();
	}

	public void buttonGeoClicked(View sender)
	{
		Toast.makeText(this, "Ihre Position wird ermittelt...", Toast.LENGTH_SHORT).show();
		
		LocationManager lm = (LocationManager)getSystemService(LOCATION_SERVICE);
		// Requests fixes every 1000 ms with no minimum distance, from GPS or, on a device without
		// it, from the network. The first non-null fix stops the updates again in onLocationChanged.
		lm.requestLocationUpdates(Global.getLocationProvider(this), 1000, 0.0f, this);
		progressBarGeo.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onLocationChanged(Location location)
	{
		// A null fix is ignored, so the updates and the spinner stay active until a real position
		// arrives.
		if(location != null)
		{
			LocationManager lm = (LocationManager)getSystemService(LOCATION_SERVICE);
			lm.removeUpdates(this);
			progressBarGeo.setVisibility(View.GONE);
			
			double lat = location.getLatitude();
			double lng = location.getLongitude();
			
	        // A device position replaces any chosen place. Zip and place name are cleared, so
	        // updateCount labels the button with "current position". The coordinates are narrowed
	        // to float.
	        SearchParameter.setLatitude((float)lat);
	        SearchParameter.setLongitude((float)lng);
	        SearchParameter.setZip(null);
	        SearchParameter.setLocation(null);
	        updateCount();
	        
	        Toast.makeText(this, "Ihre Position wird für die Gutscheinsuche verwendet", Toast.LENGTH_SHORT).show();
		}
	}
	
	public void openList(View sender)
	{
		// Position updates stop before the place list opens, so a late fix cannot change the
		// search position while the list is shown.
		LocationManager lm = (LocationManager)getSystemService(LOCATION_SERVICE);
		lm.removeUpdates(this);
		Intent newActivity = new Intent(this, LocationListActivity.class);
		startActivityForResult(newActivity, 1000);
	}
	
	public void buttonDistanceClicked(View sender)
	{
		// Toggles between the slider and the two location buttons: while the slider is visible,
		// both buttons are hidden, and the reverse.
		boolean sliderHidden = (sliderDistance.getVisibility() == View.GONE);
		sliderDistance.setVisibility(sliderHidden ? View.VISIBLE : View.GONE);
		buttonGeo.setVisibility(sliderHidden ? View.GONE : View.VISIBLE);
		buttonLocation.setVisibility(sliderHidden ? View.GONE : View.VISIBLE);
	}
	
	@Override
	public void updateActivity()
	{
		updateCount();
	}
	
	/**
	 * Callback of the request in flight. It is kept so that the next updateCount can abort it
	 * before a stale answer overwrites the badges.
	 */
	private AjaxCallback<JSONObject> cbCouponCount = null;
	
	public void updateCount()
	{
		// A latitude of 0.0 counts as "no position set", and the button blinks with a prompt. The
		// count request below is still sent with those values.
		if(SearchParameter.getLatitude() == 0.0f)
		{
	        buttonLocation.setText("Bitte hier Ort wählen");
	        // Clearing the animation first lets a repeated call restart the blink from the
	        // beginning.
	        buttonLocation.clearAnimation();
	        
	        final Animation animationBlink = AnimationUtils.loadAnimation(this, R.anim.blink);
	        buttonLocation.startAnimation(animationBlink);
		}
		else
		{
			buttonLocation.clearAnimation();
			if(SearchParameter.getLocation() == null)
		        buttonLocation.setText("Hier Ort wählen: Aktuelle Position");
			else
		        buttonLocation.setText("Hier Ort wählen: " + SearchParameter.getLocation());
		}
		
		// AJAX
    	AQuery aq = new AQuery(this);
    	
    	// Asks for offer counts around the current coordinates within the chosen radius, grouped
    	// by offer type. For example, a radius of 25 is sent as distance=25.
    	final APIRequest request = new APIRequest("angebot", "getlistcountbyposition");

    	request.addParameter("lat", SearchParameter.getLatitude());
    	request.addParameter("long", SearchParameter.getLongitude());
    	request.addParameter("distance", SearchParameter.getDistance());
    	request.addParameter("group_by", "angebot_typ");
    	
    	// Aborting the previous callback means only the latest request can update the badges.
    	if(cbCouponCount != null)
    		cbCouponCount.abort();
    	cbCouponCount = new AjaxCallback<JSONObject>()
    	{
    		@Override
    		public void failure(int statusCode, String error)
    		{
    			super.failure(statusCode, error);
    		}
    		
    		@Override
    		public void callback(String url, JSONObject jsonData, AjaxStatus status)
    		{
    			try
    			{    				
    				JSONObject data = jsonData.getJSONObject("data");
    				JSONObject categoryCount = data.getJSONObject("angebot_type");
    				
    				// The "bloecke" total feeds entry 0. Every other entry reads its count from
    				// "angebot_type", keyed by the entry id as a string, for example "10"; a type
    				// the answer leaves out has no offers and counts 0.
    				items[0].badge = data.getInt("bloecke");
    				
    				for(int i = 1 ; i < items.length ; i++)
    					items[i].badge = categoryCount.optInt("" + items[i].id);
    				
    				// Redraws every row, so the new badge numbers and text colors show.
    				adap.notifyDataSetChanged();
			}
    			catch (JSONException e)
    			{
				// Without "data", "angebot_type" or "bloecke" no badge changes.
				e.printStackTrace();
			}
                 }
    	};

    	request.setAq(aq);
    	// The view progressBar01 is shown while the request runs.
    	aq.progress(R.id.progressBar01).ajax(request.getUrl(), request.getParams(), JSONObject.class, cbCouponCount);
	}
	
    /**
     * Row adapter over the static items array. Each inflated row stores a ViewHolder in its tag,
     * so findViewById runs once per row and not on every recycle.
     */
    public static class EfficientAdapter extends ArrayAdapter<String> implements Filterable
    {
        private Context context;
        private LayoutInflater mInflater;

        public EfficientAdapter(Context context, int textViewResourceId)
        {
            super(context, textViewResourceId);
            mInflater = LayoutInflater.from(context);
            this.context = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder holder;

            if (convertView == null)
            {
                convertView = mInflater.inflate(R.layout.adapter_category, null);

                holder = new ViewHolder();
                holder.text1 = (TextView) convertView.findViewById(R.id.text1);
                holder.textBadge = (TextView) convertView.findViewById(R.id.textBadge);

                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) convertView.getTag();
            }

            // Icon size is 50 dp in pixels. At a display density of 2.0 that gives a 100 px
            // square, and the 10 dp padding below becomes 20 px.
            final int imgSize =
                                (int)TypedValue.applyDimension(
                                    TypedValue.COMPLEX_UNIT_DIP,
                                    50, context.getResources().getDisplayMetrics());
            
            // Entries with an icon id of 0 get no icon. The icon is cleared explicitly because a
            // recycled row may still carry another category's icon.
            if (items[position].imageResourceId > 0)
            {
                Drawable img = getContext().getResources().getDrawable(items[position].imageResourceId);
                img.setBounds(0, 0, imgSize, imgSize);
                holder.text1.setCompoundDrawables(img, null, null, null);
                holder.text1.setCompoundDrawablePadding(
                                    (int)TypedValue.applyDimension(
                                        TypedValue.COMPLEX_UNIT_DIP,
                                        10, context.getResources().getDisplayMetrics()));
            }
            else
            {
                holder.text1.setCompoundDrawables(null, null, null, null);
            }

            holder.text1.setText(items[position].title);
            // Categories without offers are drawn light grey, and their badge still reads "0".
            holder.text1.setTextColor(items[position].badge > 0 ? Color.BLACK : Color.LTGRAY);
            
            holder.textBadge.setText("" + items[position].badge);
            
            return convertView;
        }

        static class ViewHolder
        {
            TextView text1;
            TextView textBadge;
        }

		/**
		 * Every row reports view type 1. getViewTypeCount adds one to the base count so that 1 is
		 * a valid type index.
		 */
		@Override
		public int getItemViewType(int position)
		{
			return 1;
		}
		
		@Override
		public int getViewTypeCount()
		{
			return super.getViewTypeCount() + 1;
		}

		@Override
		public int getCount()
		{
			return items.length;
		}
		
		/**
		 * Rows are identified only by position; onListItemClick indexes items directly and never
		 * uses the item or the id.
		 */
		@Override
		public String getItem(int position)
		{
			return null;
		}
		
		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		@Override
		public Filter getFilter()
		{
			return null;
		}
    }

	private EfficientAdapter adap;

	/**
	 * While dragging, only the label changes, and a progress of 0 is shown as 1 km. If the call
	 * comes from another seek bar, its value is copied to sliderDistance.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
		int p = progress;
		
		if(p < 1)
			p = 1;
		
		buttonDistance.setText(p + " km");
		
		if(seekBar != sliderDistance)
			sliderDistance.setProgress(progress);
	}
	
	public void onStartTrackingTouch(SeekBar seekBar)
	{
	}
	
	/**
	 * Releasing the slider restores the buttons and stores the distance with a minimum of 1 before
	 * refreshing the counts. For example, a release at 0 stores 1.
	 */
	public void onStopTrackingTouch(SeekBar seekBar)
	{
		sliderDistance.setVisibility(View.GONE);
		buttonGeo.setVisibility(View.VISIBLE);
		buttonLocation.setVisibility(View.VISIBLE);
		
		int p = seekBar.getProgress();
		
		if(p < 1)
			p = 1;
		
		SearchParameter.setDistance(p);
		updateCount();
	}

	@Override
	public void onProviderDisabled(String provider)
	{
	}

	@Override
	public void onProviderEnabled(String provider)
	{
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras)
	{
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);
		
		// Item id 2 is matched in onOptionsItemSelected, which opens the scanner.
		MenuItem mi = menu.add(0, 2, 0, "QR");
		mi.setIcon(R.drawable.qr);
		mi.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		
        return true;
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean result;
		
		switch(item.getItemId())
		{
			case 2:
			{
				final Intent newActivity = new Intent(this, CaptureActivity.class);
				startActivity(newActivity);
				result = true;
				break;
			}
				
			default:
				result = super.onOptionsItemSelected(item);
		}
		
		return result;
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		super.onListItemClick(l, v, position, id);
		
		// Only categories with at least one offer respond to a tap. Both branches set the branch
		// id. Position 0 opens the block list, and any other position also passes its id to
		// CouponListActivity before opening it.
		if(items[position].badge > 0)
		{
			SearchParameter.setBranchId(items[position].id);
			
			if(position == 0)
			{
				final Intent newActivity = new Intent(this, SBLListActivity.class);
				startActivity(newActivity);
			}
			else
			{
				CouponListActivity.setCategoryId(items[position].id);
				
				final Intent newActivity = new Intent(this, CouponListActivity.class);
				startActivity(newActivity);
			}
		}
	}
}
