package com.amazon.geo.mapsv2.internal;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.location.Location;
import android.view.View;

import com.amazon.geo.mapsv2.AmazonMap;
import com.amazon.geo.mapsv2.AmazonMapOptions;
import com.amazon.geo.mapsv2.UiSettings;
import com.amazon.geo.mapsv2.model.BitmapDescriptorFactory;
import com.amazon.geo.mapsv2.model.Circle;
import com.amazon.geo.mapsv2.model.GroundOverlay;
import com.amazon.geo.mapsv2.model.IndoorBuilding;
import com.amazon.geo.mapsv2.model.IndoorLevel;
import com.amazon.geo.mapsv2.model.LatLng;
import com.amazon.geo.mapsv2.model.LatLngBounds;
import com.amazon.geo.mapsv2.model.Marker;
import com.amazon.geo.mapsv2.model.Polygon;
import com.amazon.geo.mapsv2.model.Polyline;
import com.amazon.geo.mapsv2.model.TileOverlay;
import com.amazon.geo.mapsv2.model.TileProvider;
import com.amazon.geo.mapsv2.model.UrlTileProvider;
import com.amazon.geo.mapsv2.model.VisibleRegion;
import com.amazon.maps.MapOptions;
import com.amazon.maps.MapScheme;
import com.amazon.maps.location.LocationSource;
import com.amazon.maps.mapcontrol.listener.GlideListener;
import com.amazon.maps.mapcontrol.listener.OnCameraChangeListener;
import com.amazon.maps.mapcontrol.listener.OnIndoorBuildingStateChangeListener;
import com.amazon.maps.mapcontrol.listener.OnInfoWindowClickListener;
import com.amazon.maps.mapcontrol.listener.OnLocationChangeListener;
import com.amazon.maps.mapcontrol.listener.OnLocatorButtonClickListener;
import com.amazon.maps.mapcontrol.listener.OnLongClickListener;
import com.amazon.maps.mapcontrol.listener.OnMapLoadedCallback;
import com.amazon.maps.mapcontrol.listener.OnMarkerDragListener;
import com.amazon.maps.mapcontrol.listener.OnMarkerTapListener;
import com.amazon.maps.mapcontrol.listener.OnSnapshotReadyListener;
import com.amazon.maps.mapcontrol.listener.OnTapListener;
import com.amazon.maps.model.BoundingBox;
import com.amazon.maps.model.CircleOptions;
import com.amazon.maps.model.GroundOverlayOptions;
import com.amazon.maps.model.MarkerOptions;
import com.amazon.maps.model.PolygonOptions;
import com.amazon.maps.model.PolylineOptions;
import com.amazon.maps.model.TileOverlayOptions;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * This is the master class for translation of data between the public and private API.
 *
 */
public final class Translator {

    /**
     * Wraps the given location source.
     *
     * @param locationSource the custom location source to wrap
     * @return wrapped location source
     */
    public static LocationSource wrapCustomLocationSource(com.amazon.geo.mapsv2.LocationSource locationSource) {
        // Every wrap method returns null for a null argument, so callers can pass it on to clear a
        // delegate listener.
        if (locationSource != null) {
            return new LocationSourceWrapper(locationSource);
        }
        return null;
    }

    /**
     * Wraps the given camera change listener.
     *
     * @param listener the listener to wrap
     * @return wrapped listener
     */
    public static OnCameraChangeListener wrapCameraChangeListener(AmazonMap.OnCameraChangeListener listener) {
        if (listener != null) {
            return new CameraChangeListenerWrapper(listener);
        }
        return null;
    }

    /**
     * Translates the delegate bounding box to the public bounding box.
     *
     * @param boundingBox bounding box to translate
     * @return public bounding box, or null if the parameter was null
     */
    public static LatLngBounds translateBoundingBox(BoundingBox boundingBox) {
        // The delegate box is stored as top-left and bottom-right corners, and the public bounds
        // as south-west and north-east. South-west takes the bottom latitude and the left
        // longitude. For example, topLeft (10, 20) and bottomRight (5, 30) give southWest (5, 20)
        // and northEast (10, 30).
        if (boundingBox != null) {
            LatLng southWest = new LatLng(boundingBox.getBottomRight().getLatitude(),
                    boundingBox.getTopLeft().getLongitude());
            LatLng northEast = new LatLng(boundingBox.getTopLeft().getLatitude(),
                    boundingBox.getBottomRight().getLongitude());
            return new LatLngBounds(southWest, northEast);
        }
        return null;
    }

    /**
     * Translates the delegate camera position to the public camera position.
     *
     * @param cameraPosition delegate camera position to translate
     * @return public camera position, or null if the parameter was null
     */
    public static com.amazon.geo.mapsv2.model.CameraPosition translateCameraPosition(
            com.amazon.maps.model.camera.CameraPosition cameraPosition) {
        if (cameraPosition != null) {
            // Zoom, bearing and tilt are narrowed from double to float, so precision beyond float
            // is lost.
            return com.amazon.geo.mapsv2.model.CameraPosition.builder().target(translateCoordinate(cameraPosition.getCenter()))
                    .zoom((float) cameraPosition.getZoomLevel()).bearing((float) cameraPosition.getBearing())
                    .tilt((float) cameraPosition.getTilt()).build();
        }
        return null;
    }

