package com.dorvofen.mapping.bluedot;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.dorvofen.location_core.PwLocationListener;
import com.dorvofen.location_core.PwLocationProvider;
import com.dorvofen.location_core.PwLocationUpdateResult;
import com.dorvofen.mapping.DorvofenMap;
import com.dorvofen.mapping.R;
import com.dorvofen.mapping.internal.animation.AnimatorPool;
import com.dorvofen.mapping.model.Building;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

public class MyLocationLayer implements PwLocationListener, Building.OnFloorChangedListener {
    public static final String TAG = MyLocationLayer.class.getSimpleName();

    public interface SensorChangedCallback {
        void onSensorChanged(Location location, int mode, float heading);
    }

    public LocationManager.ModifyLocationListener modifyLocationListener;

    public static final int MODE_NORMAL = 0;
    public static final int MODE_LOCATE_ME = 1;
    public static final int MODE_FOLLOW_ME = 3;

    public static final float MARKER_ANCHOR_DEFAULT = 0.5f;

    public BlueDotAnimator mBlueDotAnimator;

    public boolean mBlueDotSmoothingEnabled;

    public Location mLastLocation;
    public int mMyLocationMode;
    public Marker mMyLocationMarker;
    public Circle mMyLocationAccuracyCircle;
    public PwLocationProvider mLocationProvider;
    public final DorvofenMap mPwMap;

    public boolean isPressureSensorEnabled = false;
    public boolean isPressureChanging = false;
    public boolean isTrackingPressure;

    public static final double PRESSURE_THRESHOLD_ENTER = 0.1;
    public static final double PRESSURE_THRESHOLD_EXIT = 0.03;

    public Sensor pressureSensor;

    public SensorManager mSensorManager;

    public static final int PRESSURE_BUFFER_SIZE = 50;
    public Deque<Float> pastPressureReadings = new ArrayDeque<>();

    public long mCurrentFloorId = -1;

    public final Building building;

    public boolean mBluedotEnable = false;

    public boolean isListeningForLocationUpdates = false;

    public long mCurrentlyVisibleFloorId = -1;

    public SensorChangedCallback mSensorChangedCallback;

    public boolean removeCachedBluedot = false;

    public final static int SENSOR_UPDATE_RATE_US = 33333;

    public boolean mSnappingToRoute;

    public AnimatorPool animatorPool = AnimatorPool.getPool();

    public List<LocationManager.LocationListener> updateListeners = new ArrayList<>();

    /**
     * @param locationProvider      PwLocationProvider instance to retrieve location updates from
     * @param pwMap                 DorvofenMap Instance
     * @param building              Building currently rendered. Must not be null
     * @param context               Context from Map Activity
     * @param sensorChangedCallback Sensor callback. Must not be null
     */
    public MyLocationLayer(PwLocationProvider locationProvider, DorvofenMap pwMap, Building building,
                           Context context, SensorChangedCallback sensorChangedCallback) {
        this(locationProvider, pwMap, building);

        if (context == null) {
            throw new IllegalArgumentException("context can not be null");
        }

        if (sensorChangedCallback == null) {
            throw new IllegalArgumentException("sensorChangedCallback can not be null");
        }

        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        mSensorChangedCallback = sensorChangedCallback;
    }

    public MyLocationLayer(PwLocationProvider locationProvider, DorvofenMap pwMap, Building building) {
        if (pwMap == null) {
            throw new IllegalArgumentException("pwMap can not be null");
        }

        if (building == null) {
            throw new IllegalArgumentException("building can not be null");
        }

        mLocationProvider = locationProvider;
        mPwMap = pwMap;
        this.building = building;

        mSensorManager = (SensorManager) pwMap.getContext().getSystemService(Context.SENSOR_SERVICE);
    }

    public PwLocationProvider getLocationProvider() {
        return mLocationProvider;
    }

    public Marker getMyLocationMarker() {
        return mMyLocationMarker;
    }

