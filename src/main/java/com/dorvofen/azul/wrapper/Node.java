/*
 * Graph point with id, coordinates, name and portal id; the empty constructor, which Edge uses,
 * leaves id 0 and the strings null.
 */
package com.dorvofen.azul.wrapper;

public class Node {
    public long id;
    public float lat;
    public float lon;
    public String name;
    public String portalId;

    public Node() {
    }

    public Node(long id, float lat, float lon, String name, String portalId) {
        this.id = id;
        this.lat = lat;
        this.lon = lon;
        this.name = name;
        this.portalId = portalId;
    }
}