    /**
     * Wraps the cancellable callback.
     *
     * @param callback the callback to wrap
     * @return wrapped callback
     */
    public static GlideListener wrapCancellableCallback(AmazonMap.CancelableCallback callback) {
        if (callback != null) {
            return new CancellableCallbackWrapper(callback);
        }
        return null;
    }

    /**
     * Translates the public coordinate to the delegate coordinate.
     *
     * @param coordinate the public coordinate to translate
     * @return delegate coordinate, or null if the parameter was null
     */
    public static com.amazon.maps.model.LatLng translateCoordinate(com.amazon.geo.mapsv2.model.LatLng coordinate) {
        if (coordinate != null) {
            // Only latitude and longitude are copied, with no clamping or normalisation.
            return new com.amazon.maps.model.LatLng(coordinate.latitude, coordinate.longitude);
        }
        return null;
    }

    /**
     * Translates the public map type to the delegate map scheme.
     *
     * @param mapType the public map type to translate
     * @return delegate map scheme
     */
    public static MapScheme translateMapType(int mapType) {
        // The public map type codes run from 0 to 4. Any other value, including negative ones,
        // falls back to NORMAL rather than failing. This must stay the inverse of
        // translateMapType(MapScheme) so a type survives a round trip.
        switch (mapType) {
            case 0:
                return MapScheme.NONE;
            case 1:
                return MapScheme.NORMAL;
            case 2:
                return MapScheme.SATELLITE;
            case 3:
                return MapScheme.TERRAIN;
            case 4:
                return MapScheme.HYBRID;
            default:
                return MapScheme.NORMAL;
        }
    }

    /**
     * Wraps the InfoWindow adapter.
     *
     * @param adapter the adapter to wrap
     * @return wrapped adapter
     */
    public static com.amazon.maps.AmazonMap.InfoWindowCustomizer wrapInfoWindowAdapter(
            com.amazon.geo.mapsv2.AmazonMap.InfoWindowAdapter adapter) {
        if (adapter != null) {
            return new InfoWindowCustomizerWrapper(adapter);
        }
        return null;
    }

    /**
     * Wraps the info window click listener.
     *
     * @param clickListener the click listener to wrap
     * @return wrapped click listener
     */
    public static OnInfoWindowClickListener wrapInfoWindowClickListener(AmazonMap.OnInfoWindowClickListener clickListener) {
        if (clickListener != null) {
            return new InfoWindowClickListenerWrapper(clickListener);
        }
        return null;
    }

    /**
     * Wraps the location change listener.
     *
     * @param listener the listener to wrap
     * @return wrapped listener
     */
    public static OnLocationChangeListener wrapLocationChangeListener(AmazonMap.OnMyLocationChangeListener listener) {
        if (listener != null) {
            return new LocationChangeListenerWrapper(listener);
        }
        return null;
    }

    /**
     * Wraps the indoor state change listener.
     *
     * @param listener the listener to wrap
     * @return wrapped listener
     */
    public static OnIndoorBuildingStateChangeListener wrapIndoorStateChangeListener(AmazonMap.OnIndoorStateChangeListener listener) {
        if (listener != null) {
            return new IndoorBuildingStateChangeListenerWrapper(listener);
        }
        return null;
    }

    /**
     * Wraps the map long click listener.
     *
     * @param longClickListener the long click listener to wrap
     * @return wrapped long click listener
     */
    public static OnLongClickListener wrapLongClickListener(AmazonMap.OnMapLongClickListener longClickListener) {
        if (longClickListener != null) {
            return new LongClickListenerWrapper(longClickListener);
        }
        return null;
    }

    /**
     * Wraps the map loaded callback listener.
     *
     * @param callback the callback listener to wrap
     * @return wrapped callback listener
     */
    public static OnMapLoadedCallback wrapMapLodedCallback(AmazonMap.OnMapLoadedCallback callback) {
        if (callback != null) {
            return new MapLoadedCallbackWrapper(callback);
        }
        return null;
    }

    /**
     * Wraps the map tap listener.
     *
     * @param clickListener the tap listener to wrap
     * @return wrapped tap listener
     */
    public static OnTapListener wrapMapTapListener(AmazonMap.OnMapClickListener clickListener) {
        if (clickListener != null) {
            return new MapTapListenerWrapper(clickListener);
        }
        return null;
    }

    /**
     * Wraps the click listener for marker taps.
     *
     * @param clickListener the click listener to wrap
     * @return wrapped click listener
     */
    public static OnMarkerTapListener wrapMarkerClickListener(
            com.amazon.geo.mapsv2.AmazonMap.OnMarkerClickListener clickListener) {
        if (clickListener != null) {
            return new MarkerClickListenerWrapper(clickListener);
        }
        return null;
    }

    /**
     * Wraps the marker drag listener.
     *
     * @param listener the listener to wrap
     * @return wrapped listener
     */
    public static OnMarkerDragListener wrapMarkerDragListener(AmazonMap.OnMarkerDragListener listener) {
        if (listener != null) {
            return new MarkerDragListenerWrapper(listener);
        }
        return null;
    }

    /**
     * Wraps the locator button click listener.
     *
     * @param listener the listener to wrap
     * @return wrapped listener
     */
    public static OnLocatorButtonClickListener wrapMyLocationButtonClickListener(AmazonMap.OnMyLocationButtonClickListener listener) {
        if (listener != null) {
            return new LocatorButtonClickListenerWrapper(listener);
        }
        return null;
    }

