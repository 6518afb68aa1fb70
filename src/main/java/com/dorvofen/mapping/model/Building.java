package com.dorvofen.mapping.model;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.dorvofen.mapping.DorvofenMap;
import com.dorvofen.mapping.R;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Holds one building's floors and its selected floor. It can be created with a map or with only a
 * context; no floor overlay is drawn until a map is attached.
 */
public class Building implements GoogleMap.OnCameraChangeListener, Recyclable {

    /**
     * Callback interface for when the selected floor of a building changes.
     */
    public interface OnFloorChangedListener {
        /**
         * Called when the selected floor of a building changes.
         *
         * @param building The building whose floor changed.
         * @param floorId The Id of the new floor that was selected.
         */
        void onFloorChanged(Building building, long floorId);
    }

    public BuildingOptions options;
    public DorvofenMap map;
    public Context context;

    public long id;
    public String name;
    public String streetAddress;
    public String venueGuid;
    public final List<FloorOptions> floorOptions;
    public final HashMap<Long, FloorOptions> floorOptionsMap;
    /**
     * Default used until the constructor copies the value from the options.
     */
    public long initialFloorId = 1;
    public LatLng location;
    public boolean visible;
    public Floor selectedFloor;
    public Map<Long, PoiType> poiTypes;

    /**
     * Set only when onRecycle finds a tile overlay factory.
     */
    public boolean isRecycled = false;

    /**
     * Called when the currently selected floor is changed.
     */
    public Set<OnFloorChangedListener> onFloorChangedListeners = new HashSet<>();

    public final TileOverlayOptionsFactory tileOverlayOptionsFactory;
    /**
     * Starts at 0, so the first camera event with a nonzero zoom always updates the selected
     * floor.
     */
    public float previousZoom = 0;

    /**
     * The set of connected floors that are currently visible
     */
    public Map<Long,Floor> visibleConnectedFloors = new HashMap<>();


    /**
     * Constructs a new building object from the given buildingOptions.
     * The buildingOptions are expected to be complete.
     *
     * @param map the DorvofenMap to display the building on.
     * @param buildingOptions The BuildingOptions to construct the building from.
     * @throws Exception if the map is null or the buildingOptions are incomplete (missing data).
     */
    public Building(DorvofenMap map, BuildingOptions buildingOptions) throws Exception {
        // The map is checked before anything else, so a null map fails here and never reaches
        // map.getContext().
        if (map == null || !buildingOptions.areComplete()) {
            throw new Exception("Cannot create building with incomplete BuildingOptions");
        }

        this.map = map;
        options = buildingOptions;
        poiTypes = buildingOptions.getTypes();
        context = map.getContext();

        // Register this map object with the map, to receive event notifications.
        map.addOnCameraChangedListener(this);

        name = buildingOptions.getName();
        id = buildingOptions.getId();
        streetAddress = buildingOptions.getStreetAddress();
        venueGuid = buildingOptions.getVenueGuid();
        initialFloorId = buildingOptions.getInitialFloorId();
        location = buildingOptions.getLocation();

        floorOptions = buildingOptions.getFloors();
        floorOptionsMap = new HashMap<>();
        // Index floors by id and fill in missing POI icon urls
        for (FloorOptions floor : floorOptions) {
            // Floors with the same id overwrite each other in the map, while the list keeps all of
            // them.
            floorOptionsMap.put(floor.getId(), floor);
            List<PointOptions> pois = floor.getPoiOptions();
            for (PointOptions poiOptions : pois) {
                // Only empty icon urls are filled in; urls already set are kept.
                if (TextUtils.isEmpty(poiOptions.getCustomIconImageUrl())) {
                    poiOptions.customIconImageUrl(generateCustomIconUrl(poiOptions, map.getContext()));
                }
            }
        }

        // Must be created before selectFloor, because both Floor constructors need tile overlay
        // options from it.
        tileOverlayOptionsFactory = TileOverlayOptionsFactory.create(map.getContext());

        // select the initial floor of the Building
        selectFloor(initialFloorId);
    }

