package com.brivitra.patientengagement.core.images;

/**
 * A source from which ImageLoader can load an image.
 */
public interface IImageDataSource {
    /**
     * @return The URL to load the image from, or null when the image is not loaded over the network.
     */
    String getImageURL();
}
