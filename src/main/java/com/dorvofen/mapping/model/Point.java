/*
 * Models one point of interest on a Google map as two interchangeable markers: an icon marker, and
 * for named points a text marker that draws the name alongside the icon. With a map attached,
 * setVisible builds default marker options from a bundled icon the first time and then passes the
 * point to poiHelper, while a MarkerTarget swaps in a downloaded bitmap when Picasso delivers one.
 * maybeShowMarker, rerun on every zoom or showText change, picks which marker is on screen from
 * the zoom tier, isVisible and forceVisible, and carries an open info window across the swap. A
 * point built with only a Context has no map, so every display call returns before touching
 * markers.
 */
package com.dorvofen.mapping.model;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.dorvofen.mapping.DorvofenMap;
import com.dorvofen.mapping.R;
import com.dorvofen.mapping.internal.icons.IconManager;
import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.util.Map;

public class Point {

    /**
     * Last camera zoom passed to setCameraZoomLevel; it is compared against the threshold derived
     * from the zoomLevel tier.
     */
    public float currentZoomLevel;
    public Context context;
    public DorvofenMap map;
    public MarkerTarget mCustomTarget;

    public Marker mapMarker;
    public Marker textMarker;
    public MarkerOptions mapMarkerOptions;
    public MarkerOptions textMarkerOptions;
    public Rect mapMarkerBounds;
    public Rect textMarkerBounds;
    /**
     * When true, a named point shows its text marker in place of the plain map marker.
     */
    public boolean showText = true;
    public boolean isVisible = true;
    public boolean isExit;
    public boolean isAccessible;
    public boolean isActive;
    /**
     * Bypasses only the zoom threshold in maybeShowMarker; isVisible false still hides the point.
     */
    public boolean forceVisible = false;
    public String portalId;
    public long level;
    public String annotation;
    public String customIconImageUrl;
    public Map<String, String> metaData;
    public PointOptions options;

    public PoiType typeObject;
    public long poiType;
    public String category;
    public String name;
    public long id;
    public String description;
    public String imageUrl;
    /**
     * Zoom tier from 1 to 5, mapped to a camera zoom in isZoomedEnoughToSetVisible; any other
     * value gives a threshold of 0.
     */
    public int zoomLevel;
    public int maxZoomLevel;
    public float iconScale;
    public LatLng location;
    public String iconUrl;

    public PoiHelper poiHelper = new PoiHelper(IconManager.getManager());

    /**
     * Volatile so the double-checked locking in getPoiPicasso publishes a fully built instance to
     * other threads.
     */
    @SuppressLint("StaticFieldLeak")
    public static volatile Picasso poiPicasso;

    /**
     * Picasso target that writes the loaded bitmap into the enclosing Point's marker options,
     * bounds and live markers.
     */
    public class MarkerTarget implements Target {

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            BitmapDescriptor descriptor = BitmapDescriptorFactory.fromBitmap(bitmap);
            // Relies on mapMarkerOptions already existing, as built by setVisible or passed to
            // updateMarker.
            mapMarkerOptions.icon(descriptor);
            mapMarkerOptions.anchor(0.5f, 0.5f);
            // Bounds are the raw bitmap size from the origin, e.g. a 48x48 icon gives Rect(0, 0,
            // 48, 48).
            mapMarkerBounds = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

            // Updates a marker already on the map so the new icon appears without re-adding it.
            if (mapMarker != null) {
                mapMarker.setIcon(descriptor);
            }

            if (name != null) {
                // The text icon is composed from the name and the just-loaded bitmap, and its
                // anchor comes from the generator rather than the centre used for the plain icon.
                IconGenerator.Icon result = IconGenerator.makeIcon(context, name, bitmap);
                BitmapDescriptor textDescriptor = BitmapDescriptorFactory.fromBitmap(result.bitmap);
                textMarkerOptions.icon(textDescriptor);
                textMarkerOptions.anchor(result.anchor.x, result.anchor.y);
                textMarkerBounds = new Rect(0, 0, result.bitmap.getWidth(), result.bitmap.getHeight());

                // A text marker already shown needs both anchor and icon set, since the new
                // composite image can differ in size from the one it replaces.
                if (textMarker != null) {
                    textMarker.setAnchor(result.anchor.x, result.anchor.y);
                    textMarker.setIcon(textDescriptor);
                }
            }
        }