    public Circle getMyLocationAccuracyCircle() {
        return mMyLocationAccuracyCircle;
    }

    @Override
    public void onLocationChanged(final Location location) {
        if (location != null) {
            updateLocation(location);
        }
    }

    public Location getMyLocation() {
        return mLastLocation;
    }

    /**
     * Returns blue dot smoothening state
     */
    public boolean isBlueDotSmoothingEnabled() {
        return mBlueDotSmoothingEnabled;
    }

    public int getMyLocationMode() {
        return mMyLocationMode;
    }

    /**
     * Sets the bluedot state either on/off.
     *
     * @param enabled boolean value to turn bluedot state on / off
     */
    public void setBluedotEnable(boolean enabled) {
        mBluedotEnable = enabled;
    }

    /**
     * Returns bluedot state
     */
    public boolean isBluedotEnable() {
        return mBluedotEnable;
    }

    /**
     * Creates the bluedot on the map if not initiated and animates it to the
     * new location.
     * Also it will set mLastLocation to the new location.
     * Optionally, it will track the camera.
     *
     */
    public void updateLocation(Location loc) {
        Location location = loc;

        if (location == null) {
            return;
        }

        try {
            String provider = PwMapUtils.getLocationProviderFromLocation(location);
            if (provider == null) {
                provider = "unknown"; //avoid NPE
            }

            long reportedFloorId = PwMapUtils.getFloorIdFromLocation(location);
            Log.d(TAG, "reportedFloorId = " + reportedFloorId);
            Log.d(TAG, "mCurrentFloorId = " + mCurrentFloorId);

            // A real floor change (not -1, not a "Fused" fix) clears the smoother so positions
            // from the old floor are not averaged into the new one; this runs before the smoother
            // is fed below.
            if (reportedFloorId != mCurrentFloorId && reportedFloorId != -1 && !provider.equalsIgnoreCase("Fused")) { //The floor ID has changed.
                getBlueDotSmootherInstance().clearLocations();
            }

            // Feed our smoother the new location coordinate, and it will
            // return a smoothed location.
            if (mBlueDotSmoothingEnabled) {
                location = getBlueDotSmootherInstance().addLocation(location);
            }

            // Smoother returned location has not changed.
            if (location.equals(mLastLocation)) {
                return;
            }

            // Store location for later use.
            mLastLocation = location;

            // Notify the modify-location listener of the new location
            if (modifyLocationListener != null) {
                modifyLocationListener.onNewLocation(location);
            }

            for (LocationManager.LocationListener updateListener: updateListeners) {
                updateListener.onLocationUpdate(mLastLocation);
            }

            // Listeners above are notified even with the bluedot off; only the drawing below is
            // skipped.
            if (!mBluedotEnable) {
                return;
            }

            LatLng currentLatLng = new LatLng(location.getLatitude(), location.getLongitude());

            if (mBlueDotAnimator == null) {
                mBlueDotAnimator = new BlueDotAnimator();
            } else if (mCurrentFloorId != reportedFloorId && reportedFloorId != -1) {
                if (!provider.equalsIgnoreCase("Fused")) {
                    // Floor has changed, so don't animate between
                    // locations
                    mBlueDotAnimator.beginLatLng = null;
                }
            }

            // Runs even when reportedFloorId is -1, so a location without a floor id sets
            // mCurrentFloorId to -1 and isBluedotVisibleOnFloor then returns false.
            if (mCurrentFloorId != reportedFloorId) {
                building.selectFloor(reportedFloorId);
                mCurrentFloorId = reportedFloorId;

                if (getMyLocationMarker() != null) {
                    getMyLocationMarker().setVisible(isBluedotVisibleOnFloor());
                    getMyLocationAccuracyCircle().setVisible(isBluedotVisibleOnFloor());
                }
            }

            // If the current bluedot is visible on the map
            if (isBluedotVisibleOnFloor()) {
                mBlueDotAnimator.animateTo(currentLatLng, location.getAccuracy());
            }

        } catch (Exception e) {
            Log.e(TAG, "Error occurs in updateLocation: " + e.getMessage(), e);
        }
    }