    /**
     * Wraps the snapshot ready callback.
     *
     * @param callback the callback to wrap
     * @return wrapped callback
     */
    public static OnSnapshotReadyListener wrapSnapShotReadyCallback(
            com.amazon.geo.mapsv2.AmazonMap.SnapshotReadyCallback callback) {
        if (callback != null) {
            return new SnapshotReadyCallbackWrapper(callback);
        }
        return null;
    }

    /**
     * Translates the delegate coordinate to the public coordinate.
     *
     * @param position the delegate coordinate to translate
     * @return public coordinate, or null if the parameter was null
     */
    public static LatLng translateCoordinate(com.amazon.maps.model.LatLng position) {
        if (position != null) {
            // Only latitude and longitude are copied, with no clamping or normalisation.
            return new LatLng(position.getLatitude(), position.getLongitude());
        }
        return null;
    }

    /**
     * Translates the public bounding box to the delegate bounding box.
     *
     * @param boundingBox bounding box to translate.
     * @return delegate bounding box, or null if the parameter was null
     */
    public static BoundingBox translateBoundingBox(LatLngBounds boundingBox) {
        // This is the inverse of the delegate-to-public bounding box translation. Top-left takes
        // the north latitude and the west longitude. For example, southwest (5, 20) and northeast
        // (10, 30) give topLeft (10, 20) and bottomRight (5, 30).
        if (boundingBox != null) {
            final com.amazon.maps.model.LatLng topLeft = new com.amazon.maps.model.LatLng(boundingBox.northeast.latitude,
                    boundingBox.southwest.longitude);
            final com.amazon.maps.model.LatLng bottomRight = new com.amazon.maps.model.LatLng(boundingBox.southwest.latitude,
                    boundingBox.northeast.longitude);
            return new BoundingBox(topLeft, bottomRight);
        }
        return null;
    }

    /**
     * Translates the public camera position to the delegate camera position.
     *
     * @param cameraPosition public camera position to translate
     * @return delegate camera position, or null if the parameter was null
     */
    public static com.amazon.maps.model.camera.CameraPosition translateCameraPosition(
            com.amazon.geo.mapsv2.model.CameraPosition cameraPosition) {
        if (cameraPosition != null) {
            // The float fields are passed to the delegate builder as they are. Only the target
            // coordinate needs translating.
            return com.amazon.maps.model.camera.CameraPosition.builder()
                    .withCenter(translateCoordinate(cameraPosition.target))
                    .withZoomLevel(cameraPosition.zoom).withBearing(cameraPosition.bearing)
                    .withTilt(cameraPosition.tilt).build();
        }
        return null;
    }

    /**
     * Translates the public bitmap descriptor to the delegate bitmap descriptor.
     *
     * @param bitmapDescriptor descriptor to translate
     * @return delegate bitmap descriptor, or null if the parameter was null
     */
    public static com.amazon.maps.bitmap.BitmapDescriptor translateBitmapDescriptor(
            com.amazon.geo.mapsv2.model.BitmapDescriptor bitmapDescriptor) {
        if (bitmapDescriptor != null) {
            // The public descriptor holds the delegate descriptor as its id. The cast throws
            // ClassCastException if id() holds any other type.
            return (com.amazon.maps.bitmap.BitmapDescriptor) bitmapDescriptor.id();
        }
        return null;
    }

    /**
     * Forwards public location updates to the delegate location change listener.
     */
    public static class LocationChangedListenerWrapper implements com.amazon.geo.mapsv2.LocationSource.OnLocationChangedListener {

        /**
         * This field is null when activate was given null, in which case updates are ignored.
         */
        private OnLocationChangeListener listener;

        /**
         * The constructor is private, so instances are created only inside Translator. In the code
         * shown, that happens only in LocationSourceWrapper.activate.
         */
        private LocationChangedListenerWrapper(OnLocationChangeListener listener) {
            this.listener = listener;
        }

        @Override
        public void onLocationChanged(Location location) {
            // This guard makes updates a no-op when the wrapper was built around a null delegate
            // listener.
            if (listener == null) {
                return;
            }
            listener.onLocationChanged(location);
        }

    }

    public static MapOptions translateMapOptions(AmazonMapOptions mapOptions) {
        if (null == mapOptions) {
            return null;
        }
        // getCamera() is read once per camera field. The map type is mapped through
        // translateMapType(int), so unknown codes become NORMAL.
        return MapOptions.builder()
                .mapType(translateMapType(mapOptions.getMapType()))
                .cameraBearing(mapOptions.getCamera().bearing)
                .cameraCenter(translateCoordinate(mapOptions.getCamera().target))
                .cameraZoom(mapOptions.getCamera().zoom)
                .cameraTilt(mapOptions.getCamera().tilt)
                .liteModeEnabled(mapOptions.getLiteMode())
                .mapToolbarEnabled(mapOptions.getMapToolbarEnabled())
                .zoomControlsEnabled(mapOptions.getZoomControlsEnabled())
                .uiCompassEnabled(mapOptions.getCompassEnabled())
                .useViewLifeCycleEnabled(mapOptions.getUseViewLifecycleInFragment())
                .zOrderOntopEnabled(mapOptions.getZOrderOnTop())
                .rotateGesturesEnabled(mapOptions.getRotateGesturesEnabled())
                .scrollGesturesEnabled(mapOptions.getScrollGesturesEnabled())
                .zoomGesturesEnabled(mapOptions.getZoomGesturesEnabled())
                .tiltGesturesEnabled(mapOptions.getTiltGesturesEnabled()).build();
    }