    /**
     * Constructs a new building object from the given buildingOptions.
     * The buildingOptions are expected to be complete.
     *
     * @param context map context to create the FloorfactoryOptions
     * @param buildingOptions The BuildingOptions to construct the building from.
     * @throws Exception if the buildingOptions are incomplete (missing data).
     */
    public Building(Context context, BuildingOptions buildingOptions) throws Exception {
        // No listener is registered here; setMap does that later.
        if (!buildingOptions.areComplete()) {
            throw new Exception("Cannot create building with incomplete BuildingOptions");
        }

        this.context = context;
        options = buildingOptions;
        poiTypes = buildingOptions.getTypes();

        name = buildingOptions.getName();
        id = buildingOptions.getId();
        streetAddress = buildingOptions.getStreetAddress();
        venueGuid = buildingOptions.getVenueGuid();
        initialFloorId = buildingOptions.getInitialFloorId();
        location = buildingOptions.getLocation();

        floorOptions = buildingOptions.getFloors();
        floorOptionsMap = new HashMap<>();

        // Index floors by id and fill in missing POI icon urls
        for (FloorOptions floor : floorOptions) {
            floorOptionsMap.put(floor.getId(), floor);
            List<PointOptions> pois = floor.getPoiOptions();
            for (PointOptions poiOptions : pois) {
                if (TextUtils.isEmpty(poiOptions.getCustomIconImageUrl())) {
                    poiOptions.customIconImageUrl(generateCustomIconUrl(poiOptions, context));
                }
            }
        }

        tileOverlayOptionsFactory = TileOverlayOptionsFactory.create(context);
        selectFloor(initialFloorId);
    }

    private String generateCustomIconUrl(PointOptions options, Context context) {
        String iconRelativeUrl = options.getCustomIconImageUrl();
        // A url is built only when none is set and the POI type is positive. Otherwise the empty
        // or null value is returned unchanged.
        if (((options.getCustomIconImageUrl() == null) || (options.getCustomIconImageUrl().length() == 0)) && (options.getPoiType() > 0)) {
            iconRelativeUrl = String.format(Locale.US, context.getString(R.string.maas_poi_type_icon_url_format),
                    context.getString(R.string.icon_s3_endpoint_type),
                    options.getPoiType(),
                    context.getString(R.string.icon_s3_endpoint_resolution));
        }
        return iconRelativeUrl;
    }

    private void notifyOnFloorChangedListeners() {
        for (OnFloorChangedListener listener : onFloorChangedListeners) {
            // Requires selectedFloor to be non-null.
            listener.onFloorChanged(this, selectedFloor.getId());
        }
    }

    /**
     * Register a new OnFloorChangedListener. The listener is called right away and again whenever the selected floor changes.
     *
     * @param listener The listener whose callback will be triggered when the selected floor changes.
     */
    public void addOnFloorChangedListener(OnFloorChangedListener listener) {
        onFloorChangedListeners.add(listener);
        // Calls the new listener right away with the current floor, so selectedFloor must already
        // be set.
        listener.onFloorChanged(this, selectedFloor.getId());
    }

    /**
     * Clear the poi type filters on the selected floor and set visibility to match current visibility setting.
     */
    public void clearPoiTypeFilter() {
        selectedFloor.clearPoiTypeFilter();
        // Reapplies the stored visibility so the changed filter takes effect on the map.
        setVisible(visible);
    }

    public void detach() {
        // The building is hidden and its tile factory recycled after the floor is detached. The
        // camera listener stays registered.
        if (selectedFloor != null)
            selectedFloor.detach();
        setVisible(false);
        onRecycle();
    }

