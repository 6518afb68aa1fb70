package com.dorvofen.mapping.model;

/**
 * Point type built from its options; identity is the id alone.
 */
public class PoiType {
    public String description;
    public long id;

    public PoiType(PoiTypeOptions poiTypeOptions) {
        this.description = poiTypeOptions.getDescription();
        this.id = poiTypeOptions.getId();
    }

    public String getDescription() {
        return description;
    }

    public long getId() {
        return id;
    }

    @Override
    public boolean equals(Object o) {
        // Compares id only, and hashCode uses id only, so equal types with different
        // descriptions hash the same.
        return o instanceof PoiType && ((PoiType) o).getId() == id;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(id);
    }
}