    public static MarkerOptions translateMarkerOptions(com.amazon.geo.mapsv2.model.MarkerOptions options) {
        if (options == null) {
            return null;
        }
        // A marker without an icon gets the default marker descriptor, so the delegate always
        // receives a non-null image descriptor.
        com.amazon.geo.mapsv2.model.BitmapDescriptor image = options.getIcon() != null ? options.getIcon()
                : BitmapDescriptorFactory.defaultMarker();

        return MarkerOptions.builder().alpha(options.getAlpha())
                .anchor(options.getAnchorU(), options.getAnchorV())
                .angle(options.getRotation()).flat(options.isFlat())
                .coordinate(translateCoordinate(options.getPosition()))
                .draggable(options.isDraggable())
                .imageDescriptor(translateBitmapDescriptor(image))
                .title(options.getTitle()).snippet(options.getSnippet())
                .infoWindowAnchor(options.getInfoWindowAnchorU(), options.getInfoWindowAnchorV())
                .visible(options.isVisible()).build();
    }


    public static CircleOptions translateCircleOptions(com.amazon.geo.mapsv2.model.CircleOptions options) {
        if (options == null) {
            return null;
        }
        // The radius is narrowed from double to float. The z-index is truncated toward zero when
        // cast to long, so 2.7 becomes 2 and -1.5 becomes -1.
        return CircleOptions.builder().strokeWidth(options.getStrokeWidth())
                .strokeColor(options.getStrokeColor())
                .fillColor(options.getFillColor())
                .radiusInMeters((float) options.getRadius())
                .center(Translator.translateCoordinate(options.getCenter()))
                .zIndex((long) options.getZIndex())
                .visible(options.isVisible()).build();
    }

    /**
     * Translates the public coordinates to the delegate coordinates.
     *
     * @param coordinates coordinates to translate
     * @return delegate coordinates, or null if the parameter was null
     */
    public static List<com.amazon.maps.model.LatLng> translateToDelegateCoordinates(Iterable<LatLng> coordinates) {
        // The output keeps the input order. A null element becomes a null entry, and an empty
        // input gives an empty list rather than null.
        if (coordinates != null) {
            List<com.amazon.maps.model.LatLng> translated = new ArrayList<>();
            for (LatLng coord : coordinates) {
                translated.add(translateCoordinate(coord));
            }
            return translated;
        } else {
            return null;
        }
    }

    /**
     * Translates the public tile to the delegate tile.
     *
     * @param tile
     *          public tile to translate
     * @return delegate tile, or the empty tile if the parameter was null
     */
    public static com.amazon.maps.model.Tile translateTile(com.amazon.geo.mapsv2.model.Tile tile) {
        // A null tile from the public provider becomes the delegate's NO_TILE sentinel rather than
        // null.
        if (tile == null) {
            return com.amazon.maps.model.Tile.NO_TILE;
        }
        // The delegate Tile constructor takes height before width, which is the reverse of the
        // usual width-then-height order. Keep this argument order as it is.
        return new com.amazon.maps.model.Tile(tile.data, tile.height, tile.width);
    }

    /**
     * Translates the delegate map scheme to the public map type.
     *
     * @param mapScheme
     *          the delegate map scheme to translate
     * @return public map type
     */
    public static int translateMapType(MapScheme mapScheme) {
        // This is the inverse of translateMapType(int). Any scheme not listed here is reported as
        // 1, the code for NORMAL. A null scheme throws NullPointerException from the switch.
        switch (mapScheme) {
            case NONE: return 0;
            case NORMAL: return 1;
            case SATELLITE: return 2;
            case TERRAIN: return 3;
            case HYBRID: return 4;
            default: return 1;
        }
    }

    /**
     * Translates the public tile overlay options to the delegate tile overlay options.
     *
     * @param tileOverlayOptions
     *          public tile overlay options to translate
     * @return delegate tile overlay options
     */
    public static TileOverlayOptions translateTileOverlayOptions(com.amazon.geo.mapsv2.model.TileOverlayOptions tileOverlayOptions) {
        if (tileOverlayOptions == null) {
            return null;
        }
        // Fade-in, provider, z-index and visibility are copied. Any other public option is not set
        // on the delegate options.
        final TileOverlayOptions translated = new TileOverlayOptions();
        translated.setFadeIn(tileOverlayOptions.getFadeIn());
        final TileProvider tileProvider = tileOverlayOptions.getTileProvider();
        // UrlTileProvider is tested first so that URL-based providers are given the delegate's URL
        // tile provider type. Every other provider goes through the generic getTile wrapper. A
        // null provider falls into the else branch, where the TileProviderWrapper constructor
        // throws NullPointerException.
        if (tileProvider instanceof UrlTileProvider) {
            translated.setTileProvider(new UrlTileProviderWrapper((UrlTileProvider) tileProvider));
        } else {
            translated.setTileProvider(new TileProviderWrapper(tileProvider));
        }
        translated.setZndex(tileOverlayOptions.getZIndex());
        translated.setVisible(tileOverlayOptions.isVisible());
        return translated;
    }

