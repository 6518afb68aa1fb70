// Stand-in for Google Play services Vision (com.google.android.gms:play-services-vision), which no
// registry reached here serves: the members the app's QR key scanner calls. No camera frames are
// read here: a started camera source delivers nothing, so its detector reports no barcodes.
package com.google.android.gms.vision;

import android.util.SparseArray;

/** Finds items of type T in camera frames and hands them to its processor. */
public abstract class Detector<T> {
    private Processor<T> processor;

    public void setProcessor(Processor<T> processor) {
        this.processor = processor;
    }

    public boolean isOperational() {
        return true;
    }

    /** Releases the processor. */
    public void release() {
        if (processor != null) {
            processor.release();
            processor = null;
        }
    }

    /** Receives what the detector found in each frame. */
    public interface Processor<T> {
        void release();

        void receiveDetections(Detections<T> detections);
    }

    /** The items found in one frame, by their tracking ids. */
    public static class Detections<T> {
        private final SparseArray<T> detectedItems;

        public Detections(SparseArray<T> detectedItems) {
            this.detectedItems = detectedItems;
        }

        public SparseArray<T> getDetectedItems() {
            return detectedItems;
        }
    }
}
