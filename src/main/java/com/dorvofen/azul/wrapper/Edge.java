/*
 * Named connection between two points: the constructor builds two fresh Nodes setting only lat and
 * lon, leaving their id 0 and name and portalId null.
 */
package com.dorvofen.azul.wrapper;

public class Edge {
    public long id;
    public String name;
    public Node node1;
    public Node node2;

    public Edge(long id, String name, float lat1, float lon1, float lat2, float lon2) {
        this.id = id;
        this.name = name;
        node1 = new Node();
        node1.lat = lat1;
        node1.lon = lon1;
        node2 = new Node();
        node2.lat = lat2;
        node2.lon = lon2;
    }
}
