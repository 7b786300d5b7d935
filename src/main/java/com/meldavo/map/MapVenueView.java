/*
 * Draws a marker bitmap at each point of a list of normalized map coordinates, on a transparent
 * view layered over a map. The constructor renders the marker once into an offscreen bitmap,
 * onSizeChanged records the view size, and onDraw scales each stored point by that size to get
 * pixel positions. setupVenueToursInMapFromCursor replaces the point list from a cursor and
 * invalidates, so markers redraw on the next frame. Whether EventsManager reports the KM app
 * chooses both the marker artwork and how it is anchored to its point.
 */
package com.meldavo.map;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;

import com.meldavo.R;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class MapVenueView extends View {

	/**
	 * Points run 0..1 along each axis, and onDraw multiplies them by width and height; the cursor
	 * setup method replaces the whole list.
	 */
	private List<PointF> favoritePointsList;
	
	/**
	 * Both stay 0 until the first onSizeChanged, so points set before layout all draw near the
	 * top-left corner.
	 */
	private int width, height;
	
	
	Paint backPaint;
	private Paint coveredPaint;
	
	private Bitmap indicator;
	private float bitmapWidthHalf, bitmapHeightHalf;
	
	/**
	 * Extra upward shift of 5 dp, applied only to the centred markers drawn outside the KM app.
	 */
	private final int adjustTop;
	
	@SuppressWarnings("deprecation")
	public MapVenueView(Context context) {
		super(context);
		adjustTop = Utils.dpToPx(5, context);
		int size = Utils.dpToPx(22, context);
		favoritePointsList = new ArrayList<PointF>();
		List<AnnotationWrapper> annotations = new ArrayList<AnnotationWrapper>();
		coveredPaint = new Paint();
		coveredPaint.setAlpha(255);
		
		backPaint = new Paint();
		backPaint.setAlpha(255);
		// Multiplying by full white and then adding full white saturates every colour channel, so
		// this paint draws the indicator as a white silhouette.
		backPaint.setColorFilter(new LightingColorFilter(0xFFFFFFFF,0xFFFFFFFF));
		
		BitmapDrawable omni_indicator,background = null;
		
		indicator = Bitmap.createBitmap(size,size,Bitmap.Config.ARGB_8888);
		if(EventsManager.getInstance().isKMApp()){
			omni_indicator  = (BitmapDrawable) ContextCompat.getDrawable(context, R.drawable.we_location);
			background = (BitmapDrawable) ContextCompat.getDrawable(context,R.drawable.km_map_favorite_background);
		}else{
			omni_indicator  = (BitmapDrawable) ContextCompat.getDrawable(context, R.drawable.agenda_add_to_my_plan_on);	
		}
		
		// SRC_IN keeps the icon's alpha but fills its shape with the event's primary colour; the
		// KM background below is drawn untinted.
		omni_indicator.setColorFilter(CurrentEventConfigurationProvider.getEventPrimaryColor(),PorterDuff.Mode.SRC_IN);
		
		omni_indicator.setBounds(0,0,size,size);
		Canvas c = new Canvas(indicator);
		
		if(null != background){
			background.setBounds(0,0,size,size);
			background.draw(c);
		}
		
		omni_indicator.draw(c);
		// The half sizes are cached so onDraw can centre the bitmap on each point without
		// recomputing them.
		bitmapWidthHalf = (float) indicator.getWidth()/2;
		bitmapHeightHalf = (float) indicator.getHeight()/2;
		
		Drawable dw = MapUtils.getLayoutBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent));
		setBackgroundDrawable(dw);
	}
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		this.width = w;
		this.height = h;
		super.onSizeChanged(w, h, oldw, oldh);			
	}
	
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(EventsManager.getInstance().isKMApp()){
			for(PointF p : favoritePointsList){
				// With a 44 px marker, point (0.25, 0.5) in an 800 by 600 view maps to (200, 300),
				// and the marker's top-left lands at (178, 256), so its bottom edge touches the
				// point like a pin.
				float originPix = p.x * width;
				float originPiy = p.y * height;
				canvas.drawBitmap(indicator, originPix - bitmapWidthHalf, originPiy - indicator.getHeight(), coveredPaint);
			}	
		}else{
			for(PointF p : favoritePointsList){
					float originPix = p.x * width;
					float originPiy = p.y * height;
					// The white copy goes down first and the coloured copy sits exactly over it,
					// so any translucent marker pixels show white beneath rather than the map.
					canvas.drawBitmap(indicator, originPix - bitmapWidthHalf, originPiy - bitmapHeightHalf - adjustTop, backPaint);
					canvas.drawBitmap(indicator, originPix - bitmapWidthHalf, originPiy - bitmapHeightHalf - adjustTop, coveredPaint);
			}	
		}
	}
	
	public void setupVenueToursInMapFromCursor(Cursor c) {
		List<PointF> annotationsPoints = new ArrayList<PointF>();
		// A null or empty cursor leaves the new list empty, which clears every marker.
		if (c != null && c.getCount() > 0) {
			c.moveToFirst();
			do {
				PointF normalizedPoint = AnnotationWrapper.getCentroidNormalizedPoint(c.getString(0));
				annotationsPoints.add(normalizedPoint);
				Log.d("Map", "X: " + normalizedPoint.x + ", Y: " + normalizedPoint.y);
			} while (c.moveToNext());
		}
		// Points are gathered into a fresh list and swapped in only after every row is read; the
		// cursor is left open.
		favoritePointsList.clear();
		favoritePointsList.addAll(annotationsPoints);
		invalidate();
	}
	
}