    /**
     * Translates the public holes to the delegate holes.
     *
     * @param holes
     *          coordinate list to translate
     * @return delegate coordinates, or null if the parameter was null
     */
    public static List<List<com.amazon.maps.model.LatLng>> translateToDelegateHoles(Iterable<? extends Iterable<LatLng>> holes) {
        if (holes == null) {
            return null;
        }
        // Each hole keeps its position. A null hole becomes a null entry in the result.
        final List<List<com.amazon.maps.model.LatLng>> translated = new ArrayList<>();
        for (final Iterable<LatLng> hole : holes) {
            translated.add(translateToDelegateCoordinates(hole));
        }
        return translated;
    }

    /**
     * Translates the public polygon options to the delegate polygon options.
     *
     * @param options
     *          public polygon options to translate
     * @return delegate polygon options
     */
    public static PolygonOptions translatePolygonOptions(com.amazon.geo.mapsv2.model.PolygonOptions options) {
        if (options == null) {
            return null;
        }
        // Points and holes are translated element by element. A null point list or null holes list
        // is passed on as null.
        return PolygonOptions.builder().points(translateToDelegateCoordinates(options.getPoints()))
                .fillColor(options.getFillColor())
                .strokeColor(options.getStrokeColor())
                .strokeWidth(options.getStrokeWidth())
                .holes(translateToDelegateHoles(options.getHoles()))
                .geodesic(options.isGeodesic())
                .zIndex((long) options.getZIndex())
                .visible(options.isVisible()).build();
    }

    /**
     * Translates the public polyline options to the delegate polyline options.
     * @param options public polyline options to translate
     *
     * @return delegate polyline options
     */
    public static PolylineOptions translatePolylineOptions(com.amazon.geo.mapsv2.model.PolylineOptions options) {
        if (options == null) {
            return null;
        }
        return PolylineOptions.builder().points(translateToDelegateCoordinates(options.getPoints()))
                .geodesic(options.isGeodesic())
                .color(options.getColor())
                .width(options.getWidth())
                .visible(options.isVisible())
                .zIndex((long) options.getZIndex()).build();
    }

    /**
     * Translates the delegate tile overlay to the public tile overlay.
     *
     * @param tileOverlay
     *          tile overlay to translate
     * @return public tile overlay, or null if the parameter was null
     */
    public static TileOverlay translateTileOverlay(com.amazon.maps.model.TileOverlay tileOverlay) {
        if (tileOverlay == null) {
            return null;
        }
        // This reuses the public object already attached to the delegate, if there is one, so
        // repeated translations return the same instance. Only when none is attached is a new
        // public object created around the delegate.
        final TileOverlay trans = (TileOverlay) tileOverlay.getWrapper(TileOverlay.class);
        return trans != null ? trans : new TileOverlay(tileOverlay);
    }

    /**
     * Translates the delegate coordinates to the public coordinates.
     *
     * @param coordinates
     *          delegate coordinates to translate
     * @return public coordinates, or null if the parameter was null
     */
    public static List<LatLng> translateCoordinates(Iterable<com.amazon.maps.model.LatLng> coordinates) {
        if (coordinates == null) {
            return null;
        }
        // The output keeps the input order, and null elements map to null entries.
        final List<LatLng> translated = new ArrayList<LatLng>();
        for (final com.amazon.maps.model.LatLng coordinate : coordinates) {
            translated.add(translateCoordinate(coordinate));
        }
        return translated;
    }

    /**
     * Translates the delegate holes to the public holes.
     *
     * @param holes
     *          holes to translate
     * @return public holes, or null if the parameter was null
     */
    public static List<List<LatLng>> translateHoles(Iterable<? extends Iterable<com.amazon.maps.model.LatLng>> holes) {
        if (holes == null) {
            return null;
        }
        // Each hole keeps its position. A null hole becomes a null entry in the result.
        final List<List<LatLng>> translated = new ArrayList<>();
        for (final Iterable<com.amazon.maps.model.LatLng> hole : holes) {
            translated.add(translateCoordinates(hole));
        }
        return translated;
    }

    /**
     * Translates the delegate polygon to the public polygon.
     * @param polygon delegate polygon to translate
     *
     * @return public polygon, or null if the parameter was null
     */
    public static Polygon translatePolygon(com.amazon.maps.model.Polygon polygon) {
        if (polygon == null) {
            return null;
        }
        final Polygon trans = (Polygon) polygon.getWrapper(Polygon.class);
        return trans != null ? trans : new Polygon(polygon);
    }

    /**
     * Translates the delegate polyline to the public polyline.
     * @param polyline delegate polyline to translate
     *
     * @return public polyline, or null if the parameter was null
     */
    public static Polyline translatePolyline(com.amazon.maps.model.Polyline polyline) {
        if (polyline == null) {
            return null;
        }
        final Polyline trans = (Polyline) polyline.getWrapper(Polyline.class);
        return trans != null ? trans : new Polyline(polyline);
    }

