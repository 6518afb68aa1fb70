package com.dorvofen.mapping;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Provides methods for managing the state of the google map fragment.
 */
public class MapFragment extends com.google.android.gms.maps.MapFragment {
  public DorvofenMap map;
  public View mapView;
  public List<OnMapMovedListener> listeners = new ArrayList<>();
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
    // A map already built is handed back at once, on the caller's thread; otherwise it is built on
    // the first ready callback and kept for later calls.
    if (map != null) {
      callback.onDorvofenMapReady(map);
    } else {
      getMapAsync(new OnMapReadyCallback() {
        @Override
        public void onMapReady(GoogleMap googleMap) {
          // Calls made before the first callback arrives each get their own getMapAsync request,
          // but only the first one to arrive builds the DorvofenMap; the rest reuse it. A ready
          // callback that arrives after detachment is ignored.
          if (getActivity() == null) {
            return;
          }
          if (map == null) {
            map = new DorvofenMap(getActivity().getApplicationContext(), googleMap);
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

  @Override
  public View getView() {
    // Returns the Google map view itself, not the TouchableWrapper that onCreateView gives the
    // framework as the fragment's root.
    return mapView;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    mapView = super.onCreateView(inflater, container, savedInstanceState);
    // Wrapping the map view lets dispatchTouchEvent see every touch before the map consumes it.
    FrameLayout touchableWrapper = new TouchableWrapper(getActivity());
    touchableWrapper.addView(mapView);
    return touchableWrapper;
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

  public class TouchableWrapper extends FrameLayout {
    public TouchableWrapper(Context context) {
      super(context);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
      // getAction() is compared without masking, so pointer-down and pointer-up events for a
      // second finger match none of these cases.
      switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
          isMapClicked = true;
          break;
        case MotionEvent.ACTION_MOVE:
          // The first 10 MOVE events only count up. The 11th MOVE of a press notifies listeners
          // once, and later MOVEs do nothing until UP resets the state.
          if (isMapClicked && !isCallbackTriggered && numMoveActions >= NUM_MOVE_EVENTS_REQUIRED) {
            for (OnMapMovedListener listener : listeners) {
              listener.onMapMoved();
            }

            isCallbackTriggered = true;
          } else if (numMoveActions < NUM_MOVE_EVENTS_REQUIRED) {
            numMoveActions++;
          }

          break;
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP:
          // ACTION_UP and ACTION_CANCEL reset the gesture state.
          isMapClicked = false;
          isCallbackTriggered = false;
          numMoveActions = 0;
          break;
      }

      // The event is always passed on, so tracking movement never stops the map from panning.
      return super.dispatchTouchEvent(ev);
    }
  }
}