        @Override
        public void onBitmapFailed(Exception e, Drawable errorDrawable) {
            // Failure only logs; the marker keeps whatever icon its options already held, such as
            // the default from setVisible.
            Log.e(MarkerTarget.class.getSimpleName(), "Failed to load bitmap for POI", e);
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
        }
    }

    /**
     * Copies the option values into fields but leaves map null, so maybeShowMarker and setVisible
     * return early. The zoom casts truncate toward zero, e.g. 2.9 becomes tier 2.
     */
    public Point(Context context, PointOptions options) {
        this.context = context;
        this.options = options;
        this.id = options.getId();
        this.description = options.getDescription();
        this.name = options.getName();
        this.zoomLevel = (int) options.getZoomLevel();
        this.maxZoomLevel = (int) options.getMaxZoomLevel();
        this.poiType = options.getPoiType();
        this.category = options.getCategory();
        this.imageUrl = options.getImageUrl();
        this.isExit = options.isExit();
        this.isAccessible = options.isAccessible();
        this.isActive = options.isActive();
        this.portalId = options.getPortalId();
        this.level = options.getLevel();
        this.annotation = options.getAnnotation();
        this.iconUrl = options.getIconUrl();
        this.customIconImageUrl = options.getCustomIconImageUrl();
        this.metaData = options.getMetaData();
        this.iconScale = options.getIconScale();
        this.location = options.getLocation();
    }

    /**
     * Same field copy as the Context constructor, but with a map attached so markers can be
     * created; the Context is taken from the map.
     */
    public Point(DorvofenMap map, PointOptions options) {
        this.map = map;
        this.context = map.getContext();
        this.options = options;
        this.id = options.getId();
        this.description = options.getDescription();
        this.name = options.getName();
        this.zoomLevel = (int) options.getZoomLevel();
        this.maxZoomLevel = (int) options.getMaxZoomLevel();
        this.poiType = options.getPoiType();
        this.category = options.getCategory();
        this.imageUrl = options.getImageUrl();
        this.isExit = options.isExit();
        this.isAccessible = options.isAccessible();
        this.isActive = options.isActive();
        this.portalId = options.getPortalId();
        this.level = options.getLevel();
        this.annotation = options.getAnnotation();
        this.iconUrl = options.getIconUrl();
        this.customIconImageUrl = options.getCustomIconImageUrl();
        this.metaData = options.getMetaData();
        this.iconScale = options.getIconScale();
        this.location = options.getLocation();
    }

    /**
     * Adds the map marker from mapMarkerOptions, tags it with this point's PointOptions and
     * records it on those options, as updateMarker also does.
     */
    private void createMarker() {
        mapMarker = map.getGoogleMap().addMarker(mapMarkerOptions);
        mapMarker.setTag(options);
        options.marker(mapMarker);
    }

    /**
     * Double-checked locking builds one shared Picasso for all points, with its HTTP disk cache in
     * a "pw-pois" folder under the app cache directory.
     */
    public static Picasso getPoiPicasso(@NonNull Context context) {
        if (poiPicasso == null) {
            synchronized (Point.class) {
                if (poiPicasso == null) {
                    File poiPicassoCacheFolder = new File(context.getCacheDir(), "pw-pois");
                    OkHttp3Downloader downloader = new OkHttp3Downloader(poiPicassoCacheFolder);
                    poiPicasso = new Picasso.Builder(context).downloader(downloader).loggingEnabled(false).build();
                }
            }
        }

        return poiPicasso;
    }

    /**
     * The map marker is only hidden and kept for reuse, while the text marker is removed and later
     * recreated from textMarkerOptions.
     */
    private void hide() {
        if (mapMarker != null) {
            mapMarker.setVisible(false);
        }

        if (textMarker != null) {
            textMarker.remove();
            textMarker = null;
        }
    }

    /**
     * Threshold check: for tier 3 the threshold is 17.5, so a camera zoom of 17.2 returns false
     * and 17.5 returns true.
     */
    private boolean isZoomedEnoughToSetVisible() {
        float visibleZoom = 0f;
        switch (zoomLevel) {
            case 1:
                visibleZoom = 15f;
                break;
            case 2:
                visibleZoom = 16.5f;
                break;
            case 3:
                visibleZoom = 17.5f;
                break;
            case 4:
                visibleZoom = 18.5f;
                break;
            case 5:
                visibleZoom = 19.5f;
                break;
            default:
                break;
        }
        // With an unknown tier the threshold stays 0, so any camera zoom of 0 or above passes.
        return (currentZoomLevel >= visibleZoom);
    }

    public String getAnnotation() {
        return annotation;
    }

    public String getCategory() {
        return category;
    }

    public String getCustomIconImageUrl() {
        return customIconImageUrl;
    }

    public MarkerTarget getCustomTarget() {
        return mCustomTarget;
    }

    public String getDescription() {
        return description;
    }

    public float getIconScale() {
        return iconScale;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public long getId() {
        return id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public long getLevel() {
        return level;
    }

    public LatLng getLocation() {
        return location;
    }

    /**
     * Return the Point which is the normalized anchor position for the map marker.
     */
    public PointF getMapMarkerAnchor() {
        // Reads the anchor from mapMarkerOptions, so those options must already be built.
        return new PointF(mapMarkerOptions.getAnchorU(), mapMarkerOptions.getAnchorV());
    }

    /**
     * Return the Rect which defines the bounds of the map marker.
     */
    public Rect getMapMarkerBounds() {
        return mapMarkerBounds;
    }

    /**
     * Return a Rect which defines the bounds of the marker.
     */
    public Rect getMarkerBounds() {
        // Follows which marker maybeShowMarker shows. An unnamed point has no text marker, so
        // its map marker bounds are returned even when showText is true.
        if (showText && name != null) {
            return textMarkerBounds;
        } else {
            return mapMarkerBounds;
        }
    }

    public float getMaxZoomLevel() {
        return maxZoomLevel;
    }

    public Map<String, String> getMetaData() {
        return metaData;
    }

    public String getName() {
        return name;
    }

    public long getPoiTypeId() {
        return poiType;
    }

    public PoiType getPoiTypeObject() {
        return typeObject;
    }

    public PointOptions getPointOptions() {
        return options;
    }

    public String getPortalId() {
        return portalId;
    }

    /**
     * Return the Point which is the normalized anchor position for the text marker.
     */
    public PointF getTextMarkerAnchor() {
        return new PointF(textMarkerOptions.getAnchorU(), textMarkerOptions.getAnchorV());
    }

    /**
     * Return the Rect which defines the bounds of the text marker.
     */
    public Rect getTextMarkerBounds() {
        return textMarkerBounds;
    }

    public float getZoomLevel() {
        return zoomLevel;
    }

    public boolean isAccessible() {
        return isAccessible;
    }

    public boolean isActive() {
        return isActive;
    }

    public boolean isExit() {
        return isExit;
    }

    public boolean isForceVisible() {
        return forceVisible;
    }

    public boolean isShowText() {
        return showText;
    }

    public void maybeShowMarker() {
        // Without a map there is nothing to add markers to, so a Context-only point never
        // displays.
        if (map == null) return;

        // Created lazily on first show; this needs mapMarkerOptions, which setVisible builds when
        // a map is attached.
        if (mapMarker == null) {
            createMarker();
        }

        if (isVisible && (isZoomedEnoughToSetVisible() || isForceVisible())) {
            if (showText && name != null) {
                boolean showInfoWindow = false;
                if (mapMarker != null) {
                    // The info window state is read before hiding the map marker so it can be
                    // reopened on the text marker.
                    showInfoWindow = mapMarker.isInfoWindowShown();
                    mapMarker.setVisible(false);
                }

                // A text marker is added only once; while one exists it is left as is, so new
                // textMarkerOptions take effect only after it has been removed.
                if (textMarker == null) {
                    textMarker = map.getGoogleMap().addMarker(textMarkerOptions);
                    textMarker.setTag(options);
                    if (showInfoWindow) {
                        textMarker.showInfoWindow();
                    }
                }
            } else {
                boolean showInfoWindow = false;
                // Switching back to the icon: the text marker's open info window is carried over
                // to the map marker before the text marker is removed.
                if (textMarker != null) {
                    showInfoWindow = textMarker.isInfoWindowShown();
                    textMarker.remove();
                    textMarker = null;
                }
                if (mapMarker != null) {
                    mapMarker.setVisible(true);
                    if (showInfoWindow) {
                        mapMarker.showInfoWindow();
                    }
                }
            }
        } else {
            // Either hidden by the caller or below the zoom threshold without forceVisible.
            hide();
        }
    }

    public MarkerTarget newMarkerTarget() {
        return new MarkerTarget();
    }

    /**
     * Both markers are removed and nulled, while their options are kept, so a later
     * maybeShowMarker rebuilds them from the same options.
     */
    public void removeMarker() {
        if (mapMarker != null) {
            mapMarker.remove();
            mapMarker = null;
        }

        if (textMarker != null) {
            textMarker.remove();
            textMarker = null;
        }
    }

    /**
     * Each camera zoom change re-evaluates which marker to show.
     */
    public void setCameraZoomLevel(float zoomLevel) {
        this.currentZoomLevel = zoomLevel;
        maybeShowMarker();
    }

    public void setCustomTarget(MarkerTarget target) {
        mCustomTarget = target;
    }

    public void setForceVisible(boolean forceVisible) {
        this.forceVisible = forceVisible;
    }

    public void setPoiType(PoiType type) {
        this.typeObject = type;
    }

    /**
     * Reapplies the choice at once, swapping between the text and map markers if the point is
     * currently visible.
     */
    public void setShowText(boolean showText) {
        this.showText = showText;
        maybeShowMarker();
    }

    public void setVisible(boolean enabled) {
        // The flag is stored even without a map, so it applies once markers can be shown.
        isVisible = enabled;

        //need to be added to map before we can add markers
        if (map == null) return;

        //create defaults to place marker if the user hasn't set anything yet.
        if (mapMarkerBounds == null) {
            // The default drawable is cast to BitmapDrawable, so that resource must be a bitmap
            // image.
            Bitmap defaultIcon = ((BitmapDrawable) ContextCompat.getDrawable(context, R.drawable.pw__mapping__default_poi_ic)).getBitmap();

            mapMarkerBounds = new Rect(0, 0, defaultIcon.getWidth(), defaultIcon.getHeight());
            mapMarkerOptions = new MarkerOptions()
                    .position(location)
                    .anchor(0.5f, 0.5f)
                    .title(name)
                    .icon(BitmapDescriptorFactory.fromBitmap(defaultIcon));

            // Only named points get text marker options; for unnamed points textMarkerOptions
            // stays null, which maybeShowMarker never reads because it checks name first.
            if (name != null) {
                IconGenerator.Icon result = IconGenerator.makeIcon(context, name, defaultIcon);
                textMarkerBounds = new Rect(0, 0, result.bitmap.getWidth(), result.bitmap.getHeight());
                textMarkerOptions = new MarkerOptions()
                        .position(location)
                        .anchor(0.5f, 0.5f)
                        .title(name)
                        .icon(BitmapDescriptorFactory.fromBitmap(result.bitmap));
            }
        }

        // Called on every setVisible with a map, whether or not the default options were built
        // just now.
        poiHelper.setVisible(context, this);
    }

    /**
     * Replaces the map marker at once with one built from mapOptions, added with whatever
     * visibility those options carry until maybeShowMarker next runs.
     */
    public void updateMarker(MarkerOptions mapOptions, MarkerOptions textOptions) {
        if (mapMarker != null) {
            mapMarker.remove();
            mapMarker = null;
        }
        mapMarkerOptions = mapOptions;
        // Requires a map; a point built with only a Context has none.
        mapMarker = map.getGoogleMap().addMarker(mapMarkerOptions);
        mapMarker.setTag(options);
        options.marker(mapMarker);

        // The text marker is only removed here and its new options stored; the next
        // maybeShowMarker adds it again. If the name or textOptions is null, the existing text
        // marker and options stay as they are.
        if (name != null && textOptions != null) {
            if (textMarker != null) {
                textMarker.remove();
                textMarker = null;
            }

            textMarkerOptions = textOptions;
        }
    }
}
