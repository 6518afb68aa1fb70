// Stand-in for Google Play services Vision (com.google.android.gms:play-services-vision), which no
// registry reached here serves: the members the app's QR key scanner calls. No camera frames are
// read here: a started camera source delivers nothing, so its detector reports no barcodes.
package com.google.android.gms.vision.barcode;

/** A barcode found in a frame: its value as read and as shown. */
public class Barcode {
    public static final int ALL_FORMATS = 0;

    public int format;
    public String rawValue;
    public String displayValue;
}