    public final class BlueDotAnimator implements Runnable {
        /**
         * Length of animation (milliseconds).
         */
        public static final int ANIMATE_DURATION = 1000;

        /**
         * Rate of location updates during the animation (milliseconds).
         */
        public static final int ANIMATE_REFRESH_RATE = 50;

        /**
         * Interpolator controlling how animation proceeds.
         */
        public final Interpolator interpolator = new LinearInterpolator();
        /**
         * Handler through which animation takes place.
         */
        public final Handler mHandler = new Handler();
        /**
         * The current request's start time.
         */

        public long startTime = SystemClock.uptimeMillis();
        public LatLng beginLatLng = null;
        public LatLng endLatLng = null;
        public LatLng currentLatLng = null;
        public float mLocationAccuracy;
        public float mCurrentLocationAccuracy;

        public LatLng mIntermediatePosition;
        public List<LatLng> mRouteStepPoints;
        public LatLng mSnappedCoordinates;

        public AsyncTask<Void, Void, Double> mAnimationAsyncTask;

        private BlueDotAnimator() {
        }

        public void stop() {
            try {
                mHandler.removeCallbacks(this);
                if (mAnimationAsyncTask != null && mAnimationAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
                    mAnimationAsyncTask.cancel(true);
                }
            } catch (Exception e) {
                Log.e(TAG, "Error in stop" , e);
            }
        }