    /**
     * Translates the delegate ui settings to the public ui settings.
     *
     * @param delegateUiSettings
     *          ui settings to translate
     * @return public ui settings, or null if the parameter was null
     */
    public static UiSettings translateUiSettings(com.amazon.maps.model.UiSettings delegateUiSettings) {
        if (delegateUiSettings == null) {
            return null;
        }
        final UiSettings translated = (UiSettings) delegateUiSettings.getWrapper(UiSettings.class);
        return translated != null ? translated : new UiSettings(delegateUiSettings);
    }

    /**
     * Translates the delegate circle to the public circle.
     *
     * @param circle
     *          circle to translate
     * @return public circle, or null if the parameter was null
     */
    public static Circle translateCircle(com.amazon.maps.model.Circle circle) {
        if (circle == null) {
            return null;
        }
        final Circle trans = (Circle) circle.getWrapper(Circle.class);
        return trans != null ? trans : new Circle(circle);
    }

    /**
     * Wraps the given ground overlay if necessary.
     *
     * @param groundOverlay ground overlay to translate
     * @return wrapped ground overlay or null if the parameter was null
     */
    public static GroundOverlay translateGroundOverlay(com.amazon.maps.model.GroundOverlay groundOverlay) {
        if (groundOverlay == null) {
            return null;
        }
        final GroundOverlay trans = (GroundOverlay) groundOverlay.getWrapper(GroundOverlay.class);
        return trans != null ? trans : new GroundOverlay(groundOverlay);
    }

    /**
     * Translates the specified public overlay options to the delegate equivalent
     *
     * @param overlayOptions public overlay options to translate
     * @return delegate equivalent of the passed parameter, null if the parameter was null
     */
    public static GroundOverlayOptions translateGroundOverlayOptions(com.amazon.geo.mapsv2.model.GroundOverlayOptions overlayOptions) {
        if (overlayOptions == null) {
            return null;
        }

        // The image goes through translateBitmapDescriptor, so a null image stays null. The bounds
        // go through translateBoundingBox, so null bounds stay null. This builder finishes with
        // create() rather than build().
        return GroundOverlayOptions.builder().location(translateCoordinate(overlayOptions.getLocation()))
                .anchorU(overlayOptions.getAnchorU())
                .anchorV(overlayOptions.getAnchorV())
                .bearing(overlayOptions.getBearing())
                .bounds(translateBoundingBox(overlayOptions.getBounds()))
                .transparency(overlayOptions.getTransparency())
                .imageDescriptor(translateBitmapDescriptor(overlayOptions.getImage()))
                .visible(overlayOptions.isVisible())
                .width(overlayOptions.getWidth())
                .height(overlayOptions.getHeight())
                .zIndex(overlayOptions.getZIndex()).create();
    }

    /**
     * Wraps the given indoor building
     *
     * @param indoorBuilding delegate indoor building to translate
     * @return public indoor building or null if the parameter was null
     */
    public static IndoorBuilding translateIndoorBuilding(com.amazon.maps.model.IndoorBuilding indoorBuilding) {
        if (indoorBuilding == null) {
            return null;
        }
        final IndoorBuilding trans = (IndoorBuilding) indoorBuilding.getWrapper(IndoorBuilding.class);
        return trans != null ? trans : new IndoorBuilding(indoorBuilding);
    }

    /**
     * Wraps the given indoor building level
     *
     * @param indoorLevel delegate indoor building level to translate
     * @return public indoor building level or null if the parameter was null
     */
    public static IndoorLevel translateIndoorBuildingLevel(com.amazon.maps.model.IndoorLevel indoorLevel) {
        if (indoorLevel == null) {
            return null;
        }
        IndoorLevel trans = (IndoorLevel) indoorLevel.getWrapper(IndoorLevel.class);
        return trans != null ? trans : new IndoorLevel(indoorLevel);
    }

    /**
     * Translates the delegate visible region to the public visible region.
     *
     * @param delegateVisibleRegion
     *          visible region to translate
     * @return public visible region, or null if the parameter was null
     */
    public static VisibleRegion translateVisibleRegion(com.amazon.maps.model.VisibleRegion delegateVisibleRegion) {
        if (delegateVisibleRegion == null) {
            return null;
        }
        // The four corners go to VisibleRegion in the order near-left, near-right, far-left,
        // far-right, followed by the bounds. Changing this order would swap the corners.
        return new VisibleRegion(translateCoordinate(delegateVisibleRegion.getNearLeft()),
                translateCoordinate(delegateVisibleRegion.getNearRight()),
                translateCoordinate(delegateVisibleRegion.getFarLeft()),
                translateCoordinate(delegateVisibleRegion.getFarRight()),
                translateBoundingBox(delegateVisibleRegion.getBounds()));
    }

    /**
     * Translates the delegate marker to the public marker.
     *
     * @param marker
     *          delegate marker to translate
     * @return public marker, or null if the parameter was null
     */
    public static Marker translateMarker(com.amazon.maps.model.Marker marker) {
        if (marker == null) {
            return null;
        }
        final Marker trans = (Marker) marker.getWrapper(Marker.class);
        return trans != null ? trans : new Marker(marker);
    }

    public static class MarkerDragListenerWrapper implements OnMarkerDragListener {

        AmazonMap.OnMarkerDragListener listener;

        private MarkerDragListenerWrapper(AmazonMap.OnMarkerDragListener listener) {
            this.listener = listener;
        }

