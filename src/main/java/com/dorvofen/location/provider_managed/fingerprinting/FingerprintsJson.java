/*
 * Moshi model for a fingerprints JSON document, holding its readings under "data".
 */
package com.dorvofen.location.provider_managed.fingerprinting;

import java.util.List;

public class FingerprintsJson {
    public List<FingerprintReading> data = null;

    public List<FingerprintReading> getFingerprints() {
        return data;
    }
}
