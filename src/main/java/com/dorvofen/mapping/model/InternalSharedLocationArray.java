package com.dorvofen.mapping.model;

import java.util.List;

/**
 * Simple data structure for holding a list of shared location objects.
 */
public class InternalSharedLocationArray {
    public List<InternalSharedLocation> data;
}
