/*
 * Shows the details of one offer and reloads them on request. updateCoupon fetches the offer from
 * the API and maps it into the static coupon, then calls updateView. updateView fills every
 * section of the layout from coupon and starts a second request for the logo, the gallery and the
 * voucher image. The click handlers and the static coupon hand that object on to the map, web,
 * category and scan screens. Lists and maps built in onCreate link each offer-type key and each
 * preference position to its drawable or view.
 */
package de.elvano.schlemmerblock;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Html.ImageGetter;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.ImageOptions;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import de.elvano.schlemmerblock.api.object.Coupon;
import de.elvano.schlemmerblock.customcontrol.ExtendedActivity;
import de.elvano.schlemmerblock.data.SearchParameter;
import de.elvano.schlemmerblock.helper.APIRequest;
import de.elvano.schlemmerblock.helper.GalleryHandler;
import de.elvano.schlemmerblock.helper.Global;
import de.elvano.schlemmerblock.partner.CaptureActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most state lives in the static coupon, which the load callbacks replace and the click handlers
 * read later, so every handler sees the offer loaded last.
 */
public class CouponDetailsActivity extends ExtendedActivity {
	private AQuery aq;
	/**
	 * Links each offer-type key in the info object to its icon drawable; both the offer text
	 * builder and imgGetter look icons up here.
	 */
	private Map<String, Number> typeImages = new HashMap<String, Number>();
	/**
	 * Links preference names to the row-A icon view IDs.
	 */
	private Map<String, Integer> prefImages = new HashMap<String, Integer>();
	private Map<String, Integer> prefImagesB = new HashMap<String, Integer>();
	/**
	 * Lists the row-A icon view IDs in order, so index i is the icon for character i of the
	 * details string; prefImagesArrayB keeps the same order for row B.
	 */
	private ArrayList<Integer> prefImagesArray = new ArrayList<Integer>();
	private ArrayList<Integer> prefImagesArrayB = new ArrayList<Integer>();
	/**
	 * Static, so it outlives this instance and other screens can read it; each successful load
	 * overwrites it.
	 */
	public static Coupon coupon;

	/**
	 * Holds the callback of the last coupon request made by updateCoupon.
	 */
	private AjaxCallback<JSONObject> cb = null;
	public static final int REQUEST_BUY = 1000;
	public static final int REQUEST_ACTIVATE = 1001;
	public static final int REQUEST_PRINT = 1002;
	public static final int REQUEST_DEVALUATE = 1003;
	/** shown when an answer holds no coupon that can be read */
	private static final String NOT_LOADED = "Das Angebot konnte nicht geladen werden.";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout has to be set before any findViewById call, here and in updateView.
		setContentView(R.layout.activity_coupon_details);
		
        //Map prefs to ImageView IDs
        prefImages.put("parkmoeglichkeit", R.id.imagePref01);
        prefImages.put("biergarten", R.id.imagePref02);
        prefImages.put("vegetarisches", R.id.imagePref03);
        prefImages.put("aussenspielplatz", R.id.imagePref04);
        prefImages.put("innenspielplatz", R.id.imagePref05);
        prefImages.put("cocktailkarte", R.id.imagePref06);
        prefImages.put("behindertengerecht", R.id.imagePref07);
        prefImages.put("hundeerlaubt", R.id.imagePref08);
        prefImages.put("heimservice", R.id.imagePref09);
        prefImages.put("saalfuerfeste", R.id.imagePref10);
        prefImages.put("partyservice", R.id.imagePref11);
        prefImages.put("klimatisierteraeume", R.id.imagePref12);
        prefImages.put("raucherzimmer", R.id.imagePref13);
        prefImages.put("eckartenzahlung", R.id.imagePref14);
        prefImages.put("kreditkartenzahlung", R.id.imagePref15);

        // Row B uses the same keys as row A, matched to the second set of icon views.
        prefImagesB.put("parkmoeglichkeit", R.id.imagePrefB01);
        prefImagesB.put("biergarten", R.id.imagePrefB02);
        prefImagesB.put("vegetarisches", R.id.imagePrefB03);
        prefImagesB.put("aussenspielplatz", R.id.imagePrefB04);
        prefImagesB.put("innenspielplatz", R.id.imagePrefB05);
        prefImagesB.put("cocktailkarte", R.id.imagePrefB06);
        prefImagesB.put("behindertengerecht", R.id.imagePrefB07);
        prefImagesB.put("hundeerlaubt", R.id.imagePrefB08);
        prefImagesB.put("heimservice", R.id.imagePrefB09);
        prefImagesB.put("saalfuerfeste", R.id.imagePrefB10);
        prefImagesB.put("partyservice", R.id.imagePrefB11);
        prefImagesB.put("klimatisierteraeume", R.id.imagePrefB12);
        prefImagesB.put("raucherzimmer", R.id.imagePrefB13);
        prefImagesB.put("eckartenzahlung", R.id.imagePrefB14);
        prefImagesB.put("kreditkartenzahlung", R.id.imagePrefB15);

        
        //Array of Pref-ImageView ID
        prefImagesArray.add(R.id.imagePref01);
        // The order of these IDs must match the character order of the details string that
        // updateView reads.
        prefImagesArray.add(R.id.imagePref02);
        prefImagesArray.add(R.id.imagePref03);
        prefImagesArray.add(R.id.imagePref04);
        prefImagesArray.add(R.id.imagePref05);
        prefImagesArray.add(R.id.imagePref06);
        prefImagesArray.add(R.id.imagePref07);
        prefImagesArray.add(R.id.imagePref08);
        prefImagesArray.add(R.id.imagePref09);
        prefImagesArray.add(R.id.imagePref10);
        prefImagesArray.add(R.id.imagePref11);
        prefImagesArray.add(R.id.imagePref12);
        prefImagesArray.add(R.id.imagePref13);
        prefImagesArray.add(R.id.imagePref14);
        prefImagesArray.add(R.id.imagePref15);
        