        /**
         * A null target or one equal to where the dot already is does nothing, keeping the running
         * animation.
         */
        public void animateTo(LatLng toLatLng, float mLocationAccuracy) {
            if (null == toLatLng || toLatLng.equals(currentLatLng))
                return;

            this.mLocationAccuracy = mLocationAccuracy;
            this.mCurrentLocationAccuracy = mLocationAccuracy;

            // kill the handler just in case we're in the middle of an
            // existing animation
            mHandler.removeCallbacks(this);

            // start new animation
            startTime = SystemClock.uptimeMillis();

            // Cancel any in-flight frame task so two tasks never write currentLatLng for different
            // targets.
            if (mAnimationAsyncTask != null)
                mAnimationAsyncTask.cancel(true);

            mHandler.removeCallbacks(BlueDotAnimator.this);

            // If this is the first location update
            if (beginLatLng == null) {
                beginLatLng = toLatLng;
                currentLatLng = toLatLng;
                endLatLng = toLatLng;

                // center the camera here

                moveTo(toLatLng, mLocationAccuracy);

            } else {
                // Start from where the dot is drawn now, not the previous target, so an
                // interrupted animation continues without a jump.
                beginLatLng = currentLatLng;
                endLatLng = toLatLng;
                mHandler.post(this);
            }

        }

        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        @Override
        public void run() {
            // Each frame computes its position on the pool thread; onPostExecute then updates the
            // map on the main thread and schedules the next frame.
            mAnimationAsyncTask = new AnimationAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        @SuppressLint("StaticFieldLeak")
        public final class AnimationAsyncTask extends AsyncTask<Void, Void, Double> {
            public long taskStartTime;

            private AnimationAsyncTask() {
            }

            @Override
            public void onPreExecute() {
                taskStartTime = System.currentTimeMillis();
            }

            @Override
            public Double doInBackground(Void... params) {
                Double t = null;

                if (beginLatLng == null || endLatLng == null)
                    return t;

                if (mBlueDotSmoothingEnabled) {

                    // Calculate the interpolation fraction of the animation
                    long elapsed = SystemClock.uptimeMillis() - startTime;
                    // Fraction of the 1000 ms animation, clamped to [0, 1]; e.g. 250 ms elapsed
                    // gives t = 0.25, a quarter of the way from begin to end.
                    t = (double) interpolator.getInterpolation(Math.max(
                            0, Math.min(1, (float) elapsed / ANIMATE_DURATION)));

                    mIntermediatePosition = new LatLng(
                            beginLatLng.latitude + t
                                    * (endLatLng.latitude - beginLatLng.latitude),
                            beginLatLng.longitude + t
                                    * (endLatLng.longitude - beginLatLng.longitude));

                } else {

                    // Without smoothing the dot goes straight to the target in one frame, and t =
                    // 1.0 stops further frames.
                    t = 1.0;

                    mIntermediatePosition = endLatLng;
                }

                LatLng position = mIntermediatePosition;

                currentLatLng = position; // Keep track of where the bluedot is now

                // Also update the mLastLocation coordinates with the new position
                if (mLastLocation != null) {
                    mLastLocation.setLatitude(currentLatLng.latitude);
                    mLastLocation.setLongitude(currentLatLng.longitude);
                }

                return t;
            }

            @Override
            public void onPostExecute(Double t) {
                try {
                    // first check to see if there were snapping status changes to do
                    // regardless you should move to the new current LatLng
                    if (mSnappedCoordinates == null) {
                        if (isSnappingToRoute()) {
                            // we're currently snapping but not should be snapping
                            mSnappingToRoute = false;
                            // move to the new coordinates & stop animation
                            moveTo(currentLatLng, mCurrentLocationAccuracy);
                            mHandler.removeCallbacks(BlueDotAnimator.this);
                            cancel(true);
                            return;
                        }

                    } else {
                        if (!isSnappingToRoute()) {
                            mSnappingToRoute = true;
                            moveTo(currentLatLng, mCurrentLocationAccuracy);
                            mHandler.removeCallbacks(BlueDotAnimator.this);
                            cancel(true);
                            return;
                        }
                    }

                    // else move the user's marker on the route
                    moveTo(currentLatLng, mCurrentLocationAccuracy);

                    // once the animation is finish or canceled don't do it anymore.
                    if (t < 1.0) {
                        // Post again after the remainder of the refresh interval.
                        long elapsedTime = System.currentTimeMillis() - taskStartTime;
                        long duration = ANIMATE_REFRESH_RATE - elapsedTime;
                        mHandler.postDelayed(BlueDotAnimator.this,
                                duration < 0 ? 0 : duration);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Error in onPostExecute" , e);
                }
            }
        }

    }//end BlueDotAnimator

    private void moveTo(LatLng latLng, float accuracy) {
        // Camera follows the dot only in the locate-me and follow-me modes.
        if (getMyLocationMode() == MODE_FOLLOW_ME || getMyLocationMode() == MODE_LOCATE_ME){
            animatorPool.addTask("location", mPwMap.getGoogleMap(),
                    new CameraPosition.Builder(mPwMap.getGoogleMap().getCameraPosition())
                            .target(latLng).build());
        }

        // Themed Marker - add if not exist
        if (getMyLocationMarker() == null) {
            createMyLocationMarker(latLng);
        } else {
            Marker myLocationMarker = getMyLocationMarker();
            // Make marker invisible while transitioning
            myLocationMarker.setAlpha(isTrackingPressure && isPressureChanging ? 0f : 1f);
            myLocationMarker.setPosition(latLng);
        }

        // A negative accuracy updates only the marker and leaves the circle untouched.
        if (accuracy < 0) {
            return;
        }

        // Accuracy Circle - add if not exist
        if (getMyLocationAccuracyCircle() == null) {
            createMyLocationAccuracyCircle(latLng, accuracy);
        } else {
            // Don't update the accuracy circle while transitioning floors
            if (!isTrackingPressure || !isPressureChanging) {
                getMyLocationAccuracyCircle().setCenter(latLng);
                getMyLocationAccuracyCircle().setRadius(accuracy);
            }
        }
    }

    public void createMyLocationAccuracyCircle(LatLng latLng, float accuracy) {

        // Creates at most once; later calls keep the existing circle.
        if (mMyLocationAccuracyCircle != null)
            return;

        mMyLocationAccuracyCircle = mPwMap.getGoogleMap().addCircle(new CircleOptions()
                .center(latLng)
                .radius(accuracy)
                .fillColor(Color.argb(51, 149, 190, 228))
                .strokeWidth(2)
                .strokeColor(Color.rgb(149, 190, 228))
                .visible(isBluedotVisibleOnFloor()));

    }

    public void createMyLocationMarker(LatLng latLng) {

        // Creates at most once; later calls keep the existing marker.
        if (mMyLocationMarker != null)
            return;

        mMyLocationMarker = mPwMap.getGoogleMap().addMarker(new MarkerOptions()
                .icon(getBlueDotIcon(R.drawable.mapping_my_location_blue_dot))
                .anchor(MARKER_ANCHOR_DEFAULT, MARKER_ANCHOR_DEFAULT)
                .position(latLng)
                .zIndex(100)
                .visible(isBluedotVisibleOnFloor()));
    }

    public BitmapDescriptor getBlueDotIcon(int resId) {
        return BitmapDescriptorFactory.fromResource(resId);
    }

    public void toggleVisibility(boolean visible) {
        if (getMyLocationMarker() != null) {
            if (visible) {
                Log.v(TAG, "Show MyLocation marker in toggleVisibility");
            } else {
                Log.v(TAG, "Hide MyLocation marker in toggleVisibility");
            }
            getMyLocationMarker().setVisible(visible && isBluedotVisibleOnFloor());
            // Assumes the circle exists whenever the marker does.
            getMyLocationAccuracyCircle().setVisible(visible && isBluedotVisibleOnFloor());
        }
    }

    /**
     * Sets the blue dot mode:
     * NORMAL - normal accuracy circle / blue dot operation
     * LOCATE_ME - the camera follows the blue dot
     * FOLLOW_ME - the camera follows the blue dot
     */

    public void setMyLocationMode(int myLocationMode) {
        mMyLocationMode = myLocationMode;

        // Only camera-following modes switch the shown floor to the user's floor when the dot is
        // on another floor.
        if (myLocationMode == MODE_LOCATE_ME || myLocationMode == MODE_FOLLOW_ME) {

            // Set the map's current floor to the user's current floor when locate me is pressed.

            if (!isBluedotVisibleOnFloor()) {

                building.selectFloor(mCurrentFloorId);
            }
        }
    }

    public boolean isBluedotVisibleOnMap() {
        if (mLastLocation != null) {
            LatLng latLng = new LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude());
            return mPwMap.getGoogleMap().getProjection().getVisibleRegion().
                    latLngBounds.contains(latLng);
        }

        return false;
    }