    /**
     * Shows the given connected floor, creating its overlay if it is not yet displayed.
     *
     * @param floorId The id of the connected floor to show.
     */
    public void displayConnectedFloor(long floorId) {
        // A floor already shown is reused, so calling this repeatedly does not create a second
        // overlay.
        Floor currentOverlay = visibleConnectedFloors.get(floorId);
        if ( currentOverlay == null ) {
            FloorOptions floorOptions = getFloorOptionsById(floorId);
            // An unknown floor id does nothing.
            if ( floorOptions != null ) {
                if (map != null) {
                    if (tileOverlayOptionsFactory != null) {
                        currentOverlay = new Floor(this.map, floorOptions, poiTypes, tileOverlayOptionsFactory.getTileOverlayOptions(floorOptions));
                    }
                } else {
                    if (tileOverlayOptionsFactory != null) {
                        currentOverlay = new Floor(this.context, floorOptions, poiTypes, tileOverlayOptionsFactory.getTileOverlayOptions(floorOptions));
                    }
                }
                if (currentOverlay != null) {
                    // The floor is stored under its own id, which is the floorId that was looked
                    // up.
                    visibleConnectedFloors.put(currentOverlay.id, currentOverlay);
                }
            }
        }

        if ( currentOverlay != null ) {
            currentOverlay.setFloorVisible(true, false);
        }
    }

    /**
     * Filter the POIs on the selected floor by poiTypes and set visibility to match current visibility setting.
     *
     * @param poiTypes The poiTypes by which to filter floor POIs on the map.
     */
    public void filterPoisByType(List<PoiType> poiTypes) {
        selectedFloor.filterPoisByType(poiTypes);
        setVisible(visible);
    }

    public HashMap<Long, FloorOptions> getAllFloorOptions() {
        return floorOptionsMap;
    }

    public BuildingOptions getBuildingOptions() {
        return options;
    }

    public long getFloorLevelFromId(long floorId) {
        for (FloorOptions options : floorOptions) {
            if (options.getId() == floorId) {
                return options.getLevel();
            }
        }
        // Returns -1 when no floor has this id.
        return -1;
    }

    public List<FloorOptions> getFloorOptions() {
        return floorOptions;
    }

    public FloorOptions getFloorOptionsById(Long currentFloor) {
        return floorOptionsMap.get(currentFloor);
    }

    public long getId() {
        return id;
    }

    public FloorOptions getInitialFloor() {
        // Returns null when the initial floor id is not among the floors.
        if (floorOptions != null && !floorOptions.isEmpty() && floorOptionsMap.containsKey(initialFloorId)) {
            return floorOptionsMap.get(initialFloorId);
        } else {
            return null;
        }
    }

    public long getInitialFloorId() {
        return initialFloorId;
    }

    public LatLng getLocation() {
        return location;
    }

    public String getName() {
        return name;
    }

    public Floor getSelectedFloor() {
        return selectedFloor;
    }

    public String getStreetAddress() {
        return streetAddress;
    }

    public String getVenueGuid() {
        return venueGuid;
    }

    public void hideConnectedFloor(long floorId) {
        Floor currentOverlay = this.visibleConnectedFloors.get(floorId);
        if ( currentOverlay != null ) {
            currentOverlay.setFloorVisible(false, false);
            // The floor is hidden, then removed from the map, then forgotten; showing it again
            // creates a new overlay.
            currentOverlay.remove();
            visibleConnectedFloors.remove(floorId);
        }
    }

    @Override
    public boolean isRecycled() {
        return isRecycled;
    }

    /**
     * Change listener used when the map's camera position changes.
     *
     * @param position The new position of the map's camera.
     */
    @Override
    public void onCameraChange(CameraPosition position) {
        // Only zoom changes are handled here: ignore a |position| event whose zoom
        // matches the zoom value we received last time.
        final float currentZoom = position.zoom;
        // Only changes in zoom are forwarded, and only when a floor is selected.
        if ( currentZoom != previousZoom && selectedFloor != null ) {
            selectedFloor.handleZoomLevelChanged(currentZoom);
            previousZoom = currentZoom;
        }
    }

    /**
     * Cleans up any resources the building is holding.
     */
    @Override
    public void onRecycle() {
        // The factory is final and is set by both constructors. isRecycled stays false only if the
        // factory is null.
        if (tileOverlayOptionsFactory != null) {
            tileOverlayOptionsFactory.onRecycle();
            tileOverlayOptionsFactory.close();
            isRecycled = true;
        }
    }

    public void onRoutingStopped() {
        // The overlays are removed from the map, except the selected floor, and the entries dropped.
        for (Floor floor : visibleConnectedFloors.values()) {
            if (floor != selectedFloor) {
                floor.setFloorVisible(false, false);
                floor.remove();
            }
        }
        visibleConnectedFloors.clear();
    }