        @Override
        public void onMarkerDrag(com.amazon.maps.model.Marker marker) {
            // This passes on whatever getWrapper returns. Unlike translateMarker, no new public
            // marker is created here, so the listener receives null if no wrapper is attached to
            // the marker.
            listener.onMarkerDrag((Marker) marker.getWrapper(Marker.class));
        }

        @Override
        public void onMarkerDragEnd(com.amazon.maps.model.Marker marker) {
            listener.onMarkerDragEnd((Marker) marker.getWrapper(Marker.class));
        }

        @Override
        public void onMarkerDragStart(com.amazon.maps.model.Marker marker) {
            listener.onMarkerDragStart((Marker) marker.getWrapper(Marker.class));
        }
    }

    public static class LocatorButtonClickListenerWrapper implements OnLocatorButtonClickListener {

        private AmazonMap.OnMyLocationButtonClickListener listener;

        private LocatorButtonClickListenerWrapper(AmazonMap.OnMyLocationButtonClickListener listener) {
            this.listener = listener;
        }

        @Override
        public boolean onClick() {
            // The boolean from the public listener is returned to the delegate as the click
            // result.
            return listener.onMyLocationButtonClick();
        }
    }

    public static class MapTapListenerWrapper implements OnTapListener {

        private AmazonMap.OnMapClickListener clickListener;

        private MapTapListenerWrapper(AmazonMap.OnMapClickListener clickListener) {
            super();
            this.clickListener = clickListener;
        }

        @Override
        public void onClick(PointF screenCoordinate, com.amazon.maps.model.LatLng coordinate) {
            // The screen point is dropped. Only the translated map coordinate reaches the public
            // listener, and it is null if the delegate passed null.
            clickListener.onMapClick(Translator.translateCoordinate(coordinate));
        }
    }

    public static class LocationChangeListenerWrapper implements OnLocationChangeListener {

        private AmazonMap.OnMyLocationChangeListener listener;

        private LocationChangeListenerWrapper(AmazonMap.OnMyLocationChangeListener listener) {
            this.listener = listener;
        }

        @Override
        public void onLocationChanged(Location location) {
            listener.onMyLocationChange(location);
        }

        /**
         * The reason code is deliberately not forwarded, because the public listener has no
         * matching callback.
         */
        @Override
        public void onLocationNotAvailable(int reason) {

        }
    }

    public static class MarkerClickListenerWrapper implements OnMarkerTapListener {

        private AmazonMap.OnMarkerClickListener clickListener;

        private MarkerClickListenerWrapper(AmazonMap.OnMarkerClickListener clickListener) {
            this.clickListener = clickListener;
        }

        @Override
        public boolean onTap(com.amazon.maps.model.Marker marker) {
            // The listener's boolean result is returned to the delegate unchanged. Its meaning for
            // the tap is defined by OnMarkerTapListener. The marker argument comes from
            // getWrapper, so it can be null if no wrapper is attached.
            return this.clickListener.onMarkerClick((Marker) marker.getWrapper(Marker.class));
        }
    }

    public static class MapLoadedCallbackWrapper implements OnMapLoadedCallback {

        private AmazonMap.OnMapLoadedCallback callback;

        private MapLoadedCallbackWrapper(AmazonMap.OnMapLoadedCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onMapLoaded() {
            // The map-loaded event has no arguments, so it is forwarded directly.
            this.callback.onMapLoaded();
        }
    }

    public static class LongClickListenerWrapper implements OnLongClickListener {

        private AmazonMap.OnMapLongClickListener listener;

        private LongClickListenerWrapper(AmazonMap.OnMapLongClickListener longClickListener) {
            this.listener = longClickListener;
        }

        @Override
        public void onLongClick(PointF screenCoordinate, com.amazon.maps.model.LatLng coordinate) {
            // The screen point is dropped. Only the translated map coordinate is forwarded.
            listener.onMapLongClick(Translator.translateCoordinate(coordinate));
        }
    }

    public static class IndoorBuildingStateChangeListenerWrapper implements OnIndoorBuildingStateChangeListener {

        private AmazonMap.OnIndoorStateChangeListener indoorStateChangeListener;

        private IndoorBuildingStateChangeListenerWrapper(AmazonMap.OnIndoorStateChangeListener indoorStateChangeListener) {
            this.indoorStateChangeListener = indoorStateChangeListener;
        }

        @Override
        public void onIndoorBuildingsFocused() {
            // The focus event carries no data, so it is forwarded directly.
            this.indoorStateChangeListener.onIndoorBuildingsFocused();
        }

        @Override
        public void onIndoorLevelActivated(com.amazon.maps.model.IndoorBuilding indoorBuilding) {
            // This passes on whatever getWrapper returns, without creating an IndoorBuilding the
            // way translateIndoorBuilding does.
            this.indoorStateChangeListener.onIndoorLevelActivated((IndoorBuilding) indoorBuilding.getWrapper(IndoorBuilding.class));
        }
    }

    public static class InfoWindowClickListenerWrapper implements OnInfoWindowClickListener {

        private AmazonMap.OnInfoWindowClickListener clickListener;

        private InfoWindowClickListenerWrapper(AmazonMap.OnInfoWindowClickListener clickListener) {
            this.clickListener = clickListener;
        }