        //Array of Pref-ImageView ID - B View
        prefImagesArrayB.add(R.id.imagePrefB01);
        prefImagesArrayB.add(R.id.imagePrefB02);
        prefImagesArrayB.add(R.id.imagePrefB03);
        prefImagesArrayB.add(R.id.imagePrefB04);
        prefImagesArrayB.add(R.id.imagePrefB05);
        prefImagesArrayB.add(R.id.imagePrefB06);
        prefImagesArrayB.add(R.id.imagePrefB07);
        prefImagesArrayB.add(R.id.imagePrefB08);
        prefImagesArrayB.add(R.id.imagePrefB09);
        prefImagesArrayB.add(R.id.imagePrefB10);
        prefImagesArrayB.add(R.id.imagePrefB11);
        prefImagesArrayB.add(R.id.imagePrefB12);
        prefImagesArrayB.add(R.id.imagePrefB13);
        prefImagesArrayB.add(R.id.imagePrefB14);
        prefImagesArrayB.add(R.id.imagePrefB15);        
        
        //Map Type Icons
        typeImages.put("2zu1", R.drawable.angebot_2zu1);
        // The key coupon_text has no entry here, so that section of the offer text gets no icon.
        typeImages.put("si", R.drawable.angebot_si);
        typeImages.put("fa", R.drawable.angebot_fa);
        typeImages.put("4zu2", R.drawable.angebot_4zu2);
        
        // Logo click does nothing until a gallery has been loaded
        final ImageView imageLogo = (ImageView)findViewById(R.id.imageLogo);
        imageLogo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

