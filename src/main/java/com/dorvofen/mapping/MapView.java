package com.dorvofen.mapping;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.OnMapReadyCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Provides methods for managing the state of the google map.
 */
public class MapView extends com.google.android.gms.maps.MapView {
  public List<OnMapMovedListener> listeners = new ArrayList<>();
  public DorvofenMap map;
  public boolean isMapClicked = false;
  public boolean isCallbackTriggered = false;
  public int numMoveActions = 0;
  public static final int NUM_MOVE_EVENTS_REQUIRED = 10;

  /**
   * Get a reference asynchronously to the Dorvofen map that wraps the Google Maps map.
   *
   * @param callback The callback containing the map reference.
   */
  public void getDorvofenMapAsync(final OnDorvofenMapReadyCallback callback) {
    if (map != null) {
      callback.onDorvofenMapReady(map);
    } else {
      getMapAsync(new OnMapReadyCallback() {
        @Override
        public void onMapReady(GoogleMap googleMap) {
          // getContext() is passed here, and the DorvofenMap constructor keeps only its
          // application context.
          if (map == null) {
            map = new DorvofenMap(getContext(), googleMap);
          }
          callback.onDorvofenMapReady(map);
        }
      });
    }
  }

  /**
   * Register a listener for map movement. The listener will be called only after 10 movements
   * have occurred. This functionality exists so we won't receive an interaction if the user just touches
   * the map.
   *
   * @param listener The listener that will be called when the map is moved.
   */
  public void addOnTouchListener(OnMapMovedListener listener) {
    listeners.add(listener);
  }

  /**
   * Remove an existing listener for map movement.
   *
   * @param listener The listener that was registered to listen for map movements.
   */
  public void removeOnTouchListener(OnMapMovedListener listener) {
    listeners.remove(listener);
  }

  /**
   * An interface that can be implemented to listen for map movements.
   */
  public interface OnMapMovedListener {
    /**
     * Called after the user has moved the map.
     */
    void onMapMoved();
  }

  public MapView(Context context) {
    super(context);
  }

  public MapView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  public MapView(Context context, GoogleMapOptions options) {
    super(context, options);
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    // Same counting as the fragment's wrapper, but here it runs in onInterceptTouchEvent. Once a
    // child view starts handling a gesture, later events may not pass through this method.
    switch (ev.getAction()) {
      case MotionEvent.ACTION_DOWN:
        isMapClicked = true;
        isCallbackTriggered = false;
        numMoveActions = 0;
        break;
      case MotionEvent.ACTION_MOVE:
        // Listeners fire on the 11th MOVE after a DOWN, and at most once per gesture.
        if (isMapClicked && !isCallbackTriggered && numMoveActions >= NUM_MOVE_EVENTS_REQUIRED) {
          for (OnMapMovedListener listener : listeners) {
            listener.onMapMoved();
          }

          isCallbackTriggered = true;
        } else if (numMoveActions < NUM_MOVE_EVENTS_REQUIRED) {
          numMoveActions++;
        }

        break;
      // ACTION_DOWN and ACTION_UP clear the state; ACTION_CANCEL is not handled.
      case MotionEvent.ACTION_UP:
        isMapClicked = false;
        isCallbackTriggered = false;
        numMoveActions = 0;
        break;
    }

    // Interception is left to the superclass, so counting never takes the gesture from the map.
    return super.onInterceptTouchEvent(ev);
  }
}
