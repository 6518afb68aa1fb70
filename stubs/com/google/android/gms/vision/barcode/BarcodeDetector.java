// Stand-in for Google Play services Vision (com.google.android.gms:play-services-vision), which no
// registry reached here serves: the members the app's QR key scanner calls. No camera frames are
// read here: a started camera source delivers nothing, so its detector reports no barcodes.
package com.google.android.gms.vision.barcode;

import android.content.Context;

import com.google.android.gms.vision.Detector;

/** Finds barcodes of the chosen formats. */
public final class BarcodeDetector extends Detector<Barcode> {
    private BarcodeDetector() {
    }

    public static class Builder {
        public Builder(Context context) {
        }

        public Builder setBarcodeFormats(int formats) {
            return this;
        }

        public BarcodeDetector build() {
            return new BarcodeDetector();
        }
    }
}
