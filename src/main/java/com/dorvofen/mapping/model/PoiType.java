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
        // Compares id only, but hashCode also mixes in description, so equal types with different
        // descriptions can hash differently.
        return o instanceof PoiType && ((PoiType) o).getId() == id;
    }

    @Override
    public int hashCode() {
        int result = description != null ? description.hashCode() : 0;
        result = 31 * result + (int) (id ^ (id >>> 32));
        return result;
    }
}
