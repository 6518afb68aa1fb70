package com.dorvofen.mapping.model;

/**
 * Simple data structure for holding location information.
 */
public class InternalLocation {
    public double latitude;
    public double longitude;
}