    /**
     * Remove an OnFloorChangedListener. The listener will stop receiving callbacks when the selected floor changes.
     *
     * @param listener  The listener whose callback will no longer be triggered when the selected floor changes.
     */
    public void removeOnFloorChangedListener(OnFloorChangedListener listener) {
        onFloorChangedListeners.remove(listener);
    }

    /**
     * Select a new floor by floor id, replacing the selected floor.
     *
     * @param floorId The id of the floor to select.
     */
    public void selectFloor(long floorId) {
        // N.B. PoiType: filters are currently only applied to the (one) selected floor provided by this class.
        List<PoiType> poiTypeFilter = null;
        // The current floor's POI filter is kept so it can be applied to the newly selected floor.
        if (selectedFloor != null) {
            poiTypeFilter = selectedFloor.getPoiFilters();
        }
        // If the floor is a connected floor, set it as the selected floor so focus can move to the floor.
        // If the floor is not connected select the floor.
        if(visibleConnectedFloors.containsKey(floorId)) {
            Floor newFloor = visibleConnectedFloors.get(floorId);
            setVisible(false);
            // A previous floor that is itself a shown connected floor stays for the connected view.
            if (selectedFloor != null && selectedFloor != newFloor
                    && !visibleConnectedFloors.containsValue(selectedFloor)) {
                selectedFloor.remove();
            }
            selectedFloor = newFloor;
        } else {
            FloorOptions floorOptions = floorOptionsMap.get(floorId);
            // An unknown id leaves the current selection as it is and notifies no one.
            if (floorOptions == null) {
                return;
            }

            if (tileOverlayOptionsFactory != null) {
                // The factory is recycled before new tile options are taken from it for the new
                // floor.
                tileOverlayOptionsFactory.onRecycle();
            }

            // The old floor is hidden before it is removed, and the stored visibility briefly
            // becomes false.
            setVisible(false);

            if (selectedFloor != null) {
                selectedFloor.remove();
            }

            if (map != null) {
                if (tileOverlayOptionsFactory != null) {
                    selectedFloor = new Floor(this.map, floorOptions, poiTypes, tileOverlayOptionsFactory.getTileOverlayOptions(floorOptions));
                }
            } else {
                if (tileOverlayOptionsFactory != null) {
                    selectedFloor = new Floor(this.context, floorOptions, poiTypes,
                            tileOverlayOptionsFactory.getTileOverlayOptions(floorOptions));
                }
            }
        }

        // The filter is applied before the floor is made visible, so unfiltered POIs never appear.
        if (poiTypeFilter != null && selectedFloor != null) {
            selectedFloor.filterPoisByType(poiTypeFilter);
        }
        // Selecting a floor always shows the building and then notifies the listeners.
        setVisible(true);
        notifyOnFloorChangedListeners();
    }

    /**
     * Registers a map with the building and displays the initial floor.
     * If this building was created with a context rather than a map,
     * it will need to be rendered with an map to display a floor overlay
     *
     * @param map the DorvofenMap you would like to register with this building
     */
    public void setMap(DorvofenMap map) throws Exception {
        if (map == null) {
            throw new Exception("Cannot attach map to building :  map is null");
        }
        this.map = map;
        // A building created with a context only starts receiving camera events here. Calling this
        // again registers the listener again.
        map.addOnCameraChangedListener(this);
        // The floor is selected again, so it is rebuilt against the new map.
        selectFloor(initialFloorId);
    }

    /**
     * Toggle visibility of the floor overlay for the selected floor.
     *
     * @param visible Whether the selected floor overlay is visible on the map.
     */
    public void setVisible(boolean visible) {
        this.visible = visible;
        if (selectedFloor != null) {
            selectedFloor.setVisible(visible);
            if (map != null) {
                // Syncs the floor with the current zoom right away, without waiting for the next
                // camera event.
                selectedFloor.handleZoomLevelChanged(map.getGoogleMap().getCameraPosition().zoom);
            }
        } else if (visible){
            // Showing the building with no selected floor selects the initial floor. selectFloor
            // then calls setVisible(true) again on the new floor.
            selectFloor(initialFloorId);
        }
    }
}