    public boolean isBluedotVisibleOnFloor() {
        // Visible only when the user's floor equals the shown floor and a floor is shown; both at
        // -1 counts as not visible.
        return mCurrentFloorId == mCurrentlyVisibleFloorId && mCurrentlyVisibleFloorId != -1;
    }

    public double mod(double x, double y) {
        // modulo that works with negative numbers
        return (x % y + y) % y;
    }

    public void onProviderDisabled(String provider) {

    }

    public void onProviderEnabled(String provider) {

    }

    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    public void onLocationUpdateFailed(PwLocationUpdateResult pwLocationUpdateResult) {
    }

    public BlueDotLastAverageSmoother getBlueDotSmootherInstance() {
        return BlueDotLastAverageSmoother.getInstance();
    }

    /**
     * Pass in false to disable blue dot smoothing.
     */
    public void setBlueDotSmoothingEnabled(boolean enabled) {
        mBlueDotSmoothingEnabled = enabled;
    }

    public void setFloorTransitionMode(boolean floorTransitionMode) {
        // Repeated calls with the same value do not register or unregister the sensor twice.
        if (isPressureSensorEnabled == floorTransitionMode) {
            return; //No need to update
        }

        isPressureSensorEnabled = floorTransitionMode;

        if (isPressureSensorEnabled) {
            requestPressureUpdates();
        } else {
            removePressureUpdates();
        }
    }

