package com.brivitra.patientengagement.core.images

/**
 * A source from which ImageLoader can load an image.
 */
interface IImageDataSource {
    /**
     * The URL to load the image from, or null when the image is not loaded over the network.
     */
    val imageURL: String?
}
