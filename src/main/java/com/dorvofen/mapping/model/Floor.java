/*
 * Holds one floor's data copied from a FloorOptions, the Points built from its POI options, and a
 * Google Maps tile overlay that is added on demand. Only the DorvofenMap constructor sets map, so
 * a floor built from a Context never adds an overlay and ignores zoom changes. Visibility runs
 * setVisible, then setFloorVisible, then setOverlayVisible, which adds the overlay on first use
 * and shows it only when the zoom is high enough; setPoisVisible applies the POI type filter.
 * handleZoomLevelChanged stores the zoom, re-checks the overlay, runs occlusion and passes the
 * zoom to each Point.
 */
package com.dorvofen.mapping.model;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.dorvofen.mapping.DorvofenMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class Floor implements Recyclable
{

	public static final String TAG = Floor.class.getSimpleName();

	public DorvofenMap map;

	public long id;
	public boolean isRecycled = false;

	public String name;

	public String originalMapUrl;

	public long level;

	public boolean isOutdoor;

	public double width;

	public double height;

	public long offsetX;

	public long offsetY;

	public String locationMapHierarchy;

	public List<FloorResourceOptions> resources;

	public long buildingId;

	public long maxZoomLevel;

	public TileOverlayOptions tileOverlayOptions;

	public TileOverlay tileOverlay;

	public ReferencePointOptions referencePoints;

	public boolean visible;

	/**
	 * Never null after construction: it is the immutable empty list when the options carry no POI
	 * list, so adding to it fails in that case.
	 */
	public final List<Point> pois;

	public long externalId;

	/**
	 * Null means no filter; setPoisVisible then shows every POI.
	 */
	public List<PoiType> filteredTypes;

	public List<Point> specialMarkerPois;

	/**
	 * Compared in setOverlayVisible against the first resource's zoom level; it stays 0 until
	 * handleZoomLevelChanged or setZoomLevel runs.
	 */
	public float zoomLevel;

	public Floor(Context context, FloorOptions options, Map<Long, PoiType> types, TileOverlayOptions tileOverlayOptions)
	{
		this.id = options.getId();
		this.name = options.getName();
		this.originalMapUrl = options.getOriginalMapUrl();
		this.level = options.getLevel();
		this.isOutdoor = options.isOutdoor();
		this.width = options.getWidth();
		this.height = options.getHeight();
		this.offsetX = options.getOffsetX();
		this.offsetY = options.getOffsetY();
		this.locationMapHierarchy = options.getLocationMapHierarchy();
		this.resources = options.getResources();
		this.buildingId = options.getBuildingId();
		this.maxZoomLevel = options.getMaxZoomLevel();
		this.referencePoints = options.getReferencePoints();
		this.externalId = options.getExternalId();

		if (options.getPoiOptions() != null)
		{
			this.pois = new ArrayList<>(options.getPoiOptions().size());
			specialMarkerPois = new ArrayList<>();
			for (PointOptions poi : options.getPoiOptions())
			{
				Point p = new Point(context, poi);
				// A POI whose type id has no entry in types keeps whatever type its Point was
				// built with.
				if (types != null && types.containsKey(p.getPoiTypeId()))
				{
					p.setPoiType(types.get(p.getPoiTypeId()));
				}

				this.pois.add(p);
			}
		}
		else
		{
			this.pois = Collections.emptyList();
			specialMarkerPois = Collections.emptyList();
		}

		// When null, tileOverlayOptions stays null, so setOverlayVisible returns early and this
		// floor never shows tiles.
		if(tileOverlayOptions!=null)
		{
			this.tileOverlayOptions = tileOverlayOptions;
		}


	}

	public Floor(DorvofenMap map, FloorOptions options, Map<Long, PoiType> types, TileOverlayOptions tileOverlayOptions)
	{
		this.map = map;
		this.id = options.getId();
		this.name = options.getName();
		this.originalMapUrl = options.getOriginalMapUrl();
		this.level = options.getLevel();
		this.isOutdoor = options.isOutdoor();
		this.width = options.getWidth();
		this.height = options.getHeight();
		this.offsetX = options.getOffsetX();
		this.offsetY = options.getOffsetY();
		this.locationMapHierarchy = options.getLocationMapHierarchy();
		this.resources = options.getResources();
		this.buildingId = options.getBuildingId();
		this.maxZoomLevel = options.getMaxZoomLevel();
		this.referencePoints = options.getReferencePoints();
		this.externalId = options.getExternalId();

		if (options.getPoiOptions() != null)
		{
			this.pois = new ArrayList<>(options.getPoiOptions().size());
			specialMarkerPois = new ArrayList<>();
			for (PointOptions poi : options.getPoiOptions())
			{
				// Points here get the map rather than a Context, so they can work with markers on
				// it.
				Point p = new Point(map, poi);
				if (types != null && types.containsKey(p.getPoiTypeId()))
				{
					p.setPoiType(types.get(p.getPoiTypeId()));
				}

				this.pois.add(p);
			}
		}
		else
		{
			this.pois = Collections.emptyList();
			specialMarkerPois = Collections.emptyList();
		}

		if(tileOverlayOptions!=null)
		{
			this.tileOverlayOptions = tileOverlayOptions;
		}

	}

	private void setOverlayVisible(boolean canScale)
	{
		if (map == null || tileOverlayOptions == null)
		{
			return;
		}

		// The overlay is added on the first call and reused afterwards; this can add a hidden
		// overlay even while the floor is not visible.
		if (tileOverlay == null)
		{
			tileOverlay = map.getGoogleMap().addTileOverlay(tileOverlayOptions);
		}

		// Needs at least one resource when canScale is true. With a resource zoom of 17, a
		// zoomLevel of 16.5 hides the tiles and 17 shows them; with canScale false the zoom check
		// is skipped.
		boolean canRenderTiles = !canScale || (zoomLevel >= getResources().get(0).getZoomLevel());

		tileOverlay.setVisible(visible && canRenderTiles);
	}

	public void clearPoiTypeFilter()
	{
		this.filteredTypes = null;
	}

	/**
	 * Nulling tileOverlayOptions makes later setOverlayVisible calls return early, so no new
	 * overlay is added after detach.
	 */
	public void detach()
	{
		if (tileOverlay != null)
		{
			tileOverlay.remove();
			tileOverlay.clearTileCache();

		}
		tileOverlayOptions = null;


	}



	public void filterPoisByType(List<PoiType> types)
	{
		this.filteredTypes = types;
	}

	public long getBuildingId()
	{
		return this.buildingId;
	}

	public long getExternalId()
	{
		return externalId;
	}

	public double getHeight()
	{
		return this.height;
	}

	public long getId()
	{
		return this.id;
	}

	public long getLevel()
	{
		return this.level;
	}

	public String getLocationMapHierarchy()
	{
		return this.locationMapHierarchy;
	}

	/**
	 * @return The parent {@link DorvofenMap}
	 */
	public DorvofenMap getMap()
	{
		return this.map;
	}

	public long getMaxZoomLevel()
	{
		return this.maxZoomLevel;
	}

	public String getName()
	{
		return this.name;
	}

	public long getOffsetX()
	{
		return this.offsetX;
	}

	public long getOffsetY()
	{
		return offsetY;
	}

	public String getOriginalMapUrl()
	{

		return this.originalMapUrl;
	}

	public List<PoiType> getPoiFilters()
	{
		return filteredTypes;
	}

	/**
	 * @return A list of POIs associated with this floor
	 */
	public List<Point> getPois()
	{
		return pois;
	}

	public ReferencePointOptions getReferencePoints()
	{
		return this.referencePoints;
	}

	public List<FloorResourceOptions> getResources()
	{
		return this.resources;
	}

	public double getWidth()
	{
		return this.width;
	}

	/**
	 * The zoom is stored before setOverlayVisible so that its check uses the new value.
	 */
	public void handleZoomLevelChanged(float zoom)
	{
		if (map == null)
		{
			Log.w(TAG, "Cannot change zoom level. Map is null");
			return;
		}
		this.zoomLevel = zoom;
		setOverlayVisible(true);
		OcclusionCalculator.calculate(this.map, this.pois);
		for (Point point : pois)
		{
			point.setCameraZoomLevel(zoom);
		}
	}

	@Override
	public boolean equals(Object o)
	{
		if (this == o)
		{
			return true;
		}
		if (o == null || Floor.class != o.getClass())
		{
			return false;
		}

		Floor that = (Floor) o;

		// Floors are equal only by id, matching hashCode.
		return !(id != that.id);

	}

	@Override
	public int hashCode()
	{
		return Objects.hash(id);
	}

	public boolean isOutdoor()
	{
		return this.isOutdoor;
	}

	public boolean isVisible()
	{
		return visible;
	}

	/**
	 * Unlike detach, this keeps tileOverlayOptions and does not null tileOverlay.
	 */
	public void remove()
	{
		if (tileOverlay != null)
		{
			tileOverlay.remove();
		}

		for (Point p : pois)
		{
			p.removeMarker();
		}
	}

	/**
	 * Hiding records the flag and hides an overlay already added; only a call that
	 * makes the floor visible runs setOverlayVisible.
	 */
	public void setFloorVisible(boolean isVisible, boolean filterByZoom)
	{
		visible = isVisible;
		if (isVisible)
		{
			setOverlayVisible(filterByZoom);
		}
		else if (tileOverlay != null)
		{
			tileOverlay.setVisible(false);
		}
	}


	/**
	 * A POI is shown only if isVisible is true and, with a filter set, its type id matches one of
	 * the filtered types. For example, with filter types 3 and 5, a POI of type 4 stays hidden.
	 */
	public void setPoisVisible(boolean isVisible)
	{
		for (Point p : pois)
		{
			boolean visible = true;
			if (filteredTypes != null)
			{
				visible = false;
				for (PoiType type : filteredTypes)
				{
					if (p.getPoiTypeId() == type.getId())
					{
						visible = true;
						break;
					}
				}
			}

			p.setVisible(isVisible && visible);
		}
	}

	/**
	 * Passes true for filterByZoom, so the overlay also depends on the current zoomLevel.
	 */
	public void setVisible(boolean isVisible)
	{
		setFloorVisible(isVisible, true);
		setPoisVisible(isVisible);
	}


	public void setZoomLevel(float zoomLevel)
	{
		this.zoomLevel = zoomLevel;
	}
	@Override
	public String toString()
	{
		return getName();
	}

	@Override
	public boolean isRecycled()
	{
		return isRecycled;
	}


	@Override
	public void onRecycle()
	{

	}


}
