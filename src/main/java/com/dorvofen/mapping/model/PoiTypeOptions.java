/*
 * Chainable holder for a POI type's description and id; each setter returns this, and PoiType
 * copies both values from it.
 */
package com.dorvofen.mapping.model;

public class PoiTypeOptions {
    public String description;
    public long id;

    public PoiTypeOptions description(String description) {
        this.description = description;
        return this;
    }

    public PoiTypeOptions id(long id) {
        this.id = id;
        return this;
    }

    public String getDescription() {
        return description;
    }

    public long getId() {
        return id;
    }
}
