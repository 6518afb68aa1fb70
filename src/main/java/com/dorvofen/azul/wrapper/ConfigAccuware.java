/*
 * Public settings holder whose floorIDMapping starts empty rather than null and, being a
 * Hashtable, rejects null keys or values.
 */
package com.dorvofen.azul.wrapper;

import java.util.Hashtable;

public class ConfigAccuware {
    public String siteId;
    public double confidenceFactor;
    public String username;
    public String password;
    public String UUIDs;
    public boolean active;
    public Hashtable<String,Long> floorIDMapping = new Hashtable<String, Long>();
}
