/*
 * Shows a JSON gallery as a horizontal strip of thumbnails and, when one is tapped, loads its
 * full-size image into a fullscreen view. The constructor builds one ImageView per array entry and
 * stores the entry index as the view id. imageClicked uses that id to find the entry's "image"
 * URL, highlights and scrolls to the tapped thumbnail, and reveals the fullscreen container once
 * the bitmap arrives. Tapping the container hides it again.
 */
package de.elvano.schlemmerblock.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;

import de.elvano.schlemmerblock.R;

import org.json.JSONArray;
import org.json.JSONException;

public class GalleryHandler {
	
	private ProgressBar progressBar;
	private LinearLayout viewGallery;
	private ImageView imageGallery;
	private HorizontalScrollView scrollViewGallery;
	private JSONArray gallery;
	private Context ctx;
	private AQuery aq;
	
	public GalleryHandler(Context context, LinearLayout viewGalleryContainer, HorizontalScrollView scrollViewGallery_, ImageView imageGalleryFullscreen, ProgressBar progressBar_, JSONArray gallery_) {
		this.ctx = context;
		this.aq = new AQuery(ctx);
		this.progressBar = progressBar_;
		this.gallery = gallery_;
		this.viewGallery = viewGalleryContainer;
		this.scrollViewGallery = scrollViewGallery_;
		this.imageGallery = imageGalleryFullscreen;
		// The fullscreen image's parent must be a LinearLayout or this cast throws; that parent is
		// shown and hidden as a whole.
		final LinearLayout fullscreenView = (LinearLayout)this.imageGallery.getParent();
		
		fullscreenView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fullscreenView.setVisibility(View.GONE);
			}
		});
		
		viewGallery.removeAllViews();
		for (int i = 0; i < gallery.length(); i++) {
			ImageView iView = new ImageView(ctx);
			iView.setId(i);
			try {
				// Thumbnails use memory and file caching; an entry without "thumb" is logged, and
				// its view is still added, blank.
				aq.id(iView).image(this.gallery.getJSONObject(i).getString("thumb"), true, true);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			iView.setScaleType(ImageView.ScaleType.FIT_XY);
			// 150dp tall with a 5dp left gap, converted to pixels, so at density 2.0 that is 300px
			// and 10px.
			LinearLayout.LayoutParams ivParam =  new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 150, ctx.getResources().getDisplayMetrics()));
			ivParam.leftMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, ctx.getResources().getDisplayMetrics());
			iView.setLayoutParams(ivParam);
			
			viewGallery.addView(iView);
			iView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					imageClicked(v);
				}
			});
		}
	}		
	
	public void imageClicked(View sender) {

		progressBar.setVisibility(View.VISIBLE);
		for (int i = 0; i < viewGallery.getChildCount(); i++) {
			View v = viewGallery.getChildAt(i);
			v.setBackgroundResource(0);
		}

		sender.setBackgroundResource(R.drawable.borderd_view_blue);
		// Brings the thumbnail into view: if scrolled past its left edge, align that edge;
		// otherwise align its right edge with the viewport's right edge. E.g. left 600, width 200,
		// viewport 400, scrollX 100 scrolls to 400.
		if (scrollViewGallery.getScrollX() > sender.getLeft()) {
			scrollViewGallery.smoothScrollTo(sender.getLeft(), 0);
		} else if (scrollViewGallery.getScrollX() < sender.getLeft()
				+ sender.getWidth()) {
			scrollViewGallery.smoothScrollTo(sender.getLeft()
					+ sender.getWidth() - scrollViewGallery.getWidth(), 0);
		}
		try {
			// Full images are cached in memory only, not on file; the progress bar is hidden in
			// the callback or after a JSON failure.
			aq.progress(progressBar).id(imageGallery).image(
					gallery.getJSONObject(sender.getId()).getString("image"),
					true, false, 0, 0, new BitmapAjaxCallback() {
						@Override
						public void callback(String url, ImageView iv,
								Bitmap bm, AjaxStatus status) {
							// Without an image the fullscreen view stays closed.
							if (bm == null) {
								progressBar.setVisibility(View.GONE);
								Toast.makeText(ctx, "Error:" + status.getCode() + status.getMessage(), Toast.LENGTH_LONG).show();
								return;
							}
							iv.setImageDrawable(new BitmapDrawable(bm));
							((LinearLayout)imageGallery.getParent()).setVisibility(View.VISIBLE);
							progressBar.setVisibility(View.GONE);
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
			progressBar.setVisibility(View.GONE);
		}
	}
}
