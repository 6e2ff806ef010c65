/*
 * Shows a web page in a zoomable WebView with JavaScript enabled. The page comes from the static
 * url, or from the static content, which a link intent with host "content" and a name parameter
 * can also set. A content name is turned into an APIRequest URL for the txt format, and both
 * statics are cleared at the end of onCreate so the next launch starts empty. An options menu
 * offers back, reload and forward, and it is rebuilt as pages load so the buttons match the
 * history.
 */
package de.elvano.schlemmerblock;

import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import de.elvano.schlemmerblock.customcontrol.ExtendedActivity;
import de.elvano.schlemmerblock.helper.APIRequest;

import java.util.List;

public class ContentWebViewActivity extends ExtendedActivity {

	private WebView webView = null;
	
	public static String url = null;
	public static String content = null;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content_webview);

        webView = (WebView) findViewById(R.id.webViewContent);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setSupportZoom(true);
        
        // Is this an intent from a link?
		Uri data = getIntent().getData();

		// Only links with host "content" are read. The first name value wins, and content then
		// takes precedence over any url set by the caller.
		if (data != null && data.getHost().equalsIgnoreCase("content")) {
			
			List<String> params = data.getQueryParameters("name");
			
			if (params.size() > 0) {
				
				content = params.get(0);
			}
		}
		
		if (content != null) {
			
			// Content "x", for example, becomes the request argument "x&format=txt".
			APIRequest request = new APIRequest("content",content+"&format=txt");
			url = request.getUrl();
		}
    	
    	webView.getSettings().setJavaScriptEnabled(true);
    	
    	if (url != null && url.length() > 0) {

    		// strip the session id from the url
    		url = url.replaceAll("[&]oswsid[=][A-Za-z0-9]+", "");
    		webView.loadUrl(url);
    	}
    	else {

    		// Without a URL there is nothing to show, so the screen closes.
    		finish();
    	}
    	
    	webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int progress) {
            	
                // Rebuilding the menu on each progress step lets back and forward appear once the
                // history allows them.
                invalidateOptionsMenu();
            }
        });
    	
    	// Clears both statics so a later launch does not reuse this page.
    	content = null;
    	url = null;
    }

	@Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuItem mi = null;
		
        // Back and forward are only added when the history allows them, while reload is always
        // present.
        if (webView.canGoBack()) {
        	
	        mi = menu.add(0, 1, 0, "Zurück");
	        mi.setIcon(R.drawable.ic_menu_back);
	        mi.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
	        mi.setVisible(webView.canGoBack());
        }
        
        mi = menu.add(0, 2, 0, "Neuladen");
        mi.setIcon(R.drawable.ic_menu_rotate);
        mi.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        
        if (webView.canGoForward()) {
        	
	        mi = menu.add(0, 3, 0, "Vor");
	        mi.setIcon(R.drawable.ic_menu_forward);
	        mi.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
	        mi.setVisible(webView.canGoForward());
        }

        return true;
    }
    
    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
    	
    	// Visibility is set again on open, because the history may have changed since the menu was
    	// built.
    	invalidateOptionsMenu();
    	
    	if (menu != null) {
    		
	    	MenuItem mi = menu.findItem(1);
	        
	        if (mi != null) {
	        	
	        	mi.setVisible(webView.canGoBack());
	        }
	        
	        mi = menu.findItem(3);
	        
	        if (mi != null) {
	        	
	        	mi.setVisible(webView.canGoForward());
	        }
    	}
    	
    	return super.onMenuOpened(featureId, menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

    	boolean handled = true;
    	
    	switch (item.getItemId()) {

    		case 1:
    			webView.goBack();
	    		break;
	    		
    		case 2:
    			webView.reload();
	    		break;
	    		
    		case 3:
    			webView.goForward();
	    		break;
	    		
			default:
				// Unknown ids return false so the system may handle them.
				handled = false;
		}
    	
    	return handled;
    }
}
