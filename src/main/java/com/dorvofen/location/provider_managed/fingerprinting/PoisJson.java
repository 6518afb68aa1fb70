/*
 * Moshi model for a points-of-interest document, listing its entries under "data".
 */
package com.dorvofen.location.provider_managed.fingerprinting;

import java.util.List;

public class PoisJson {
    public List<Poi> data;

    public List<Poi> getData() {
        return data;
    }
}