        // Created before updateCoupon because the request and its callback both go through aq.
        aq = new AQuery(this);
        // The first load starts as soon as the views and maps are ready.
        updateCoupon();
	}
	    

    /**
     * Adds one item with ID Menu.FIRST + 1, which onOptionsItemSelected checks for.
     */
    @Override  
    public boolean onCreateOptionsMenu(Menu menu) {  
    	super.onCreateOptionsMenu(menu);
      	
    	//Create menu items
    	MenuItem mi = menu.add(Menu.NONE, Menu.FIRST + 1, Menu.NONE, "QR");
       	mi.setIcon(R.drawable.qr);
      	mi.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
      	
    	return true;	    	
    }	 
   
    /**
     * The QR item opens CaptureActivity; any other item goes to the base class.
     */
    @Override  
    public boolean onOptionsItemSelected(MenuItem item) {  
    	/* Handle item selection */  
    	switch (item.getItemId()) {  
    		case Menu.FIRST + 1:  
				Intent newActivity = new Intent(this, CaptureActivity.class);
				startActivity(newActivity);
   			return true;  
    		default:  
    			return super.onOptionsItemSelected(item);  
    	}  
    }
    
	/**
	 * Reloading means running the whole request and redraw cycle again.
	 */
	@Override
	public void updateActivity() {
		updateCoupon();
	}

    /**
     * Works out the coupon ID, asks the API for the offer, and on success maps it into coupon and
     * redraws through updateView.
     */
    public void updateCoupon() {
        Uri data = getIntent().getData();
        // When the activity was opened from a URI whose host is couponbyid, the first coupon_id
        // query value becomes the current ID; for example coupon_id=42 calls setCouponId(42).
        // Otherwise the ID last stored in SearchParameter is used.
        if(data != null && data.getHost().equalsIgnoreCase("couponbyid")) {
        	List<String> params = data.getQueryParameters("coupon_id");
        	if(params.size() > 0) {
        		SearchParameter.setCouponId(Integer.parseInt(params.get(0)));
        	}
        }
    		// The request always reads the ID from SearchParameter, so both the URI case and the
    		// normal case go through it.
    		APIRequest request = new APIRequest("angebot", "get");
		request.addParameter("angebot_id", SearchParameter.getCouponId());
                
		request.addParameter("out", "min");
        
		// Runs after the request has finished; json is null when AQuery got no JSON back.
		cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                // Everything from the mapping to updateView only runs when a JSON object arrived.
                if (json != null){
    				ObjectMapper om = new ObjectMapper();
    				try {
                		// Every pair of adjacent double quotes in the raw JSON text that does not
                		// follow a backslash is replaced by null before Jackson maps it. This turns
                		// empty string values into JSON nulls, so empty fields arrive as null in
                		// Coupon, and leaves a quote escaped at the end of a text alone. Only this
                		// parse failing skips updateView, with a message. The four optional
                		// sections below each fail on their own and leave their field unset.
                		coupon = om.readValue(json.getJSONObject("data").getString("angebot").replaceAll("(?<!\\\\)\"\"", "null"), Coupon.class);
						try {
							coupon.setInfo(json.getJSONObject("data").getJSONObject("info"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						try {
							coupon.setAward(json.getJSONObject("data").getJSONObject("award"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						try {
							coupon.setIn_sbl(json.getJSONObject("data").getJSONObject("in_sbl"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						try {
							coupon.setVoting(json.getJSONObject("data").getJSONObject("voting"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Only reached after the main mapping worked, so updateView can assume
						// coupon is set.
						updateView();
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(aq.getContext(), NOT_LOADED, Toast.LENGTH_LONG).show();
					} catch (JsonParseException e) {
						e.printStackTrace();
						Toast.makeText(aq.getContext(), NOT_LOADED, Toast.LENGTH_LONG).show();
					} catch (JsonMappingException e) {
						e.printStackTrace();
						Toast.makeText(aq.getContext(), NOT_LOADED, Toast.LENGTH_LONG).show();
					} catch (IOException e) {
						e.printStackTrace();
						Toast.makeText(aq.getContext(), NOT_LOADED, Toast.LENGTH_LONG).show();
					}
                } else { 
                    // Shows the AQuery status code followed by its message.
                    Toast.makeText(aq.getContext(), "Error:" + status.getCode() +
                            status.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        };
        
        // Passes the AQuery instance to the request object before the request goes out.
        request.setAq(aq);
        
        // Sends the request with the parameters added above, and AQuery shows progressBar01 while
        // it runs.
        aq.progress(R.id.progressBar01).ajax(request.getUrl(), request.getParams(), JSONObject.class, cb); 
    }
    

    /**
     * Toggles each of the two preference rows on its own. With A visible and B gone, one tap gives
     * A gone and B visible, and the next tap brings back the first state.
     */
    public void prefViewClicked(View sender) {
        View viewA = findViewById(R.id.viewPrefsA);
        View viewB = findViewById(R.id.viewPrefsB);
        viewA.setVisibility((viewA.getVisibility() == View.GONE) ? View.VISIBLE : View.GONE);
        viewB.setVisibility((viewB.getVisibility() != View.GONE) ? View.GONE : View.VISIBLE);
    	
    }
    
    /**
     * Returns true only for the type codes 10, 20, 30, 40 and 50; every other code, such as 15,
     * gives false.
     */
    public boolean isEssenTrinken(int angebot_typ) {
	   return (angebot_typ == 10 || angebot_typ == 20 || angebot_typ == 30 || angebot_typ == 40 || angebot_typ == 50);
    }
        
    /**
     * Fills each section from coupon, shows a section only when its data is there, and starts the
     * logo and gallery request at the end. It needs coupon to be set.
     */
    public void updateView() {
    	Global.removeUpdatedActivity(this);
		TextView textTitle = (TextView)findViewById(R.id.textTitle);
		TextView textLocation = (TextView)findViewById(R.id.textLocation);
		TextView textRate = (TextView)findViewById(R.id.textRate);
		TextView textDescription = (TextView)findViewById(R.id.textDescription);
		TextView textOffer = (TextView)findViewById(R.id.textOffer);
		LinearLayout checkboxGroupSpez = (LinearLayout)findViewById(R.id.checkboxGroupCouponDetailsSpez);
		
		// The order of these keys sets the order of the sections in the offer text.
		String[] types = {"2zu1","si","fa","4zu2","coupon_text"};
    							
		TextView textTimes = (TextView)findViewById(R.id.textTimes);
		// ClickListener for various textViews - toggle text size on long click
		OnLongClickListener textViewOnLongClickListener = new OnLongClickListener() {

			@SuppressWarnings("deprecation")
			@Override
			public boolean onLongClick(View v) {
				// The tag holds the text size in pixels from before the enlargement. When the tag
				// is set the view is enlarged, so the size is restored in pixels and the tag is
				// cleared. Otherwise the pixel size from getTextSize is saved and the text goes to
				// 20sp.
				if(v.getTag() != null) {
					((TextView)v).setTextSize(TypedValue.COMPLEX_UNIT_PX, (Float)v.getTag());
					v.setTag(null);	
				} else {
					v.setTag(((TextView)v).getTextSize());
					((TextView)v).setTextSize(TypedValue.COMPLEX_UNIT_SP, 20.0F);
				}
				// Returning false leaves the long click unconsumed.
				return false;
			}
		};
		textOffer.setOnLongClickListener(textViewOnLongClickListener);
		textDescription.setOnLongClickListener(textViewOnLongClickListener);
		textTimes.setOnLongClickListener(textViewOnLongClickListener);
		
		final ImageView imageGallery = (ImageView)findViewById(R.id.imageGallery);
        // Four icons for the overall rating; each gets its drawable from the rating and its own
        // position.
        ImageView[] iconRating = new ImageView[4];
        iconRating[0] = (ImageView)findViewById(R.id.iconRate1);
        iconRating[1] = (ImageView)findViewById(R.id.iconRate2);
        iconRating[2] = (ImageView)findViewById(R.id.iconRate3);
        iconRating[3] = (ImageView)findViewById(R.id.iconRate4);

        // Up to three named rating criteria, shown in rows A, B and C below these headers.
        TextView[] textRatingHeaders = new TextView[3];
        textRatingHeaders[0] = (TextView)findViewById(R.id.textRatingAHeader);
        textRatingHeaders[1] = (TextView)findViewById(R.id.textRatingBHeader);
        textRatingHeaders[2] = (TextView)findViewById(R.id.textRatingCHeader);	
        
        // Each criterion row has four icons, drawn in the same way as the overall rating.
        ImageView[] iconRatingA = new ImageView[4];
        iconRatingA[0] = (ImageView)findViewById(R.id.iconRateA1);
        iconRatingA[1] = (ImageView)findViewById(R.id.iconRateA2);
        iconRatingA[2] = (ImageView)findViewById(R.id.iconRateA3);
        iconRatingA[3] = (ImageView)findViewById(R.id.iconRateA4);

        ImageView[] iconRatingB = new ImageView[4];
        iconRatingB[0] = (ImageView)findViewById(R.id.iconRateB1);
        iconRatingB[1] = (ImageView)findViewById(R.id.iconRateB2);
        iconRatingB[2] = (ImageView)findViewById(R.id.iconRateB3);
        iconRatingB[3] = (ImageView)findViewById(R.id.iconRateB4);

        ImageView[] iconRatingC = new ImageView[4];
        iconRatingC[0] = (ImageView)findViewById(R.id.iconRateC1);
        iconRatingC[1] = (ImageView)findViewById(R.id.iconRateC2);
        iconRatingC[2] = (ImageView)findViewById(R.id.iconRateC3);
        iconRatingC[3] = (ImageView)findViewById(R.id.iconRateC4);
        
        Button buttonMap = (Button)findViewById(R.id.buttonMap);
        Button buttonRoute = (Button)findViewById(R.id.buttonRoute);
        Button buttonPhone = (Button)findViewById(R.id.buttonPhone);
        Button buttonMail = (Button)findViewById(R.id.buttonMail);
        Button buttonWebsite = (Button)findViewById(R.id.buttonWebsite);
        final Button buttonBon = (Button)findViewById(R.id.buttonBon);
        
        // Map and route stay hidden when either coordinate is exactly 0.
        buttonMap.setVisibility(coupon.getAngebot_geo_laenge() == 0 || coupon.getAngebot_geo_breite() == 0 ? View.GONE : View.VISIBLE);
        buttonRoute.setVisibility(coupon.getAngebot_geo_laenge() == 0 || coupon.getAngebot_geo_breite() == 0 ? View.GONE : View.VISIBLE);
        ((View)buttonRoute.getParent()).setVisibility(buttonRoute.getVisibility());
        // Route is shown whenever there are coordinates, but can only be tapped on devices that
        // report a location feature.
        buttonRoute.setEnabled((getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION)||getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS)));
        // Phone needs both a number that is not empty and a device with telephony.
        buttonPhone.setVisibility(coupon.getAngebot_addr_telefon() != null && coupon.getAngebot_addr_telefon().length() > 0 && getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY) ? View.VISIBLE : View.GONE);
        buttonMail.setVisibility(coupon.getAngebot_addr_email() != null && coupon.getAngebot_addr_email().length() > 0 ? View.VISIBLE : View.GONE);
        buttonWebsite.setVisibility(coupon.getAngebot_addr_homepage() != null && coupon.getAngebot_addr_homepage().length() > 0 ? View.VISIBLE : View.GONE);
        
        // Final locals, because the click handlers and the later gallery callback use them after
        // this method has returned.
        final ProgressBar progressBar = (ProgressBar)findViewById(R.id.progressBar01);
        final ImageView imageGalleryFullscreen = (ImageView)findViewById(R.id.imageGalleryFullscreen);
        final LinearLayout imageGalleryFullscreenContainer = (LinearLayout)findViewById(R.id.imageGalleryFullscreenContainer);
        final LinearLayout viewGalleryImageContainer = (LinearLayout)findViewById(R.id.viewGalleryImageContainer);
        final HorizontalScrollView scrollViewGallery = (HorizontalScrollView)findViewById(R.id.scrollViewGallery);
        final LinearLayout viewAwardIconsContainer = (LinearLayout)findViewById(R.id.viewAwardIconsContainer);
        // The voucher is shown in the full-image view, which a tap closes.
        buttonBon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The voucher URL is the one the gallery callback stored; the two flags are memory
				// cache on and file cache off.
				aq.id(imageGalleryFullscreen).image(coupon.getBonUrl(), true, false);
				imageGalleryFullscreenContainer.setVisibility(View.VISIBLE);
			}
		});

        textTitle.setText(coupon.getAngebot_addr_name());
        // Street and house number, then postal code and town, then the phone line, on three lines.
        textLocation.setText(
        		coupon.getAngebot_addr_strasse() + " " + 
        		coupon.getAngebot_addr_hausnr() + "\n" +
        		coupon.getAngebot_addr_plz() + " " + coupon.getAngebot_addr_ort() + "\n" +
        		"Tel.: " + coupon.getAngebot_addr_telefon() 
        );        

        // One rating gives "1 Bewertung"; any other count, 0 included, gets the plural ending.
        textRate.setText(coupon.getAngebot_bewertung_anzahl() + " Bewertung" + (coupon.getAngebot_bewertung_anzahl() == 1?"":"en"));
          
        // Only runs when voting has both a name object and an all object; the key in name finds
        // the score in all.
        if(coupon.getVoting() != null && coupon.getVoting().has("name") && coupon.getVoting().has("all")) {
	        try {
	        	JSONObject jsonObjectName = coupon.getVoting().getJSONObject("name");
	        	JSONObject jsonObjectAll = coupon.getVoting().getJSONObject("all");
	        	
	        	// i counts every criterion key, but only the first three get a row.
	        	Iterator<?> keys = jsonObjectName.keys();
	        	int i = 0;
	        	while(keys.hasNext() ) {
	        	    String key = (String)keys.next();
	        	    String itemName = jsonObjectName.getString(key);
	        	    float itemRate = (float) jsonObjectAll.getDouble(key);
	        	    
	        	    // Index 0 fills row A, 1 fills row B and 2 fills row C, each with a header and
	        	    // four icons drawn from the criterion score.
	        	    if(i < 3) {
		        	    textRatingHeaders[i].setVisibility(View.VISIBLE);
		        	    textRatingHeaders[i].setText(itemName);
		        	    
		        	    ImageView[] iconRatingArray;
		        	    if(i == 0) {
		        	    	iconRatingArray = iconRatingA;
		        	    } else if(i == 1) {
		        	    	iconRatingArray = iconRatingB;
		        	    } else {
		        	    	iconRatingArray = iconRatingC;
		        	    }
		        	    
			            for (int r=0;r<4;r++) {
			            	ImageView ratingImageView = iconRatingArray[r];
			            	ratingImageView.setVisibility(View.VISIBLE);
			            	ratingImageView.setBackgroundDrawable(Global.getImageNameByRating(itemRate, r));                	
			            }	        	    
	        	    }
	        	    i++;
	        	}
	        	// With fewer than two criteria the detail block is hidden. For example one
	        	// criterion fills row A but hides the block, while two criteria show rows A and B.
	        	boolean detailRatingHidden = (i < 2); 
	    		findViewById(R.id.viewRating).setVisibility(detailRatingHidden ? View.GONE : View.VISIBLE);
	    		findViewById(R.id.textRatingHeader).setVisibility(detailRatingHidden ? View.GONE : View.VISIBLE);    		
	    		// Picks up from the first unfilled index and hides the header and icons of each
	    		// leftover row, so a reload with fewer criteria hides rows that an earlier load
	    		// showed.
	    		for( ; i < 3; i++) {
	        	    textRatingHeaders[i].setVisibility(View.GONE);
	        	    ImageView[] iconRatingArray;
	        	    if(i == 0) {
	        	    	iconRatingArray = iconRatingA;
	        	    } else if(i == 1) {
	        	    	iconRatingArray = iconRatingB;
	        	    } else {
	        	    	iconRatingArray = iconRatingC;
	        	    }
	        	    
		            for (int r=0;r<4;r++) {
		            	ImageView ratingImageView = iconRatingArray[r];
		            	ratingImageView.setVisibility(View.GONE);
		            }
	    		}	        	
	        } catch (JSONException e) {
				e.printStackTrace();
	        }
        }
        
        // The overall score sets all four icons; this runs whether voting data is there or not.
        for (int i=0;i<iconRating.length;i++) {
        	ImageView ratingImageView = iconRating[i];
        	ratingImageView.setBackgroundDrawable(Global.getImageNameByRating(coupon.getAngebot_bewertung_gesamt(), i));                	
        }

        // A refresh replaces the icons of the last load.
        viewAwardIconsContainer.removeAllViews();
        // One icon is added for each award key. Each icon's tag holds its award year, which
        // awardIconClicked uses to find that year's images.
        if(coupon.getAward() != null && coupon.getAward().length() > 0) {
	        Iterator<?> keys = coupon.getAward().keys();
			while( keys.hasNext() ){
			    String key = (String)keys.next();
			    try {
			    	JSONObject jsonObject = coupon.getAward().getJSONObject(key);
			    	
			    	// The image path from the award info goes after a base URL taken from the
			    	// system property award.url, or its default.
			    	String url = System.getProperty("award.url", "http://schlemmerblock.de") + "/"+jsonObject.getJSONObject("info").getString("award_image_29");

		    		// The icon loads through AQuery with memory and file caching on, and is
		    		// stretched to fill its square.
		    		ImageView iView = new ImageView(this);
		    		iView.setTag(jsonObject.getJSONObject("info").getString("award_year"));
		    		aq.id(iView).image(url, true,true );
		    		iView.setScaleType(ScaleType.FIT_XY);
		    		// 29dp square with a 5dp left margin, turned into pixels for this screen's
		    		// density.
		    		int imageDimension = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 29, getResources().getDisplayMetrics());
		    		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imageDimension, imageDimension);
		    		params.leftMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
		    		iView.setLayoutParams(params);
		    		viewAwardIconsContainer.addView(iView);
		    		iView.setOnClickListener(new OnClickListener() {
		    	    	@Override
		    	    	public void onClick(View v) {
		    	    		awardIconClicked(v);
		    	    	}
		    	    });					    					    	

				} catch (JSONException e) {
					e.printStackTrace();
				}
				
            	// Shows the award section and keeps the image strip closed until an icon is
            	// tapped.
            	findViewById(R.id.viewAwards).setVisibility(View.VISIBLE);
            	findViewById(R.id.textAwardsHeader).setVisibility(View.VISIBLE);
            	findViewById(R.id.viewAwardsImages).setVisibility(View.GONE);
			}
        	
        } else {
        	// With no awards the section, its header and the image strip are all hidden.
        	findViewById(R.id.viewAwards).setVisibility(View.GONE);
        	findViewById(R.id.textAwardsHeader).setVisibility(View.GONE);
        	findViewById(R.id.viewAwardsImages).setVisibility(View.GONE);
        }
        
        // Builds one HTML text from the offer sections in the types order, and uses imgGetter to
        // turn the img tags into the type icons.
        if(coupon.getInfo() != null) {
            String offerText = "";
            StringBuilder sb = new StringBuilder(offerText);
            int typeCount = 0;
            for(int i = 0; i < types.length; i++) {
                JSONObject jsonObject = coupon.getInfo();
                String key = types[i];
            	// A section is only used when info has its key and the section has a description
            	// that is not empty.
            	if(jsonObject.has(key)) {
            		String text = null;
            		String title = null;
					try {
						text = jsonObject.getJSONObject(key).getString("beschreibung");
						title = jsonObject.getJSONObject(key).getString("titel_3");
					} catch (JSONException e) {
						e.printStackTrace();
					}
    				// Sections after the first are set apart by two line breaks; typeCount counts
    				// only the sections written so far.
    				if(text != null && text.length() != 0) {
    					if(typeCount > 0) {
        					sb.append("<br/><br/>");
    					}
        			    // The src of the img tag is the type key itself, which imgGetter later
        			    // looks up in typeImages. For example "si" gives an icon followed by an
        			    // underlined bold title and the text.
        			    if(typeImages.get(key) != null) {
        					sb.append("<img src='" + key + "' />  ");
        			    }
    					sb.append("<u><b>" + title + ":</b></u><br/>");
    					sb.append(text);
    					typeCount++;	    					
    				}
            	}
     		}
            offerText = sb.toString();
            // Html.fromHtml calls imgGetter for each img tag.
            textOffer.setText(Html.fromHtml(offerText, imgGetter, null));
            	
        	findViewById(R.id.viewOffer).setVisibility(View.VISIBLE);
        	findViewById(R.id.textOfferHeader).setVisibility(View.VISIBLE);
            
        } else {
        	findViewById(R.id.viewOffer).setVisibility(View.GONE);
        	findViewById(R.id.textOfferHeader).setVisibility(View.GONE);
        }
                
        // The icons are only updated when a details string is present; otherwise they keep their
        // layout look.
        if(coupon.getAngebot_details() != null) {
            String[] prefArray = coupon.getAngebot_details().split(",");
            ArrayList<String> prefsArray = new ArrayList<String>();
            for(int i = 0; i < prefArray.length; i++) {
            	prefsArray.add(prefArray[i]);
            }
            // Each character of the details string flags one preference ('1' = available)
            for(int i = 0; i < prefImagesArray.size(); i++){
            	ImageView prefImage = (ImageView)findViewById(prefImagesArray.get(i));
            	ImageView prefImageB = (ImageView)findViewById(prefImagesArrayB.get(i));
            	// A '1' draws the icon fully opaque at 255; any other character draws it faded at
            	// 125.
            	int alpha = (coupon.getAngebot_details().charAt(i) == '1' ? 255 : 125);
            	prefImage.setAlpha(alpha);
            	prefImageB.setAlpha(alpha);
            }
        }

        // The six specialty fields are gathered in order, skipping any that are null or empty.
        ArrayList<String> spezialitaeten = new ArrayList<String>();
	    if(coupon.getAngebot_spezialitaet_1() != null && coupon.getAngebot_spezialitaet_1().length() > 0) {
	    	spezialitaeten.add(coupon.getAngebot_spezialitaet_1());
	    }
	    if(coupon.getAngebot_spezialitaet_2() != null && coupon.getAngebot_spezialitaet_2().length() > 0) {
	    	spezialitaeten.add(coupon.getAngebot_spezialitaet_2());
	    }
	    if(coupon.getAngebot_spezialitaet_3() != null && coupon.getAngebot_spezialitaet_3().length() > 0) {
	    	spezialitaeten.add(coupon.getAngebot_spezialitaet_3());
	    }
	    if(coupon.getAngebot_spezialitaet_4() != null && coupon.getAngebot_spezialitaet_4().length() > 0) {
	    	spezialitaeten.add(coupon.getAngebot_spezialitaet_4());
	    }
	    if(coupon.getAngebot_spezialitaet_5() != null && coupon.getAngebot_spezialitaet_5().length() > 0) {
	    	spezialitaeten.add(coupon.getAngebot_spezialitaet_5());
	    }
	    if(coupon.getAngebot_spezialitaet_6() != null && coupon.getAngebot_spezialitaet_6().length() > 0) {
	    	spezialitaeten.add(coupon.getAngebot_spezialitaet_6());
	    }
	    // The old checkboxes are only cleared when there is at least one specialty; with none, the
	    // section is hidden instead.
	    if(spezialitaeten.size() >0) {
	        checkboxGroupSpez.removeAllViews();
	        int flaggeSizeX = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 29, getResources().getDisplayMetrics());
	        int flaggeSizeY = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18, getResources().getDisplayMetrics());
	        int padding = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
		    for(int i = 0; i < spezialitaeten.size(); i++) {
		    	String title = spezialitaeten.get(i);
                // Looks for a flag drawable named after the cleaned title; getIdentifier returns 0
                // when there is no such resource.
                int imgId = getResources().getIdentifier("drawable/flagge_"+Global.getCleanedFilename(title), null, getPackageName());
                CheckBox cb = new CheckBox(this);
                cb.setClickable(false);
                cb.setText("  " + title);
                cb.setTextColor(Color.BLACK);
				// Only titles with a flag drawable get a 29 by 18 dp flag to the left of the text.
				if(imgId > 0) {
					Drawable drawableSpez = getResources().getDrawable(imgId);
					drawableSpez.setBounds(0, 0, flaggeSizeX, flaggeSizeY);
					cb.setCompoundDrawables(drawableSpez, null, null, null);
				}				                			            	
                // The checkboxes can't be clicked and only list the specialties, styled like
                // single group items and 30dp tall.
                cb.setButtonDrawable(R.drawable.group_item_single);
                cb.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, getResources().getDisplayMetrics())));
                cb.setPadding(padding, 0, 0, 0);
                checkboxGroupSpez.addView(cb);
		    }
    		findViewById(R.id.viewSpezialitaeten).setVisibility(View.VISIBLE);
    		findViewById(R.id.textSpezialitaetenHeader).setVisibility(View.VISIBLE);
	    } else {
    		findViewById(R.id.viewSpezialitaeten).setVisibility(View.GONE);
    		findViewById(R.id.textSpezialitaetenHeader).setVisibility(View.GONE);
	    }
	    
        // The description is HTML; LinkMovementMethod makes its links react to taps.
        if(coupon.getAngebot_addr_beschreibung() != null){
        	textDescription.setMovementMethod(LinkMovementMethod.getInstance()); 
        	textDescription.setText(Html.fromHtml(coupon.getAngebot_addr_beschreibung()));
        	findViewById(R.id.viewDescription).setVisibility(View.VISIBLE);
        	findViewById(R.id.textDescriptionHeader).setVisibility(View.VISIBLE);
        } else {
       		findViewById(R.id.viewDescription).setVisibility(View.GONE);
           	findViewById(R.id.textDescriptionHeader).setVisibility(View.GONE);
        }
        
        if(coupon.getAngebot_addr_oeffnungszeiten() != null){
        	textTimes.setMovementMethod(LinkMovementMethod.getInstance()); 
        	// When isAngebot_reservierung returns 1, a note that a reservation is needed goes
        	// after the opening hours.
        	textTimes.setText(Html.fromHtml(coupon.getAngebot_addr_oeffnungszeiten() + (coupon.isAngebot_reservierung() == 1 ? "<br/><br/>Nur mit Reservierung möglich!" : "")));
    		findViewById(R.id.viewTimes).setVisibility(View.VISIBLE);
    		findViewById(R.id.textTimesHeader).setVisibility(View.VISIBLE);
        } else {
    		findViewById(R.id.viewTimes).setVisibility(View.GONE);
    		findViewById(R.id.textTimesHeader).setVisibility(View.GONE);
        }
                  
        // One button is added per booklet that lists this offer. The booklet whose ID matches the
        // coupon's schlemmerblock_id gets dark red text. A refresh replaces the buttons of the last
        // load.
        ((LinearLayout)findViewById(R.id.viewInSBL)).removeAllViews();
        // Without in_sbl the header and the list are hidden.
        if(coupon.getIn_sbl() != null) {
        	Iterator<?> keys = coupon.getIn_sbl().keys();
			while( keys.hasNext() ){
			    String key = (String)keys.next();
			    try {
			    	JSONObject jsonObject = coupon.getIn_sbl().getJSONObject(key);
					Button btn = new Button(this);
	            	int sblId = jsonObject.getInt("schlemmerblock_id");
	            	// Marks the booklet this offer belongs to.
	            	if(sblId == coupon.getSchlemmerblock_id()) {
	            		btn.setTextColor(Color.rgb(103, 5, 5));
	            	}
	            	btn.setText(jsonObject.getString("schlemmerblock_name"));
	            	btn.setTag(jsonObject);
	            	LinearLayout viewInSBL = (LinearLayout)findViewById(R.id.viewInSBL);
	            	viewInSBL.addView(btn);
	            	btn.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// The tag holds the booklet's JSON, which this handler reads when the
							// button is tapped.
							JSONObject jsonObject = (JSONObject)v.getTag();
							try {
								CategoryListActivity.currentSblId = jsonObject.getInt("schlemmerblock_id");
								// The SEO name is null for a booklet whose schlemmerblock_inarbeit
								// is 1; otherwise it is the schlemmerblock_musterblock value.
								CategoryListActivity.currentSblSEOName = (jsonObject.getInt("schlemmerblock_inarbeit") == 1 ? null : jsonObject.getString("schlemmerblock_musterblock"));
								Intent newActivity = new Intent(CouponDetailsActivity.this, CategoryListActivity.class);
								// CLEAR_TOP brings a CategoryListActivity already in the back
								// stack to the top and closes the activities above it.
								newActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					  			startActivity(newActivity);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
	            	
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			findViewById(R.id.textInSBLHeader).setVisibility(View.VISIBLE);
			findViewById(R.id.viewInSBL).setVisibility(View.VISIBLE);
        } else {
			findViewById(R.id.textInSBLHeader).setVisibility(View.GONE);
			findViewById(R.id.viewInSBL).setVisibility(View.GONE);
        }
        
        // Logo loading: corners rounded by 10dp, file cache on, memory cache off.
        final ImageOptions options = new ImageOptions();
        options.round = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
        options.fileCache = true;
        options.memCache = false;

        ((LinearLayout)findViewById(R.id.viewCoupon)).setVisibility(View.VISIBLE);
        // Voucher, gallery and gallery header start hidden on each redraw; only the later callback
        // shows them, and only when it finds data.
        buttonBon.setVisibility(View.GONE);
        imageGallery.setVisibility(View.GONE);
        // Half transparent, out of 255.
        imageGallery.setAlpha(150);
        findViewById(R.id.textGalleryHeader).setVisibility(View.GONE);
        findViewById(R.id.viewGallery).setVisibility(View.GONE);

		// The ID for the image request is the customer number when it is positive, for example
		// 4711 gives "4711". Otherwise it is the operator and provider numbers joined by a hyphen,
		// such as "12-345", when both are present.
		String vmg_id = "";
		if(coupon.getAnbieter_kdnr() > 0) {
			vmg_id = String.format("%d", coupon.getAnbieter_kdnr());
		} else if(coupon.getAnbieter_nr() != null && !coupon.getAnbieter_nr().isEmpty() && coupon.getBetreiber_nr() != null && !coupon.getBetreiber_nr().isEmpty()) {
			vmg_id = String.format("%s-%s", coupon.getBetreiber_nr(), coupon.getAnbieter_nr());		
		}
		
		// With no usable ID no request is made, so logo, gallery and voucher stay hidden and the
		// logo tap keeps doing nothing.
		if(!vmg_id.isEmpty()) {		
			APIRequest request = new APIRequest("getimage", "sblcoupon");
			request.addParameter("vmg_id", vmg_id);
	
			// Sent to the endpoint from getVMGUrl, without a progress indicator.
			aq.ajax(request.getVMGUrl(), request.getParams(), JSONObject.class, new AjaxCallback<JSONObject>() { 
			    @Override
			    public void callback(String url, JSONObject json, AjaxStatus status) {
			    	if(json != null) {
			    		try {
				    		// Each step needs the one before it to work. The first missing key
				    		// throws, the later steps are skipped, and whatever was hidden above
				    		// stays hidden.
				    		coupon.setLogo(json.getJSONObject("global").getJSONArray("logo").getJSONObject(0).getString("thumb"));
				    		aq.id(R.id.imageLogo).image(coupon.getLogo(), options);
				    		coupon.setGallery(json.getJSONObject("global").getJSONArray("gallery"));
				    		imageGallery.setVisibility(coupon.getGallery() != null && coupon.getGallery().length() > 0 ? View.VISIBLE : View.GONE);
				    		findViewById(R.id.textGalleryHeader).setVisibility(coupon.getGallery() != null && coupon.getGallery().length() > 0 ? View.VISIBLE : View.GONE);
				    		findViewById(R.id.viewGallery).setVisibility(coupon.getGallery() != null && coupon.getGallery().length() > 0 ? View.VISIBLE : View.GONE);
				    		// The logo only scrolls to the gallery when there are gallery images
				    		// to scroll to.
				    		if(coupon.getGallery() != null && coupon.getGallery().length() > 0) {
					    		((ImageView)findViewById(R.id.imageLogo)).setOnClickListener(new OnClickListener() {
	
									@Override
									public void onClick(View v) {
										((ScrollView)findViewById(R.id.scrollView)).smoothScrollTo(0, findViewById(R.id.textGalleryHeader).getTop());
									}
								});
				    		}
				    		
				    		
				    		// Stored on coupon so awardIconClicked can find each year's images
				    		// later.
				    		coupon.setVmg_sbl(json.getJSONObject("schlemmerblock"));
				    		
				    		//Handle gallery images
				    		new GalleryHandler(CouponDetailsActivity.this, viewGalleryImageContainer, scrollViewGallery, imageGalleryFullscreen, progressBar, coupon.getGallery());

				    		//gibt es einen Gutschein?
				    		coupon.setBonUrl(null);
				    		// Clearing first means that if the path to the first coupon image
				    		// fails, no voucher URL from an earlier load is left behind.
				    		coupon.setBonUrl(coupon.getVmg_sbl().getJSONArray("coupon").getJSONObject(0).getString("image"));
				    		// The button only shows when a voucher image URL was found.
				    		buttonBon.setVisibility(coupon.getBonUrl() != null ? View.VISIBLE : View.GONE);
						} catch (JSONException e) {
							e.printStackTrace();
						}			    		
			    	}
			    }
			});
		}
		
    }

    /**
     * Opens the image strip for the award year held in the tapped icon's tag. It does nothing
     * until the gallery request has set vmg_sbl.
     */
    public void awardIconClicked(View sender){
        if(coupon.getVmg_sbl() != null) {
            final ProgressBar progressBar = (ProgressBar)findViewById(R.id.progressBar01);
            final ImageView imageGalleryFullscreen = (ImageView)findViewById(R.id.imageGalleryFullscreen);
            final LinearLayout viewAwardsImageContainer = (LinearLayout)findViewById(R.id.viewAwardsImageContainer);
            final HorizontalScrollView scrollViewAwards = (HorizontalScrollView)findViewById(R.id.scrollViewAwards);

            //Handle award images of the clicked award year
            try {
            	// Throws, and the strip stays closed, when there is no award object or no array
            	// for that year.
            	JSONArray awards = coupon.getVmg_sbl().getJSONObject("award").getJSONArray((String)sender.getTag());
	    		new GalleryHandler(CouponDetailsActivity.this, viewAwardsImageContainer, scrollViewAwards, imageGalleryFullscreen, progressBar, awards);
	    		findViewById(R.id.viewAwardsImages).setVisibility(View.VISIBLE);
			} catch (JSONException e) {
				e.printStackTrace();
			}
        }
    }

    /**
     * Passes the single offer to the map through its static fields, clearing any offer list, with
     * route display off.
     */
    public void buttonMapClicked(View sender){
    	MapViewActivity.coupons = null;
    	MapViewActivity.coupon = coupon;
    	MapViewActivity.showRoute = false;
		Intent newActivity = new Intent(this, MapViewActivity.class);
		startActivity(newActivity);
    }

    /**
     * Same as buttonMapClicked, but asks the map to show a route.
     */
    public void buttonRouteClicked(View sender){
    	MapViewActivity.coupons = null;
    	MapViewActivity.coupon = coupon;
    	MapViewActivity.showRoute = true;
		Intent newActivity = new Intent(this, MapViewActivity.class);
		startActivity(newActivity);
    }

    /**
     * The web screen reads the homepage URL from its static field.
     */
    public void buttonWebsiteClicked(View sender){
    	ContentWebViewActivity.url = coupon.getAngebot_addr_homepage();
		Intent newActivity = new Intent(this, ContentWebViewActivity.class);
		startActivity(newActivity);
    }
    
    /**
     * ACTION_CALL starts the call straight away instead of opening the dialer with the number
     * filled in.
     */
    public void buttonPhoneClicked(View sender){
       	Intent callIntent = new Intent(Intent.ACTION_CALL);
       	callIntent.setData(Uri.parse("tel:"+coupon.getAngebot_addr_telefon()));
       	startActivity(callIntent);
    }
    
    /**
     * Opens a chooser for sending mail with the offer's address filled in; when no app can handle
     * it, a toast says so.
     */
    public void buttonMailClicked(View sender){
    	Intent i = new Intent(Intent.ACTION_SEND);
    	// The message/rfc822 type keeps the chooser to apps that handle mail.
    	i.setType("message/rfc822");
    	i.putExtra(Intent.EXTRA_EMAIL  , new String[]{coupon.getAngebot_addr_email()});
    	try {
    	    startActivity(Intent.createChooser(i, "Send mail..."));
    	} catch (ActivityNotFoundException ex) {
    	    Toast.makeText(CouponDetailsActivity.this, "Es wurde kein E-Mail Client zum Versenden der E-Mail gefunden.", Toast.LENGTH_SHORT).show();
    	}
    }

    //ImageGetter to apply in html span's via formated text in setText()
	private ImageGetter imgGetter = new ImageGetter() {
		// Used by Html.fromHtml for the offer text. Each img src is a type key; a known key gives
		// its icon, any other key gives null.
		@Override
		public Drawable getDrawable(String source) {
			Drawable drawable = null;
			Number imgId = typeImages.get(source);
			if(imgId != null) {
				drawable = getResources().getDrawable(imgId.intValue());		
				// The bounds give the image span its size; here it is the drawable's own width and
				// height.
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());				
			}
		    return drawable;
		}
	};
    
}