    private void onPressureSensorChanged(float[] sensorValues) {
        if (sensorValues != null && sensorValues.length >= 1) {
            // The sensor framework may reuse the event's array, so a copy is taken before reading.
            final float[] values = sensorValues.clone();
            checkFloorTransitionMode(values[0]);
        }
    }

    private void removePressureUpdates() {
        Log.d(TAG, "@removePressureUpdates");

        if (mSensorManager != null && pressureSensor != null) {
            mSensorManager.unregisterListener(mSensorListener, pressureSensor);
        }

        // Clears flags and history so a later restart collects a fresh full buffer before
        // detecting transitions.
        isTrackingPressure = false;
        isPressureChanging = false;
        pastPressureReadings.clear();
    }

    private void requestPressureUpdates() {
        Log.d(TAG, "@requestPressureUpdates");

        // Pressure tracking needs the callback from the four-argument constructor; otherwise the
        // request is ignored.
        if (mSensorChangedCallback != null) {
            isTrackingPressure = true;
            pressureSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE);

            mSensorManager.registerListener(mSensorListener,
                    pressureSensor, SENSOR_UPDATE_RATE_US);
        }
    }

    public final SensorEventListener mSensorListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            switch (event.sensor.getType()) {
                case Sensor.TYPE_PRESSURE:
                    onPressureSensorChanged(event.values);
                    break;
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    @SuppressLint("MissingPermission")
    public void requestLocationUpdates() {
        // Guard keeps the provider from getting a second registration of this listener.
        if (mLocationProvider != null && !isListeningForLocationUpdates) {
            mLocationProvider.requestLocationUpdates(this);
            isListeningForLocationUpdates = true;
        }

        try{
            // The map's own location layer is turned off so only this layer's dot is drawn.
            mPwMap.getGoogleMap().setMyLocationEnabled(false);
        }catch (SecurityException e) {
            e.printStackTrace();
        }

    }

    /**
     * Removes location updates from the location provider only if it is set to be acquiring
     * updates.
     */
    public void removeLocationUpdates() {
        if (mLocationProvider != null && isListeningForLocationUpdates) {
            mLocationProvider.removeLocationUpdates(this);
        }

        // Reset even without a provider so a later request registers again.
        isListeningForLocationUpdates = false;

        //Remove location updates from blue dot animator tasks
        if(mBlueDotAnimator != null) {
            mBlueDotAnimator.stop();
        }

        if (getMyLocationMarker() != null && getMyLocationMarker().isVisible()) {
            getMyLocationMarker().setVisible(false);

            // The dropped marker reference makes the next moveTo create a new marker; this happens
            // only when the marker was visible.
            if(removeCachedBluedot) {
                Log.d(TAG, "Removing cached bluedot due to building reload");
                mMyLocationMarker = null;
                //Reset value for future possible building reloads
                removeCachedBluedot = false;
            }
        }
        if (getMyLocationAccuracyCircle() != null && getMyLocationAccuracyCircle().isVisible()) {
            getMyLocationAccuracyCircle().setVisible(false);
        }
    }

    /**
     * Checks if location is being updated for bluedot.
     * It is valid when {@link MyLocationLayer#requestLocationUpdates}
     * and {@link MyLocationLayer#removeLocationUpdates()} is used.
     * @return if the bluedot is receiving location updates.
     */
    public boolean isListeningForLocationUpdates() {
        return isListeningForLocationUpdates;
    }

    public void setModifyLocationListener(LocationManager.ModifyLocationListener modifyLocationListener) {
        this.modifyLocationListener = modifyLocationListener;
    }

    public boolean isSnappingToRoute() {
        return mSnappingToRoute;
    }

    @Override
    public void onFloorChanged(Building building, long floorId) {
        Log.d(TAG, "changing floor from : " + mCurrentlyVisibleFloorId + " to: " + floorId);
        // Stores the shown floor and reapplies visibility against the user's floor.
        mCurrentlyVisibleFloorId = floorId;

        if (mMyLocationMarker != null) {
            mMyLocationMarker.setVisible(isBluedotVisibleOnFloor());
            mMyLocationAccuracyCircle.setVisible(isBluedotVisibleOnFloor());
        }
    }

    /**
     * @return true if the bluedot marker and accuracy circle are visible on the map, otherwise false
     */
    public boolean isVisible(){
        return getMyLocationMarker() != null && getMyLocationAccuracyCircle() != null
                && getMyLocationMarker().isVisible() && getMyLocationAccuracyCircle().isVisible();
    }

    /**
     * Sets the locationProvider for bluedot
     */
    public void setLocationProvider(PwLocationProvider locationProvider){
        mLocationProvider = locationProvider;
    }

    /**
     * Sets flag to remove the cached bluedot for the cached building
     * @hide
     */
    public void removeCachedBluedot() {
        removeCachedBluedot = true;
    }

    /**
     * Adds a listener to be notified of bluedot location updates
     */
    public void addOnLocationUpdateListener(LocationManager.LocationListener locationListener) {
        updateListeners.add(locationListener);
    }

    /**
     * Removes a listener that was added using {@link MyLocationLayer#addOnLocationUpdateListener(LocationManager.LocationListener)}
     */
    public void removeOnLocationUpdateListener(LocationManager.LocationListener locationListener) {
        updateListeners.remove(locationListener);
    }

    private void checkFloorTransitionMode(float pressure) {
        // Until the buffer holds PRESSURE_BUFFER_SIZE samples no comparison is made and the
        // transition flag stays false, so for the first 50 readings after a (re)start the marker
        // is never hidden.
        if(pastPressureReadings.size() < PRESSURE_BUFFER_SIZE) {
            pastPressureReadings.addFirst(pressure); //Add to the front of the list
            isPressureChanging = false; //Not enough samples to determine
            return;
        }

        pastPressureReadings.removeLast(); //Remove oldest sample from the back of the list
        pastPressureReadings.addFirst(pressure); //Add new sample to front of list

        // The deque is full here (size == PRESSURE_BUFFER_SIZE) with newest at the front, so the
        // last index holds the oldest sample; the diff compares readings 50 samples apart, at
        // about 33 ms each roughly 1.6 s of history.
        float oldSample = (float)pastPressureReadings.toArray()[PRESSURE_BUFFER_SIZE - 1]; //Get oldest sample

        float pressureDiff = Math.abs(pressure - oldSample);
        Log.v(TAG, "Pressure -- Current: " + pressure + "\t\tLast: " + oldSample + "\t\t" +
                "Diff: " + pressureDiff + "\t\tTransition Mode: " + isPressureChanging);

        // Use the lower exit threshold while in transition mode (hysteresis)
        double threshold = isPressureChanging ? PRESSURE_THRESHOLD_EXIT : PRESSURE_THRESHOLD_ENTER;

        // Hysteresis: entering needs a change above 0.1 and leaving needs one below 0.03, so a
        // diff between the two keeps the current state and the flag does not flicker near one
        // threshold.
        if (!isPressureChanging) {
            if (pressureDiff > threshold) {
                Log.v(TAG, "Entry threshold met -- entering floor transition mode");
                isPressureChanging = true;
            }
        } else {
            if (pressureDiff < threshold) {
                Log.v(TAG, "Exit threshold met -- exiting floor transition mode");
                isPressureChanging = false;
            }
        }
    }
}
