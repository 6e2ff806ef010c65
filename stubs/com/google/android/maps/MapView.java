// Plain stand-in for the Google Maps add-on (com.google.android.maps), which no registry serves: no tiles.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * The map: a plain background (no tiles) under its overlays, drawn in order, and child views
 * placed at points. The projection is equirectangular around the centre, with the same scale in
 * both directions. The scale is that of a zoom level, 1 to 21: level 1 shows the earth's 360
 * degrees in 256 pixels and each level doubles that. The map takes the highest level at which the
 * span last zoomed to fits into the view less an eighth on each side, so that pins at the span's
 * edges are drawn whole.
 */
public class MapView extends ViewGroup
{
	/** micro-degrees of the earth's circumference (360 degrees) and its metres at the equator */
	private static final double CIRCUMFERENCE_E6 = 360e6;
	private static final double EQUATOR_METERS = 40075016.686;
	/** the highest zoom level: a pixel spans about 15 cm at the equator */
	private static final int MAX_ZOOM = 21;

	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController(this);

	GeoPoint center = new GeoPoint(0, 0);
	/** the span the view shows at least; one degree until zoomed */
	int latSpanE6 = 1000000;
	int lngSpanE6 = 1000000;

	private final Projection projection = new Projection()
	{
		public Point toPixels(GeoPoint in, Point out)
		{
			if (out == null)
			{
				out = new Point();
			}
			double scale = scale();
			out.x = (int) Math.round(getWidth() / 2 + (in.getLongitudeE6() - center.getLongitudeE6()) * scale);
			out.y = (int) Math.round(getHeight() / 2 - (in.getLatitudeE6() - center.getLatitudeE6()) * scale);
			return out;
		}

		public GeoPoint fromPixels(int x, int y)
		{
			double scale = scale();
			return new GeoPoint((int) Math.round(center.getLatitudeE6() - (y - getHeight() / 2) / scale),
					(int) Math.round(center.getLongitudeE6() + (x - getWidth() / 2) / scale));
		}

		public float metersToEquatorPixels(float meters)
		{
			return (float) (meters / EQUATOR_METERS * CIRCUMFERENCE_E6 * scale());
		}
	};

	public MapView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setWillNotDraw(false);
		setBackgroundColor(Color.rgb(230, 228, 220));
	}

	/** pixels per micro-degree at the highest zoom level at which the span fits (level 1 if none) */
	private double scale()
	{
		int zoom = MAX_ZOOM;
		while (zoom > 1 && (Math.abs(lngSpanE6) * levelScale(zoom) > getWidth() * 0.75
				|| Math.abs(latSpanE6) * levelScale(zoom) > getHeight() * 0.75))
		{
			zoom--;
		}
		return levelScale(zoom);
	}

	/** pixels per micro-degree at a zoom level */
	private static double levelScale(int zoom)
	{
		return 256.0 * (1 << (zoom - 1)) / CIRCUMFERENCE_E6;
	}

	/** used by MapController: shows the span around the centre */
	void setView(GeoPoint center, int latSpanE6, int lngSpanE6)
	{
		this.center = center;
		this.latSpanE6 = latSpanE6;
		this.lngSpanE6 = lngSpanE6;
		requestLayout();
		invalidate();
	}

	/** the stand-in has no zoom buttons */
	public void setBuiltInZoomControls(boolean on)
	{
	}

	/** without tiles, the satellite view is only a darker background */
	public void setSatellite(boolean on)
	{
		setBackgroundColor(on ? Color.rgb(60, 80, 50) : Color.rgb(230, 228, 220));
	}

	/** the live list of overlays, drawn in order */
	public List<Overlay> getOverlays()
	{
		return overlays;
	}

	public MapController getController()
	{
		return controller;
	}

	public Projection getProjection()
	{
		return projection;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}

	/** each child with its bottom centre at its point (only BOTTOM_CENTER is used) */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		Point pixel = new Point();
		for (int i = 0; i < getChildCount(); i++)
		{
			View child = getChildAt(i);
			if (child.getVisibility() != GONE)
			{
				projection.toPixels(((LayoutParams) child.getLayoutParams()).point, pixel);
				int width = child.getMeasuredWidth();
				int height = child.getMeasuredHeight();
				child.layout(pixel.x - width / 2, pixel.y - height, pixel.x - width / 2 + width, pixel.y);
			}
		}
	}

	/** the overlays in order, then the child views above them */
	@Override
	protected void dispatchDraw(Canvas canvas)
	{
		for (int i = 0; i < overlays.size(); i++)
		{
			overlays.get(i).draw(canvas, this, false, getDrawingTime());
		}
		super.dispatchDraw(canvas);
	}

	/** a tap goes to the overlays, the last (topmost) first, until one handles it */
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (event.getAction() == MotionEvent.ACTION_UP)
		{
			GeoPoint point = projection.fromPixels((int) event.getX(), (int) event.getY());
			for (int i = overlays.size() - 1; i >= 0; i--)
			{
				if (overlays.get(i).onTap(point, this))
				{
					break;
				}
			}
		}
		return true;
	}

	/**
	 * Places a child view at a point of the map.
	 */
	public static class LayoutParams extends ViewGroup.LayoutParams
	{
		public static final int BOTTOM_CENTER = 81;

		public final GeoPoint point;
		public final int alignment;

		public LayoutParams(int width, int height, GeoPoint point, int alignment)
		{
			super(width, height);
			this.point = point;
			this.alignment = alignment;
		}
	}
}