        @Override
        public void onClick(com.amazon.maps.model.Marker marker) {
            // The listener receives the result of getWrapper, which is null if no public marker is
            // attached.
            clickListener.onInfoWindowClick((Marker) marker.getWrapper(Marker.class));
        }
    }

    public static class InfoWindowCustomizerWrapper implements com.amazon.maps.AmazonMap.InfoWindowCustomizer {

        private final com.amazon.geo.mapsv2.AmazonMap.InfoWindowAdapter adapter;

        private InfoWindowCustomizerWrapper(com.amazon.geo.mapsv2.AmazonMap.InfoWindowAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public View getInfoContents(com.amazon.maps.model.Marker marker) {
            // The adapter receives the public marker attached to the delegate marker. The returned
            // View, or null, goes back to the delegate unchanged.
            return adapter.getInfoContents((Marker) marker.getWrapper(Marker.class));
        }

        @Override
        public View getInfoWindow(com.amazon.maps.model.Marker marker) {
            // The adapter receives the public marker attached to the delegate marker. Its View, or
            // null, goes back to the delegate unchanged.
            return adapter.getInfoWindow((Marker) marker.getWrapper(Marker.class));
        }
    }

    public static class CancellableCallbackWrapper implements GlideListener {

        private AmazonMap.CancelableCallback actualCallback;

        private CancellableCallbackWrapper(AmazonMap.CancelableCallback actualCallback) {
            this.actualCallback = actualCallback;
        }

        @Override
        public void onGlideCompleted() {
            // Completion is reported as onFinish, and an interruption as onCancel. Exactly one of
            // them is called for each delegate event.
            if (actualCallback != null) {
                actualCallback.onFinish();
            }
        }

        @Override
        public void onGlideInterrupted() {
            if (actualCallback != null) {
                actualCallback.onCancel();
            }
        }


    }

    public static class CameraChangeListenerWrapper implements OnCameraChangeListener {

        private AmazonMap.OnCameraChangeListener listener;

        private CameraChangeListenerWrapper(AmazonMap.OnCameraChangeListener listener) {
            this.listener = listener;
        }

        @Override
        public void onCameraChange(com.amazon.maps.model.camera.CameraPosition cameraPosition) {
            // The listener can be set to null through setListener, so it is checked on every event
            // rather than only at construction.
            if (listener != null) {
                listener.onCameraChange(Translator.translateCameraPosition(cameraPosition));
            }
        }

        public AmazonMap.OnCameraChangeListener getListener() {
            return listener;
        }

        /**
         * Replacing the listener lets one registered delegate wrapper forward to a different
         * public listener without re-registering.
         */
        public void setListener(AmazonMap.OnCameraChangeListener listener) {
            this.listener = listener;
        }
    }

    public static class LocationSourceWrapper implements LocationSource {

        /**
         * The public source receives activate and deactivate calls from the delegate through this
         * wrapper.
         */
        private com.amazon.geo.mapsv2.LocationSource source;

        private LocationSourceWrapper(com.amazon.geo.mapsv2.LocationSource source) {
            this.source = source;
        }

        @Override
        public void activate(OnLocationChangeListener listener) {
            // Each activation builds a new forwarding wrapper around the delegate listener it is
            // given. Earlier wrappers are not reused.
            source.activate(new LocationChangedListenerWrapper(listener));
        }

        @Override
        public void deactivate() {
            // Deactivation is forwarded directly to the public source.
            source.deactivate();
        }
    }

    public static class UrlTileProviderWrapper extends com.amazon.maps.model.UrlTileProvider {

        private final UrlTileProvider tileProvider;

        private UrlTileProviderWrapper(UrlTileProvider tileProvider) {
            super();
            // This fails fast on a null provider at construction rather than on the first tile
            // request.
            if (tileProvider == null) {
                throw new NullPointerException();
            }
            this.tileProvider = tileProvider;
        }

        @Override
        public URL getTileUrl(int x, int y, int zoom) {
            // The tile coordinates and zoom are passed through unchanged, and the public
            // provider's URL is returned as is.
            return tileProvider.getTileUrl(x, y, zoom);
        }

    }

    public static class TileProviderWrapper implements com.amazon.maps.model.TileProvider {

        private final TileProvider tileProvider;

        private TileProviderWrapper(TileProvider tileProvider) {
            super();
            // This fails fast on a null provider at construction rather than on the first tile
            // request.
            if (tileProvider == null) {
                throw new NullPointerException();
            }
            this.tileProvider = tileProvider;
        }

        @Override
        public com.amazon.maps.model.Tile getTile(int x, int y, int zoom) {
            // The result of the public provider goes through translateTile, so a null tile reaches
            // the delegate as NO_TILE.
            return translateTile(tileProvider.getTile(x, y, zoom));
        }

    }

    public static class SnapshotReadyCallbackWrapper implements OnSnapshotReadyListener {

        private AmazonMap.SnapshotReadyCallback callback;

        private SnapshotReadyCallbackWrapper(AmazonMap.SnapshotReadyCallback callback) {
            super();
            this.callback = callback;
        }

        @Override
        public void onSnapshotReady(Bitmap snapshot) {
            // The bitmap is handed over unchanged. No copy is made here.
            callback.onSnapshotReady(snapshot);
        }
    }
}
