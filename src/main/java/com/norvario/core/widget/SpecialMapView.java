/*
 * On ACTION_DOWN the map asks its parent not to intercept touches, and on ACTION_UP it lifts that
 * request, so a drag on the map stays with the map until the finger is lifted. Every event is
 * still passed to MapView's own handler.
 */
package com.norvario.core.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.MapView;

/**
 * A MapView that stops its parent (e.g. a view pager) from intercepting touch
 * gestures while a touch on the map is in progress.
 */
public class SpecialMapView extends MapView {
    public SpecialMapView(Context context) {
        super(context);
    }

    public SpecialMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SpecialMapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SpecialMapView(Context context, GoogleMapOptions options) {
        super(context, options);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        switch(e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            // Moves leave the request in place, so the parent keeps out for the whole drag.
            case MotionEvent.ACTION_MOVE:

            break;
            case MotionEvent.ACTION_UP:
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }
        // The result of MapView's own handling is returned whatever the action was.
        return super.onTouchEvent(e);
    }
}
